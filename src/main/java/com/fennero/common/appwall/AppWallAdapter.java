/*
 * Builds the list of promoted packages that are neither this app nor installed on the device, and
 * serves it to a ListView as one row per package with an icon, a title and a description. loadApps
 * runs from the constructor after context and inflater are set. It checks thirteen package names,
 * takes each entry's title and description from string resources, and sorts the result with
 * PromoComparator. getView binds each row from items, choosing the icon by package name and the
 * text colours from ThemeUtils with skin 1 as the fallback. release drops the context and empties
 * the list once the host activity is destroyed.
 */
package com.fennero.common.appwall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennero.bluelightfilter.R;
import com.fennero.common.commonutils.CommonUtilities;
import com.fennero.common.theme.ThemeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppWallAdapter extends BaseAdapter {
    /**
     * Used by loadApps and getView for resources and theme colours; release sets it to null.
     */
    Context context;
    LayoutInflater inflater = null;
    /**
     * Each entry is (package name, (title, description)); getPackageAt and getIconResFor read the
     * package name from first.
     */
    List<Pair<String, Pair<String, String>>> items = new ArrayList<Pair<String, Pair<String, String>>>();

    /**
     * Row holder stored in each inflated row's tag, so a recycled row reuses its child views
     * without looking them up again.
     */
    class AppItemViews {
        public ImageView icon;
        public TextView titleView;
        public TextView subtitleView;
    }

    /**
     * context has to be assigned before loadApps runs, because loadApps reads the package name and
     * string resources from it.
     */
    public AppWallAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);

        loadApps();
    }


    /**
     * Maps a package name to its row icon. Some names match ignoring case and the others only
     * match exactly. Any name not listed falls back to the same drawable as one of the listed
     * entries.
     */
    private int getIconResFor(String pkgName) {

        if (pkgName.equalsIgnoreCase("com.dreamsanya.phonecleaner")) {
            return R.drawable.ic_app_phone_cleaner;
        } else if (pkgName.equalsIgnoreCase("com.fennero.audiocutter")) {
            return R.drawable.ic_app_audio_cutter;
        } else if (pkgName.equalsIgnoreCase("com.fennero.voicechanger")) {
            return R.drawable.ic_app_voice_changer;
        } else if (pkgName.equals("com.fennero.bluelightfilter")) {
            return R.drawable.ic_app_blue_light_filter;
        } else if (pkgName.equals("com.fennero.qrscanner")) {
            return R.drawable.ic_app_qr_scanner;
        } else if (pkgName.equals("com.fennero.callblocker")) {
            return R.drawable.ic_app_call_blocker;
        } else if (pkgName.equals("com.fennero.shakeflashlight")) {
            return R.drawable.ic_app_shake_flashlight;
        } else if (pkgName.equals("com.fennero.taskkiller")) {
            return R.drawable.ic_app_task_killer;
        } else if (pkgName.equalsIgnoreCase("com.enlightment.voicecallrecorder")) {
            return R.drawable.ic_app_voice_call_recorder;
        } else if (pkgName.equalsIgnoreCase("com.enlightment.easyvolumecontrol")) {
            return R.drawable.ic_app_easy_volume_control;
        } else if (pkgName.equalsIgnoreCase("com.enlightment.screenshot")) {
            return R.drawable.ic_app_screenshot;
        } else if (pkgName.equalsIgnoreCase("com.enlightment.appslocker")) {
            return R.drawable.ic_app_apps_locker;
        } else if (pkgName.equalsIgnoreCase("com.enlightment.voicerecorder")) {
            return R.drawable.ic_app_voice_recorder;
        }

        return R.drawable.ic_app_qr_scanner;
    }

    // Counts the listed apps that are neither this app nor installed.
    public static int countAppsNotInstalled(Context context) {
        // Checks the same thirteen package names that loadApps lists, so with unchanged install
        // state the result equals the number of rows loadApps would build. The running package is
        // never counted. Example: running as one of the listed packages with none of the other
        // twelve installed returns 12.
        int count = 0;
        String self = context.getPackageName();
        // Each test first skips the running app's own package, then asks CommonUtilities whether
        // the package is installed.
        if (!self.equals("com.fennero.qrscanner") && !CommonUtilities.isPackageInstalled(context, "com.fennero.qrscanner")) {
            count++;
        }
        if (!self.equals("com.fennero.callblocker") && !CommonUtilities.isPackageInstalled(context, "com.fennero.callblocker")) {
            count++;
        }
        if (!self.equals("com.fennero.bluelightfilter") && !CommonUtilities.isPackageInstalled(context, "com.fennero.bluelightfilter")) {
            count++;
        }
        if (!self.equals("com.fennero.shakeflashlight") && !CommonUtilities.isPackageInstalled(context, "com.fennero.shakeflashlight")) {
            count++;
        }
        if (!self.equals("com.fennero.taskkiller") && !CommonUtilities.isPackageInstalled(context, "com.fennero.taskkiller")) {
            count++;
        }
        if (!self.equals("com.enlightment.voicecallrecorder") && !CommonUtilities.isPackageInstalled(context, "com.enlightment.voicecallrecorder")) {
            count++;
        }
        if (!self.equals("com.enlightment.easyvolumecontrol") && !CommonUtilities.isPackageInstalled(context, "com.enlightment.easyvolumecontrol")) {
            count++;
        }
        if (!self.equals("com.dreamsanya.phonecleaner") && !CommonUtilities.isPackageInstalled(context, "com.dreamsanya.phonecleaner")) {
            count++;
        }
        if (!self.equals("com.enlightment.screenshot") && !CommonUtilities.isPackageInstalled(context, "com.enlightment.screenshot")) {
            count++;
        }
        if (!self.equals("com.enlightment.appslocker") && !CommonUtilities.isPackageInstalled(context, "com.enlightment.appslocker")) {
            count++;
        }
        if (!self.equals("com.enlightment.voicerecorder") && !CommonUtilities.isPackageInstalled(context, "com.enlightment.voicerecorder")) {
            count++;
        }
        if (!self.equals("com.fennero.voicechanger") && !CommonUtilities.isPackageInstalled(context, "com.fennero.voicechanger")) {
            count++;
        }
        if (!self.equals("com.fennero.audiocutter") && !CommonUtilities.isPackageInstalled(context, "com.fennero.audiocutter")) {
            count++;
        }
        return count;
    }

    /**
     * Out-of-range positions return null instead of throwing; AppWallActivity ignores taps that
     * produce null.
     */
    public String getPackageAt(int position) {
        return 0 <= position && position < items.size() ? items.get(position).first : null;
    }

    /**
     * After this call getCount returns 0 and context and inflater are null, so loadApps and
     * getView must not run on this adapter again.
     */
    public void release() {
        context = null;
        inflater = null;
        items.clear();
    }

    // Phone Cleaner first; the rest in random order.
    class PromoComparator implements Comparator<Pair<String, Pair<String, String>>> {
        public int compare(Pair<String, Pair<String, String>> obj1, Pair<String, Pair<String, String>> obj2) {
            // The pinned package sorts ahead of the others. The result is -1 whenever obj1 is that
            // package, since obj1 is checked before obj2, and 1 when only obj2 is that package.
            if (obj1.first.equals("com.dreamsanya.phonecleaner")) {
                return -1;
            }
            if (obj2.first.equals("com.dreamsanya.phonecleaner")) {
                return 1;
            }

            // For any other pair the order is random. r lies in [0, 1); r times 30, truncated,
            // gives 0..29, and that value modulo 3, minus 1, gives -1, 0 or 1. Example: r = 0.55
            // gives 16, 16 % 3 = 1, so the result is 0.
            double r = Math.random();
            int subr = ((int) (r * 30)) % 3;
            return subr - 1;
        }
    }

    public void loadApps() {
        // The list is cleared first, so calling loadApps again rebuilds it instead of appending
        // duplicates.
        items.clear();

        // Each block below adds its package only when it differs from this app's own package and
        // is not installed. The title and description come from string resources and are kept as
        // the inner pair.
        String thisPackage = context.getPackageName();

        // Phone Cleaner
        if (!thisPackage.equals("com.dreamsanya.phonecleaner") && !CommonUtilities.isPackageInstalled(context, "com.dreamsanya.phonecleaner")) {
            String appName = context.getResources().getString(R.string.app_wall_phone_cleaner);
            String appDesp = context.getResources().getString(R.string.app_wall_phone_cleaner_description);
            items.add(new Pair<String, Pair<String, String>>("com.dreamsanya.phonecleaner", new Pair<String, String>(appName, appDesp)));
        }

        // QR Scanner
        if (!thisPackage.equals("com.fennero.qrscanner") && !CommonUtilities.isPackageInstalled(context, "com.fennero.qrscanner")) {
            String appName = context.getResources().getString(R.string.app_wall_qr_scanner);
            String appDesp = context.getResources().getString(R.string.app_wall_qr_scanner_description);
            items.add(new Pair<String, Pair<String, String>>("com.fennero.qrscanner", new Pair<String, String>(appName, appDesp)));
        }


        // Voice Call Recorder
        if (!thisPackage.equals("com.enlightment.voicecallrecorder") && !CommonUtilities.isPackageInstalled(context, "com.enlightment.voicecallrecorder")) {
            String appName = context.getResources().getString(R.string.app_wall_voice_call_recorder);
            String appDesp = context.getResources().getString(R.string.app_wall_voice_call_recorder_description);
            items.add(new Pair<String, Pair<String, String>>("com.enlightment.voicecallrecorder", new Pair<String, String>(appName, appDesp)));
        }

        // Voice Recorder
        if (!thisPackage.equals("com.enlightment.voicerecorder") && !CommonUtilities.isPackageInstalled(context, "com.enlightment.voicerecorder")) {
            String appName = context.getResources().getString(R.string.app_wall_voice_recorder);
            String appDesp = context.getResources().getString(R.string.app_wall_voice_recorder_description);
            items.add(new Pair<String, Pair<String, String>>("com.enlightment.voicerecorder", new Pair<String, String>(appName, appDesp)));
        }

        // App Locker
        if (!thisPackage.equals("com.enlightment.appslocker") && !CommonUtilities.isPackageInstalled(context, "com.enlightment.appslocker")) {
            String appName = context.getResources().getString(R.string.app_wall_apps_locker);
            String appDesp = context.getResources().getString(R.string.app_wall_apps_locker_description);
            items.add(new Pair<String, Pair<String, String>>("com.enlightment.appslocker", new Pair<String, String>(appName, appDesp)));
        }

        // Screenshot
        if (!thisPackage.equals("com.enlightment.screenshot") && !CommonUtilities.isPackageInstalled(context, "com.enlightment.screenshot")) {
            String appName = context.getResources().getString(R.string.app_wall_screenshot);
            String appDesp = context.getResources().getString(R.string.app_wall_screenshot_description);
            items.add(new Pair<String, Pair<String, String>>("com.enlightment.screenshot", new Pair<String, String>(appName, appDesp)));
        }

        // Audio Cutter
        if (!thisPackage.equals("com.fennero.audiocutter") && !CommonUtilities.isPackageInstalled(context, "com.fennero.audiocutter")) {
            String appName = context.getResources().getString(R.string.app_wall_audio_cutter);
            String appDesp = context.getResources().getString(R.string.app_wall_audio_cutter_description);
            items.add(new Pair<String, Pair<String, String>>("com.fennero.audiocutter", new Pair<String, String>(appName, appDesp)));
        }

        // Voice Changer
        if (!thisPackage.equals("com.fennero.voicechanger") && !CommonUtilities.isPackageInstalled(context, "com.fennero.voicechanger")) {
            String appName = context.getResources().getString(R.string.app_wall_voice_changer);
            String appDesp = context.getResources().getString(R.string.app_wall_voice_changer_description);
            items.add(new Pair<String, Pair<String, String>>("com.fennero.voicechanger", new Pair<String, String>(appName, appDesp)));
        }

        // Call Blocker
        if (!thisPackage.equals("com.fennero.callblocker") && !CommonUtilities.isPackageInstalled(context, "com.fennero.callblocker")) {
            String appName = context.getResources().getString(R.string.app_wall_call_blocker);
            String appDesp = context.getResources().getString(R.string.app_wall_call_blocker_description);
            items.add(new Pair<String, Pair<String, String>>("com.fennero.callblocker", new Pair<String, String>(appName, appDesp)));
        }

        // Blue Light Filter
        if (!thisPackage.equals("com.fennero.bluelightfilter") && !CommonUtilities.isPackageInstalled(context, "com.fennero.bluelightfilter")) {
            String appName = context.getResources().getString(R.string.app_wall_blue_light_filter);
            String appDesp = context.getResources().getString(R.string.app_wall_blue_light_filter_description);
            items.add(new Pair<String, Pair<String, String>>("com.fennero.bluelightfilter", new Pair<String, String>(appName, appDesp)));
        }

        // Easy Volume Control
        if (!thisPackage.equals("com.enlightment.easyvolumecontrol") && !CommonUtilities.isPackageInstalled(context, "com.enlightment.easyvolumecontrol")) {
            String appName = context.getResources().getString(R.string.app_wall_easy_volume_control);
            String appDesp = context.getResources().getString(R.string.app_wall_easy_volume_control_description);
            items.add(new Pair<String, Pair<String, String>>("com.enlightment.easyvolumecontrol", new Pair<String, String>(appName, appDesp)));
        }

        // Shake Flashlight
        if (!thisPackage.equals("com.fennero.shakeflashlight") && !CommonUtilities.isPackageInstalled(context, "com.fennero.shakeflashlight")) {
            String appName = context.getResources().getString(R.string.app_wall_shake_flashlight);
            String appDesp = context.getResources().getString(R.string.app_wall_shake_flashlight_description);
            items.add(new Pair<String, Pair<String, String>>("com.fennero.shakeflashlight", new Pair<String, String>(appName, appDesp)));
        }

        // Task Killer
        if (!thisPackage.equals("com.fennero.taskkiller") && !CommonUtilities.isPackageInstalled(context, "com.fennero.taskkiller")) {
            String appName = context.getResources().getString(R.string.app_wall_task_killer);
            String appDesp = context.getResources().getString(R.string.app_wall_task_killer_description);
            items.add(new Pair<String, Pair<String, String>>("com.fennero.taskkiller", new Pair<String, String>(appName, appDesp)));
        }

        // The sort puts the pinned package first and mixes the rest, so the row order, and which
        // package sits at a given position, can differ each time loadApps runs.
        Collections.sort(items, new PromoComparator());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for an out-of-range position.
        return (0 <= position && position < items.size()) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position is also used as the id.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Stays null when position is out of range, so such a call returns no view.
        View itemView = null;
        if (0 <= position && position < items.size()) {
            Pair<String, Pair<String, String>> item = items.get(position);
            AppItemViews views = null;
            if (convertView == null) {
                views = new AppItemViews();
                // Inflated without a parent, which the InflateParams suppression covers. As a
                // result, the layout_ attributes on the item root are not resolved against the
                // ListView.
                itemView = inflater.inflate(R.layout.item_app_wall,
                        null);

                views.icon = itemView.findViewById(R.id.app_icon);
                views.titleView = itemView.findViewById(R.id.app_name);
                views.subtitleView = itemView.findViewById(R.id.app_description);

                itemView.setTag(views);
            } else {
                // A recycled row already carries the AppItemViews stored in its tag when it was
                // first inflated.
                views = (AppItemViews) convertView.getTag();
                itemView = convertView;
            }

            // Icon, text and colours are set on every call, because a recycled row still shows the
            // previous item's values.
            int iconId = getIconResFor(item.first);
            views.icon.setImageResource(iconId);
            views.titleView.setText(item.second.first);
            views.subtitleView.setText(item.second.second);
            // Colours follow the stored skin, with skin 1 as the fallback, and are read again for
            // each row bound.
            views.titleView.setTextColor(ThemeUtils.getListTextColor(context, 1));
            views.subtitleView.setTextColor(ThemeUtils.getListTextColor(context, 1));
        }
        return itemView;
    }
}
