/*
 * Shows a small options screen whose buttons each hand off to one CommonUtilities helper: quit
 * dialog, sharing the app, about, rating. The back button finishes the activity.
 */
package com.fennero.bluelightfilter;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.fennero.common.commonutils.CommonUtilities;

public class OptionsActivity extends AppCompatActivity implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.quit:
                CommonUtilities.showQuitDialog(this, R.string.app_name);
                break;
            case R.id.apk_share:
                CommonUtilities.shareApk(this);
                break;
            case R.id.about:
                CommonUtilities.showAbout(this);
                break;
            case R.id.one_click_review:
                CommonUtilities.rateApp(this);
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);
        // Each of the five buttons has this activity as its listener, and onClick dispatches on
        // the view id.
        findViewById(R.id.one_click_review).setOnClickListener(this);
        findViewById(R.id.about).setOnClickListener(this);
        findViewById(R.id.apk_share).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.quit).setOnClickListener(this);

    }

}
