/*
 * Lets the user choose an app or a shortcut for one button, identified by the 'click_buttonid'
 * argument, or unpin it. The Applications tab uses AppLoader to list launchable apps sorted by
 * label behind a synthetic 'All Apps' entry. The Shortcuts tab uses ShortcutLoader to list
 * activities that answer ACTION_CREATE_SHORTCUT. Both loaders work on a background thread and hand
 * their list to an adapter on the UI thread. A created shortcut's returned extras are stored as a
 * Base64 string in HomeFragment.prefs under keys derived from buttonId, and unpinning removes
 * those keys. Every dismissal calls sendResult, which reports the stored value straight to the
 * target fragment.
 */
package com.draritro.recentappspro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.draritro.recentappspro.adapter.AppListAdapter;
import com.draritro.recentappspro.adapter.PinnedAppAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppPickerDialog extends DialogFragment implements
        View.OnClickListener {
    /**
     * Captured in onCreateView before initViews runs, because initViews and both loaders use it
     * for layout managers, the display size and package queries.
     */
    Activity hostActivity;
    private View rootView;
    private SwipeRefreshLayout appsRefresh;
    private SwipeRefreshLayout shortcutsRefresh;
    LinearLayout appsLayout;
    LinearLayout shortcutsLayout;
    LinearLayout applicationsTab;
    LinearLayout shortcutsTab;
    CardView unpinCard;
    RecyclerView appsList;
    RecyclerView shortcutsList;
    /**
     * True while the Shortcuts tab is showing. sendResult reports it as 'isshortcut' and skips its
     * own dismiss while it is set.
     */
    boolean showingShortcuts = false;
    /**
     * Every preference key read or written here starts with this value; it stays '-1' when the
     * dialog has no arguments.
     */
    String buttonId = "-1";
    private PinnedAppAdapter shortcutsAdapter;
    private AppListAdapter appsAdapter;
    /**
     * Filled by the loaders on a background thread, then handed to the adapters in onPostExecute
     * on the UI thread.
     */
    private List<AppEntry> shortcutList = new ArrayList<>();
    private List<ApplicationInfo> appList = new ArrayList<>();
    /**
     * onActivityResult matches this code to recognise the reply from the shortcut-creation
     * activity started by createShortcut.
     */
    public static int SHORTCUT_REQUEST_CODE = 202020;

    @SuppressWarnings("deprecation")
    private List<ApplicationInfo> filterLaunchableApps(List<ApplicationInfo> allApps) {
        List<ApplicationInfo> launchables = new ArrayList<ApplicationInfo>();
        List<ApplicationInfo> appsListItems = new ArrayList<ApplicationInfo>();
        final PackageManager pm = myApplication.packageManager;
        for (ApplicationInfo appInfo : allApps) {
            Intent i = null;
            try {
                i = pm.getLaunchIntentForPackage(appInfo.packageName);
                if (i != null) launchables.add(appInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Collections.sort(launchables, new Comparator<ApplicationInfo>() {
            @Override
            public int compare(ApplicationInfo app1, ApplicationInfo app2) {
                PackageManager pm = myApplication.packageManager;
                return app1.loadLabel(pm).toString().compareToIgnoreCase(app2.loadLabel(pm).toString());
            }
        });
        appsListItems.addAll(launchables);
        return appsListItems;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void initViews(View rootView) {
        unpinCard = (CardView) rootView.findViewById(R.id.viewUnpin);
        unpinCard.setOnClickListener(this);
        applicationsTab = (LinearLayout) rootView.findViewById(R.id.viewApplications);
        applicationsTab.setOnClickListener(this);
        shortcutsTab = (LinearLayout) rootView.findViewById(R.id.viewShortCuts);
        shortcutsTab.setOnClickListener(this);
        appsLayout = (LinearLayout) rootView.findViewById(R.id.viewApps);
        shortcutsLayout = (LinearLayout) rootView.findViewById(R.id.viewShortcutsHolder);
        shortcutsLayout.setVisibility(View.GONE);
        // The Applications tab starts selected: its tab is highlighted and the shortcut pane is
        // hidden, matching showingShortcuts being false.
        applicationsTab.setBackgroundColor(getResources().getColor(R.color.toolbar_color));
        shortcutsTab.setBackgroundResource(R.drawable.button_rect_list_normal);
        appsList = (RecyclerView) rootView.findViewById(R.id.list);
        LinearLayoutManager llm = new LinearLayoutManager(hostActivity);
        appsList.setLayoutManager(llm);
        shortcutsList = (RecyclerView) rootView.findViewById(R.id.listShortcuts);
        LinearLayoutManager llmshortcuts = new LinearLayoutManager(hostActivity);
        shortcutsList.setLayoutManager(llmshortcuts);
        // Both adapters start empty and receive buttonId and this dialog. Only the apps adapter is
        // attached here; ShortcutLoader.onPreExecute attaches the shortcuts adapter.
        shortcutsAdapter = new PinnedAppAdapter(new ArrayList<AppEntry>(), R.layout.row_application, buttonId, this);
        appsAdapter = new AppListAdapter(new ArrayList<ApplicationInfo>(), R.layout.row_application, buttonId, this);
        appsList.setAdapter(appsAdapter);
        appsRefresh =(SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        appsRefresh.setColorSchemeColors(getResources().getColor(R.color.theme_accent));
        // Pulling down either list reruns its loader, which clears and refills that list's
        // adapter.
        appsRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new AppLoader().execute();
            }
        });


        shortcutsRefresh =(SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container_shortcuts);
        shortcutsRefresh.setColorSchemeColors(getResources().getColor(R.color.theme_accent));
        shortcutsRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new ShortcutLoader().execute();
            }
        });

        Point size = new Point();
        Display display = hostActivity.getWindowManager().getDefaultDisplay();
        // Display.getSize only exists from API 13, so older devices fall back to the deprecated
        // width and height getters.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            size.set(display.getWidth(), display.getHeight());
        } else {
            display.getSize(size);
        }
        int height = size.y;
        // The spinner's resting position is a ninth of the screen height; for example, a 1920 px
        // tall screen gives 213 px.
        appsRefresh.setProgressViewOffset(false, -10, height /9);
        // The spinner shows at once because onActivityCreated starts the first AppLoader, and
        // showApps turns it off.
        appsRefresh.setRefreshing(true);
    }

    public void sendResult(int resultCode) {
        // Reads the value stored for this button. After an unpin the key is gone, so the empty
        // default is sent. For a shortcut the value is the Base64 parcel string, not a package
        // name.
        String pckname = HomeFragment.prefs.getString(buttonId + "_appselected", "");
        final Intent i = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("resultpackageselected", pckname);
        bundle.putString("click_buttonid", buttonId);
        bundle.putBoolean("isshortcut", isShortcutMode());
        i.putExtras(bundle);
        // Calls the target fragment directly rather than going through the activity, so
        // setTargetFragment must be called before the dialog is shown.
        getTargetFragment().onActivityResult(getTargetRequestCode(),
                resultCode, i);
        // Only app mode dismisses from here; in shortcut mode, closing is left to onActivityResult
        // or to the user.
        if (!showingShortcuts)
            dismiss();
    }

    public void createShortcut(AppEntry ai) {
        // Targets the chosen entry's exact component; the created shortcut comes back through
        // onActivityResult with SHORTCUT_REQUEST_CODE.
        Intent shortcutIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        shortcutIntent.setClassName(ai.getPackageName(), ai.getActivityName());
        startActivityForResult(shortcutIntent, SHORTCUT_REQUEST_CODE);
    }

    public boolean isShortcutMode() {
        return showingShortcuts;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Starts the first app load, whose spinner initViews has already turned on.
        new AppLoader().execute();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SHORTCUT_REQUEST_CODE) {
            // A cancelled or failed creation stores nothing and leaves the dialog open.
            if (resultCode == Activity.RESULT_OK) {
                // The shortcut's extras are stored as a Base64-encoded parcel
                Bundle returnedBundle = data.getExtras();
                Parcel returnedBundleParcel = Parcel.obtain();
                // Parcel bytes are not a stable format across platform versions. The stored string
                // only decodes back on a matching runtime. The Parcel is recycled once marshalled.
                returnedBundle.writeToParcel(returnedBundleParcel, 0);
                final byte[] returnedBundleBytes = returnedBundleParcel.marshall();
                returnedBundleParcel.recycle();
                String encodedShortcut = Base64.encodeToString(returnedBundleBytes, 0, returnedBundleBytes.length, Base64.DEFAULT);
                // The same string and shortcut flag go under eight keys: the button id and its
                // HomeFragment.notificationImageKey, each with and without the 'is_pinned_'
                // prefix. The unpin branch of onClick removes exactly these keys.
                SharedPreferences.Editor editor = HomeFragment.prefs.edit();
                editor.putString(buttonId + "_appselected", encodedShortcut);
                editor.putBoolean(buttonId + "_isshortcut", true);
                editor.putString(HomeFragment.notificationImageKey(buttonId) + "_appselected", encodedShortcut);
                editor.putBoolean(HomeFragment.notificationImageKey(buttonId) + "_isshortcut", true);
                editor.putString("is_pinned_" + buttonId + "_appselected", encodedShortcut);
                editor.putBoolean("is_pinned_" + buttonId + "_isshortcut", true);
                editor.putString("is_pinned_" + HomeFragment.notificationImageKey(buttonId) + "_appselected", encodedShortcut);
                editor.putBoolean("is_pinned_" + HomeFragment.notificationImageKey(buttonId) + "_isshortcut", true);
                // The edit is committed before dismiss, so the sendResult call triggered by
                // onDismiss reads the new value.
                editor.commit();
                dismiss();
            }

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Each tab switch toggles pane visibility, tab highlight and showingShortcuts, then
            // reloads that tab's list from scratch.
            case R.id.viewShortCuts:
                appsLayout.setVisibility(View.GONE);
                shortcutsLayout.setVisibility(View.VISIBLE);
                shortcutsTab.setBackgroundColor(getResources().getColor(R.color.toolbar_color));
                applicationsTab.setBackgroundResource(R.drawable.button_rect_list_normal);
                showingShortcuts =true;
                new ShortcutLoader().execute();
                break;
            case R.id.viewApplications:
                appsLayout.setVisibility(View.VISIBLE);
                shortcutsLayout.setVisibility(View.GONE);
                applicationsTab.setBackgroundColor(getResources().getColor(R.color.toolbar_color));
                shortcutsTab.setBackgroundResource(R.drawable.button_rect_list_normal);
                showingShortcuts =false;
                new AppLoader().execute();
                break;
            case R.id.viewUnpin:
                SharedPreferences.Editor editor = HomeFragment.prefs.edit();
                editor.remove(buttonId + "_appselected");
                editor.remove(buttonId + "_isshortcut");
                editor.remove(HomeFragment.notificationImageKey(buttonId) + "_appselected");
                editor.remove(HomeFragment.notificationImageKey(buttonId) + "_isshortcut");
                editor.remove("is_pinned_" + buttonId + "_appselected");
                editor.remove("is_pinned_" + buttonId + "_isshortcut");
                editor.remove("is_pinned_" + HomeFragment.notificationImageKey(buttonId) + "_appselected");
                editor.remove("is_pinned_" + HomeFragment.notificationImageKey(buttonId) + "_isshortcut");
                // After the keys are removed, dismiss leads through onDismiss to sendResult, which
                // then reports an empty selection.
                editor.commit();
                dismiss();

                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        hostActivity = getActivity();
        rootView = inflater.inflate(R.layout.applist_layout, container, false);
        // requestFeature has to run before the dialog window gets its content, which
        // DialogFragment sets after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (getArguments() != null) {
            buttonId = getArguments().getString("click_buttonid", "-1");
        }
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Every way of closing reports back, whether by unpin, a stored shortcut, or a back press
        // or outside touch, and always with HomeFragment.REQUEST_ICON_EDIT as the result code.
        sendResult(HomeFragment.REQUEST_ICON_EDIT);
    }

    private class ShortcutLoader extends AsyncTask<Void, Void, Void> {
        /**
         * Runs on the background thread. It lists every activity that answers
         * ACTION_CREATE_SHORTCUT, wraps each in an AppEntry and sorts them by AppEntry's own
         * ordering. Each getIcon call also runs here, off the UI thread, and its result is
         * discarded.
         */
        protected Void loadShortcuts(Void... params) {
            shortcutList.clear();
            Intent shortcutsIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
            List<ResolveInfo> shortcutsList = hostActivity.getPackageManager().queryIntentActivities(shortcutsIntent, 0);
            for (ResolveInfo resolveInfo : shortcutsList) {
                AppEntry ai = new AppEntry(hostActivity, resolveInfo);
                shortcutList.add(ai);
            }
            Collections.sort(shortcutList);
            for (AppEntry ai :
                    shortcutList) {
                ai.getIcon();
            }
            return null;
        }
        /**
         * Runs on the UI thread once loading finishes; it fills the shortcuts adapter and stops
         * the shortcuts spinner.
         */
        protected void showShortcuts(Void result) {
            // Cleared again here, so an overlapping load does not list its entries twice.
            shortcutsAdapter.clearItems();
            shortcutsAdapter.appendItems(shortcutList);
            shortcutsRefresh.setRefreshing(false);
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadShortcuts(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            showShortcuts(result);
        }

        @Override
        protected void onPreExecute() {
            appsLayout.setVisibility(View.GONE);
            shortcutsLayout.setVisibility(View.VISIBLE);
            shortcutsList.setAdapter(shortcutsAdapter);
            shortcutsAdapter.clearItems();
            super.onPreExecute();
        }
    }

    private class AppLoader extends AsyncTask<Void, Void, Void> {

        /**
         * The filtered list replaces appList. A placeholder ApplicationInfo with name and package
         * 'All Apps' is inserted at index 0, so it heads the list ahead of the sorted apps.
         */
        protected Void loadApps(Void... params) {
            appList.clear();
            appList = filterLaunchableApps(myApplication.packageManager.getInstalledApplications(PackageManager.GET_META_DATA));
            ApplicationInfo dummy = new ApplicationInfo();
            dummy.name = "All Apps";
            dummy.packageName = "All Apps";
            appList.add(0, dummy);
            return null;
        }

        /**
         * Runs on the UI thread; it fills the apps adapter and stops the spinner started by
         * initViews or by a pull.
         */
        protected void showApps(Void result) {
            // Cleared again here, so an overlapping load does not list its apps twice.
            appsAdapter.clearItems();
            appsAdapter.appendItems(appList);
            appsRefresh.setRefreshing(false);
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadApps(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            showApps(result);
        }

        @Override
        protected void onPreExecute() {
            appsLayout.setVisibility(View.VISIBLE);
            shortcutsLayout.setVisibility(View.GONE);
            appsList.setAdapter(appsAdapter);
            appsAdapter.clearItems();
            super.onPreExecute();
        }
    }
}
