/*
 * Keeps one SettingSrv for the process, created on first request with the application context and
 * given that context before any caller can use it.
 */
package cl.recorrido.booking.util.settings;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Singleton of SettingSrv for the process, bound to the application context.
 */
public final class SettingSrv_
    extends SettingSrv
{

    private Context context_;
    private Object rootFragment_;

    private static SettingSrv_ instance_;

    private SettingSrv_(Context context) {
        context_ = context;
    }

    private SettingSrv_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static SettingSrv_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SettingSrv_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // SettingSrv reads its preferences through the public context field, so this must run
        // before the instance is returned, as getInstance_ ensures.
        context = context_;
    }

}
