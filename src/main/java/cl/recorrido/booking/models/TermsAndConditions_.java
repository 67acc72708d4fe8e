/*
 * Provides a single process-wide TermsAndConditions instance tied to the application context. Only
 * the first call to getInstance_ builds it, with the view-change notifier set to null while init_
 * runs and the previous notifier restored afterwards.
 */
package cl.recorrido.booking.models;

import android.content.Context;

import cl.recorrido.booking.annotations.APICall;

import org.androidannotations.api.view.OnViewChangedNotifier;

@APICall(value = "infos/terms_and_conditions.json")
public final class TermsAndConditions_ extends TermsAndConditions
{

    private Context context_;
    private Object rootFragment_;

    /**
     * Once created it is never reset, so contexts passed on later calls are ignored.
     */
    private static TermsAndConditions_ instance_;

    private TermsAndConditions_(Context context)
    {
        context_ = context;
    }

    private TermsAndConditions_(Context context, Object rootFragment)
    {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static TermsAndConditions_ getInstance_(Context context)
    {
        if (instance_ == null)
        {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new TermsAndConditions_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_()
    {
    }

}
