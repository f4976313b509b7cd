/*
 * Exercises the four tracking lookups, tipo 1 to 4, through SeguimientoActivity and through
 * CatastroActivity and OrdenamientoActivity, each against the stub server's data. Every test
 * starts a screen with start and fills and submits it with query. It then runs the looper with
 * idleUntil or awaitDialog until a result field fills or a dialog message appears, while empty
 * input is checked by toast right after the click. FIELDS and BUTTON map a tipo to the view ids
 * that query uses, so the dedicated hosts reuse the tipo whose layout they share. Some tests reach
 * the error paths by serving edited data via serve, by stopping the server, or by removing the
 * network.
 */
package mx.gob.taltetra.seguimientomovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;

/** The four tracking lookups through SeguimientoActivity and their own hosts against the stub. */
public class TrackingTest extends StubbedApp {

    /**
     * Indexed by tipo; row 0 is empty and unused so that tipos 1 to 4 index directly. Tipos 2 and
     * 3 share the TbVolante field and the CbConsultar button, and tipo 4 takes folio, then curp.
     */
    private static final int[][] FIELDS = {{}, {R.id.volante}, {R.id.TbVolante}, {R.id.TbVolante}, {R.id.folio, R.id.curp}};
    private static final int[] BUTTON = {0, R.id.consultar, R.id.CbConsultar, R.id.CbConsultar, R.id.consultar};

    /**
     * tipo goes into the "tipo" extra; the dedicated hosts are started with 0.
     */
    static Activity start(Class<? extends Activity> host, int tipo) {
        Intent intent = new Intent(context(), host).putExtra("tipo", tipo);
        return Robolectric.buildActivity(host, intent).setup().get();
    }

    /** Types the values into the lookup's fields and taps its button (tipo picks the fields). */
    static void query(Activity a, int tipo, String... values) {
        // Only as many fields as there are values get filled, and the rest keep their text. For
        // example, query(a, 4, "PU-2024-0001", "") sets folio, clears curp and taps consultar,
        // while a call with no values just taps the button.
        for (int i = 0; i < values.length; i++) {
            ((TextView) a.findViewById(FIELDS[tipo][i])).setText(values[i]);
        }
        a.findViewById(BUTTON[tipo]).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The message of the latest dialog still showing, or null. */
    static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown, when the latest one has been dismissed, or when it has no
        // standard message view.
        TextView m = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
        return m == null ? null : m.getText().toString();
    }

    static void awaitDialog(int message) {
        String expected = context().getString(message);
        // Compares against the resolved string, so if the message never shows, idleUntil fails
        // after ten seconds.
        idleUntil(() -> expected.equals(dialog()));
    }

    static void assertToast(int message) {
        // Called straight after query with no looper run, so it passes only if the screen shows
        // the toast during the click itself, before any request.
        assertEquals(context().getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registroShowsReceiptStatusAndEndDateAboveFive() {
        Activity a = start(SeguimientoActivity.class, 1);
        query(a, 1, "V240102");
        idleUntil(() -> !text(a, R.id.estatus).isEmpty());
        assertEquals("Inscrito, listo para su entrega", text(a, R.id.estatus));
        assertEquals("09-Jan-2024", text(a, R.id.fecha_recepcion));
        assertEquals("23-Jan-2024", text(a, R.id.fecha_termino));
        assertTrue(shown(a, R.id.fecha_termino));
    }

    @Test
    public void registroBranches() {
        Activity a = start(SeguimientoActivity.class, 1);
        query(a, 1, "V240101");
        idleUntil(() -> !text(a, R.id.estatus).isEmpty());
        assertEquals("08-Jan-2024", text(a, R.id.fecha_recepcion));
        assertFalse(shown(a, R.id.fecha_termino));

        // Reuses the same screen, so each query replaces the previous result; this branch must
        // show mensaje and hide estatus.
        query(a, 1, "V240103");
        idleUntil(() -> !text(a, R.id.mensaje).isEmpty());
        assertTrue(text(a, R.id.mensaje).startsWith("El volante está suspendido"));
        assertTrue(shown(a, R.id.mensaje) && !shown(a, R.id.estatus));

        query(a, 1, "V999999");
        awaitDialog(R.string.mensaje_folio_no_encontrado);
        query(a, 1, "");
        assertToast(R.string.ingrese_volante);
    }

    /** A volante that the service answers with no data is not found. */
    @Test
    public void registroVolanteWithoutDataIsNotFound() throws Exception {
        // copyData(null) copies every stub file, so only volantes.json differs in the served data.
        Path dir = copyData(null);
        JsonArray volantes = JsonParser.parseString(Files.readString(dir.resolve("volantes.json"))).getAsJsonArray();
        volantes.add(JsonParser.parseString("{\"id_volante\": \"V240104\"}"));
        Files.writeString(dir.resolve("volantes.json"), volantes.toString());
        // serve starts a second server and repoints the preferences before the screen is built, so
        // this lookup reaches the edited data.
        serve(dir);
        query(start(SeguimientoActivity.class, 1), 1, "V240104");
        awaitDialog(R.string.mensaje_folio_no_encontrado);
    }

    @Test
    public void catastroShowsFolio() {
        Activity a = start(SeguimientoActivity.class, 2);
        query(a, 2, "1003");
        idleUntil(() -> !text(a, R.id.TbStatus).isEmpty());
        assertEquals("Concluido", text(a, R.id.TbStatus));
        assertEquals("05-Mar-2024", text(a, R.id.TbFechaIngreso));
        assertEquals("19-Mar-2024", text(a, R.id.TbFechaTermino));
        assertEquals("1003", text(a, R.id.tv_folio));
        assertEquals("GC-2024-0103", text(a, R.id.tv_guia));
        assertEquals("Avalúo catastral", text(a, R.id.tv_tramite));
        assertTrue(shown(a, R.id.btn_descargar) && !shown(a, R.id.btn_descargar_avaluo));
    }

    /** By guía and by folio in CatastroActivity: both documents, rejected, not found and empty. */
    @Test
    public void catastroBranchesInCatastroActivity() {
        Activity a = start(CatastroActivity.class, 0);
        ((RadioGroup) a.findViewById(R.id.rg_tipo)).getChildAt(1).performClick();
        query(a, 2, "GC-2024-0104");
        idleUntil(() -> !text(a, R.id.TbStatus).isEmpty());
        assertEquals("1004", text(a, R.id.tv_folio));
        // For this guía both download buttons show. The rejected folio further down hides
        // btn_descargar and shows the cause instead.
        assertTrue(shown(a, R.id.btn_descargar) && shown(a, R.id.btn_descargar_avaluo));
        query(a, 2, "GC-2024-9999");
        awaitDialog(R.string.mensaje_guia_no_encontrada);
        query(a, 2, "");
        assertToast(R.string.ingrese_guia);

        ((RadioGroup) a.findViewById(R.id.rg_tipo)).getChildAt(0).performClick();
        query(a, 2, "1002");
        idleUntil(() -> !text(a, R.id.TbStatus).isEmpty());
        assertTrue(shown(a, R.id.tv_causa) && text(a, R.id.tv_causa).startsWith("Falta el croquis"));
        assertFalse(shown(a, R.id.btn_descargar));
        query(a, 2, "9999");
        awaitDialog(R.string.mensaje_folio_no_encontrado);
        query(a, 2, "");
        assertToast(R.string.ingrese_folio);
    }

    @Test
    public void ordenamientoActivityShowsOrdenamiento() {
        Activity a = start(OrdenamientoActivity.class, 0);
        // OrdenamientoActivity is started with tipo 0 but filled through tipo 3's ids, which its
        // layout shares.
        query(a, 3, "DU-2024-0012");
        idleUntil(() -> !text(a, R.id.TbStatus).isEmpty());
        assertTrue(text(a, R.id.TbStatus).startsWith("Dictamen favorable"));
    }

    /** A folio that the service rejects as malformed (400) is not found, in each lookup that checks the code. */
    @Test
    public void aRejectedFolioIsNotFound() {
        for (int tipo = 1; tipo <= 3; tipo++) {
            // A single space passes the empty-field check for these tipos, so the request is sent.
            // Tipo 4 instead answers the same input with a toast, as padronUnicoBranches checks.
            query(start(SeguimientoActivity.class, tipo), tipo, " ");
            awaitDialog(R.string.mensaje_folio_no_encontrado);
        }
    }

    @Test
    public void ordenamientoShowsFolio() {
        Activity a = start(SeguimientoActivity.class, 3);
        query(a, 3, "DU-2024-0012");
        idleUntil(() -> !text(a, R.id.TbStatus).isEmpty());
        assertTrue(text(a, R.id.TbStatus).startsWith("Dictamen favorable"));
        assertEquals("18-Jul-2024", text(a, R.id.TbFechaTermino));
        assertEquals("DU-2024-0012", text(a, R.id.tv_folio));
        query(a, 3, "DU-2024-9999");
        awaitDialog(R.string.mensaje_folio_no_encontrado);
        query(a, 3, "");
        assertToast(R.string.ingrese_folio);
    }

    @Test
    public void padronUnicoShowsTramiteWithSpanishDates() {
        // Remote Config is fetched and activated before the padrón screen starts, as
        // SplashActivity does on the way in.
        activateRemoteConfig();
        Activity a = start(SeguimientoActivity.class, 4);
        query(a, 4, "PU-2024-0001", "GOAM850312MTTMLR07");
        idleUntil(() -> !text(a, R.id.tramite).isEmpty());
        assertEquals("Beca de transporte para estudiantes", text(a, R.id.tramite));
        assertEquals("Aprobado", text(a, R.id.estatus));
        assertEquals("12 de febrero de 2024", text(a, R.id.fecha_solicitud));
        assertEquals("26 de febrero de 2024", text(a, R.id.fecha_respuesta));
    }

    @Test
    public void padronUnicoBranches() {
        activateRemoteConfig();
        Activity a = start(SeguimientoActivity.class, 4);
        query(a, 4, "PU-2024-0003", "GOAM850312MTTMLR07");
        awaitDialog(R.string.mensaje_folio_no_encontrado_pucgea);
        // Here a blank folio gets the ingrese_folio toast and no request is made.
        query(a, 4, " ", "GOAM850312MTTMLR07");
        assertToast(R.string.ingrese_folio);
        query(a, 4, "PU-2024-0001", "");
        assertToast(R.string.ingrese_curp);
    }

    @Test
    public void noNetworkShowsNotConnected() {
        // With no active network, every lookup must show mensaje_no_conectado at once. Its fields
        // are left empty and the dialog is read without running the looper, so the connection
        // check comes before the empty-field check and before any request.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int tipo = 1; tipo <= 4; tipo++) {
            query(start(SeguimientoActivity.class, tipo), tipo);
            assertEquals("tipo " + tipo, context().getString(R.string.mensaje_no_conectado), dialog());
        }
    }

    /** Leaving a lookup before its answer closes the progress dialog, and the answer is dropped. */
    @Test
    public void leavingBeforeTheAnswerClosesTheProgressDialog() {
        activateRemoteConfig();
        // Row 0 is unused; each other row is input that makes the lookup send a request and wait
        // for its answer.
        String[][] values = {{}, {"V999999"}, {"9999"}, {"DU-2024-9999"}, {"PU-2024-0003", "GOAM850312MTTMLR07"}};
        for (int tipo = 1; tipo <= 4; tipo++) {
            Intent intent = new Intent(context(), SeguimientoActivity.class).putExtra("tipo", tipo);
            ActivityController<SeguimientoActivity> screen = Robolectric.buildActivity(SeguimientoActivity.class, intent).setup();
            query(screen.get(), tipo, values[tipo]);
            // Taken right after the click, so this is the progress dialog that the query opened.
            Dialog progress = ShadowDialog.getLatestDialog();
            screen.pause().stop().destroy();
            assertFalse("tipo " + tipo, progress.isShowing());
            // Runs the looper for two more seconds so any late answer arrives after the screen is
            // gone. A crash it causes fails the test before the next tipo starts.
            long end = System.currentTimeMillis() + 2000;
            idleUntil(() -> System.currentTimeMillis() > end);
        }
    }

    /** The server error, with the progress dialog closed. */
    @Test
    public void unreachableServerShowsServerError() {
        activateRemoteConfig();
        // Stopping the server leaves the preferences pointing at its closed port, so every request
        // fails to connect.
        server.stop();
        String[][] values = {{}, {"V240101"}, {"1001"}, {"DU-2024-0012"}, {"PU-2024-0001", "GOAM850312MTTMLR07"}};
        for (int tipo = 1; tipo <= 4; tipo++) {
            query(start(SeguimientoActivity.class, tipo), tipo, values[tipo]);
            awaitDialog(R.string.mensaje_error_servidor);
            // Checks every dialog shown so far in the test, so a progress dialog left open by any
            // tipo fails it.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                assertFalse("tipo " + tipo, d instanceof ProgressDialog && d.isShowing());
            }
        }
    }
}
