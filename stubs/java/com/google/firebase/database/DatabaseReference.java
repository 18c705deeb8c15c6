// Stand-in for Firebase Realtime Database's DatabaseReference (com.google.firebase.database): a path
// in the shared tree that can be written. Writes return real Play services Tasks.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

public class DatabaseReference extends Query {

    /** Told when a write has been applied; error is null on success. */
    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    public DatabaseReference child(String pathString) {
        // No check of the path's characters, whereas Firebase throws DatabaseException for '.',
        // '#', '$', '[' or ']'.
        return new DatabaseReference(database, Values.join(path, pathString));
    }

    /** Stores value (a map, list, bean or leaf) here; null removes the node. */
    public Task<Void> setValue(Object value) {
        return database.write(this, value, null);
    }

    /** The priority is not kept: nothing here orders by priority. */
    public Task<Void> setValue(Object value, Object priority) {
        return database.write(this, value, null);
    }

    public void setValue(Object value, CompletionListener listener) {
        database.write(this, value, listener);
    }

    public void setValue(Object value, Object priority, CompletionListener listener) {
        database.write(this, value, listener);
    }

    public Task<Void> removeValue() {
        return database.write(this, null, null);
    }
}
