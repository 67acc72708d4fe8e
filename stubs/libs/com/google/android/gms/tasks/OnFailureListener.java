// Stand-in for Google Play services' tasks OnFailureListener (not served / can't run here).
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
