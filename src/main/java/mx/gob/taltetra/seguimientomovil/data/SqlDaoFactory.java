/*
 * Stores and reads the catalog of temas, subtemas, tramites, oficinas, requisitos and dependencias
 * in a local database through ORMLite DAOs, all obtained from the one DatabaseHelper made in the
 * constructor. Temas link to subtemas and subtemas to tramites through the join tables TemaSubtema
 * and SubtemaTramite, which the save methods fill and the lookups by tema or subtema read back
 * through subqueries. Oficinas and requisitos point at their tramite through a tramite_id column,
 * which saving sets and the by-tramite lookups filter on. Every SQLException is caught and
 * printed: lookups then return null rather than a list, saveTemas and saveTramites stop at the
 * failing item, and saveDependencias goes on with the next one.
 */
package mx.gob.taltetra.seguimientomovil.data;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Executors;

import mx.gob.taltetra.seguimientomovil.model.Dependencia;
import mx.gob.taltetra.seguimientomovil.model.Oficina;
import mx.gob.taltetra.seguimientomovil.model.Requisito;
import mx.gob.taltetra.seguimientomovil.model.Subtema;
import mx.gob.taltetra.seguimientomovil.model.SubtemaTramite;
import mx.gob.taltetra.seguimientomovil.model.Tema;
import mx.gob.taltetra.seguimientomovil.model.TemaSubtema;
import mx.gob.taltetra.seguimientomovil.model.Tramite;

public class SqlDaoFactory implements DAOFactory {

    /**
     * Source of every DAO used below; since it is made once per factory, all methods of one
     * instance work on the same helper.
     */
    private DatabaseHelper databaseHelper;

    public SqlDaoFactory(Context context) {
        databaseHelper = new DatabaseHelper(context);
        Executors.newFixedThreadPool(2);
    }

    /**
     * Builds "subtemas whose id is IN (subtema_id from TemaSubtema where tema_id = ?)". The
     * SelectArg is the query's only placeholder, so callers bind the tema at argument index 0;
     * without that bind the query has no value for tema_id.
     */
    private PreparedQuery<Subtema> buildSubtemasForTemaQuery() throws SQLException {
        QueryBuilder<TemaSubtema, Void> subtemaIdQueryBuilder = databaseHelper.getTemaSubtemaDao().queryBuilder();
        subtemaIdQueryBuilder.selectColumns("subtema_id");
        SelectArg temaSelectArg = new SelectArg();
        subtemaIdQueryBuilder.where().eq("tema_id", temaSelectArg);

        QueryBuilder<Subtema, Void> subtemaQueryBuilder = databaseHelper.getSubtemaDao().queryBuilder();
        subtemaQueryBuilder.where().in("id", subtemaIdQueryBuilder);

        return subtemaQueryBuilder.prepare();
    }
    /**
     * Same shape as the subtema query one level down: tramites whose id is IN the tramite_id
     * values of SubtemaTramite rows for one subtema, with that subtema bound at argument index 0.
     */
    private PreparedQuery<Tramite> buildTramitesForSubtemaQuery() throws SQLException {
        QueryBuilder<SubtemaTramite, Void> tramiteIdQueryBuilder = databaseHelper.getSubtemaTramiteDao().queryBuilder();
        tramiteIdQueryBuilder.selectColumns("tramite_id");
        SelectArg subtemaSelectArg = new SelectArg();
        tramiteIdQueryBuilder.where().eq("subtema_id", subtemaSelectArg);

        QueryBuilder<Tramite, Void> tramiteQueryBuilder = databaseHelper.getTramiteDao().queryBuilder();
        tramiteQueryBuilder.where().in("id", tramiteIdQueryBuilder);

        return tramiteQueryBuilder.prepare();
    }

    /**
     * Inserts or updates each tema, so a tema already stored does not stop the temas that follow.
     * Subtemas are shared between temas, hence createIfNotExists for them, and a join row is
     * inserted only when the same link is not stored yet.
     */
    @Override
    public void saveTemas(List<Tema> temas) {
        Tema temaActual = null;
        try {
            Dao<Tema, Void> temaDao = databaseHelper.getTemaDao();
            Dao<Subtema, Void> subtemaDao = databaseHelper.getSubtemaDao();
            Dao<TemaSubtema, Void> temaSubtemaDao = databaseHelper.getTemaSubtemaDao();
            for (Tema tema : temas) {
                temaActual = tema;
                temaDao.createOrUpdate(tema);
                Log.d("FLUX", "++++++++++++++++++" + tema.getDescripcion());
                for (Subtema subtema : tema.getSubtemas()) {
                    Log.d("FLUX", "_________________" + subtema.getDescripcion());
                    // An existing subtema is left as stored, so changed fields on a subtema
                    // already in the table are not written here.
                    subtemaDao.createIfNotExists(subtema);
                    TemaSubtema temaSubtema = new TemaSubtema(tema, subtema);
                    // queryForMatching filters on the fields set in the join object, here the tema
                    // and the subtema, so an empty result means this exact pair is not linked yet.
                    if (temaSubtemaDao.queryForMatching(temaSubtema).isEmpty()) {
                        temaSubtemaDao.create(temaSubtema);
                    }
                }
            }
        } catch (SQLException e) {
            // temaActual holds the tema being processed when the failure happened; it is still null
            // if getting a DAO failed.
            Log.d("FLUX", "+-+-+-+-+-+-+-+-+-" + (temaActual != null ? temaActual.getDescripcion() : null));
            e.printStackTrace();
        }
    }

    @Override
    public void fetchTramites(ServerCallbackTramites serverCallbackTramites) {

    }

    @Override
    public void fetchTemas(ServerCallbackTemas serverCallbackTemas) {

    }

    @Override
    public void saveTramites(List<Tramite> tramites) {
        try {
            Dao<Tramite, Void> tramiteDao = databaseHelper.getTramiteDao();
            Dao<Oficina, Void> oficinaDao = databaseHelper.getOficinaDao();
            Dao<Requisito, Void> requisitoDao = databaseHelper.getRequisitoDao();
            Dao<SubtemaTramite, Void> subtemaTramiteDao = databaseHelper.getSubtemaTramiteDao();
            for (Tramite tramite : tramites) {
                // The status tells an insert from an update; only an update can leave older
                // oficinas and requisitos under this tramite.
                Dao.CreateOrUpdateStatus status = tramiteDao.createOrUpdate(tramite);
                // Deleting the children of an updated tramite before writing the incoming ones
                // keeps only what the incoming tramite carries: stored oficinas A and B with an
                // incoming list of only A leaves just A.
                if (status.isUpdated()) {
                    DeleteBuilder<Oficina, Void> oficinaDeleteBuilder = oficinaDao.deleteBuilder();
                    oficinaDeleteBuilder.where().eq("tramite_id", tramite.getId());
                    oficinaDeleteBuilder.delete();
                    DeleteBuilder<Requisito, Void> requisitoDeleteBuilder = requisitoDao.deleteBuilder();
                    requisitoDeleteBuilder.where().eq("tramite_id", tramite.getId());
                    requisitoDeleteBuilder.delete();
                }
                for (Oficina oficina : tramite.getOficinas()) {
                    // Setting the back reference fills the oficina's tramite_id, the column that
                    // the delete above and findOficinasByTramite filter on.
                    oficina.setTramite(tramite);
                    oficinaDao.createOrUpdate(oficina);
                }
                for (Requisito requisito : tramite.getRequisitos()) {
                    // Fills tramite_id for the same reason as for oficinas, so
                    // findRequisitosByTramite and the delete above find this row.
                    requisito.setTramite(tramite);
                    requisitoDao.createOrUpdate(requisito);
                }
                // Subtemas arrive only as ids; new Subtema(id) is a reference used to fill the
                // join row's foreign key, not a full record. A link already stored is not added
                // again, so repeated syncs don't duplicate links.
                for (Integer subtema : tramite.getSubtemas()) {
                    SubtemaTramite subtemaTramite = new SubtemaTramite(
                            new Subtema(subtema),
                            tramite
                    );
                    if (subtemaTramiteDao.queryForMatching(subtemaTramite).isEmpty()) {
                        subtemaTramiteDao.create(subtemaTramite);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fetchTramitesSesion(ServerCallbackTramites serverCallbackTramites) {

    }

    @Override
    public void saveDependencias(List<Dependencia> dependencias) {
        // The try sits inside the loop, so an insert that fails for one dependencia is logged by
        // name and the loop carries on with the rest.
        for (Dependencia dependencia : dependencias) {
            try {
                Dao<Dependencia, Void> dependenciaDao = databaseHelper.getDependenciaDao();
                Log.d("FLUX", "//////////////////////////"+dependencia.getNombre());
                dependenciaDao.create(dependencia);
            } catch (SQLException e) {
                Log.d("FLUX", "--------------------"+dependencia.getNombre());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void fetchDependencias(ServerCallbackDependencias serverCallbackDependencias) {
        // Reads every dependencia with no ordering and hands the list to the callback on the
        // calling thread; if the query fails the callback is never called.
        try {
            Dao<Dependencia, Void> dao = databaseHelper.getDependenciaDao();
            QueryBuilder<Dependencia, Void> queryBuilder = dao.queryBuilder();
            serverCallbackDependencias.onDependenciasLoaded(queryBuilder.query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }




    /**
     * Returns the first row whose id matches, or null both when none matches and when the query
     * fails.
     */
    public Dependencia findDependenciaById(int id) {
        try {
            Dao<Dependencia, Void> dependenciaDao = databaseHelper.getDependenciaDao();
            QueryBuilder<Dependencia, Void> queryBuilder = dependenciaDao.queryBuilder();
            return queryBuilder.where().eq("id", id).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sorted by nombre ascending; an empty table gives an empty list, a failed query gives null.
     */
    public List<Dependencia> findAllDependencias() {
        try {
            Dao<Dependencia, Void> dependenciaDao = databaseHelper.getDependenciaDao();
            QueryBuilder<Dependencia, Void> queryBuilder = dependenciaDao.queryBuilder();
            queryBuilder.orderBy("nombre", true);
            return queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Exposes the shared helper so callers can reach DAOs this class does not wrap.
     */
    public DatabaseHelper getDatabaseHelper() {
        return databaseHelper;
    }

    /**
     * Returns the oficinas whose tramite_id equals idTramite, as written by saveTramites; null on
     * failure.
     */
    public List<Oficina> findOficinasByTramite(String idTramite) {
        try {
            Dao<Oficina, Void> oficinaDao = databaseHelper.getOficinaDao();
            QueryBuilder<Oficina, Void> queryBuilder = oficinaDao.queryBuilder();
            queryBuilder.where().eq("tramite_id", idTramite);
            return queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same lookup as findOficinasByTramite, over requisitos.
     */
    public List<Requisito> findRequisitosByTramite(String idTramite) {
        try {
            Dao<Requisito, Void> requisitoDao = databaseHelper.getRequisitoDao();
            QueryBuilder<Requisito, Void> queryBuilder = requisitoDao.queryBuilder();
            queryBuilder.where().eq("tramite_id", idTramite);
            return queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A fresh prepared query is built on each call and the tema is bound to its single tema_id
     * placeholder before running it; null on failure.
     */
    public List<Subtema> findSubtemasByTema(Tema tema) {
        try {
            PreparedQuery<Subtema> subtemaPreparedQuery = buildSubtemasForTemaQuery();
            subtemaPreparedQuery.setArgumentHolderValue(0, tema);
            Dao<Subtema, Void> subtemaDao = databaseHelper.getSubtemaDao();
            return subtemaDao.query(subtemaPreparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<Tema> findAllTemas() {
        try {
            final Dao<Tema, Void> dao = databaseHelper.getTemaDao();
            QueryBuilder<Tema, Void> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("descripcion", true);
            return queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns a list of the tramites matching the id, empty when none does, null on failure.
     */
    public List<Tramite> findTramiteById(String id) {
        try {
            Dao<Tramite, Void> dao = databaseHelper.getTramiteDao();
            QueryBuilder<Tramite, Void> builder = dao.queryBuilder();
            builder.where().eq("id", id);
            return builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sorted ascending by the tramite column.
     */
    public List<Tramite> findAllTramites() {
        try {
            Dao<Tramite, Void> dao = databaseHelper.getTramiteDao();
            QueryBuilder<Tramite, Void> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("tramite", true);
            return queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }


    public List<Tramite> findTramitesBySubtema(Subtema subtema) {
        try {
            PreparedQuery<Tramite> tramitePreparedQuery = buildTramitesForSubtemaQuery();
            // The SQL text is logged before the subtema is bound, so it shows the placeholder, not
            // the value.
            Log.d("FLUX", tramitePreparedQuery.toString());
            // Binds the subtema to the single subtema_id placeholder from
            // buildTramitesForSubtemaQuery.
            tramitePreparedQuery.setArgumentHolderValue(0, subtema);
            Dao<Tramite, Void> tramiteDao = databaseHelper.getTramiteDao();
            return tramiteDao.query(tramitePreparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Filters on id_dep and sorts by the tramite column; orderBy and where may be set in either
     * order, since the SQL is built only when query runs.
     */
    public List<Tramite> findTramitesByDependencia(int idDep) {
        try {
            Dao<Tramite, Void> dao = databaseHelper.getTramiteDao();
            QueryBuilder<Tramite, Void> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("tramite", true);
            final Where<Tramite, Void> where = queryBuilder.where();
            where.eq("id_dep", idDep);
            return queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
}
