/*
 * Shows installed applications in a grid, each cell holding the app's icon and label, and starts
 * an app when its cell is tapped. The adapter keeps the caller's list itself and changes it in
 * place through clearItems and appendItems. Each of these calls notifyDataSetChanged so the grid
 * redraws. getView reuses recycled cells by reading their icon and text views back from tags set
 * when the cell was first inflated. It then fits each cell with a new LaunchClickListener bound to
 * the ApplicationInfo at that position.
 */
package com.draritro.recentappspro.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draritro.recentappspro.R;

import java.util.List;

public class AppGridAdapter extends BaseAdapter {
    Context context;
    private List<ApplicationInfo> apps;
    private final LayoutInflater inflater;
    /**
     * Taken once from the context and used in getView to load each app's icon and label on every
     * bind.
     */
    private PackageManager packageManager;

    public AppGridAdapter(Context context, List<ApplicationInfo> apps) {
        this.inflater = LayoutInflater.from(context);
        this.apps = apps;
        this.context = context;
        packageManager = context.getPackageManager();
    }

    public ApplicationInfo getApp(int position) {
        return apps.get(position);
    }

    /**
     * Removes from the front size times, which empties the list; an empty list returns without a
     * redraw.
     */
    public void clearItems() {
        int size = this.apps.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                this.apps.remove(0);
            }
            notifyDataSetChanged();
        }
    }

    public void appendItems(List<ApplicationInfo> items) {
        this.apps.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int i) {
        return getApp(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, so a given id can point at a different app after clearItems or
        // appendItems.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.gridview_row_item, parent, false);
            // child views are cached as tags keyed by their ids
            convertView.setTag(R.id.imgAppIconLauncher, convertView.findViewById(R.id.imgAppIconLauncher));
            convertView.setTag(R.id.txtAppNameLauncher, convertView.findViewById(R.id.txtAppNameLauncher));
        }

        ImageView appIcon = (ImageView) convertView.getTag(R.id.imgAppIconLauncher);
        TextView appName = (TextView) convertView.getTag(R.id.txtAppNameLauncher);
        ApplicationInfo data = getApp(position);
        appIcon.setImageDrawable(data.loadIcon(packageManager));
        appName.setText(data.loadLabel(packageManager));
        // A recycled cell gets a new listener on every bind, replacing the one for the app it
        // showed before.
        convertView.setOnClickListener(new LaunchClickListener(data));
        return convertView;
    }

    /**
     * Holds the ApplicationInfo the cell showed when it was bound; the app is launched by its
     * package name only.
     */
    public class LaunchClickListener implements View.OnClickListener {
        ApplicationInfo info;

        public LaunchClickListener(ApplicationInfo i) {
            this.info = i;
        }

        @Override
        public void onClick(View view) {
            // getLaunchIntentForPackage returns null for a package with no launcher activity, such
            // as one removed while the grid is open; a tap on it then starts nothing.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(info.packageName);
            if (intent != null) context.startActivity(intent);
        }
    }
}
