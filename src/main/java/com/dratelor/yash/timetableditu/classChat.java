/*
 * Runs a class chat backed by the Firebase Realtime Database node messages/<class id>, taken from
 * user preferences. The list shows a local MessageDbHelper store rather than the remote data
 * directly. Sending pushes a new Message under a generated key. Incoming children are stored
 * locally unless their show flag is "false", and the list is then reloaded from the store.
 * Deleting rewrites the remote message with show "false" and removes it locally; clients that
 * later receive that child through onChildAdded drop it with removeIfHidden. The listener is
 * attached in onResume and removed in onDestroy.
 */
package com.dratelor.yash.timetableditu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dratelor.yash.timetableditu.model.Message;
import com.dratelor.yash.timetableditu.adapter.FilteredMessageAdapter;
import com.dratelor.yash.timetableditu.utilities.MessageDbHelper;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

public class classChat extends android.support.v7.app.AppCompatActivity{

    private FilteredMessageAdapter adapter;
    private ListView messageList;
    private ProgressBar progressBar;
    private Button sendButton;
    private EditText messageInput;
    ArrayList<Message> messages;
    private FirebaseDatabase database;
    private DatabaseReference messagesRef;
    private ChildEventListener childListener;
    private String displayName;
    private MessageDbHelper storage;
    private String email;

    /**
     * The null check stops repeated onResume calls from registering a second listener on the same
     * reference.
     */
    private void attachListener(){
        if(childListener == null){
            childListener = new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    // Firebase calls this once for each existing child when the listener is
                    // attached, and then for each new child, so already stored messages pass
                    // through the else branch.
                    Message message = dataSnapshot.getValue(Message.class);
                    // new messages are stored unless hidden; known ones are re-checked for hiding
                    if (!storage.hasMessage(message))  {
                        message.getStime();
                        if(!message.getShow().equals("false")) {
                            adapter.addMessage(message);
                            storage.insertMessage(message);
                        }
                    } else{
                        storage.removeIfHidden(message);
                    }
                    // The list is reloaded from the store after every child, so it reflects the
                    // store rather than only what the adapter added.
                    refreshMessages();
                    messageList.setAdapter(adapter);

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
            messagesRef.addChildEventListener(childListener);
        }
    }

    /**
     * chat_delete is the only item handled, and every click is reported as consumed.
     */
    public void showMessageMenu(View v, final Message message) {
        PopupMenu popup = new PopupMenu(this, v);


        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.chat_delete:
                            // deleting only marks the message as hidden for everyone
                            Message hidden = new Message(message.getKey(), message.getText(), message.getName(), message.getUsername(), message.getStime(), "false");
                            messagesRef.child(message.getKey()).setValue(hidden);
                            storage.deleteMessage(message.getKey());
                            refreshMessages();
                    }
                    return true;
            }

        });


        popup.inflate(R.menu.chat);
        popup.show();

    }
    public void setupAdapter(){
        // The item-click handler indexes messages by position, so it must be the same data the
        // adapter shows.
        messages = storage.getAllMessages();
        adapter = new FilteredMessageAdapter(this, R.layout.item_message, messages);
        messageList.setAdapter(adapter);
    }
    void refreshMessages(){
        messages.clear();
        // messages is reassigned to a fresh list from the store and given to the adapter, which
        // keeps position lookups in step with the displayed rows.
        messages=storage.getAllMessages();
        adapter.setMessages(messages);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_chat);

        database = FirebaseDatabase.getInstance();
        SharedPreferences preferences=getSharedPreferences("user",Context.MODE_PRIVATE);
        String classId=preferences.getString("table","none");
        // With no stored class, messages go under the child "none".
        messagesRef = database.getReference().child("messages").child(classId);
        storage = new MessageDbHelper(this);
        email = preferences.getString("email","null");
        // The display name uses the part of the email before the first @. With both defaults the
        // name is "anonymous (null)".
        String[] emailParts=email.split("@");
        displayName=preferences.getString("username", "anonymous")+" ("+emailParts[0]+")";

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        messageList = (ListView) findViewById(R.id.messageListView);
        messageInput = (EditText) findViewById(R.id.messageEditText);
        sendButton = (Button) findViewById(R.id.sendButton);

        setupAdapter();

        progressBar.setVisibility(ProgressBar.INVISIBLE);

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The text is trimmed, so whitespace-only input keeps the send button disabled.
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
        messageInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // push() generates a unique, time-ordered key on the client. The new message
                // reaches the list only when the listener's onChildAdded fires for it.
                String key = messagesRef.push().getKey();
                Message message = new Message(key,messageInput.getText().toString(),displayName,email,System.currentTimeMillis(),"true");
                messagesRef.child(key).setValue( message);
                messageInput.setText("");
            }
        });
        // Only a stored value of exactly "YES1" enables the delete menu; the default "YES" does
        // not.
        final String clrep = preferences.getString("clrep","YES");
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(clrep.equals("YES1"))
                showMessageMenu(view,messages.get(position));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The guard covers the case where onResume never ran and no listener was attached.
        if (childListener != null) messagesRef.removeEventListener(childListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setupAdapter has already run in onCreate, so the adapter and store exist before the
        // first callback uses them.
        attachListener();
    }
}
