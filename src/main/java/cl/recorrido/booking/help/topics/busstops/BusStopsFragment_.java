/*
 * Connects BusStopsFragment to the Android lifecycle through AndroidAnnotations. onCreate loads
 * the title string, the services and the shared Infos instance. onCreateView inflates the generic
 * help layout, and onViewCreated triggers onViewChanged, which binds the scroll view and cards,
 * sends the screen event and calls init. onDestroyView clears the bound views. The error, dialog,
 * session, banner and marked-view calls are moved onto the main thread, and the category event
 * runs on a background executor. Instances are made through builder().
 */
package cl.recorrido.booking.help.topics.busstops;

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

public final class BusStopsFragment_
    extends BusStopsFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered in init_, which here means this fragment. They are notified
     * from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Stores beans for this instance only, keyed by class. putBean with a class already present
     * replaces its bean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object> ();
    /**
     * Non-null only between onCreateView and onDestroyView. Outside that window, view lookups
     * return null.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so init_ registers with it. The previous notifier is
        // restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Fills the fields before super.onCreate runs. It calls getActivity(), so the fragment
        // must already be attached.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        // Searches only the current content view, so views are found after onCreateView and before
        // onDestroyView.
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the base class wins. Otherwise help_generic_fr is inflated without attaching
        // it to the container.
        View localContentView = super.onCreateView(inflater, container, savedInstanceState);
        if (localContentView!= null) {
            contentView_ = localContentView;
        } else {
            contentView_ = inflater.inflate(R.layout.help_generic_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
         // Drops the content view and every bound view after the base teardown. init recreates the
         // view holders on the next view, so they need no clearing here.
         super.onDestroyView();
         contentView_ = null;
         this.toolbar = null;
         this.scrollView = null;
         this.headerCard = null;
         this.listCard = null;
         this.footerCard = null;
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        // The current notifier is onViewChangedNotifier_ at this point, because onCreate set it
        // just before calling this method.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.googlePlayLink = resources_.getString(R.string.google_play_link);
        this.title = resources_.getString(R.string.topic_bus_stops);
        this.apiService = RecorridoAPIService_.getInstance_(getActivity());
        this.feedbackService = FeedbackService_.getInstance_(getActivity());
        // infos is set here, before init reads its bus operators. The list in init depends on this
        // instance being present.
        this.infos = Infos_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies after the base class has seen the view. The lookups in onViewChanged rely on
        // contentView_ having been set in onCreateView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Creates a builder whose build() returns this subclass, so the lifecycle wiring above applies
     * to it.
     */
    public static BusStopsFragment_.FragmentBuilder_ builder() {
        return new BusStopsFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public<T >T getBean(Class<T> beanClass) {
        // Returns null for an unknown class. putBean's signature keeps each stored bean matched to
        // its key class.
        return ((T) beans_.get(beanClass));
    }

    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binds the toolbar, scroll view and three cards. init wraps each card in a holder and
        // uses the scroll view without null checks, so these ids must exist in the inflated
        // layout.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.app_bar));
        scrollView = ((ParentScrollView) hasViews.internalFindViewById(R.id.scroll_view));
        headerCard = ((CardView) hasViews.internalFindViewById(R.id.text_header));
        listCard = ((CardView) hasViews.internalFindViewById(R.id.list_card));
        footerCard = ((CardView) hasViews.internalFindViewById(R.id.ask_question_cell));
        // Sends the base screen event on every view creation, before init builds the list.
        sendFirebaseEvent();
        // Must come after the bindings above, because init builds its view holders from the card
        // fields.
        init();
    }

    /**
     * Posts the base showError to the main thread with no delay and returns at once.
     */
    protected void showError(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BusStopsFragment_.super.showError(message);
            }

        }
        , 0);
    }

    protected void showError(final BaseDataModel dataModel) {
        // Same main-thread handoff, for an error carried in a data model.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BusStopsFragment_.super.showError(dataModel);
            }

        }
        , 0);
    }

    /**
     * Each showDialog overload hands its arguments unchanged to the base method, which runs on the
     * main thread.
     */
    public void showDialog(final int message, final int btnText) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BusStopsFragment_.super.showDialog(message, btnText);
            }

        }
        , 0);
    }

    public void showDialog(final String message, final int btnText) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BusStopsFragment_.super.showDialog(message, btnText);
            }

        }
        , 0);
    }

    public void showDialog(final BaseDataModel data, final int btnText) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BusStopsFragment_.super.showDialog(data, btnText);
            }

        }
        , 0);
    }

    public void showDialog(final String message, final int btnText, final DialogInterface.OnClickListener buttonListener) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BusStopsFragment_.super.showDialog(message, btnText, buttonListener);
            }

        }
        , 0);
    }

    public void showDialog(final String message, final String title, final int btnText, final DialogInterface.OnClickListener buttonListener) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BusStopsFragment_.super.showDialog(message, title, btnText, buttonListener);
            }

        }
        , 0);
    }

    public void updateSessionTime(final long newUntilDate) {
        // The session time update is posted to the main thread, with newUntilDate passed on
        // unchanged.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BusStopsFragment_.super.updateSessionTime(newUntilDate);
            }

        }
        , 0);
    }

    protected void enableMarkedViews(final boolean enabled, final BaseFragment fragment) {
        // The enabled flag and the fragment are passed to the base method on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BusStopsFragment_.super.enableMarkedViews(enabled, fragment);
            }

        }
        , 0);
    }

    public void showFeedbackBanner(final int bannerFlag) {
        // bannerFlag is passed unchanged to the base banner method, which runs on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BusStopsFragment_.super.showFeedbackBanner(bannerFlag);
            }

        }
        , 0);
    }

    protected void sendFirebaseEvent(final String category, final Bundle bundle) {
        // Sends the category event from a background executor task with no delay, so the calling
        // thread is not held up.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    BusStopsFragment_.super.sendFirebaseEvent(category, bundle);
                } catch (Throwable e) {
                    // Errors from the base call are passed to the default uncaught-exception
                    // handler of the process.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<BusStopsFragment_.FragmentBuilder_, BusStopsFragment >
    {


        @Override
        public BusStopsFragment build() {
            // Builds the subclass and sets the collected args as its fragment arguments, so the
            // system keeps them when it re-creates the fragment.
            BusStopsFragment_ fragment_ = new BusStopsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
