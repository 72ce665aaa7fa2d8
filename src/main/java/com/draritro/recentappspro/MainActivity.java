/*
 * Hosts the app's fragments under a sliding guillotine menu and a service switch. Menu rows go to
 * onClick, which swaps the fragment in main_fragment through replaceFragment and closes the menu,
 * starts another activity or finishes. The menu listener keeps the static isMenuOpen in step, so
 * onBackPressed can open the menu before leaving. The options-menu switch stores "isAppON" and
 * refreshes both notification layouts. A notification extra can redirect launch straight to the
 * app grid, and permission request 1234 reports a denial with a toast and a dialog.
 */
package com.draritro.recentappspro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.draritro.recentappspro.appintro.appIntroActivity;

public class MainActivity extends android.support.v7.app.AppCompatActivity implements OnClickListener {

    View hamburgerView;
    FrameLayout rootLayout;
    /**
     * True while the menu is shown. Static, so the menu state is shared by every MainActivity
     * instance and outlives a recreated one.
     */
    public static boolean isMenuOpen = true;
    Toolbar toolbar;

    /**
     * Built in onCreate; opening and closing the menu later both go through build() on this
     * builder.
     */
    com.yalantis.guillotine.animation.GuillotineAnimation.GuillotineBuilder guillotineBuilder;

    /**
     * Static id of the last clicked view, starting at the home row.
     */
    public static int selectedMenuId = R.id.menu_home;

    public static void replaceFragment(Fragment fragment, Activity activity) {

        // Replaces whatever fragment sits in main_fragment, tagged "fragment"; commit schedules
        // the change rather than applying it at once.
        activity.getFragmentManager().beginTransaction()

                .replace(R.id.main_fragment, fragment, "fragment").setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();


    }

    /**
     * Every menu row goes to this activity's onClick; the community row has its own listener and
     * opens a web page without changing fragments.
     */
    private void bindMenuItems(View rootView) {
        LinearLayout menu_home = (LinearLayout) rootView.findViewById(R.id.menu_home);
        menu_home.setOnClickListener(this);

        LinearLayout menu_setting = (LinearLayout) rootView.findViewById(R.id.menu_setting);
        menu_setting.setOnClickListener(this);

        LinearLayout menu_about = (LinearLayout) rootView.findViewById(R.id.menu_about);
        menu_about.setOnClickListener(this);

        LinearLayout menu_help = (LinearLayout) rootView.findViewById(R.id.menu_help);
        menu_help.setOnClickListener(this);

        LinearLayout menu_exit = (LinearLayout) rootView.findViewById(R.id.menu_exit);
        menu_exit.setOnClickListener(this);

        rootView.findViewById(R.id.viewJoinGPlus).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openUrl("https://www.facebook.com/pg/example-community/posts/", MainActivity.this);
            }
        });
    }

    /**
     * Either listener may do nothing; the dialog closes after either button.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listenerOK, DialogInterface.OnClickListener listenerCancel) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", listenerOK)
                .setNegativeButton("Cancel", listenerCancel)
                .create()
                .show();
    }

    @Override
    public void onBackPressed() {
        // Back opens the menu when it is closed and only leaves the activity when the menu is
        // already open.
        if (!isMenuOpen) {
            guillotineBuilder.build().open();


        } else {

            super.onBackPressed();
        }

    }

    @Override
    public void onClick(View v) {
        // Set before the switch, so exit, help and unknown ids also overwrite it.
        selectedMenuId = v.getId();

        Fragment newFragment = null;
        switch (v.getId()) {
            case R.id.menu_about:
                newFragment = new AboutFragment();
                break;

            case R.id.menu_home:
                newFragment = new HomeFragment();
                break;
            case R.id.menu_setting:
                newFragment = new SettingsFragment();
                break;
            case R.id.menu_exit:
                this.finish();
                // Exit finishes without closing the menu or changing fragments.
                return;

            case R.id.menu_help:

                // Help opens the intro screen and leaves the menu and fragment as they are.
                startActivity(new Intent(this, appIntroActivity.class));

                return;

            default:
                return;

        }

        // Only the about, home and settings rows reach here, so newFragment is never null.
        replaceFragment(newFragment, this);
        guillotineBuilder.build().close();
    }


    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.guillotine_background));
            window.setNavigationBarColor(this.getResources().getColor(R.color.guillotine_background));

        }

        String param = "";

        // Both null checks are needed because the intent and its extras can each be absent.
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                param = getIntent().getExtras().getString("intentparamfromnot", "");
                // A notification can open the app grid directly; this activity then finishes
                // before setContentView, so no empty screen stays behind the grid.
                if (param.length() > 0 && param.equalsIgnoreCase("showallappgrid")) {
                    startActivity(new Intent(getApplicationContext(), allAppsGridActivity.class));
                    finish();

                    return;
                }
            }
        }

        setContentView(R.layout.main_activity_layout);

        // Registers this instance as the current activity in the application-wide static.
        myApplication.currentActivity = this;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        rootLayout = (FrameLayout) findViewById(R.id.root);

        hamburgerView = findViewById(R.id.content_hamburger);

        if (null != toolbar) {
            setSupportActionBar(toolbar);
            //Hide Default title of toolbar
            getSupportActionBar().setTitle(null);

        }

        // Inflated with no parent and then appended to the root FrameLayout, so it is drawn above
        // the fragment container.
        View guillotineMenu = LayoutInflater.from(this).inflate(R.layout.guillotine, null);
        bindMenuItems(guillotineMenu);
        rootLayout.addView(guillotineMenu);

        guillotineBuilder = new com.yalantis.guillotine.animation.GuillotineAnimation.GuillotineBuilder(guillotineMenu, guillotineMenu.findViewById(R.id.guillotine_hamburger), hamburgerView);

        // The 250L is the menu animation's start delay; the listener below keeps isMenuOpen in
        // step with the menu.
        guillotineBuilder.setStartDelay(250L);
        guillotineBuilder.setActionBarViewForAnimation(toolbar);
        guillotineBuilder.setGuillotineListener(new com.yalantis.guillotine.interfaces.GuillotineListener() {
            @Override
            public void onGuillotineOpened() {
                isMenuOpen = true;
            }

            @Override
            public void onGuillotineClosed() {
                isMenuOpen = false;
            }
        });

        guillotineBuilder.build();
        // On recreation the fragment manager restores the previous fragment, so Home is added only
        // on a fresh start.
        if (savedInstanceState == null) {

            replaceFragment(new HomeFragment(), this);

        }

        myApplication.preferences.getBoolean("isAskedForCallPermission", false);
        RateAppHelper.checkRatePrompt(this);

        AppUtils.maybeShowCommunityInvite(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.switch_menu, menu);
        final MenuItem toggleservice = menu.findItem(R.id.toggleservice);
        // The switch is the menu item's action view.
        final SwitchCompat toggleSwitch = (SwitchCompat) android.support.v4.view.MenuItemCompat.getActionView(toggleservice);
        // A click listener, not a checked-change listener, so the setChecked calls below do not
        // fire it.
        toggleSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                myApplication.preferences.edit().putBoolean("isAppON", toggleSwitch.isChecked()).commit();

                HomeFragment.updateNotification(getApplicationContext(), "notification_layout");

                HomeFragment.updateNotification(getApplicationContext(), "notification_second_layout");


            }
        });

        // Defaults to on; writing it back stores that default the first time the menu is built,
        // and both notifications are then refreshed to match.
        boolean isServiceON = myApplication.preferences.getBoolean("isAppON", true);

        if (isServiceON) {
            toggleSwitch.setChecked(true);
        } else {

            toggleSwitch.setChecked(false);
        }

        myApplication.preferences.edit().putBoolean("isAppON", toggleSwitch.isChecked()).commit();


        HomeFragment.updateNotification(getApplicationContext(), "notification_layout");

        HomeFragment.updateNotification(getApplicationContext(), "notification_second_layout");

        return true;
    }


    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Request code 1234 is the only one handled here; any other code goes to the
            // superclass.
            case 1234: {

                // If request is cancelled, the result arrays are empty, which counts as denied.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permisson Denied", Toast.LENGTH_SHORT).show();
                    // Both dialog buttons only dismiss the dialog.
                    showConfirmDialog("There is Direct Dial shortcut, it will not work if you not allow.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                }
                return;

            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
        }

    }


}
