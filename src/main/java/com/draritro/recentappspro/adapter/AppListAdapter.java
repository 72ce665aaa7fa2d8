/*
 * Fills a picker list with installed applications and saves the one the user taps as the choice
 * for the pin slot pinId. Row 0 is drawn as an "All Apps" entry with a fixed icon; other rows show
 * the app's label and icon from the shared PackageManager in myApplication. A tap writes the
 * choice into HomeFragment.prefs under several key variants and commits. It then reports to the
 * AppPickerDialog callback through sendResult with REQUEST_ICON_EDIT. The list passed to the
 * constructor is kept and changed in place by clearItems and appendItems.
 */
package com.draritro.recentappspro.adapter;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draritro.recentappspro.AppPickerDialog;
import com.draritro.recentappspro.HomeFragment;
import com.draritro.recentappspro.R;
import com.draritro.recentappspro.myApplication;

import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter {
    /**
     * Pin slot this picker writes to; it is built into every preference key the click listener
     * sets.
     */
    String pinId = "-1";
    AppPickerDialog callback;
    private List<ApplicationInfo> items;
    /**
     * Layout resource inflated for each row; it must contain txtAppName and imgAppIcon, which
     * AppViewHolder looks up.
     */
    private int layoutId;

    public AppListAdapter(List<ApplicationInfo> items, int layoutId, String id, AppPickerDialog callback) {
        this.items = items;
        this.layoutId = layoutId;
        this.pinId = id;
        this.callback = callback;
    }

    public AppViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new AppViewHolder(itemView);
    }

    public void clearItems() {
        int size = this.items.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                this.items.remove(0);
            }
            // Reports one removed range from 0 with the old size, matching a cleared list; nothing
            // is reported for an empty list.
            notifyItemRangeRemoved(0, size);
        }
    }

    public void bindHolder(AppViewHolder holder, int position) {
        ApplicationInfo item = items.get(position);
        // the first row is shown as the "All Apps" entry
        if(position == 0)
        {
            holder.nameText.setText("All Apps");
            holder.iconView.setImageDrawable(myApplication.appContext.getResources().getDrawable(R.drawable.allapp_icon));
            holder.itemView.setOnClickListener(new AppClickListener(holder, item));
        }
        else {
            holder.nameText.setText(item.loadLabel(myApplication.packageManager));
            holder.iconView.setImageDrawable(item.loadIcon(myApplication.packageManager));
            holder.itemView.setOnClickListener(new AppClickListener(holder, item));
        }
    }

    public void appendItems(List<ApplicationInfo> items) {
        this.items.addAll(items);
        // The inserted range starts at the old size: with 5 rows and 3 appended, the list grows to
        // 8 and rows 5 to 7 are reported.
        notifyItemRangeInserted(this.items.size() - items.size(), items.size());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (null == items ? 0 : items.size());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder always returns an AppViewHolder.
        bindHolder((AppViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateHolder(viewGroup, viewType);
    }

    public static class AppViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ImageView iconView;

        public AppViewHolder(View v) {
            super(v);
            nameText = v.findViewById(R.id.txtAppName);
            iconView = v.findViewById(R.id.imgAppIcon);
        }
    }

    public class AppClickListener implements View.OnClickListener {
        AppViewHolder holder;
        ApplicationInfo info;

        public AppClickListener(AppViewHolder h, ApplicationInfo i) {
            this.holder = h;
            this.info = i;
        }

        @Override
        public void onClick(View view) {
            // A null label falls back to "All Apps"; appLabel keeps the display label while
            // appName may become the package name.
            String appName = info.loadLabel(myApplication.packageManager) != null ? info.loadLabel(myApplication.packageManager).toString() : "All Apps";
            String appLabel = appName;
            // "Blank" and "All Apps" are stored by label, real apps by package name
            if(!appName.equalsIgnoreCase("Blank") && !appName.equalsIgnoreCase("All Apps"))
                appName = info.packageName;
            SharedPreferences.Editor edit = HomeFragment.prefs.edit();
            // The same choice is saved under twelve keys. Both pinId and
            // HomeFragment.notificationImageKey(pinId) are used, with and without the "is_pinned_"
            // prefix, and each gets _appselected, _resultselectedpackagelabel and a false
            // _isshortcut. For pinId "3" two of them are "is_pinned_3_appselected" and
            // "3_appselected".
            edit.putString("is_pinned_" + pinId + "_appselected", appName);
            edit.putString("is_pinned_" + pinId + "_resultselectedpackagelabel", appLabel);

            edit.putString("is_pinned_" + HomeFragment.notificationImageKey(pinId) + "_resultselectedpackagelabel", appLabel);
            edit.putString("is_pinned_" + HomeFragment.notificationImageKey(pinId) + "_appselected", appName);

            edit.putBoolean("is_pinned_" + pinId + "_isshortcut", false);
            edit.putBoolean("is_pinned_" + HomeFragment.notificationImageKey(pinId) + "_isshortcut", false);

            edit.putString(pinId + "_appselected", appName);
            edit.putString(pinId + "_resultselectedpackagelabel", appLabel);

            edit.putString(HomeFragment.notificationImageKey(pinId) + "_resultselectedpackagelabel", appLabel);
            edit.putString(HomeFragment.notificationImageKey(pinId) + "_appselected", appName);

            edit.putBoolean(pinId + "_isshortcut", false);
            edit.putBoolean(HomeFragment.notificationImageKey(pinId) + "_isshortcut", false);

            // commit writes synchronously, so every key is stored before sendResult notifies the
            // dialog.
            edit.commit();

            callback.sendResult(HomeFragment.REQUEST_ICON_EDIT);
        }
    }
}
