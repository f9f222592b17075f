/*
 * A Robolectric test that finds the launcher activity through the package manager instead of
 * naming it, then runs ServiceRunner and dumps the view tree and the filter state to standard
 * output. print walks the decor view depth-first and writes one line for each view that has
 * something to show, indenting children only under views that were printed. The test asserts
 * nothing, so it fails only if the launch or the printing throws.
 */
package com.fennero.bluelightfilter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennero.common.seekbar.BubbleSeekBar;
import com.jaredrummler.android.colorpicker.ColorPanelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: launches the manifest's launcher activity through its lifecycle,
 * runs the services it starts and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        String launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                .getComponent().getClassName();
        // setup runs create, start, post-create, resume and visible, so the printed layout is what
        // a user sees after launch.
        Activity activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class)).setup().get();
        // A null result from ServiceRunner is printed as the service not running.
        BlueLightFilterService service = new ServiceRunner().run();
        StringBuilder out = new StringBuilder("=== " + launcher + " ===\n");
        print(activity.getWindow().getDecorView(), "", out);
        out.append("filter on: ").append(FilterPrefs.isFilterOn(context))
                .append(", service running: ").append(service != null).append('\n');
        // getLatestDialog returns the last dialog shown in this test, and it is printed only if it
        // is still showing, so a dismissed prompt is left out.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("=== dialog on top ===\n");
            print(dialog.getWindow().getDecorView(), "", out);
        }
        System.out.print(out);
    }

    static void print(View view, String indent, StringBuilder out) {
        // GONE views and all their children are skipped, while INVISIBLE ones are still printed.
        if (view.getVisibility() == View.GONE) {
            return;
        }
        StringBuilder line = new StringBuilder();
        // Only ids above 0x7f000000 are looked up by entry name; NO_ID and lower ids add nothing.
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // A drawable that reports no positive resource id prints as a bare "image".
            int res = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            line.append(res > 0 ? " image=" + view.getResources().getResourceEntryName(res) : " image");
        }
        if (view instanceof BubbleSeekBar) {
            line.append(" progress=").append(((BubbleSeekBar) view).getProgress());
        }
        if (view instanceof ColorPanelView) {
            // %08X prints all four bytes, alpha included; the default amber, for example, prints
            // as #FFFF9900.
            line.append(String.format(" color=#%08X", ((ColorPanelView) view).getColor()));
        }
        if (line.length() > 0) {
            out.append(indent).append(view.getClass().getSimpleName()).append(line).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // A view with nothing to print passes its indent on unchanged, so plain layout
                // wrappers do not deepen the printed tree.
                print(((ViewGroup) view).getChildAt(i), line.length() > 0 ? indent + "  " : indent, out);
            }
        }
    }
}
