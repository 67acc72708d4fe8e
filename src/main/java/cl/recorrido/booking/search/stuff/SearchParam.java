/*
 * Holds the state of one bus search: cities, outbound and return dates, chosen trips, operator
 * details and seats. toCrashlyticsLog copies that state into Crashlytics custom keys.
 * initGeneralFABundle and initCompleteFABundle build analytics Bundles keyed by the param*
 * strings, which are package-private so that SearchParam_ can fill them from string resources.
 * reset clears the trip selection but keeps the cities and dates.
 */
package cl.recorrido.booking.search.stuff;

import android.os.Bundle;

import cl.recorrido.booking.models.BusOperatorDetail;
import cl.recorrido.booking.models.City;
import cl.recorrido.booking.models.SearchResultItem;
import cl.recorrido.booking.models.booking.Seats;
import cl.recorrido.booking.util.Constants;
import cl.recorrido.booking.util.Utils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Date;

/**
 * Container for data regarding search process.
 */
public class SearchParam {
    /**
     * These keys stay null unless a subclass sets them, and SearchParam_.init_ is the code that
     * does.
     */
    String paramCreatedAt;
    String paramOutboundDep;
    String paramOutboundDest;
    String paramInboundDep;
    String paramInboundDest;
    String paramTravelDateTrip;
    String paramTravelDateReturntrip;
    String paramBusCompanyOut;
    String paramBusCompanyIn;

    private City departureCity;
    private City destinationCity;
    private Date date;
    private SearchResultItem searchResult;
    private BusOperatorDetail detail;
    private BusOperatorDetail returnDetail;
    private SearchResultItem returnSearchResult;
    private Date returnDate;
    private Seats seats;

    public void toCrashlyticsLog() {
        FirebaseCrashlytics firebase = FirebaseCrashlytics.getInstance();
        // Each city is logged as id and name joined by an underscore, or as "null" when unset. For
        // example, id 7 named X gives "7_X".
        firebase.setCustomKey("SearchParam:departureCity", getDepartureCity() != null ? getDepartureCity().getId() + "_" + getDepartureCity().getName() : "null");
        firebase.setCustomKey("SearchParam:destinationCity", getDestinationCity() != null ? getDestinationCity().getId() + "_" + getDestinationCity().getName() : "null");
        firebase.setCustomKey("SearchParam:date", getDate() != null ? Utils.formatDate(getDate()) : "null");
        // The return date key is written only when a return date is set. Operator details log
        // themselves under an outbound or return prefix.
        if (getReturnDate() != null) {
            firebase.setCustomKey("SearchParam:returnDate", Utils.formatDate(getReturnDate()));
        }
        if (getDetail() != null) {
            getDetail().toCrashlyticsLog("SearchParam:outbound");
        }
        if (getReturnDetail() != null) {
            getReturnDetail().toCrashlyticsLog("SearchParam:return");
        }
        try {
            if (getSearchResult() != null) {
                firebase.setCustomKey("SearchParam:searchResult", Utils.objToCrashlyticsStr(getSearchResult()));
            }
            if (getReturnSearchResult() != null) {
                firebase.setCustomKey("SearchParam:returnSearchResult", Utils.objToCrashlyticsStr(getReturnSearchResult()));
            }
            if (getSeats() != null) {
                firebase.setCustomKey("SearchParam:seats", Utils.objToCrashlyticsStr(getSeats()));
            }
        } catch (Exception e) {
            // serialization failures are ignored, logging is best effort
        }
    }

    public City getDepartureCity() {
        return departureCity;
    }

    public void setDepartureCity(City departureCity) {
        this.departureCity = departureCity;
    }

    public City getDestinationCity() {
        return destinationCity;
    }

    public void setDestinationCity(City destinationCity) {
        this.destinationCity = destinationCity;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public SearchResultItem getSearchResult() {
        return searchResult;
    }

    public void setSearchResult(SearchResultItem searchResult) {
        this.searchResult = searchResult;
    }

    public BusOperatorDetail getDetail() {
        return detail;
    }

    public void setDetail(BusOperatorDetail detail) {
        this.detail = detail;
    }

    public BusOperatorDetail getReturnDetail() {
        return returnDetail;
    }

    public void setReturnDetail(BusOperatorDetail returnDetail) {
        this.returnDetail = returnDetail;
    }

    public SearchResultItem getReturnSearchResult() {
        return returnSearchResult;
    }

    public void setReturnSearchResult(SearchResultItem returnSearchResult) {
        this.returnSearchResult = returnSearchResult;
    }

    public Date getReturnDate() {
        return returnDate;
    }

    public void setReturnDate(Date returnDate) {
        this.returnDate = returnDate;
    }

    public Seats getSeats() {
        return seats;
    }

    public void setSeats(Seats seats) {
        this.seats = seats;
    }

    /**
     * Precondition: the cities and the relevant date must be non-null for the branches that run.
     * OUTBOUND writes only the outbound keys and INBOUND only the inbound keys. Any other
     * direction, such as ROUNDTRIP, writes both.
     */
    public Bundle initGeneralFABundle(Constants.Directions direction) {
        Bundle fbParams = new Bundle();
        fbParams.putInt(paramCreatedAt, Utils.formatFADate(new Date()));
        if (direction != Constants.Directions.INBOUND) {
            fbParams.putString(paramOutboundDep, getDepartureCity().getName());
            fbParams.putString(paramOutboundDest, getDestinationCity().getName());
            fbParams.putInt(paramTravelDateTrip, Utils.formatFADate(getDate()));
        }
        if (direction != Constants.Directions.OUTBOUND) {
            // The inbound leg runs the other way, so the destination city is its departure and the
            // departure city its destination.
            fbParams.putString(paramInboundDep, getDestinationCity().getName());
            fbParams.putString(paramInboundDest, getDepartureCity().getName());
            fbParams.putInt(paramTravelDateReturntrip, Utils.formatFADate(getReturnDate()));
        }
        return fbParams;
    }

    public Bundle initCompleteFABundle() {
        // The direction is inferred from the selected trips. With both trips set it is ROUNDTRIP.
        // With only the outbound trip set it stays OUTBOUND. With no outbound trip it is INBOUND,
        // including when neither trip is set.
        Constants.Directions direction = Constants.Directions.OUTBOUND;
        if (getSearchResult() != null && getReturnSearchResult() != null) {
            direction = Constants.Directions.ROUNDTRIP;
        } else if (getSearchResult() == null) {
            direction = Constants.Directions.INBOUND;
        }
        Bundle fbParams = initGeneralFABundle(direction);
        // Operator names are added only for legs that have a selected trip.
        if (getSearchResult() != null) {
            fbParams.putString(paramBusCompanyOut, getSearchResult().getBusOperatorName());
        }
        if (getReturnSearchResult() != null) {
            fbParams.putString(paramBusCompanyIn, getReturnSearchResult().getBusOperatorName());
        }
        return fbParams;
    }

    /**
     * Clears the selected trips, operator details and seats, while the cities and dates stay for
     * the next search.
     */
    public void reset() {
        setSearchResult(null);
        setReturnSearchResult(null);
        setDetail(null);
        setReturnDetail(null);
        setSeats(null);
    }
}
