/*
 * Connects QuestionsFragment to the Android lifecycle through AndroidAnnotations. onCreate loads
 * the string resources and the two services, and onCreateView inflates the question layout.
 * onViewCreated then triggers onViewChanged, which finds the views, sends the screen event and
 * calls init. onDestroyView clears the view fields again. The error, dialog, session, banner and
 * marked-view calls are moved onto the main thread, and the category event runs on a background
 * executor. Instances are made through builder().
 */
package cl.recorrido.booking.help.topics.addtional;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.models.BaseDataModel;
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

public final class QuestionsFragment_
    extends QuestionsFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered during init_. onViewCreated tells this notifier to notify
     * them, which here means this fragment itself.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Stores beans for this instance only, keyed by class, for getBean and putBean. A second
     * putBean with the same class replaces the earlier bean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object> ();
    /**
     * Root view of the current view lifecycle. It is null before onCreateView and after
     * onDestroyView, so internalFindViewById returns null at those times.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one, so the registerOnViewChangedListener
        // call inside init_ attaches to it. The previous notifier is kept so it can be put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the fields are already set when the base onCreate runs.
        // It reads getActivity().getResources(), so the fragment must already be attached to an
        // activity.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back the earlier notifier, so later registrations elsewhere do not land on this
        // fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Reads the field once into a local, so the null check and the lookup use the same view.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the base class returns a view, that view is used as is. Otherwise help_question_fr is
        // inflated with attachToRoot set to false, which leaves attaching to the fragment manager.
        View localContentView = super.onCreateView(inflater, container, savedInstanceState);
        if (localContentView!= null) {
            contentView_ = localContentView;
        } else {
            contentView_ = inflater.inflate(R.layout.help_question_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
         // The base teardown runs first. Then every view reference is dropped, so the old view
         // tree is not kept while the fragment itself lives on, for example on the back stack.
         super.onDestroyView();
         contentView_ = null;
         this.toolbar = null;
         this.helpCal = null;
         this.header = null;
         this.helpMailText = null;
         this.headerQuestion = null;
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        // Registers with whichever notifier is current. That is onViewChangedNotifier_, because
        // onCreate swapped it in just before calling this method.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.googlePlayLink = resources_.getString(R.string.google_play_link);
        this.titleOtherQuestion = resources_.getString(R.string.topic_other_questions);
        this.titleClaims = resources_.getString(R.string.topic_claims);
        this.headerOtherQuestion = resources_.getString(R.string.topic_other_questions_header);
        this.headerClaims = resources_.getString(R.string.topic_claims_header);
        this.writeUs = resources_.getString(R.string.topic_write_us);
        this.apiService = RecorridoAPIService_.getInstance_(getActivity());
        this.feedbackService = FeedbackService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged after the base class has handled the view. contentView_ was already
        // set in onCreateView, so the id lookups there find the inflated views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * The builder returns this subclass typed as QuestionsFragment. To show the other-questions
     * texts, the caller must call setOtherQuestion on the result before its view is created.
     */
    public static QuestionsFragment_.FragmentBuilder_ builder() {
        return new QuestionsFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public<T >T getBean(Class<T> beanClass) {
        // Returns null for a class that was never put. putBean's signature ties each bean to its
        // key class, which keeps this unchecked cast consistent.
        return ((T) beans_.get(beanClass));
    }

    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The lookups go through internalFindViewById, so they search the layout inflated in
        // onCreateView. These ids must exist there, because init uses the bound fields without
        // null checks.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.app_bar));
        helpCal = ((LinearLayout) hasViews.internalFindViewById(R.id.help_call));
        header = ((TextView) hasViews.internalFindViewById(R.id.text));
        helpMailText = ((TextView) hasViews.internalFindViewById(R.id.help_mail_text));
        headerQuestion = ((TextView) hasViews.internalFindViewById(R.id.header));
        // The no-argument sendFirebaseEvent is inherited from the base class. It runs before init,
        // once for each view creation.
        sendFirebaseEvent();
        // init runs last because it reads both the views bound just above and the strings loaded
        // in init_.
        init();
    }

    /**
     * Posts the base showError to the main thread through UiThreadExecutor with no delay and
     * returns at once, so it can be called from a background thread.
     */
    protected void showError(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                QuestionsFragment_.super.showError(message);
            }

        }
        , 0);
    }

    protected void showError(final BaseDataModel dataModel) {
        // Uses the same main-thread handoff as the String overload, here for a data model.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                QuestionsFragment_.super.showError(dataModel);
            }

        }
        , 0);
    }

    /**
     * Each showDialog overload posts the matching base-class call to the main thread and returns
     * at once. The dialog therefore appears after the caller has continued.
     */
    public void showDialog(final int message, final int btnText) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                QuestionsFragment_.super.showDialog(message, btnText);
            }

        }
        , 0);
    }

    public void showDialog(final String message, final int btnText) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                QuestionsFragment_.super.showDialog(message, btnText);
            }

        }
        , 0);
    }

    public void showDialog(final BaseDataModel data, final int btnText) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                QuestionsFragment_.super.showDialog(data, btnText);
            }

        }
        , 0);
    }

    public void showDialog(final String message, final int btnText, final DialogInterface.OnClickListener buttonListener) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                QuestionsFragment_.super.showDialog(message, btnText, buttonListener);
            }

        }
        , 0);
    }

    public void showDialog(final String message, final String title, final int btnText, final DialogInterface.OnClickListener buttonListener) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                QuestionsFragment_.super.showDialog(message, title, btnText, buttonListener);
            }

        }
        , 0);
    }

    /**
     * The session time update is also moved onto the main thread, with newUntilDate passed on
     * unchanged.
     */
    public void updateSessionTime(final long newUntilDate) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                QuestionsFragment_.super.updateSessionTime(newUntilDate);
            }

        }
        , 0);
    }

    /**
     * The enabled flag and the target fragment are passed to the base method, which runs on the
     * main thread.
     */
    protected void enableMarkedViews(final boolean enabled, final BaseFragment fragment) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                QuestionsFragment_.super.enableMarkedViews(enabled, fragment);
            }

        }
        , 0);
    }

    public void showFeedbackBanner(final int bannerFlag) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                QuestionsFragment_.super.showFeedbackBanner(bannerFlag);
            }

        }
        , 0);
    }

    protected void sendFirebaseEvent(final String category, final Bundle bundle) {
        // Runs the base event call as a background executor task with zero delay, so the caller
        // does not wait for the event to be sent.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    QuestionsFragment_.super.sendFirebaseEvent(category, bundle);
                } catch (Throwable e) {
                    // Anything thrown inside the task goes to the default uncaught-exception
                    // handler instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Carries arguments in args and builds QuestionsFragment_, the class that performs the
     * lifecycle wiring above.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<QuestionsFragment_.FragmentBuilder_, QuestionsFragment >
    {


        @Override
        public QuestionsFragment build() {
            QuestionsFragment_ fragment_ = new QuestionsFragment_();
            // args comes from the FragmentBuilder base class. Set as fragment arguments, the
            // values are kept when the system re-creates the fragment.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
