/*
 * Looks up a folio typed by the user on a remote service and shows its status, folio and
 * completion date. The button handler in onActivityCreated checks connectivity and empty input,
 * clears the previous result, logs an analytics event, shows a progress dialog and calls
 * consultarFolio. consultarFolio builds a Retrofit client on the base URL from getApiUrl and
 * enqueues the request; its callback dismisses the progressDialog field, then fills the result
 * views or shows a not-found or error dialog. The text field shows a clear icon while it holds
 * text, and tapping that icon empties it.
 */
package mx.gob.taltetra.seguimientomovil.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import mx.gob.taltetra.seguimientomovil.R;
import mx.gob.taltetra.seguimientomovil.data.SeguimientoAPI;
import mx.gob.taltetra.seguimientomovil.model.FolioOT;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class OrdenamientoFragment extends Fragment {

    private TextView status;
    private TextView fechaTermino;
    private TextView folioText;
    private EditText folioInput;
    /**
     * Last body received with HTTP 200; replaced on each such answer.
     */
    private FolioOT folioOT;
    /**
     * Created anew for every query; each callback dismisses whichever dialog this field holds at
     * that moment.
     */
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ordenamiento, container, false);
    }

    private void consultarFolio(String folio) {
        // A new client and Retrofit instance are built for every query, with 60-second connect,
        // read and write timeouts.
        final OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(client);
        builder.baseUrl(getApiUrl());
        builder.addConverterFactory(GsonConverterFactory.create());

        Retrofit retrofit = builder.build();
        SeguimientoAPI service = retrofit.create(SeguimientoAPI.class);

        Log.d("FLUX", getApiUrl());
        // enqueue runs the request off the main thread, and Retrofit on Android delivers the
        // callbacks on the main thread, so they can touch views directly.
        Call<FolioOT> call = service.fetchFolioOt(folio);
        call.enqueue(new Callback<FolioOT>() {

            @Override
            public void onResponse(Call<FolioOT> call, Response<FolioOT> response) {
                // Dismissed before any branch so the dialog closes whatever the outcome.
                progressDialog.dismiss();

                // isSuccessful holds only for codes 200 to 299; 400 and 500, the service's answers
                // for an unknown folio, join them, and every other code goes to the
                // connection-error dialog in the else branch.
                if(response.isSuccessful() || response.code() == HttpURLConnection.HTTP_BAD_REQUEST
                        || response.code() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    int statusCode = response.code();
                    Log.w("FLUX", "estatus " + statusCode);

                    if(getActivity() != null) {
                        hideKeyboard(getActivity());
                    }

                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        folioOT = response.body();
                        DateFormat inputFormat = null;
                        String fechaTerm = "";

                        try {
                            inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                            // Month names in the output follow the device locale.
                            @SuppressLint("SimpleDateFormat") SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                            // With a null response date fechaTerm stays empty and the date view is
                            // cleared.
                            if (folioOT.getFecharespuesta() != null) {
                                fechaTerm = outputFormat.format(inputFormat.parse(folioOT.getFecharespuesta()));
                            }
                        } catch (ParseException e) {
                            // On a parse failure fechaTerm stays empty, so the date is blank while
                            // status and folio still show.
                            e.printStackTrace();
                        }
                        status.setText(folioOT.getStatusdeco());
                        fechaTermino.setText(fechaTerm);
                        folioText.setText(folioOT.getFolio());
                    } else if(statusCode == HttpURLConnection.HTTP_NO_CONTENT ||
                            statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR ||
                            statusCode == HttpURLConnection.HTTP_BAD_REQUEST ) {
                        // con status code 204, 500 o 400 se informa que no se encontró el folio
                        status.setText("");
                        folioText.setText("");
                        fechaTermino.setText("");
                        // The fragment may be detached by the time the response arrives; then no
                        // dialog is shown.
                        if(getActivity() != null) {
                            String titulo = getResources().getString(R.string.folio_no_encontrado);
                            String mensaje = getResources().getString(R.string.mensaje_folio_no_encontrado);
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                            alertDialog.setTitle(titulo);
                            alertDialog.setMessage(mensaje);
                            alertDialog.setPositiveButton(R.string.aceptar, null);
                            alertDialog.show();
                        }
                    }
                } else {
                    // Reached for any other code.
                    Log.d("FLUX", "Response is null");
                    if(getActivity() != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.titulo_error_conexion);
                        builder.setMessage(R.string.mensaje_error_conexion);
                        builder.setPositiveButton(R.string.aceptar, null);
                        builder.show();
                    }
                }
            }

            @Override
            public void onFailure(Call<FolioOT> call, Throwable t) {
                // onFailure covers network errors, timeouts and bodies Gson cannot convert.
                progressDialog.dismiss();
                showErrorDialog(R.string.mensaje_error_servidor);
            }
        });
    }


    /**
     * Static, so it needs only an Activity; the response callback calls it only after checking the
     * fragment is still attached.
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

    private void showErrorDialog(final int mensaje) {
        if(getActivity() != null) {
            // runOnUiThread posts the dialog to the main thread, or runs it at once when already
            // on it.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(mensaje);
                    builder.setNegativeButton(R.string.aceptar, null);
                    builder.show();
                }
            });
        }
    }

    // devuelve la url guardada en las preferencias de la app
    // sin actividad disponible devuelve la url default
    private String getApiUrl() {
        if (getActivity() != null) {
            SharedPreferences sharedPres = getActivity().getSharedPreferences(
                    "tramitags", Context.MODE_PRIVATE
            );

            // The stored base must end with a slash, because the API path is appended directly and
            // Retrofit requires a base URL that ends in a slash.
            return sharedPres.getString("link_api", "https://servicios.example/mnotarianet/") + "api/wservice/";
        }

        return "https://servicios.example/mnotarianet/api/wservice/";
    }

    private boolean isNetworkAvailable() {
        // Needs an attached activity; it is called only from the button click.
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);

        // Returns early, wiring nothing, when no view was inflated.
        if(getView() == null) {
            return;
        }

        folioInput = getView().findViewById(R.id.TbVolante);
        folioInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Puts the system clear icon in the right drawable slot (index 2) while there is
                // text and removes it when the field is empty; the touch listener tests that slot.
                if (!s.toString().equals("")) {
                    folioInput.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel), null);
                } else {
                    folioInput.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            null, null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        folioInput.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A tap clears the text when its x in the field is within the right padding,
                    // which holds the icon; with a width of 1000, a 48 px icon and no other
                    // padding, x 960 clears and x 900 does not.
                    if (folioInput.getCompoundDrawables()[2] != null) {
                        if (event.getX() >= (folioInput.getWidth() - folioInput.getTotalPaddingRight())) {
                            folioInput.setText("");
                        }
                    }
                }
                // Returns false so the EditText still handles the touch itself, keeping focus and
                // cursor placement.
                return false;
            }
        });

        fechaTermino = getView().findViewById(R.id.TbFechaTermino);
        status = getView().findViewById(R.id.TbStatus);
        folioText = getView().findViewById(R.id.tv_folio);
        final Button consultarBtn = getView().findViewById(R.id.CbConsultar);
        consultarBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("TEST", "on click " + folioInput.getText().toString());
                // Connectivity is checked before the input is read, so with no network an empty
                // field shows the network dialog, not the toast.
                if(!isNetworkAvailable()) {
                    if (getActivity() != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.titulo_no_conectado);
                        builder.setMessage(R.string.mensaje_no_conectado);
                        builder.setPositiveButton(R.string.aceptar, null);
                        // The dialog can't be dismissed by back or an outside tap, only by its
                        // button.
                        builder.setCancelable(false);
                        builder.show();
                    }
                    return;
                }

                // Old results are cleared before validation, so a click with an empty field also
                // blanks the last result.
                fechaTermino.setText("");
                status.setText("");
                folioText.setText("");
                String volante = folioInput.getText().toString();
                if (volante.equals("")) {
                    Toast toast = Toast.makeText(getActivity(), R.string.ingrese_folio, Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }

                // The analytics log and the progress dialog need a context, so a detached fragment
                // stops here.
                if (getActivity() == null) {
                    return;
                }

                Bundle params = new Bundle();
                params.putString("consulta", "OrdenamientoTerritorial");
                FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Procesando...");
                progressDialog.setTitle("Consulta información");
                progressDialog.show();
                // The dialog is shown before the call starts, and both callbacks dismiss it.
                consultarFolio(folioInput.getText().toString());
            }
        });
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
