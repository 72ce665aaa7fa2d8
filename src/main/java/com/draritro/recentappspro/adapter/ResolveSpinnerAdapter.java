/*
 * Feeds a spinner with ResolveInfo entries, each row showing the entry's label and icon loaded
 * through the shared PackageManager in myApplication. Rows are recycled through a holder stored as
 * the view's tag. getItem returns the position rather than the ResolveInfo, so a selection yields
 * an index into the list.
 */
package com.draritro.recentappspro.adapter;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draritro.recentappspro.R;
import com.draritro.recentappspro.myApplication;

import java.util.List;

public class ResolveSpinnerAdapter extends BaseAdapter {
    ResolveInfo current = null;
    public Context context;
    Drawable placeholder = null;
    /**
     * Static, so every instance reads the list from the most recently constructed adapter.
     */
    private static List<ResolveInfo> items;
    private LayoutInflater inflater;

    public ResolveSpinnerAdapter(Context context, List<ResolveInfo> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.placeholder = context.getResources().getDrawable(R.mipmap.ic_launcher);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position boxed as an Integer, not the ResolveInfo at that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResolveSpinnerViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the row's own root layout parameters are not applied.
            convertView = inflater.inflate(R.layout.spinner_layout, null);
            holder = new ResolveSpinnerViewHolder();
            holder.nameText = (TextView)convertView.findViewById(R.id.txtShapeName);
            holder.iconView = (ImageView)convertView.findViewById(R.id.imgPreviewIcon);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ResolveSpinnerViewHolder) convertView.getTag();
        }
        // Holds whichever entry was bound last, changing with every getView call.
        current = items.get(position);
        holder.nameText.setText(current.loadLabel(myApplication.packageManager));
        holder.iconView.setImageDrawable(current.loadIcon(myApplication.packageManager));
        return convertView;
    }

    static class ResolveSpinnerViewHolder {
        TextView nameText;
        ImageView iconView;
    }
}
