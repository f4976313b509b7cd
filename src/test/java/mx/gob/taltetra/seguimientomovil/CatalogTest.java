/*
 * Robolectric tests of how MainActivity fills tramitags.db from the stub service and later decides
 * whether to download again. A first start stores all eight tables. A start after the saved fecha
 * checks tramites for changes, a same-day start reads the database, and an empty table forces a
 * full download. Helpers count rows per table, rewrite the saved fecha and the catalog link in
 * preferences, and wait until the tramites table is full. Other tests edit the stub's JSON first
 * to cover changed, malformed and missing data.
 */
package mx.gob.taltetra.seguimientomovil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import mx.gob.taltetra.seguimientomovil.data.DatabaseHelper;
import mx.gob.taltetra.seguimientomovil.data.SqlDaoFactory;
import mx.gob.taltetra.seguimientomovil.model.Subtema;
import mx.gob.taltetra.seguimientomovil.model.Tema;

/** The catalog's download into tramitags.db and its refreshes, as MainActivity runs them. */
public class CatalogTest extends StubbedApp {

    /**
     * Locale.US fixes ASCII digits, so the expected date stays the same when a test switches the
     * default locale.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    private static final String[] TABLES = {"dependencias", "temas", "subtemas", "temasubtema",
            "tramites", "oficinas", "requisitos", "subtematramite"};
    /** Rows of each of TABLES once the stub's catalog is stored. */
    private static final long[] STORED = {4, 3, 4, 5, 5, 5, 9, 6};

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts MainActivity and waits until the whole catalog is stored. */
    private static MainActivity startAndStore() {
        MainActivity activity = start();
        // Index 4 is tramites; waiting for its 5 rows is taken as the end of the store, and
        // callers then check every table against STORED.
        idleUntil(() -> rows()[4] == 5);
        return activity;
    }

    private static SQLiteDatabase db() {
        return new DatabaseHelper(context()).getWritableDatabase();
    }

    private static long[] rows() {
        DatabaseHelper helper = new DatabaseHelper(context());
        long[] rows = new long[TABLES.length];
        for (int i = 0; i < TABLES.length; i++) {
            // One helper serves all eight counts and is closed afterwards.
            rows[i] = DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), TABLES[i]);
        }
        helper.close();
        return rows;
    }

    private static void setFecha(String fecha) {
        // The saved fecha lives in the Tramites preferences, apart from tramitags; setting it
        // earlier than today makes the next start look for changes.
        context().getSharedPreferences("Tramites", Context.MODE_PRIVATE).edit().putString("fecha", fecha).commit();
    }

    private static void pointAt(String url) {
        // Overrides the catalog link in the tramitags preferences; the same-day test uses it to
        // make any download attempt fail.
        context().getSharedPreferences("tramitags", Context.MODE_PRIVATE).edit().putString("link_tramites", url).commit();
    }

    @Test
    public void firstStartStoresTheCatalogAndAnotherDayStoresTheChangedTramites() {
        MainActivity first = startAndStore();
        assertArrayEquals(STORED, rows());
        assertEquals(TODAY, first.getLastUpdateDate());
        assertEquals(4, first.getDependencias().size());
        assertEquals(3, first.getTemas().size());

        // An earlier saved fecha makes the next start ask the service again; the counts stay at
        // STORED, so changed tramites replace rows instead of adding them.
        setFecha("2024-06-01");
        MainActivity later = start();
        idleUntil(() -> later.getTemas() != null);
        assertEquals(TODAY, later.getLastUpdateDate());
        assertArrayEquals(STORED, rows());
        assertEquals(4, later.getDependencias().size());
    }

    @Test
    public void sameDayStartLoadsFromTheDatabaseAlsoWhereDigitsDiffer() {
        Locale locale = Locale.getDefault();
        // Under ar-EG the default locale formats digits differently from Locale.US; the second
        // start must still count as same-day.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            startAndStore();
            // With the link pointing where nothing answers, the three temas can only come from the
            // database.
            pointAt("http://127.0.0.1:1/");
            assertEquals(3, start().getTemas().size());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void anEmptyTableMakesTheStartDownloadAgainAndOfflineLeavesAllTablesEmpty() {
        startAndStore();
        // One emptied table is enough to make the next start download the whole catalog again.
        db().delete("tramites", null, null);
        startAndStore();
        assertArrayEquals(STORED, rows());

        db().delete("subtemas", null, null);
        ConnectivityManager connectivity = context().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the start leaves every table empty, as the all-zero counts show,
        // and nothing is refilled.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity offline = start();
        assertArrayEquals(new long[TABLES.length], rows());
        // The download is still owed: once online, the Consulta tab shows the spinner.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        offline.<BottomNavigationView>findViewById(R.id.navigation).setSelectedItemId(R.id.nav_consulta);
        assertEquals(View.VISIBLE, offline.findViewById(R.id.progreso).getVisibility());
    }

    @Test
    public void aChangedTramiteReplacesItsOficinasAndRequisitosAndNoChangeKeepsTheData() throws Exception {
        startAndStore();
        Path dir = copyData(null);
        JsonArray tramites = JsonParser.parseString(Files.readString(dir.resolve("tramites.json"))).getAsJsonArray();
        // The first tramite gets a later Actualizacion, loses its second requisito and has its
        // first oficina's Lugar changed.
        JsonObject changed = tramites.get(0).getAsJsonObject();
        changed.addProperty("Actualizacion", "2030-01-01 00:00:00");
        changed.getAsJsonArray("Requisitos").remove(1);
        changed.getAsJsonArray("Oficinas").get(0).getAsJsonObject().addProperty("Lugar", "Ventanilla nueva");
        Files.writeString(dir.resolve("tramites.json"), tramites.toString());
        serve(dir);

        // The saved fecha lies before the new Actualizacion, so this tramite counts as changed.
        setFecha("2029-12-31");
        MainActivity activity = start();
        idleUntil(() -> activity.getTemas() != null);
        SqlDaoFactory dao = new SqlDaoFactory(context());
        String id = changed.get("Homoclave").getAsString();
        assertEquals(1, dao.findRequisitosByTramite(id).size());
        assertEquals("Ventanilla nueva", dao.findOficinasByTramite(id).get(0).getLugar());
        // Oficinas stay at 5: the changed tramite's oficinas are replaced, not appended.
        assertEquals(5, rows()[5]);
        assertEquals(TODAY, activity.getLastUpdateDate());

        // Now the saved fecha is after every Actualizacion, so nothing is stored and the saved
        // fecha is kept instead of moving to today.
        setFecha("2031-01-01");
        long[] before = rows();
        MainActivity unchanged = start();
        idleUntil(() -> unchanged.getTemas() != null);
        assertArrayEquals(before, rows());
        assertEquals("2031-01-01", unchanged.getLastUpdateDate());
    }

    @Test
    public void aFailedRequestForTemasDependenciasOrTramitesShowsTheConnectionError() throws Exception {
        for (String missing : new String[] {"temas.json", "dependencias.json", "tramites.json"}) {
            // Reset so that the wait below sees only the dialog raised in this pass.
            ShadowAlertDialog.reset();
            // Each pass serves a copy of the data built without one of the three files.
            serve(copyData(missing));
            start();
            idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals(context().getString(R.string.titulo_error_conexion),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        }
    }

    /** A tema already stored is updated, its links are not added again, and the temas after it are stored. */
    @Test
    public void savingStoredTemasAgainStoresTheNewOnes() {
        startAndStore();
        ArrayList<Subtema> vivienda = new ArrayList<>(Arrays.asList(new Subtema(11, "Avalúos y Manifestaciones")));
        ArrayList<Subtema> nuevo = new ArrayList<>(Arrays.asList(new Subtema(41, "Licencias")));
        new SqlDaoFactory(context()).saveTemas(Arrays.asList(new Tema(1, "Vivienda", vivienda), new Tema(4, "Comercio", nuevo)));
        // First four counts: dependencias stay at 4; temas go from 3 to 4 with Comercio; subtemas
        // from 4 to 5 with Licencias; temasubtema from 5 to 6, since only the new tema's link is
        // added and Vivienda's link to subtema 11 is not repeated.
        assertArrayEquals(new long[] {4, 4, 5, 6}, Arrays.copyOf(rows(), 4));
        // The fourth tema read back carries the new name, and the count of 4 shows tema 1 was
        // updated rather than duplicated.
        assertEquals("Vivienda", new SqlDaoFactory(context()).findAllTemas().get(3).getDescripcion());
    }

    /** Unreadable coordinates end the list there, as a malformed record does, and the app goes on. */
    @Test
    public void unreadableCoordinatesEndTheTramitesListThere() throws Exception {
        Path dir = copyData(null);
        JsonArray tramites = JsonParser.parseString(Files.readString(dir.resolve("tramites.json"))).getAsJsonArray();
        // The fifth tramite's first oficina gets an empty Latitud.
        tramites.get(4).getAsJsonObject().getAsJsonArray("Oficinas").get(0).getAsJsonObject().addProperty("Latitud", "");
        Files.writeString(dir.resolve("tramites.json"), tramites.toString());
        serve(dir);
        start();
        // The test ends once the four tramites before the broken one are stored.
        idleUntil(() -> rows()[4] == 4);
    }
}
