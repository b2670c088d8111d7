/*
 * Binds OtherAppItems to rows inflated from other_app_item, filling in the icon, name, price and
 * an installed label in getView.
 */
package com.brinodex.instafusion.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinodex.instafusion.R;

import java.util.List;

/**
 * Rows of the other apps list: icon, name, price and whether the app is installed.
 */
public class OtherAppListAdapter extends ArrayAdapter<OtherAppItems> {

    public OtherAppListAdapter(Context context, List<OtherAppItems> items) {
        super(context, R.layout.other_app_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list offers one; only a null convertView inflates a new
        // row, laid out for parent but not attached to it.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.other_app_item, parent, false);
        // Every field is set on each call, so a reused row never keeps the previous item's values.
        OtherAppItems item = getItem(position);
        ((ImageView) row.findViewById(R.id.other_app_icon)).setImageResource(item.getIconOfTheApp());
        ((TextView) row.findViewById(R.id.other_app_name)).setText(item.getNameOfTheApp());
        ((TextView) row.findViewById(R.id.other_app_price)).setText(item.getPriceOfTheApp());
        ((TextView) row.findViewById(R.id.other_app_installed)).setText(item.isInstalled() ? "Installed" : "Not installed");
        // The row is returned fully bound, with "Installed" or "Not installed" chosen from the
        // flag.
        return row;
    }
}
