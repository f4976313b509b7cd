/*
 * Contract for loading dependencias, temas and tramites and for storing them; fetch methods
 * deliver their lists through the matching callback interface instead of returning them.
 */
package mx.gob.taltetra.seguimientomovil.data;

import java.util.List;

import mx.gob.taltetra.seguimientomovil.model.Dependencia;
import mx.gob.taltetra.seguimientomovil.model.Tema;
import mx.gob.taltetra.seguimientomovil.model.Tramite;

public interface DAOFactory {
    void saveTemas(List<Tema> temas);
    void fetchTramites(ServerCallbackTramites callback);
    void fetchTemas(ServerCallbackTemas callback);
    void saveTramites(List<Tramite> tramites);
    void fetchTramitesSesion(ServerCallbackTramites callback);
    void saveDependencias(List<Dependencia> dependencias);
    void fetchDependencias(ServerCallbackDependencias callback);
}
