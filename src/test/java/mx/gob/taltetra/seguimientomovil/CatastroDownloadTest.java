/*
 * Robolectric tests of the Catastro lookup's document download. A queried folio shows download
 * buttons, and a tap asks for write permission if missing, then for a password. The right key
 * saves the PDF in the public Downloads folder and opens it through the app's FileProvider.
 * Helpers shared with TrackingTest start the lookup, fill in the folio and read the shown dialog.
 * The branches cover a denied or dismissed permission, a wrong key, a repeated tap, and a folio
 * whose document was already downloaded.
 */
package mx.gob.taltetra.seguimientomovil;

import static mx.gob.taltetra.seguimientomovil.TrackingTest.awaitDialog;
import static mx.gob.taltetra.seguimientomovil.TrackingTest.dialog;
import static mx.gob.taltetra.seguimientomovil.TrackingTest.query;
import static mx.gob.taltetra.seguimientomovil.TrackingTest.shown;
import static mx.gob.taltetra.seguimientomovil.TrackingTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

/** Catastro's password-protected PDF download through SeguimientoActivity against the stub. */
public class CatastroDownloadTest extends StubbedApp {

    /** External storage, holding Downloads as on a device; one for the run, as FileProvider keeps its roots. */
    private static Path storage;

    @Before
    public void downloadsInExternalStorage() throws Exception {
        // Later tests reuse this directory, so files saved by earlier tests stay in Downloads.
        if (storage == null) {
            storage = Files.createTempDirectory("external-storage");
        }
        ShadowEnvironment.setExternalStorageDirectory(storage);
        // Both the storage root and the public directories point at it, so Downloads resolves
        // inside the same temp tree.
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
    }

    private static void grant(boolean granted) {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permission);
        }
    }

    private static Activity queryFolio(String folio) {
        // Lookup type 2 is the Catastro screen.
        Activity a = start(SeguimientoActivity.class, 2);
        query(a, 2, folio);
        // The download button appears once the folio's result is shown.
        idleUntil(() -> shown(a, R.id.btn_descargar));
        return a;
    }

    /** Taps the document's button and answers the password dialog with the key. */
    private static void download(Activity a, int button, String clave) {
        a.findViewById(button).performClick();
        // The password dialog must be the one showing before the key is typed into it.
        assertEquals(context().getString(R.string.introduzca_contrasenia), dialog());
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.contrasenia)).setText(clave);
        // The positive button submits the key; callers then wait for the button to hide.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void assertOpened(Activity a, String name) throws Exception {
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals("mx.gob.taltetra.seguimientomovil.provider", view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith("/" + name));
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        // Reading as ISO-8859-1 maps each byte to one char, so the binary file decodes and its
        // header can be checked for the PDF signature.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
    }

    @Test
    public void downloadsTramiteAndAvaluo() throws Exception {
        grant(true);
        Activity a = queryFolio("1004");
        download(a, R.id.btn_descargar, "M4N8");
        // The button hides once that document has been saved and opened.
        idleUntil(() -> !shown(a, R.id.btn_descargar));
        assertOpened(a, "Tramite_1004.pdf");
        download(a, R.id.btn_descargar_avaluo, "Q9R3");
        idleUntil(() -> !shown(a, R.id.btn_descargar_avaluo));
        assertOpened(a, "Avaluo_1004.pdf");
    }

    /** No permission, a dismissed permission request, a wrong key, a second tap before the server answers, then a new query. */
    @Test
    public void downloadBranches() {
        grant(false);
        Activity a = queryFolio("1003");
        a.findViewById(R.id.btn_descargar).performClick();
        assertEquals(context().getString(R.string.mensaje_permiso), dialog());
        // The user dismisses the system's request: no result at all.
        ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.content)
                .onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[0]);
        assertEquals(context().getString(R.string.permiso_rechazado), dialog());

        grant(true);
        // With permission granted, a wrong key leads to the clave_no_valida dialog.
        download(a, R.id.btn_descargar, "ZZZZ");
        awaitDialog(R.string.clave_no_valida);

        download(a, R.id.btn_descargar, "A7K2P9");
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs main-looper tasks one at a time and stops as soon as the viewer intent is queued,
        // before later tasks can hide the button. Idle spells sleep so background work can
        // progress, and the 10-second bound keeps a stalled download from hanging the test.
        long end = System.currentTimeMillis() + 10_000;
        while (shadowOf(a).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            if (looper.isIdle()) {
                sleep();
            } else {
                looper.runOneTask();
            }
        }
        // A second tap at this point reports that the file is already downloaded instead of
        // fetching it again.
        a.findViewById(R.id.btn_descargar).performClick();
        assertEquals(context().getString(R.string.mensaje_archivo_descargado), dialog());

        idleUntil(() -> !shown(a, R.id.btn_descargar));
        query(a, 2, "1003");
        // Querying the same folio again shows the download date and no button, because its
        // document was already downloaded.
        idleUntil(() -> shown(a, R.id.tvFechaDescarga));
        assertFalse(shown(a, R.id.btn_descargar));
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // An interruption becomes a test failure instead of being swallowed.
            throw new AssertionError(e);
        }
    }
}
