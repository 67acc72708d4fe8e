/*
 * Holds the state of the search-result filters and turns it into a per-operator predicate.
 * initFilter scans every result of every operator to find the price and departure-time bounds. It
 * then resets the chosen ranges to those bounds and selects every operator and all four seat
 * classes. The screen reads these values into its widgets and writes the user's choices back
 * through the setters. preparePredicate builds a test that reads the fields each time it runs, so
 * later setter calls change what an already built predicate accepts.
 */
package cl.recorrido.booking.search.filters;

import cl.recorrido.booking.models.BusOperator;
import cl.recorrido.booking.models.BusOperatorDetail;
import cl.recorrido.booking.models.SearchResultItem;
import cl.recorrido.booking.util.Predicate;
import cl.recorrido.booking.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class Filter implements Cloneable {
    /**
     * minPrice and maxPrice are the full range found across results; fromLimitPrice and
     * toLimitPrice below are the chosen sub-range that the predicate checks.
     */
    private float minPrice = 0, maxPrice = 0;

    private float fromLimitPrice = 0, toLimitPrice = 0;

    /**
     * Epoch milliseconds from getDepartureTimeAsDate; during initFilter a 0 minimum means no dated
     * result has been seen yet.
     */
    private long minDepartureTime = 0, maxDepartureTime = 0;

    private long fromDepartureTime = 0, toDepartureTime = 0;

    private TimeZone departureTimezone;

    private List<BusOperatorDetail> busOperatorDetails = new ArrayList<>();

    private List<BusOperator> operators = new ArrayList<>();
    /**
     * Ids as strings, compared against String.valueOf(operator.getId()) in the predicate and in
     * CompanyAdapter.
     */
    private List<String> selectedIdOperators = new ArrayList<>();


    private boolean selctedClassic = true;
    private boolean selctedSemi = true;
    private boolean selctedCama = true;
    private boolean selctedPremium = true;

    /**
     * Rescans the last list passed in, which is how a reset restores the defaults; before any list
     * is given it scans the initial empty list.
     */
    public void initFilter() {
        initFilter(busOperatorDetails);
    }

    public void initFilter(List<BusOperatorDetail> busOperatorDetails) {
        this.busOperatorDetails = busOperatorDetails;

        List<BusOperator> busOperators = new ArrayList<>(busOperatorDetails.size());

        // The first result seeds both bounds so later comparisons start from a real value; prices
        // 12000, 8000, 15000 give min and max 12000, then min 8000, then max 15000.
        boolean isFirstResult = true;
        long departureTime;
        float priceDecimal;

        for (BusOperatorDetail busOperatorDetail : busOperatorDetails) {
            busOperators.add(busOperatorDetail.getBusOperator());

            for (SearchResultItem searchResult : busOperatorDetail.getSearchResults()) {
                priceDecimal = searchResult.getPriceDecimal();

                if (isFirstResult) {
                    setMaxPrice(priceDecimal);
                    setMinPrice(priceDecimal);

                    setDepartureTimezone(Utils.extractTimeZone(searchResult.getDepartureTime()));

                    // A first result with no parsed date seeds both times with 0.
                    setMinDepartureTime(searchResult.getDepartureTimeAsDate() != null ? searchResult.getDepartureTimeAsDate().getTime() : 0);
                    setMaxDepartureTime(searchResult.getDepartureTimeAsDate() != null ? searchResult.getDepartureTimeAsDate().getTime() : 0);

                    isFirstResult = false;

                    continue;
                }

                if (priceDecimal > getMaxPrice()) {
                    setMaxPrice(priceDecimal);
                } else if (priceDecimal < getMinPrice()) {
                    setMinPrice(priceDecimal);
                }

                if (searchResult.getDepartureTimeAsDate() != null) {
                    departureTime = searchResult.getDepartureTimeAsDate().getTime();

                    if (departureTime > getMaxDepartureTime()) {
                        setMaxDepartureTime(departureTime);
                    }
                    // The == 0 test lets a later dated result replace the 0 seeded by an undated
                    // first result; the max needs no such test because any positive time exceeds
                    // 0.
                    if (getMinDepartureTime() == 0 || departureTime < getMinDepartureTime()) {
                        setMinDepartureTime(departureTime);
                    }
                }
            }
        }

        // If no operator has any results, the first-result branch never runs, the bounds keep the
        // values they held before, and the limits are reset to those values.
        setToLimitPrice(getMaxPrice());
        setFromLimitPrice(getMinPrice());

        setFromDepartureTime(getMinDepartureTime());
        setToDepartureTime(getMaxDepartureTime());

        setOperators(busOperators);

        // A fresh list is built, so the previous selection list object is not reused.
        List<String> defaultSelectedIdOperators = new ArrayList<>();

        for (BusOperator operator : busOperators) {
            defaultSelectedIdOperators.add(String.valueOf(operator.getId()));
        }

        setSelectedIdOperators(defaultSelectedIdOperators);

        setSelctedClassic(true);
        setSelctedSemi(true);
        setSelctedCama(true);
        setSelctedPremium(true);
    }


    public float getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(float minPrice) {
        this.minPrice = minPrice;
    }

    public float getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(float maxPrice) {
        this.maxPrice = maxPrice;
    }

    public float getFromLimitPrice() {
        return fromLimitPrice;
    }

    public void setFromLimitPrice(float fromLimitPrice) {
        this.fromLimitPrice = fromLimitPrice;
    }

    public float getToLimitPrice() {
        return toLimitPrice;
    }

    public void setToLimitPrice(float toLimitPrice) {
        this.toLimitPrice = toLimitPrice;
    }

    public long getMinDepartureTime() {
        return minDepartureTime;
    }

    public void setMinDepartureTime(long minDepartureTime) {
        this.minDepartureTime = minDepartureTime;
    }

    public long getMaxDepartureTime() {
        return maxDepartureTime;
    }

    public void setMaxDepartureTime(long maxDepartureTime) {
        this.maxDepartureTime = maxDepartureTime;
    }

    public long getFromDepartureTime() {
        return fromDepartureTime;
    }

    public void setFromDepartureTime(long fromDepartureTime) {
        this.fromDepartureTime = fromDepartureTime;
    }

    public long getToDepartureTime() {
        return toDepartureTime;
    }

    public void setToDepartureTime(long toDepartureTime) {
        this.toDepartureTime = toDepartureTime;
    }

    public TimeZone getDepartureTimezone() {
        return departureTimezone;
    }

    public void setDepartureTimezone(TimeZone departureTimezone) {
        this.departureTimezone = departureTimezone;
    }

    public List<BusOperator> getOperators() {
        return operators;
    }

    public void setOperators(List<BusOperator> operators) {
        this.operators = operators;
    }

    public List<String> getSelectedIdOperators() {
        return selectedIdOperators;
    }

    public void setSelectedIdOperators(List<String> selectedIdOperators) {
        this.selectedIdOperators = selectedIdOperators;
    }

    public boolean isSelctedClassic() {
        return selctedClassic;
    }

    public void setSelctedClassic(boolean selctedClassic) {
        this.selctedClassic = selctedClassic;
    }

    public boolean isSelctedSemi() {
        return selctedSemi;
    }

    public void setSelctedSemi(boolean selctedSemi) {
        this.selctedSemi = selctedSemi;
    }

    public boolean isSelctedCama() {
        return selctedCama;
    }

    public void setSelctedCama(boolean selctedCama) {
        this.selctedCama = selctedCama;
    }

    public boolean isSelctedPremium() {
        return selctedPremium;
    }

    public void setSelctedPremium(boolean selctedPremium) {
        this.selctedPremium = selctedPremium;
    }


    /**
     * The operator is fixed for each predicate, so isCompany gives the same answer for every item
     * tested with it; && stops at the first failing check.
     */
    public Predicate<SearchResultItem> preparePredicate(final BusOperator operator) {

        Predicate<SearchResultItem> searchResultItemPredicate = new Predicate<SearchResultItem>() {
            @Override
            public boolean apply(SearchResultItem searchResultItem) {
                return isPrice(searchResultItem)
                        && isDepartureTime(searchResultItem)
                        && isCompany()
                        && isClassSeat(searchResultItem);
            }

            private boolean isPrice(SearchResultItem searchResultItem) {
                return (searchResultItem.getPriceDecimal() <= getToLimitPrice()) && (searchResultItem.getPriceDecimal() >= getFromLimitPrice());
            }

            private boolean isDepartureTime(SearchResultItem searchResultItem) {
                // Results without a parsed date always pass the time check.
                return searchResultItem.getDepartureTimeAsDate() == null
                        || ((getFromDepartureTime() <= searchResultItem.getDepartureTimeAsDate().getTime()) && (getToDepartureTime() >= searchResultItem.getDepartureTimeAsDate().getTime()));
            }

            private boolean isCompany() {
                return selectedIdOperators.contains(String.valueOf(operator.getId()));
            }

            private boolean isClassSeat(SearchResultItem searchResultItem) {
                // The star count picks the class flag: 1 premium, 2 cama, 3 semi, 4 classic; any
                // other value rejects the result.
                switch (searchResultItem.getSeatKlassStars()) {
                    case 1:
                        return isSelctedPremium();
                    case 2:
                        return isSelctedCama();
                    case 3:
                        return isSelctedSemi();
                    case 4:
                        return isSelctedClassic();
                    default:
                        return false;
                }
            }
        };

        return searchResultItemPredicate;
    }

    /**
     * Object.clone copies field references, so the clone shares the operator, detail and
     * selected-id lists with this instance, while the ranges, time zone reference and flags are
     * copied as values.
     */
    @Override
    public Filter clone() throws CloneNotSupportedException {
        return (Filter) super.clone();
    }
}
