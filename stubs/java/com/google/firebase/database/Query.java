// Stand-in for Firebase Realtime Database's Query (com.google.firebase.database): the children of
// one location, ordered by a child's value and filtered by startAt/endAt/equalTo/limitToFirst.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    final FirebaseDatabase database;
    final String path;
    private final String orderBy;
    private final Object start;
    private final Object end;
    private final int limit;

    Query(FirebaseDatabase database, String path) {
        this(database, path, null, null, null, 0);
    }

    private Query(FirebaseDatabase database, String path, String orderBy, Object start, Object end, int limit) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
        this.end = end;
        this.limit = limit;
    }

    /**
     * A second orderBy call here replaces the first, where Firebase throws
     * IllegalArgumentException.
     */
    public Query orderByChild(String child) {
        return new Query(database, path, child, start, end, limit);
    }

    public Query startAt(String value) {
        return new Query(database, path, orderBy, value, end, limit);
    }

    public Query endAt(String value) {
        return new Query(database, path, orderBy, start, value, limit);
    }

    public Query equalTo(String value) {
        return new Query(database, path, orderBy, value, value, limit);
    }

    /**
     * Here 0 means no limit and a negative count matches nothing, while Firebase throws
     * IllegalArgumentException for either.
     */
    public Query limitToFirst(int count) {
        return new Query(database, path, orderBy, start, end, count);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener, null, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(this, listener, null, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.listen(this, null, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unlisten(listener);
    }

    /** What this query sees in the tree: the whole value, or the matching children in query order. */
    Object view(Object root) {
        Object here = Values.at(root, path);
        if (orderBy == null && start == null && end == null && limit == 0) {
            return here;
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>(Values.children(here).entrySet());
        children.sort(Comparator.comparing(this::orderValue, Values::compare));
        Map<String, Object> matching = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            Object value = orderValue(child);
            boolean inRange = (start == null || Values.compare(value, start) >= 0)
                    && (end == null || Values.compare(value, end) <= 0);
            if (inRange && (limit == 0 || matching.size() < limit)) {
                matching.put(child.getKey(), child.getValue());
            }
        }
        return matching.isEmpty() ? null : matching;
    }

    private Object orderValue(Map.Entry<String, Object> child) {
        // Without orderByChild, this stub orders and filters children by key, while Firebase uses
        // their priority.
        return orderBy == null ? child.getKey() : Values.at(child.getValue(), orderBy);
    }
}
