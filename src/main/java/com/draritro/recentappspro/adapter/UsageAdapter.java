/*
 * Lists RecentApp usage records with the app's title, package name, formatted time in use and
 * icon. For each row, bindHolder looks the package up in the PackageManager; when the lookup
 * throws, as for an app no longer installed, the launcher icon is shown instead. The list passed
 * in is kept and changed in place by clearItems and appendItems, each followed by the matching
 * range notification. Every row is given a UsageClickListener carrying its record.
 */
package com.draritro.recentappspro.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draritro.recentappspro.AppUtils;
import com.draritro.recentappspro.R;
import com.draritro.recentappspro.model.RecentApp;

import java.util.List;

public class UsageAdapter extends RecyclerView.Adapter {
    private List<RecentApp> items;
    private PackageManager packageManager;
    private Context context;

    public UsageAdapter(List<RecentApp> items, Context c) {
        this.items = items;
        this.context = c;
        packageManager = c.getPackageManager();
    }

    public UsageAdapter.UsageViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.usage_row_item, parent, false);
        return new UsageAdapter.UsageViewHolder(itemView);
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

    public void bindHolder(UsageAdapter.UsageViewHolder holder, int position) {
        RecentApp item = items.get(position);
        ApplicationInfo info = null;
        try {
            // Flags 0 asks for the basic ApplicationInfo only; any exception is swallowed and
            // leaves info null.
            info = packageManager.getApplicationInfo(item.getPackageName(),0);
        } catch (Exception e) {
            // app no longer installed; the default icon is used below
        }

        holder.nameText.setText(item.getTitle());
        holder.packageText.setText(item.getPackageName());
        // The raw value from getTimeInUsed is passed to AppUtils.formatDuration, which builds the
        // text after the "Usage: " prefix.
        holder.usageText.setText("Usage: " + AppUtils.formatDuration(item.getTimeInUsed()));
        if(null != info)
            holder.iconView.setImageDrawable(packageManager.getApplicationIcon(info));
        else
            holder.iconView.setImageResource(R.mipmap.ic_launcher);
        // A new listener is attached on each bind, carrying the record for this position.
        holder.itemView.setOnClickListener(new UsageAdapter.UsageClickListener(holder.itemView, item));
    }

    public void appendItems(List<RecentApp> items) {
        this.items.addAll(items);
        // The inserted range starts at the old size: with 2 rows and 5 appended, rows 2 to 6 are
        // reported.
        notifyItemRangeInserted(this.items.size() - items.size(), items.size());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (null == items ? 0 : items.size());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder always returns a UsageViewHolder.
        bindHolder((UsageAdapter.UsageViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateHolder(viewGroup, viewType);
    }

    /**
     * Looks each child view up once when the holder is created, so bindHolder only sets content.
     */
    public static class UsageViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView usageText;
        public TextView packageText;
        public ImageView iconView;

        public UsageViewHolder(View v) {
            super(v);
            nameText = v.findViewById(R.id.txtAppName);
            packageText = v.findViewById(R.id.txtPackageName);
            usageText = v.findViewById(R.id.txtUsage);
            iconView = v.findViewById(R.id.imgAppIcon);
        }
    }

    public class UsageClickListener implements View.OnClickListener {
        RecentApp usage;
        View view;

        public UsageClickListener(View v, RecentApp u) {
            this.view = v;
            this.usage = u;
        }

        @Override
        public void onClick(View view) {

        }
    }
}
