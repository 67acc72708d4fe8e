/*
 * Orders bus operator results for the search list. Bookable operators always come before
 * non-bookable ones. Within each group, results are ordered by the criterion named by a sort-menu
 * id (schedule, price, rating or duration), and a direction factor can flip the order.
 */
package cl.recorrido.booking.search.stuff;

import cl.recorrido.booking.R;
import cl.recorrido.booking.models.BusOperatorDetail;

import java.math.BigDecimal;
import java.util.Comparator;

public class BusOperatorsComparator implements Comparator<BusOperatorDetail> {

    private int sortParamId;
    /**
     * Multiplies each criterion's compareTo result, so 1 keeps ascending order and -1 reverses it.
     * It never affects the bookable split or the unknown-duration rule.
     */
    private int sortedOrder;

    public BusOperatorsComparator(int sortParamId, int sortedOrder) {
        this.sortParamId = sortParamId;
        this.sortedOrder = sortedOrder;
    }

    @Override
    public int compare(BusOperatorDetail lhs, BusOperatorDetail rhs) {
        // The bookable check runs first, so a descending sort still keeps bookable entries at the
        // top.
        int res = compareBookableStates(lhs, rhs);

        if (res != 0) {
            return res;
        } else {
            switch (sortParamId) {
                case R.id.sort_schedule:
                    return Long.valueOf(lhs.getBusOperator().getEarliestDepartureInMilliSec())
                                                .compareTo(rhs.getBusOperator().getEarliestDepartureInMilliSec()) * sortedOrder;
                case R.id.sort_price:
                    // Compares the minimum prices as BigDecimal values rather than by their raw
                    // form.
                    return new BigDecimal(lhs.getMinPrice())
                                .compareTo(new BigDecimal(rhs.getMinPrice())) * sortedOrder;
                case R.id.sort_rating:
                    return BigDecimal.valueOf(lhs.getBusOperator().getAverageRating())
                                .compareTo(BigDecimal.valueOf(rhs.getBusOperator().getAverageRating())) * sortedOrder;
                case R.id.sort_duration:
                    // A zero travel time places that entry after any non-zero one,
                    // whatever sortedOrder is.
                    boolean lhsUnknown = lhs.getBusOperator().getMinimumTravelTime() == 0;
                    boolean rhsUnknown = rhs.getBusOperator().getMinimumTravelTime() == 0;
                    if (lhsUnknown || rhsUnknown) {
                        // Boolean.compare puts false before true. For lhs 0 and rhs 120,
                        // compare(true, false) gives 1, so lhs sorts later. When both are zero the
                        // result is 0.
                        return Boolean.compare(lhsUnknown, rhsUnknown);
                    }
                    return Long.valueOf(lhs.getBusOperator().getMinimumTravelTime())
                                .compareTo(rhs.getBusOperator().getMinimumTravelTime()) * sortedOrder;
                // An unrecognised sort id returns 0, which leaves entries of the same bookable
                // state tied.
                default:
                    return res;
            }
        }
    }

    /**
     * Returns -1 when only lhs is bookable, 1 when only rhs is bookable, and 0 when both states
     * match.
     */
    private int compareBookableStates(BusOperatorDetail lhs, BusOperatorDetail rhs) {
        if (lhs.getBusOperator().isBookable() != rhs.getBusOperator().isBookable()) {
            return lhs.getBusOperator().isBookable() ? -1 : 1;
        }

        return 0;
    }

}
