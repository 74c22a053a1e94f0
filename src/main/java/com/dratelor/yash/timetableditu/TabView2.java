/*
 * Shows a week timetable as swipeable day pages with tabs, titled with the class name when one is
 * passed and fed from the json_data extra.
 */
package com.dratelor.yash.timetableditu;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.dratelor.yash.timetableditu.adapter.WeekPagerAdapter;

import java.util.Calendar;

public class TabView2 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_view2);
        if (getIntent().hasExtra("clas")) {
            setTitle(getIntent().getStringExtra("clas"));
        }
        // a timetable handed in as json_data is shown instead of the user's own
        WeekPagerAdapter adapter = new WeekPagerAdapter(getSupportFragmentManager());
        adapter.setTimetableJson(getIntent().getStringExtra("json_data"));
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
        // Monday is the first page
        pager.setCurrentItem((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7);
    }
}
