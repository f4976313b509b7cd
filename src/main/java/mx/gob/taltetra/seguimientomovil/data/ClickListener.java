/*
 * Callback for a chosen list item, given its text and position.
 */
package mx.gob.taltetra.seguimientomovil.data;

public interface ClickListener {
    void onItemClick(String item, int position);
}
