/*
 * Feeds a spinner whose rows are theme preview layouts, one per position, with the row count taken
 * from the arrayThemes resource. getItem and getItemId both return the position, so a selection is
 * reported as a theme index.
 */
package com.draritro.recentappspro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.draritro.recentappspro.R;

public class ThemeSpinnerAdapter extends BaseAdapter {
    Drawable placeholder = null;
    public Context context;
    /**
     * Static and reassigned by each constructor, so all instances share the names loaded last;
     * only its length is read.
     */
    private static String[] themes;
    private LayoutInflater inflater;

    public ThemeSpinnerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.themes = context.getResources().getStringArray(R.array.arrayThemes);
        this.placeholder = context.getResources().getDrawable(R.mipmap.ic_launcher);
    }

    @Override
    public int getCount() {
        return themes.length;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new view and ignores convertView for positions 0 to 8, so a row
        // always shows the layout for its own index. The order of arrayThemes must follow these
        // cases. A position above 8 returns the convertView passed in unchanged.
        switch(position)
        {
            case 0:
                convertView = inflater.inflate(R.layout.theme_ss_layout, null);
                break;
            case 1:
                convertView = inflater.inflate(R.layout.theme_htc_layout, null);
                break;
            case 2:
                convertView = inflater.inflate(R.layout.theme_tuffs_layout, null);
                break;
            case 3:
                convertView = inflater.inflate(R.layout.theme_android_layout, null);
                break;
            case 4:
                convertView = inflater.inflate(R.layout.theme_retro_layout, null);
                break;
            case 5:
                convertView = inflater.inflate(R.layout.theme_intex_layout, null);
                break;
            case 6:
                convertView = inflater.inflate(R.layout.theme_think_layout, null);
                break;
            case 7:
                convertView = inflater.inflate(R.layout.theme_baueria_layout, null);
                break;
            case 8:
                convertView = inflater.inflate(R.layout.theme_techno_layout, null);
                break;
        }
        return convertView;
    }
}
