/*
 * Provides the shared base for the app's screens: a toolbar with a navigation drawer, swapping
 * fragments inside the screen, back-button handling, logout, and small dialog and window helpers.
 * onCreate builds the drawer item map and a back-stack listener, and init, which needs toolbar,
 * drawerLayout and navRecycler already set, wires the drawer toggle and adapter. onResume rebuilds
 * the map and header so they follow the current session. A drawer click only records nextActivity
 * and closes the drawer, and the toggle's close callback then starts that screen. Classes
 * annotated NoToolbarAndDrawerRequired skip all drawer setup, and every fragment is tagged
 * ACTIVE_FRAGMENT so the back logic always finds the latest one.
 */
package cl.recorrido.booking;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.recorrido.booking.annotations.NavigateToSearchAct;
import cl.recorrido.booking.annotations.NoToolbarAndDrawerRequired;
import cl.recorrido.booking.feedback.FeedbackAct_;
import cl.recorrido.booking.help.HelpAct_;
import cl.recorrido.booking.landing.LandingHelper;
import cl.recorrido.booking.login.LoginAct;
import cl.recorrido.booking.login.LoginAct_;
import cl.recorrido.booking.models.UserInfo;
import cl.recorrido.booking.navdrawer.NavDrawerAdapter;
import cl.recorrido.booking.navdrawer.NavDrawerItem;
import cl.recorrido.booking.profile.ProfileAct_;
import cl.recorrido.booking.promotion.PromoAct_;
import cl.recorrido.booking.promotion.PromoHelper;
import cl.recorrido.booking.search.SearchAct_;
import cl.recorrido.booking.search.service.AuthentificationSetvice;
import cl.recorrido.booking.service.RecorridoAPIService;
import cl.recorrido.booking.userpoints.PointsAct_;
import cl.recorrido.booking.usertickets.TicketsAct_;
import cl.recorrido.booking.usertrips.TripsAct_;
import cl.recorrido.booking.util.Strings;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class BaseActivity extends AppCompatActivity {

	/**
	 * These constants are the keys of drawerItems and the positions passed to setDrawerItemState,
	 * so each one must stay unique.
	 */
	public static int NAV_SEARCH = 1;
	public static int NAV_ACCOUNT = 2;
	public static int NAV_TRIPS = 3;
	public static int NAV_TICKETS = 4;
	public static int NAV_POINTS = 5;
	public static int NAV_REVIEW = 6;
	public static int NAV_PROMO = 7;
	public static int NAV_HELP = 8;
	public static int NAV_END_SESSION = 9;
	public static int NAV_START_SESSION = 10;


	/**
	 * Holds a title set before the toolbar exists. init applies it, but only for classes without
	 * NoToolbarAndDrawerRequired.
	 */
	private String nextTitle;
	/**
	 * Holds the screen chosen in the drawer. It is started and cleared in onDrawerClosed, so
	 * navigation waits for the close animation to finish, and closing the drawer without a choice
	 * starts nothing.
	 */
	private Class<?> nextActivity;
	/**
	 * Stores the key of the highlighted drawer item, or -1 for none. refreshDrawer uses it to
	 * restore the highlight after the map is rebuilt.
	 */
	private int activeItem = -1;

	public PromoHelper promoHelper;
	public LandingHelper landingHelper;
	public RecorridoAPIService apiService;
	public AuthentificationSetvice authService;
	public UserInfo userInfo;
    protected DrawerLayout drawerLayout;
	protected RecyclerView navRecycler;

	ActionBarDrawerToggle actionBarDrawerToggle;
	NavDrawerAdapter drawerAdapter;
	SparseArray<NavDrawerItem> drawerItems;
	/**
	 * This flag is static, so it is shared by all screens. When one screen opens another, the old
	 * one's onPause runs before the new one's onResume, so the flag ends up true.
	 */
	protected static boolean isVisible = false;
	protected Toolbar toolbar;
	protected String buildLabel;
	protected String googlePlayLink;
	protected FrameLayout progressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    // When the app is restarting, the method returns at once, so no drawer map or back-stack
	    // listener is set up for this instance.
	    if (RecorridoApp.appNeedsRestarting) {
		    RecorridoApp.restartApp(BaseActivity.this);
		    return;
	    }
        prepareDrawerItemMap();
    	getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
		    @Override public void onBackStackChanged() {
			    // The listener looks up the fragment by its shared tag, so only the fragment most
			    // recently added or replaced is told about the change.
			    Fragment fragment = getSupportFragmentManager().findFragmentByTag("ACTIVE_FRAGMENT");
				if (fragment instanceof BaseFragment) {
					((BaseFragment) fragment).onBackstackChanged();
				}
		    }});
    }

    public void init() {
        // Screens annotated NoToolbarAndDrawerRequired keep no action bar, toggle or drawer list.
        // Their drawer fields may stay unused.
        if (!getClass().isAnnotationPresent(NoToolbarAndDrawerRequired.class)) {
	        final BaseActivity context = this;
	        setSupportActionBar(toolbar);
	        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	        getSupportActionBar().setHomeButtonEnabled(true);
	        // Both string arguments are accessibility descriptions for opening and closing the
	        // drawer. The same app name is used for each.
	        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name) {
		        public void onDrawerClosed(View view) {
			        super.onDrawerClosed(view);
			        // This pairs with activitySwitch: the click stores the class, and the start
			        // happens only here. Clearing the field afterwards stops a later plain close
			        // from starting the same screen again.
			        if (nextActivity != null) {
				        Intent intent = new Intent(context, nextActivity);
				        startActivity(intent);
				        nextActivity = null;
			        }
		        }

		        public void onDrawerOpened(View drawerView) {
			        super.onDrawerOpened(drawerView);
		        }
	        };
	        drawerLayout.setDrawerListener(actionBarDrawerToggle);
	        // syncState aligns the toolbar's drawer icon with the drawer's current open or closed
	        // state.
	        actionBarDrawerToggle.syncState();

	        navRecycler.setHasFixedSize(true);
	        navRecycler.setLayoutManager(new LinearLayoutManager(this));
	        // This applies a title that setActionbarTitle saved before the toolbar was ready.
	        if (nextTitle != null) {
		        setActionbarTitle(nextTitle);
	        }
	        updateDrawerAdapter();
	        showUserData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
	    isVisible = false;
    }

    /**
     * On every resume, the drawer items and header are rebuilt, so logging in or out on another
     * screen shows up here.
     */
    @Override public void onResume() {
	    super.onResume();
	    if (RecorridoApp.appNeedsRestarting) {
		    RecorridoApp.restartApp(BaseActivity.this);
		    return;
	    }
	    isVisible = true;
	    refreshDrawer();
	    // landingHelper.clearAll runs on each resume after the drawer refresh.
	    clearLanding();
    }

    public void clearLanding() {
	    landingHelper.clearAll();
    }

	public boolean isActivityVisible() {
		return isVisible;
	}

    public void refreshDrawer() {
        if (!getClass().isAnnotationPresent(NoToolbarAndDrawerRequired.class)) {
	        // prepareDrawerItemMap creates new items that are all in the DEFAULT state, which is
	        // why the saved activeItem is set back to ACTIVE before the adapter is replaced.
	        prepareDrawerItemMap();
	        if (activeItem != -1) {
		        setDrawerItemState(activeItem, NavDrawerItem.ACTIVE);
	        }
            updateDrawerAdapter();
	        showUserData();

			// A non-empty buildLabel makes the developer label in the drawer visible. An empty or
			// null label leaves that view as it is.
			if (Strings.notEmpty(buildLabel)) {
                drawerLayout.findViewById(R.id.developer_build_label).setVisibility(View.VISIBLE);
            }
        }
    }

    public void showUserData() {
	    tuneHeader();
	    // The avatar bitmap is shown only if the profile has an avatar, a session is active, and
	    // the bitmap has loaded. If any of these fails, the chauffeur drawable is shown instead.
	    if (userInfo.getProfile().getAvatar() != null && apiService.isSessionActive() && userInfo.getAvatarBitmap() != null) {
		    setDrawerProfilePicture(new BitmapDrawable(getResources(), userInfo.getAvatarBitmap()));
	    } else {
		    setDrawerProfilePicture(getResources().getDrawable(R.drawable.chauffeur));
	    }
    }

    /**
     * Keys with no item are ignored. For example, marking NAV_PROMO as ACTIVE while no promotion
     * exists changes nothing and leaves activeItem as it was.
     */
    public void setDrawerItemState(int position, int state) {
        if (drawerItems.get(position) != null) {
            drawerItems.get(position).setState(state);
	        if (state == NavDrawerItem.ACTIVE) {
		        activeItem = position;
	        }
        }
    }

    /**
     * The header has two states. With a session, it shows an email and is not clickable. Without
     * one, it shows a sign-in prompt with a login icon and a click handler.
     */
    public void tuneHeader() {
        TextView email = (TextView) drawerLayout.findViewById(R.id.drawerEmail);
        LinearLayout emailLayout = (LinearLayout) drawerLayout.findViewById(R.id.emailLyt);
        ImageView loginIcon = (ImageView) drawerLayout.findViewById(R.id.drawerIcon);
        if (apiService.isSessionActive()) {
	        String emailContent = userInfo.getProfile().getEmail();
	        // After a social login, the email from authService.loginModel replaces the profile
	        // email.
	        if (Strings.notEmpty(authService.socialProviderId)) {
		        emailContent = authService.loginModel.getEmail();
	        }
            email.setText(emailContent);
            // The padding is wider with a session because the login icon is hidden and its space
            // is reused. Without a session, the padding leaves room for the icon.
            email.setPadding(getResources().getDimensionPixelSize(R.dimen.padding_bigger), 0, 0, 0);
            loginIcon.setVisibility(View.GONE);
            emailLayout.setOnClickListener(null);
            emailLayout.setClickable(false);
        } else {
            email.setText(getResources().getString(R.string.action_start_session_registration));
            email.setPadding(getResources().getDimensionPixelSize(R.dimen.padding_drawer_icon), 0, 0, 0);
            loginIcon.setVisibility(View.VISIBLE);
            // On the login screen itself, tapping the prompt only closes the drawer instead of
            // opening the login screen again.
            if (this instanceof LoginAct) {
                emailLayout.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        drawerLayout.closeDrawers();
                    }
                });
                emailLayout.setClickable(true);
            } else {
                emailLayout.setOnClickListener(activitySwitch(LoginAct_.class));
                emailLayout.setClickable(true);
            }
        }
    }

    public void setDrawerProfilePicture(Drawable imageResource) {
        ((CircleImageView) drawerLayout.findViewById(R.id.drawerProfile)).setImageDrawable(imageResource);
    }

	public void lockDrawer() {
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	public void unlockDrawer() {
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	/**
	 * The map is rebuilt from scratch on each call, so items appear or disappear with the session
	 * and promotion state. Ordering by key is left to the SparseArray and the adapter.
	 */
	private void prepareDrawerItemMap() {
		final BaseActivity thisActivity = this;
		drawerItems = new SparseArray<NavDrawerItem>();
		drawerItems.put(NAV_SEARCH, new NavDrawerItem(NavDrawerItemData.NAV_SEARCH_DATA, NavDrawerItem.DEFAULT, activitySwitch(SearchAct_.class)));
		// This reads the session state once and uses it only to decide on the logout item below.
		boolean isSessionActive = apiService.isSessionActive();
		drawerItems.put(NAV_ACCOUNT, new NavDrawerItem(NavDrawerItemData.NAV_ACCOUNT_DATA, NavDrawerItem.DEFAULT, activitySwitch(ProfileAct_.class)));
		drawerItems.put(NAV_TRIPS, new NavDrawerItem(NavDrawerItemData.NAV_TRIPS_DATA, NavDrawerItem.DEFAULT, activitySwitch(TripsAct_.class)));
		drawerItems.put(NAV_TICKETS, new NavDrawerItem(NavDrawerItemData.NAV_TICKETS_DATA, NavDrawerItem.DEFAULT, activitySwitch(TicketsAct_.class)));
		drawerItems.put(NAV_POINTS, new NavDrawerItem(NavDrawerItemData.NAV_POINTS_DATA, NavDrawerItem.DEFAULT, activitySwitch(PointsAct_.class)));
		drawerItems.put(NAV_REVIEW, new NavDrawerItem(NavDrawerItemData.NAV_REVIEW_DATA, NavDrawerItem.DEFAULT, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The drawer is closed right away here, because this item opens a dialog instead
				// of switching screens through nextActivity.
				drawerLayout.closeDrawers();
				new AlertDialog.Builder(thisActivity).setMessage(R.string.review_question).setTitle(R.string.nav_review).setCancelable(true)
						.setPositiveButton(R.string.action_yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// "Yes" opens googlePlayLink in any app that handles ACTION_VIEW.
								startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(googlePlayLink)));
							}
						}).setNegativeButton(R.string.action_no, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// "No" sends the user to the feedback screen instead.
								startActivity(new Intent(thisActivity, FeedbackAct_.class));
							}
						}).create().show();
			}
		}));
		// The promotion item exists only when promoHelper.exists() is true. Its extra argument
		// passes promoHelper.hasChanged() to the item.
		if (promoHelper.exists()) {
			drawerItems.put(NAV_PROMO,
					new NavDrawerItem(NavDrawerItemData.NAV_PROMO_DATA, NavDrawerItem.DEFAULT, activitySwitch(PromoAct_.class), promoHelper.hasChanged()));
		}
		drawerItems.put(NAV_HELP, new NavDrawerItem(NavDrawerItemData.NAV_HELP_DATA, NavDrawerItem.DEFAULT, activitySwitch(HelpAct_.class)));
		// The logout item is added only while a session is active. Its click calls
		// doLogOut(false), which also removes the stored credentials.
		if (isSessionActive) {
			drawerItems.put(NAV_END_SESSION, new NavDrawerItem(NavDrawerItemData.NAV_END_SESSION_DATA, NavDrawerItem.DEFAULT, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doLogOut(false);
				}
			}));
		}
	}

	/**
	 * The returned listener does not start anything itself. It relies on init having installed the
	 * toggle, whose onDrawerClosed reads nextActivity.
	 */
	public View.OnClickListener activitySwitch(final Class<?> activity) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextActivity = activity;
                drawerLayout.closeDrawers();
            }
        };
    }

    public void updateDrawerAdapter() {
        // A new adapter is built around the current map on each call, so changes to the map show
        // only after this method runs.
        drawerAdapter = new NavDrawerAdapter(drawerItems);
        navRecycler.setAdapter(drawerAdapter);
    }

    /**
     * toolbar is checked instead of the action bar: if the toolbar field is set, init is expected
     * to have made it the support action bar.
     */
    public void setActionbarTitle(String title) {
        if (toolbar != null) {
            getSupportActionBar().setTitle(title);
        } else {
            // Applied in init()
            nextTitle = title;
        }
    }

	/**
	 * The error dialog has a single accept button that closes it and can be dismissed.
	 */
	public void showError(String errorMessage) {
		showDialog(errorMessage, R.string.action_accept);
	}

    public <T extends BaseFragment> void replaceFragment(T fragment) {
		_replaceFragment(fragment, R.id.content);
    }

	public <T extends BaseFragment> void replaceRootFragment(T fragment) {
		_replaceFragment(fragment, R.id.root_content);
	}

    public <T extends BaseFragment> void replaceFragment(T fragment, int resourceId) {
		_replaceFragment(fragment, resourceId);
    }

	/**
	 * A fragment whose getFragmentBackstack() is "backstack_none" replaces the content without a
	 * back-stack entry. Any other value becomes the entry name. Exceptions from the transaction
	 * are logged, so this method never throws.
	 */
	private <T extends BaseFragment> void _replaceFragment(T fragment, int resourceId) {
		try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	        ft.replace(resourceId, fragment, "ACTIVE_FRAGMENT");
            // The fragment's getFragmentBackstack value decides whether the transaction gets a
            // back-stack entry, as described in the comment above.
            if (!Strings.equals("backstack_none", fragment.getFragmentBackstack())) {
                ft.addToBackStack(fragment.getFragmentBackstack());
            }
            // commitAllowingStateLoss lets the swap happen even after the activity state has been
            // saved. The transaction can then be lost if the system restores the activity.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            Log.e("BaseActivity", "Fragment replace failed", e);
        }
	}

    /**
     * This uses the same tag and back-stack rule as _replaceFragment, but it adds on top instead
     * of replacing. It uses plain commit with no catch, so any exception from the transaction
     * reaches the caller.
     */
    public <T extends BaseFragment> void addFragment(T fragment, int rootId) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(rootId, fragment, "ACTIVE_FRAGMENT");
	    if (!Strings.equals("backstack_none", fragment.getFragmentBackstack())) {
		    ft.addToBackStack(fragment.getFragmentBackstack());
	    }
        ft.commit();
    }

    @Override
    public void onBackPressed() {
		BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("ACTIVE_FRAGMENT");
		if (fragment != null) {
			// The toolbar switches back to its search-form look for this back-stack point before
			// any other branch runs, even when back only closes the drawer.
			if ("backstack_search_form".equals(fragment.getBackstackPoint())) {
				tuneToolbar(false);
			}
		}

	    // The branches are tried in order: close an open drawer, then pop or hand off within
	    // fragments, then go to the search screen, then finish normally.
	    if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
		    drawerLayout.closeDrawer(Gravity.START);
	    } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			// The active fragment gets isForget set before it either handles back itself or is
			// popped.
			fragment.isForget = true;
			if (fragment.isCustomBackAction()) {
				fragment.customBackPressed();
			} else {
				// This pops to the fragment's named back-stack point. When the point is null, only
				// the top entry is removed.
				popFragmentsToPoint(fragment.getBackstackPoint());
			}
	    } else if (isTaskRoot() && getClass().isAnnotationPresent(NavigateToSearchAct.class)) {
			startActivity(new Intent(this, SearchAct_.class));
			finish();
		} else {
			if (isTaskRoot()) {
				// Leaving from the task root calls doLogOut(true), which ends the session but
				// keeps the stored credentials.
				doLogOut(true);
			} else if (fragment != null) {
				fragment.isForget = true;
			}
		    super.onBackPressed();
	    }
    }

	public void popFragmentsToPoint(String backstackPoint) {
		if (backstackPoint != null) {
			// The pop includes the named entry. For example, with entries a, b, c and point "b",
			// only a remains. If no entry has that name, nothing is popped.
			getSupportFragmentManager().popBackStack(backstackPoint, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} else {
			getSupportFragmentManager().popBackStack();
		}
	}

	public void doLogOut(boolean fromBackPressed) {
		// Without an active session, the method does nothing.
		if (apiService.isSessionActive()) {
			// Only an explicit logout signs out of the social network and removes the stored
			// email, password and social_login. A logout caused by the back button keeps them.
			if (!fromBackPressed) {
				authService.doSocialNetworkSignOut();
				SharedPreferences.Editor preferenceEditable = RecorridoApp.getPreferences().edit();
				preferenceEditable.remove("email");
				preferenceEditable.remove("password");
				preferenceEditable.remove("social_login");
				// apply writes the preferences in the background, so the removal is not guaranteed
				// to be on disk when this method returns.
				preferenceEditable.apply();
			}
			// Each X_ subclass runs doLogOut off the UI thread (the sign-out goes to the network);
			// the drawer is rebuilt on the UI thread.
			authService.logout();
			// refreshDrawer touches views, so it is posted to the UI thread after logout.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshDrawer();
				}
			});
		}
	}

	/**
	 * Every showDialog overload ends in the five-argument version, with no title unless one is
	 * given and with the dialog cancelable.
	 */
	public void showDialog(int messageId, int buttonId) {
		showDialog(getString(messageId), buttonId, null);
	}

	public void showDialog(String message, int buttonId) {
		showDialog(message, buttonId, null);
	}

	public void showDialog(String message, int buttonId, DialogInterface.OnClickListener okAction) {
		showDialog(message, null, buttonId, okAction, true);
	}

	public void showDialog(String message, String title, int buttonId, DialogInterface.OnClickListener okAction) {
		showDialog(message, title, buttonId, okAction, true);
	}

	public void showDialog(String message, String title, int buttonId, DialogInterface.OnClickListener okAction, boolean isCancelable) {
		// Nothing is shown while the activity is finishing, so late callbacks do not try to attach
		// a dialog to a closing window.
		if (!isFinishing()) {
			// When no action is given, the button simply cancels the dialog.
			DialogInterface.OnClickListener action = okAction != null ? okAction : new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			};
			new AlertDialog.Builder(this).setMessage(message).setTitle(title).setCancelable(isCancelable).setPositiveButton(buttonId, action).create().show();
		}
	}

	/**
	 * progressLayout must already be set by the subclass, because this method and
	 * hideProgressLayout use it directly.
	 */
	public void showProgressLayout() {
		progressLayout.setVisibility(View.VISIBLE);
	}

	public void hideProgressLayout() {
		progressLayout.setVisibility(View.GONE);
	}

	public void openMyTrips(long scheduleId) {
		Intent tripsActIntent = new Intent(this, TripsAct_.class);
		// The schedule id is sent as a long extra under the key "BUS_SCHEDULE_ID" for the trips
		// screen to read.
		tripsActIntent.putExtra("BUS_SCHEDULE_ID", scheduleId);
		startActivity(tripsActIntent);
	}

	public void sendFirebaseEvent(String eventName, Bundle params) {
		RecorridoApp.getFirebaseAnalytics().logEvent(eventName, params);
	}

	/**
	 * This sets or clears FLAG_KEEP_SCREEN_ON on this activity's window, so the effect lasts only
	 * while the window is shown.
	 */
	public void keepScreenOn(boolean keepScreenOn) {
		if (keepScreenOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * A submitted form shows the title and hides the search logo. false does the reverse. Either
	 * view may be missing from the layout, in which case it is skipped.
	 */
	public void tuneToolbar(boolean isFormSubmited) {
		if (findViewById(R.id.title) != null) {
			findViewById(R.id.title).setVisibility(isFormSubmited ? View.VISIBLE : View.GONE);
		}
		if (findViewById(R.id.search_logo) != null) {
			findViewById(R.id.search_logo).setVisibility(isFormSubmited ? View.GONE : View.VISIBLE);
		}
	}

    /**
     * Each constant supplies Android resource ids for its drawer row. NAV_START_SESSION_DATA has
     * no matching entry in prepareDrawerItemMap.
     */
    public enum NavDrawerItemData {
        NAV_SEARCH_DATA {
            @Override
            public int getIcon() {
                return R.drawable.ic_drawer_search;
            }

            @Override
            public int getIconActive() {
                return R.drawable.ic_drawer_search_on;
            }

            @Override
            public int getLabel() {
                return R.string.nav_search;
            }
        },
        NAV_ACCOUNT_DATA {
            @Override
            public int getIcon() {
                return R.drawable.ic_drawer_account;
            }

            @Override
            public int getIconActive() {
                return R.drawable.ic_drawer_account_on;
            }

            @Override
            public int getLabel() {
                return R.string.nav_account;
            }

			@Override
			public int getIconDisabled() {
				return R.drawable.ic_drawer_account_off;
			}
        },
        NAV_TRIPS_DATA {
            @Override
            public int getIcon() {
                return R.drawable.ic_drawer_trips;
            }

            @Override
            public int getIconActive() {
                return R.drawable.ic_drawer_trips_on;
            }

            @Override
            public int getLabel() {
                return R.string.nav_trips;
            }

			@Override
			public int getIconDisabled() {
				return R.drawable.ic_drawer_trips_off;
			}
        },
        NAV_TICKETS_DATA {
            @Override
            public int getIcon() {
                return R.drawable.ic_drawer_tickets;
            }

            @Override
            public int getIconActive() {
                return R.drawable.ic_drawer_tickets_on;
            }

            @Override
            public int getLabel() {
                return R.string.nav_tickets;
            }

			@Override
			public int getIconDisabled() {
				return R.drawable.ic_drawer_tickets_off;
			}
        },
        NAV_POINTS_DATA {
            @Override
            public int getIcon() {
                return R.drawable.ic_drawer_points;
            }

            @Override
            public int getIconActive() {
                return R.drawable.ic_drawer_points_on;
            }

            @Override
            public int getLabel() {
                return R.string.nav_points;
            }

			@Override
			public int getIconDisabled() {
				return R.drawable.ic_drawer_points_off;
			}
        },
        NAV_REVIEW_DATA {
            @Override
            public int getIcon() {
                return R.drawable.ic_drawer_review;
            }

            @Override
            public int getIconActive() {
                return R.drawable.ic_drawer_review_on;
            }

            @Override
            public int getLabel() {
                return R.string.nav_review;
            }
        },
        NAV_PROMO_DATA {
            @Override
            public int getIcon() {
                return R.drawable.ic_drawer_promotion;
            }

            @Override
            public int getIconActive() {
                return R.drawable.ic_drawer_promotion_on;
            }

            @Override
            public int getLabel() {
                return R.string.nav_promo;
            }
        },
        NAV_HELP_DATA {
            @Override
            public int getIcon() {
                return R.drawable.ic_drawer_help;
            }

            @Override
            public int getIconActive() {
                return R.drawable.ic_drawer_help_on;
            }

            @Override
            public int getLabel() {
                return R.string.nav_help;
            }
        },
        NAV_END_SESSION_DATA {
            @Override
            public int getIcon() {
                return R.drawable.ic_drawer_logout;
            }

            @Override
            public int getIconActive() {
                // Logout uses the same icon whether the item is active or not.
                return R.drawable.ic_drawer_logout;
            }

            @Override
            public int getLabel() {
                return R.string.nav_end_session;
            }
        },
		NAV_START_SESSION_DATA {
			@Override
			public int getIcon() {
				return R.drawable.ic_drawer_login;
			}

			@Override
			public int getIconActive() {
				// The active icon here is the logout "on" drawable, not a login one.
				return R.drawable.ic_drawer_logout_on;
			}

			@Override
			public int getLabel() {
				return R.string.action_start_session;
			}
		};

        /**
         * The four base methods return 0 for anything a constant does not override. For example,
         * NAV_SEARCH_DATA.getIconDisabled() returns 0, which Android never assigns as a resource
         * id.
         */
        public int getIcon() {
			return 0;
		}

        public int getIconActive() {
	        return 0;
        }

        public int getLabel() {
	        return 0;
        }

		public int getIconDisabled() {
			return 0;
		}
    }
}
