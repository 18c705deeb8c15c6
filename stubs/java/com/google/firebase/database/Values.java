// Part of the stand-in for Firebase Realtime Database (com.google.firebase.database): how values are
// stored in the tree, ordered and handed back. Bean <-> map mapping is left to Gson.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.ToNumberPolicy;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Tree values are a TreeMap of children in Firebase key order, or a String, Long, Double or Boolean
 * leaf. An empty map is never stored: a node without children does not exist.
 */
final class Values {

    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    /** Keys that are 32-bit integers come first, in numeric order; other keys follow as strings. */
    static final Comparator<String> KEYS = (a, b) -> {
        Integer x = intKey(a);
        Integer y = intKey(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        if (x != null || y != null) {
            return x != null ? -1 : 1;
        }
        return a.compareTo(b);
    };

    private Values() {
    }

    private static Integer intKey(String key) {
        if (!key.matches("0|-?[1-9]\\d{0,9}")) {
            return null;
        }
        long n = Long.parseLong(key);
        return n == (int) n ? (int) n : null;
    }

    /**
     * No key is checked here, while Firebase throws DatabaseException for paths that contain '.',
     * '#', '$', '[' or ']'.
     */
    static List<String> segments(String path) {
        List<String> parts = new ArrayList<>(Arrays.asList(path.split("/")));
        parts.removeIf(String::isEmpty);
        return parts;
    }

    static String join(String path, String child) {
        return String.join("/", segments(path + "/" + child));
    }

    static String lastSegment(String path) {
        List<String> parts = segments(path);
        return parts.isEmpty() ? null : parts.get(parts.size() - 1);
    }

    /** Converts anything a caller writes (map, list, bean, JSON, leaf) to a tree value; null stays null. */
    static Object toTree(Object value) {
        if (value == null) {
            return null;
        }
        // Gson maps beans from their fields, private ones included, and ignores getters, setters,
        // @PropertyName and @Exclude, while Firebase's own mapper reads public getters and public
        // fields.
        JsonElement json = value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value);
        if (json.isJsonNull()) {
            return null;
        }
        if (json.isJsonPrimitive()) {
            JsonPrimitive leaf = json.getAsJsonPrimitive();
            if (leaf.isBoolean()) {
                return leaf.getAsBoolean();
            }
            return leaf.isNumber() ? number(leaf.getAsBigDecimal()) : leaf.getAsString();
        }
        Map<String, Object> children = new TreeMap<>(KEYS);
        if (json.isJsonArray()) {
            for (int i = 0; i < json.getAsJsonArray().size(); i++) {
                putChild(children, String.valueOf(i), toTree(json.getAsJsonArray().get(i)));
            }
        } else {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                putChild(children, entry.getKey(), toTree(entry.getValue()));
            }
        }
        return children.isEmpty() ? null : children;
    }

    private static Object number(BigDecimal n) {
        try {
            return n.longValueExact();
        } catch (ArithmeticException notIntegral) {
            return n.doubleValue();
        }
    }

    private static void putChild(Map<String, Object> children, String key, Object value) {
        if (value == null) {
            children.remove(key);
        } else {
            children.put(key, value);
        }
    }

    /** The value at a path below node, or null when nothing is there. */
    static Object at(Object node, String path) {
        for (String key : segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** A copy of node with value set at the path; empty parents disappear. Untouched subtrees are shared. */
    static Object put(Object node, List<String> path, Object value) {
        if (path.isEmpty()) {
            return value;
        }
        Map<String, Object> copy = new TreeMap<>(KEYS);
        if (node instanceof Map) {
            copy.putAll(children(node));
        }
        String key = path.get(0);
        putChild(copy, key, put(copy.get(key), path.subList(1, path.size()), value));
        return copy.isEmpty() ? null : copy;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : new TreeMap<>(KEYS);
    }

    /**
     * The value as Firebase hands it out: maps become HashMaps, except that a map whose keys are
     * integers filling more than half of 0..max becomes a List (gaps are null).
     */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> children = children(node);
        int max = maxIndex(children.keySet());
        if (max >= 0 && children.size() * 2 > max + 1) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) {
                list.add(toPlain(children.get(String.valueOf(i))));
            }
            return list;
        }
        Map<String, Object> map = new HashMap<>();
        children.forEach((key, value) -> map.put(key, toPlain(value)));
        return map;
    }

    /** The largest key when every key is a non-negative integer, else -1. */
    private static int maxIndex(Set<String> keys) {
        int max = -1;
        for (String key : keys) {
            Integer index = intKey(key);
            if (index == null || index < 0) {
                return -1;
            }
            max = Math.max(max, index);
        }
        return max;
    }

    /** Firebase's order of values: null, false, true, numbers, strings, then objects. */
    static int compare(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0) {
            return rank;
        }
        if (a instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return a instanceof String ? ((String) a).compareTo((String) b) : 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return 1;
        }
        if (value instanceof Number) {
            return 2;
        }
        return value instanceof String ? 3 : 4;
    }
}
