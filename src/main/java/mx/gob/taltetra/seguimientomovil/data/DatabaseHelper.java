/*
 * Creates and manages the local SQLite database tramitags.db through ORMLite, holding tables for
 * dependencias, temas, subtemas, tramites, oficinas, requisitos and the TemaSubtema and
 * SubtemaTramite types. Each typed DAO is built on first request by its getter and cached in a
 * field until close() clears the cache. Tables are created when the database file is first made,
 * dropped and recreated when the schema version rises, and can be emptied together with
 * clearAllTables.
 */
package mx.gob.taltetra.seguimientomovil.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import mx.gob.taltetra.seguimientomovil.model.Dependencia;
import mx.gob.taltetra.seguimientomovil.model.Oficina;
import mx.gob.taltetra.seguimientomovil.model.Requisito;
import mx.gob.taltetra.seguimientomovil.model.Subtema;
import mx.gob.taltetra.seguimientomovil.model.SubtemaTramite;
import mx.gob.taltetra.seguimientomovil.model.Tema;
import mx.gob.taltetra.seguimientomovil.model.TemaSubtema;
import mx.gob.taltetra.seguimientomovil.model.Tramite;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Each cache starts null, is filled by its getter on first use and is reset to null by
     * close().
     */
    private Dao<Dependencia, Void> dependenciaDao = null;
    private Dao<Tema, Void> temaDao = null;
    private Dao<Subtema, Void> subtemaDao = null;
    private Dao<Tramite, Void> tramiteDao = null;
    private Dao<Oficina, Void> oficinaDao = null;
    private Dao<TemaSubtema, Void> temaSubtemaDao = null;
    private Dao<Requisito, Void> requisitoDao = null;
    private Dao<SubtemaTramite, Void> subtemaTramiteDao = null;

    public DatabaseHelper(Context context) {
        // The last argument is the schema version; raising it makes Android call onUpgrade on an
        // existing database, which drops every table and its data.
        super(context, "tramitags.db", null, 1);
    }

    /**
     * Clears every table. Exceptions are only printed, so a failure partway through leaves some
     * tables cleared and others not.
     */
    public void clearAllTables() {
        try {
            TableUtils.clearTable(connectionSource, Dependencia.class);
            TableUtils.clearTable(connectionSource, Requisito.class);
            TableUtils.clearTable(connectionSource, Oficina.class);
            TableUtils.clearTable(connectionSource, TemaSubtema.class);
            TableUtils.clearTable(connectionSource, Subtema.class);
            TableUtils.clearTable(connectionSource, Tema.class);
            TableUtils.clearTable(connectionSource, Tramite.class);
            TableUtils.clearTable(connectionSource, SubtemaTramite.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * getDao may throw SQLException; on failure the field stays null, so the next call tries
     * again.
     */
    public Dao<Dependencia, Void> getDependenciaDao() throws SQLException {
        if (dependenciaDao == null) {
            dependenciaDao = getDao(Dependencia.class);
        }
        return dependenciaDao;
    }

    public Dao<Oficina, Void> getOficinaDao() throws SQLException {
        if (oficinaDao == null) {
            oficinaDao = getDao(Oficina.class);
        }
        return oficinaDao;
    }

    @Override
    public void close() {
        // Clears the caches before closing so no getter hands out a DAO kept from before close.
        dependenciaDao = null;
        temaDao = null;
        subtemaDao = null;
        tramiteDao = null;
        oficinaDao = null;
        requisitoDao = null;
        temaSubtemaDao = null;
        subtemaTramiteDao = null;
        super.close();
    }

    public Dao<Requisito, Void> getRequisitoDao() throws SQLException {
        if (requisitoDao == null) {
            requisitoDao = getDao(Requisito.class);
        }
        return requisitoDao;
    }

    public Dao<Subtema, Void> getSubtemaDao() throws SQLException {
        if (subtemaDao == null) {
            subtemaDao = getDao(Subtema.class);
        }
        return subtemaDao;
    }
    public Dao<SubtemaTramite, Void> getSubtemaTramiteDao() throws SQLException {
        if (subtemaTramiteDao == null) {
            subtemaTramiteDao = getDao(SubtemaTramite.class);
        }
        return subtemaTramiteDao;
    }
    public Dao<Tema, Void> getTemaDao() throws SQLException {
        if (temaDao == null) {
            temaDao = getDao(Tema.class);
        }
        return temaDao;
    }

    public Dao<TemaSubtema, Void> getTemaSubtemaDao() throws SQLException {
        if (temaSubtemaDao == null) {
            temaSubtemaDao = getDao(TemaSubtema.class);
        }
        return temaSubtemaDao;
    }
    public Dao<Tramite, Void> getTramiteDao() throws SQLException {
        if (tramiteDao == null) {
            tramiteDao = getDao(Tramite.class);
        }
        return tramiteDao;
    }
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // Android calls this once, when the database file does not exist yet; an SQLException is
        // only printed, so the tables created before it stay and the rest are missing until the
        // database is recreated or upgraded.
        try {
            TableUtils.createTable(connectionSource, Dependencia.class);
            TableUtils.createTable(connectionSource, Tema.class);
            TableUtils.createTable(connectionSource, Subtema.class);
            TableUtils.createTable(connectionSource, TemaSubtema.class);
            TableUtils.createTable(connectionSource, Tramite.class);
            TableUtils.createTable(connectionSource, Oficina.class);
            TableUtils.createTable(connectionSource, Requisito.class);
            TableUtils.createTable(connectionSource, SubtemaTramite.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
        try {
            // The true flag ignores errors, so a table that does not exist is skipped instead of
            // failing the upgrade; all stored rows are discarded whatever oldVer and newVer are.
            TableUtils.dropTable(connectionSource, Dependencia.class, true);
            TableUtils.dropTable(connectionSource, Tema.class, true);
            TableUtils.dropTable(connectionSource, Subtema.class, true);
            TableUtils.dropTable(connectionSource, Tramite.class, true);
            TableUtils.dropTable(connectionSource, Oficina.class, true);
            TableUtils.dropTable(connectionSource, TemaSubtema.class, true);
            TableUtils.dropTable(connectionSource, Requisito.class, true);
            TableUtils.dropTable(connectionSource, SubtemaTramite.class, true);
            // Recreates the schema through onCreate, so a fresh install and an upgrade build the
            // same tables.
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            // Unlike onCreate, a failure here is rethrown unchecked, so it escapes the database
            // open that triggered the upgrade.
            throw new RuntimeException(e);
        }
    }

}
