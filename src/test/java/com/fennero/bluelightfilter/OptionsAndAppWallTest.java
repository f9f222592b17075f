/*
 * Checks the options screen and the app wall, both reached from buttons on the main screen, and
 * the review prompt that MainActivity raises by launch count. Activities are opened the way the
 * app opens them: the main screen's click is captured as an intent, its target class is checked,
 * and Robolectric then builds the activity from that intent. Outgoing store, share and chooser
 * intents are read from the shadows instead of being launched.
 */
package com.fennero.bluelightfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennero.common.appwall.AppWallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OptionsAndAppWallTest {
    Context context = RuntimeEnvironment.getApplication();

    /**
     * Store page URL prefix; a package name is appended to it to make each expected link.
     */
    static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";

    <T extends android.app.Activity> T openFromMainScreen(int button, Class<T> type) {
        // This class has no @Before, so each opening grants overlay permission itself, which keeps
        // the main screen free of its permission dialog.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The target activity is built from the captured intent, so it sees whatever extras the
        // main screen put in.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling lets work posted by the button's handler run before the next assertion.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void optionsScreenActions() {
        OptionsActivity options = openFromMainScreen(R.id.options, OptionsActivity.class);

        options.findViewById(R.id.one_click_review).performClick();
        // Review opens the app's own store page.
        assertEquals(STORE_PAGE + "com.fennero.bluelightfilter", shadowOf(options).getNextStartedActivity().getDataString());

        options.findViewById(R.id.about).performClick();
        assertEquals("Blue Light Filter\nVersion 1.0",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        options.findViewById(R.id.apk_share).performClick();
        // Share wraps a text intent in a chooser, and that text must contain the store link.
        Intent chooser = shadowOf(options).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(STORE_PAGE + "com.fennero.bluelightfilter"));

        options.findViewById(R.id.quit).performClick();
        // Quit only asks at first; the activity finishes after the positive button.
        assertFalse(options.isFinishing());
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(options.isFinishing());

        // A fresh instance is built because the first one is finishing; back closes it without a
        // dialog.
        OptionsActivity again = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        again.findViewById(R.id.back).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void appWallListsTheAppsNotInstalled() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.fennero.qrscanner";
        // Registering this package makes the wall treat that app as installed and leave it out.
        shadowOf(context.getPackageManager()).installPackage(installed);

        AppWallActivity wall = openFromMainScreen(R.id.adButton, AppWallActivity.class);
        ListView list = wall.findViewById(R.id.app_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built straight from the adapter with no recycled view, so the list needs no
            // layout.
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row.findViewById(R.id.app_name);
            names.add(name.getText().toString());
            // Every name uses the skin's list text colour.
            assertEquals(context.getResources().getColor(R.color.skin_list_text_1), name.getCurrentTextColor());
        }
        // Thirteen less this app and the installed QR scanner, the phone cleaner first.
        assertEquals(11, names.size());
        assertEquals("Phone Cleaner", names.get(0));
        assertFalse(names.contains("QR Scanner"));
        assertFalse(names.contains("Blue Light Filter"));

        // A tap on the first row opens that app's store page.
        shadowOf(list).performItemClick(0);
        assertEquals(STORE_PAGE + "com.dreamsanya.phonecleaner", shadowOf(wall).getNextStartedActivity().getDataString());
    }

    @Test
    public void reviewPromptOnTheThirdLaunchUntilAnswered() {
        ShadowSettings.setCanDrawOverlays(true);
        // The launch count carries over between these activities, so the first two launches show
        // no dialog.
        for (int launch = 1; launch <= 2; launch++) {
            Robolectric.buildActivity(MainActivity.class).setup();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The third launch raises the review prompt; accepting it clears the prompt flag and opens
        // the store.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(FilterPrefs.isPromptReview(context));
        Intent review = shadowOf(third).getNextStartedActivity();
        // The battery-optimisation request comes first at each launch.
        while (review != null && review.getData() != null && review.getDataString().startsWith("package:")) {
            review = shadowOf(third).getNextStartedActivity();
        }
        assertEquals(STORE_PAGE + "com.fennero.bluelightfilter", review.getDataString());

        // Reset so that the null check below only sees dialogs from the next eight launches, none
        // of which may prompt again.
        ShadowAlertDialog.reset();
        for (int launch = 4; launch <= 11; launch++) {
            Robolectric.buildActivity(MainActivity.class).setup();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
