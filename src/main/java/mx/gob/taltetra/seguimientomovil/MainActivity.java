/*
 * Main screen that makes sure the local database holds dependencias, temas and trámites, then
 * hosts three tabs switched by a bottom navigation bar. onCreate first runs initData, which picks
 * a path. When all six tables have rows, it either loads them or, on a new calendar day, fetches
 * changed trámites from the API and merges them. When some table is empty, it clears the tables
 * and downloads everything, and with no database and no network it shows an error dialog. A full
 * download makes three API calls whose callbacks share pendingResponses, and the third to arrive
 * hides the loading view and saves all lists with today's date.
 */
package mx.gob.taltetra.seguimientomovil;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mx.gob.taltetra.seguimientomovil.data.ApiDaoFactory;
import mx.gob.taltetra.seguimientomovil.data.DAOFactory;
import mx.gob.taltetra.seguimientomovil.data.DatabaseHelper;
import mx.gob.taltetra.seguimientomovil.data.ServerCallbackDependencias;
import mx.gob.taltetra.seguimientomovil.data.ServerCallbackTemas;
import mx.gob.taltetra.seguimientomovil.data.ServerCallbackTramites;
import mx.gob.taltetra.seguimientomovil.data.SqlDaoFactory;
import mx.gob.taltetra.seguimientomovil.fragment.ConsultaFragment;
import mx.gob.taltetra.seguimientomovil.fragment.ContactoFragment;
import mx.gob.taltetra.seguimientomovil.fragment.SeguimientoFragment;
import mx.gob.taltetra.seguimientomovil.model.Dependencia;
import mx.gob.taltetra.seguimientomovil.model.Tema;
import mx.gob.taltetra.seguimientomovil.model.Tramite;
import mx.gob.taltetra.seguimientomovil.util.Analytics;

public class MainActivity extends AppCompatActivity implements Runnable {
    /**
     * Tags under which each tab's fragment is added, so a later selection or a recreated activity
     * can find and reattach that fragment instead of building a new one.
     */
    private String seguimientoTag = "seguimiento";
    private String consultaTag = "consulta";
    private String contactoTag = "contacto";

    /**
     * Counts finished callbacks of the full download, and the value 3 means dependencias, temas
     * and trámites have all arrived. It starts at 0 and is only incremented.
     */
    private int pendingResponses;
    /**
     * Set when inconsistent tables were cleared. While it is true and the device is online,
     * opening the consulta tab shows the loading view until the download completes.
     */
    private boolean syncPending;
    EditText searchInput;
    /**
     * Filled either by loadFromDb or by the API callbacks. getDependencias and getTemas return
     * these fields.
     */
    private List<Dependencia> dependencias;
    private List<Tema> temas;
    private List<Tramite> tramites;

    /**
     * A null result from getWritableDatabase is taken as a missing database: offline it shows the
     * error dialog and stops, online it falls through to fetchAll. Otherwise the six table counts
     * decide: if every table has rows the local data is used, and if any table is empty the tables
     * are cleared and downloaded again.
     */
    private void initData() {
        SqlDaoFactory factory = new SqlDaoFactory(this);
        DatabaseHelper databaseHelper = factory.getDatabaseHelper();
        if (databaseHelper.getWritableDatabase() == null) {
            // Tabla no existe
            Log.d("FLUX", "No existe BD, se llama a la API");

            if(!isOnline()){
                // NO Hay conexion
                Log.d("FLUX","NO Hay conexión");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle(R.string.titulo_error_conexion)
                                .setMessage(R.string.mensaje_error_conexion)
                                .setNeutralButton(R.string.listo, null)
                                .show();
                    }
                });
                // Returning here leaves the list fields null, because nothing is fetched or loaded
                // on this path.
                return;
            } else {
                // Hay conexión
                Log.d("FLUX","Hay Conexión");
            }
        }else {
            try {
                // countOf runs one count query per table, and the && chain stops at the first
                // empty table. For example, an empty Requisito table skips the Tramite, Tema and
                // Subtema counts.
                if (
                        databaseHelper.getDependenciaDao().countOf() > 0 &&
                                databaseHelper.getOficinaDao().countOf() > 0 &&
                                databaseHelper.getRequisitoDao().countOf() > 0 &&
                                databaseHelper.getTramiteDao().countOf() > 0 &&
                                databaseHelper.getTemaDao().countOf() > 0 &&
                                databaseHelper.getSubtemaDao().countOf() > 0) {
                    Log.d("FLUX", "Hay datos en las Tablas");
                    // Existe informacion en las tablas
                    List<Dependencia> dependencias = databaseHelper.getDependenciaDao().queryBuilder().query();
                    List<Tema> temas = databaseHelper.getTemaDao().queryBuilder().query();
                    Log.d("FLUX", "Dependencias SIMPLE " + dependencias.size());
                    Log.d("FLUX", "Temas SIMPLE " + temas.size());

                    if (isDataOutdated()) {
                        Log.d("FLUX", "obten actualizacion datos");
                        fetchTramitesUpdate();
                    } else {

                        loadFromDb();
                    }
                    return;
                } else {
                    Log.d("FLUX", "Inconsistencia en los datos");
                    // Raised before clearing so the consulta tab knows a download is still owed.
                    // Offline, nothing is fetched here and the flag stays set.
                    syncPending = true;
                    //Inconsistencia, borra las tablas
                    databaseHelper.clearAllTables();
                    if(isOnline()){
                        //si hay conexion
                        fetchAll();
                    }
                    return;
                }
            } catch (SQLException e) {
                e.printStackTrace();
                Log.d("FLUX", "Inconsistencia en los datos");
                // limpia las tablas
                databaseHelper.clearAllTables();
            }
        }

        // no hay informacion ni en BD ni en el SP
        fetchAll();
    }

    /**
     * Runs once the third callback arrives. The date is stored before the lists, so isDataOutdated
     * reports fresh data from this point on.
     */
    private void saveAllToDb(){
        Log.d("FLUX","Guarda datos en BD");
        saveUpdateDate();
        DAOFactory factory = new SqlDaoFactory(this);
        factory.saveDependencias(dependencias);
        factory.saveTemas(temas);
        factory.saveTramites(tramites);
    }

    /**
     * Merges the changed trámites into the database, marks today as updated, and reloads all three
     * lists so the fields reflect the merged tables.
     */
    private void saveUpdatedTramites(List<Tramite> tramites) {
        //guarda fecha de hoy
        saveUpdateDate();
        Log.d("FLUX","guarda actualizacion");
        SqlDaoFactory factory = new SqlDaoFactory(this);
        factory.saveTramites(tramites);
        loadFromDb();
    }

    /**
     * Asks the API only for trámites changed by date, and the callback then decides between
     * merging and plain loading.
     */
    private void fetchTramitesUpdate(){
        ApiDaoFactory factory = new ApiDaoFactory(this);
        factory.fetchTramitesPorFecha(new ServerCallbackTramites() {
            @Override
            public void onTramitesLoaded(List<Tramite> tramites) {
                Log.d("FLUX","on success");
                // A null answer (the request failed) or an empty one means no changes, and the
                // local data is used without updating the saved date.
                if(tramites != null && tramites.size() > 0){
                    saveUpdatedTramites(tramites);
                }else{
                    loadFromDb();
                }
            }
        });
    }

    /**
     * Reads all three lists from the database into the fields that the getters expose.
     */
    private void loadFromDb() {
        SqlDaoFactory factory = new SqlDaoFactory(this);
        dependencias = factory.findAllDependencias();
        temas = factory.findAllTemas();
        tramites = factory.findAllTramites();

        Log.d("FLUX","Temas sise ++ " + temas.size());

    }

    /**
     * fetchDependencias, fetchTemas and fetchTramites share one pattern: store the list, increment
     * pendingResponses, and when the count reaches 3 clear syncPending, hide the loading view and
     * save everything. Whichever response arrives last performs the save, so the order of the
     * responses does not matter.
     */
    private void fetchDependencias(){
        DAOFactory factory = new ApiDaoFactory(this);
        Log.d("TEST","Factory Dependencias");
        factory.fetchDependencias(new ServerCallbackDependencias() {
            @Override
            public void onDependenciasLoaded(List<Dependencia> dependencias) {
                Log.d("FLUX","Size dep " + dependencias.size());
                MainActivity.this.dependencias = dependencias;
                MainActivity.this.pendingResponses++;
                Log.d("FLUX","cuenta " + pendingResponses);
                // For example, if temas and trámites answered first, the count stands at 2, and
                // this response makes it 3 and triggers the save.
                if(MainActivity.this.pendingResponses == 3) {
                    MainActivity.this.syncPending = false;
                    showLoading(false);
                    saveAllToDb();
                }
            }
        });
    }

    private void fetchTemas(){
        DAOFactory factory = new ApiDaoFactory(this);
        Log.d("TEST","Factory Temas");
        factory.fetchTemas(new ServerCallbackTemas() {
            @Override
            public void onTemasLoaded(List<Tema> temas) {
                Log.d("FLUX","Size temas " + temas.size());
                MainActivity.this.temas = temas;
                MainActivity.this.pendingResponses++;
                Log.d("FLUX","cuenta " + pendingResponses);
                if(MainActivity.this.pendingResponses == 3){
                    MainActivity.this.syncPending = false;
                    showLoading(false);
                    saveAllToDb();
                }
            }
        });
    }
    private void fetchTramites() {
        DAOFactory factory = new ApiDaoFactory(this);
        Log.d("TEST","Factory");

        factory.fetchTramites(new ServerCallbackTramites() {
            @Override
            public void onTramitesLoaded(List<Tramite> tramites) {
                Log.d("FLUX","Tramites " + tramites.size());
                MainActivity.this.tramites = tramites;
                MainActivity.this.pendingResponses++;
                Log.d("FLUX","cuenta " + pendingResponses);
                if(MainActivity.this.pendingResponses == 3) {
                    MainActivity.this.syncPending = false;
                    showLoading(false);
                    saveAllToDb();
                }
            }
        });
    }

    /**
     * Starts the three requests without waiting between them, and pendingResponses alone tracks
     * when they are done.
     */
    private void fetchAll(){
        fetchDependencias();
        fetchTemas();
        fetchTramites();
    }

    /**
     * getActiveNetworkInfo is null when there is no default network. isConnectedOrConnecting also
     * treats a connection that is still being set up as online.
     */
    private boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Each selection detaches the current primary fragment. It then attaches the existing fragment
     * for the chosen tag, or creates one with replace. The chosen fragment becomes the new
     * primary, so the next selection knows what to detach.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment fragment = getSupportFragmentManager().getPrimaryNavigationFragment();
            if (fragment != null) transaction.detach(fragment);
            switch (item.getItemId()) {
                case R.id.nav_seguimiento:
                    // Hides any loading view that the consulta tab may have shown.
                    showLoading(false);
                    Analytics.logSelectContent(MainActivity.this, "Principal", "Menu", "Seguimiento");

                    fragment = getSupportFragmentManager().findFragmentByTag(seguimientoTag);
                    if (fragment == null) {
                        fragment = new SeguimientoFragment();
                        transaction.replace(R.id.content, fragment, seguimientoTag);
                    } else {
                        transaction.attach(fragment);
                    }
                    break;

                case R.id.nav_consulta:
                    // The loading view appears only when a download is still owed and the device
                    // can run it. Offline, the tab opens with whatever data is present.
                    if (syncPending && isOnline()) {
                        showLoading(true);
                    }
                    Analytics.logSelectContent(MainActivity.this, "Principal", "Menu", "Consulta");

                    fragment = getSupportFragmentManager().findFragmentByTag(consultaTag);

                    if (fragment == null) {
                        fragment = new ConsultaFragment();
                        transaction.replace(R.id.content, fragment, consultaTag);
                    } else {
                        transaction.attach(fragment);
                    }
                    break;

                case R.id.nav_contacto:
                    Analytics.logSelectContent(MainActivity.this, "Principal", "Menu", "Contacto");

                    fragment = getSupportFragmentManager().findFragmentByTag(contactoTag);

                    if (fragment == null) {
                        fragment = new ContactoFragment();
                        transaction.replace(R.id.content, fragment, contactoTag);
                    } else {
                        transaction.attach(fragment);
                    }
                    break;

                default:
                    break;
            }
            transaction.setPrimaryNavigationFragment(fragment);
            // commitAllowingStateLoss lets a selection made after onSaveInstanceState go through
            // instead of throwing, but that change is then not kept in the saved state.
            transaction.commitAllowingStateLoss();
            return true;
        }
    };

    /**
     * Compares today's yyyy-MM-dd string with the saved one. A date saved earlier today matches
     * and returns false, while a date from any earlier day, or no saved date (null), returns true.
     * Locale.US keeps the digits ASCII, so both strings are formatted alike.
     */
    public boolean isDataOutdated() {
        String ultimaFecha = getLastUpdateDate();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String fechaHoy = sdf.format(new Date());

        return !fechaHoy.equals(ultimaFecha);
    }

    public List<Dependencia> getDependencias() {
        return dependencias;
    }

    /**
     * Reads from the Tramites preferences file, which is separate from the tramitags file used for
     * the notice and the remote settings. Returns null before the first save.
     */
    public String getLastUpdateDate() {
        final String PREF_FECHA = "fecha";
        SharedPreferences sharedPreferences = getSharedPreferences("Tramites", Context.MODE_PRIVATE);
        return sharedPreferences.getString(PREF_FECHA, null);
    }

    public List<Tema> getTemas() {
        return temas;
    }

    /**
     * Writes the same yyyy-MM-dd format that isDataOutdated compares. apply persists
     * asynchronously but updates the in-memory value at once.
     */
    public void saveUpdateDate() {
        String fechaHoy = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

        final String PREF_FECHA = "fecha";
        SharedPreferences sharedPreferences = getSharedPreferences("Tramites", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(PREF_FECHA, fechaHoy).apply();
    }

    /**
     * Cross-fades the content frame and the progress bar over the long animation duration.
     * Visibility is set before the fade and again in onAnimationEnd, so the final state holds
     * after the alpha change finishes.
     */
    public void showLoading(final boolean visible) {
        final int duration = getResources().getInteger(android.R.integer.config_longAnimTime);
        final FrameLayout content = findViewById(R.id.content);
        final ProgressBar progreso = findViewById(R.id.progreso);

        content.setVisibility(visible ? View.GONE : View.VISIBLE);
        content.animate()
                .setDuration(duration)
                .alpha(visible ? 0 : 1)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        content.setVisibility(visible ? View.GONE : View.VISIBLE);
                    }
                });

        progreso.setVisibility(visible ? View.VISIBLE : View.GONE);
        progreso.animate()
                .setDuration(duration)
                .alpha(visible ? 1 : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progreso.setVisibility(visible ? View.VISIBLE : View.GONE);
                    }
                });
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // initData runs before the first fragment is added. On the download paths, the list fields
        // stay null until the callbacks arrive.
        initData();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // After recreation the fragment manager restores the tagged fragment, so it is reattached
        // instead of added twice.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(seguimientoTag);

        if (fragment == null) {
            fragment = new SeguimientoFragment();
            transaction.add(R.id.content, fragment, seguimientoTag);
        } else {
            transaction.attach(fragment);
        }

        transaction.setPrimaryNavigationFragment(fragment);
        // commitNow runs the transaction synchronously, so the primary fragment is set before the
        // navigation listener is installed.
        transaction.commitNowAllowingStateLoss();

        BottomNavigationView navigationView = findViewById(R.id.navigation);
        navigationView.setOnNavigationItemSelectedListener(navigationListener);
    }

    @Override
    public void run() {
        String filter = searchInput.getText().toString();
    }
}
