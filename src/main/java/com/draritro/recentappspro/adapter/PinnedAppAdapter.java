/*
 * Lists AppEntry items in a picker and handles a tap in one of two ways, depending on
 * callback.isShortcutMode(). It either saves the entry as the selection for the pin slot pinId or
 * asks the AppPickerDialog callback to create a shortcut from it. Each row shows the entry's own
 * label and icon. A saved selection goes to HomeFragment.prefs under the same twelve-key set
 * AppListAdapter writes, is committed, and is reported with sendResult(REQUEST_ICON_EDIT). The
 * list given to the constructor is kept and edited in place by clearItems and appendItems.
 */
package com.draritro.recentappspro.adapter;

import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draritro.recentappspro.AppEntry;
import com.draritro.recentappspro.AppPickerDialog;
import com.draritro.recentappspro.HomeFragment;
import com.draritro.recentappspro.R;

import java.util.List;

public class PinnedAppAdapter extends RecyclerView.Adapter {
    /**
     * Pin slot used in every preference key the click listener writes.
     */
    String pinId = "-1";
    AppPickerDialog callback;
    private List<AppEntry> items;
    /**
     * Row layout; it must hold txtAppName and imgAppIcon for PinnedViewHolder.
     */
    private int layoutId;

    public PinnedAppAdapter(List<AppEntry> items, int layoutId, String id, AppPickerDialog callback) {
        this.items = items;
        this.layoutId = layoutId;
        this.pinId = id;
        this.callback = callback;
    }

    public PinnedViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new PinnedViewHolder(itemView);
    }

    public void clearItems() {
        int size = this.items.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                this.items.remove(0);
            }
            // Reports one removed range from 0 with the old size; nothing is reported for an empty
            // list.
            notifyItemRangeRemoved(0, size);
        }
    }

    public void bindHolder(PinnedViewHolder holder, int position) {
        AppEntry item = items.get(position);
        holder.nameText.setText(item.getLabel());
        holder.iconView.setImageDrawable(item.getIcon());
        // A new listener is attached on each bind, replacing the one for the entry a recycled
        // holder showed before.
        holder.itemView.setOnClickListener(new PinClickListener(holder, item));
    }

    public void appendItems(List<AppEntry> items) {
        this.items.addAll(items);
        // The inserted range starts at the old size: appending 4 entries to an empty list reports
        // rows 0 to 3.
        notifyItemRangeInserted(this.items.size() - items.size(), items.size());
    }

    @Override
    public int getItemCount() {
        return (null == items ? 0 : items.size());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindHolder((PinnedViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateHolder(viewGroup, viewType);
    }

    public static class PinnedViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ImageView iconView;

        public PinnedViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.txtAppName);
            iconView = (ImageView) v.findViewById(R.id.imgAppIcon);
        }
    }

    public class PinClickListener implements View.OnClickListener {
        PinnedViewHolder holder;
        AppEntry item;

        public PinClickListener(PinnedViewHolder h, AppEntry i) {
            this.holder = h;
            this.item = i;
        }

        @Override
        public void onClick(View view) {
            // The mode is read at tap time, not at bind time, so rows already on screen follow the
            // callback's current mode.
            if(!callback.isShortcutMode())
            {
                // "Blank" and "All Apps" are stored by label, real apps by package name
                String appName = item.getLabel();
                if(!item.getLabel().equalsIgnoreCase("Blank") && !item.getLabel().equalsIgnoreCase("All Apps"))
                    appName = item.getPackageName();
                SharedPreferences.Editor edit = HomeFragment.prefs.edit();
                // Only the _appselected keys can hold the package name; every
                // _resultselectedpackagelabel key always gets the entry's label.
                edit.putString("is_pinned_" + pinId + "_appselected", appName);
                edit.putString("is_pinned_" + pinId + "_resultselectedpackagelabel", item.getLabel());

                edit.putString("is_pinned_" + HomeFragment.notificationImageKey(pinId) + "_resultselectedpackagelabel", item.getLabel());
                edit.putString("is_pinned_" + HomeFragment.notificationImageKey(pinId) + "_appselected", appName);

                edit.putBoolean("is_pinned_" + pinId + "_isshortcut", false);
                edit.putBoolean("is_pinned_" + HomeFragment.notificationImageKey(pinId) + "_isshortcut", false);

                edit.putString(pinId + "_appselected", appName);
                edit.putString(pinId + "_resultselectedpackagelabel", item.getLabel());

                edit.putString(HomeFragment.notificationImageKey(pinId) + "_resultselectedpackagelabel", item.getLabel());
                edit.putString(HomeFragment.notificationImageKey(pinId) + "_appselected", appName);

                edit.putBoolean(pinId + "_isshortcut", false);
                edit.putBoolean(HomeFragment.notificationImageKey(pinId) + "_isshortcut", false);

                // commit writes synchronously, so all twelve keys are stored before sendResult
                // runs.
                edit.commit();

                callback.sendResult(HomeFragment.REQUEST_ICON_EDIT);
            }
            else
                callback.createShortcut(item);
        }
    }
}
