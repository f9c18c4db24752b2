// Stand-in for Google Play services' Api: a token naming one service API to connect to.
package com.google.android.gms.common.api;

public final class Api {
}
