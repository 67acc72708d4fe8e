/*
 * Generated AndroidAnnotations subclass that keeps a single BookingService per process, created
 * lazily with the application context. init_ fills the three dependencies from their own
 * singletons, so this service shares its API client and authentication state with the other
 * generated services.
 */
package cl.recorrido.booking.search.service;

import android.content.Context;

import cl.recorrido.booking.search.stuff.SearchParam_;
import cl.recorrido.booking.service.RecorridoAPIService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BookingService_
    extends BookingService
{

    private Context context_;
    private Object rootFragment_;
    private static BookingService_ instance_;

    private BookingService_(Context context) {
        context_ = context;
    }

    private BookingService_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static BookingService_ getInstance_(Context context) {
        if (instance_ == null) {
            // Clearing the notifier while the bean is built keeps it from hooking into any view
            // being set up; the previous notifier is restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new BookingService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        apiService = RecorridoAPIService_.getInstance_(context_);
        authService = AuthentificationSetvice_.getInstance_(context_);
        searchParam = SearchParam_.getInstance_(context_);
    }

}
