/*
 * Reference data loaded from infos.json: cities, countries, bus operators, nationalities and city
 * terminals, each kept as a list. Every list getter creates and stores an empty list when its
 * field is null, and the lookup helpers go through those getters, so they never pass null to
 * Utils. Bus operators also get an id-keyed index, which is built only inside setBusOperators.
 * That means getBusOperatorById depends on the setter having run. toCrashlyticsLog writes list
 * sizes and compact summaries to Crashlytics custom keys for crash context.
 */
package cl.recorrido.booking.models;

import androidx.collection.LongSparseArray;

import cl.recorrido.booking.annotations.APICall;
import cl.recorrido.booking.models.help.CityTerminals;
import cl.recorrido.booking.util.Callable;
import cl.recorrido.booking.util.Collections2;
import cl.recorrido.booking.util.Utils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

@APICall("infos.json")
public class Infos extends BaseDataModel implements DataModel {

    private List<City> chilianCities;

    private List<Country> countries;

    private List<BusOperator> busOperators;

    /**
     * Index of busOperators by id, rebuilt on each setBusOperators call; later changes made
     * through getBusOperators() are not reflected here.
     */
    private LongSparseArray<BusOperator> busOperatorsMap;

    private List<Nationality> nationalities;

    private List<CityTerminals> cityTerminals;

    public List<City> getChilianCities() {
        if (chilianCities == null) {
            chilianCities = new ArrayList<City>();
        }
        return chilianCities;
    }

    public void setChilianCities(List<City> chilianCities) {
        this.chilianCities = chilianCities;
    }

    public List<Country> getCountries() {
        if (countries == null) {
            countries = new ArrayList<Country>();
        }
        return countries;
    }

    public void setCountries(List<Country> countries) {
        this.countries = countries;
    }

    public List<BusOperator> getBusOperators() {
        if (busOperators == null) {
            busOperators = new ArrayList<BusOperator>();
        }
        return busOperators;
    }

    /**
     * The list must be non-null because its size is read straight away. The list field is replaced
     * first, then the index is rebuilt from it.
     */
    public void setBusOperators(List<BusOperator> busOperators) {
        this.busOperators = busOperators;

        busOperatorsMap = new LongSparseArray<BusOperator>(busOperators.size());
        for (BusOperator operator : busOperators) {
            // LongSparseArray.put replaces an existing entry, so if two operators share an id, the
            // later one in the list is the one lookups return.
            busOperatorsMap.put(operator.getId(), operator);
        }
    }

    public List<Nationality> getNationalities() {
        if (nationalities == null) {
            nationalities = new ArrayList<Nationality>();
        }
        return nationalities;
    }

    public void setNationalities(List<Nationality> nationalities) {
        this.nationalities = nationalities;
    }

    public City getChilianCityById(long id) {
        return Utils.listSearchId(getChilianCities(), id);
    }

    public City getChilianCityByUrlName(String urlName) {
        return Utils.listSearch(getChilianCities(), urlName, "urlName");
    }

    public Country getCountryById(long id) {
        return Utils.listSearchId(getCountries(), id);
    }

    public Country getCountryByInternalName(String internalName) {
        return Utils.listSearch(getCountries(), internalName);
    }

    /**
     * Builds a new list on each call, keeping the original order. The result is empty when no
     * country reports isInUse.
     */
    public List<Country> getCountriesInUse() {
        List<Country> countriesInUse = new ArrayList<Country>();
        for (Country country : getCountries()) {
            if (country.isInUse()) {
                countriesInUse.add(country);
            }
        }
        return countriesInUse;
    }

    public BusOperator getBusOperatorById(long id) {
        // Reads only the index, so it works only after setBusOperators has been called. An id not
        // in the index returns null from LongSparseArray.get.
        return busOperatorsMap.get(id);
    }

    public BusOperator getBusOperatorByInternalName(String internalName) {
        return Utils.listSearch(getBusOperators(), internalName);
    }

    public Nationality getNationalityByCode(String code) {
        return Utils.listSearch(getNationalities(), code);
    }

    public List<CityTerminals> getCityTerminals() {
        if (cityTerminals == null) {
            cityTerminals = new ArrayList<CityTerminals>();
        }
        return cityTerminals;
    }

    public void setCityTerminals(List<CityTerminals> cityTerminals) {
        this.cityTerminals = cityTerminals;
    }

    /**
     * The getters below also create empty lists as a side effect, so after this call no list field
     * is null.
     */
    public void toCrashlyticsLog() {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // Sizes are logged separately from the joined strings, because the strings pass through
        // trimCrashlyticsStr and may not show every entry.
        crashlytics.setCustomKey("Infos:chilianCities:size", getChilianCities().size());
        crashlytics.setCustomKey("Infos:countries:size", getCountries().size());
        crashlytics.setCustomKey("Infos:busOperators:size", getBusOperators().size());
        crashlytics.setCustomKey("Infos:nationalities:size", getNationalities().size());
        crashlytics.setCustomKey("Infos:cityTerminals:size", getCityTerminals().size());

        crashlytics.setCustomKey(
                "Infos:chilianCities", Utils.trimCrashlyticsStr(Collections2.joinList(getChilianCities(), new Callable<City, String>() {
                    @Override
                    public String call(City obj) {
                        // Each city is rendered as id, underscore, name; for example id 12 named
                        // "Talca" gives "12_Talca".
                        return obj.getId() + "_" + obj.getName();
                    }
                })));

        crashlytics.setCustomKey(
                "Infos:countries", Utils.trimCrashlyticsStr(Collections2.joinList(getCountries(), new Callable<Country, String>() {
                    @Override
                    public String call(Country obj) {
                        // Countries and bus operators use the internal name rather than the
                        // display name after the id.
                        return obj.getId() + "_" + obj.getInternalName();
                    }
                })));

        crashlytics.setCustomKey(
                "Infos:busOperators", Utils.trimCrashlyticsStr(Collections2.joinList(getBusOperators(), new Callable<BusOperator, String>() {
                    @Override
                    public String call(BusOperator obj) {
                        return obj.getId() + "_" + obj.getInternalName();
                    }
                })));

        crashlytics.setCustomKey(
                "Infos:nationalities", Utils.trimCrashlyticsStr(Collections2.joinList(getNationalities(), new Callable<Nationality, String>() {
                    @Override
                    public String call(Nationality obj) {
                        // Nationalities and city terminals are rendered by name only, with no id.
                        return obj.getName();
                    }
                })));

        crashlytics.setCustomKey(
                "Infos:cityTerminals", Utils.trimCrashlyticsStr(Collections2.joinList(getCityTerminals(), new Callable<CityTerminals, String>() {
                    @Override
                    public String call(CityTerminals obj) {
                        return obj.getName();
                    }
                })));
    }

}
