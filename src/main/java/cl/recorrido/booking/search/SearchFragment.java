/*
 * Runs the bus-search screen: the user picks a departure and a destination country and city and a
 * single date or a date range, the form is validated, and a bus-travel search starts and hands off
 * to a progress screen. City lists are fetched in background tasks. The departure list is fetched
 * per country, and the destination list per country plus the chosen departure city. A UI-thread
 * step then checks the selected cities against the fresh lists. departureCities and
 * destinationCities are shared between those tasks and the UI thread. init must run before
 * anything that uses the date picker, such as clearAll or selectTripDate.
 */
package cl.recorrido.booking.search;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cl.recorrido.booking.BaseActivity;
import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.RecorridoApp;
import cl.recorrido.booking.annotations.FirebaseAnalyticsEvent;
import cl.recorrido.booking.annotations.ViewMarker;
import cl.recorrido.booking.cache.CachedDataProvider;
import cl.recorrido.booking.landing.LandingHelper;
import cl.recorrido.booking.models.BusTravel;
import cl.recorrido.booking.models.CitiesList;
import cl.recorrido.booking.models.City;
import cl.recorrido.booking.models.CommonImages;
import cl.recorrido.booking.models.Country;
import cl.recorrido.booking.models.Infos;
import cl.recorrido.booking.models.SearchTimeContents;
import cl.recorrido.booking.models.UserInfo;
import cl.recorrido.booking.search.service.ResultsService;
import cl.recorrido.booking.search.stuff.CountriesAdapter;
import cl.recorrido.booking.search.stuff.SearchCitiesAdapter;
import cl.recorrido.booking.search.stuff.SearchParam;
import cl.recorrido.booking.service.APIParamsHelper;
import cl.recorrido.booking.util.FontsOverride;
import cl.recorrido.booking.util.Lists;
import cl.recorrido.booking.util.Strings;
import cl.recorrido.booking.util.Utils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@EFragment(R.layout.search_page)
@FirebaseAnalyticsEvent(R.string.fa_event_home)
public class SearchFragment extends BaseFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Computed per instance from the runtime class, so an instance of a subclass reports the
     * subclass name.
     */
    private final String TAG = getClass().getName();

    /**
     * Created only in init; clearAll and selectTripDate dereference it, so both need init to have
     * run first.
     */
    private DatePickerDialog dpd;

    /**
     * Key of a String array extra; when resolving the prefilled trip fails, its first three
     * entries are logged to Crashlytics as departure, destination and date.
     */
    public static final String WEBSEARCHURL_PARAMS_NAME = "WEBSEARCHURL_PARAMS_NAME";
    /**
     * Boolean intent extra; when true, init fills the form from searchParam and then immediately
     * calls clickOnSearchBtn.
     */
    public static final String FILL_FROM_WEBSEARCHURL_NAME = "FILL_FROM_WEBSEARCHURL";
    /**
     * Boolean intent extra; when true, init fills the form from searchParam without starting a
     * search.
     */
    public static final String FILL_FROM_SEARCHPARAM_NAME = "FILL_FROM_SEARCHPARAM";
    /**
     * Made non-focusable in init, so a tap goes to the click handler that opens the date picker
     * instead of raising a keyboard.
     */
    @ViewMarker
    @ViewById(R.id.select_date)
    EditText selectDate;
    /**
     * Shows the flag of departureCountry; a click opens the country chooser for the departure
     * side.
     */
    @ViewMarker
    @ViewById(R.id.departurebtn)
    ImageButton departureIB;
    @ViewMarker
    @ViewById(R.id.destinationbtn)
    ImageButton destinationIB;
    @ViewMarker
    @ViewById(R.id.search)
    Button searchButton;
    /**
     * Clicking swaps the departure and destination cities and countries through changeDirection.
     */
    @ViewMarker
    @ViewById(R.id.change_direction)
    ImageButton changeDirectionIB;
    /**
     * Icon and line pairs are recoloured by markValidation: error red and a tinted icon when
     * invalid, white line and untinted icon when valid.
     */
    @ViewMarker
    @ViewById(R.id.icon_departure)
    ImageView iconDeparture;
    @ViewMarker
    @ViewById(R.id.line_departure)
    View lineDeparture;
    @ViewMarker
    @ViewById(R.id.icon_destination)
    ImageView iconDestination;
    @ViewMarker
    @ViewById(R.id.line_destination)
    View lineDestination;
    @ViewMarker
    @ViewById(R.id.icon_date)
    ImageView iconDate;
    @ViewMarker
    @ViewById(R.id.line_date)
    View lineDate;

    /**
     * Clear buttons appear once a city is chosen. lockDeparture and lockDestination hide them
     * while the field's city list is reloading.
     */
    @ViewMarker
    @ViewById(R.id.clear_departure)
    ImageButton clearDeparture;
    @ViewMarker
    @ViewById(R.id.clear_destination)
    ImageButton clearDestination;

    /**
     * Shown by visibleProgress during a search and while the destination weather is fetched; the
     * search button is blanked and disabled meanwhile.
     */
    @ViewById(R.id.search_progress)
    ProgressBar progressBar;

    /**
     * Spinners shown beside each city field while its list reloads; toggled by lockDeparture and
     * lockDestination.
     */
    @ViewById(R.id.departureWaiter)
    ProgressBar departureWaiter;

    @ViewById(R.id.destinationWaiter)
    ProgressBar destinationWaiter;

    /**
     * Touching this field opens the city chooser. Its text must equal departureCity's name exactly
     * for markValidationCities to mark it valid, and it turns bold while a city is set.
     */
    @ViewMarker
    @ViewById(R.id.departure)
    TextView departure;

    @ViewMarker
    @ViewById(R.id.destination)
    TextView destination;

    /**
     * None of these four fields has an injection annotation. init dereferences infos on every
     * path, searchParam when prefilling, and userInfo when the logged-user toast extra is set, so
     * they must be assigned before init runs.
     */
    public UserInfo userInfo;
    public SearchParam searchParam;
    public ResultsService resultService;
    public Infos infos;
    @Bean
    public CachedDataProvider cachedDataProvider;
    /**
     * Read from the cache in loadTravelTips; supplies a random travel tip to the progress screen.
     */
    private SearchTimeContents timeContents;

    private City departureCity;
    private City destinationCity;
    /**
     * Never null after init. endDate is null when a single day was picked rather than a range,
     * which makes the date text show one date.
     */
    private Date startDate;
    private Date endDate;

    /**
     * Decide which flag each button shows and which country each city list is fetched for.
     */
    private Country departureCountry;
    private Country destinationCountry;

    /**
     * Both background loaders and the UI thread use these lists, which are cleared and refilled in
     * place. setDestinationCities swaps in a new instance, so a load already in progress keeps
     * writing into the instance it was given.
     */
    private List<City> departureCities = new ArrayList<>();
    private List<City> destinationCities = new ArrayList<>();

    @Bean
    public LandingHelper landingHelper;

    /**
     * Day first: the fifth of March is rendered as 05/03 followed by the four-digit year.
     */
    private static final String dateFormat = "dd/MM/yyyy";

    /**
     * Side codes passed to selectCountry, alertDialogForSelectionCountries and postLoadCities to
     * pick the departure or the destination side.
     */
    private static final int SELECT_DEPARTURE_COUNTRY = 1;
    private static final int SELECT_DESTINATION_COUNTRY = 2;

    private static final String DATEPICKER_TAG = "datepicker";

    /**
     * Error text that changeDirection shows when either city is missing.
     */
    String selectBothCities;

    /**
     * Must run after the views are bound, since it touches them directly. It builds the date
     * picker, then either restores a trip from searchParam or falls back to the first country in
     * use. After that it loads travel tips, seeds the departure list, attaches the city-chooser
     * listeners and acts on the remaining intent extras.
     */
    public void init() {
        getBaseActivity().tuneToolbar(false);

        // Resets to a single day, today.
        startDate = new Date();
        endDate = null;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // The picker opens on today. setMinDate with the same calendar keeps earlier days from
        // being picked.
        dpd = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), FontsOverride.get(getActivity(), "Roboto-Medium"), true);
        dpd.setAccentColor(getActivity().getResources().getColor(R.color.primary));
        dpd.setPeriodColor(getActivity().getResources().getColor(R.color.primaryPeriod));
        dpd.setMinDate(calendar);
        dpd.dismissOnPause(true);
        dpd.setFirstDayOfWeek(Calendar.MONDAY);

        // Shows today's date at once, before any prefill replaces it.
        updateDateText();

        // Removes any red tint left from an earlier validation.
        iconDeparture.getDrawable().clearColorFilter();
        iconDestination.getDrawable().clearColorFilter();

        // Either flag means searchParam carries a trip to restore.
        if (getActivity().getIntent().getBooleanExtra(FILL_FROM_SEARCHPARAM_NAME, false) || getActivity().getIntent().getBooleanExtra(FILL_FROM_WEBSEARCHURL_NAME, false)) {
            try {
                // Countries are looked up from the cities' country ids. If the lookup yields null,
                // or searchParam has no departure city, the next dereference throws and control
                // moves to the catch block.
                departureCountry = infos.getCountryById(searchParam.getDepartureCity().getCountryId());
                departureIB.setImageResource(departureCountry.getFlagDrawableId());

                destinationCountry = infos.getCountryById(searchParam.getDestinationCity().getCountryId());

                // A missing destination country does not abort the prefill: the departure side is
                // still filled, and only the destination flag and list are skipped.
                if (destinationCountry != null) {
                    destinationIB.setImageResource(destinationCountry.getFlagDrawableId());
                }

                setDepartureCity(searchParam.getDepartureCity());
                departure.setText(departureCity.getName());
                // Starts a background load of the departure list; the rest of init continues
                // without waiting for it.
                getCitiesForCountry(departureCountry);

                setDestinationCity(searchParam.getDestinationCity());
                if (destinationCity != null) {
                    destination.setText(destinationCity.getName());
                    if (destinationCountry != null) {
                        // The destination list can only be fetched once a departure city is known,
                        // since it is filtered by that city.
                        getCitiesForDeparture(destinationCountry, departureCity);
                    }
                }

                // Restores the saved dates; a non-null return date makes updateDateText show a
                // range.
                startDate = searchParam.getDate();
                endDate = searchParam.getReturnDate();

                updateDateText();
            } catch (Exception e) {
                // Attaches the trip context to the Crashlytics report before recording the
                // exception.
                FirebaseCrashlytics crash = FirebaseCrashlytics.getInstance();
                if (infos != null) {
                    infos.toCrashlyticsLog();
                } else {
                    crash.setCustomKey("infos", "Infos is null");
                }
                if (searchParam != null) {
                    searchParam.toCrashlyticsLog();
                } else {
                    crash.setCustomKey("searchParam", "SearchParam is null");
                }
                // Defaults to an empty array so a missing extra skips the three web-search keys;
                // at least three entries are needed to log them.
                String[] params = new String[0];
                if (getActivity().getIntent().hasExtra(WEBSEARCHURL_PARAMS_NAME)) {
                    params = getActivity().getIntent().getStringArrayExtra(WEBSEARCHURL_PARAMS_NAME);
                }
                if (params.length > 2) {
                    crash.setCustomKey("websearch_departure", params[0]);
                    crash.setCustomKey("websearch_destination", params[1]);
                    crash.setCustomKey("websearch_date", params[2]);
                }
                crash.log("Can not resolve a trip parameters.");
                crash.recordException(e);

                // If the base data is missing, the blocking dialog closes the activity, and
                // returning early skips attaching the listeners. Otherwise the user gets a generic
                // error and the form falls back to the default countries.
                if (infos == null || infos.getCountries().size() <= 0 || infos.getChilianCities().size() <= 0 || infos.getBusOperators().size() <= 0) {
                    showDataMissedDlg();
                    return;
                } else {
                    getBaseActivity().showDialog(R.string.err_web_params_msg, R.string.action_ok);
                    setCountries();
                }
            }
        } else {
            // setCountries reads element 0 of the countries in use, so an empty list has to be
            // stopped here.
            if (infos == null || infos.getCountriesInUse().isEmpty()) {
                showDataMissedDlg();
                return;
            }

            setCountries();
        }

        // Reads tips synchronously from the cache for later use by progressLoadBusTravel.
        loadTravelTips();

        final SelectCityFragment.CITY_TYPE cityType = SelectCityFragment.CITY_TYPE.DEPARTURE;

        // Seeds the list with the cities from infos. The background load started above clears and
        // refills this same list instance; when it has already done so, there is nothing to seed.
        synchronized (departureCities) {
            // infos is non-null here, because every path that finds it null returns before this
            // point.
            if (departureCities.isEmpty()) departureCities.addAll(infos.getChilianCities());
        }

        // Runs for each touch event the field receives and does not consume it. Each run builds a
        // fresh chooser bound to departureCities and replaces the root fragment with it.
        departure.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SelectCityFragment_ selectCityFrag = new SelectCityFragment_();
                selectCityFrag.setCityType(cityType);
                selectCityFrag.setCountryInternalName(departureCountry.getInternalName());
                // The chooser gets the live list, so a background load that finishes after it
                // opens refills the same instance it displays.
                selectCityFrag.setFoundCities(departureCities);
                selectCityFrag.setSelectCityListener(new SearchCitiesAdapter.SelectCityListener() {
                    @Override
                    public void selectCity(City city) {
                        goBack();
                        clearDeparture.setVisibility(View.VISIBLE);
                        departure.setText(city.getName());
                        setDepartureCity(city);
                        // Picking a city from another country switches the departure country.
                        // selectCountry then reloads the departure list with the reload flag set,
                        // so postLoadCities keeps the city if its id is in the new list and then
                        // fetches destinations for it.
                        if (city.getCountryId() != departureCountry.getId()) {
                            selectCountry(city.getCountryId(), SELECT_DEPARTURE_COUNTRY);
                        } else {
                            // Same country: the destination field stays locked until the list for
                            // the new departure city arrives.
                            lockDestination(true);
                            getCitiesForDeparture(destinationCountry, departureCity);
                        }
                    }
                });
                replaceRootFragment(selectCityFrag);
                return false;
            }
        });

        destination.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SelectCityFragment_ selectCityFrag = new SelectCityFragment_();
                selectCityFrag.setCityType(SelectCityFragment.CITY_TYPE.DESTINATION);
                selectCityFrag.setCountryInternalName(destinationCountry.getInternalName());
                selectCityFrag.setFoundCities(destinationCities);
                selectCityFrag.setSelectCityListener(new SearchCitiesAdapter.SelectCityListener() {
                    @Override
                    public void selectCity(City city) {
                        goBack();
                        clearDestination.setVisibility(View.VISIBLE);
                        destination.setText(city.getName());
                        // Progress stays on until loadWeather finishes, because its finally block
                        // hides it; the else branch hides it at once.
                        visibleProgress(true);
                        // A city is accepted only if it is in the current destination list for
                        // this departure city. Otherwise the name stays as plain text with
                        // destinationCity null, and validate later tries to match it by name.
                        if (getDestinationCities().contains(city)) {
                            setDestinationCity(city);
                            loadWeather(city.getId());
                        } else {
                            visibleProgress(false);
                            setDestinationCity(null);
                        }
                        // A destination from another country triggers a destination reload with
                        // the reload flag set; postLoadCities then clears the text if the city is
                        // not in the new list.
                        if (city.getCountryId() != destinationCountry.getId()) {
                            selectCountry(city.getCountryId(), SELECT_DESTINATION_COUNTRY);
                        } else {
                            markValidationCities();
                        }
                    }
                });
                replaceRootFragment(selectCityFrag);
                return false;
            }
        });

        selectDate.setFocusable(false);

        // A positive schedule id opens the trips screen; -1 is the default when the extra is
        // absent.
        long busScheduleId = getActivity().getIntent().getLongExtra("BUS_SCHEDULE_ID", -1);
        if (busScheduleId > 0) {
            getBaseActivity().openMyTrips(busScheduleId);
        }
        // The search still passes through validate, which can resolve typed names to cities first.
        if (getActivity().getIntent().getBooleanExtra(FILL_FROM_WEBSEARCHURL_NAME, false)) {
            clickOnSearchBtn();
        }

        if (getActivity().getIntent().getBooleanExtra("extraShowLoggedUserToast", false)) {
            // Uses the display name when it is non-empty, otherwise the email.
            String name = Strings.notEmpty(userInfo.getProfile().getDisplayName())?userInfo.getProfile().getDisplayName():userInfo.getProfile().getEmail();

            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.toast_already_logged_user, name), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the first country in use for both sides. Only the departure list is fetched, because
     * the destination list needs a departure city. Callers must ensure the list is non-empty.
     */
    private void setCountries(){
        departureCountry = infos.getCountriesInUse().get(0);
        getCitiesForCountry(departureCountry);
        destinationCountry = infos.getCountriesInUse().get(0);
    }

    /**
     * The only button cancels the dialog and finishes the host activity, so the screen cannot be
     * used without this data.
     */
    private void showDataMissedDlg() {
        BaseActivity act = getBaseActivity();
        act.showDialog(act.getString(R.string.essential_data_missed), R.string.action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                act.finish();
            }
        });
    }

    /**
     * Requires init to have created dpd. It clears the destination before the departure; clearing
     * the departure also empties the destination list and city.
     */
    public void clearAll() {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        dpd.initDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dpd.setMinDate(calendar);

        clearText(clearDestination);
        clearText(clearDeparture);
        startDate = new Date();
        endDate = null;
        updateDateText();
    }

    /**
     * Fetches the departure list without fetching destinations afterwards.
     */
    @Background
    protected void getCitiesForCountry(Country country) {
        // The generated subclass overrides every @Background method, so each call along this
        // overload chain queues another background task rather than running inline.
        getCitiesForCountry(country, false);
    }

    @Background
    protected void getCitiesForCountry(Country country, boolean realoadDepartureCities) {
        // A null departure city marks this as a departure-list load in the core loader.
        getCitiesForDeparture(country, null, realoadDepartureCities, departureCities);
    }

    @Background
    protected void getCitiesForDeparture(Country country, City departure) {
        // Fills destinationCities with the cities reachable from the given departure city.
        getCitiesForDeparture(country, departure, false, destinationCities);
    }

    /**
     * Core loader: fetches, replaces the list contents under a lock, then unlocks the matching
     * field and reconciles the selection on the UI thread. The reload flag is passed to
     * postLoadCities unchanged.
     */
    @Background(id = "search.getcities")
    protected void getCitiesForDeparture(Country country, City departure, boolean realoadDestinationCities, List<City> citiesList) {
        CitiesList cities = loadCities(country, departure);
        // Same lock as init's seeding block, so seeding and refilling never interleave on one
        // list.
        synchronized (citiesList) {
            citiesList.clear();
            citiesList.addAll(Lists.newArrayList(cities.getCities()));
        }

        // departure == null identifies a departure-list load; otherwise it was a destination-list
        // load.
        if (departure == null) {
            lockDeparture(false);
            postLoadCities(SELECT_DEPARTURE_COUNTRY, realoadDestinationCities);
        } else {
            lockDestination(false);
            postLoadCities(SELECT_DESTINATION_COUNTRY, realoadDestinationCities);
        }
    }

    /**
     * Returns an empty, unfetched CitiesList when offline. A failed response shows its error but
     * is still returned. Parameters are the country's internal name plus departure_city_id when a
     * departure city is given.
     */
    private CitiesList loadCities(Country country, City departure) {
        CitiesList citiesList = new CitiesList();
        if (Utils.isOnline()) {
            APIParamsHelper params = new APIParamsHelper().addUrlParam("country", country.getInternalName());
            if (departure != null) {
                params.addUrlParam("departure_city_id", departure.getId());
            }
            citiesList = apiService.doGet(CitiesList.class, params.getParamsArray());
            if (!citiesList.getStatus().isSuccessful()) {
                showError(citiesList.getStatus().getError());
            }
        }
        return citiesList;
    }

    /**
     * Selects the city whose name matches the typed text (ignoring case) if it differs from the current one
     */
    private void selectCity(TextView cityText) {
        boolean isDestination = cityText.getId() == R.id.destination;
        String cityName = cityText.getText().toString();
        City existingCity = isDestination ? destinationCity : departureCity;
        City newCity = cityByName(isDestination ? getDestinationCities() : getDepartureCities(), cityName);
        // The list lookup trims and ignores case, while the comparison with the current city is
        // exact. For example, text " santiago " with no city set and "Santiago" in the list gets
        // rewritten to "Santiago" and selected.
        if (Strings.notEmpty(cityName) && (existingCity == null || (existingCity != null && !existingCity.getName().equals(cityName)))
                && newCity != null) {
            cityText.setText(newCity.getName());
            if (isDestination) {
                setDestinationCity(newCity);
            } else {
                setDepartureCity(newCity);
                // A new departure city changes which destinations are valid, so the destination
                // list is refetched.
                getCitiesForDeparture(destinationCountry, departureCity);
            }
        }
    }

    @Click(R.id.search)
    public void clickOnSearchBtn() {
        if (validate()) {
            beginSearch();
        }
    }

    /**
     * A selected city counts as valid only if it is still in its current list and the field text
     * equals its name exactly. When no destination is set but text was typed, it tries to match
     * the text; passing a null icon recolours just the line.
     */
    private void markValidationCities() {
        if (departureCity != null) {
            boolean containsCity = getDepartureCities().contains(departureCity);
            boolean departureNameEqual = departureCity.getName().equals(departure.getText().toString());
            markValidation(containsCity && departureNameEqual, iconDeparture, lineDeparture);
        }

        if (destinationCity != null) {
            boolean containsCity = getDestinationCities().contains(destinationCity);
            boolean destinationNameEqual = destinationCity.getName().equals(destination.getText().toString());
            boolean isValid = containsCity && destinationNameEqual;
            markValidation(isValid, iconDestination, lineDestination);
        } else if ((Strings.notEmpty(destination.getText())) && departureCity != null) {
            selectCity(destination);
            markValidation(destinationCity == null ? false : true, null, lineDestination);
        }

    }

    /**
     * First tries to turn typed text into cities, then collects field errors and checks the date.
     * The collected message only decides the result and is not shown here. Both dates are cut to
     * midnight, so a start date of today at 15:30 checked at 18:00 compares equal and is valid.
     */
    private boolean validate() {
        if (departureCity == null) {
            selectCity(departure);
        }
        if (destinationCity == null) {
            selectCity(destination);
        }

        StringBuffer message = new StringBuffer();

        if (departureCity == null) {
            message.append(getString(R.string.empty_field_msg, getString(R.string.departure)));
        }
        markValidation(departureCity == null ? false : true, iconDeparture, lineDeparture);

        if (destinationCity == null) {
            if (!message.toString().isEmpty()) {
                message.append("\n");
            }
            message.append(getString(R.string.empty_field_msg, getString(R.string.destination)));
        }
        markValidation(destinationCity == null ? false : true, iconDestination, lineDestination);

        // Uses City.equals, so the check depends on how City defines equality.
        if (departureCity != null && departureCity.equals(destinationCity)) {
            if (!message.toString().isEmpty()) {
                message.append("\n");
            }
            message.append("The same city used in both fields");
            markValidation(false, iconDestination, lineDestination);
        }

        Calendar tmpCal = Calendar.getInstance();
        tmpCal.setTime(startDate);
        tmpCal.set(Calendar.HOUR_OF_DAY, 0);
        tmpCal.set(Calendar.MINUTE, 0);
        tmpCal.set(Calendar.SECOND, 0);
        tmpCal.set(Calendar.MILLISECOND, 0);
        Calendar currentDateCal = Calendar.getInstance();
        currentDateCal.setTime(new Date());
        currentDateCal.set(Calendar.HOUR_OF_DAY, 0);
        currentDateCal.set(Calendar.MINUTE, 0);
        currentDateCal.set(Calendar.SECOND, 0);
        currentDateCal.set(Calendar.MILLISECOND, 0);
        boolean dateValid = !tmpCal.before(currentDateCal);
        markValidation(dateValid, iconDate, lineDate);
        return message.toString().isEmpty() && dateValid;
    }

    /**
     * Returns early when the fragment is not added, so resources are only read while attached.
     * line must be non-null; img may be null to recolour only the line.
     */
    private void markValidation(boolean isValid, ImageView img, View line) {
        if (!isAdded()) {
            return;
        }
        if (isValid) {
            line.setBackgroundColor(getResources().getColor(R.color.white));
            if (img != null) {
                img.getDrawable().clearColorFilter();
            }
        } else {
            int invCol = getResources().getColor(R.color.error_red);
            line.setBackgroundColor(invCol);
            if (img != null) {
                img.getDrawable().setColorFilter(invCol, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void beginSearch() {
        visibleProgress(true);
        try {
            getBaseActivity().keepScreenOn(true);
            setDrawlerState(true);
            enableMarkedViews(false, this);
            BusTravel busTravel = resultService.loadBusTravel(departureCity, destinationCity, startDate, endDate);
            if (busTravel.getStatus().isSuccessful()) {
                progressLoadBusTravel(busTravel);
                clearLanding();
            } else {
                showError(busTravel.getStatus().getError());
                getBaseActivity().keepScreenOn(false);
                setDrawlerState(false);
                enableMarkedViews(true, this);
            }
        } finally {
            visibleProgress(false);
        }
    }

    /**
     * Casts the host to SearchAct, so the host activity must be one. The null check covers a
     * fragment that is already detached.
     */
    public void clearLanding() {
        landingHelper.clearAll();
        if (getBaseActivity() != null) {
            ((SearchAct) getBaseActivity()).updateTheme();
            setDrawlerState(false);
        }
    }

    /**
     * true locks the drawer while a search is running; false unlocks it.
     */
    public void setDrawlerState(boolean isLandingScreen) {
        if (isLandingScreen) {
            getBaseActivity().lockDrawer();
        } else {
            getBaseActivity().unlockDrawer();
        }
    }

    /**
     * Fetches the city by id, passed as a single path parameter, and copies its weather onto
     * whichever city is in destinationCity when the response arrives. The finally block hides the
     * progress started by the destination selection.
     */
    @Background(id = "search.weather")
    protected void loadWeather(long id) {
        try {
            City weatherCity = apiService.doGet(City.class, new String[]{id + ""});
            if (weatherCity.getStatus().isSuccessful()) {
                if (destinationCity != null) {
                    destinationCity.setWeather(weatherCity.getWeather());
                }
            } else {
                showError(weatherCity.getStatus().getError());
            }
        } finally {
            visibleProgress(false);
        }
    }

    protected void loadTravelTips() {
        // A null result means nothing is cached and is not treated as an error.
        timeContents = cachedDataProvider.get(SearchTimeContents.class);
        if (timeContents != null && !timeContents.getStatus().isSuccessful()) {
            showError(timeContents.getStatus().getError());
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void progressLoadBusTravel(BusTravel busTravel) {
        if (departureCity != null && destinationCity != null) {
            searchParam.setDate(startDate);
            searchParam.setReturnDate(endDate);
            searchParam.setDepartureCity(departureCity);
            searchParam.setDestinationCity(destinationCity);
            searchParam.reset();

            ProgressFragment_ progressFragment = new ProgressFragment_();
            progressFragment.setBusTravelProgress(busTravel);
            progressFragment.setDestinationCity(destinationCity);
            if (timeContents != null && !timeContents.isEmpty()) {
                // A random tip is chosen, and its icons are preloaded in the background so they
                // are cached before the progress screen shows them.
                SearchTimeContents.TravelTip travelTip = timeContents.getRandomTip();
                progressFragment.setTravelTip(travelTip);
                preloadTravelTipImage(travelTip.getIcons());
            }
            replaceRootFragment(progressFragment);
        }
    }

    @Click(R.id.select_date)
    public void selectTripDate() {
        dpd.show(getActivity().getFragmentManager(), DATEPICKER_TAG);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, monthOfYear, dayOfMonth);
        startDate = calendar.getTime();
        endDate = null;

        updateDateText();
    }

    @Override
    public void onDateRangeSet(DatePickerDialog view, int yearStart, int monthStart, int dayStart, int yearEnd, int monthEnd, int dayEnd) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(yearStart, monthStart, dayStart);
        startDate = calendar.getTime();
        calendar.set(yearEnd, monthEnd, dayEnd);
        endDate = calendar.getTime();

        updateDateText();
    }

    /**
     * Formats with the app's current locale, producing "start - end" for a range.
     */
    private void updateDateText() {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, RecorridoApp.currentLocale);
        if (endDate != null) {
            selectDate.setText(formatter.format(startDate) + " - " + formatter.format(endDate));
        } else {
            selectDate.setText(formatter.format(startDate));
        }
    }

    @Click(R.id.change_direction)
    public void changeDirection() {
        if (departureCity != null && destinationCity != null) {
            City tmpCity = departureCity.clone();
            String tmpValue = departure.getText().toString();
            Country tmpCountry = departureCountry.clone();
            setDepartureCity(destinationCity);
            departure.setText(destination.getText().toString());
            // Must be computed before the next line reassigns departureCountry; it compares the
            // two countries as they were before the swap.
            boolean isCountryChanged = destinationCountry.getId() != departureCountry.getId();
            departureIB.setImageResource((departureCountry = destinationCountry).getFlagDrawableId());
            setDestinationCity(tmpCity);
            destination.setText(tmpValue);
            destinationIB.setImageResource((destinationCountry = tmpCountry).getFlagDrawableId());
            lockDestination(true);
            updateCities(isCountryChanged);
            loadWeather(destinationCity.getId());
        } else {
            showError(selectBothCities);
        }
    }

    @Background(id = "search.weather")
    protected void updateCities(boolean realoadDepartureCities) {
        if (realoadDepartureCities) {
            CitiesList dcl = loadCities(departureCountry, null);
            departureCities.clear();
            departureCities.addAll(dcl.getCities());
        }
        CitiesList citiesList = loadCities(destinationCountry, departureCity);
        destinationCities.clear();
        destinationCities.addAll(citiesList.getCities());
        // Releases the lock set by changeDirection once both lists are filled.
        lockDestination(false);
    }

    @Click(R.id.departurebtn)
    public void selectDepartureCountry() {
        alertDialogForSelectionCountries(SELECT_DEPARTURE_COUNTRY);
    }

    @Click(R.id.destinationbtn)
    public void selectDestinationCountry() {
        alertDialogForSelectionCountries(SELECT_DESTINATION_COUNTRY);
    }

    /**
     * The id must resolve to a country, since its flag is read at once. The departure side reloads
     * with the reload flag set, so destinations follow once the departure city is confirmed. The
     * destination side reloads only when a departure city exists, because its list depends on one.
     */
    void selectCountry(long id, int type) {
        Country country = infos.getCountryById(id);
        if (type == SELECT_DEPARTURE_COUNTRY) {
            departureIB.setImageResource((departureCountry = country).getFlagDrawableId());
            lockDeparture(true);
            getCitiesForCountry(departureCountry, true);
        } else {
            destinationIB.setImageResource((destinationCountry = country).getFlagDrawableId());
            if (departureCity != null) {
                lockDestination(true);
                getCitiesForDeparture(destinationCountry, departureCity, true, destinationCities);
            }
        }
    }

    @UiThread
    protected void postLoadCities(int departure, boolean realoadDestinationCities) {
        if (!isForget && isVisible()) {
            if (departure == SELECT_DEPARTURE_COUNTRY) {
                if (departureCity != null) {
                    // Matching by id means a departure city with id 12 survives a reload if the
                    // new list contains id 12; the list's own object then replaces the old one.
                    City findedCity = Utils.listSearchId(departureCities, departureCity.getId());
                    if (findedCity != null) {
                        setDepartureCity(findedCity);
                        // The parameter named departure hides the TextView field, hence
                        // this.departure.
                        this.departure.setText(departureCity.getName());
                        if (realoadDestinationCities) {
                            getCitiesForDeparture(destinationCountry, departureCity);
                        }
                    } else {
                        // A departure city not in the new list clears the departure field and the
                        // destination list and city, since both depend on it.
                        setDepartureCity(null);
                        this.departure.setText("");
                        clearDeparture.setVisibility(View.GONE);
                        setDestinationCities(new ArrayList<City>());
                        setDestinationCity(null);
                    }
                }
                markValidation(departureCities.isEmpty() ? false : true, null, lineDeparture);
            } else {
                if (destinationCity != null) {
                    City finded = Utils.listSearchId(destinationCities, destinationCity.getId());
                    if (finded != null) {
                        setDestinationCity(finded);
                        destination.setText(destinationCity.getName());
                    } else {
                        setDestinationCity(null);
                        // Text is cleared only on a reload request; otherwise the unmatched name
                        // stays for later matching.
                        if (realoadDestinationCities) {
                            destination.setText("");
                            clearDestination.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // No destination city but typed text: try to match it against the new list and
                    // fetch weather on a match.
                    if ((Strings.notEmpty(destination.getText()))) {
                        selectCity(destination);
                        if (destinationCity != null) {
                            loadWeather(destinationCity.getId());
                        }
                    }
                }
                markValidation(destinationCities.isEmpty() ? false : true, null, lineDestination);
            }

            // After a departure load, or a reload request, the full check would run on incomplete
            // lists, so it is skipped there.
            if (departure != SELECT_DEPARTURE_COUNTRY && !realoadDestinationCities) {
                markValidationCities();
            }
        }
    }

    /**
     * Builds a dialog listing infos' countries in use with a custom centred title. A row click
     * applies selectCountry for the given side and dismisses the dialog.
     */
    private void alertDialogForSelectionCountries(final int type) {
        final AlertDialog.Builder mBuilder =
                new AlertDialog.Builder(getActivity(), R.style.AlertStyle);
        View mView = getActivity().getLayoutInflater().inflate(R.layout.countries_list, null);
        mBuilder.setView(mView);

        TextView customTitle = new TextView(getActivity());
        customTitle.setText(R.string.country_header);
        customTitle.setPadding(10, 10, 10, 10);
        customTitle.setGravity(Gravity.CENTER);
        customTitle.setTextColor(Color.WHITE);
        customTitle.setTextSize(16);
        mBuilder.setCustomTitle(customTitle);

        final ListView list = (ListView) mView.findViewById(R.id.cont_list);

        final List<Country> countries = infos.getCountriesInUse();

        final CountriesAdapter cAdapter = new CountriesAdapter(getActivity(), R.layout.country_item, countries);
        list.setAdapter(cAdapter);

        final AlertDialog countryPopup = mBuilder.create();
        countryPopup.show();
        // Hides the soft keyboard once the dialog is up.
        closeKeyboard();

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Country item = (Country) cAdapter.getItem(position);

                selectCountry(item.getId(), type);

                countryPopup.dismiss();
            }
        });
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void visibleProgress(boolean progressVisible) {
        if (isVisible()) {
            searchButton.setEnabled(!progressVisible);
            if (progressVisible) {
                searchButton.setText("");
            } else {
                searchButton.setText(R.string.search_caps);
            }
            int visibility = progressVisible ? View.VISIBLE : View.GONE;
            progressBar.setVisibility(visibility);
        }
    }

    @Background
    protected void preloadTravelTipImage(CommonImages travelTip) {
        cachedDataProvider.preLoadImage(travelTip);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void lockDeparture(boolean lockAutocomplete) {
        if (isVisible()) {
            departureWaiter.setVisibility(lockAutocomplete ? View.VISIBLE : View.GONE);
            if (Strings.notEmpty(departure.getText())) {
                clearDeparture.setVisibility(lockAutocomplete ? View.GONE : View.VISIBLE);
            }
            departure.setEnabled(!lockAutocomplete);
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void lockDestination(boolean lockAutocomplete) {
        if (isVisible()) {
            destinationWaiter.setVisibility(lockAutocomplete ? View.VISIBLE : View.GONE);
            if (Strings.notEmpty(destination.getText())) {
                clearDestination.setVisibility(lockAutocomplete ? View.GONE : View.VISIBLE);
            }
            destination.setEnabled(!lockAutocomplete);
        }
    }

    @Click({R.id.clear_departure, R.id.clear_destination})
    protected void clearText(View v) {
        if (v.getId() == R.id.clear_destination) {
            if (destinationCity != null) {
                setDestinationCity(null);
            }
            if (Strings.notEmpty(destination.getText())) {
                destination.setText("");
            }
        }
        if (v.getId() == R.id.clear_departure) {
            setDestinationCities(new ArrayList<City>());
            setDestinationCity(null);
            if (departureCity != null) {
                setDepartureCity(null);
            }
            if (Strings.notEmpty(departure.getText())) {
                departure.setText("");
            }
        }
        markValidation(true, iconDestination, lineDestination);
        markValidation(true, iconDeparture, lineDeparture);
        v.setVisibility(View.GONE);
    }

    private City cityByName(List<City> cities, String name) {
        // Returns the first city whose name matches the trimmed text ignoring case, or null for
        // empty text, a null list or no match.
        if (Strings.notEmpty(name) && cities != null) {
            for (City city : cities) {
                if (name.trim().equalsIgnoreCase(city.getName())) {
                    return city;
                }
            }
        }
        return null;
    }

    private void setDestinationCity(City city) {
        // Setting a city makes the text bold and marks the field valid; clearing it restores the
        // normal typeface but leaves the validation colours as they are.
        destinationCity = city;
        if (destinationCity != null) {
            destination.setTypeface(Typeface.DEFAULT_BOLD);
            markValidation(true, iconDestination, lineDestination);
        } else {
            destination.setTypeface(Typeface.DEFAULT);
        }
    }

    private void setDepartureCity(City city) {
        // Same as setDestinationCity, for the departure field.
        departureCity = city;
        if (departureCity != null) {
            departure.setTypeface(Typeface.DEFAULT_BOLD);
            markValidation(true, iconDeparture, lineDeparture);
        } else {
            departure.setTypeface(Typeface.DEFAULT);
        }
    }

    public List<City> getDepartureCities() {
        // Returns the live list, which background loads may be refilling.
        return departureCities;
    }

    public void setDepartureCities(List<City> departureCities) {
        // Replaces the instance; a background load already holding the old list keeps filling that
        // one.
        this.departureCities = departureCities;
    }

    public List<City> getDestinationCities() {
        return destinationCities;
    }

    public void setDestinationCities(List<City> destinationCities) {
        this.destinationCities = destinationCities;
    }

    @Override
    public boolean isDrawerUsed() { return true; }

    @Override
    public String getFragmentBackstack() {
        return "backstack_none";
    }
}
