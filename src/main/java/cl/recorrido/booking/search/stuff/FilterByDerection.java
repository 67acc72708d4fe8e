/*
 * Predicate that accepts a traveler when the traveler's direction equals the direction given at
 * construction, compared through Strings.equals.
 */
package cl.recorrido.booking.search.stuff;

import cl.recorrido.booking.models.Traveler;
import cl.recorrido.booking.util.Predicate;
import cl.recorrido.booking.util.Strings;

public class FilterByDerection implements Predicate<Traveler> {

    private String direction;

    public FilterByDerection(String direction) {
        this.direction = direction;
    }

    @Override
    public boolean apply(Traveler input) {
        return Strings.equals(direction, input.getDirection());
    }

}
