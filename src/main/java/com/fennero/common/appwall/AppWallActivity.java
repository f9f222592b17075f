/*
 * Shows the promoted-app list from AppWallAdapter and, when a row is tapped, opens the page for
 * that row's package through CommonUtilities.openAppPage. Skin colours are applied again on every
 * resume, with skin 1 as the fallback when none is stored.
 */
package com.fennero.common.appwall;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fennero.bluelightfilter.R;
import com.fennero.common.commonutils.CommonUtilities;
import com.fennero.common.theme.ThemeUtils;

public class AppWallActivity extends Activity implements AdapterView.OnItemClickListener {
    AppWallAdapter adapter;

    private void applySkin() {
        ThemeUtils.applySkinBackgrounds(AppWallActivity.this, R.id.title_bar, R.id.root_layout, 1);
        ThemeUtils.applyTextColor(this, R.id.title_text, 1);
        ListView list = findViewById(R.id.app_list);
        list.setDivider(this.getResources().getDrawable(ThemeUtils.getDividerRes(AppWallActivity.this, 1)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_wall);

        adapter = new AppWallAdapter(AppWallActivity.this);

        ListView list = findViewById(R.id.app_list);
        list.setOnItemClickListener(this);
        list.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // release clears the adapter's context and list before the field is set to null, so the
        // adapter must not be bound again afterwards.
        adapter.release();
        adapter = null;
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        String pkg = adapter.getPackageAt(position);
        // getPackageAt returns null for a position outside the list; such taps are ignored, and so
        // are empty package names.
        if (pkg == null || pkg.length() == 0) {
            return;
        }

        CommonUtilities.openAppPage(AppWallActivity.this, pkg);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applying the skin here rather than only in onCreate means a skin stored while the
        // activity was paused takes effect when it returns.
        applySkin();
    }
}
