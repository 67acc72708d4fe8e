/*
 * Wires PointsAct to AndroidAnnotations. It fills resources and service singletons before
 * creation, sets the drawer layout, and binds its views. Network and logout work moves to a
 * background executor, while UI methods run on the main thread. Every setContentView variant
 * notifies onViewChanged, which binds the drawer, toolbar, navigation list, progress overlay and
 * main container, then calls init and afterViews. Outside code starts the screen through the
 * intent builders, which choose how to launch based on whether a fragment or a context is given.
 */
package cl.recorrido.booking.userpoints;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import cl.recorrido.booking.R;
import cl.recorrido.booking.cache.CachedDataProvider_;
import cl.recorrido.booking.landing.LandingHelper_;
import cl.recorrido.booking.models.UserCoupons;
import cl.recorrido.booking.models.UserInfo_;
import cl.recorrido.booking.promotion.PromoHelper_;
import cl.recorrido.booking.search.service.AuthentificationSetvice_;
import cl.recorrido.booking.service.RecorridoAPIService_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PointsAct_
	extends PointsAct
	implements HasViews, OnViewChangedListener, BeanHolder {

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// init_ registers this activity on whichever notifier is current, so this instance's
		// notifier is installed for that call and the previous one is put back afterwards.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		// Runs with the fields from init_ already set, including actionBarTitle and the services
		// PointsAct uses.
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// Called after the notifier is restored. It still reaches onViewChanged, because the
		// override notifies this instance's own notifier directly.
		setContentView(R.layout.base_drawer_act);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		// Unchecked cast to the type the caller expects; a wrong type fails at the cast in
		// onViewChanged.
		return ((T) findViewById(id));
	}

	private void init_(Bundle savedInstanceState) {
		Resources resources_ = getResources();
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		buildLabel = resources_.getString(R.string.drawer_build_label);
		googlePlayLink = resources_.getString(R.string.google_play_link);
		actionBarTitle = resources_.getString(R.string.nav_points);
		apiService = RecorridoAPIService_.getInstance_(this);
		authService = AuthentificationSetvice_.getInstance_(this);
		userInfo = UserInfo_.getInstance_(this);
		promoHelper = PromoHelper_.getInstance_(this);
		landingHelper = LandingHelper_.getInstance_(this);
		cachedDataProvider = CachedDataProvider_.getInstance_(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Binding happens after the content is set, so findViewById can see the new layout.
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

	/**
	 * Static entry points that return a builder launching PointsAct_, so the wiring in this class
	 * is what runs.
	 */
	public static PointsAct_.IntentBuilder_ intent(Context context) {
		return new PointsAct_.IntentBuilder_(context);
	}

	public static PointsAct_.IntentBuilder_ intent(Fragment fragment) {
		return new PointsAct_.IntentBuilder_(fragment);
	}

	public static PointsAct_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
		return new PointsAct_.IntentBuilder_(supportFragment);
	}

	public <T> T getBean(Class<T> beanClass) {
		// Returns null for a class that was never stored through putBean.
		return ((T) beans_.get(beanClass));
	}

	public <T> void putBean(Class<T> beanClass, T bean) {
		beans_.put(beanClass, bean);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		drawerLayout = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
		toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.app_bar));
		navRecycler = ((RecyclerView) hasViews.internalFindViewById(R.id.navRecycler));
		progressLayout = ((FrameLayout) hasViews.internalFindViewById(R.id.progress_layout));
		mainContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.main_container));
		// init runs before afterViews, and both run after every field above is bound, so
		// afterViews can use mainContainer.
		init();
		afterViews();
	}

	@Override
	public void showError(final String errorMsg) {
		// Posts to the main thread with no delay, so callers on a background thread, such as
		// loadUserCoupons, can show errors.
		UiThreadExecutor.runTask("", new Runnable() {


			@Override
			public void run() {
				PointsAct_.super.showError(errorMsg);
			}
		}
			, 0);
	}

	@Override
	public void refreshDrawer() {
		UiThreadExecutor.runTask("", new Runnable() {


			@Override
			public void run() {
				PointsAct_.super.refreshDrawer();
			}
		}
			, 0);
	}

	@Override
	public void showDialog(final int messageId, final int titleId) {
		UiThreadExecutor.runTask("", new Runnable() {


			@Override
			public void run() {
				PointsAct_.super.showDialog(messageId, titleId);
			}
		}
			, 0);
	}

	@Override
	public void showDialog(final String msg, final int titleId) {
		UiThreadExecutor.runTask("", new Runnable() {


			@Override
			public void run() {
				PointsAct_.super.showDialog(msg, titleId);
			}
		}
			, 0);
	}

	@Override
	public void showDialog(final String msg, final int titleId, final DialogInterface.OnClickListener listener) {
		UiThreadExecutor.runTask("", new Runnable() {


			@Override
			public void run() {
				PointsAct_.super.showDialog(msg, titleId, listener);
			}
		}
			, 0);
	}

	@Override
	public void showDialog(final String msg, final String title, final int titleId, final DialogInterface.OnClickListener listener) {
		UiThreadExecutor.runTask("", new Runnable() {


			@Override
			public void run() {
				PointsAct_.super.showDialog(msg, title, titleId, listener);
			}
		}
			, 0);
	}

	@Override
	public void showDialog(final String msg, final String title, final int titleId, final DialogInterface.OnClickListener listener, final boolean cancelable) {
		UiThreadExecutor.runTask("", new Runnable() {


			@Override
			public void run() {
				PointsAct_.super.showDialog(msg, title, titleId, listener, cancelable);
			}
		}
			, 0);
	}

	@Override
	public void showProgressLayout() {
		// Lets loadUserCoupons, which runs in the background, toggle the progress overlay.
		UiThreadExecutor.runTask("", new Runnable() {


			@Override
			public void run() {
				PointsAct_.super.showProgressLayout();
			}
		}
			, 0);
	}

	@Override
	public void hideProgressLayout() {
		UiThreadExecutor.runTask("", new Runnable() {


			@Override
			public void run() {
				PointsAct_.super.hideProgressLayout();
			}
		}
			, 0);
	}

	@Override
	public void keepScreenOn(final boolean keepItOn) {
		UiThreadExecutor.runTask("", new Runnable() {


			@Override
			public void run() {
				PointsAct_.super.keepScreenOn(keepItOn);
			}
		}
			, 0);
	}

	@Override
	public void updateCoupons(final UserCoupons userCoupons) {
		// Pager updates reach the main thread here, after the background load has built
		// userCoupons.
		UiThreadExecutor.runTask("", new Runnable() {


			@Override
			public void run() {
				PointsAct_.super.updateCoupons(userCoupons);
			}
		}
			, 0);
	}

	@Override
	public void doLogOut(final boolean invalidateToken) {
		// Runs off the main thread; a Throwable goes to the default uncaught-exception handler.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


			@Override
			public void execute() {
				try {
					PointsAct_.super.doLogOut(invalidateToken);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	protected void loadUserCoupons() {
		// Moves the whole load, including the network request, off the main thread, so onResume
		// returns before the data arrives.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


			@Override
			public void execute() {
				try {
					PointsAct_.super.loadUserCoupons();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	public static class IntentBuilder_
		extends ActivityIntentBuilder<PointsAct_.IntentBuilder_> {

		/**
		 * At most one of these is set, depending on the constructor used; both null means a plain
		 * context.
		 */
		private Fragment fragment_;
		private androidx.fragment.app.Fragment fragmentSupport_;

		public IntentBuilder_(Context context) {
			super(context, PointsAct_.class);
		}

		public IntentBuilder_(Fragment fragment) {
			// fragment.getActivity() must be non-null, so the fragment must be attached when the
			// builder is created.
			super(fragment.getActivity(), PointsAct_.class);
			fragment_ = fragment;
		}

		public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
			super(fragment.getActivity(), PointsAct_.class);
			fragmentSupport_ = fragment;
		}

		@Override
		public PostActivityStarter startForResult(int requestCode) {
			// A support fragment takes priority, then a platform fragment, then the context, so
			// the result returns to whoever started the screen.
			if (fragmentSupport_ != null) {
				fragmentSupport_.startActivityForResult(intent, requestCode);
			} else {
				if (fragment_ != null) {
					fragment_.startActivityForResult(intent, requestCode, lastOptions);
				} else {
					if (context instanceof Activity) {
						ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
					} else {
						// A context that is not an Activity cannot receive a result, so
						// requestCode is dropped and the screen is simply started.
						context.startActivity(intent, lastOptions);
					}
				}
			}
			return new PostActivityStarter(context);
		}

	}
}
