/*
 * Binds each TimetableSlot to a row of the listview layout, showing its subject and time and
 * choosing whether each of its two icons is shown. For subjects named Library or None, the main
 * icon is replaced by a free-period drawable, whatever the slot's own icon setting.
 */
package com.dratelor.yash.timetableditu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratelor.yash.timetableditu.model.TimetableSlot;

import java.util.ArrayList;

public class ScheduleAdapter extends ArrayAdapter<TimetableSlot> {

    public ScheduleAdapter(Context context, ArrayList<TimetableSlot> slots) {
        super(context,0, slots);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new row is inflated only when no recycled row is passed in. A recycled row keeps
            // its old icon state, so every branch below sets visibility explicitly.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview, parent, false);


        }

        TimetableSlot slot = getItem(position);

        ImageView slotIcon =  convertView.findViewById(R.id.imgv);



        if (slot.hasIconRes()) {
            slotIcon.setImageResource(slot.getIconRes());
            slotIcon.setVisibility(View.VISIBLE);

        } else {
            slotIcon.setVisibility(View.GONE);
        }


        ImageView slotAltIcon = convertView.findViewById(R.id.imgt);


        if (slot.hasAltIconRes()) {
            slotAltIcon.setImageResource(slot.getAltIconRes());
            slotAltIcon.setVisibility(View.VISIBLE);
        } else {
            slotAltIcon.setVisibility(View.GONE);
        }
        TextView sub = (TextView) convertView.findViewById(R.id.sub);
        TextView time = (TextView) convertView.findViewById(R.id.stime);
        sub.setText(slot.getSubject());
        time.setText(slot.getTimeSlot());

        // This check runs after the icon branch above, so it overrides both the image and the
        // visibility for these subjects. The match ignores case.
        String sub1 = slot.getSubject();
        // free periods get their own icon
        if(sub1.equalsIgnoreCase("Library") || sub1.equalsIgnoreCase("None")){
            slotIcon.setVisibility(View.VISIBLE);
            slotIcon.setImageResource(R.drawable.free);
        }


        return convertView;
    }

}
