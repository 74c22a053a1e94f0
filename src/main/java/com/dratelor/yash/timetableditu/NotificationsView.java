/*
 * Lists the stored push notifications, lets the user delete one by swiping it left and confirming,
 * and reloads on pull-to-refresh. refreshList rebuilds both the list and the adapter from
 * NotificationStore on each call, so the store is the source of truth and in-memory edits are
 * replaced on the next reload. An image takes the list's place when nothing is stored.
 */
package com.dratelor.yash.timetableditu;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;

import com.dratelor.yash.timetableditu.adapter.NotificationAdapter;
import com.dratelor.yash.timetableditu.model.Notification2;
import com.dratelor.yash.timetableditu.utilities.NotificationStore;

import java.util.ArrayList;

public class NotificationsView extends AppCompatActivity {
    private NotificationAdapter adapter;
    private ArrayList<Notification2> notifications;
    private NotificationStore store;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ImageView emptyImage;

    /**
     * Runs on the main thread and reads the whole store synchronously; a new adapter is attached
     * on every call rather than updating the old one.
     */
    public void refreshList() {
        notifications = store.getAllNotifications();
        adapter = new NotificationAdapter(notifications, this, recyclerView);
        recyclerView.setAdapter(adapter);

        if (notifications.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
            emptyImage.setImageResource(R.drawable.notification);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.GONE);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_view);
        store = new NotificationStore(this);

        emptyImage = (ImageView) findViewById(R.id.emptynotification);

        recyclerView = (RecyclerView) findViewById(R.id.notificationsRecyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));


        // Drag flags of 0 and a swipe flag of LEFT allow only left swipes; onMove returning false
        // disables reordering.
        ItemTouchHelper.SimpleCallback swipeHandler = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The position is captured when the swipe happens and used later by the dialog
                // buttons, so it refers to the list as it was at swipe time.
                final int position = viewHolder.getAdapterPosition();

                if (direction == ItemTouchHelper.LEFT) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(NotificationsView.this);
                    builder.setMessage("Are you sure to delete?");
                    builder.setPositiveButton("REMOVE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            adapter.notifyItemRemoved(position);

                            // Deletion uses the stored id, not the position; the following
                            // refreshList reloads from the store and replaces the list just
                            // edited.
                            store.deleteNotification(notifications.get(position).getId());
                            notifications.remove(position);
                            refreshList();


                        }
                    }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Rebinding from the swiped position to the end redraws the swiped
                            // row, bringing it back into view after cancel.
                            adapter.notifyItemRangeChanged(position, adapter.getItemCount());
                        }
                    }).show();

                }
            }
        };

        ItemTouchHelper touchHelper = new ItemTouchHelper(swipeHandler);
        touchHelper.attachToRecyclerView(recyclerView);


        // Posting defers the first load until the layout is attached so the spinner can be
        // toggled; because the load is synchronous, the spinner is switched on and off in the same
        // pass.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                refreshList();
                refreshLayout.setRefreshing(false);

            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                refreshList();
                refreshLayout.setRefreshing(false);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        setTitle("Notifications");
    }
}
