// Stand-in for a Firebase Realtime Database reference: one node of the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {
    private static long lastPushTime;
    private static int pushCounter;

    private final DatabaseReference parent;
    private final String key;
    private final Map<String, DatabaseReference> children = new TreeMap<String, DatabaseReference>();
    private final List<ChildEventListener> listeners = new ArrayList<ChildEventListener>();
    private Object value;

    DatabaseReference(DatabaseReference parent, String key) {
        this.parent = parent;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public DatabaseReference child(String path) {
        DatabaseReference ref = this;
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            DatabaseReference next = ref.children.get(part);
            if (next == null) {
                next = new DatabaseReference(ref, part);
                ref.children.put(part, next);
            }
            ref = next;
        }
        return ref;
    }

    public DatabaseReference push() {
        return child(nextPushKey());
    }

    public void setValue(Object newValue) {
        Object old = value;
        value = newValue;
        if (parent == null || (old == null && newValue == null)) {
            return;
        }
        String previous = parent.previousKey(key);
        for (ChildEventListener listener : new ArrayList<ChildEventListener>(parent.listeners)) {
            if (newValue == null) {
                listener.onChildRemoved(new DataSnapshot(key, old));
            } else if (old == null) {
                listener.onChildAdded(new DataSnapshot(key, newValue), previous);
            } else {
                listener.onChildChanged(new DataSnapshot(key, newValue), previous);
            }
        }
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        String previous = null;
        for (DatabaseReference child : new ArrayList<DatabaseReference>(children.values())) {
            if (child.value != null) {
                listener.onChildAdded(new DataSnapshot(child.key, child.value), previous);
                previous = child.key;
            }
        }
        listeners.add(listener);
        return listener;
    }

    private String previousKey(String childKey) {
        String previous = null;
        for (DatabaseReference child : children.values()) {
            if (child.key.equals(childKey)) {
                break;
            }
            if (child.value != null) {
                previous = child.key;
            }
        }
        return previous;
    }

    // Fixed-width "millis + counter" keys sort in creation order, even if the clock steps back.
    private static synchronized String nextPushKey() {
        long now = System.currentTimeMillis();
        if (now > lastPushTime) {
            lastPushTime = now;
            pushCounter = 0;
        } else {
            pushCounter++;
        }
        return String.format(Locale.US, "%013d%06d", lastPushTime, pushCounter);
    }
}
