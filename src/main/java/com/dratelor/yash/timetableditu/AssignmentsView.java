/*
 * Lists the assignments read from AssignmentDbHelper in a RecyclerView, and shows an empty-state
 * image instead when there are none. refreshList does every reload, including the first one from
 * onCreate. It rereads the database, replaces the adapter, and replaces the assignments field that
 * the swipe handler indexes into, so the two stay in step. A left swipe deletes the row, cancels
 * its alarm through WakefulReceiver and reloads; pull-to-refresh also reloads.
 */
package com.dratelor.yash.timetableditu;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;

import com.dratelor.yash.timetableditu.adapter.AssignmentAdapter;
import com.dratelor.yash.timetableditu.model.AssignmentItem;
import com.dratelor.yash.timetableditu.utilities.AssignmentDbHelper;
import com.dratelor.yash.timetableditu.utilities.WakefulReceiver;

import java.util.ArrayList;
import java.util.Calendar;

public class AssignmentsView extends AppCompatActivity {
    private ArrayList<AssignmentItem> assignments;
    private AssignmentDbHelper helper;
    private RecyclerView recyclerView;
    private ImageView emptyImage;

    public void refreshList() {
        assignments = helper.getAllAssignments();
        // Each refresh replaces the old adapter with a new one built over the freshly read list,
        // rather than notifying the old adapter of changes.
        recyclerView.setAdapter(new AssignmentAdapter(assignments, this, recyclerView));
        recyclerView.setVisibility(assignments.isEmpty() ? View.GONE : View.VISIBLE);
        emptyImage.setVisibility(assignments.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_view);
        helper = new AssignmentDbHelper(this);
        emptyImage = (ImageView) findViewById(R.id.emptynotification);
        recyclerView = (RecyclerView) findViewById(R.id.notificationsRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // swiping an assignment away deletes it and cancels its reminder
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Drag flags are 0 and moves are refused, so rows can't be reordered; only a left
                // swipe is acted on.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The adapter position is used as an index into the assignments field. This
                // matches the row on screen only because refreshList builds the field and the
                // adapter from the same list.
                AssignmentItem item = assignments.get(viewHolder.getAdapterPosition());
                helper.deleteAssignment(item.getId());
                // The alarm is cancelled using the item's stored notification id, the subject and
                // assignment text joined by a newline, and the current time.
                new WakefulReceiver().cancelAssignmentAlarm(AssignmentsView.this, item.getNotificationId(), item.getSubject() + "\n" + item.getAssignment(), Calendar.getInstance());
                // Reloading after the delete drops the swiped row, and switches to the empty image
                // if it was the last one.
                refreshList();
            }
        }).attachToRecyclerView(recyclerView);

        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
                // refreshList runs synchronously, so the spinner can be stopped as soon as it
                // returns.
                refreshLayout.setRefreshing(false);
            }
        });
        refreshList();
        setTitle("Assignments");
    }
}
