/*
 * Shows a live chat of messages stored under messages/suggestions in the Firebase Realtime
 * Database, and lets the user post new ones. onCreate reads the user's name and email from the
 * "user" preferences, wires the list to a FilteredMessageAdapter, and keeps the send button
 * enabled only while the input has non-blank text. Sending pushes a Message under a generated key
 * on the same node the listener watches. onResume attaches one ChildEventListener that feeds every
 * added child into the adapter, and onDestroy detaches it, so the listener lives from the first
 * resume until the activity is destroyed.
 */
package com.dratelor.yash.timetableditu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dratelor.yash.timetableditu.adapter.FilteredMessageAdapter;
import com.dratelor.yash.timetableditu.model.Message;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

public class PrivateChat extends AppCompatActivity {

    /**
     * Backing list handed to the adapter in onCreate; the item click handler indexes into it by
     * list position.
     */
    ArrayList<Message> messages;
    private ProgressBar progressBar;
    private ListView messageListView;
    private FilteredMessageAdapter messageAdapter;
    private Button sendButton;
    private EditText messageEditText;
    private FirebaseDatabase database;
    /**
     * The single node used both for writing new messages and for listening to added children.
     */
    private DatabaseReference suggestionsRef;
    private String senderName;
    private String senderEmail;
    /**
     * Null until the first onResume; it also serves as the flag that stops attachListener from
     * registering a second listener.
     */
    private ChildEventListener childListener;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.v("Backpressed", "yes");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_chat);
        database =  FirebaseDatabase.getInstance();
        SharedPreferences preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        String myTable = preferences.getString("table", "none");
        senderEmail = preferences.getString("email", "null");

        // split("@") keeps the text before the first @ as element 0; with no stored email the
        // default "null" has no @, so the name becomes "anonymous (null)" when the username is
        // also missing.
        String emailParts[] = senderEmail.split("@");
        senderName = preferences.getString("username", "anonymous") + " (" + emailParts[0] + ")";
        suggestionsRef = database.getReference().child("messages").child("suggestions");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        messageListView = (ListView) findViewById(R.id.messageListView);
        messageEditText = (EditText) findViewById(R.id.messageEditText);
        sendButton = (Button) findViewById(R.id.sendButton);
        messages = new ArrayList<>();

        messageAdapter = new FilteredMessageAdapter(this, R.layout.item_message,
                messages);
        messageListView.setAdapter(messageAdapter);

        progressBar.setVisibility(View.INVISIBLE);


        // Only onTextChanged acts: a trimmed length above zero enables sending, so text made only
        // of spaces keeps the button disabled.
        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count,
                                          int after) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.toString().trim().length() > 0) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Caps a message at 1000 characters at input time; longer pastes are cut by the filter.
        messageEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});


        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // push().getKey() creates a new unique child key without writing anything; the
                // same key is stored inside the Message and used as the child name below.
                String key = suggestionsRef.push().getKey();

                Message friendlyMessage = new Message(
                        key,
                        messageEditText.getText().toString(),
                        senderName,
                        senderEmail,
                        System.currentTimeMillis(),
                        "true"
                );
                suggestionsRef.child(key).setValue(friendlyMessage);

                // Clearing the field fires the TextWatcher with empty text, which disables the
                // send button again until the user types.
                messageEditText.setText("");
            }
        });

        getSharedPreferences("user", Context.MODE_PRIVATE).getString("clrep", "YES");


        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                Message message = messages.get(position);
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an activity destroyed before onResume ever ran, when no listener
        // was attached.
        if (childListener != null) suggestionsRef.removeEventListener(childListener);

        Log.v("Destroy", "yes");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        attachListener();
    }

    /**
     * Called on every resume but registers only once because childListener stays non-null
     * afterwards; it is not removed on pause, so updates keep arriving while the activity is in
     * the background.
     */
    private void attachListener() {
        if (childListener == null) {
            childListener = new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    // On attach the database replays one onChildAdded per existing child, then one
                    // per new child, so both history and live messages reach the adapter through
                    // this path.
                    Message friendlyMessage = dataSnapshot.getValue(Message.class);
                    messageAdapter.addMessage(friendlyMessage);
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {
                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            };
            suggestionsRef.addChildEventListener(childListener);
        }
    }


}
