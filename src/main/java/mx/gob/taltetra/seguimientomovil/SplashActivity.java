/*
 * Splash screen that waits 1.5 seconds, checks Google Play services, then sets up Firebase Remote
 * Config with the bundled defaults and fetches it. Whether or not the fetch succeeds,
 * checkVersionAndNavigate reads the active values, saves veda and link_api into the tramitags
 * preferences, and compares v_min with 42. A larger v_min shows an update dialog that cannot be
 * cancelled, whose buttons either open link_store or just finish. Otherwise the app moves to
 * MainActivity if the privacy notice was accepted, or to AvisoActivity if not, and the splash
 * finishes.
 */
package mx.gob.taltetra.seguimientomovil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import mx.gob.taltetra.seguimientomovil.util.Analytics;

public class SplashActivity extends AppCompatActivity {

    private FirebaseRemoteConfig remoteConfig;

    private void finishSplash() {
        finish();
    }

    private void checkVersionAndNavigate(){
        // getLong is narrowed to int for the comparison with 42. Values come from the last
        // activated config, or from remote_config_defaults when nothing was activated.
        final int version = (int) remoteConfig.getLong("v_min");
        final String linkStore = remoteConfig.getString("link_store");
        final String updateTitle = remoteConfig.getString("update_title");
        final String updateMessage = remoteConfig.getString("update_message");
        final String bottonPositiveText = remoteConfig.getString("positive_button");
        final String bottonNegativeText = remoteConfig.getString("negative_button");

        Log.d("SESION", "version server " + version);
        Log.d("SESION", "version local " + 42);

        // Stored on every launch before any branch, so even the update-dialog path leaves the
        // latest veda and link_api in tramitags.
        boolean veda = remoteConfig.getBoolean("veda");
        String linkApi = remoteConfig.getString("link_api");
        SharedPreferences preferences = getSharedPreferences("tramitags", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("veda", veda);
        editor.putString("link_api", linkApi);
        editor.apply();

        //Show alert dialog to update the app
        if (42 < version) {
            Log.d("SESION", "Muestra Alerta");

            AlertDialog alertDialog = new AlertDialog.Builder(SplashActivity.this)
                    .setTitle(updateTitle)
                    .setMessage(updateMessage)
                    .setNegativeButton(bottonNegativeText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Analytics.logSelectContent(SplashActivity.this, "Splash", "Botón", "SplashNoActualizarApp");

                            finishSplash();
                        }
                    })
                    .setPositiveButton(bottonPositiveText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            Analytics.logSelectContent(SplashActivity.this, "Splash", "Botón", "SplashActualizarApp");

                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkStore));
                            // FLAG_ACTIVITY_NEW_TASK opens the store link in its own task, apart
                            // from the splash that finishes right after.
                            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(browserIntent);
                            finishSplash();
                        }
                    })
                    .setCancelable(false)
                    .show();
        } else {
            // AvisoActivity writes this key when the notice is accepted. The default false sends
            // first-time users to the notice.
            boolean avisoAceptado = preferences.getBoolean("aviso_aceptado", false);
            Log.d("FLUX","aviso aceptado " + avisoAceptado);
            Intent main =  avisoAceptado ? new Intent(this, MainActivity.class) : new Intent(this, AvisoActivity.class);
            startActivity(main);
            finish();
        }
    }


    /**
     * fetch with a 3600-second interval reuses values fetched within the last hour instead of
     * contacting the server.
     */
    private void fetchRemoteConfig() {
        //fetch value from server
        long cacheExperation = 3600; //1 Hour in seconds

        remoteConfig.fetch(cacheExperation)
                .addOnCompleteListener(SplashActivity.this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            // On failure, activate is skipped and the previously active values or
                            // the defaults stay in use.
                            remoteConfig.activate();
                        }
                        //update check after fetching latest data from firebase
                        checkVersionAndNavigate();
                    }
                });
    }

    private void initRemoteConfig() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(this);
        // A failed check only shows Google's resolution dialog with request code 1, and setup
        // continues either way.
        if (status != ConnectionResult.SUCCESS) {
            googleApiAvailability.getErrorDialog(this, status, 1).show();
        }

        //initialize firebase remote config

        remoteConfig = FirebaseRemoteConfig.getInstance();
        //define remote config settings

        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

        remoteConfig.setConfigSettingsAsync(settings);
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);


        fetchRemoteConfig();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Initialize remote config after 1.5 seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Handler() binds to the looper of the thread that creates it, and onCreate runs
                // on the main thread, so initRemoteConfig runs on the UI thread after the delay.
                initRemoteConfig();
            }
        }, 1500);
    }
}
