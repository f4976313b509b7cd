/*
 * Lists tramites filtered by the extras it was launched with. A nonzero id_subtema takes priority,
 * then a nonzero id_dependencia, and otherwise every tramite is loaded. The unfiltered case shows
 * a TramitesBusquedaFragment with the home_negro menu. A filtered case shows a TramitesFragment
 * with the home_blanco menu, and that fragment gets the image, subtema, color, dependencia and
 * siglas extras. The toolbar is tinted only when a string color extra is present, and the soft
 * keyboard is hidden whenever the screen pauses or stops.
 */
package mx.gob.taltetra.seguimientomovil;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import mx.gob.taltetra.seguimientomovil.data.SqlDaoFactory;
import mx.gob.taltetra.seguimientomovil.fragment.TramitesBusquedaFragment;
import mx.gob.taltetra.seguimientomovil.fragment.TramitesFragment;
import mx.gob.taltetra.seguimientomovil.model.Subtema;
import mx.gob.taltetra.seguimientomovil.model.Tramite;

public class TramitesActivity extends AppCompatActivity
{
    /**
     * Static so that any activity can call it; the window token comes from the focused view, or
     * from a new View when nothing has focus.
     */
    public static void hideKeyboard(Activity activity)
    {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // carga la vista
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tramites);
        // id de subtema
        int idSubtema = getIntent().getIntExtra("id_subtema",0);
        // Both ids default to 0, and 0 means "not given", so an id of 0 can never act as a real
        // filter.
        int idDependencia = getIntent().getIntExtra("id_dependencia", 0);
        // log del color
        Log.d("FLUX","color tramites "+getIntent().getStringExtra("color"));
        Log.d("FLUX","id subtema "+idSubtema);
        List<Tramite> tramites;
        //consulta la base de datos
        SqlDaoFactory dao = new SqlDaoFactory(this);
        // Example: id_subtema 5 with id_dependencia 2 queries by subtema only, and the dependency
        // id is ignored.
        if (idSubtema != 0) {
            Subtema subtema = new Subtema(idSubtema);
            tramites = dao.findTramitesBySubtema(subtema);
        } else if (idDependencia != 0) {
            // id dependencia
            Log.d("FLUX", "id dep " + idDependencia);
            // consulta los tramites por dependencia
            tramites = dao.findTramitesByDependencia(idDependencia);
        } else {
            // todos los trámites
            tramites = dao.findAllTramites();
        }

        // variable tipo fragment
        Fragment fragment;
        // This test must match the one in onCreateOptionsMenu so that the search fragment always
        // pairs with the home_negro menu.
        if (idSubtema == 0 && idDependencia == 0) {
            TramitesBusquedaFragment busquedaFragment = new TramitesBusquedaFragment();
            busquedaFragment.setTramites(tramites);
            fragment = busquedaFragment;
        } else {
            TramitesFragment tramitesFragment = new TramitesFragment();
            tramitesFragment.setTramites(tramites);
            tramitesFragment.setImagenTema(getIntent().getStringExtra("imagen"));
            tramitesFragment.setTema(getIntent().getStringExtra("subtema"));
            // Here the color is a string as put by SubtemasAdapter, unlike the int color extra
            // that TramiteActivity reads.
            tramitesFragment.setColorTema(getIntent().getStringExtra("color"));
            tramitesFragment.setDependencia(getIntent().getStringExtra("dependencia"));
            tramitesFragment.setSiglas(getIntent().getStringExtra("siglas"));
            fragment = tramitesFragment;
        }
        // instancia el administrador de fragments
        FragmentManager fragmentManager = getSupportFragmentManager();
        // inicia la transición entre fragments
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace the FrameLayout with the new Fragment
        transaction.replace(R.id.content,fragment);
        // ejecuta la transición
        transaction.commit();
        //ejecuta toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        // se obtiene el color si es que viene el parametro de color
        String color = getIntent().getStringExtra("color");
        //define el título
        toolbar.setTitle("");
        // The action bar has to be set from the toolbar before it is fetched and configured below.
        setSupportActionBar(toolbar);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(true);
        // si se obtuvo el color se modifican los colores del toolbar
        if(color != null)
        {
            // Color.parseColor throws IllegalArgumentException on text it cannot parse, so the
            // extra must be a valid color string.
            toolbar.setBackgroundColor(Color.parseColor(color));
            // The navigation icon is tinted only in this branch, so the unfiltered screen keeps
            // the icon's default color.
            toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.colorFondo), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The ids are read again from the intent rather than kept in fields, so the menu choice
        // always follows the same extras as onCreate.
        int idSubtema = getIntent().getIntExtra("id_subtema", 0);
        int idDependencia = getIntent().getIntExtra("id_dependencia", 0);
        if (idSubtema == 0 && idDependencia == 0) {
            getMenuInflater().inflate(R.menu.home_negro, menu);
        } else {
            getMenuInflater().inflate(R.menu.home_blanco, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_home:
                navigateToMain();
                break;
        }
        return true;
    }

    private void navigateToMain()
    {
        Intent intent = new Intent(this, MainActivity.class);
        // This returns to an existing MainActivity and clears what sits above it; finish then also
        // closes this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        // The keyboard is hidden on pause and again on stop, so leaving the screen never leaves it
        // open over the next one.
        hideKeyboard(this);
        // The slide-out animation applies only when the activity is finishing, not when it is
        // merely covered.
        if(isFinishing())
            overridePendingTransition(R.anim.hold,R.anim.slide_out_right);
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideKeyboard(this);
    }
}
