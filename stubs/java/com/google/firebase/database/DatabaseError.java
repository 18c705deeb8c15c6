// Stand-in for Firebase Realtime Database's DatabaseError (com.google.firebase.database): why a
// read or write failed.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public static DatabaseError fromException(Throwable e) {
        return new DatabaseError(String.valueOf(e.getMessage()));
    }

    public String getMessage() {
        return message;
    }
}
