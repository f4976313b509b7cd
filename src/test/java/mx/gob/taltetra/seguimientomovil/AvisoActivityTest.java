/*
 * Robolectric tests of the privacy notice screen. On a first visit, Continuar stays disabled until
 * the read checkbox is ticked. Tapping it then stores aviso_aceptado in the tramitags preferences,
 * starts MainActivity and finishes. With the flag already set, the screen is read-only: the
 * checkbox and button are gone and up navigation is offered. Tapping the text opens the notice
 * document, and home finishes the activity.
 */
package mx.gob.taltetra.seguimientomovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class AvisoActivityTest extends StubbedApp {

    @Test
    public void acceptingTheNoticeOpensMain() {
        AvisoActivity aviso = Robolectric.buildActivity(AvisoActivity.class).setup().get();
        TextView text = aviso.findViewById(R.id.wv_aviso_privacidad);
        assertTrue(text.getText().toString().startsWith("Aviso de privacidad\n"));
        View continuar = aviso.findViewById(R.id.btn_continuar);
        // Continuar starts disabled; only ticking the checkbox enables it.
        assertFalse(continuar.isEnabled());

        ((CheckBox) aviso.findViewById(R.id.cb_leido)).setChecked(true);
        assertTrue(continuar.isEnabled());
        continuar.performClick();

        // The acceptance has to be written to preferences by the time the screen hands over to
        // MainActivity.
        assertTrue(context().getSharedPreferences("tramitags", Context.MODE_PRIVATE)
                .getBoolean("aviso_aceptado", false));
        assertEquals(MainActivity.class.getName(),
                shadowOf(aviso).getNextStartedActivity().getComponent().getClassName());
        assertTrue(aviso.isFinishing());
    }

    @Test
    public void untickingDisablesContinuar() {
        AvisoActivity aviso = Robolectric.buildActivity(AvisoActivity.class).setup().get();
        CheckBox leido = aviso.findViewById(R.id.cb_leido);
        leido.setChecked(true);
        // Ticking and then unticking checks that the checkbox listener also disables the button,
        // not only enables it.
        leido.setChecked(false);
        assertFalse(aviso.findViewById(R.id.btn_continuar).isEnabled());
    }

    @Test
    public void acceptedNoticeIsReadOnlyAndLinksTheDocument() {
        // commit writes synchronously, so the flag is in place before the activity is built and
        // reads it.
        context().getSharedPreferences("tramitags", Context.MODE_PRIVATE).edit()
                .putBoolean("aviso_aceptado", true).commit();
        AvisoActivity aviso = Robolectric.buildActivity(AvisoActivity.class).setup().get();
        assertEquals(View.GONE, aviso.findViewById(R.id.cb_leido).getVisibility());
        assertEquals(View.GONE, aviso.findViewById(R.id.btn_continuar).getVisibility());
        assertTrue((aviso.getSupportActionBar().getDisplayOptions()
                & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // Tapping the notice text of an accepted notice must open the document with ACTION_VIEW.
        aviso.findViewById(R.id.wv_aviso_privacidad).performClick();
        Intent document = shadowOf(aviso).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, document.getAction());
        assertEquals("http://docs.example/privacidad.pdf", document.getDataString());

        // A home selection on the options path must finish the activity.
        aviso.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(aviso.isFinishing());
    }
}
