/*
 * Reads the id_dependencia extra and passes it to SqlDaoFactory.findTramitesByDependencia. It then
 * shows a DependenciasFragment in the shared activity_seguimiento layout, under a toolbar with an
 * up arrow. Up behaves as back, and on finishing the screen slides out to the right over a hold
 * animation.
 */
package mx.gob.taltetra.seguimientomovil;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import mx.gob.taltetra.seguimientomovil.data.SqlDaoFactory;
import mx.gob.taltetra.seguimientomovil.fragment.DependenciasFragment;

public class DependenciasActivity extends AppCompatActivity {
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seguimiento);

        // An intent without the extra yields 0, and that 0 is passed to the lookup as is.
        int id = getIntent().getIntExtra("id_dependencia", 0);
        SqlDaoFactory factory = new SqlDaoFactory(this);
        factory.findTramitesByDependencia(id);

        DependenciasFragment dependenciasFragment = new DependenciasFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.content, dependenciasFragment);
        transaction.commit();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            // Slides out to the right, unlike the bottom exit that CatastroActivity,
            // OrdenamientoActivity and SeguimientoActivity use.
            overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
        }
    }
}
