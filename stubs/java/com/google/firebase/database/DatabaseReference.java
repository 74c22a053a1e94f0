// Stand-in for a Firebase Realtime Database reference: one node of the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {
    private static long pushCount;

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

    /**
     * Only the direct parent's listeners are notified; setting null reports onChildChanged here,
     * unlike Firebase, where null deletes the node and fires onChildRemoved.
     */
    public void setValue(Object newValue) {
        Object old = value;
        value = newValue;
        if (parent == null) {
            return;
        }
        for (ChildEventListener listener : new ArrayList<ChildEventListener>(parent.listeners)) {
            if (old == null) {
                listener.onChildAdded(new DataSnapshot(key, newValue), null);
            } else {
                listener.onChildChanged(new DataSnapshot(key, newValue), null);
            }
        }
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        for (DatabaseReference child : new ArrayList<DatabaseReference>(children.values())) {
            if (child.value != null) {
                listener.onChildAdded(new DataSnapshot(child.key, child.value), null);
            }
        }
        listeners.add(listener);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        listeners.remove(listener);
    }

    // fixed-width counter keys sort in creation order
    private static synchronized String nextPushKey() {
        // Keys are zero-padded 19-digit counts, unlike Firebase push ids, which carry a timestamp
        // and random part.
        return String.format(Locale.US, "%019d", ++pushCount);
    }
}
