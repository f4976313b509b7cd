package mx.gob.taltetra.seguimientomovil.util;

import java.util.Collection;

/**
 * Searches a collection with an IPredicate.
 */
public class Predicate {

    /**
     * Returns the first element that passes the predicate, or null when none does.
     */
    public static <T> T findFirst(Collection<T> target, IPredicate<T> predicate) {
        for (T element : target) {
            if (predicate.test(element)) {
                return element;
            }
        }
        return null;
    }
}
