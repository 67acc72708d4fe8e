/*
 * Lets the user pick a departure or destination city from a list that starts with stored recent
 * picks, then a "current location" entry with id -1, then the supplied cities with Santiago first
 * and the rest sorted alphabetically. Typing replaces that list with cities whose accent- and
 * case-stripped names match the text. Tapping the location entry asks for fine-location permission
 * and checks network and GPS, then, if a fix from the Google API client is already held, looks up
 * the nearest city on a background thread. Every real selection is moved to the front of a
 * per-type recent list in shared preferences before the outside listener is told. setCityType must
 * be called before the views are bound, because building the list reads the preference key derived
 * from it.
 */
package cl.recorrido.booking.search;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.RecorridoApp;
import cl.recorrido.booking.models.CitiesList;
import cl.recorrido.booking.models.City;
import cl.recorrido.booking.search.stuff.SearchCitiesAdapter;
import cl.recorrido.booking.search.stuff.expandableList.DividerItemDecoration;
import cl.recorrido.booking.service.APIParamsHelper;
import cl.recorrido.booking.service.PermissionsService;
import cl.recorrido.booking.util.Constants;
import cl.recorrido.booking.util.Utils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.JsonSyntaxException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

import java.text.Collator;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@EFragment(R.layout.select_city_fr)
public class SelectCityFragment extends BaseFragment implements
        PermissionsService.OnPermissionResultCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Chooses the toolbar title and which preference key holds the recent picks.
     */
    public enum CITY_TYPE {DEPARTURE, DESTINATION};

    /**
     * Location updates are requested every 10 000 ms, and are accepted as often as every 5 000 ms
     * (half of this).
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;

    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    private final String TAG = getClass().getName();

    /**
     * Must be non-null by the time views are bound; getFrequentCitiesKey calls equals on it.
     */
    private CITY_TYPE cityType;

    /**
     * Outside receiver of the final choice; _selectCity calls it after the recent list is saved,
     * so it must be set before any city is picked.
     */
    private SearchCitiesAdapter.SelectCityListener selectCityListener;

    /**
     * Sent as the "country" parameter of the nearest-city request.
     */
    private String countryInternalName;

    protected LocationRequest mLocationRequest;

    private GoogleApiClient mGoogleApiClient;

    /**
     * Null until onConnected finds a last known fix or onLocationChanged delivers one;
     * findClosestCity dereferences it, so callers only run it when it is non-null.
     */
    private Location mLastLocation;

    /**
     * Listener handed to the adapter; it intercepts the -1 entry and passes every other city to
     * _selectCity.
     */
    private SearchCitiesAdapter.SelectCityListener _selectCityListener;

    @ViewById(R.id.city_name)
    public EditText cityName;

    @ViewById(R.id.clear_departure)
    public ImageButton clearDeparture;

    @ViewById(R.id.cities_list)
    public RecyclerView citiesList;

    @ViewById(R.id.load_cities_waiter)
    FrameLayout loadCitiesWaiter;

    @Bean
    public PermissionsService permissionsService;

    @StringRes(R.string.select_departure_city_title)
    String departureTitle;

    @StringRes(R.string.select_destination_city_title)
    String destinationTitle;

    @StringRes(R.string.current_geoposition)
    String currentGeoposition;

    /**
     * The full city list as given to setFoundCities; both the initial list and the filter read
     * from it.
     */
    private List<City> foundCities = new ArrayList<>();

    /**
     * Number of recent picks at the top of the list, passed to the adapter; only reassigned when
     * the stored JSON parses.
     */
    private int frequentCitiesCount = 0;

    /**
     * True while the network/GPS dialog is open; it blocks a second dialog and the nearest-city
     * lookup.
     */
    private boolean isAlertVisible = false;

    public SelectCityFragment() {
        // Required empty public constructor
    }

    public void setCityType(CITY_TYPE cityType) {
        this.cityType = cityType;
    }

    public void setSelectCityListener(SearchCitiesAdapter.SelectCityListener selectCityListener) {
        this.selectCityListener = selectCityListener;
    }

    public void setCountryInternalName(String countryInternalName) {
        this.countryInternalName = countryInternalName;
    }

    public List<City> getFoundCities() {
        return foundCities;
    }

    public void setFoundCities(List<City> foundCities) {
        // SECONDARY strength treats case as equal but still tells accents apart, so "temuco" and
        // "Temuco" compare as 0.
        final Collator esCollator = Collator.getInstance(Constants.LOCALE_ES);
        esCollator.setStrength(Collator.SECONDARY);
        // Santiago always goes first, the rest is sorted alphabetically
        Collections.sort(foundCities, new Comparator<City>() {
            @Override
            public int compare(City cityPrev, City cityNext) {
                // Checked before the other argument, so two Santiago entries compare as -1 either
                // way round.
                if (cityPrev != null && cityPrev.getName() != null &&
                        cityPrev.getName().equalsIgnoreCase("Santiago")) {
                    return -1;
                }
                if (cityNext != null && cityNext.getName() != null &&
                        cityNext.getName().equalsIgnoreCase("Santiago")) {
                    return 1;
                }
                if (cityNext != null && cityNext.getName() != null &&
                        cityPrev != null && cityPrev.getName() != null) {
                    return esCollator.compare(cityPrev.getName(), cityNext.getName());
                }
                return 0;
            }
        });
        this.foundCities = foundCities;
    }

    @AfterViews
    public void afterView() {

        // Any value other than DEPARTURE, null included, gets the destination title.
        initToolbar(CITY_TYPE.DEPARTURE == cityType ? departureTitle : destinationTitle);

        // Built here but only connected in onStart and disconnected in onStop; onConnected then
        // reads the last fix.
        mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // Must exist before onConnected or onResume call startLocationUpdates.
        createLocationRequest();

        _selectCityListener = new SearchCitiesAdapter.SelectCityListener() {
            @Override
            public void selectCity(City city) {
                // id -1 stands for the "current location" entry
                if (city.getId() == -1) {
                    // The permission request, the network/GPS check and the lookup all run on the
                    // same tap. If the dialog opens or no fix is held yet, the tap ends here and
                    // the user has to tap again later.
                    permissionsService.checkAndRequestPermission(SelectCityFragment.this, Manifest.permission.ACCESS_FINE_LOCATION,
                            getString(R.string.permission_missed, getString(R.string.location_permission)), getString(R.string.location_permission));
                    checkIfLocationIsOn();
                    if (!isAlertVisible) {
                        if (mLastLocation != null) {
                            findClosestCity();
                        }
                    }
                } else {
                    _selectCity(city);
                }
            }
        };

        citiesList.setHasFixedSize(false);
        citiesList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Java evaluates arguments left to right, so prepareInitialCitiesList sets
        // frequentCitiesCount before it is read here.
        citiesList.setAdapter(new SearchCitiesAdapter(prepareInitialCitiesList(),
                frequentCitiesCount, _selectCityListener));
        citiesList.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        cityName.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text shows only matches from foundCities, so the recent picks and the
                // location entry drop out. Empty text rebuilds the initial list from preferences,
                // which picks up any newly saved recent choice.
                SearchCitiesAdapter citiesAdapter = (SearchCitiesAdapter)citiesList.getAdapter();
                boolean isFiltered = s.toString().length() > 0;
                citiesAdapter.setFilteredCities(isFiltered);
                if (isFiltered) {
                    clearDeparture.setVisibility(View.VISIBLE);
                    citiesAdapter.updateDataset(filterCitiesList(s.toString()));
                } else {
                    clearDeparture.setVisibility(View.GONE);
                    citiesAdapter.updateDataset(prepareInitialCitiesList());
                }
            }
        });

        clearDeparture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text also fires afterTextChanged, which restores the full list.
                cityName.setText("");
                clearDeparture.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with disconnect in onStop; the location callbacks come only while connected.
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the client is not connected yet, onConnected starts the updates instead.
        if (mGoogleApiClient.isConnected() && hasLocationPermission()) {
            startLocationUpdates();
        }
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mGoogleApiClient.isConnected()) {
            // Updates stop whenever the fragment is paused and restart in onResume.
            stopLocationUpdates();
        }

    }

    @Override
    public void onCancelResult() {
        // Opens the app's system settings page and closes the hosting activity.
        permissionsService.openAppSetting(getActivity());
        getActivity().finish();
    }

    @Override
    public void onSuccessfulResult() {
        // When the client is not connected yet, onConnected starts updates once it connects, since
        // permission is now granted.
        if (mGoogleApiClient.isConnected()) {
            startLocationUpdates();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for any other request code are ignored.
        if (requestCode == PermissionsService.PERMISSIONS_REQUEST) {
            if (permissionsService.isPermissionsAllowed(permissions, grantResults)) {
                onSuccessfulResult();
            } else {
                onFailResult();
            }
        }
    }

    @Override
    public void onFailResult() {
        // Denying the permission closes the whole hosting activity.
        getActivity().finish();
    }


    @Override
    public void onConnected(Bundle connectionHint) {
        // Without permission nothing is read or requested; onSuccessfulResult or onResume starts
        // updates later.
        if (!hasLocationPermission()) {
            return;
        }
        // May return null when the device has no recent fix; mLastLocation then stays null until
        // the first update.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }


    @Override
    public void onLocationChanged(Location location) {
        // Each fix replaces the last one and hides the waiting overlay.
        this.mLastLocation = location;
        visibleProgress(false);
    }

    @Override
    protected void goBack() {
        closeKeyboard();
        super.goBack();
    }

    @Override
    public String getBackstackPoint() {
        // Same tag as getFragmentBackstack.
        return "backstack_search_form";
    }

    @Override
    public String getFragmentBackstack() {
        return "backstack_search_form";
    }


    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        // Asks the fused provider for the most accurate fixes available.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    protected void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
    }

    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, this);
    }

    /**
     * Order is recent picks, then the location entry with id -1, then every found city, so a
     * recent pick also appears again in the sorted part.
     */
    private List<City> prepareInitialCitiesList() {
        List<City> finalCitiesList = new ArrayList<>();
        loadFrequentCities(finalCitiesList);
        finalCitiesList.add(new City(-1, currentGeoposition));
        finalCitiesList.addAll(getFoundCities());
        return finalCitiesList;
    }

    private void updateFrequentCities(City selectedCity) {
        // The location entry is never stored; only real cities are remembered.
        if (selectedCity.getId() != -1) {
            List<City> currentFrequentCities = new ArrayList<>();
            loadFrequentCities(currentFrequentCities);
            // Drops an entry equal to the pick (by City.equals), so a repeat choice moves to the
            // front. Example: [A,B,C,D,E] with C picked gives [C,A,B,D,E]; with F picked it gives
            // [F,A,B,C,D,E], trimmed to [F,A,B,C,D].
            currentFrequentCities.remove(selectedCity);
            currentFrequentCities.add(0, selectedCity);
            if (currentFrequentCities.size() > 5) {
                currentFrequentCities.remove(5);
            }
            String key = getFrequentCitiesKey();
            // commit writes synchronously, so the next prepareInitialCitiesList sees the new
            // order.
            RecorridoApp.getPreferences().edit()
                    .putString(key,
                            Utils.getGsonBuilder()
                                    .toJson(currentFrequentCities.toArray())).commit();
        }
    }

    /**
     * Appends stored cities to the given list; with no key, or JSON that fails to parse, the list
     * is left unchanged.
     */
    private void loadFrequentCities(List<City> existCitiesList) {
        String key = getFrequentCitiesKey();
        if (RecorridoApp.getPreferences().contains(key)) {
            // The "{}" default is not a JSON array, so it would go to the catch below rather than
            // add anything.
            String frequentCitiesJson = RecorridoApp.getPreferences().getString(key, "{}");
            try {
                City[] frequentCities =
                        Utils.getGsonBuilder().fromJson(frequentCitiesJson,
                                City[].class);

                existCitiesList.addAll(Arrays.asList(frequentCities));
                frequentCitiesCount = frequentCities.length;
            } catch (JsonSyntaxException jsonParseException) {

            }
        }
    }

    private String getFrequentCitiesKey() {
        // Departure and destination keep separate recent lists.
        return cityType.equals(CITY_TYPE.DEPARTURE) ? "frequent_departure_cities" :
                "frequent_destination_cities";
    }

    @UiThread
    protected void visibleProgress(boolean visible) {
        loadCitiesWaiter.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs on a worker thread because doGet blocks on the network. When offline it returns without
     * any feedback.
     */
    @Background
    protected void findClosestCity() {
        CitiesList closestCityContainer = new CitiesList();
        if (Utils.isOnline()) {
            // The overlay is hidden on API error here, on a null result in _selectCity, or by the
            // next location update.
            visibleProgress(true);
            final APIParamsHelper paramsHelper = new APIParamsHelper()
                    .addUrlParam("country", countryInternalName)
                    .addUrlParam("latitude", mLastLocation.getLatitude())
                    .addUrlParam("longitude", mLastLocation.getLongitude());
            closestCityContainer = apiService.doGet(
                    CitiesList.class,
                    paramsHelper.getParamsArray());
            // A successful status may still carry no closest city; _selectCity then shows the
            // no-nearest-city dialog.
            if (!closestCityContainer.getStatus().isSuccessful()) {
                visibleProgress(false);
                showError(closestCityContainer.getStatus().getError());
            } else {
                _selectCity(closestCityContainer.getClosestCity());
            }
        }

    }

    private List<City> filterCitiesList(String filterText) {
        // Case and accents are ignored on both sides. A single character matches only name
        // prefixes; two or more also match inside the name, so "cion" finds "Concepción".
        String normalizedFilterText = normalizeString(filterText.toLowerCase());
        List<City> filteredCities = new ArrayList<>();
        for (City currentCity : foundCities) {
            String currentName = normalizeString(currentCity.getName().toLowerCase());

            if ((currentName.startsWith(normalizedFilterText) ||
                    (filterText.length() > 1 &&
                    currentName.contains(normalizedFilterText)))) {
                filteredCities.add(currentCity);
            }
        }
        return filteredCities;
    }

    private String normalizeString(String txt) {
        // NFD splits an accented letter into its base letter plus a combining mark, and the regex
        // then deletes the marks, so "á" becomes "a".
        txt = Normalizer.normalize(txt, Normalizer.Form.NFD);
        txt = txt.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        return txt;
    }

    @UiThread
    protected void _selectCity(City city) {
        // A null city only comes from a nearest-city lookup that found nothing.
        if (city != null) {
            updateFrequentCities(city);
            closeKeyboard();
            selectCityListener.selectCity(city);
        } else {
            visibleProgress(false);
            showDialog(
                    getString(R.string.no_nearest_city_msg,
                            getString(cityType.equals(CITY_TYPE.DESTINATION) ?
                                    R.string.nearest_destinations :
                                    R.string.nearest_origins)), R.string.action_ok);
        }
    }


    private void checkIfLocationIsOn() {
        if (!isAlertVisible) {
            // The dialog appears when either the network or GPS is off.
            if (!Utils.isOnline() || !Utils.isGPSenabled(getContext())) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View view = getActivity().getLayoutInflater().inflate(R.layout.alert_dialog_check_location, null);
                builder.setView(view);
                builder.setCancelable(true)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(final DialogInterface dialog) {
                                isAlertVisible = false;
                            }
                        })
                        .setPositiveButton(getString(R.string.action_activate), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                Intent intent = null;
                                // The network is checked first; when both are off, the wireless
                                // settings page opens.
                                if (!Utils.isOnline()) {
                                    intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                                } else if (!Utils.isGPSenabled(getContext())) {
                                    intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                }
                                if (intent != null) {
                                    getActivity().startActivity(intent);
                                }
                                // cancel also fires the OnCancelListener above, which resets the
                                // flag.
                                dialog.cancel();
                                isAlertVisible = false;
                            }
                        })
                        .setNegativeButton(getString(R.string.action_back), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                                isAlertVisible = false;
                            }
                        });

                final AlertDialog alert = builder.create();
                alert.show();
                // Set after show, so the caller's check right after this call sees true and skips
                // the lookup.
                isAlertVisible = true;
            }
        }
    }
}
