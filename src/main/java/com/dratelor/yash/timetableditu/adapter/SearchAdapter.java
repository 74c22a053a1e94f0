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
    public SearchAdapter(Context context, ArrayList<SlotInfo> users) {
        super(context, 0, users);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.searchitem, parent, false);
        }
        SlotInfo slotInfo = getItem(position);

        ImageView img = (ImageView)convertView.findViewById(R.id.imgv);
        if(slotInfo.hasIconRes()) {
            img.setImageResource(slotInfo.getIconRes());
            img.setVisibility(ImageView.VISIBLE);
        }
        else{
            img.setVisibility(ImageView.GONE);
        }

        ImageView im = (ImageView) convertView.findViewById(R.id.imgt);
        if(slotInfo.hasAltIconRes()) {
            im.setImageResource(slotInfo.getAltIconRes());
            im.setVisibility(ImageView.VISIBLE);
        }
        else{
            im.setVisibility(ImageView.GONE);
        }

        TextView taskTitle = (TextView) convertView.findViewById(R.id.sub);
        taskTitle.setText(slotInfo.getName());

        TextView taskTime = (TextView) convertView.findViewById(R.id.stime);
        taskTime.setText(slotInfo.getTime());

        TextView tit = (TextView) convertView.findViewById(R.id.da);
        tit.setText(slotInfo.getRoom());

        String slotTitle = slotInfo.getName();
        if( slotTitle.equalsIgnoreCase("Library") || slotTitle.equalsIgnoreCase("None") ) {
            img.setVisibility(ImageView.VISIBLE);
            img.setImageResource(R.drawable.free);
        }
        return convertView;
    }
}
