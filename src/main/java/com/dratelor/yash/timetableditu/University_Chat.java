/*
 * Runs the university-wide chat room on one Firebase node, messages/university. onCreate reads the
 * sender's name, email and class from the user preferences and wires the send button, which writes
 * each message straight to the node. The list is filled only by the child listener registered in
 * onResume, so a sent message appears once the database reports it back, as does any message from
 * others. The listener stays through pauses and is removed in onDestroy, after which nothing more
 * is added.
 */
package com.dratelor.yash.timetableditu;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dratelor.yash.timetableditu.adapter.MessageAdapter;
import com.dratelor.yash.timetableditu.model.ChatMessage;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

public class University_Chat extends AppCompatActivity {

    private MessageAdapter messageAdapter;
    private Button sendButton;
    private EditText messageEditText;
    private DatabaseReference universityRef;
    /**
     * Set in the first onResume and kept until onDestroy; null means the screen is not yet
     * listening.
     */
    private ChildEventListener childListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_chat);
        SharedPreferences preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        final String senderEmail = preferences.getString("email", "null");
        final String senderName = preferences.getString("username", "anonymous") + " (" + senderEmail.split("@")[0] + ")";
        final String senderClass = preferences.getString("clsec", "");
        universityRef = FirebaseDatabase.getInstance().getReference().child("messages").child("university");
        findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
        messageEditText = (EditText) findViewById(R.id.messageEditText);
        sendButton = (Button) findViewById(R.id.sendButton);
        messageAdapter = new MessageAdapter(this, R.layout.item_message, new ArrayList<ChatMessage>());
        ((ListView) findViewById(R.id.messageListView)).setAdapter(messageAdapter);

        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Sending stays enabled only while the trimmed text is non-empty, so
                // whitespace-only messages cannot be sent.
                sendButton.setEnabled(charSequence.toString().trim().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        messageEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});

        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // push() makes a new unique child key on the client; the message is stored under
                // that key and also carries it, so the stored record knows its own key.
                String key = universityRef.push().getKey();
                universityRef.child(key).setValue(new ChatMessage(key, messageEditText.getText().toString(), senderName, senderEmail, System.currentTimeMillis(), "true", senderClass));
                messageEditText.setText("");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The guard stops a resume after a pause from adding a second listener, which would show
        // every message twice.
        if (childListener == null) {
            childListener = new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    // This fires once for every message already stored when the listener is added
                    // and then once for each new message, so the list shows the history followed
                    // by live messages; edits and removals are ignored.
                    messageAdapter.addMessage(dataSnapshot.getValue(ChatMessage.class));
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
            universityRef.addChildEventListener(childListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (childListener != null) universityRef.removeEventListener(childListener);
    }
}
