/*
 * Shows one tracking fragment chosen by the integer tipo extra: 1 registro, 2 catastro, 3
 * ordenamiento territorial, 4 padrón único, each with a matching toolbar title. Any other value,
 * including a missing extra read as 0, leaves the content frame empty with no title set here. Up
 * acts as back. Every pause hides the soft keyboard, and the exit slide plays when the activity is
 * finishing.
 */
package mx.gob.taltetra.seguimientomovil;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import mx.gob.taltetra.seguimientomovil.fragment.CatastroFragment;
import mx.gob.taltetra.seguimientomovil.fragment.OrdenamientoFragment;
import mx.gob.taltetra.seguimientomovil.fragment.PadronUnicoFragment;
import mx.gob.taltetra.seguimientomovil.fragment.RegistroFragment;

public class SeguimientoActivity extends AppCompatActivity {

    /**
     * Static so other screens can call it with their own activity. hideSoftInputFromWindow closes
     * the keyboard for the window that owns the token.
     */
    public static void hideKeyboard(Activity activity) {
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
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seguimiento);

        Toolbar toolbar = findViewById(R.id.toolbar);
        Fragment seguimientoFragment = null;

        // For example, tipo 3 creates an OrdenamientoFragment and titles the toolbar
        // ordenamiento_territorial, while tipo 7 matches no case and seguimientoFragment stays
        // null.
        switch (getIntent().getIntExtra("tipo", 0)) {
            case 1:
                seguimientoFragment = new RegistroFragment();
                toolbar.setTitle(R.string.registro_publico);
                break;

            case 2:
                seguimientoFragment = new CatastroFragment();
                toolbar.setTitle(R.string.catastro);
                break;

            case 3:
                seguimientoFragment = new OrdenamientoFragment();
                toolbar.setTitle(R.string.ordenamiento_territorial);
                break;

            case 4:
                seguimientoFragment = new PadronUnicoFragment();
                toolbar.setTitle(R.string.padron_unico);
                break;
        }


        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // This check covers the unmatched case, so no transaction is started with a null fragment.
        if (seguimientoFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.content, seguimientoFragment);
            transaction.commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, before the finishing check.
        hideKeyboard(this);
        if (isFinishing()) {
            overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
        }
    }
}
