/*
 * Shows one oficina's detail. onCreate makes the toolbar the action bar with an up arrow and no
 * title. It then puts a DetalleOficinaFragment, given the Oficina from the intent, into the
 * content container. Up behaves as back, and a finishing activity leaves with a slide-out
 * animation.
 */
package mx.gob.taltetra.seguimientomovil;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import mx.gob.taltetra.seguimientomovil.fragment.DetalleOficinaFragment;

/**
 * Hosts DetalleOficinaFragment for the Oficina passed in the Parcelable extra "oficina".
 */
public class OficinaActivity extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        // Up takes the back path, so leaving either way finishes the activity and reaches the exit
        // animation in onPause.
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seguimiento);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        DetalleOficinaFragment fragment = new DetalleOficinaFragment();
        // With no "oficina" extra, getParcelableExtra returns null and the fragment receives null.
        fragment.setOficina(getIntent().getParcelableExtra("oficina"));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, fragment);
        transaction.commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a finishing activity animates out; a pause caused by another screen opening on top
        // keeps the default transition.
        if (isFinishing()) {
            overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
        }
    }
}
