/*
 * Orders SearchResultItem objects for result sorting. The sortParamId selects the key: departure
 * time, travel time or price. The comparison result is multiplied by sortedOrder, so a negative
 * value reverses the order.
 */
package cl.recorrido.booking.search.stuff;

import cl.recorrido.booking.R;
import cl.recorrido.booking.models.SearchResultItem;
import cl.recorrido.booking.util.Utils;

import java.math.BigDecimal;
import java.util.Comparator;

/**
 * To sort SearchResultItem objects
 */
public class SearchResultItemComparator implements Comparator<SearchResultItem> {

    private int sortParamId;
    private int sortedOrder;

    public SearchResultItemComparator(int sortParamId, int sortedOrder) {
        this.sortParamId = sortParamId;
        this.sortedOrder = sortedOrder;
    }

    /**
     * An unknown sortParamId leaves res at 0, so all items compare as equal.
     */
    @Override
    public int compare(SearchResultItem result1, SearchResultItem result2) {
        int res = 0;

        switch (sortParamId) {
            case R.id.sort_schedule:
                try {
                    res = Utils.parseLongDate(result1.getDepartureTime())
                            .compareTo(Utils.parseLongDate(result2.getDepartureTime()));

                } catch (Exception e) {
                    // If either departure time fails to parse, the pair compares as equal whatever
                    // the sortedOrder.
                    return 0;
                }

                break;
            case R.id.sort_duration:
                long duration1 = result1.getTravelTime();
                long duration2 = result2.getTravelTime();
                res = Long.valueOf(duration1).compareTo(duration2);
                break;
            case R.id.sort_price:
                // Prices are compared as BigDecimal built from their strings, which ignores scale.
                // For example, "10.0" and "10" compare equal.
                BigDecimal price1 = new BigDecimal(result1.getPrice());
                BigDecimal price2 = new BigDecimal(result2.getPrice());
                res = price1.compareTo(price2);
                break;
        }
        // With sortedOrder -1, a result of 1 becomes -1, reversing the order.
        return res * sortedOrder;
    }
}
