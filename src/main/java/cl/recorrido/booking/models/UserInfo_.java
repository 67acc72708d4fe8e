/*
 * Supplies the single process-wide UserInfo, built on the first request with the application
 * context and wired to the shared RecorridoAPIService and CachedDataProvider instances.
 */
package cl.recorrido.booking.models;

import android.content.Context;

import cl.recorrido.booking.cache.CachedDataProvider_;
import cl.recorrido.booking.service.RecorridoAPIService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserInfo_ extends UserInfo
{

    private Context context_;
    private Object rootFragment_;

    private static UserInfo_ instance_;

    private UserInfo_(Context context)
    {
        context_ = context;
    }

    private UserInfo_(Context context, Object rootFragment)
    {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static UserInfo_ getInstance_(Context context)
    {
        if (instance_ == null)
        {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new UserInfo_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Fills the public fields that UserInfo's network and avatar methods use. A UserInfo made with
     * new rather than getInstance_ has both fields null.
     */
    private void init_()
    {
        apiService = RecorridoAPIService_.getInstance_(context_);
        cachedDataProvider = CachedDataProvider_.getInstance_(context_);
    }

}
