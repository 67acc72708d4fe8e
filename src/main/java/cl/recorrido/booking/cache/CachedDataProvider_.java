/*
 * Subclass that gives the provider a single process-wide instance, fills its four dependency
 * fields and moves the image-callback methods onto other threads. The first getInstance_ call
 * builds the instance from the application context and runs init_, and later calls return that
 * same object. getImageWithCallback hands the blocking base lookup to a background executor. When
 * that lookup finishes, the base method calls receiveImageCallback, whose override posts the
 * result to the UI thread.
 */
package cl.recorrido.booking.cache;

import android.content.Context;
import android.graphics.drawable.Drawable;

import cl.recorrido.booking.db.DatabaseHelper_;
import cl.recorrido.booking.models.GeneralInfos_;
import cl.recorrido.booking.models.ImageResource;
import cl.recorrido.booking.promotion.PromoHelper_;
import cl.recorrido.booking.service.RecorridoAPIService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CachedDataProvider_
    extends CachedDataProvider
{

    private Context context_;
    private Object rootFragment_;
    private static CachedDataProvider_ instance_;

    public static CachedDataProvider_ getInstance_(Context context) {
        if (instance_ == null) {
            // The active notifier is set to null while the instance is built and restored
            // afterwards, so building it does not report to the notifier of whatever view
            // triggered it.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Keeping the application context rather than the caller's context stops the
            // long-lived instance from holding on to an activity.
            instance_ = new CachedDataProvider_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private CachedDataProvider_(Context context) {
        context_ = context;
    }

    private CachedDataProvider_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    private void init_() {
        // Each dependency comes from its own getInstance_ accessor, and this must run before any
        // base method reads these fields.
        apiService = RecorridoAPIService_.getInstance_(context_);
        dbHelper = DatabaseHelper_.getInstance_(context_);
        generalInfos = GeneralInfos_.getInstance_(context_);
        promoHelper = PromoHelper_.getInstance_(context_);
    }

    @Override
    public void receiveImageCallback(final ReceivesCachedImage callback, final Drawable d, final ImageResource ir) {
        // A zero-delay post to the UI thread, so callback.receiveImage runs there even when called
        // from the background task below.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                CachedDataProvider_.super.receiveImageCallback(callback, d, ir);
            }
        }
        , 0L);
    }

    @Override
    public void getImageWithCallback(final ImageResource imageResource, final ReceivesCachedImage callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    // The base method may block while the image downloads, which is why
                    // getImageOrCallback can return null at once.
                    CachedDataProvider_.super.getImageWithCallback(imageResource, callback);
                } catch (Throwable e) {
                    // Any Throwable is passed to the default uncaught-exception handler with the
                    // worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
