/*
 * Shows the detail of a single tramite. It reads the tramite id and an optional int color from the
 * launching intent, loads the record through SqlDaoFactory, and hands both to a TramiteFragment
 * placed in the content container. It then tints the toolbar and its up arrow, and slides out to
 * the right when it finishes.
 */
package mx.gob.taltetra.seguimientomovil;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import mx.gob.taltetra.seguimientomovil.data.SqlDaoFactory;
import mx.gob.taltetra.seguimientomovil.fragment.TramiteFragment;
import mx.gob.taltetra.seguimientomovil.model.Tramite;

public class TramiteActivity extends AppCompatActivity
{
    /**
     * The up arrow behaves exactly like the back button, so this activity is popped instead of a
     * parent screen being recreated.
     */
    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seguimiento);
        // id consultado
        String tramiteId = getIntent().getStringExtra("id_tramite");
        // consulta el tramite de la base de datos
        List<Tramite> tramites = new SqlDaoFactory(this).findTramiteById(tramiteId);
        // carga el fragment y se pasan parametros
        TramiteFragment fragment = new TramiteFragment();
        // Only the first row is used, so this relies on findTramiteById returning at least one
        // match for the id.
        fragment.setTramite(tramites.get(0));
        // The color extra is an int ARGB value; when it is absent the fragment gets the principal
        // color resource.
        fragment.setColor(getIntent().getIntExtra("color", getResources().getColor(R.color.principal)));
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content,fragment);
        transaction.commit();
        // carga el toolbar
        // se da el estilo
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Without the extra the toolbar falls back to the literal 0xFF003A5D, not to the principal
        // resource used for the fragment.
        toolbar.setBackgroundColor(getIntent().getIntExtra("color",0xFF003A5D));
        toolbar.setTitle("");
        // setSupportActionBar must run before getSupportActionBar so that the returned action bar
        // belongs to this toolbar.
        setSupportActionBar(toolbar);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(true);
        // The navigation icon exists only once home-as-up is enabled above, so this tint has to
        // stay after those calls.
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.colorFondo), PorterDuff.Mode.SRC_ATOP);

        Log.d("FLUX","color "+Color.parseColor("#003A5D"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.home_blanco, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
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
        // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity in the task, dropping the
        // activities above it, and hands it the intent instead of creating a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The exit slide runs only when the activity is really finishing, not when another screen
        // merely covers it.
        if(isFinishing())
            overridePendingTransition(R.anim.hold,R.anim.slide_out_right);
    }
}
