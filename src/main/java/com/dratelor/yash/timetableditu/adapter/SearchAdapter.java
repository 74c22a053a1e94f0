/*
 * Fills a search result list with rows of SlotInfo data: an optional primary icon, an optional
 * alternate icon, the name, the time and the day. Recycled row views are reused when the list
 * supplies one.
 */
package com.dratelor.yash.timetableditu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratelor.yash.timetableditu.R;
import com.dratelor.yash.timetableditu.SlotInfo;

import java.util.ArrayList;

public class SearchAdapter extends ArrayAdapter<SlotInfo> {
    public SearchAdapter(Context context, ArrayList<SlotInfo> slots) {
        super(context, 0, slots);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is inflated only when none is recycled; otherwise every field below is
        // overwritten, which is why each icon's visibility is set in both branches.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.searchitem, parent, false);
        }
        SlotInfo slotInfo = getItem(position);

        ImageView img = (ImageView)convertView.findViewById(R.id.imgv);
        // The icon is shown only when the slot reports one, and it is hidden otherwise so a
        // recycled row does not keep a stale image.
        if(slotInfo.hasIconRes()) {
            img.setImageResource(slotInfo.getIconRes());
            img.setVisibility(ImageView.VISIBLE);
        }
        else{
            img.setVisibility(ImageView.GONE);
        }

        ImageView altImg = (ImageView) convertView.findViewById(R.id.imgt);
        if(slotInfo.hasAltIconRes()) {
            altImg.setImageResource(slotInfo.getAltIconRes());
            altImg.setVisibility(ImageView.VISIBLE);
        }
        else{
            altImg.setVisibility(ImageView.GONE);
        }

        TextView nameView = (TextView) convertView.findViewById(R.id.sub);
        nameView.setText(slotInfo.getName());

        TextView timeView = (TextView) convertView.findViewById(R.id.stime);
        timeView.setText(slotInfo.getTime());

        TextView dayView = (TextView) convertView.findViewById(R.id.da);
        dayView.setText(slotInfo.getDay());

        String slotTitle = slotInfo.getName();
        // A name of "Library" or "None", in any letter case, replaces the primary icon with the
        // free drawable and forces it visible, even when the slot had its own icon or it was just
        // hidden.
        if( slotTitle.equalsIgnoreCase("Library") || slotTitle.equalsIgnoreCase("None") ) {
            img.setVisibility(ImageView.VISIBLE);
            img.setImageResource(R.drawable.free);
        }
        return convertView;
    }
}
