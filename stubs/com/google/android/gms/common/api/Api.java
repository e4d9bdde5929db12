// Stand-in for Play services' Api (com.google.android.gms:play-services-base, which the served basement lacks):
// only a token naming an API that a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api<O> {
}
