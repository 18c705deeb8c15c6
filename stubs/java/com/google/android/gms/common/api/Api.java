// Stand-in for Play services' Api (com.google.android.gms.common.api): a token naming a service
// that a GoogleApiClient is built for.
package com.google.android.gms.common.api;

public final class Api {
}
