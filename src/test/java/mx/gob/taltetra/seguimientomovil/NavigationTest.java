/*
 * Robolectric tests of moving through the app from MainActivity once its first start has stored
 * the stub's catalog. They cover the bottom tabs, the four lookup images, temas to subtemas to
 * tramites, dependencias, the most-searched list, search and the contact links. Screens reached by
 * an intent are rebuilt with follow, which first checks the target class. RecyclerView and
 * ViewPager2 create rows only after layout, so laidOut drives a fixed 1080 by 1920 layout, and
 * texts and click see only attached rows.
 */
package mx.gob.taltetra.seguimientomovil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import mx.gob.taltetra.seguimientomovil.data.SqlDaoFactory;

public class NavigationTest extends StubbedApp {

    /** MainActivity once its first start has stored the stub's catalog. */
    static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until all 5 stub tramites are in the database before handing over the activity.
        idleUntil(() -> {
            List<?> tramites = new SqlDaoFactory(context()).findAllTramites();
            return tramites != null && tramites.size() == 5;
        });
        return main;
    }

    /** Lays the screen out and returns its view of that id. */
    @SuppressWarnings("unchecked")
    static <T extends View> T laidOut(Activity activity, int id) {
        View decor = activity.getWindow().getDecorView();
        // Three rounds of idle, measure and layout, because one pass can post more work, such as
        // ViewPager2 attaching a page or a list binding rows, that needs another pass.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 1920);
        }
        // The unchecked cast trusts the caller's type for that id.
        return (T) activity.findViewById(id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The texts of a list's rows, from the view of that id in each. */
    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without that view, such as section headers, are skipped.
            if (list.getChildAt(i).findViewById(id) != null) texts.add(text(list.getChildAt(i), id));
        }
        return texts;
    }

    /** Clicks the row showing that text; returns the intent it started. */
    static Intent click(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Every matching row is clicked; if none matches, the result is whatever start was
            // queued before, or null.
            if (row.findViewById(id) != null && text.equals(text(row, id))) row.performClick();
        }
        return shadowOf((Activity) list.getContext()).getNextStartedActivity();
    }

    static <T extends Activity> T follow(Class<T> type, Intent intent) {
        // The intent must target the expected class before an activity is built with it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Makes an outside app handle the intent, so that guarded starts go ahead. */
    static Intent handled(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "Handler";
        // Registering a resolver entry lets a handler lookup for this intent succeed, so code that
        // checks for one goes on to start it.
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(intent, info);
        return intent;
    }

    private static Fragment select(MainActivity main, int item, String tag) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(item);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        // The tag is the assertion message, naming the tab that failed.
        assertTrue(tag, fragment.isVisible());
        // The fragment's view must sit directly in the content container.
        assertSame(main.findViewById(R.id.content), fragment.getView().getParent());
        return fragment;
    }

    /** The list of the Consulta page at that position. */
    private static RecyclerView page(MainActivity main, int position, int list) {
        select(main, R.id.nav_consulta, "consulta");
        // setCurrentItem needs a laid-out ViewPager2, and the second layout then binds the new
        // page.
        NavigationTest.<ViewPager2>laidOut(main, R.id.viewPager).setCurrentItem(position, false);
        laidOut(main, R.id.viewPager);
        // ViewPager2 tags page fragments with f followed by the item id, which here is the
        // position.
        return main.getSupportFragmentManager().findFragmentByTag("f" + position).getView().findViewById(list);
    }

    private static int color(View screen, int id) {
        // The cast expects a plain colour background.
        return ((ColorDrawable) screen.findViewById(id).getBackground()).getColor();
    }

    private static Object image(View screen, int id) {
        return ((ImageView) screen.findViewById(id)).getDrawable();
    }

    @Test
    public void bottomNavigationShowsEachTabAndReusesItsFragment() {
        MainActivity main = main();
        Fragment seguimiento = main.getSupportFragmentManager().findFragmentByTag("seguimiento");
        Fragment consulta = select(main, R.id.nav_consulta, "consulta");
        // Switching tabs detaches the previous fragment instead of removing it, which keeps it for
        // reuse.
        assertTrue(seguimiento.isDetached());
        Fragment contacto = select(main, R.id.nav_contacto, "contacto");
        // Returning to a tab shows the same fragment instance.
        assertSame(seguimiento, select(main, R.id.nav_seguimiento, "seguimiento"));
        assertSame(consulta, select(main, R.id.nav_consulta, "consulta"));
        assertSame(contacto, select(main, R.id.nav_contacto, "contacto"));
        // Only one tab's view is attached to the container at a time.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.content)).getChildCount());
    }

    @Test
    public void seguimientoImagesOpenTheLookupsWithTheirTitles() {
        MainActivity main = main();
        int[] images = {R.id.ivRegistro, R.id.ivCatastro, R.id.ivOrdenamiento, R.id.ivPadronUnico};
        int[] titles = {R.string.registro_publico, R.string.catastro,
                R.string.ordenamiento_territorial, R.string.padron_unico};
        for (int i = 0; i < 4; i++) {
            main.findViewById(images[i]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            // The images map to tipo 1 to 4 in order, and each lookup screen titles its toolbar to
            // match.
            assertEquals(i + 1, intent.getIntExtra("tipo", 0));
            Toolbar toolbar = follow(SeguimientoActivity.class, intent).findViewById(R.id.toolbar);
            assertEquals(main.getString(titles[i]), toolbar.getTitle().toString());
        }
    }

    @Test
    public void temasOpenSubtemasThenTramitesThenATramite() {
        // Activation supplies the published tema images and colours.
        activateRemoteConfig();
        RecyclerView temas = page(main(), 0, R.id.listaTemas);
        // The temas grid has two columns.
        assertEquals(2, ((GridLayoutManager) temas.getLayoutManager()).getSpanCount());
        assertEquals(Arrays.asList("Vivienda y Catastro", "Trámites Jurídicos", "Vehículos y Tránsito"),
                texts(temas, R.id.nombre));
        assertNotNull(image(temas.getChildAt(0), R.id.iv_tema));

        View screen = laidOut(follow(SubtemasActivity.class, click(temas, R.id.nombre, "Vivienda y Catastro")),
                android.R.id.content);
        assertEquals("Vivienda y Catastro", text(screen, R.id.tema));
        // With remote config active, the tema header takes the published colour.
        assertEquals(Color.parseColor("#2E7D32"), color(screen, R.id.layout_tema));
        assertNotNull(image(screen, R.id.imagen));
        RecyclerView subtemas = screen.findViewById(R.id.lista);
        assertEquals(new TreeSet<>(Arrays.asList("Avalúos y Manifestaciones", "Constancias y Certificados")),
                new TreeSet<>(texts(subtemas, R.id.nombre)));

        screen = laidOut(follow(TramitesActivity.class, click(subtemas, R.id.nombre, "Constancias y Certificados")),
                android.R.id.content);
        assertEquals("Constancias y Certificados", text(screen, R.id.tema));
        assertNotNull(image(screen, R.id.imagen));
        RecyclerView tramites = screen.findViewById(R.id.lista_tramites);
        assertEquals(Arrays.asList("Certificado de libertad o gravamen", "Legalización de firmas"),
                texts(tramites, R.id.descripcion));
        // Tapping a tramite starts its detail with the tramite's Homoclave as id_tramite.
        assertEquals("SGG-001", click(tramites, R.id.descripcion, "Legalización de firmas")
                .getStringExtra("id_tramite"));
    }

    @Test
    public void temasWithoutRemoteImagesUseThePalette() {
        // Without activation, the tema row has no image and the subtema screen falls back to the
        // palette colour.
        RecyclerView temas = page(main(), 0, R.id.listaTemas);
        assertNull(image(temas.getChildAt(0), R.id.iv_tema));
        View screen = laidOut(follow(SubtemasActivity.class, click(temas, R.id.nombre, "Vivienda y Catastro")),
                android.R.id.content);
        assertEquals(Color.parseColor("#003A5D"), color(screen, R.id.layout_tema));
        assertNull(image(screen, R.id.imagen));
        screen = laidOut(follow(TramitesActivity.class, click(screen.findViewById(R.id.lista), R.id.nombre,
                "Avalúos y Manifestaciones")), android.R.id.content);
        // In this case the tramites screen hides its tema header.
        assertEquals(View.GONE, screen.findViewById(R.id.layout_tema).getVisibility());
        assertEquals(Arrays.asList("Avalúo catastral", "Manifestación de construcción"),
                texts(screen.findViewById(R.id.lista_tramites), R.id.descripcion));
    }

    /** A tema missing from the published images takes the palette's color and no image. */
    @Test
    public void aTemaWithoutAPublishedImageUsesThePalette() throws Exception {
        Path dir = copyData(null);
        JsonArray temas = JsonParser.parseString(Files.readString(dir.resolve("temas.json"))).getAsJsonArray();
        // Only the second tema loses its imagen in the served data.
        temas.get(1).getAsJsonObject().remove("imagen");
        Files.writeString(dir.resolve("temas.json"), temas.toString());
        serve(dir);
        activateRemoteConfig();
        RecyclerView lista = page(main(), 0, R.id.listaTemas);
        for (int i = 0; i < lista.getChildCount(); i++) {
            boolean juridicos = text(lista.getChildAt(i), R.id.nombre).equals("Trámites Jurídicos");
            // Exactly the tema without a published image shows no picture; all the others keep
            // theirs.
            assertEquals(juridicos, image(lista.getChildAt(i), R.id.iv_tema) == null);
        }
    }

    @Test
    public void dependenciasOpenTheirTramites() {
        RecyclerView dependencias = page(main(), 1, R.id.lista_dependencias);
        assertEquals(4, dependencias.getChildCount());
        View screen = laidOut(follow(TramitesActivity.class,
                click(dependencias, R.id.descripcion, "Instituto Catastral del Estado")), android.R.id.content);
        // Opened from a dependencia, the tramites screen shows the dependencia header with its
        // siglas and name.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_dependencia).getVisibility());
        assertEquals("ICE", text(screen, R.id.siglas));
        assertEquals("Instituto Catastral del Estado", text(screen, R.id.dependencia));
        assertEquals(Arrays.asList("Avalúo catastral", "Manifestación de construcción"),
                texts(screen.findViewById(R.id.lista_tramites), R.id.descripcion));
    }

    @Test
    public void masBuscadosShowsSectionsAndOpensTheTramite() {
        MainActivity main = main();
        RecyclerView lista = page(main, 2, R.id.lista_tramites);
        // The page fills its list later, so each check lays the pager out again until six rows are
        // attached, section headers among them.
        idleUntil(() -> laidOut(main, R.id.viewPager) != null && lista.getChildCount() == 6);
        assertEquals(new TreeSet<>(Arrays.asList("Instituto Catastral del Estado", "Secretaría de Finanzas",
                "Dirección del Registro Público de la Propiedad y del Comercio")),
                new TreeSet<>(texts(lista, R.id.tvTitle)));
        assertEquals("SEF-001", click(lista, R.id.descripcion, "Reposición de placas vehiculares")
                .getStringExtra("id_tramite"));
    }

    private static RecyclerView filter(TramitesActivity search, SearchView box, String query, int rows) {
        // With submit false only the text changes, and the list must filter as the text is typed.
        box.setQuery(query, false);
        idleUntil(() -> rows(search, R.id.lista_tramites) == rows);
        return search.findViewById(R.id.lista_tramites);
    }

    static int rows(Activity activity, int list) {
        // Counts attached rows after layout, which matches the list size only while every row fits
        // on the 1920-pixel screen.
        return NavigationTest.<RecyclerView>laidOut(activity, list).getChildCount();
    }

    @Test
    public void searchFiltersEveryTramiteByNameIgnoringCase() {
        MainActivity main = main();
        select(main, R.id.nav_consulta, "consulta");
        Toolbar toolbar = laidOut(main, R.id.toolbar);
        // The toolbar's first menu item opens the search screen over every tramite.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, toolbar.getMenu().getItem(0));
        TramitesActivity search = follow(TramitesActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals(5, rows(search, R.id.lista_tramites));

        SearchView box = (SearchView) ((Toolbar) search.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // Matching ignores case: DE keeps four tramites, fIRMAS one, and empty text brings back
        // all five.
        filter(search, box, "DE", 4);
        assertEquals("SGG-001", click(filter(search, box, "fIRMAS", 1), R.id.descripcion,
                "Legalización de firmas").getStringExtra("id_tramite"));
        filter(search, box, "", 5);
    }

    @Test
    public void contactoOpensTheMailComposerAndTheWebPage() {
        MainActivity main = main();
        select(main, R.id.nav_contacto, "contacto");
        // Both intents are made resolvable before the clicks, so the screen's checks for a handler
        // pass.
        Intent mail = handled(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
        Intent web = handled(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.taltetra.gob.mx")));

        main.findViewById(R.id.correo_tramites).performClick();
        Intent sent = shadowOf(main).getNextStartedActivity();
        // filterEquals compares action and data but not extras, so the address and subject are
        // checked separately.
        assertTrue(mail.filterEquals(sent));
        assertArrayEquals(new String[] {"tramites@taltetra.gob.mx"}, sent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Consulta de trámites", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        main.findViewById(R.id.pagina_web).performClick();
        assertTrue(web.filterEquals(shadowOf(main).getNextStartedActivity()));
    }

    @Test
    public void dependenciasActivityOpensOnTheDependencias() {
        main();
        DependenciasActivity activity = Robolectric.buildActivity(DependenciasActivity.class).setup().get();
        // Started on its own, the screen lists the four stored dependencias.
        assertEquals(4, rows(activity, R.id.lista_dependencias));
    }
}
