// Stand-in for Firebase Dynamic Links (an outside server's service: not served / can't run here):
// hands back the link carried in the intent's data, or a null result when there is none.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;

public class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri link = intent != null ? intent.getData() : null;
        return new Task<>(link != null ? new PendingDynamicLinkData(link) : null, null);
    }
}
