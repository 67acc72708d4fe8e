// Stand-in for Google Play services' OptionalPendingResult (not served / can't run here): a
// result the stand-in has already computed, so await() returns it at once.
package com.google.android.gms.common.api;

public class OptionalPendingResult<R> {

    private final R result;

    public OptionalPendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }
}
