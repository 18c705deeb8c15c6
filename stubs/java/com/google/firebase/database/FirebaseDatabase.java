// Stand-in for Firebase Realtime Database's FirebaseDatabase (com.google.firebase.database): one
// in-process tree of values shared by every reference, with the listeners watching it. Events and
// write completions are delivered on the main looper, as the real client does.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    private Object root;

    /** The first call loads the JSON file named by the system property firebase_seed, when set. */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            // This works without FirebaseApp.initializeApp, whereas Firebase throws
            // IllegalStateException when the default app is not initialized.
            instance = new FirebaseDatabase(System.getProperty("firebase_seed"));
        }
        return instance;
    }

    private FirebaseDatabase(String seed) {
        if (seed != null) {
            try (Reader reader = Files.newBufferedReader(Paths.get(seed), StandardCharsets.UTF_8)) {
                root = Values.toTree(JsonParser.parseReader(reader));
            } catch (IOException e) {
                throw new IllegalStateException("cannot read firebase_seed " + seed, e);
            }
        }
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, Values.join("", path));
    }

    /** Sets value at ref's path (null removes it), raises the events it causes, then completes. */
    synchronized Task<Void> write(DatabaseReference ref, Object value, DatabaseReference.CompletionListener listener) {
        root = Values.put(root, Values.segments(ref.path), Values.toTree(value));
        for (Registration registration : registrations) {
            Object view = registration.query.view(root);
            if (!Objects.equals(view, registration.last)) {
                registration.raise(view);
            }
        }
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        // This completes on the next main-looper turn, whereas Firebase completes a write only
        // once the server has acknowledged it.
        main.post(() -> {
            done.setResult(null);
            if (listener != null) {
                listener.onComplete(null, ref);
            }
        });
        return done.getTask();
    }

    /** Delivers the query's current data to the listener; unless once, keeps delivering every change. */
    synchronized void listen(Query query, ValueEventListener valueListener, ChildEventListener childListener, boolean once) {
        Registration registration = new Registration(query, valueListener, childListener);
        if (!once) {
            registrations.add(registration);
        }
        registration.raise(query.view(root));
    }

    synchronized void unlisten(Object listener) {
        registrations.removeIf(registration -> {
            if (registration.valueListener != listener && registration.childListener != listener) {
                return false;
            }
            registration.active = false;
            return true;
        });
    }

    /** One listener on one query, with the data it was last given. */
    private final class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        Object last;
        boolean active = true;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }

        void raise(Object view) {
            Object before = last;
            last = view;
            if (valueListener != null) {
                DataSnapshot snapshot = new DataSnapshot(Values.lastSegment(query.path), view);
                post(() -> valueListener.onDataChange(snapshot));
                return;
            }
            Map<String, Object> old = Values.children(before);
            Map<String, Object> now = Values.children(view);
            old.forEach((key, value) -> {
                if (!now.containsKey(key)) {
                    post(() -> childListener.onChildRemoved(new DataSnapshot(key, value)));
                }
            });
            String previous = null;
            for (Map.Entry<String, Object> child : now.entrySet()) {
                DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
                String previousKey = previous;
                if (!old.containsKey(child.getKey())) {
                    post(() -> childListener.onChildAdded(snapshot, previousKey));
                } else if (!old.get(child.getKey()).equals(child.getValue())) {
                    post(() -> childListener.onChildChanged(snapshot, previousKey));
                }
                previous = child.getKey();
            }
        }

        private void post(Runnable event) {
            main.post(() -> {
                if (active) {
                    event.run();
                }
            });
        }
    }
}
