// Stand-in for Firebase Realtime Database's ValueEventListener (com.google.firebase.database).
package com.google.firebase.database;

public interface ValueEventListener {

    /** Called with the whole data at the listened location, at once and after every change. */
    void onDataChange(DataSnapshot snapshot);

    /** Called when the listener is refused. The in-process tree refuses nothing, so never called. */
    void onCancelled(DatabaseError error);
}
