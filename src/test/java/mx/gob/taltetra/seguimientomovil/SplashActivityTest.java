/*
 * Drives SplashActivity under Robolectric and checks which screen it opens next and what it leaves
 * in the "tramitags" preferences. Remote Config comes from the stub server that StubbedApp sets
 * up, from a temporary JSON file, or from a file that does not exist. Each test shapes these
 * inputs first and then calls runSplash, which starts the activity, runs the main looper past its
 * delay and stores the first new dialog in playServicesDialog for the assertions to read.
 * serveConfig only changes the remote.config.url property, so it has to run before runSplash for
 * the fetch to see it.
 */
package mx.gob.taltetra.seguimientomovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

public class SplashActivityTest extends StubbedApp {

    /**
     * StubbedApp writes link_api and link_tramites into this same preferences file, so tests can
     * seed it before the splash runs and read the splash's settings after.
     */
    private SharedPreferences prefs() {
        return context().getSharedPreferences("tramitags", Context.MODE_PRIVATE);
    }

    /**
     * Set on every runSplash call and read only after it; a second call in the same test replaces
     * it.
     */
    private AlertDialog playServicesDialog;

    /** Starts the splash, waits out its delay, the Play services dialog and the fetch. */
    private SplashActivity runSplash() {
        // Dialogs shown earlier in the same test stay in Robolectric's list. Counting them here
        // makes both the dialog index and the "one more dialog" check relative to this run, which
        // matters when a test runs the splash twice.
        int shown = ShadowDialog.getShownDialogs().size();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
        playServicesDialog = (AlertDialog) ShadowDialog.getShownDialogs().get(shown);
        // Stops once the splash finishes, as when it moves on to the next screen, or once a
        // further dialog follows the Play services one, as the required-update dialog does.
        // Otherwise idleUntil fails after ten seconds.
        idleUntil(() -> splash.isFinishing() || ShadowDialog.getShownDialogs().size() > shown + 1);
        return splash;
    }

    private void serveConfig(String json) throws Exception {
        // The file lives until the JVM exits, and StubbedApp clears the property after each test,
        // so this config reaches only the current test.
        File file = File.createTempFile("remoteconfig", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes("UTF-8"));
        System.setProperty("remote.config.url", file.toURI().toString());
    }

    @Test
    public void splashStoresSettingsAndOpensTheNotice() {
        // Removing link_api and setting veda to true first means the values asserted below can
        // only have been written during this run.
        prefs().edit().remove("link_api").putBoolean("veda", true).commit();
        SplashActivity splash = runSplash();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AvisoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(playServicesDialog.isShowing());
        assertEquals(server.url(""), prefs().getString("link_api", null));
        assertFalse(prefs().getBoolean("veda", true));
    }

    @Test
    public void acceptedNoticeOpensMain() {
        prefs().edit().putBoolean("aviso_aceptado", true).commit();
        SplashActivity splash = runSplash();
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedFetchLeavesTheDefaults() {
        // The URI points at no file, so the fetch fails and the splash must go on with its
        // defaults, still reaching the notice screen.
        System.setProperty("remote.config.url", "file:/nonexistent/remoteconfig.json");
        SplashActivity splash = runSplash();
        assertEquals(AvisoActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals("https://eservicios2.taltetra.gob.mx/mnotarianet/",
                prefs().getString("link_api", null));
    }

    @Test
    public void requiredUpdateAsksAndOpensTheStoreOrCloses() throws Exception {
        // With this v_min the splash stops on an update dialog built from the served texts instead
        // of moving on.
        serveConfig("{\"v_min\":\"43\",\"link_store\":\"https://store.example/app\","
                + "\"update_title\":\"Nueva\",\"update_message\":\"Instale\","
                + "\"positive_button\":\"Actualizar\",\"negative_button\":\"Salir\","
                + "\"link_api\":\"http://api.example/\"}");
        SplashActivity splash = runSplash();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Nueva", shadowOf(dialog).getTitle().toString());
        assertEquals("Instale", shadowOf(dialog).getMessage().toString());
        assertEquals("Actualizar", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Salir", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // link_api from the served config is stored even though the update is required.
        assertEquals("http://api.example/", prefs().getString("link_api", null));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://store.example/app", store.getDataString());
        assertTrue(splash.isFinishing());

        // The property still points at the same file, so a second splash shows the same dialog.
        // Declining it must close the screen without starting any other.
        SplashActivity declined = runSplash();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(declined.isFinishing());
        assertNull(shadowOf(declined).getNextStartedActivity());
    }
}
