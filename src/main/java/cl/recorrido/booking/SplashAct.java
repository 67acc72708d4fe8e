/*
 * Runs the startup screen: it loads cached reference data, restores a stored login, then opens the
 * first real screen and finishes itself. onCreate and the @AfterViews hook read a web link into
 * landingSlug. onResume starts doInfosCall in the background, which fills the shared Infos and
 * TermsAndConditions beans, draws the linked operator's pictures, then tries an e-mail or social
 * login. endInit is reached when no login is tried, after a failed social login, or from
 * requestComplited; it resolves any Firebase dynamic link, and openStartingAct maps that link to
 * an activity class through string resources. Missing essential data stops the chain with a dialog
 * that closes the screen.
 */
package cl.recorrido.booking;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import cl.recorrido.booking.cache.CachedDataProvider;
import cl.recorrido.booking.help.HelpAct;
import cl.recorrido.booking.landing.LandingHelper;
import cl.recorrido.booking.login.LoginAct;
import cl.recorrido.booking.models.BusOperator;
import cl.recorrido.booking.models.CitiesList;
import cl.recorrido.booking.models.Country;
import cl.recorrido.booking.models.Infos;
import cl.recorrido.booking.models.Nationality;
import cl.recorrido.booking.models.TermsAndConditions;
import cl.recorrido.booking.models.UserInfo;
import cl.recorrido.booking.search.SearchAct_;
import cl.recorrido.booking.search.service.AuthentificationSetvice;
import cl.recorrido.booking.service.APIParamsHelper;
import cl.recorrido.booking.service.NotificationService;
import cl.recorrido.booking.service.PermissionsService;
import cl.recorrido.booking.service.RecorridoAPIService;
import cl.recorrido.booking.service.SessionService;
import cl.recorrido.booking.service.SessionService_;
import cl.recorrido.booking.util.ComplitedHandler;
import cl.recorrido.booking.util.Strings;
import cl.recorrido.booking.util.Utils;
import cl.recorrido.booking.util.settings.SettingSrv;
import cl.recorrido.booking.wizard.WizardAct_;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Implements ComplitedHandler so session loading can report back, the PermissionsService callback
 * to react to a permission prompt, and the connection-failure listener that enableAutoManage
 * requires.
 */
public class SplashAct extends FragmentActivity implements ComplitedHandler, PermissionsService.OnPermissionResultCallback, GoogleApiClient.OnConnectionFailedListener {

    private final String TAG = getClass().getName();

    /**
     * Set on the intent that onCreate relaunches. That intent has no ACTION_VIEW action, so
     * initIndex and checkActionViewIntent read this flag to still treat it as a web link.
     */
    private static final String EXTRA_OPENED_FROM_BROWSER = "extra_opened_from_browser";
    /**
     * A link path reduced by extractDeeplinkResName is looked up as string resource
     * deeplink_<name> for the target class and deeplink_extra_<name> for the help section.
     */
    private static final String DEEPLINK_RES_PREFIX = "deeplink_";
    private static final String DEEPLINK_EXTRA_RES_PREFIX = DEEPLINK_RES_PREFIX + "extra_";

    @ViewById(R.id.splash_bg)
    ImageView splashBg;
    @ViewById(R.id.splash_logo)
    ImageView splashLogo;

    @Bean
    public RecorridoAPIService apiService;
    @Bean
    public CachedDataProvider cachedDataProvider;
    @Bean
    public Infos infos;
    @Bean
    public TermsAndConditions termsAndConditions;

    @Bean
    public AuthentificationSetvice authService;
    /**
     * Taken from the generated singleton with the application context instead of being injected,
     * so it is set when the activity object is constructed.
     */
    private SessionService sessionService = SessionService_.getInstance_(RecorridoApp.getInstance());

    @Bean
    public NotificationService notificationService;
    @Bean
    public SettingSrv settingSrv;
    @Bean
    public LandingHelper landingHelper;

    @Bean
    public UserInfo userInfo;
    @Bean
    public PermissionsService permissionsService;

    /**
     * Created lazily by getGoogleClient and dropped by killGoogleClient on resume and pause. Only
     * a connected client is dropped; an unconnected one is kept and reused.
     */
    private GoogleApiClient mGoogleApiClient;

    @ViewById
    ProgressBar progressBar;

    /** The operator whose page a link opened (its slug), shown on the splash; null otherwise. */
    private String landingSlug;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecorridoApp.appNeedsRestarting = false;

        // On API 20 and lower, a web link that opened this screen when it is not the root of its
        // task is relaunched as the root of a new task with the same data, and this copy closes.
        if (isNewTaskRequired()) {
            Intent appIntent = new Intent(this, SplashAct_.class);
            final Uri appLinkData = this.getIntent().getData();
            appIntent.setData(appLinkData);
            appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appIntent.putExtra(EXTRA_OPENED_FROM_BROWSER, true);

            startActivity(appIntent);
            finish();
        }
    }

    @AfterViews
    public void viewsInit() {

        // encuentra el tamaño adecuado de la pantalla para subir los datos de las imagenes
        resolveDisplayDPI();

        // Runs here, not in onCreate, because initIndex touches splashBg and splashLogo, which are
        // bound only once the views exist.
        initIndex(this.getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        // A link arriving while the screen is alive is parsed again. The browser flag is still
        // read from getIntent(), the activity's original intent, because it is not replaced here.
        initIndex(intent);
    }

    public void initIndex(Intent intent) {

        // Clears any previous operator's pictures and slug, so an intent without a valid link
        // falls back to the default logo.
        landingHelper.clearAll();
        landingSlug = null;
        splashBg.setImageDrawable(null);
        splashLogo.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.splash_logo, null));

        String action = intent.getAction();
        String data = intent.getDataString();
        if (Intent.ACTION_VIEW.equals(action) || getIntent().getBooleanExtra(EXTRA_OPENED_FROM_BROWSER, false)) {
            if (data != null) {
                // With the site prefix P, data ending in P/acme-pasajes?ref=x yields the single
                // segment acme-pasajes, which becomes the slug acme. A path with two segments,
                // such as P/a/b, sets no slug.
                String[] stringParams =  parseIntentParams(data);
                if (stringParams.length == 1) {
                    String opSlug = stringParams[0];
                    opSlug = opSlug.replace("-pasajes", "");
                    opSlug = opSlug.replace("-tickets", "");
                    // The operator and its pictures come from the network or the database, so
                    // they are looked up in doInfosCall, off the UI thread, once the infos are in.
                    landingSlug = opSlug;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        killGoogleClient();

        // Any result other than zero (ConnectionResult.SUCCESS) means Play Services is missing or
        // unusable. The platform dialog offers a remedy, and cancelling it closes this screen.
        // Data loading starts only when the services are available.
        final int checkGPSAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (checkGPSAvailable != 0) {
            final Dialog alertDialog = GooglePlayServicesUtil.getErrorDialog(checkGPSAvailable, this, -1);
            alertDialog.show();
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    finish();
                }
            });
        } else {
            // Runs on every resume, so returning to this screen repeats the whole load and login
            // chain.
            doInfosCall();
            notificationService.initChannel(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        killGoogleClient();
    }

    private GoogleApiClient getGoogleClient() {
        if (mGoogleApiClient == null) {
            // The ID token requested here is what _googleSignIn sends on for the server login.
            // enableAutoManage ties connecting and disconnecting to this activity's lifecycle.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com")
                    .build();

            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        }
        return mGoogleApiClient;
    }

    private void killGoogleClient() {
        // stopAutoManage comes before the reference is discarded, so that getGoogleClient can
        // register a fresh auto-managed client on this activity later.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.stopAutoManage(this);
            mGoogleApiClient.disconnect();
            mGoogleApiClient = null;
        }
    }

    @Background
    public void doInfosCall() {
        // Runs off the UI thread because the cache provider and the city request may use the
        // network. The cached Infos is copied field by field into the injected bean, so other
        // holders of that bean see the data.
        cachedDataProvider.initDates();
        final Infos result = cachedDataProvider.get(Infos.class);
        if (result != null) {

            infos.setCountries(result.getCountries());
            infos.setNationalities(result.getNationalities());
            infos.setBusOperators(result.getBusOperators());
            infos.setCityTerminals(result.getCityTerminals());

            for (final Country country : result.getCountries()) {
                country.setFlagDrawableId(Utils.resolveCountryFlagID(country.getInternalName()));
            }
            // Done before the status check, so a linked operator's pictures show even when the
            // refresh reported an error.
            showLanding(result);

            // An unsuccessful status is only reported; loading carries on with whatever the cache
            // returned.
            if (!result.getStatus().isSuccessful()) {
                showError(result.getStatus().getError());
            }
            // Cities are fetched for the first country in use only. A failed city request leaves
            // the list untouched and does not stop startup. No Infos, no country in use, or no
            // terms all end the chain in showDialog.
            if (result.getCountriesInUse().size() > 0) {
                final APIParamsHelper paramsHelper = new APIParamsHelper()
                        .addUrlParam("country", result.getCountriesInUse().get(0).getInternalName());
                CitiesList citiesList = apiService.doGet(CitiesList.class, paramsHelper.getParamsArray());
                if (citiesList.getStatus().isSuccessful()) {
                    infos.setChilianCities(citiesList.getCities());
                }
                TermsAndConditions res = cachedDataProvider.get(TermsAndConditions.class);
                if (res == null) {
                    showDialog();
                    return;
                }
                termsAndConditions.setTermsAndConditions(res.getTermsAndConditions());
                termsAndConditions.setCancellationPolicies(res.getCancellationPolicies());
                termsAndConditions.setRefund(res.getRefund());
                termsAndConditions.setCancellation(res.getCancellation());

            } else {
                showDialog();
                return;
            }
        } else {
            showDialog();
            return;
        }

        // A login is tried only with a connection. Stored e-mail and password take priority over a
        // stored social network.
        boolean doEmailLogIn = RecorridoApp.getPreferences().contains("email") &&
                RecorridoApp.getPreferences().contains("password") &&
                Utils.isOnline();

        boolean doSocialLogin = RecorridoApp.getPreferences().contains("social_login") &&
                Utils.isOnline();

        if( doEmailLogIn ) {
            // recupera las credenciales y loggea al usuario
            String email = RecorridoApp.getPreferences().getString("email", "");
            String password = RecorridoApp.getPreferences().getString("password", "");
            if (authService.doLogin(email, password).getStatus().isSuccessful()) {
                // Passes this activity as the ComplitedHandler, whose requestComplited calls
                // endInit, so this branch does not call endInit itself.
                sessionService.loadUserData(this);
            } else {
                doEmailLogIn = false;
            }
        }
        // Also tried when a stored e-mail login has just failed.
        if( !doEmailLogIn && doSocialLogin ) {
            connectSocialLogin();
        }
        // && binds tighter than ||, so the guest profile loads when no login is tried or when
        // offline. Example: an e-mail is stored but its login fails and no social network is
        // stored, so both flags are false; the guest profile loads and endInit runs just below.
        if( !doSocialLogin && !doEmailLogIn || !Utils.isOnline()) {
            loadGuestProfile();
        }
        // When a login was started, its own callbacks reach endInit instead.
        if( !doSocialLogin && !doEmailLogIn ) {
            endInit( );
        }
    }

    /**
     * Puts the logo and background of the operator a link named on the splash (LandingHelper keeps
     * them for the next screen). Runs in the background: the pictures may be downloaded.
     */
    private void showLanding(Infos loaded) {
        // Reads the slug that initIndex set on the UI thread. The match is exact, so a slug with
        // other leftover suffixes or different casing keeps the default logo.
        String opSlug = landingSlug;
        if (opSlug == null || loaded.getBusOperators() == null) {
            return;
        }
        for (BusOperator op : loaded.getBusOperators()) {
            if (op.getSlug() != null && op.getSlug().equals(opSlug)) {
                // The images are fetched here, off the UI thread; only the first operator with a
                // matching slug is used.
                landingHelper.setLogo(cachedDataProvider.getImage(op.getIcons(), true));
                landingHelper.setBg(cachedDataProvider.getImage(op.getImages(), true));
                break;
            }
        }
        // Image views may only be touched on the UI thread. hasData covers the case where no
        // operator matched, which keeps the default logo.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (landingHelper.hasData()) {
                    splashBg.setImageDrawable(landingHelper.getBg());
                    splashLogo.setImageDrawable(landingHelper.getLogo());
                }
            }
        });
    }

    private void loadGuestProfile() {
        userInfo.loadGuestProfile();
    }

    @Background
    public void doSocialLogin(String socialNetwork, String token) {
        // A failed server login goes through failureSocialLogin, so startup still continues as a
        // guest. A successful one continues through requestComplited.
        if( !authService.doSocialNetworkLogin(socialNetwork, token).getStatus().isSuccessful() ) {
            failureSocialLogin();
        }
        else {
            sessionService.loadUserData(SplashAct.this);
        }
    }

    protected void connectSocialLogin( ) {
        try {
            // Any stored value other than facebook is treated as Google. An absent or expired
            // Facebook token, or any exception, ends in the guest path.
            String social_login = RecorridoApp.getPreferences().getString("social_login", "");
            if (social_login.equals("facebook")) {
                AccessToken fbAccessToken = AccessToken.getCurrentAccessToken();

                if (fbAccessToken == null || fbAccessToken.isExpired()) {
                    failureSocialLogin();
                } else {
                    doSocialLogin("facebook", fbAccessToken.getToken());
                }

            } else {
                _googleSignIn();
            }
        }
        catch (Exception e) {
            failureSocialLogin();
        }
    }

    /**
     * Shared fallback for social-login failures: the guest profile, then endInit, so a failed
     * social login still leads to the first screen.
     */
    private void failureSocialLogin() {
        loadGuestProfile();
        endInit( );
    }

    @Background
    void _googleSignIn() {
        // Skips signing in when the screen is already closing.
        if (isFinishing()) return;
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(getGoogleClient());

        // bloquea hasta obtener el resultado del inicio de sesión silencioso
        GoogleSignInResult result = opr.await();
        // A successful silent sign-in hands its ID token to the server login under the network
        // name gplus.
        if( result.isSuccess() ) {
            GoogleSignInAccount acc = result.getSignInAccount();
            String token = acc.getIdToken();
            doSocialLogin("gplus", token);
        }
        else {
            failureSocialLogin();
        }
    }

    @Override
    public void requestComplited(Object result) {
        // Called back by sessionService.loadUserData after a successful login; the result value
        // itself is not used.
        endInit( );
    }

    public void endInit( ) {
        handleDeepLink();
    }

    @UiThread
    @Override
    public void showRequestError(String error) {
        showError(error);
    }

    @UiThread
    public void showError(String error) {
    }

    /**
     * The dialog can only be closed with its button, which closes the splash. The progress bar is
     * hidden even when the screen is already finishing.
     */
    public void showDialog() {
        if (!isFinishing()) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            // set message
            alertDialogBuilder.setMessage(R.string.essential_data_missed)
                    .setCancelable(false)
                    .setPositiveButton(R.string.action_continue,
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                    finish();
                                }
                            }
                    );
            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        }
        progressBar.setVisibility( View.GONE );
    }

    @UiThread
    public void openStartingAct(Uri deepLink) {
        final Intent intent;
        Class startActivity = null;
        boolean showLoggedUserToast = false;

        if( infos != null ) {
            // Sorted in place, so every holder of the shared Infos bean sees nationalities in
            // case-insensitive name order.
            Collections.sort(infos.getNationalities(), new Comparator<Nationality>() {
                @Override
                public int compare(Nationality nat1, Nationality nat2) {
                    return nat1.getName().compareToIgnoreCase(nat2.getName());
                }
            });
        }

        // Null when there is no dynamic link or its path has no deeplink_ resource.
        startActivity = resolveActivityClass(deepLink);

        // A link to the login screen is redirected when a registered session already exists, and
        // the next screen is told to show the logged-in toast.
        if (startActivity != null && LoginAct.class.isAssignableFrom(startActivity) && authService.isRegisteredUserSession()) {
            // se loggeo usando los todos los datos anteriores
            showLoggedUserToast = true;
        }
        if (startActivity == null || showLoggedUserToast) {
            // The wizard opens until the startup_wizard_been_shown setting is recorded; after that
            // the search screen is the default.
            if( settingSrv.contains("startup_wizard_been_shown") ) {
                startActivity = SearchAct_.class;
            }
            else {
                startActivity = WizardAct_.class;
            }
        }
        intent = new Intent(this, startActivity);

        // If an instance of the target already runs in this task, the activities above it are
        // cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (showLoggedUserToast) {
            intent.putExtra("extraShowLoggedUserToast", showLoggedUserToast);
        }

        String deepLinkExtra = resolveHelpActExtra(deepLink);
        // The help section name is forwarded only when the link resolved to a HelpAct class and a
        // deeplink_extra_<name> resource exists.
        if (startActivity != null && HelpAct.class.isAssignableFrom(startActivity) && Strings.notEmpty(deepLinkExtra)) {
            intent.putExtra("extraShowHelpSection", deepLinkExtra);
        }


        // A schedule id from a notification is forwarded once. An id already recorded is dropped;
        // a new one is forwarded and recorded. An intent without one (default -1), or with zero,
        // clears the record.
        long notificationScheduleTime = getIntent().getLongExtra("BUS_SCHEDULE_ID", -1);

        if (notificationScheduleTime > 0) {
            if (notificationService.isNotificationSchedule(notificationScheduleTime)) {
                // already handled
            } else {
                intent.putExtra("BUS_SCHEDULE_ID", notificationScheduleTime);
                notificationService.saveNotificationSchedule(notificationScheduleTime);
            }
        } else {
            notificationService.clearNotificationSchedule();
        }
        // The web-link path segments are passed on to the next screen as well.
        checkActionViewIntent(this.getIntent(), intent);

        startActivity(intent);
        // Finishing keeps the splash out of the back stack.
        finish();
    }

    @UiThread
    public void handleDeepLink() {
        if (isFinishing()) return;
        // Firebase reads any dynamic link from the launch intent. With none, success is called
        // with null, which leads to the default screen. Both listeners are scoped to this
        // activity.
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                        }
                        openStartingAct(deepLink);
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // No dynamic link to be had: the app still goes on to its first screen.
                        openStartingAct(null);
                    }
                });
    }

    private Class resolveActivityClass(Uri deepLink) {
        // The resource's value must be a fully qualified class name. No resource (id 0) gives
        // null; a name that fails to load as a class falls back to SearchAct_.
        Class startActivity = null;
        if (deepLink != null) {
            String pathParams = extractDeeplinkResName(deepLink.toString());
            try {
                String deeplinkName = DEEPLINK_RES_PREFIX + pathParams;
                int deeplinkId = getResources().getIdentifier(deeplinkName, "string", RecorridoApp.getInstance().getPackageName());
                if (deeplinkId > 0) {
                    startActivity = Class.forName(getString(deeplinkId));
                }
            } catch (Exception e) {
                startActivity = SearchAct_.class;
            }
        }
        return startActivity;
    }

    private String resolveHelpActExtra(Uri deepLink) {
        String deepLinkExtra = null;
        if (deepLink != null) {
            String pathParams = extractDeeplinkResName(deepLink.toString());
            // Any failure here yields null, so no help section is forwarded.
            try {
                String deeplinkName = DEEPLINK_EXTRA_RES_PREFIX + pathParams;
                int deeplinkId = getResources().getIdentifier(deeplinkName, "string", RecorridoApp.getInstance().getPackageName());
                if (deeplinkId > 0) {
                    deepLinkExtra = getString(deeplinkId);
                }
            } catch (Exception e) {
            }
        }
        return deepLinkExtra;
    }

    private String extractDeeplinkResName(String url) {
        // After the domain is removed, the path es/help/faq?locale=es becomes help/faq, then
        // help_faq, which is looked up as deeplink_help_faq. String.replace removes every
        // occurrence, not only a leading one, and any remaining ? also turns into _.
        return url
                // quita el dominio
                .replace("https://www.booking.example/", "")
                // quita el lenguaje si esta en la posición inicial del path
                .replace("es/", "")
                .replace("en/", "")
                // quita el lenguaje si recibe el parametro "locale"
                .replace("?locale=es", "")
                .replace("?locale=en", "")
                // reemplaza los "/" y los "?" por "_"
                .replaceAll("/|\\?", "_");
    }

    public void resolveDisplayDPI() {
        // Obtenemos el objeto DisplayMetrics
        DisplayMetrics metrics = new DisplayMetrics();
        // Obtenemos la configuración del tamaño de la pantalla en los objetos DisplayMetrics
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Sorts the density into three buckets: 160 or lower gives medium, exactly 213 (TV) or 240
        // (high) gives high, and anything else gives extra-high. For example, both 200 dpi and 480
        // dpi map to extra-high.
        int densidad;
        if (metrics.densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
            densidad = DisplayMetrics.DENSITY_MEDIUM;
        } else if (metrics.densityDpi == DisplayMetrics.DENSITY_TV || metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
            densidad = DisplayMetrics.DENSITY_HIGH;
        } else {
            densidad = DisplayMetrics.DENSITY_XHIGH;
        }
        RecorridoApp.setDisplayDpi(densidad);
    }

    @Override
    public void onSuccessfulResult() {
        // Permission granted: run the data load again.
        doInfosCall();
    }

    @Override
    public void onFailResult() {
        // A denied permission closes the splash.
        finish();
    }

    @Override
    public void onCancelResult() {
        // Opens the app's system settings so the permission can be granted there, then closes.
        permissionsService.openAppSetting(this);
        finish();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    private void checkActionViewIntent(Intent fromIntent, Intent toIntent) {
        String action = fromIntent.getAction();
        String data = fromIntent.getDataString();
        // Uses the same link test as initIndex. The segments array is forwarded as it is, and is
        // empty when the site prefix is absent.
        if (Intent.ACTION_VIEW.equals(action) || getIntent().getBooleanExtra(EXTRA_OPENED_FROM_BROWSER, false)) {
            if (data != null) {
                toIntent.putExtra("WEBSEARCHURL_PARAMS_NAME", parseIntentParams(data));
            }
        }
    }

    private String[] parseIntentParams(String data) {
        // The English prefix wins when present. The result holds the segments between the first
        // prefix/ and the first ? (or the end of the string), and is an empty array when prefix/
        // is missing.
        String prefix = getString(R.string.web_site_path_prefix_es);
        String prefixEn = getString(R.string.web_site_path_prefix_en);
        if (data.contains(prefixEn)) {
            prefix = prefixEn;
        }
        if (!data.contains(prefix + "/")) {
            return new String[0];
        }
        int end;
        if( data.contains("?") ) {
            end = data.indexOf("?");
        }
        else {
            end = data.length();
        }
        String querystring = data.substring(data.indexOf(prefix) + prefix.length() + 1, end);
        return querystring.split("/");
    }

    private boolean isNewTaskRequired() {
        // KITKAT_WATCH is API 20; newer versions never need the relaunch.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH && !isTaskRoot() && Intent.ACTION_VIEW.equals(getIntent().getAction()) && getIntent().getData() != null;
    }

}
