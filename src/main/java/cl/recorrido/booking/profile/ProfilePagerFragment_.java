/*
 * Extends ProfilePagerFragment with its lifecycle wiring. onCreate fills tabTitles, googlePlayLink
 * and the two service fields before the parent's onCreate runs. onCreateView supplies the pager_fr
 * layout when the parent returns no view, and onViewCreated triggers onViewChanged, which binds
 * the toolbar, tabs and pager and then calls the parent's init. UI-facing parent methods are
 * re-routed to the main thread through UiThreadExecutor, and the two-argument sendFirebaseEvent to
 * BackgroundExecutor. onDestroyView clears the three view fields, and they are bound again for the
 * next view.
 */
package cl.recorrido.booking.profile;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public final class ProfilePagerFragment_
    extends ProfilePagerFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered while onCreate has it installed, including this fragment
     * through init_; onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current while init_ registers listeners, then restores
        // the previous one so setup elsewhere is unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ precedes super.onCreate, so tabTitles and the services are already set when the
        // parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView; otherwise it searches the
        // current tree, yielding null for absent ids, through an unchecked cast.
        return (contentView_ == null)?null:(T) contentView_.findViewById(id);
    }

    public static ProfilePagerFragment_.FragmentBuilder_ builder() {
        return new ProfilePagerFragment_.FragmentBuilder_();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view takes precedence; pager_fr is inflated only when it is null, with
        // attachToRoot false because the fragment manager attaches the returned view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.pager_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the root and the three view fields so the fragment keeps no link to the destroyed
        // views; code using them before the next onViewCreated sees null.
        contentView_ = null;
        toolbar = null;
        tabs = null;
        pager = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity() is dereferenced directly, so this relies on the fragment being attached,
        // which holds while onCreate runs.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        googlePlayLink = resources_.getString(R.string.google_play_link);
        // These strings are the titles initAdapter hands to CustomViewPagerAdapter, matched to
        // pages by position.
        tabTitles = resources_.getStringArray(R.array.profileTabs);
        apiService = RecorridoAPIService_.getInstance_(getActivity());
        feedbackService = FeedbackService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged after the parent's onViewCreated, with contentView_ already set by
        // onCreateView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T> T getBean(Class<T> key) {
        // Returns null for a class never stored; the cast trusts putBean to have paired key and
        // value types.
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        // Storing again under the same class replaces the earlier value.
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = hasViews.internalFindViewById(R.id.app_bar);
        tabs = hasViews.internalFindViewById(R.id.tabs);
        pager = hasViews.internalFindViewById(R.id.pager);
        // These run only after toolbar, tabs and pager are bound, and again each time a new view
        // is created.
        sendFirebaseEvent();
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ProfilePagerFragment_.FragmentBuilder_, ProfilePagerFragment>
    {


        @Override
        public ProfilePagerFragment build() {
            // Always builds this subclass, attaching the builder's argument Bundle so
            // getArguments() returns it.
            ProfilePagerFragment_ fragment_ = new ProfilePagerFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

    /**
     * This and every UI-facing override below post the parent call to the main thread with no
     * delay and return at once, so callers may be on any thread.
     */
    protected void showError(String msge_)  {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ProfilePagerFragment_.super.showError(msge_);
            }
        }
        , 0);
    }

    protected void showError(BaseDataModel bdm_)  {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ProfilePagerFragment_.super.showError(bdm_);
            }
        }
        , 0);
    }

    public void showDialog(int messageId, int buttonLabelId)  {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ProfilePagerFragment_.super.showDialog(messageId, buttonLabelId);
            }
        }
        , 0);
    }

    public void showDialog(String massage, int buttonLabelId)  {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ProfilePagerFragment_.super.showDialog(massage, buttonLabelId);
            }
        }
        , 0);
    }

    public void showDialog(BaseDataModel bdm_, int buttonLabelId)  {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ProfilePagerFragment_.super.showDialog(bdm_, buttonLabelId);
            }
        }
        , 0);
    }

    public void showDialog(String msge_, int buttonLabelId, DialogInterface.OnClickListener onClick)  {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ProfilePagerFragment_.super.showDialog(msge_, buttonLabelId, onClick);
            }
        }
        , 0);
    }

    public void showDialog(String message, String title, int buttonLabelId, DialogInterface.OnClickListener onClick)  {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ProfilePagerFragment_.super.showDialog(message, title, buttonLabelId, onClick);
            }
        }
        , 0);
    }

    public void updateSessionTime(long time)  {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ProfilePagerFragment_.super.updateSessionTime(time);
            }
        }
        , 0);
    }

    protected void enableMarkedViews(boolean enable, BaseFragment target)  {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ProfilePagerFragment_.super.enableMarkedViews(enable, target);
            }
        }
        , 0);
    }

    public void showFeedbackBanner(int bannerKind)  {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ProfilePagerFragment_.super.showFeedbackBanner(bannerKind);
            }
        }
        , 0);
    }

    protected void sendFirebaseEvent(String nombreEvento, Bundle moreData)  {
        // Runs the parent's two-argument sendFirebaseEvent on a background thread so the caller
        // does not block.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    ProfilePagerFragment_.super.sendFirebaseEvent(nombreEvento, moreData);
                } catch (final Throwable e) {
                    // Any Throwable is passed to the default uncaught-exception handler, so it
                    // surfaces as a crash would instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
