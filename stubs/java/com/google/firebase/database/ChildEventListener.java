// Stand-in for Firebase Realtime Database's ChildEventListener (com.google.firebase.database).
// Moves within the query order are not reported.
package com.google.firebase.database;

public interface ChildEventListener {

    /** previousChildName is the key of the child before this one in query order, or null. */
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);
}
