/*
 * Lets the user look up a procedure by folio number or guía code, shows its status and dates, and
 * downloads its password-protected PDF documents. The Consultar handler sends the query through
 * queryFolio, which keeps the returned Folio in a field and shows a download button or a download
 * date for each document. A download button leads to onClick, then requestDownload (storage
 * permission check, possibly through onRequestPermissionsResult), then showAlreadyDownloaded,
 * askPassword and downloadProtectedPdf, which validates the key on the server. After that,
 * fetchPdf saves the Base64 PDF to the Downloads folder, opens it, and reports back through
 * updateDownloadStatus. Throughout, tipo 1 is the procedure document and tipo 2 the avalúo
 * attached to a manifestación; the download steps read the folio field, so they follow a
 * successful query.
 */
package mx.gob.taltetra.seguimientomovil.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import mx.gob.taltetra.seguimientomovil.MainActivity;
import mx.gob.taltetra.seguimientomovil.R;
import mx.gob.taltetra.seguimientomovil.data.SeguimientoAPI;
import mx.gob.taltetra.seguimientomovil.model.Folio;
import mx.gob.taltetra.seguimientomovil.model.RespuestaPdf;
import mx.gob.taltetra.seguimientomovil.util.Analytics;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CatastroFragment extends Fragment implements View.OnClickListener{

    /**
     * Result views, bound in onActivityCreated; the Consultar handler clears them and queryFolio
     * fills them.
     */
    private TextView fechaIngresoView;
    private TextView fechaTerminoView;
    private TextView statusView;
    private TextView folioView;
    private TextView guiaView;
    private TextView causaView;
    private TextView causaLabelView;
    private TextView tramiteView;
    /**
     * Folio SIC of the last successful query; askPassword passes it to downloadProtectedPdf as the
     * document identifier for tipo 1.
     */
    private String folioSic;

    /**
     * Created anew for each query in the Consultar handler, dismissed by either queryFolio
     * callback, and cancelled in onDestroy if still showing.
     */
    private ProgressDialog progressDialog;
    /**
     * Bound in onActivityCreated; onCreateView uses its own local reference to the same view id.
     */
    private EditText volanteInput;

    /**
     * Result of the last successful query, null before one. The download methods read its ids and
     * downloaded flags, and fetchPdf sets those flags once a file is saved, so a repeated tap in
     * the same session shows the already-downloaded message.
     */
    private Folio folio;

    /**
     * Sent as-is to fetchFolioDetalle and used to choose the not-found texts and the empty-input
     * toast; the radio group in onCreateView switches it.
     */
    private String tipoConsulta = "1"; //1 folio, 2 guia

    /**
     * Set in onActivityCreated when an activity is attached; the Consultar handler logs its query
     * event through it.
     */
    private FirebaseAnalytics analytics;

    /**
     * Muestra dialogo que pide permiso de almacenar en el dispositivo, este permiso es necesario
     * para las versiones posteriores a Android 5.1
     */

    private void showPermissionDialog(final int requestCode) {
        // The activity is checked before posting and again inside the runnable, because the
        // fragment can detach in between.
        if (getActivity() == null) {
            return;
        }
        // Posting to the UI thread lets this be called from any thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.permiso_almacemaniento_titulo);
                builder.setMessage(R.string.mensaje_permiso);
                // Cancel only closes the dialog; the download does not continue.
                builder.setNegativeButton(R.string.cancelar, null);
                builder.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The request code carries tipo through the system permission request so
                        // onRequestPermissionsResult resumes the same document; any code other
                        // than 1 is sent as 2.
                        if(requestCode == 1) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        }else{
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        }
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Called by the framework with the code passed to requestPermissions in showPermissionDialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is matched by request code so the download resumes for the same document that
        // asked for permission. Unknown codes are ignored without showing an error. A cancelled
        // request gives empty results and counts as refused.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showAlreadyDownloaded(1);
                    return;
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showAlreadyDownloaded(2);
                    return;
                }
                break;
            default:
                return;
        }
        // Reached only for codes 1 and 2 when permission was not granted.
        showErrorDialog(R.string.permiso_rechazado);
    }

    /**
     * Checa si ya se descargó el pdf; si no, pide la clave de descarga
     */

    private void showAlreadyDownloaded(int tipo) {
        Log.d("FLUX", "Tipo "+tipo);
        // tipo 1 checks the procedure document's flag, any other value checks the avalúo flag;
        // both come from the queried folio, which must already be loaded.
        if(tipo==1){
            if (!folio.isDescargado()) {
                // Not downloaded yet, so the download key is requested.
                askPassword(tipo);
            } else {
                // Without an activity no dialog can be built, so nothing happens.
                if (getActivity() == null) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.mensaje_archivo_descargado);
                builder.setNeutralButton(R.string.aceptar, null);
                builder.show();
            }
        }else{
            // The avalúo uses its own flag, so one document can be downloaded while the other is
            // still pending.
            if (!folio.isDescargado_avaluo_de_mani()) {
                askPassword(tipo);
            } else {
                if (getActivity() == null) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.mensaje_archivo_descargado);
                builder.setNeutralButton(R.string.aceptar, null);
                builder.show();
            }
        }
    }

    /**
     * Pide permiso de almacenar en el dispositivo en caso de ser necesario según la versión de Android
     * y llama al método showAlreadyDownloaded()
     */

    private void requestDownload(int tipo) {
        // No activity means no context for the permission check, so the request is dropped.
        if (getActivity() == null) {
            return;
        }
        // Runtime permissions exist only from API 23; on older versions the permission is granted
        // at install time and the flow goes straight on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Without the permission, the explanatory dialog runs first and the flow resumes from
            // onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                showPermissionDialog(tipo);
                return;
            }
        }
        showAlreadyDownloaded(tipo);
    }

    /**
     * Permite actualizar el status de descarga.
     */

    private void updateDownloadStatus(String folioPDf, final int tipo) {
        // Each network method builds its own OkHttp client with 60-second connect, read and write
        // timeouts, and a Retrofit instance over the current base URL, so a changed preference
        // applies on the next call.
        OkHttpClient.Builder httpClient = new OkHttpClient().newBuilder();
        httpClient.connectTimeout(60, TimeUnit.SECONDS);
        httpClient.readTimeout(60, TimeUnit.SECONDS);
        httpClient.writeTimeout(60, TimeUnit.SECONDS);

        OkHttpClient client = httpClient.build();

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(client);
        builder.baseUrl(getApiBaseUrl());
        builder.addConverterFactory(GsonConverterFactory.create());

        Retrofit retrofit = builder.build();

        SeguimientoAPI service = retrofit.create(SeguimientoAPI.class);

        // The server is told which document was downloaded through the folio id, both SIC values
        // and tipo; the folioPDf parameter is only logged.
        Call<String> call = service.fetchFolioPdfEstatus(folio.getId_folio(), folio.getFolio_sic(), folio.getFolio_sic_mani(), tipo);
        Log.d("FLUX", folioPDf);
        Log.d("FLUX", "mani " + folio.getFolio_sic());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    // Only a 200 hides the button for that tipo; any other 2xx code is only
                    // logged.
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        if(tipo == 1) {
                            hideDownloadButton();
                        }else{
                            hideDownloadAvaluoButton();
                        }
                        Log.d("FLUX", "estatus actualizado");
                        Log.d("FLUX", response.body());
                    } else {
                        Log.d("FLUX", "no s epudo actualizar estatus");
                    }
                } else {
                    // A non-2xx answer shows the unknown-error dialog on the UI thread.
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.titulo_error_conexion);
                            builder.setMessage(R.string.mensaje_error_desconocido);
                            builder.setNeutralButton(R.string.aceptar, null);
                            builder.show();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A failure is only logged, so the button stays visible; the local flag set by
                // fetchPdf still makes a new tap show the already-downloaded message.
                t.printStackTrace();
            }
        });
    }

    /**
     * Función para descargar documento protegido
     */

    private void downloadProtectedPdf(final String folioPdf, final String clave, final int tipo) {
        OkHttpClient.Builder httpClient = new OkHttpClient().newBuilder();
        httpClient.connectTimeout(60, TimeUnit.SECONDS);
        httpClient.readTimeout(60, TimeUnit.SECONDS);
        httpClient.writeTimeout(60, TimeUnit.SECONDS);

        OkHttpClient client = httpClient.build();

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(client);
        builder.baseUrl(getApiBaseUrl());
        builder.addConverterFactory(GsonConverterFactory.create());

        Retrofit retrofit = builder.build();

        SeguimientoAPI service = retrofit.create(SeguimientoAPI.class);

        // The server checks the key against this folio and tipo; a 200 means it was accepted.
        Call<String> call = service.updateFolioClave(folio.getId_folio(), folio.getFolio_sic(), folio.getFolio_sic_mani(), clave, tipo);
        Log.d("FLUX", folioPdf);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    // On acceptance, tipo 1 fetches by the given folioPdf (folioSic from
                    // askPassword) and tipo 2 by the folio's SIC mani value, both saved under the
                    // folio id.
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        if(tipo == 1) {
                            fetchPdf(folioPdf, folio.getId_folio(), tipo);
                        }else{
                            fetchPdf(folio.getFolio_sic_mani(), folio.getId_folio(), tipo);
                        }
                        Log.d("FLUX", "descarga documento");

                    } else {
                        // Any other 2xx code is treated as a wrong key.
                        Log.d("FLUX", "contrasenia incorrecta");
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage(R.string.clave_no_valida);
                                builder.setNeutralButton(R.string.aceptar, null);
                                builder.show();
                            }
                        });
                    }
                } else {
                    // A non-2xx answer is reported as a connection error.
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.titulo_error_conexion);
                            builder.setMessage(R.string.mensaje_error_conexion);
                            builder.setNeutralButton(R.string.aceptar, null);
                            builder.show();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A transport failure shows the unknown-error dialog; showErrorDialog posts it to
                // the UI thread itself.
                showErrorDialog(R.string.mensaje_error_desconocido);
                t.printStackTrace();
            }
        });
    }

    /**
     * Función de consulta de datos de folio o guía
     * @param volante folio o guía a consultar
     */

    private void queryFolio(final String volante) {
        OkHttpClient.Builder httpClient = new OkHttpClient().newBuilder();
        httpClient.connectTimeout(60, TimeUnit.SECONDS);
        httpClient.readTimeout(60, TimeUnit.SECONDS);
        httpClient.writeTimeout(60, TimeUnit.SECONDS);

        OkHttpClient client = httpClient.build();

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(client);
        builder.baseUrl(getApiBaseUrl());
        builder.addConverterFactory(GsonConverterFactory.create());

        Retrofit retrofit = builder.build();
        Log.d("FLUX",getApiBaseUrl());

        SeguimientoAPI service = retrofit.create(SeguimientoAPI.class);

        // tipoConsulta tells the server whether volante is a folio ("1") or a guía ("2").
        Call<Folio> call = service.fetchFolioDetalle(volante, tipoConsulta);
        call.enqueue(new Callback<Folio>() {
            @Override
            public void onResponse(Call<Folio> call, Response<Folio> response) {
                // The progress dialog is created right before the query is sent and is dismissed
                // on a response or a failure.
                progressDialog.dismiss();
                // 400 and 500 are the service's answers for an unknown folio or guía.
                if(response.isSuccessful() || response.code() == HttpURLConnection.HTTP_BAD_REQUEST
                        || response.code() == HttpURLConnection.HTTP_INTERNAL_ERROR){
                    // At this point the code is 2xx, 400 or 500.
                    int statusCode = response.code();
                    Log.w("FLUX", "estatus " + statusCode);
                    if (getActivity() != null) {
                        hideKeyboard(getActivity());
                    }
                    // Only a 200 carries a Folio body to display.
                    if(statusCode == HttpURLConnection.HTTP_OK){
                        String fechaIngreso = "";
                        String fechaTermino = "";

                        try {
                            folio = response.body();
                            // Timestamps in the "yyyy-MM-dd'T'HH:mm:ss" pattern are shown in the
                            // "dd-MMM-yyyy" pattern, with the month abbreviated in the device
                            // locale and the time dropped.
                            SimpleDateFormat requestFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                            SimpleDateFormat responseFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());

                            // A missing date leaves its text empty.
                            if (folio.getFecha() != null) {
                                fechaIngreso = responseFormat.format(requestFormat.parse(folio.getFecha()));
                            }

                            if (folio.getFechaHora() != null) {
                                fechaTermino = responseFormat.format(requestFormat.parse(folio.getFechaHora()));
                            }

                            // Kept for askPassword, which passes it on as the document to fetch.
                            folioSic = folio.getFolio_sic();



                            //Checa si se puede descargar para mostrar la opción
                            if (folio.isDescargable() && folio.getId_Estatus() == 4) {
                                // Status 4 with a downloadable document shows either the download
                                // date or the download button for each document.
                                Log.d("FLUX", "Descargado "+folio.isDescargado());
                                if (folio.isDescargado()) {
                                    String fechaDescarga = responseFormat.format(requestFormat.parse(folio.getFecha_descarga()));
                                    showDownloadDate(fechaDescarga, 1);
                                    showDownloadMessage();
                                } else {
                                    showDownloadButton(1, folio.getId_tramite());
                                }
                                // The second document exists only when the manifestación carries
                                // an avalúo.
                                if(folio.isMani_con_avaluo()){
                                    if(folio.isDescargado_avaluo_de_mani()){
                                        String fechaDescarga = responseFormat.format(requestFormat.parse(folio.getFecha_descarga_avaluo_de_mani()));
                                        showDownloadDate(fechaDescarga, 2);
                                        showDownloadMessage();
                                    }else{
                                        showDownloadButton(2, folio.getId_tramite());
                                    }
                                }
                            }
                        } catch (ParseException e) {
                            // A parse error skips the rest of this block, so some download options
                            // may not appear, but the views below are still filled from the folio.
                            e.printStackTrace();
                        }

                        Log.d("TEST", fechaIngreso);
                        Log.d("TEST", fechaTermino);

                        // Status 3 shows the rejection cause and its label; any other status hides
                        // them.
                        if(folio.getId_Estatus()==3){
                            causaView.setVisibility(View.VISIBLE);
                            causaView.setText(folio.getObsRechazo());
                            causaLabelView.setVisibility(View.VISIBLE);
                        }else{
                            causaView.setVisibility(View.GONE);
                            causaLabelView.setVisibility(View.GONE);
                        }

                        // The end date is shown only for statuses 3 and 4.
                        if(folio.getId_Estatus()==4 || folio.getId_Estatus()==3) {
                            fechaTerminoView.setVisibility(View.VISIBLE);
                        }else{
                            fechaTerminoView.setVisibility(View.GONE);
                        }
                        // statusView shows the status text from the response, while the numeric
                        // status only drives visibility.
                        statusView.setText(String.valueOf(folio.getEstatus()));
                        fechaIngresoView.setText(fechaIngreso);
                        fechaTerminoView.setText(fechaTermino);
                        folioView.setText(String.valueOf(folio.getId_folio()));
                        guiaView.setText(folio.getGuia());
                        tramiteView.setText(folio.getTramite());
                    }else if (statusCode == HttpURLConnection.HTTP_NO_CONTENT || statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR
                            || statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                        // Only status and dates are cleared here; the Consultar handler already
                        // cleared the other fields before the query.
                        statusView.setText("");
                        fechaIngresoView.setText("");
                        fechaTerminoView.setText("");
                        if (getActivity() != null) {
                            String titulo;
                            String mensaje;
                            // The dialog names the kind of identifier the user searched for.
                            if (tipoConsulta.equals("1")) {
                                titulo = getResources().getString(R.string.folio_no_encontrado);
                                mensaje = getResources().getString(R.string.mensaje_folio_no_encontrado);
                            } else {
                                titulo = getResources().getString(R.string.guia_no_encontrada);
                                mensaje = getResources().getString(R.string.mensaje_guia_no_encontrada);
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(titulo);
                            builder.setMessage(mensaje);
                            builder.setPositiveButton(R.string.aceptar, null);
                            builder.show();
                        }
                    }
                }else{
                    // Any other code is shown as a connection error.
                    Log.d("FLUX", "Response is null");
                    if (getActivity() == null) {
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.titulo_error_conexion);
                    builder.setMessage(R.string.mensaje_error_conexion);
                    builder.setPositiveButton(R.string.aceptar, null);
                    builder.show();
                }
            }

            @Override
            public void onFailure(Call<Folio> call, Throwable t) {
                // Dismissed here too, so a failed request does not leave the dialog open.
                progressDialog.dismiss();
                showErrorDialog(R.string.mensaje_error_servidor);
            }
        });
    }

    /**
     * Muestra el mensaje y el botón de descarga correspondiente al tipo de documento.
     */

    private void showDownloadButton(int tipo, int idTramite) {
        if (getView() == null) {
            return;
        }
        // One shared message covers both documents.
        getView().findViewById(R.id.tv_mensaje_descarga).setVisibility(View.VISIBLE);
        if (tipo == 1) {
            Button button = getView().findViewById(R.id.btn_descargar);
            button.setVisibility(View.VISIBLE);
            // A trámite id of 10 labels the button with the avalúo text, any other id with the
            // manifestación text.
            button.setText(idTramite == 10 ? R.string.descargar_avaluo : R.string.descargar_manifestacion);
        } else {
            // Any tipo other than 1 shows the avalúo button.
            getView().findViewById(R.id.btn_descargar_avaluo).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Oculta el botón de descarga del trámite.
     */

    private void hideDownloadButton() {
        // Called before every query and after the server confirms a tipo 1 download.
        if (getView() == null) {
            return;
        }
        View view = getView().findViewById(R.id.btn_descargar);
        view.setVisibility(View.GONE);
    }

    private void hideDownloadAvaluoButton(){
        // Same as hideDownloadButton, for the avalúo button, after a confirmed tipo 2 download.
        if (getView() == null) {
            return;
        }
        View view = getView().findViewById(R.id.btn_descargar_avaluo);
        view.setVisibility(View.GONE);
    }

    /**
     * Oculta las fechas de descarga.
     */

    private void hideDownloadDates() {
        if (getView() == null) {
            return;
        }
        // Hides both the label and the value for both documents, so a new query starts with no
        // dates shown.
        View fechaLabel = getView().findViewById(R.id.fechaDescargaEtiqueta);
        fechaLabel.setVisibility(View.GONE);

        View fechaValue = getView().findViewById(R.id.tvFechaDescarga);
        fechaValue.setVisibility(View.GONE);


        getView().findViewById(R.id.fechaDescargaAvaluoEtiqueta).setVisibility(View.GONE);
        getView().findViewById(R.id.tvFechaDescargaAvaluo).setVisibility(View.GONE);


    }

    /**
     * Oculta acciones relacionadas a la descarga de archivo (botones, mensaje)
     */

    private void hideDownloadMessages() {
        if (getView() == null) {
            return;
        }
        // Hides the shared message and both buttons.
        View downloadMessage = getView().findViewById(R.id.tv_mensaje_descarga);
        downloadMessage.setVisibility(View.GONE);
        View downloadButton = getView().findViewById(R.id.btn_descargar);
        downloadButton.setVisibility(View.GONE);
        getView().findViewById(R.id.btn_descargar_avaluo).setVisibility(View.GONE);
    }

    /**
     * Muestra u oculta el indicador de carga
     */

    private void setLoading(boolean loading) {
        // Only a MainActivity host shows the indicator; with any other host this does nothing.
        if (!(getActivity() instanceof MainActivity)) {
            return;
        }
        ((MainActivity) getActivity()).showLoading(loading);
    }

    /**
     * Obtiene url de acceso al api, según la url guardada en preferencias
     * @return url de acceso al API
     */

    private String getApiBaseUrl() {
        // Used when the fragment is detached or no value is stored under "link_api".
        String baseUrl = "https://eservicios2.taltetra.gob.mx/mnotarianet/";//Defecto
        if (getActivity() != null) {
            SharedPreferences pref = getActivity().getSharedPreferences("tramitags", Context.MODE_PRIVATE);
            // The suffix is appended directly, so a stored value "X/" becomes "X/api/wservice/";
            // Retrofit needs the final base URL to end in a slash, which this suffix provides.
            baseUrl = pref.getString("link_api", baseUrl);
        }
        return baseUrl + "api/wservice/";
    }

    /**
     * Esconde el teclado virtual
     * @param activity actividad
     */

    private static void hideKeyboard(Activity activity) {
        // The input method service can be null, hence the check below.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Verifica que el archivo PDF haya sido descargado en el dispositivo.
     * @return true si se encuentra el archivo
     */

    private boolean isPdfDownloaded(int folio, int tipo) {
        // Must build the same names as getPdfFile and openPdf: Tramite_<id>.pdf for tipo 1 and
        // Avaluo_<id>.pdf otherwise, so id 1234 with tipo 2 gives Avaluo_1234.pdf.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File pdf;
        if (tipo == 1) {
            pdf = new File(downloads, "Tramite_" + folio + ".pdf");
        } else {
            pdf = new File(downloads, "Avaluo_" + folio + ".pdf");
        }
        return pdf.exists();
    }

    /**
     * Verifica que exista conexión a internet
     * @return true si existe conexión a internet
     */

    private boolean isNetworkAvailable() {
        // A detached fragment reports no network.
        boolean isAvailable = false;
        if (getActivity() != null) {
            ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                // A network that is still connecting also counts as available.
                isAvailable = networkInfo != null && networkInfo.isConnectedOrConnecting();
            }
        }
        return isAvailable;
    }

    /**
     * Muestra mensaje de error genérico
     * @param messageId id del mensaje a mostrar.
     */

    private void showErrorDialog(final int messageId) {
        // Network callbacks and permission results call this, so the dialog is posted to the UI
        // thread and the activity is checked again inside the runnable.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setMessage(messageId);
                alert.setNeutralButton(R.string.aceptar, null);
                alert.show();
            }
        });
    }

    /**
     * Muestra mensaje de error personalizado
     * @param message mensaje a mostrar
     */

    private void showMessageDialog(final String message) {
        // Shows text that comes from the server's mensaje field, used by fetchPdf when the answer
        // is not "OK".
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setMessage(message);
                alert.setNeutralButton(R.string.aceptar, null);
                alert.show();
            }
        });
    }

    /**
     * Solicita que el usuario introduzca clave de descarga
     */

    private void askPassword(final int tipo) {
        // The analytics event is logged before the activity check.
        Analytics.logSelectContent(getActivity(), "Catastro", "alertaContraseña", "descargarPdf");
        if (getActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The dialog layout must contain an EditText with id contrasenia.
        final View dialogView = inflater.inflate(R.layout.dialogo_contrasenia, null, false);
        builder.setView(dialogView);
        builder.setTitle(R.string.documento);
        builder.setMessage(R.string.introduzca_contrasenia);
        builder.setNegativeButton(R.string.cancelar, null);
        builder.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                EditText contrasenia = dialogView.findViewById(R.id.contrasenia);
                // The key is sent as typed, even when empty; the server decides whether it is
                // valid.
                String clave = contrasenia.getText().toString();
                // folioSic is passed for both tipos; for tipo 2, downloadProtectedPdf fetches by
                // the SIC mani value instead.
                downloadProtectedPdf(folioSic, clave, tipo);
            }
        });
        builder.show();
    }

    /**
     * Obtiene la ruta donde se encuentra el PDF descargado
     */

    private File getPdfFile(int folio, int tipo) {
        // Names must match isPdfDownloaded and openPdf.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (tipo == 1) {
            return new File(downloads, "Tramite_" + folio + ".pdf");
        } else {
            return new File(downloads, "Avaluo_" + folio + ".pdf");
        }
    }

    /**
     * Descarga PDF con el archivo encontrado y lo almacena en el directorio de descargas
     */

    private void fetchPdf(String folioPdf, final int folio, final int tipo) {
        OkHttpClient.Builder httpClient = new OkHttpClient().newBuilder();
        httpClient.connectTimeout(60, TimeUnit.SECONDS);
        httpClient.readTimeout(60, TimeUnit.SECONDS);
        httpClient.writeTimeout(60, TimeUnit.SECONDS);

        OkHttpClient client = httpClient.build();

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(client);
        builder.baseUrl(getApiBaseUrl());
        builder.addConverterFactory(GsonConverterFactory.create());

        Retrofit retrofit = builder.build();

        // Turned off in both callbacks.
        setLoading(true);

        SeguimientoAPI service = retrofit.create(SeguimientoAPI.class);

        // folioPdf identifies the document on the server.
        Call<RespuestaPdf> call = service.fetchFolioPdf(folioPdf);
        call.enqueue(new Callback<RespuestaPdf>() {
            @Override
            public void onResponse(Call<RespuestaPdf> call, Response<RespuestaPdf> response) {
                setLoading(false);
                if(response.isSuccessful()) {
                    if (response.body() != null) {
                        RespuestaPdf respuestaPdf = response.body();
                        // Mensaje "OK" means the pdf field holds the Base64 document; any other
                        // non-null mensaje is shown to the user, and a null one falls through to
                        // the server error.
                        if (respuestaPdf.getMensajeField() != null && respuestaPdf.getMensajeField().equals("OK")) {
                            byte[] pdfBytes = Base64.decode(respuestaPdf.getPdfField(), Base64.DEFAULT);
                            // The file is named after the fragment's folio id; the folio parameter
                            // shadows the field, hence CatastroFragment.this.
                            File file = getPdfFile(CatastroFragment.this.folio.getId_folio(), tipo);
                            try {
                                Log.d("FLUX", file.getAbsolutePath());
                                // A failure here is only logged; FileOutputStream below creates or
                                // truncates the file itself, so write errors show up there.
                                file.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            try {
                                // try-with-resources closes the stream even when the write throws.
                                try (FileOutputStream fos = new FileOutputStream(file)) {
                                    fos.write(pdfBytes);
                                }
                                // The server report and the local flag follow only a complete
                                // write.
                                updateDownloadStatus(folioPdf, tipo);
                                if(tipo == 1) {
                                    CatastroFragment.this.folio.setDescargado(true);
                                }else{
                                    CatastroFragment.this.folio.setDescargado_avaluo_de_mani(true);
                                }
                                if (getActivity() != null) {
                                    DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                                    if (downloadManager != null) {
                                        // Registers the file in the system Downloads list with its
                                        // size, marks it scannable by the media scanner, and shows
                                        // a completion notification.
                                        downloadManager.addCompletedDownload(file.getName(), file.getName(), true, "application/pdf", file.getAbsolutePath(), file.length(), true);
                                    }
                                }

                                // Opens the saved file if it is on disk; otherwise the user is
                                // sent to the system downloads screen.
                                if (isPdfDownloaded(folio, tipo)) {
                                    Log.d("FLUX", "abre archivo");
                                    openPdf(folio, tipo);
                                } else {
                                    Log.d("FLUX", "abre carpeta descargas");
                                    Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                                    startActivity(intent);
                                }
                                // Returning here skips the file error dialog below.
                                return;

                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Reached only after an I/O error while writing.
                            showErrorDialog(R.string.mensaje_error_archivo);
                            return;
                        } else if (respuestaPdf.getMensajeField() != null) {
                            showMessageDialog(respuestaPdf.getMensajeField());
                            return;
                        }
                    }
                    // Reached when the body or its mensaje is null.
                    showErrorDialog(R.string.mensaje_error_servidor);
                }else{
                    Log.d("SESION", "error "+response.code());
                    Log.d("SESION", "error "+response.body());
                    Log.d("SESION", "error "+response.message());
                    // A non-2xx answer is logged and shown as a server error.
                    showErrorDialog(R.string.mensaje_error_servidor);
                }
            }

            @Override
            public void onFailure(Call<RespuestaPdf> call, Throwable t) {
                setLoading(false);
                showErrorDialog(R.string.mensaje_error_desconocido);
            }
        });
    }

    /**
     * Muestra la fecha de descarga del documento
     */
    private void showDownloadDate(String fecha, int tipo) {
        // Without a view there is nothing to update.
        if (getView() == null) {
            return;
        }

        TextView fechaDescarga;
        // tipo 1 fills the procedure document's date; any other value fills the avalúo date.
        if(tipo == 1) {
            getView().findViewById(R.id.fechaDescargaEtiqueta).setVisibility(View.VISIBLE);
            fechaDescarga = getView().findViewById(R.id.tvFechaDescarga);
        }else{
            getView().findViewById(R.id.fechaDescargaAvaluoEtiqueta).setVisibility(View.VISIBLE);
            fechaDescarga = getView().findViewById(R.id.tvFechaDescargaAvaluo);
        }
        fechaDescarga.setVisibility(View.VISIBLE);
        fechaDescarga.setText(fecha);
    }

    /**
     * Muestra mensaje de descarga.
     */
    private void showDownloadMessage() {
        // Called when a document already shows its download date.
        if (getView() == null) {
            return;
        }
        View descarga = getView().findViewById(R.id.tv_mensaje_descarga);
        descarga.setVisibility(View.VISIBLE);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The screen is reported under the class name.
        if (getActivity() != null) {
            analytics = FirebaseAnalytics.getInstance(getActivity());
            analytics.setCurrentScreen(getActivity(), getClass().getSimpleName(), getClass().getSimpleName());
        }

        // Views are looked up here because onCreateView has already returned the layout.
        if(getView()!=null){
            // Both download buttons go to this fragment's onClick, which maps each to its tipo.
            getView().findViewById(R.id.btn_descargar).setOnClickListener(this);
            getView().findViewById(R.id.btn_descargar_avaluo).setOnClickListener(this);
            volanteInput = getView().findViewById(R.id.TbVolante);
            volanteInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The clear icon is the right drawable only while there is text; the touch
                    // listener checks that slot.
                    if (!s.toString().equals("")) {
                        volanteInput.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel), null);
                    } else {
                        volanteInput.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            volanteInput.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // índice 2: drawable derecho (botón de borrar)
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        Log.d("TEST", "RawX " + event.getRawX());
                        Log.d("TEST", "Right " + volanteInput.getRight());

                        Log.d("TEST",volanteInput.getCompoundDrawables() == null ? "compdraw is null":"compdraw is NOT null");
                        Log.d("TEST",volanteInput.getCompoundDrawables()[2] == null ? "compdraw rigth is null":"compdraw rigth is NOT null");

                        // The clear icon is the right compound drawable (index 2); a touch counts
                        // as a tap on it when its X in the field falls within the right padding,
                        // which holds the icon. For example, with a width of 1000 and a 48 px icon
                        // and no other padding, any release at X 952 or beyond clears the text.
                        // Returning false lets the field still handle the touch normally.
                        if (volanteInput.getCompoundDrawables()[2] != null && event.getX() >= (volanteInput.getWidth() - volanteInput.getTotalPaddingRight())) {
                            volanteInput.setText("");
                        }
                    }
                    return false;
                }
            });
            // These fields keep the views for queryFolio and the Consultar handler.
            fechaIngresoView = getView().findViewById(R.id.TbFechaIngreso);
            fechaTerminoView = getView().findViewById(R.id.TbFechaTermino);
            statusView = getView().findViewById(R.id.TbStatus);
            folioView = getView().findViewById(R.id.tv_folio);
            guiaView = getView().findViewById(R.id.tv_guia);
            causaView = getView().findViewById(R.id.tv_causa);
            causaLabelView = getView().findViewById(R.id.tv_etiqueta_causa);
            tramiteView = getView().findViewById(R.id.tv_tramite);
            TextView consultarText = getView().findViewById(R.id.CbConsultar);
            consultarText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("TEST", "on click "+volanteInput.getText().toString());
                    // Every query first hides all download UI so nothing from the previous folio
                    // stays visible.
                    hideDownloadMessages();
                    hideDownloadButton();
                    hideDownloadAvaluoButton();
                    hideDownloadDates();
                    if (isNetworkAvailable()) {
                        // Result fields are cleared before the new query is sent.
                        fechaIngresoView.setText("");
                        fechaTerminoView.setText("");
                        statusView.setText("");
                        folioView.setText("");
                        guiaView.setText("");
                        tramiteView.setText("");
                        // Empty input sends no request; the toast asks for a folio or a guía
                        // depending on tipoConsulta.
                        if(!volanteInput.getText().toString().equals("")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("item_category", "Consulta");
                            bundle.putString("item_name", "Catastro");
                            bundle.putString("item_id", "Id_Catastro");
                            bundle.putInt("value", 1);
                            bundle.putString("content", "Catastro");
                            // The query is logged as a select_content event.
                            analytics.logEvent("select_content", bundle);
                            // queryFolio's callbacks dismiss this dialog.
                            progressDialog = new ProgressDialog(getActivity());
                            progressDialog.setMessage("Procesando...");
                            progressDialog.setTitle("Consulta información");
                            progressDialog.show();
                            queryFolio(volanteInput.getText().toString());
                        }else{
                            Toast.makeText(getActivity(), tipoConsulta.equals("1") ? R.string.ingrese_folio : R.string.ingrese_guia, Toast.LENGTH_SHORT).show();
                        }
                    }else if(getActivity()!=null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.titulo_no_conectado);
                        builder.setMessage(R.string.mensaje_no_conectado);
                        builder.setPositiveButton(R.string.aceptar, null);
                        // The offline dialog can be closed only with its button.
                        builder.setCancelable(false);
                        builder.show();
                    }
                }
            });


        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching; the fragment manager adds it.
        View view = inflater.inflate(R.layout.fragment_catastro, container,false);
        final TextView descripcionFolio = view.findViewById(R.id.tv_descripcion_folio);
        
        RadioGroup tipoConsultaView = view.findViewById(R.id.rg_tipo);
        RadioButton folioButton = tipoConsultaView.findViewById(R.id.rb_folio);
        // Folio is preselected to match the default tipoConsulta "1"; it is checked before the
        // listener is set, so the listener does not run for it.
        folioButton.setChecked(true);
        final EditText volanteInput = view.findViewById(R.id.TbVolante);
        tipoConsultaView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The position of the checked button among the group's children decides the type:
                // index 0 is folio, any other child is guía.
                int index = radioGroup.indexOfChild(radioGroup.findViewById(radioGroup.getCheckedRadioButtonId()));
                if (index == 0) {
                    descripcionFolio.setText(R.string.escriba_folio);
                    // Folios are typed on a numeric keyboard, guías as free text.
                    volanteInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    tipoConsulta = "1";
                }else{
                    descripcionFolio.setText(R.string.escriba_guia);
                    volanteInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    tipoConsulta = "2";
                }
            }
        });
        return view;
    }

    /**
     * Abre el archivo descargado en el dispositivo.
     */

    private void openPdf(int folio, int tipo) {
        // Same naming as getPdfFile.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File pdf;
        if (tipo == 1) {
            pdf = new File(downloads, "Tramite_" + folio + ".pdf");
        } else {
            pdf = new File(downloads, "Avaluo_" + folio + ".pdf");
        }
        Uri path = null;
        if (getActivity() == null) {
            return;
        }
        // getUriForFile throws IllegalArgumentException unless a FileProvider with this authority
        // is configured to serve the file's folder.
        path = FileProvider.getUriForFile(getActivity(), "mx.gob.taltetra.seguimientomovil.provider", pdf);
        if (pdf.exists()) {
            Log.d("FLUX", "file exists");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // The viewer gets temporary read access to the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(path, "application/pdf");
            startActivity(intent);
        } else {
            Log.d("FLUX", "File not exists");
            // With the file missing on API 23 or later and no storage permission, a permission
            // message is shown; otherwise nothing happens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    new android.app.AlertDialog.Builder(getActivity())
                            .setMessage(R.string.mensaje_permiso)
                            .setPositiveButton(R.string.aceptar, null)
                            .show();
                }

            }
        }
    }

    @Override
    public void onClick(View view) {
        // The procedure button keeps tipo 1; the avalúo button switches to 2.
        int tipo = 1;
        switch (view.getId()) {
            case R.id.btn_descargar:
                Analytics.logSelectContent(getActivity(), "Catastro", "btnDescargar", "descargarPdf");
                break;
            case R.id.btn_descargar_avaluo:
                tipo = 2;
                Analytics.logSelectContent(getActivity(), "Catastro", "btnDescargar", "descargarPdf");
                break;
            default:
                // Other views are ignored.
                return;
        }
        // Both buttons log the same analytics event and then start the shared download flow.
        requestDownload(tipo);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels an open progress dialog when the fragment is destroyed, while its window is
        // still there; the callback's dismiss then has nothing left to do.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.cancel();
    }
}
