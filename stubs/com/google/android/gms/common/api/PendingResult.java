// Stand-in for Play services' PendingResult (com.google.android.gms:play-services-base, which the served basement
// lacks): a result that is handed to its callback once it is there.
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {

    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
