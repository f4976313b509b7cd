/*
 * Receives the temas list, with nested subtemas, parsed from the server.
 */
package mx.gob.taltetra.seguimientomovil.data;

import java.util.List;

import mx.gob.taltetra.seguimientomovil.model.Tema;

public interface ServerCallbackTemas {
    void onTemasLoaded(List<Tema> temas);

}
