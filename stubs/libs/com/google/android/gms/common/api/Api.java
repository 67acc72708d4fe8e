// Stand-in for Google Play services' Api (not served / can't run here): names a service that a
// GoogleApiClient is built with (sign-in, location).
package com.google.android.gms.common.api;

public final class Api<O> {
}
