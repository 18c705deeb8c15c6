// Stand-in for Play services' PendingResult (com.google.android.gms.common.api): a result to come.
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {
    /** The callback hears the result on the main looper. */
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
