/*
 * Supplies seven pages, Monday to Sunday, each a new TimetableFragment given its day index and the
 * timetable JSON last passed to setTimetableJson.
 */
package com.dratelor.yash.timetableditu.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dratelor.yash.timetableditu.TimetableFragment;

public class WeekPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Stays null until setTimetableJson is called, and pages created before that call receive
     * null.
     */
    String timetableJson;


    public WeekPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        // A new fragment is built on each request; FragmentStatePagerAdapter saves and restores
        // the state of pages it removes.
        TimetableFragment fragment= new TimetableFragment();
        fragment.setJsonOverride(timetableJson);
        fragment.setDay(i);
        return fragment;
    }

    public void setTimetableJson(String timetableJson){
        this.timetableJson = timetableJson;
    }

    @Override
    public int getCount() {
        return 7;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Maps 0 to Monday through 5 to Saturday; every other position, including 6, gives Sunday.
        return position == 0?"Monday":
                position == 1?"Tuesday":
                        position == 2?"Wednesday":
                                position == 3? "Thursday":
                                        position == 4? "Friday":
                                                position == 5? "Saturday":"Sunday";
    }
}
