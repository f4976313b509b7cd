/*
 * Shows the privacy notice rendered from an HTML string resource and records that the user
 * accepted it. On first use the read checkbox and the continue button are visible, and checking
 * the box enables the button. onClick then saves aviso_aceptado in the tramitags preferences,
 * starts MainActivity and finishes this screen. Once the notice is accepted, the same screen
 * becomes a read-only view with an up arrow instead. Tapping the notice text opens a document link
 * through ACTION_VIEW.
 */
package mx.gob.taltetra.seguimientomovil;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class AvisoActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_aviso);

        TextView wvAvisoPrivacidad = findViewById(R.id.wv_aviso_privacidad);

        // Html.FROM_HTML_MODE_COMPACT needs API 24, so older devices fall back to the
        // single-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Spanned text = Html.fromHtml(getResources().getString(R.string.aviso_privacidad_descripcion), Html.FROM_HTML_MODE_COMPACT);
            wvAvisoPrivacidad.setText(text);
        } else {
            wvAvisoPrivacidad.setText(Html.fromHtml(getResources().getString(R.string.aviso_privacidad_descripcion)));
        }

        final CheckBox cbLeido = findViewById(R.id.cb_leido);
        final TextView btnContinuar = findViewById(R.id.btn_continuar);

        // SplashActivity reads this same tramitags key to choose between this screen and
        // MainActivity, so both must keep the file name and the key in step.
        SharedPreferences preferences = getSharedPreferences("tramitags", Context.MODE_PRIVATE);
        boolean avisoAceptado = preferences.getBoolean("aviso_aceptado", false);

        // With both controls gone, the screen is left through back or the up arrow, which
        // onOptionsItemSelected handles.
        if (avisoAceptado) {
            cbLeido.setVisibility(View.GONE);
            btnContinuar.setVisibility(View.GONE);

            if (getSupportActionBar() != null)
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            cbLeido.setVisibility(View.VISIBLE);
            btnContinuar.setVisibility(View.VISIBLE);
        }

        // The button's enabled state follows the checkbox, so unchecking the box disables the
        // button again.
        cbLeido.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                btnContinuar.setEnabled(isChecked);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Every item returns true, so the activity consumes all menu selections, and only home
        // triggers back.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Dispatches by view id, and ids outside the two cases are ignored.
     */
    public void onClick(View v){
        switch (v.getId()){
            case R.id.btn_continuar:
                SharedPreferences preferences = getSharedPreferences("tramitags", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("aviso_aceptado", true);
                // apply writes to disk asynchronously, but the in-memory preferences hold true at
                // once, so MainActivity and a later SplashActivity see the notice as accepted.
                editor.apply();

                Intent main = new Intent(AvisoActivity.this, MainActivity.class);
                startActivity(main);
                // finish removes the notice from the back stack, so pressing back in MainActivity
                // does not return here.
                finish();

                break;
            case R.id.wv_aviso_privacidad:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://docs.example/privacidad.pdf"));
                startActivity(intent);
                break;
        }
    }
}
