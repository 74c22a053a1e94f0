/*
 * Tests the three chat screens against the Firebase database. Messages are written under
 * messages/<path>, either by typing into a screen or directly as another sender would, and then
 * the rows each screen shows are read back. The set-up user is a class representative whose class
 * table is unique to each test instance, so class chat starts from a path that no other test has
 * written.
 */
package com.dratelor.yash.timetableditu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.*;

import com.dratelor.yash.timetableditu.model.ChatMessage;
import com.dratelor.yash.timetableditu.model.Message;
import com.dratelor.yash.timetableditu.utilities.MessageDbHelper;
import com.google.firebase.database.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

/** The chats: class chat (sent, received, hidden by the class representative), university chat and suggestions. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final String table = "tt_chat_" + System.nanoTime();

    @Before
    public void user() throws Exception {
        AppRun.setUpUser("asha@college.example");
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("table", table).putString("clrep", "YES1").commit();
    }

    private static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference().child("messages").child(path);
    }

    /**
     * Writes the message under its own key, as the app's send buttons do.
     */
    private static void arrive(String path, Message m) {
        ref(path).child(m.getKey()).setValue(m);
    }

    /** The show flags the database holds under the path, in order. */
    private static List<String> shown(String path) {
        // The list is read right after the listener is registered, so this relies on the database
        // delivering the existing children during addChildEventListener; the listener is never
        // removed.
        List<String> flags = new ArrayList<>();
        ref(path).addChildEventListener(new ChildEventListener() {
            public void onChildAdded(DataSnapshot s, String p) { flags.add(s.getValue(Message.class).getShow()); }
            public void onChildChanged(DataSnapshot s, String p) { }
            public void onChildRemoved(DataSnapshot s) { }
            public void onChildMoved(DataSnapshot s, String p) { }
            public void onCancelled(DatabaseError e) { }
        });
        return flags;
    }

    private static ListView list(Activity chat) {
        return (ListView) chat.findViewById(R.id.messageListView);
    }

    private static Activity open(Class<? extends Activity> chat, String send) {
        // setup runs create, start and resume, so the chat's listener is registered before
        // anything is sent.
        Activity a = Robolectric.buildActivity(chat).setup().get();
        AppRun.idle();
        if (send != null) {
            ((EditText) a.findViewById(R.id.messageEditText)).setText(send);
            a.findViewById(R.id.sendButton).performClick();
        }
        return a;
    }

    /** The shown row's name|class|message (- where hidden); -1 is the last row. */
    private static String row(Activity chat, int i) {
        // A negative index counts from the end, so with 3 rows, -1 gives row 2. Each row is built
        // fresh through getView, with no recycled view.
        int n = list(chat).getAdapter().getCount();
        View v = list(chat).getAdapter().getView(i < 0 ? n + i : i, null, list(chat));
        StringBuilder s = new StringBuilder();
        for (int id : new int[]{R.id.nameTextView, R.id.clasTextView, R.id.messageTextView}) {
            TextView t = (TextView) v.findViewById(id);
            s.append(s.length() > 0 ? "|" : "").append(t.getVisibility() == View.VISIBLE ? t.getText() : "-");
        }
        return s.toString();
    }

    @Test
    public void classChatSendsReceivesAndRepHidesForEveryone() {
        Activity chat = open(classChat.class, "Hello class");
        arrive(table, new Message(ref(table).push().getKey(), "Hi Asha", "Ravi (ravi)", "ravi@college.example", 1L, "true"));
        // Both the user's own message and the arrived one show, and class chat also stores each
        // one in its local database.
        assertEquals(2, list(chat).getCount());
        // The class column is hidden in class chat, hence the -.
        assertEquals("Asha (asha)|-|Hello class", row(chat, 0));
        assertEquals("Ravi (ravi)|-|Hi Asha", row(chat, 1));
        assertEquals(2, new MessageDbHelper(app).getAllMessages().size());

        AppRun.idle();
        // Clicking the second row opens a popup whose first entry hides the message.
        list(chat).performItemClick(list(chat).getChildAt(1), 1, 1);
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        // Hiding writes false to the message's show flag in the database instead of deleting it,
        // so a freshly opened chat below also leaves it out.
        assertEquals("[true, false]", shown(table).toString());
        assertEquals(1, new MessageDbHelper(app).getAllMessages().size());
        assertEquals(1, list(chat).getCount());
        assertEquals(1, list(open(classChat.class, null)).getCount());
    }

    /** A chat that is left stops listening: what arrives later is neither stored nor added to the closed screen. */
    @Test
    public void leftChatsStopListening() {
        String[] paths = {table, "university", "suggestions"};
        Class<?>[] chats = {classChat.class, University_Chat.class, PrivateChat.class};
        for (int i = 0; i < 3; i++) {
            ActivityController<? extends Activity> chat = Robolectric.buildActivity(chats[i].asSubclass(Activity.class)).setup();
            int shown = list(chat.get()).getAdapter().getCount();
            // Pausing, stopping and destroying the screen removes its listener, so the message
            // written next must change neither the closed list nor the local store.
            chat.pause().stop().destroy();
            arrive(paths[i], new ChatMessage(ref(paths[i]).push().getKey(), "Later", "Ravi (ravi)", "r@college.example", 1L, "true", "IT - B"));
            assertEquals(chats[i].getSimpleName(), shown, list(chat.get()).getAdapter().getCount());
        }
        // Zero stored messages shows that class chat did not receive the later message.
        assertEquals(0, new MessageDbHelper(app).getAllMessages().size());
    }

    @Test
    public void universityChatShowsTheSendersClass() {
        Activity chat = open(University_Chat.class, "Hello university");
        // The university chat shows the sender's class from the clsec preference, and an arriving
        // message shows the class it carries.
        assertEquals("Asha (asha)|CSE - A|Hello university", row(chat, -1));
        arrive("university", new ChatMessage(ref("university").push().getKey(), "Hi", "Ravi (ravi)", "r@college.example", 1L, "true", "IT - B"));
        assertEquals("Ravi (ravi)|IT - B|Hi", row(chat, -1));
    }

    @Test
    public void suggestionsAreSentAndReceived() {
        Activity chat = open(PrivateChat.class, "More buses please");
        // Suggestions use PrivateChat on the suggestions path, with the class column hidden.
        assertEquals("Asha (asha)|-|More buses please", row(chat, -1));
        arrive("suggestions", new Message(ref("suggestions").push().getKey(), "Noted", "Admin (admin)", "a@college.example", 1L, "true"));
        assertEquals("Admin (admin)|-|Noted", row(chat, -1));
    }
}
