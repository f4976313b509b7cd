/*
 * Looks up a volante and shows its reception date, status and end date, or the message the service
 * returns instead. A tap on the query button blanks the four result fields, checks connectivity
 * and that the input is not empty, logs an analytics event, shows a progress dialog and calls
 * fetchVolante. That method builds a Retrofit client against a base URL read from shared
 * preferences. The callback picks a branch from the HTTP code and from p_mensaje, fills the
 * matching fields and calls updateVisibility to choose which label and value pairs are visible.
 * The binding, the progress dialog and the last 200 body are fields that these steps share.
 */
package mx.gob.taltetra.seguimientomovil.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import mx.gob.taltetra.seguimientomovil.R;
import mx.gob.taltetra.seguimientomovil.data.SeguimientoAPI;
import mx.gob.taltetra.seguimientomovil.databinding.FragmentRegistroBinding;
import mx.gob.taltetra.seguimientomovil.model.FolioRPP;
import mx.gob.taltetra.seguimientomovil.util.Analytics;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RegistroFragment extends Fragment {

    private FragmentRegistroBinding binding;
    private ProgressDialog progressDialog;
    /**
     * Holds the body of the latest 200 response; it is overwritten on each one and read only
     * inside the callback.
     */
    private FolioRPP folio;

    /**
     * Wires the clear icon on the volante field and the query button, but only once the fragment's
     * view exists.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getView() != null) {
            binding.volante.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (!s.toString().equals("")) {
                        binding.volante.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel), null);
                    } else {
                        binding.volante.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // Clears the field when the clear icon on the right is tapped
            binding.volante.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Index 2 is the right drawable. With a width of 500 and a total right padding
                    // of 72, a lift at x 430 clears the field (430 ≥ 428) and one at x 420 does
                    // not.
                    final int DRAWABLE_RIGHT = 2;

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (binding.volante.getCompoundDrawables()[DRAWABLE_RIGHT] != null) {
                            if (event.getX() >= (binding.volante.getWidth() - binding.volante.getTotalPaddingRight())) {
                                binding.volante.setText("");
                            }
                        }
                    }
                    return false;
                }
            });

            binding.consultar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Old results are blanked before any check, so even an offline tap or an
                    // empty-input toast leaves the fields empty; their visibility is left as it
                    // was.
                    binding.fechaRecepcion.setText("");
                    binding.estatus.setText("");
                    binding.fechaTermino.setText("");
                    binding.mensaje.setText("");
                    if (isNetworkAvailable()) {
                        // Only exactly empty text is rejected; unlike the other form the value is
                        // not trimmed, so spaces pass and are sent unchanged.
                        if (binding.volante.getText().toString().equals("")) {
                            Toast.makeText(getActivity(), R.string.ingrese_volante, Toast.LENGTH_SHORT).show();
                        } else {
                            final Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Consulta");
                            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "RPPyC");
                            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Id_RPPyC");
                            bundle.putInt(FirebaseAnalytics.Param.VALUE, 1);
                            bundle.putString(FirebaseAnalytics.Param.CONTENT, "RPPyC");
                            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                            // Shown before fetchVolante so that it is already up when the callback
                            // dismisses it.
                            progressDialog = new ProgressDialog(getActivity());
                            progressDialog.setMessage("Procesando...");
                            progressDialog.setTitle("Consulta de volante");
                            progressDialog.show();
                            fetchVolante(binding.volante.getText().toString());
                        }
                    } else {
                        if (getActivity() != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            // Not cancelable, so it closes only through the accept button.
                            builder.setTitle(R.string.titulo_no_conectado)
                                    .setMessage(R.string.mensaje_no_conectado)
                                    .setPositiveButton(R.string.aceptar, null)
                                    .setCancelable(false)
                                    .show();
                        }
                    }
                }
            });
        }
    }

    /**
     * The client has the same 60-second timeouts but no interceptor, so Gson decodes the body with
     * the charset the server declares, or UTF-8 when none is given.
     */
    private void fetchVolante(String volante) {
        OkHttpClient.Builder httpClient = new OkHttpClient().newBuilder();
        httpClient.connectTimeout(60, TimeUnit.SECONDS);
        httpClient.readTimeout(60, TimeUnit.SECONDS);
        httpClient.writeTimeout(60, TimeUnit.SECONDS);

        OkHttpClient client = httpClient.build();
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(client);
        builder.baseUrl(getApiUrl());
        builder.addConverterFactory(GsonConverterFactory.create());
        Retrofit retrofit = builder.build();
        Log.d("FLUX", getApiUrl());

        SeguimientoAPI seguimiento = retrofit.create(SeguimientoAPI.class);
        Call<FolioRPP> call = seguimiento.fetchVolanteRpp(volante);
        call.enqueue(new Callback<FolioRPP>() {
            @Override
            public void onResponse(Call<FolioRPP> call, Response<FolioRPP> response) {
                // Dismissed first, so the dialog closes whatever the response code.
                progressDialog.dismiss();
                // 400 and 500 are the service's answers for an unknown volante.
                if (response.isSuccessful() || response.code() == HttpURLConnection.HTTP_BAD_REQUEST
                        || response.code() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    // Inside this branch, 200 reads the body; 204, 400 and 500 show not-found.
                    // Another 2xx code such as 201 matches neither inner branch, so only the
                    // keyboard is hidden, and the fields stay blank with visibility unchanged.
                    int status = response.code();
                    Log.w("FLUX", "estatus " + status);
                    if (getActivity() != null)
                        hideKeyboard(getActivity());
                    if (status == HttpURLConnection.HTTP_OK) {
                        // For 400 and 500 Retrofit leaves body() null, which is why only the 200
                        // branch reads it.
                        folio = response.body();
                        // A null body or a missing p_mensaje is treated like an unknown volante:
                        // everything is hidden and the not-found dialog opens.
                        if (folio != null && folio.getP_mensaje() != null) {
                            // "ACTUAL" after trimming marks a record with data; any other text is
                            // shown as it stands in mensaje under layout 2.
                            if (folio.getP_mensaje().trim().equals("ACTUAL")) {
                                try {
                                    // Both patterns use the device's default locale, so the
                                    // abbreviated month in the output, such as the MMM of
                                    // dd-MMM-yyyy, follows the device language.
                                    SimpleDateFormat input = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                                    SimpleDateFormat output = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                                    String fecha;
                                    if (folio.getP_fecha_recepcion() != null) {
                                        fecha = output.format(input.parse(folio.getP_fecha_recepcion()));
                                        binding.fechaRecepcion.setText(fecha);
                                    }
                                    binding.estatus.setText(folio.getP_status_descr());
                                    // p_status is parsed as an integer: "6" shows the end date as
                                    // well under layout 3, while "5" or less shows only the
                                    // reception date and status under layout 1.
                                    if (Integer.parseInt(folio.getP_status()) > 5) {
                                        if (folio.getP_fechaTermino() != null) {
                                            fecha = output.format(input.parse(folio.getP_fechaTermino()));
                                            binding.fechaTermino.setText(fecha);
                                        }
                                        updateVisibility(3);
                                    } else
                                        updateVisibility(1);
                                } catch (ParseException e) {
                                    // After a ParseException, updateVisibility is not called and
                                    // whatever was set before the failing parse stays; when the
                                    // reception date fails, estatus is not set either.
                                    e.printStackTrace();
                                }
                            } else {
                                updateVisibility(2);
                                binding.mensaje.setText(folio.getP_mensaje());
                            }
                        } else {
                            updateVisibility(4);
                            if (getActivity() != null) {
                                String title = getResources().getString(R.string.folio_no_encontrado);
                                String message = getResources().getString(R.string.mensaje_folio_no_encontrado);
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(title)
                                        .setMessage(message)
                                        .setPositiveButton(R.string.aceptar, null)
                                        .show();
                            }
                        }
                    } else if (status == HttpURLConnection.HTTP_NO_CONTENT || status == HttpURLConnection.HTTP_INTERNAL_ERROR
                            || status == HttpURLConnection.HTTP_BAD_REQUEST) {
                        // The same not-found handling as an empty 200 body, reached through the
                        // status code alone.
                        updateVisibility(4);
                        if (getActivity() != null) {
                            String title = getResources().getString(R.string.folio_no_encontrado);
                            String message = getResources().getString(R.string.mensaje_folio_no_encontrado);
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(title)
                                    .setMessage(message)
                                    .setPositiveButton(R.string.aceptar, null)
                                    .show();
                        }
                    }
                } else {
                    // Codes outside 2xx other than 400 and 500, such as 404, hide every result
                    // view and show the connection-error dialog.
                    Log.d("FLUX", "Response is null");
                    updateVisibility(4);
                    if (getActivity() != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.titulo_error_conexion)
                                .setMessage(R.string.mensaje_error_conexion)
                                .setPositiveButton(R.string.aceptar, null)
                                .show();
                    }
                }
            }

            @Override
            public void onFailure(Call<FolioRPP> call, Throwable t) {
                progressDialog.dismiss();
                // Transport and parse failures get the server-error message, posted on the UI
                // thread only while the fragment is attached.
                showServerError(R.string.mensaje_error_servidor);
            }
        });
    }

    /**
     * Same helper as in the folio form: when no view has focus, a new View that is not attached to
     * any window stands in for the token.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null)
            view = new View(activity);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null)
            Analytics.trackScreen(getActivity(), RegistroFragment.class.getSimpleName());
    }

    /**
     * The runnable calls getActivity() again when it runs, after the check made here.
     */
    private void showServerError(final int message) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setMessage(message)
                            .setNeutralButton(R.string.aceptar, null)
                            .show();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // No parent is passed, so layout_ attributes on the layout's root element are not resolved
        // against the container.
        binding = FragmentRegistroBinding.inflate(inflater);
        return binding.getRoot();
    }

    /**
     * Layout 1 shows status and reception date; 3 adds the end date; 2 shows only the message; 4
     * hides all eight views; any other value shows all of them.
     */
    private void updateVisibility(int option) {
        switch (option) {
            case 1: {
                binding.estatusEtiqueta.setVisibility(View.VISIBLE);
                binding.estatus.setVisibility(View.VISIBLE);
                binding.fechaRecepcionEtiqueta.setVisibility(View.VISIBLE);
                binding.fechaRecepcion.setVisibility(View.VISIBLE);
                binding.fechaTermino.setVisibility(View.GONE);
                binding.fechaTerminoEtiqueta.setVisibility(View.GONE);
                binding.mensajeEtiqueta.setVisibility(View.GONE);
                binding.mensaje.setVisibility(View.GONE);
            }
            break;
            case 3: {
                binding.estatusEtiqueta.setVisibility(View.VISIBLE);
                binding.estatus.setVisibility(View.VISIBLE);
                binding.fechaRecepcionEtiqueta.setVisibility(View.VISIBLE);
                binding.fechaRecepcion.setVisibility(View.VISIBLE);
                binding.fechaTermino.setVisibility(View.VISIBLE);
                binding.fechaTerminoEtiqueta.setVisibility(View.VISIBLE);
                binding.mensajeEtiqueta.setVisibility(View.GONE);
                binding.mensaje.setVisibility(View.GONE);
            }
            break;
            case 2: {
                binding.estatusEtiqueta.setVisibility(View.GONE);
                binding.estatus.setVisibility(View.GONE);
                binding.fechaRecepcionEtiqueta.setVisibility(View.GONE);
                binding.fechaRecepcion.setVisibility(View.GONE);
                binding.fechaTermino.setVisibility(View.GONE);
                binding.fechaTerminoEtiqueta.setVisibility(View.GONE);
                binding.mensajeEtiqueta.setVisibility(View.VISIBLE);
                binding.mensaje.setVisibility(View.VISIBLE);
            }
            break;
            case 4: {
                binding.estatusEtiqueta.setVisibility(View.GONE);
                binding.estatus.setVisibility(View.GONE);
                binding.fechaRecepcionEtiqueta.setVisibility(View.GONE);
                binding.fechaRecepcion.setVisibility(View.GONE);
                binding.fechaTermino.setVisibility(View.GONE);
                binding.fechaTerminoEtiqueta.setVisibility(View.GONE);
                binding.mensajeEtiqueta.setVisibility(View.GONE);
                binding.mensaje.setVisibility(View.GONE);
            }
            break;
            default: {
                binding.estatusEtiqueta.setVisibility(View.VISIBLE);
                binding.estatus.setVisibility(View.VISIBLE);
                binding.fechaRecepcionEtiqueta.setVisibility(View.VISIBLE);
                binding.fechaRecepcion.setVisibility(View.VISIBLE);
                binding.fechaTermino.setVisibility(View.VISIBLE);
                binding.fechaTerminoEtiqueta.setVisibility(View.VISIBLE);
                binding.mensajeEtiqueta.setVisibility(View.VISIBLE);
                binding.mensaje.setVisibility(View.VISIBLE);
            }
            break;
        }
    }

    /**
     * Reads "link_api" from the "tramitags" preferences and appends "api/wservice/", so a stored
     * base must end in "/" or the two path segments run together. Without an activity, the same
     * default base plus suffix is returned, so both paths agree when nothing is stored.
     */
    private String getApiUrl() {
        if (getActivity() != null)
            return getActivity().getSharedPreferences("tramitags", Context.MODE_PRIVATE).getString("link_api", "https://eservicios2.taltetra.gob.mx/mnotarianet/") + "api/wservice/";
        return "https://eservicios2.taltetra.gob.mx/mnotarianet/api/wservice/";
    }

    /**
     * Also true while a network is only connecting, so a query can start and still end in
     * onFailure; it needs an attached activity, which the click handler has.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a dialog that is still showing when the fragment is destroyed, so it does not
        // outlive the fragment's window.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.cancel();
    }
}
