// Stand-in for Firebase Realtime Database's GenericTypeIndicator (com.google.firebase.database):
// subclassed anonymously to name a generic type for DataSnapshot.getValue.
package com.google.firebase.database;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class GenericTypeIndicator<T> {

    /** The type argument given by the direct subclass. */
    Type type() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
