/*
 * Builds a new ArrayList from a collection or from listed elements, sized to its input. The caller
 * owns the list it returns.
 */
package cl.recorrido.booking.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class Lists {

    public static <T> ArrayList<T> newArrayList(Collection<? extends T> elements) {
        return new ArrayList<T>(elements);
    }

    @SafeVarargs
    public static <T> ArrayList<T> newArrayList(T... elements) {
        ArrayList<T> list = new ArrayList<T>(elements.length);
        Collections.addAll(list, elements);
        return list;
    }
}
