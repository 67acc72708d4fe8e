/*
 * Subclass that does the Android lifecycle wiring for the change-date help fragment through
 * AndroidAnnotations. onCreate resolves strings and service singletons, onCreateView inflates the
 * help_generic_fr layout, and onViewCreated fires the view notifier. That notifier's callback,
 * onViewChanged, binds the toolbar, scroll view and cards, sends the analytics event and then
 * calls init. UI methods of the base fragment are re-posted to the main thread, the Firebase event
 * is sent on a background executor, and instances are made through builder(), which passes the
 * argument bundle on.
 */
package cl.recorrido.booking.help.topics.changedate;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.help.topics.ui.ParentScrollView;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.Infos_;
import cl.recorrido.booking.service.FeedbackService_;
import cl.recorrido.booking.service.RecorridoAPIService_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChangeTicketDateFragment_
    extends ChangeTicketDateFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance; init_ registers the fragment on it, and onViewCreated fires
     * it once the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The global current notifier is swapped for this fragment's one only while init_ runs, so
        // registerOnViewChangedListener lands here; the earlier notifier is put back afterwards so
        // other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while no view exists, before onCreateView or after onDestroyView, so
        // lookups made then yield null fields.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates the shared help layout only when the base class supplies no view; attachToRoot
        // is false because the framework adds the returned view to the container itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.help_generic_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every view reference when the view is torn down, so the fragment, which can
        // outlive its view, does not keep the old hierarchy; onViewChanged rebinds them for a new
        // view.
        contentView_ = null;
        toolbar = null;
        scrollView = null;
        headerCard = null;
        listCard = null;
        footerCard = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Needs an attached activity, which holds here because onCreate runs after the fragment is
        // attached.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        googlePlayLink = resources_.getString(R.string.google_play_link);
        title = resources_.getString(R.string.change_ticket_date_title);
        apiService = RecorridoAPIService_.getInstance_(getActivity());
        feedbackService = FeedbackService_.getInstance_(getActivity());
        infos = Infos_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ChangeTicketDateFragment_.FragmentBuilder_ builder() {
        return new ChangeTicketDateFragment_.FragmentBuilder_();
    }

    /**
     * Beans stored through putBean, keyed by their class; getBean returns null for a class never
     * put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @SuppressWarnings("unchecked")
    @Override
    public <T_ extends Object > T_ getBean(Class<T_> clazz) {
        // Unchecked cast: the result is only as well typed as what putBean stored under that key.
        return ((T_) beans_.get(clazz));
    }

    @Override
    public <T_ extends Object > void putBean(Class<T_> clazz, T_ Object) {
        beans_.put(clazz, Object);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.app_bar));
        scrollView = ((ParentScrollView) hasViews.internalFindViewById(R.id.scroll_view));
        headerCard = ((CardView) hasViews.internalFindViewById(R.id.text_header));
        listCard = ((CardView) hasViews.internalFindViewById(R.id.list_card));
        footerCard = ((CardView) hasViews.internalFindViewById(R.id.ask_question_cell));
        // Views are bound before init so that init finds the scroll view and the three cards; the
        // analytics event goes out before init runs.
        sendFirebaseEvent();
        init();
    }

    @Override
    protected void showError(final String errorMessage) {
        // Hands the base showError to the main thread through UiThreadExecutor with zero delay and
        // an empty task id, so it can be called from background work.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ChangeTicketDateFragment_.super.showError(errorMessage);
            }


        }, 0L);
    }

    @Override
    protected void showError(final BaseDataModel data) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ChangeTicketDateFragment_.super.showError(data);
            }


        }, 0L);
    }

    @Override
    public void showDialog(final int msgResId, final int btnResId) {
        // Like showError, each showDialog overload, updateSessionTime, enableMarkedViews and
        // showFeedbackBanner below only forward their final arguments to the base method on the
        // main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ChangeTicketDateFragment_.super.showDialog(msgResId, btnResId);
            }


        }, 0L);
    }

    @Override
    public void showDialog(final String message, final int btnResId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ChangeTicketDateFragment_.super.showDialog(message, btnResId);
            }


        }, 0L);
    }

    @Override
    public void showDialog(final BaseDataModel data, final int btnResId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ChangeTicketDateFragment_.super.showDialog(data, btnResId);
            }


        }, 0L);
    }

    @Override
    public void showDialog(final String message, final int btnResId, final DialogInterface.OnClickListener lstn) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ChangeTicketDateFragment_.super.showDialog(message, btnResId, lstn);
            }


        }, 0L);
    }

    @Override
    public void showDialog(final String message, final String title, final int btnResId, final DialogInterface.OnClickListener lstn) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ChangeTicketDateFragment_.super.showDialog(message, title, btnResId, lstn);
            }


        }, 0L);
    }

    @Override
    public void updateSessionTime(final long expiresIn) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ChangeTicketDateFragment_.super.updateSessionTime(expiresIn);
            }


        }, 0L);
    }

    @Override
    protected void enableMarkedViews(final boolean enable, final BaseFragment fragm) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ChangeTicketDateFragment_.super.enableMarkedViews(enable, fragm);
            }


        }, 0L);
    }

    @Override
    public void showFeedbackBanner(final int requestCode) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ChangeTicketDateFragment_.super.showFeedbackBanner(requestCode);
            }


        }, 0L);
    }

    @Override
    protected void sendFirebaseEvent(final String event, final Bundle bundle) {
        // Sends the event in a background executor task with no delay and empty id and serial, so
        // the caller does not wait for it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ChangeTicketDateFragment_.super.sendFirebaseEvent(event, bundle);
                } catch (Throwable e) {
                    // Any failure, errors included, goes to the default uncaught exception handler
                    // instead of ending silently inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }


        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ChangeTicketDateFragment_.FragmentBuilder_, ChangeTicketDateFragment>
    {


        @Override
        public ChangeTicketDateFragment build() {
            // Builds this subclass rather than the base type, so the wiring above takes part; args
            // is the bundle collected through the FragmentBuilder methods.
            ChangeTicketDateFragment_ fragment_ = new ChangeTicketDateFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
