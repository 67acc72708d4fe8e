/*
 * Keeps one lazily created PromoHelper for the process, so every caller of getInstance_ shares the
 * same in-memory promo dates.
 */
package cl.recorrido.booking.promotion;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PromoHelper_
    extends PromoHelper
{

    private Context context_;
    private Object rootFragment_;
    private static PromoHelper_ instance_;

    private PromoHelper_(Context context) {
        context_ = context;
    }

    private PromoHelper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static PromoHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            // Uses a null notifier during construction, so nothing the helper registers attaches
            // to a caller's notifier; the old notifier is restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Holds the application context, so the singleton does not keep the calling activity
            // alive.
            instance_ = new PromoHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
