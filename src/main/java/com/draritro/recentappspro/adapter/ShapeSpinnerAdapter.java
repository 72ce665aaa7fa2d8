/*
 * Feeds a spinner with the icon shape names from the arrayShapes resource and shows each name
 * beside a preview of the shape. Each getView builds the preview with AppUtils.getTintedBitmap,
 * from the shape resource for that position and the colour saved under "iconlayercolor". The
 * preview therefore follows the current colour setting. Rows are recycled through a holder stored
 * as the view's tag.
 */
package com.draritro.recentappspro.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draritro.recentappspro.AppUtils;
import com.draritro.recentappspro.R;
import com.draritro.recentappspro.myApplication;

public class ShapeSpinnerAdapter extends BaseAdapter {
    Drawable placeholder = null;
    public Context context;
    /**
     * Static and reassigned by each constructor, so all instances share the names loaded last.
     */
    private static String[] shapes;
    private LayoutInflater inflater;

    public ShapeSpinnerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.shapes = context.getResources().getStringArray(R.array.arrayShapes);
        this.placeholder = context.getResources().getDrawable(R.mipmap.ic_launcher);
    }

    @Override
    public int getCount() {
        return shapes.length;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position boxed as an Integer, so a selection is reported as a shape index.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShapeSpinnerViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.spinner_layout, null);
            holder = new ShapeSpinnerViewHolder();
            holder.nameText = (TextView)convertView.findViewById(R.id.txtShapeName);
            holder.iconView = (ImageView)convertView.findViewById(R.id.imgPreviewIcon);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ShapeSpinnerViewHolder) convertView.getTag();
        }
        holder.nameText.setText(shapes[position]);
        // The array index is also the shape index passed to getShapeResId, so the order of
        // arrayShapes must match that mapping. With no saved colour, the guillotine_background
        // colour is used.
        holder.iconView.setImageBitmap(AppUtils.getTintedBitmap(myApplication.preferences.getInt("iconlayercolor", context.getResources().getColor(R.color.guillotine_background)), AppUtils.getShapeResId(position)));
        return convertView;
    }

    static class ShapeSpinnerViewHolder {
        TextView nameText;
        ImageView iconView;
    }
}
