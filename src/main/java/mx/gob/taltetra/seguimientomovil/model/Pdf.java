/*
 * Declares an empty type with no fields or methods.
 */
package mx.gob.taltetra.seguimientomovil.model;

public class Pdf {
}
