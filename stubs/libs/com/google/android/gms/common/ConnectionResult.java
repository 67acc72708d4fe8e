// Stand-in for Google Play services' ConnectionResult (not served / can't run here): the status
// code the app reads, and the type handed to OnConnectionFailedListener.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
