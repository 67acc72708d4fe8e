/*
 * Makes SignInFragment concrete. In onCreate it loads string resources, including the error texts
 * and the privacy URL, and gets the singleton services the login flow uses. It inflates
 * wizard_sign_in_fr, binds views and attaches click handlers once the view exists, then calls init
 * so the checkbox state is restored. UI-facing calls are posted to the main thread. Login, social
 * login and logged-user checks run on a background executor, with failures sent to the default
 * uncaught-exception handler.
 */
package cl.recorrido.booking.wizard;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.profile.TravelerManager_;
import cl.recorrido.booking.search.service.AuthentificationSetvice_;
import cl.recorrido.booking.service.FeedbackService_;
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
 * The interfaces let this fragment serve view lookups, receive the view-bound callback, and hold
 * per-class objects.
 */
public final class SignInFragment_ extends SignInFragment implements BeanHolder, HasViews, OnViewChangedListener {

   /**
    * Target of the registration made in init_. Notifying it in onViewCreated is what leads to
    * onViewChanged.
    */
   private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Set in onCreateView and cleared in onDestroyView. While it is null, every view lookup
     * returns null.
     */
    private View contentView_;

    /**
     * Simple class-keyed store. One entry exists per class, and a later put for the same class
     * overwrites the earlier one.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the global notifier scopes the registration in init_ to this instance, and
        // restoring it afterwards keeps that registration from leaking to other components.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Fills settingSrv and the other services before super.onCreate, and long before init
        // needs settingSrv.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Null-safe lookup. A missing root or a missing id both return null.
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the parent's view if it supplies one, and otherwise inflates the sign-in layout
        // without attaching it, leaving attachment to the fragment manager.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(cl.recorrido.booking.R.layout.wizard_sign_in_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the root and each bound widget so a destroyed hierarchy is not kept alive. All of
        // them are bound again on the next view creation.
        contentView_ = null;
        toolbar = null;
        progressBar = null;
        loginEmail = null;
        loginPassword = null;
        acceptPrivacyPolicy = null;
        loginEmalBtn = null;
        loginFbBtn = null;
        loginGoogleBtn = null;
        skipBtn = null;
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        // Registers with the notifier swapped in by onCreate, not with any global default.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        googlePlayLink = resources_.getString(R.string.google_play_link);
        textInvalidMail = resources_.getString(R.string.register_mail_incorrect);
        textInvalidPassword = resources_.getString(R.string.register_password_incorrect);
        // This is where privacyPoliceUrl gets its value. clickPrivacyPolicyLink depends on it
        // being set here first.
        privacyPoliceUrl = resources_.getString(R.string.wizard_privacy_police_url);
        apiService = RecorridoAPIService_.getInstance_(getActivity());
        feedbackService = FeedbackService_.getInstance_(getActivity());
        authService = AuthentificationSetvice_.getInstance_(getActivity());
        settingSrv = SettingSrv_.getInstance_(getActivity());
        // The traveler manager obtained here is what close() queries to decide whether to finish
        // the wizard.
        travelerManager = TravelerManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated, when contentView_ is already set, so the bindings
        // in onViewChanged can succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Returns a builder whose build() produces this subclass with the builder's arguments.
     */
    public static SignInFragment_.FragmentBuilder_ builder() {
        return new SignInFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        // Unchecked cast of the stored object. It returns null if no object was put for that
        // class.
        return ((T) beans_.get(beanClass));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Binds widgets, attaches click handlers, then sends the event and runs init. init reads
     * acceptPrivacyPolicy, so binding must come first.
     */
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(cl.recorrido.booking.R.id.app_bar));
        progressBar = ((FrameLayout) hasViews.internalFindViewById(cl.recorrido.booking.R.id.load_waiter));
        loginEmail = ((EditText) hasViews.internalFindViewById(cl.recorrido.booking.R.id.login_email));
        loginPassword = ((EditText) hasViews.internalFindViewById(cl.recorrido.booking.R.id.login_password));
        acceptPrivacyPolicy = ((CheckBox) hasViews.internalFindViewById(cl.recorrido.booking.R.id.accept_privacy_policy));
        loginEmalBtn = ((Button) hasViews.internalFindViewById(cl.recorrido.booking.R.id.login_emal_btn));
        loginFbBtn = ((Button) hasViews.internalFindViewById(cl.recorrido.booking.R.id.login_fb_btn));
        loginGoogleBtn = ((Button) hasViews.internalFindViewById(cl.recorrido.booking.R.id.login_google_btn));
        skipBtn = ((Button) hasViews.internalFindViewById(cl.recorrido.booking.R.id.skip_btn));
        // The views looked up here are only used for click handling, not stored. Each may be
        // absent from this layout.
        View view_login_btn = hasViews.internalFindViewById(cl.recorrido.booking.R.id.login_btn);
        View view_register_btn = hasViews.internalFindViewById(cl.recorrido.booking.R.id.register_btn);
        View view_fb_login = hasViews.internalFindViewById(cl.recorrido.booking.R.id.fb_login);
        View view_gplus_login = hasViews.internalFindViewById(cl.recorrido.booking.R.id.gplus_login);
        View view_password_btn = hasViews.internalFindViewById(cl.recorrido.booking.R.id.password_btn);
        View view_privacy_policy = hasViews.internalFindViewById(cl.recorrido.booking.R.id.privacy_policy);
        View view_privacy_policy_link = hasViews.internalFindViewById(cl.recorrido.booking.R.id.privacy_policy_link);
        // Every handler is attached only when its view exists, so a layout without one of these
        // ids does not cause a NullPointerException.
        if (view_login_btn!= null) {
            view_login_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Inherited email/password login, available if the layout includes the login
                    // button.
                    SignInFragment_.this.login();
                }
            });
        }
        if (view_register_btn!= null) {
            view_register_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SignInFragment_.this.goRegister();
                }
            });
        }
        if (view_fb_login!= null) {
            view_fb_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The clicked view is passed on because fbLogin takes a View.
                    SignInFragment_.this.fbLogin(view);
                }
            });
        }
        if (view_gplus_login!= null) {
            view_gplus_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SignInFragment_.this.gplusLogin(view);
                }
            });
        }
        if (view_password_btn!= null) {
            view_password_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SignInFragment_.this.forgotPassword();
                }
            });
        }
        // The wizard's own email button goes through loginWithEmail, which checks the
        // privacy-policy checkbox before replacing the fragment.
        if (loginEmalBtn!= null) {
            loginEmalBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SignInFragment_.this.loginWithEmail();
                }
            });
        }
        if (loginFbBtn!= null) {
            loginFbBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // These go through the checkbox gate before calling fbLogin.
                    SignInFragment_.this.loginWithFacebook(view);
                }
            });
        }
        if (loginGoogleBtn!= null) {
            loginGoogleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Likewise gated before calling gplusLogin.
                    SignInFragment_.this.loginWithGoogle(view);
                }
            });
        }
        if (skipBtn!= null) {
            skipBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Skip also goes through the checkbox gate and then opens the add-travelers
                    // step.
                    SignInFragment_.this.showAddTravelersFragment();
                }
            });
        }
        if (view_privacy_policy!= null) {
            view_privacy_policy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the policy text flips the checkbox, which saves the new value and
                    // updates the button alpha.
                    SignInFragment_.this.clickPrivacyPolicy();
                }
            });
        }
        if (view_privacy_policy_link!= null) {
            view_privacy_policy_link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the policy URL loaded in init_.
                    SignInFragment_.this.clickPrivacyPolicyLink();
                }
            });
        }
        // Sent before init restores the checkbox state.
        sendFirebaseEvent();
        init();
    }

    @Override
    protected void showError(final String message) {
        // The parent's showError always runs on the main thread through this queue, whatever
        // thread called it. The call returns before the error appears.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SignInFragment_.super.showError(message);
            }
        }, 0L);
    }

    @Override
    protected void showError(final BaseDataModel dataModel) {
        // Model-based errors take the same main-thread route.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SignInFragment_.super.showError(dataModel);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final int titleId, final int descriptionId) {
        // Dialog overloads are all queued on the main thread. This covers the privacy-policy
        // dialog shown from isPrivacyPolicy.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SignInFragment_.super.showDialog(titleId, descriptionId);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String title, final int descriptionId) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SignInFragment_.super.showDialog(title, descriptionId);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final BaseDataModel dataModel, final int descriptionId) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SignInFragment_.super.showDialog(dataModel, descriptionId);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String title, final int descriptionId, final DialogInterface.OnClickListener callBack) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SignInFragment_.super.showDialog(title, descriptionId, callBack);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String title, final String description, final int descriptionId, final DialogInterface.OnClickListener callBack) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SignInFragment_.super.showDialog(title, description, descriptionId, callBack);
            }
        }, 0L);
    }

    /**
     * expiresIn is captured at call time and applied later on the main thread.
     */
    @Override
    public void updateSessionTime(final long expiresIn) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SignInFragment_.super.updateSessionTime(expiresIn);
            }
        }, 0L);
    }

    @Override
    protected void enableMarkedViews(final boolean enable, final BaseFragment parentFragment) {
        // Enabling or disabling widgets is queued on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SignInFragment_.super.enableMarkedViews(enable, parentFragment);
            }
        }, 0L);
    }

    @Override
    public void showFeedbackBanner(final int parameter) {
        // The feedback banner is also shown from the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SignInFragment_.super.showFeedbackBanner(parameter);
            }
        }, 0L);
    }

    @Override
    protected void close() {
        // close replaces fragments or finishes the wizard, so it is queued on the main thread.
        // That lets it be called from the background login tasks below.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SignInFragment_.super.close();
            }
        }, 0L);
    }

    @Override
    protected void visibleProgress(final boolean visibility) {
        // Progress visibility changes go through the same main-thread queue.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SignInFragment_.super.visibleProgress(visibility);
            }
        }, 0L);
    }

    @Override
    protected void sendFirebaseEvent(final String key, final Bundle bundle) {
        // Event sending runs off the main thread. An exception is forwarded to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SignInFragment_.super.sendFirebaseEvent(key, bundle);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void doLogin() {
        // The parent's login runs on a background thread, so network work does not block the UI.
        // UI updates from it go through the main-thread overrides above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SignInFragment_.super.doLogin();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void doSocialLogin(final String key, final String value) {
        // key and value are captured and passed unchanged to the parent's social login on a
        // background thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SignInFragment_.super.doSocialLogin(key, value);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void checkLoggedUser() {
        // The logged-user check also runs in the background, and its exceptions go to the default
        // handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SignInFragment_.super.checkLoggedUser();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * build() creates SignInFragment_, not the abstract-like parent, so the built fragment gets
     * the view bindings and thread handling.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<SignInFragment_.FragmentBuilder_, SignInFragment>
    {


        @Override
        public SignInFragment build() {
            SignInFragment_ fragment_ = new SignInFragment_();
            // Arguments set on the builder are attached before the fragment is returned to be
            // added.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
