/*
 * Settings screen in which each row or switch maps to a stored preference. onCreateView inflates
 * the layout, loads the default shared preferences and hands off to initViews, which sets each
 * switch from its stored value and routes every clickable view to this fragment's single onClick.
 * onClick dispatches on view id. Row taps flip their switch and fall through into the switch's own
 * case, which saves the value. Settings that change the notification also refill the slots through
 * PinnedAppsHelper and rebuild both notification layouts through HomeFragment.updateNotification.
 * The theme row opens a list whose choice writes colors, icon shape and label settings, then
 * reloads them in myApplication and rebuilds the notifications.
 */
package com.draritro.recentappspro;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.draritro.recentappspro.adapter.ThemeSpinnerAdapter;

public class SettingsFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    /**
     * Set in onCreateView; onClick and the theme dialog both use it, so they depend on the view
     * having been created first.
     */
    SharedPreferences prefs;
    private LinearLayout ad1Layout;
    private ImageView ad1Image;

    LinearLayout rateLayout, moreAppsLayout, shareLayout, suggestionsLayout, themeLayout;
    SwitchCompat wheelColorPickerSwitch, secondRowSwitch, hideFromLockscreenSwitch, showAllAppsSwitch, startOnRebootSwitch;
    /**
     * Each RelativeLayout row goes with the SwitchCompat of the same setting; tapping the row
     * flips that switch in onClick.
     */
    RelativeLayout wheelColorPickerLayout, secondRowLayout, hideFromLockscreenLayout, showAllAppsLayout, startOnRebootLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.setting_layout, container, false);
        // Any context of this app yields the same default preferences file, so the activity
        // reference here only serves to reach it.
        prefs = PreferenceManager.getDefaultSharedPreferences(myApplication.currentActivity);

        initViews(rootView);

        return rootView;
    }

    private void initViews(View view) {
        ad1Image = (ImageView) view.findViewById(R.id.imgAd1);
        ad1Image.setOnClickListener(this);

        String ad1ImageUrl = "https://i.imgur.com/Y87yuPU.png";

        // Picasso fetches the image off the main thread and sets it into the view when it arrives,
        // so the view shows nothing until then.
        Picasso.with(getActivity())
                .load(ad1ImageUrl)
                .into(ad1Image);

        ad1Layout = (LinearLayout) view.findViewById(R.id.viewAd1);
        ad1Layout.setOnClickListener(this);
        ad1Image.setOnClickListener(this);

        moreAppsLayout = (LinearLayout) view.findViewById(R.id.viewMoreApps);
        moreAppsLayout.setOnClickListener(this);

        rateLayout = (LinearLayout) view.findViewById(R.id.viewRate);
        rateLayout.setOnClickListener(this);

        shareLayout = (LinearLayout) view.findViewById(R.id.viewShare);
        shareLayout.setOnClickListener(this);

        suggestionsLayout = (LinearLayout) view.findViewById(R.id.viewSuggestions);
        suggestionsLayout.setOnClickListener(this);

        wheelColorPickerLayout = (RelativeLayout) view.findViewById(R.id.viewEnableWheelColorPicker);
        wheelColorPickerLayout.setOnClickListener(this);

        secondRowLayout = (RelativeLayout) view.findViewById(R.id.viewSecondRow);
        secondRowLayout.setOnClickListener(this);

        showAllAppsLayout = (RelativeLayout) view.findViewById(R.id.viewShowAllApps);
        showAllAppsLayout.setOnClickListener(this);

        startOnRebootLayout = (RelativeLayout) view.findViewById(R.id.viewStartOnReboot);
        startOnRebootLayout.setOnClickListener(this);

        themeLayout = (LinearLayout) view.findViewById(R.id.viewTheme);
        themeLayout.setOnClickListener(this);

        wheelColorPickerSwitch = (SwitchCompat) view.findViewById(R.id.chkEnableWheelColorPicker);
        wheelColorPickerSwitch.setOnClickListener(this);
        // These defaults decide each switch's state until the user first changes the setting:
        // wheel color picker and hide-from-lockscreen start on, the other switches start off.
        wheelColorPickerSwitch.setChecked(prefs.getBoolean("isWheelcolorpicker", true));

        secondRowSwitch = (SwitchCompat) view.findViewById(R.id.chkSecondRow);
        secondRowSwitch.setOnClickListener(this);
        secondRowSwitch.setChecked(prefs.getBoolean("isSecondRowEnable", false));

        showAllAppsSwitch = (SwitchCompat) view.findViewById(R.id.chkShowAllApps);
        showAllAppsSwitch.setOnClickListener(this);
        showAllAppsSwitch.setChecked(prefs.getBoolean("isShowAllApps", false));

        startOnRebootSwitch = (SwitchCompat) view.findViewById(R.id.chkStartOnRestart);
        startOnRebootSwitch.setOnClickListener(this);
        startOnRebootSwitch.setChecked(prefs.getBoolean("STARTONREBOOT", false));

        hideFromLockscreenLayout = (RelativeLayout) view.findViewById(R.id.viewHideFromLockScreen);
        hideFromLockscreenLayout.setOnClickListener(this);

        hideFromLockscreenSwitch = (SwitchCompat) view.findViewById(R.id.chkHideFromLockscreen);
        hideFromLockscreenSwitch.setOnClickListener(this);
        hideFromLockscreenSwitch.setChecked(prefs.getBoolean("hidefromlockscreen", true));

        TextView txtVersion = (TextView) view.findViewById(R.id.txtVersion);
        try {
            final String packageName = getActivity().getApplicationContext().getPackageName();
            // Shows the txt_Version text followed by the versionName from this package's
            // PackageInfo; if the package lookup throws NameNotFoundException, a "?" is shown
            // instead.
            txtVersion.setText(getActivity().getString(R.string.txt_Version) + getActivity().getApplicationContext().getPackageManager().getPackageInfo(packageName, 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            txtVersion.setText(getActivity().getString(R.string.txt_Version) + "?");
        }
    }

    /**
     * The switch below maps list positions 0 to 8 to themes, so the item order of
     * ThemeSpinnerAdapter decides which theme each row applies.
     */
    public void showThemeDialog() {
        final ThemeSpinnerAdapter adapter = new ThemeSpinnerAdapter(getActivity().getApplicationContext());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each setting is committed in its own edit, so every value is written
                // synchronously before the next one. A position outside 0..8 stores only "theme",
                // skips the switch and still runs the reload and rebuild below.
                prefs.edit().putInt("theme", which).commit();
                // Every theme turns app names on. Icon shape is 0 except Retro (1), Intex (2),
                // Baueria (3) and Techno (4). Think is the only theme that turns the icon layer
                // off.
                switch (which) {
                    case 0://SS Theme
                        prefs.edit().putBoolean("applyiconlayer", true).commit();
                        // getColor resolves the color resource to a packed ARGB int, which is
                        // stored as is.
                        prefs.edit().putInt("iconlabelcolor", getResources().getColor(R.color.theme_ss_label_color)).commit();
                        prefs.edit().putInt("iconlayercolor", getResources().getColor(R.color.theme_ss_layer_color)).commit();
                        prefs.edit().putInt("iconlayershape", 0).commit();
                        prefs.edit().putInt("notbackcolor", getResources().getColor(R.color.theme_ss_back_color)).commit();
                        prefs.edit().putBoolean("ISSHOWAPPNAME", true).commit();
                        break;
                    case 1://Htc Theme
                        prefs.edit().putBoolean("applyiconlayer", true).commit();
                        prefs.edit().putInt("iconlabelcolor", getResources().getColor(R.color.theme_htc_label_color)).commit();
                        prefs.edit().putInt("iconlayercolor", getResources().getColor(R.color.theme_htc_layer_color)).commit();
                        prefs.edit().putInt("iconlayershape", 0).commit();
                        prefs.edit().putInt("notbackcolor", getResources().getColor(R.color.theme_htc_back_color)).commit();
                        prefs.edit().putBoolean("ISSHOWAPPNAME", true).commit();
                        break;
                    case 2://Tuffs Theme
                        prefs.edit().putBoolean("applyiconlayer", true).commit();
                        prefs.edit().putInt("iconlabelcolor", getResources().getColor(R.color.theme_tuffs_label_color)).commit();
                        prefs.edit().putInt("iconlayercolor", getResources().getColor(R.color.theme_tuffs_layer_color)).commit();
                        prefs.edit().putInt("iconlayershape", 0).commit();
                        prefs.edit().putInt("notbackcolor", getResources().getColor(R.color.theme_tuffs_back_color)).commit();
                        prefs.edit().putBoolean("ISSHOWAPPNAME", true).commit();
                        break;
                    case 3://Android Theme
                        prefs.edit().putBoolean("applyiconlayer", true).commit();
                        prefs.edit().putInt("iconlabelcolor", getResources().getColor(R.color.theme_android_label_color)).commit();
                        prefs.edit().putInt("iconlayercolor", getResources().getColor(R.color.theme_android_layer_color)).commit();
                        prefs.edit().putInt("iconlayershape", 0).commit();
                        prefs.edit().putInt("notbackcolor", getResources().getColor(R.color.theme_android_back_color)).commit();
                        prefs.edit().putBoolean("ISSHOWAPPNAME", true).commit();
                        break;
                    case 4://Retro Theme
                        prefs.edit().putBoolean("applyiconlayer", true).commit();
                        prefs.edit().putInt("iconlabelcolor", getResources().getColor(R.color.theme_retro_label_color)).commit();
                        prefs.edit().putInt("iconlayercolor", getResources().getColor(R.color.theme_retro_layer_color)).commit();
                        prefs.edit().putInt("iconlayershape", 1).commit();
                        prefs.edit().putInt("notbackcolor", getResources().getColor(R.color.theme_retro_back_color)).commit();
                        prefs.edit().putBoolean("ISSHOWAPPNAME", true).commit();
                        break;
                    case 5://Intex Theme
                        prefs.edit().putBoolean("applyiconlayer", true).commit();
                        prefs.edit().putInt("iconlabelcolor", getResources().getColor(R.color.theme_intex_label_color)).commit();
                        prefs.edit().putInt("iconlayercolor", getResources().getColor(R.color.theme_intex_layer_color)).commit();
                        prefs.edit().putInt("iconlayershape", 2).commit();
                        prefs.edit().putInt("notbackcolor", getResources().getColor(R.color.theme_intex_back_color)).commit();
                        prefs.edit().putBoolean("ISSHOWAPPNAME", true).commit();
                        break;
                    case 6://Think Theme
                        prefs.edit().putBoolean("applyiconlayer", false).commit();
                        prefs.edit().putInt("iconlabelcolor", getResources().getColor(R.color.theme_think_label_color)).commit();
                        prefs.edit().putInt("iconlayercolor", getResources().getColor(R.color.theme_think_layer_color)).commit();
                        prefs.edit().putInt("iconlayershape", 0).commit();
                        prefs.edit().putInt("notbackcolor", getResources().getColor(R.color.theme_think_back_color)).commit();
                        prefs.edit().putBoolean("ISSHOWAPPNAME", true).commit();
                        break;
                    case 7://Baueria Theme
                        prefs.edit().putBoolean("applyiconlayer", true).commit();
                        prefs.edit().putInt("iconlabelcolor", getResources().getColor(R.color.theme_baueria_label_color)).commit();
                        prefs.edit().putInt("iconlayercolor", getResources().getColor(R.color.theme_baueria_layer_color)).commit();
                        prefs.edit().putInt("iconlayershape", 3).commit();
                        prefs.edit().putInt("notbackcolor", getResources().getColor(R.color.theme_baueria_back_color)).commit();
                        prefs.edit().putBoolean("ISSHOWAPPNAME", true).commit();
                        break;
                    case 8://Techno Theme
                        prefs.edit().putBoolean("applyiconlayer", true).commit();
                        prefs.edit().putInt("iconlabelcolor", getResources().getColor(R.color.theme_techno_label_color)).commit();
                        prefs.edit().putInt("iconlayercolor", getResources().getColor(R.color.theme_techno_layer_color)).commit();
                        prefs.edit().putInt("iconlayershape", 4).commit();
                        prefs.edit().putInt("notbackcolor", getResources().getColor(R.color.theme_techno_back_color)).commit();
                        prefs.edit().putBoolean("ISSHOWAPPNAME", true).commit();
                        break;
                }
                // Called after every commit above, so any values these read from preferences are
                // already written.
                myApplication.loadShapeType();
                myApplication.loadLayerColor();
                // Picking a theme also turns off the "isiconpackactive" flag.
                myApplication.preferences.edit().putBoolean("isiconpackactive", false).commit();
                // Both notification layouts are rebuilt so the new colors and shape show at once.
                HomeFragment.updateNotification(getActivity(), "notification_layout");
                HomeFragment.updateNotification(getActivity(), "notification_second_layout");
            }
        });
        builder.show();
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored while MainActivity.isMenuOpen is true, which the guillotine
        // listener sets while the menu is open over this screen.
        if (MainActivity.isMenuOpen)
            return;

        switch (view.getId()) {
            // The row case has no break: it flips the switch and falls into the switch's own case,
            // which saves the new state. When the switch itself is tapped, it has already toggled
            // before onClick runs, so isChecked returns the new value in both paths.
            case R.id.viewEnableWheelColorPicker:
                wheelColorPickerSwitch.setChecked(!wheelColorPickerSwitch.isChecked());
            case R.id.chkEnableWheelColorPicker: {
                prefs.edit().putBoolean("isWheelcolorpicker", wheelColorPickerSwitch.isChecked()).commit();
                break;
            }
            case R.id.viewSecondRow: {
                secondRowSwitch.setChecked(!secondRowSwitch.isChecked());
                // Committed before the refill because updatePinnedApps reads "isSecondRowEnable"
                // to decide whether to fill img11 onward.
                prefs.edit().putBoolean("isSecondRowEnable", secondRowSwitch.isChecked()).commit();
                PinnedAppsHelper.updatePinnedApps(prefs);
                HomeFragment.updateNotification(myApplication.appContext, "notification_layout");
                HomeFragment.updateNotification(myApplication.appContext, "notification_second_layout");
                break;
            }
            // A direct tap on the switch saves the value, refills the slots and rebuilds the
            // notifications, as the row tap above does.
            case R.id.chkSecondRow: {
                prefs.edit().putBoolean("isSecondRowEnable", secondRowSwitch.isChecked()).commit();
                PinnedAppsHelper.updatePinnedApps(prefs);
                HomeFragment.updateNotification(myApplication.appContext, "notification_layout");
                HomeFragment.updateNotification(myApplication.appContext, "notification_second_layout");
                break;
            }
            // Same fall-through pattern as above, then the slots are refilled and both
            // notifications are rebuilt.
            case R.id.viewShowAllApps:
                showAllAppsSwitch.setChecked(!showAllAppsSwitch.isChecked());
            case R.id.chkShowAllApps: {
                prefs.edit().putBoolean("isShowAllApps", showAllAppsSwitch.isChecked()).commit();
                PinnedAppsHelper.updatePinnedApps(prefs);
                HomeFragment.updateNotification(myApplication.appContext, "notification_layout");
                HomeFragment.updateNotification(myApplication.appContext, "notification_second_layout");
                break;
            }
            // Only stored here; nothing is rebuilt.
            case R.id.viewStartOnReboot:
                startOnRebootSwitch.setChecked(!startOnRebootSwitch.isChecked());
            case R.id.chkStartOnRestart: {
                prefs.edit().putBoolean("STARTONREBOOT", startOnRebootSwitch.isChecked()).commit();
                break;
            }
            // Lockscreen visibility changes only the notifications, so they are rebuilt without
            // refilling the slots.
            case R.id.viewHideFromLockScreen:
                hideFromLockscreenSwitch.setChecked(!hideFromLockscreenSwitch.isChecked());
            case R.id.chkHideFromLockscreen: {
                prefs.edit().putBoolean("hidefromlockscreen", hideFromLockscreenSwitch.isChecked()).commit();
                HomeFragment.updateNotification(myApplication.appContext, "notification_layout");
                HomeFragment.updateNotification(myApplication.appContext, "notification_second_layout");
                break;
            }
            case R.id.viewMoreApps:
                AppUtils.openDeveloperPage(getActivity());
                break;
            case R.id.viewRate:
                // Sets the same "isRateclicked" flag that showRateDialog checks, so the rate
                // prompt stops appearing once the user rates from here.
                myApplication.preferences.edit().putBoolean("isRateclicked", true).commit();
                AppUtils.openPlayStore(getActivity());
                break;
            case R.id.viewTheme:
                showThemeDialog();
                break;
            case R.id.viewShare:
                // Plain-text share with the app name as subject and the store address built from
                // this package name, offered through a chooser titled by txt_Sharevia.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + myApplication.appContext.getPackageName());
                startActivity(Intent.createChooser(share, getString(R.string.txt_Sharevia)));
                break;
            case R.id.viewSuggestions:
                AppUtils.sendFeedbackEmail();
                break;
            case R.id.imgAd1:
            // The ad image and its surrounding layout both open the market page for the same fixed
            // package.
            case R.id.viewAd1:
                AppUtils.openMarketApp("com.greatapps.appssalesfree", getActivity());
                break;
            default:
                break;
        }
    }
}
