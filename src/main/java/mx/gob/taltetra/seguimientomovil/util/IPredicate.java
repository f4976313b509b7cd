package mx.gob.taltetra.seguimientomovil.util;

/**
 * A condition on one element, as used by Predicate.findFirst.
 */
public interface IPredicate<T> {
    boolean test(T element);
}
