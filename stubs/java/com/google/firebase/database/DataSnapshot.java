// Stand-in for Firebase Realtime Database's DataSnapshot (com.google.firebase.database): an
// unchanging copy of the data at one location. Values map onto beans through Gson.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /** Null, a String, Long, Double, Boolean, Map<String, Object> or List<Object>. */
    public Object getValue() {
        return Values.toPlain(value);
    }

    public <T> T getValue(Class<T> valueType) {
        // Gson maps by field names and ignores getters, setters and @PropertyName, which
        // Firebase's own mapper uses.
        return value == null ? null : Values.GSON.fromJson(Values.GSON.toJsonTree(getValue()), valueType);
    }

    public <T> T getValue(GenericTypeIndicator<T> typeIndicator) {
        return value == null ? null : Values.GSON.fromJson(Values.GSON.toJsonTree(getValue()), typeIndicator.type());
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(Values.lastSegment(path), Values.at(value, path));
    }

    /** The children in the order of the query that produced this snapshot (else key order). */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<String, Object> child : Values.children(value).entrySet()) {
            children.add(new DataSnapshot(child.getKey(), child.getValue()));
        }
        return children;
    }
}
