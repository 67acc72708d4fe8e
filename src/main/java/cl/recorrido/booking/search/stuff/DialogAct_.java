/*
 * Extends DialogAct to wire it into the AndroidAnnotations view-change mechanism and to offer
 * intent builders for launching it. onCreate registers the activity as a view-change listener and
 * then sets an empty layout. That setContentView call fires the notifier, whose callback runs
 * init() and shows the dialog. It also keeps a per-activity bean map keyed by class.
 */
package cl.recorrido.booking.search.stuff;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import cl.recorrido.booking.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DialogAct_
    extends DialogAct
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this activity. Every setContentView overload fires it, and each firing
     * reaches onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener is static and registers on whichever notifier is current,
        // so this notifier is swapped in first and the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires the notifier, which shows the dialog. Any later setContentView
        // call would run init() again and show a second dialog.
        setContentView(R.layout.empty);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static cl.recorrido.booking.search.stuff.DialogAct_.IntentBuilder_ intent(Context context) {
        return new cl.recorrido.booking.search.stuff.DialogAct_.IntentBuilder_(context);
    }

    public static cl.recorrido.booking.search.stuff.DialogAct_.IntentBuilder_ intent(Fragment fragment) {
        return new cl.recorrido.booking.search.stuff.DialogAct_.IntentBuilder_(fragment);
    }

    public static cl.recorrido.booking.search.stuff.DialogAct_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new cl.recorrido.booking.search.stuff.DialogAct_.IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        // Returns null for a class that has no bean stored.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T>
    void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Shows the dialog each time the content view changes.
        init();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<DialogAct_.IntentBuilder_>
    {

        private androidx.fragment.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, DialogAct_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), DialogAct_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), DialogAct_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Picks the launcher in order: support fragment first, then platform fragment, then
            // the context itself. On the support fragment path lastOptions are not passed.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    // An Activity context starts for a result through ActivityCompat with the
                    // stored options.
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context can only start the activity, so requestCode is
                        // not used and no result comes back.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
