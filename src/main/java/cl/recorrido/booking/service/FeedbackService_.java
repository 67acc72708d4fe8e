/*
 * Process-wide singleton around FeedbackService that wires its dependencies and moves UI work onto
 * the main thread. getInstance_ builds the instance once from the application context and runs
 * init_, filling apiService, infos and settingSrv from their own singletons. The four UI methods
 * it overrides post the inherited call to the UI thread through UiThreadExecutor with no delay and
 * return at once. Callers may use them from any thread, but the work runs later.
 */
package cl.recorrido.booking.service;

import android.content.Context;
import android.view.View;

import cl.recorrido.booking.models.Infos_;
import cl.recorrido.booking.util.settings.SettingSrv_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FeedbackService_
    extends FeedbackService
{

    private Context context_;
    private Object rootFragment_;
    private static FeedbackService_ instance_;

    private FeedbackService_(Context context) {
        context_ = context;
    }

    private FeedbackService_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static FeedbackService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier in use is set aside while the instance is built and restored
            // afterwards, so a caller's notifier is left as it was.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is kept rather than the caller's, so the singleton holds no
            // activity; later calls ignore the context argument.
            instance_ = new FeedbackService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        apiService = RecorridoAPIService_.getInstance_(context_);
        infos = Infos_.getInstance_(context_);
        settingSrv = SettingSrv_.getInstance_(context_);
    }

    @Override
    public void showBanner() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
            FeedbackService_.super.showBanner();
            }
        }
        , 0);
    }

    @Override
    public void showFeedbackPage(final View view) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
            FeedbackService_.super.showFeedbackPage(view);
            }
        }
        , 0);
    }

    @Override
    public void setRaiting(final int rating) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
            FeedbackService_.super.setRaiting(rating);
            }
        }
        , 0);
    }

    @Override
    public void updateFeedbackBannerForState(final FeedbackService.BannerState bannerState) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
            FeedbackService_.super.updateFeedbackBannerForState(bannerState);
            }
        }
        , 0);
    }

}
