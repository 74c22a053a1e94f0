/*
 * Binds each timetable entry to a row view for a ListView, reusing recycled rows and filling the
 * year icon, title, branch and session from the entry at that position.
 */
package com.dratelor.yash.timetableditu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class TimetableListAdapter extends ArrayAdapter<ListItem> {
    public TimetableListAdapter(Context context, ArrayList<ListItem> items) {
        // Passes 0 as the layout resource because getView inflates its own row layout instead of
        // using the default text binding.
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View listItemView, ViewGroup parent) {
        // Inflate only when the list offers no recycled row; passing the parent with attachToRoot
        // false gives the row its layout parameters while the ListView adds it itself.
        if (listItemView == null) {
            listItemView = LayoutInflater.from(getContext()).inflate(
                    R.layout.ttlists, parent, false);
        }
        ListItem currentItem = getItem(position);
        ImageView yearView = (ImageView) listItemView.findViewById(R.id.year);
        if (currentItem.hasYearIcon()) {
            yearView.setImageResource(currentItem.getYearIcon());
            yearView.setVisibility(View.VISIBLE);
        } else {
            // Hiding explicitly matters because a recycled row may still show the previous entry's
            // icon.
            yearView.setVisibility(View.GONE);
        }
        TextView classnView = (TextView) listItemView.findViewById(R.id.classna);
        classnView.setText(currentItem.getTitle());
        TextView branchView = (TextView) listItemView.findViewById(R.id.branch);
        branchView.setText(currentItem.getBranch());
        TextView sessionView = (TextView) listItemView.findViewById(R.id.session);
        sessionView.setText(currentItem.getSession());
        return listItemView;
    }
}
