package mx.gob.taltetra.seguimientomovil.data;

import java.util.List;

import mx.gob.taltetra.seguimientomovil.model.Tramite;

/**
 * Called with the parsed tramites, which may be partial or empty, or with null when the update by
 * date fails.
 */
public interface ServerCallbackTramites {
    void onTramitesLoaded(List<Tramite> tramites);
}
