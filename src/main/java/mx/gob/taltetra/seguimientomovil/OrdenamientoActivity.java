/*
 * Shows an OrdenamientoFragment inside the content frame of the shared activity_seguimiento
 * layout. Up navigation calls onBackPressed. onPause applies the hold and slide-out-bottom
 * transition only when it finds the activity finishing.
 */
package mx.gob.taltetra.seguimientomovil;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import mx.gob.taltetra.seguimientomovil.fragment.OrdenamientoFragment;

/**
 * Same setup as CatastroActivity: it hosts an OrdenamientoFragment under a toolbar with up navigation.
 */
public class OrdenamientoActivity extends AppCompatActivity {
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seguimiento);

        OrdenamientoFragment seguimientoFragment = new OrdenamientoFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment is added without a tag, so it cannot be looked up by tag later.
        transaction.add(R.id.content, seguimientoFragment);
        transaction.commit();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar returns the toolbar installed just above, so enabling the up arrow
        // routes its tap to onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
        }
    }
}
