/*
 * Lists installed apps with a switch showing whether each package is on the blacklist, and adds or
 * removes the package when its row or switch is tapped. Each bind sets the switch from
 * BlacklistedApp.isBlacklisted. The home launcher package, found once in the constructor through
 * AppUtils, is drawn as blocked. Both the switch and the whole row get a BlacklistToggleListener.
 * That listener reads the switch after any flip and calls addToBlacklist or removeFromBlacklist to
 * match it, so the switch state decides what is stored.
 */
package com.draritro.recentappspro.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draritro.recentappspro.AppUtils;
import com.draritro.recentappspro.R;
import com.draritro.recentappspro.model.BlacklistedApp;

import java.util.List;

public class BlacklistAdapter extends RecyclerView.Adapter {
    private List<ApplicationInfo> items;
    private PackageManager packageManager;
    private Context context;
    /**
     * Package of the default home app, compared case-insensitively with each row's package in
     * bindHolder.
     */
    private String homePackage = "";

    public BlacklistAdapter(List<ApplicationInfo> items, Context c) {
        this.items = items;
        this.context = c;
        packageManager = c.getPackageManager();
        homePackage = AppUtils.getHomePackageName(c);
    }

    public BlacklistAdapter.BlacklistViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.blacklistapp_row_item, parent, false);
        return new BlacklistAdapter.BlacklistViewHolder(itemView);
    }

    public void clearItems() {
        int size = this.items.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                this.items.remove(0);
            }
            notifyItemRangeRemoved(0, size);
        }
    }

    public void bindHolder(BlacklistAdapter.BlacklistViewHolder holder, int position) {
        ApplicationInfo item = items.get(position);
        holder.nameText.setText(item.loadLabel(packageManager));
        holder.packageText.setText(item.packageName);
        holder.iconView.setImageDrawable(item.loadIcon(packageManager));
        // setChecked does not fire OnClickListener, so binding a row never writes to the
        // blacklist.
        holder.toggle.setChecked(BlacklistedApp.isBlacklisted(item.packageName));
        // A new listener is attached on each bind, replacing any left on a recycled holder.
        holder.toggle.setOnClickListener(new BlacklistAdapter.BlacklistToggleListener(holder.toggle, item, !holder.toggle.isChecked(), holder.toggle));//inverse
        holder.itemView.setOnClickListener(new BlacklistAdapter.BlacklistToggleListener(holder.itemView, item, holder.toggle.isChecked(), holder.toggle));
        // the home launcher package is always shown as blocked
        if(item.packageName.equalsIgnoreCase(homePackage))
            holder.toggle.setChecked(true);
    }

    public void appendItems(List<ApplicationInfo> items) {
        this.items.addAll(items);
        // The inserted range starts at the old size: with 10 rows and 2 appended, rows 10 and 11
        // are reported.
        notifyItemRangeInserted(this.items.size() - items.size(), items.size());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (null == items ? 0 : items.size());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder always returns a BlacklistViewHolder.
        bindHolder((BlacklistAdapter.BlacklistViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateHolder(viewGroup, viewType);
    }

    /**
     * Looks each child view up once when the holder is created, so bindHolder only sets content.
     */
    public static class BlacklistViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView packageText;
        public ImageView iconView;
        public SwitchCompat toggle;

        public BlacklistViewHolder(View v) {
            super(v);
            nameText = v.findViewById(R.id.txtAppName);
            packageText = v.findViewById(R.id.txtPackageName);
            iconView = v.findViewById(R.id.imgAppIcon);
            toggle = v.findViewById(R.id.chkBlocked);
        }
    }

    public class BlacklistToggleListener implements View.OnClickListener {
        ApplicationInfo info;
        SwitchCompat toggle;
        View view;
        boolean checked;

        public BlacklistToggleListener(View v, ApplicationInfo i, boolean c, SwitchCompat t) {
            this.view = v;
            this.info = i;
            this.checked = c;
            this.toggle = t;
        }

        @Override
        public void onClick(View view) {
            boolean check = false;
            // a click on the row (not the switch itself) flips the switch
            if(view.getId() != R.id.chkBlocked)
                toggle.setChecked(!toggle.isChecked());
            // A tap on the switch has already toggled it before this listener runs, as
            // CompoundButton does in performClick, so in both paths check is the new state. For
            // example, tapping the row of a blocked app turns the switch off and calls
            // removeFromBlacklist.
            check  = toggle.isChecked();
            if(check) {
                BlacklistedApp.addToBlacklist(new BlacklistedApp(info.packageName));
            }
            else
                BlacklistedApp.removeFromBlacklist(info.packageName);
        }
    }
}
