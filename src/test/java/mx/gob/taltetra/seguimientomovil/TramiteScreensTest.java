/*
 * Checks the tramite detail and office screens against the stub data, using helpers from
 * NavigationTest, and every test calls main() first. TramiteActivity is built directly from an
 * id_tramite extra, while OficinaActivity is reached through the intent that a click on an office
 * row produces. Started intents are compared with filterEquals, so action, data, type, component
 * and categories count, but extras and flags do not. The last test edits the tramites table
 * directly and builds a fresh screen to see the change.
 */
package mx.gob.taltetra.seguimientomovil;

import static mx.gob.taltetra.seguimientomovil.NavigationTest.click;
import static mx.gob.taltetra.seguimientomovil.NavigationTest.follow;
import static mx.gob.taltetra.seguimientomovil.NavigationTest.handled;
import static mx.gob.taltetra.seguimientomovil.NavigationTest.laidOut;
import static mx.gob.taltetra.seguimientomovil.NavigationTest.main;
import static mx.gob.taltetra.seguimientomovil.NavigationTest.text;
import static mx.gob.taltetra.seguimientomovil.NavigationTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import mx.gob.taltetra.seguimientomovil.data.SqlDaoFactory;

public class TramiteScreensTest extends StubbedApp {

    /** TramiteActivity for that tramite, as the lists start it. */
    private static TramiteActivity tramite(String id) {
        // setup runs the activity through its start-up calls, so its lists and texts are filled on
        // return.
        return Robolectric.buildActivity(TramiteActivity.class,
                new Intent(context(), TramiteActivity.class).putExtra("id_tramite", id)).setup().get();
    }

    @Test
    public void tramiteShowsItsDetailsAndOpensItsPageAndHome() {
        main();
        TramiteActivity activity = tramite("SGG-001");
        RecyclerView requisitos = laidOut(activity, R.id.lista_requisitos);
        View screen = activity.findViewById(R.id.content);
        assertEquals("Legalización de firmas", text(screen, R.id.titulo));
        assertEquals("Secretaría General de Gobierno", text(screen, R.id.subtitulo));
        assertEquals("Secretaría General de Gobierno", text(screen, R.id.dependencia));
        assertTrue(text(screen, R.id.descripcion).startsWith("Legalización"));
        assertEquals("$215.00", text(screen, R.id.costo_descripcion));
        assertEquals(Arrays.asList("Palacio de Gobierno, ventanilla de Legalizaciones"),
                texts(activity.findViewById(R.id.lista_oficinas), R.id.nombre));
        assertEquals(Arrays.asList("Identificación oficial", "Documento a legalizar"),
                texts(requisitos, R.id.requisito));
        // The first requisito carries a presentation with copies, while the second row hides the
        // presentation view entirely.
        assertEquals("Presentación: Copia, 1 copia(s)", text(requisitos.getChildAt(0), R.id.presentacion));
        assertEquals(View.GONE, requisitos.getChildAt(1).findViewById(R.id.presentacion).getVisibility());
        // A row without copies, reused for one with copies, shows the presentation again.
        RecyclerView.ViewHolder reused = requisitos.getAdapter().createViewHolder(requisitos, 0);
        // Binding the row without copies first hides presentacion on this holder. The rebind to
        // row 0 then passes only if the adapter sets the view visible again, rather than only ever
        // hiding it.
        requisitos.getAdapter().bindViewHolder(reused, 1);
        requisitos.getAdapter().bindViewHolder(reused, 0);
        assertEquals(View.VISIBLE, reused.itemView.findViewById(R.id.presentacion).getVisibility());

        Intent page = handled(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://tramites.taltetra.gob.mx/tramite.php?id=SGG-001")));
        // The page link must start the same view intent as the tramite's page URI built above.
        activity.findViewById(R.id.liga_tramite).performClick();
        assertTrue(page.filterEquals(shadowOf(activity).getNextStartedActivity()));

        shadowOf(activity).clickMenuItem(R.id.action_home);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // With CLEAR_TOP, going home returns to a MainActivity already in the task instead of
        // stacking a new one, and the tramite screen finishes itself.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    /** Also after the screen is made again, as on a rotation. */
    @Test
    public void officeShowsItsDetailsAndOpensDirections() {
        main();
        Intent intent = click(laidOut(tramite("ICE-001"), R.id.lista_oficinas), R.id.nombre,
                "Oficinas centrales del Instituto Catastral");
        OficinaActivity oficina = follow(OficinaActivity.class, intent);
        View screen = oficina.findViewById(R.id.content);
        assertEquals("Oficinas centrales del Instituto Catastral", text(screen, R.id.lugar));
        assertEquals("Av. Independencia 1205, Col. Jardines de la Asunción", text(screen, R.id.domicilio));
        assertEquals("Teléfono: 4499102030", text(screen, R.id.telefono));
        assertEquals("Horario de atención: Lunes a viernes de 8:00 a 15:00", text(screen, R.id.atencion));
        assertEquals("Recepción de asuntos: Lunes a viernes de 8:00 a 13:00", text(screen, R.id.recepcion));
        assertEquals("Entrega de resoluciones: Lunes a viernes de 10:00 a 15:00", text(screen, R.id.entrega));
        // A separate instance built from the same intent is destroyed and made again by recreate,
        // and it must still show the same office.
        OficinaActivity rotated = Robolectric.buildActivity(OficinaActivity.class, intent).setup().recreate().get();
        assertEquals("Oficinas centrales del Instituto Catastral", text(rotated.findViewById(R.id.content), R.id.lugar));

        oficina.findViewById(R.id.ver_mapa).performClick();
        // filterEquals compares only the action and URI here, so any extras or flags on the
        // directions intent do not matter.
        assertTrue(new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=21.8818,-102.2916"))
                .filterEquals(shadowOf(oficina).getNextStartedActivity()));
    }

    @Test
    public void phoneShowsOnlyWhenTheTramiteHasOne() throws Exception {
        main();
        View phone = tramite("ICE-001").findViewById(R.id.telefono_descripcion);
        assertEquals(View.VISIBLE, phone.getVisibility());
        assertEquals("4499102030", ((TextView) phone).getText().toString());

        // Empties the phone through the tramite DAO of the app's database helper, bypassing the
        // stub server.
        new SqlDaoFactory(context()).getDatabaseHelper().getTramiteDao()
                .executeRaw("UPDATE tramites SET telefono = '' WHERE id = 'ICE-001'");
        // A new screen is built because the first one already bound the old value; an empty phone
        // string must hide the view.
        assertEquals(View.GONE, tramite("ICE-001").findViewById(R.id.telefono_descripcion).getVisibility());
    }
}
