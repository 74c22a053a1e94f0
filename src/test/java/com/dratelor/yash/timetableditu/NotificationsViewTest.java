/*
 * Tests the screen that lists stored notifications in a RecyclerView. NotificationStore is seeded
 * before the activity is built, so the screen loads those rows. row() and title() read views of
 * the holder bound at an adapter position, which must be laid out or
 * findViewHolderForAdapterPosition returns null. swipe() swipes a row left, presses one button of
 * the confirmation dialog, and idles so the result reaches both store and list.
 */
package com.dratelor.yash.timetableditu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dratelor.yash.timetableditu.model.Notification2;
import com.dratelor.yash.timetableditu.utilities.NotificationStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

/** The notifications screen: the stored list, tap to expand and mark read, swipe to delete, the empty state. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsViewTest {
    private final NotificationStore store = new NotificationStore(RuntimeEnvironment.getApplication());
    private RecyclerView list;

    private View row(int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private String title(int position) {
        return ((TextView) row(position, R.id.notif_title)).getText().toString();
    }

    /** Swipes the row left and answers the dialog. */
    private void swipe(int position, int button) throws Exception {
        AppRun.swipeLeft(list, position);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        AppRun.idle();
    }

    /** Rows scrolled into view show their own read state, whichever notification they showed before. */
    @Test
    public void scrolledInUnreadTitlesStayBold() {
        // Thirty rows are inserted, the first 15 unread and the rest read. The list shows newest
        // first, so the top row is read and gives the read typeface.
        for (int i = 0; i < 30; i++) {
            store.insertNotification(new Notification2("N" + i, "Body", i < 15 ? "NO" : "YES", "01/01/2030", "", 0));
        }
        list = (RecyclerView) Robolectric.buildActivity(NotificationsView.class).setup().get().findViewById(R.id.notificationsRecyclerView);
        AppRun.idle();
        Typeface read = ((TextView) row(0, R.id.notif_title)).getTypeface();
        // Scrolling far past the end brings the oldest, unread rows into reused holders. Each must
        // differ from the read typeface, so a holder that kept its earlier row's style fails the
        // test.
        list.scrollBy(0, 100000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.notif_title);
            assertNotEquals(title.getText().toString(), read, title.getTypeface());
        }
    }

    @Test
    public void listsTapsToReadSwipesToDeleteAndShowsEmpty() throws Exception {
        store.insertNotification(new Notification2("Holiday", "No classes", "NO", "01/01/2030", "", 0));
        store.insertNotification(new Notification2("Fest", "Register#link", "NO", "02/01/2030", "http://fest.example", 0));
        NotificationsView screen = Robolectric.buildActivity(NotificationsView.class).setup().get();
        AppRun.idle();
        list = (RecyclerView) screen.findViewById(R.id.notificationsRecyclerView);
        // Newest first, so Fest is above Holiday. The body shows the text before '#', and a
        // non-empty link shows "Click to Open Link".
        assertEquals(2, list.getChildCount());
        assertEquals("Fest", title(0));
        assertEquals("Register", ((TextView) row(0, R.id.notif_body)).getText().toString());
        assertEquals("Click to Open Link", ((TextView) row(0, R.id.imgaval)).getText().toString());

        // Tapping the second row expands it, showing textView3 and hiding the body, and marks
        // Holiday read. The store is newest first, so its index 1 is Holiday.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppRun.idle();
        assertEquals(View.VISIBLE, row(1, R.id.textView3).getVisibility());
        assertEquals(View.GONE, row(1, R.id.notif_body).getVisibility());
        assertEquals("NO YES", store.getAllNotifications().get(0).getReadFlag() + " " + store.getAllNotifications().get(1).getReadFlag());

        // The negative button cancels, so nothing is deleted and the swiped row is back in place.
        swipe(1, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, store.getAllNotifications().size());
        assertEquals("2 Fest Holiday", list.getChildCount() + " " + title(0) + " " + title(1));
        // The positive button deletes from both store and list. Removing the last row hides the
        // list and shows the empty view.
        swipe(0, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Holiday", store.getAllNotifications().get(0).getTitle());
        assertEquals("1 Holiday", list.getChildCount() + " " + title(0));
        swipe(0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptynotification).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }
}
