/*
 * Extends ProfileFragment with the lifecycle wiring its fields and methods depend on. During
 * onCreate it fills googlePlayLink and the service and model fields from each type's getInstance_,
 * before the parent's onCreate runs. onCreateView supplies the profile_fr layout when the parent
 * returns no view. onViewCreated then triggers onViewChanged, which binds the widget fields,
 * attaches click handlers and finally calls the parent's init. Parent methods that touch the UI
 * are re-routed to the main thread through UiThreadExecutor, while sendProfileRequest and the
 * two-argument sendFirebaseEvent go to BackgroundExecutor. onDestroyView clears every bound widget
 * field, and the next view creation binds them again.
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
import cl.recorrido.booking.annotations.FirebaseAnalyticsEvent;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.Infos_;
import cl.recorrido.booking.models.UserInfo_;
import cl.recorrido.booking.service.FeedbackService_;
import cl.recorrido.booking.service.PermissionsService_;
import cl.recorrido.booking.service.RecorridoAPIService_;
import cl.recorrido.booking.util.settings.SettingSrv_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * The class-level annotation ties this fragment to the fa_event_user_account string resource, and
 * the binding step in onViewChanged ends by calling the inherited no-argument sendFirebaseEvent.
 */
@FirebaseAnalyticsEvent(R.string.fa_event_user_account)
public final class ProfileFragment_ extends ProfileFragment
    implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Collects the listeners registered while onCreate has it installed as the current notifier,
     * including this fragment itself through init_; onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view from onCreateView. It is null before that call and after onDestroyView, and in
     * those periods internalFindViewById returns null.
     */
    private View contentView_;
    /**
     * Per-instance store keyed by class, backing getBean and putBean; it starts empty.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current so registerOnViewChangedListener in init_ adds to
        // it rather than to whichever notifier was current; the saved one is restored right after,
        // leaving other fragments unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate so the injected services and googlePlayLink are already
        // set by the time the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so assigning to the wrong widget type fails with
        // ClassCastException at the caller; an id absent from the tree yields null.
        return (contentView_ == null)?null:(T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view takes precedence, and profile_fr is inflated only when it returns
        // null; attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.profile_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The parent runs first; then the root and all widget fields are cleared so the fragment,
        // which can outlive its view, keeps no reference to the destroyed hierarchy, and code
        // touching them before the next onViewCreated sees null.
        super.onDestroyView();
        contentView_ = null;
        toolbar = null;
        profilePicture = null;
        profilePictureOverlay = null;
        profilePictureIcon = null;
        profileBackgroundPicture = null;
        userName = null;
        userLastName = null;
        userBirthDate = null;
        userSex = null;
        userNationality = null;
        userMail = null;
        saveBtn = null;
        cancelBtn = null;
        passwordBtn = null;
        progressBar = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity() is dereferenced directly, so this relies on the fragment being attached,
        // which holds while onCreate runs.
        Resources resources_ = getActivity().getResources();
        // Registers with the notifier swapped in by onCreate, which is what makes onViewChanged
        // run when onViewCreated notifies.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        googlePlayLink = resources_.getString(R.string.google_play_link);
        // Each service and model field is obtained through its type's getInstance_, with the host
        // activity passed as the context.
        apiService = RecorridoAPIService_.getInstance_(getActivity());
        feedbackService = FeedbackService_.getInstance_(getActivity());
        userInfo = UserInfo_.getInstance_(getActivity());
        infos = Infos_.getInstance_(getActivity());
        settingSrv = SettingSrv_.getInstance_(getActivity());
        permissionsService = PermissionsService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // By now onCreateView has set contentView_, so every lookup made in onViewChanged resolves
        // against the freshly created layout.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ProfileFragment_.FragmentBuilder_ builder() {
        return new ProfileFragment_.FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> key) {
        // Returns null for a class never stored; the unchecked cast depends on putBean having
        // paired the key with a value of that type.
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        // Storing again under the same class replaces the earlier value.
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are bound before the handlers and init() below so those can use them; a widget
        // missing from the layout leaves its field null.
        toolbar = hasViews.internalFindViewById(R.id.app_bar);
        profilePicture = hasViews.internalFindViewById(R.id.profilePicture);
        profilePictureOverlay = hasViews.internalFindViewById(R.id.profilePictureOverlay);
        profilePictureIcon = hasViews.internalFindViewById(R.id.profilePictureIcon);
        profileBackgroundPicture = hasViews.internalFindViewById(R.id.profileBackgroundPicture);
        userName = hasViews.internalFindViewById(R.id.userFirstName);
        userLastName = hasViews.internalFindViewById(R.id.userLastName);
        userBirthDate = hasViews.internalFindViewById(R.id.userBirthDate);
        userSex = hasViews.internalFindViewById(R.id.userSex);
        userNationality = hasViews.internalFindViewById(R.id.userNationality);
        userMail = hasViews.internalFindViewById(R.id.userMail);
        saveBtn = hasViews.internalFindViewById(R.id.save_btn);
        cancelBtn = hasViews.internalFindViewById(R.id.cancel_btn);
        passwordBtn = hasViews.internalFindViewById(R.id.password_btn);
        progressBar = hasViews.internalFindViewById(R.id.load_waiter_profile);
        {
            // Each handler is attached only when its view exists, so a layout lacking one of these
            // ids skips that handler instead of throwing.
            View view = hasViews.internalFindViewById(R.id.profilePicture);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        changeProfilePicture();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.profileBackgroundPicture);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        changeProfileBackground();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.password_btn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        changePassword();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.userBirthDate);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selecTripDate();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.save_btn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveProfile();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.cancel_btn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelProfile();
                    }
                });
            }
        }
        // These run only after every field and handler is in place, and they repeat whenever a new
        // view is created, since each onViewCreated fires this method again.
        sendFirebaseEvent();
        init();
    }

    /**
     * Builder typed to ProfileFragment that always produces this subclass, so fragments made
     * through it get all the wiring above.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<ProfileFragment_.FragmentBuilder_, ProfileFragment> {


        @Override
        public ProfileFragment build() {
            ProfileFragment_ fragment_ = new ProfileFragment_();
            // args is the Bundle gathered by the FragmentBuilder parent; setting it before
            // returning makes it readable through getArguments() once the fragment is created.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

    /**
     * Hands the parent's showError to the UI thread via UiThreadExecutor with no delay, so it can
     * be called from a background thread; the parameter is captured by the Runnable.
     */
    protected void showError(String msge_)  {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ProfileFragment_.super.showError(msge_);
            }
        }
        , 0);
    }

    protected void showError(BaseDataModel bdm_)  {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ProfileFragment_.super.showError(bdm_);
            }
        }
        , 0);
    }

    /**
     * Each dialog overload and the UI methods after it follow the same pattern: the call returns
     * at once and the parent method runs later on the UI thread, so a caller cannot assume the
     * dialog or view change exists when the call returns.
     */
    public void showDialog(int messageId, int buttonLabelId)  {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ProfileFragment_.super.showDialog(messageId, buttonLabelId);
            }
        }
        , 0);
    }

    public void showDialog(String massage, int buttonLabelId)  {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ProfileFragment_.super.showDialog(massage, buttonLabelId);
            }
        }
        , 0);
    }

    public void showDialog(BaseDataModel bdm_, int buttonLabelId)  {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ProfileFragment_.super.showDialog(bdm_, buttonLabelId);
            }
        }
        , 0);
    }

    public void showDialog(String msge_, int buttonLabelId, DialogInterface.OnClickListener onClick)  {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ProfileFragment_.super.showDialog(msge_, buttonLabelId, onClick);
            }
        }
        , 0);
    }

    public void showDialog(String message, String title, int buttonLabelId, DialogInterface.OnClickListener onClick)  {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ProfileFragment_.super.showDialog(message, title, buttonLabelId, onClick);
            }
        }
        , 0);
    }

    public void updateSessionTime(long time)  {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ProfileFragment_.super.updateSessionTime(time);
            }
        }
        , 0);
    }

    protected void enableMarkedViews(boolean enable, BaseFragment target)  {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ProfileFragment_.super.enableMarkedViews(enable, target);
            }
        }
        , 0);
    }

    public void showFeedbackBanner(int bannerKind)  {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ProfileFragment_.super.showFeedbackBanner(bannerKind);
            }
        }
        , 0);
    }

    public void enableSaveCancel()  {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ProfileFragment_.super.enableSaveCancel();
            }
        }
        , 0);
    }

    public void disableSaveCancel()  {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ProfileFragment_.super.disableSaveCancel();
            }
        }
        , 0);
    }

    /**
     * afterProfileSaved and visibleProgress are likewise deferred to the UI thread, which lets
     * them be called from within the background task started by sendProfileRequest.
     */
    public void afterProfileSaved()  {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ProfileFragment_.super.afterProfileSaved();
            }
        }
        , 0);
    }

    protected void visibleProgress(boolean visibility)  {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ProfileFragment_.super.visibleProgress(visibility);
            }
        }
        , 0);
    }

    protected void sendFirebaseEvent(String nombreEvento, Bundle moreData)  {
        // Runs the parent's two-argument sendFirebaseEvent on BackgroundExecutor's thread so the
        // caller does not block.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    ProfileFragment_.super.sendFirebaseEvent(nombreEvento, moreData);
                } catch (final Throwable e) {
                    // Any Throwable is passed to the default uncaught-exception handler, so a
                    // failure is reported the way a crashing thread's would be instead of
                    // vanishing inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public void sendProfileRequest(boolean uploadImage)  {
        // The profile request, with or without the image upload, runs off the calling thread and
        // this method returns before it finishes; view updates from inside it need the UI-posted
        // overrides above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    ProfileFragment_.super.sendProfileRequest(uploadImage);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
