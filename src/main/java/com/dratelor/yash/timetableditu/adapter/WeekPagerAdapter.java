package com.dratelor.yash.timetableditu.adapter;

import android.support.v4.b.l;
import android.support.v4.b.q;
import android.support.v4.b.u;

import com.dratelor.yash.timetableditu.TimetableFragment;

public class WeekPagerAdapter extends u {

    String tableName;


    public WeekPagerAdapter(q fm) {
        super(fm);
    }

    @Override
    public l a(int i) {
        TimetableFragment fragment= new TimetableFragment();
        fragment.setJsonOverride(tableName);
        fragment.setDay(i);
        return fragment;
    }

    public void setTableName(String tableName){
        this.tableName = tableName;
    }

    @Override
    public int b() {
        return 7;
    }

    @Override
    public CharSequence c(int position) {

        return position == 0?"Monday":
                position == 1?"Tuesday":
                        position == 2?"Wednesday":
                                position == 3? "Thursday":
                                        position == 4? "Friday":
                                                position == 5? "Saturday":"Sunday";
    }
}
