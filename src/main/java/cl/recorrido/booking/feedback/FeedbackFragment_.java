/*
 * Adds AndroidAnnotations wiring to FeedbackFragment. onCreate injects resource strings and
 * service instances before the base onCreate runs, and onCreateView inflates the feedback layout
 * when the base supplies no view. onCreate registers this object with its own
 * OnViewChangedNotifier, and onViewCreated fires that notifier; onViewChanged then looks up each
 * view, attaches the click listeners, and finally runs sendFirebaseEvent() and init(). The base's
 * dialog, error and progress methods are re-posted to the main thread, while sendFeedback and
 * sendFirebaseEvent(name, params) run on a background executor. Instances should come from
 * builder(), so that this subclass is created rather than the bare base.
 */
package cl.recorrido.booking.feedback;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public final class FeedbackFragment_
    extends FeedbackFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance. onCreate makes it the current notifier so that init_
     * registers this fragment with it, and onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view returned from onCreateView. It is null before that call and after onDestroyView,
     * and internalFindViewById then returns null.
     */
    private View contentView_;
    /**
     * Backs BeanHolder with one value per class key. putBean with an existing key replaces the
     * earlier value.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current before, so it can be restored
        // after super.onCreate. Without the swap, the registration in init_ would not land on
        // onViewChangedNotifier_, and onViewChanged would not be reached through it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the resource strings and service fields are already
        // set when the base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back the previously current notifier, so registrations made after this onCreate do
        // not go to this fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // With no root view, every lookup yields null instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base may supply its own view; feedback_fr is inflated only when it returns null.
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.feedback_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root and every bound view lets the destroyed hierarchy be freed while the
        // fragment instance lives on, for example on the back stack. onViewChanged binds them
        // again when a new view is created.
        contentView_ = null;
        toolbar = null;
        progressLyt = null;
        closeFeedbackBanner = null;
        ratingStarsLyt = null;
        feedbackRating1 = null;
        feedbackRating2 = null;
        feedbackRating3 = null;
        feedbackRating4 = null;
        feedbackRating5 = null;
        message = null;
        email = null;
        customerName = null;
        feedbackOptionsHeader = null;
        feedbackOptions = null;
        noCompaniesOptions = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity() is non-null here because onCreate runs after the fragment is attached.
        Resources resources_ = getActivity().getResources();
        // Registers with whichever notifier onCreate made current, which is
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        googlePlayLink = resources_.getString(R.string.google_play_link);
        feedbackOptionsArray = resources_.getStringArray(R.array.feedbackOptions);
        // Services are obtained from their getInstance_ factories, with the activity as context.
        apiService = RecorridoAPIService_.getInstance_(getActivity());
        feedbackService = FeedbackService_.getInstance_(getActivity());
        feedbackService = FeedbackService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires the notifier after the base has handled the view. onViewChanged therefore binds
        // fields against the contentView_ that onCreateView has already set.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Callers should create the fragment through this builder. It yields this subclass with its
     * arguments, and only this subclass does the binding and thread handling below.
     */
    public static FeedbackFragment_.FragmentBuilder_ builder() {
        return new FeedbackFragment_.FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> key) {
        // Returns null for a class that was never put. The cast is unchecked, so a value stored
        // under a mismatched key fails at the caller.
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup is cast to the field's type, so a view of a different class at that id
        // throws ClassCastException. An id missing from the layout leaves the field null.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.app_bar));
        progressLyt = ((FrameLayout) hasViews.internalFindViewById(R.id.wait_loading));
        closeFeedbackBanner = ((ImageButton) hasViews.internalFindViewById(R.id.close_feedback_banner));
        ratingStarsLyt = ((LinearLayout) hasViews.internalFindViewById(R.id.rating_stars));
        feedbackRating1 = ((ImageView) hasViews.internalFindViewById(R.id.feedback_rating1));
        feedbackRating2 = ((ImageView) hasViews.internalFindViewById(R.id.feedback_rating2));
        feedbackRating3 = ((ImageView) hasViews.internalFindViewById(R.id.feedback_rating3));
        feedbackRating4 = ((ImageView) hasViews.internalFindViewById(R.id.feedback_rating4));
        feedbackRating5 = ((ImageView) hasViews.internalFindViewById(R.id.feedback_rating5));
        message = ((EditText) hasViews.internalFindViewById(R.id.message));
        email = ((EditText) hasViews.internalFindViewById(R.id.email));
        customerName = ((EditText) hasViews.internalFindViewById(R.id.customer_name));
        feedbackOptionsHeader = ((TextView) hasViews.internalFindViewById(R.id.feedback_options_header));
        feedbackOptions = ((RadioGroup) hasViews.internalFindViewById(R.id.feedback_options));
        noCompaniesOptions = ((RadioButton) hasViews.internalFindViewById(R.id.feedback_option_no_companies));
        // The send button. A click goes to validateFeedbackForm, not directly to sendFeedback.
        View view_contactMail = hasViews.internalFindViewById(R.id.send_feedback_btn);
        // All five stars share feedbackStarClicked and pass the clicked view, so the handler tells
        // the stars apart by that view. A star absent from the layout simply gets no listener.
        if (feedbackRating1 != null) {
            feedbackRating1.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FeedbackFragment_.this.feedbackStarClicked(view);
                }

            });
        }
        if (feedbackRating2 != null) {
            feedbackRating2.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FeedbackFragment_.this.feedbackStarClicked(view);
                }

            });
        }
        if (feedbackRating3 != null) {
            feedbackRating3.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FeedbackFragment_.this.feedbackStarClicked(view);
                }

            });
        }
        if (feedbackRating4 != null) {
            feedbackRating4.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FeedbackFragment_.this.feedbackStarClicked(view);
                }

            });
        }
        if (feedbackRating5 != null) {
            feedbackRating5.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FeedbackFragment_.this.feedbackStarClicked(view);
                }

            });
        }
        if (view_contactMail != null) {
            view_contactMail.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FeedbackFragment_.this.validateFeedbackForm(view);
                }

            });
        }
        // These run last, after every field is bound and every listener is set, so init can use
        // the views.
        sendFirebaseEvent();
        init();
    }

    @Override
    protected void showError(final String errmsg) {
        // Posts the base call to the main thread and returns without waiting, so it may be called
        // from the background tasks below. The error appears later, not by the time this returns.
        UiThreadExecutor.runTask("", new Runnable() {


            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                FeedbackFragment_.super.showError(errmsg);
            }

        }, 0);
    }

    @Override
    protected void showError(final BaseDataModel model) {
        UiThreadExecutor.runTask("", new Runnable() {


            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                FeedbackFragment_.super.showError(model);
            }

        }, 0);
    }

    /**
     * Every showDialog overload follows the same pattern: the arguments are captured as finals and
     * the base version runs on the main thread.
     */
    @Override
    public void showDialog(final int error, final int label) {
        UiThreadExecutor.runTask("", new Runnable() {


            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                FeedbackFragment_.super.showDialog(error, label);
            }

        }, 0);
    }

    @Override
    public void showDialog(final String errmsg, final int label) {
        UiThreadExecutor.runTask("", new Runnable() {


            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                FeedbackFragment_.super.showDialog(errmsg, label);
            }

        }, 0);
    }

    @Override
    public void showDialog(final BaseDataModel model, final int label) {
        UiThreadExecutor.runTask("", new Runnable() {


            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                FeedbackFragment_.super.showDialog(model, label);
            }

        }, 0);
    }

    @Override
    public void showDialog(final String errmsg, final int label, final DialogInterface.OnClickListener action) {
        UiThreadExecutor.runTask("", new Runnable() {


            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                FeedbackFragment_.super.showDialog(errmsg, label, action);
            }

        }, 0);
    }

    @Override
    public void showDialog(final String title, final String errmsg, final int label, final DialogInterface.OnClickListener action) {
        UiThreadExecutor.runTask("", new Runnable() {


            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                FeedbackFragment_.super.showDialog(title, errmsg, label, action);
            }

        }, 0);
    }

    /**
     * Posted like the dialogs; the given serverTime is applied once the main thread reaches the
     * task.
     */
    @Override
    public void updateSessionTime(final long serverTime) {
        UiThreadExecutor.runTask("", new Runnable() {


            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                FeedbackFragment_.super.updateSessionTime(serverTime);
            }

        }, 0);
    }

    @Override
    protected void enableMarkedViews(final boolean enable, final BaseFragment fragment) {
        UiThreadExecutor.runTask("", new Runnable() {


            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                FeedbackFragment_.super.enableMarkedViews(enable, fragment);
            }

        }, 0);
    }

    @Override
    public void showFeedbackBanner(final int kindOfFB) {
        UiThreadExecutor.runTask("", new Runnable() {


            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                FeedbackFragment_.super.showFeedbackBanner(kindOfFB);
            }

        }, 0);
    }

    /**
     * Progress visibility changes are posted too, so background work can toggle the overlay
     * without touching views off the main thread.
     */
    @Override
    public void visibleProgress(final int visible) {
        UiThreadExecutor.runTask("", new Runnable() {


            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                FeedbackFragment_.super.visibleProgress(visible);
            }

        }, 0);
    }

    /**
     * The base onFeedbackSent runs on the main thread whichever thread reports completion.
     */
    @Override
    public void onFeedbackSent() {
        UiThreadExecutor.runTask("", new Runnable() {


            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                FeedbackFragment_.super.onFeedbackSent();
            }

        }, 0);
    }

    @Override
    protected void validateFeedbackForm(final View view) {
        UiThreadExecutor.runTask("", new Runnable() {


            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                FeedbackFragment_.super.validateFeedbackForm(view);
            }

        }, 0);
    }

    @Override
    protected void sendFirebaseEvent(final String name, final Bundle params) {
        // Runs the base event send on a background thread. Any Throwable is handed to the default
        // uncaught-exception handler instead of being lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FeedbackFragment_.super.sendFirebaseEvent(name, params);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void sendFeedback() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FeedbackFragment_.super.sendFeedback();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Its build creates FeedbackFragment_ and attaches the args bundle collected by
     * FragmentBuilder.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FeedbackFragment_.FragmentBuilder_, FeedbackFragment>
    {


        @Override
        public FeedbackFragment build() {
            FeedbackFragment_ fragment_ = new FeedbackFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
