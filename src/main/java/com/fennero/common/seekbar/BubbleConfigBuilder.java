/*
 * Copies the bar's current max and showProgressText when created, lets setters change them in a
 * chain, and build pushes both back through config, which then re-clamps the progress.
 */
package com.fennero.common.seekbar;

/**
 * Collects settings for a BubbleSeekBar; build() applies them to the bar.
 */
public class BubbleConfigBuilder {
    private final BubbleSeekBar seekBar;
    int max;
    boolean showProgressText;

    BubbleConfigBuilder(BubbleSeekBar seekBar) {
        this.seekBar = seekBar;
        max = seekBar.max;
        showProgressText = seekBar.showProgressText;
    }

    public BubbleConfigBuilder max(int max) {
        this.max = max;
        return this;
    }

    public BubbleConfigBuilder showProgressText(boolean show) {
        showProgressText = show;
        return this;
    }

    public void build() {
        seekBar.config(this);
    }
}
