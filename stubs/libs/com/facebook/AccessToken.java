// Stand-in for the Facebook SDK's AccessToken (Facebook login, a sign-in service: not rebuilt):
// the token of the account that LoginManager signed in, kept for this process.
package com.facebook;

import java.util.Date;

public class AccessToken {

    private static final long VALIDITY_MILLIS = 60L * 24 * 60 * 60 * 1000;

    private static AccessToken current;

    private final String token;
    private final Date expires;

    public AccessToken(String token) {
        this.token = token;
        this.expires = new Date(System.currentTimeMillis() + VALIDITY_MILLIS);
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    public String getToken() {
        return token;
    }
}
