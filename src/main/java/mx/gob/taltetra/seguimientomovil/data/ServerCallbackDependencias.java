/*
 * Receives the dependencias list once a fetch has parsed the server reply.
 */
package mx.gob.taltetra.seguimientomovil.data;

import java.util.List;

import mx.gob.taltetra.seguimientomovil.model.Dependencia;

public interface ServerCallbackDependencias {
    void onDependenciasLoaded(List<Dependencia> dependencias);
}
