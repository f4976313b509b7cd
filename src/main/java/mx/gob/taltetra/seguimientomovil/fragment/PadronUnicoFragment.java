/*
 * Looks up a request by folio and curp and shows its request date, procedure, status and response
 * date. A tap on the query button checks connectivity and that both trimmed fields are filled,
 * logs an analytics event, shows a progress dialog and then calls fetchFolioStatus. That method
 * builds a Retrofit client whose base URL comes from Remote Config and whose responses all pass
 * through FixEncodingInterceptor, then enqueues the search. The callback dismisses the dialog and
 * either fills the binding through showFolioResult or shows a not-found, connection or server
 * dialog. The binding from onCreateView and the dialog from onClick are the state these steps
 * share, so onClick must run before the callback.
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
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import mx.gob.taltetra.seguimientomovil.R;
import mx.gob.taltetra.seguimientomovil.data.SeguimientoAPI;
import mx.gob.taltetra.seguimientomovil.databinding.FragmentPadronUnicoBinding;
import mx.gob.taltetra.seguimientomovil.model.FolioPadronUnico;
import mx.gob.taltetra.seguimientomovil.util.Analytics;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PadronUnicoFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onCreateView and read by the listeners and the response callback; nothing here clears
     * it, so it keeps the last inflated view hierarchy.
     */
    private FragmentPadronUnicoBinding binding;
    /**
     * Created anew for each valid query in onClick; a callback dismisses whatever dialog this
     * field holds when it runs, which after a second query is the newest one.
     */
    private ProgressDialog progressDialog;

    /**
     * Builds a new OkHttp client for every call, with 60-second connect, read and write timeouts,
     * and a new Retrofit instance with Gson conversion. Retrofit needs the base URL to be an
     * absolute URL ending in "/", otherwise build throws IllegalArgumentException before any
     * request is made.
     */
    private void fetchFolioStatus(String folio, String curp) {
        OkHttpClient.Builder httpClient = new OkHttpClient().newBuilder();
        httpClient.connectTimeout(60, TimeUnit.SECONDS);
        httpClient.readTimeout(60, TimeUnit.SECONDS);
        httpClient.writeTimeout(60, TimeUnit.SECONDS);
        // Every response, error responses included, is rewritten by the interceptor before the
        // Gson converter reads it.
        httpClient.addInterceptor(new FixEncodingInterceptor());
        OkHttpClient client = httpClient.build();
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(client);
        builder.baseUrl(getApiUrl());
        builder.addConverterFactory(GsonConverterFactory.create());
        Retrofit retrofit = builder.build();
        // getApiUrl reads Remote Config a second time here only for the log, so the logged value
        // is read separately from the one given to the builder.
        Log.d("FLUX", getApiUrl());

        SeguimientoAPI seguimiento = retrofit.create(SeguimientoAPI.class);
        // The arguments are passed as curp first and folio second, the reverse of this method's
        // parameter order.
        Call<List<FolioPadronUnico>> call = seguimiento.searchPadronUnico(curp, folio);
        // enqueue runs the request off the main thread; on Android, Retrofit delivers both
        // callbacks on the main thread, so the views can be touched directly here.
        call.enqueue(new Callback<List<FolioPadronUnico>>() {
            @Override
            public void onResponse(Call<List<FolioPadronUnico>> call, Response<List<FolioPadronUnico>> response) {
                // Dismissed before any branch, so the dialog closes for every HTTP code.
                progressDialog.dismiss();
                // isSuccessful covers 200 to 299, but only 200 goes on to show data; a 204, for
                // example, only hides the keyboard and leaves the screen unchanged.
                if (response.isSuccessful()) {
                    int status = response.code();
                    Log.w("FLUX", "estatus " + status);
                    if (getActivity() != null) {
                        PadronUnicoFragment.hideKeyboard(getActivity());
                    }
                    if (status == HttpURLConnection.HTTP_OK) {
                        // Only the first element is shown and any further matches are ignored; an
                        // empty list such as [] means no match and opens the not-found dialog.
                        if (response.body().size() > 0) {
                            showFolioResult(response.body().get(0));
                        } else {
                            if (getActivity() != null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(R.string.titulo_folio_no_encontrado_pucgea)
                                        .setMessage(R.string.mensaje_folio_no_encontrado_pucgea)
                                        .setPositiveButton(R.string.aceptar, null)
                                        .show();
                            }
                        }
                    }
                } else {
                    // Codes outside 200 to 299, such as 404 or 500, end here with the
                    // connection-error dialog, not the server-error one.
                    Log.d("FLUX", "Response is null");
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
            public void onFailure(Call<List<FolioPadronUnico>> call, Throwable t) {
                // Network or parse failures land here.
                progressDialog.dismiss();
                Log.d("FLUX", String.valueOf(t.getMessage()));
                // Goes through showServerError, which posts the dialog with runOnUiThread and does
                // nothing if the fragment is no longer attached.
                showServerError(R.string.mensaje_error_servidor);
            }
        });
    }

    /**
     * hideSoftInputFromWindow needs a window token, so the focused view is used; when nothing has
     * focus, a new View that is not attached to any window stands in.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Message-only dialog with one neutral button; it uses getActivity() without a null check,
     * which showServerError makes before calling it.
     */
    private void showDialogMessage(int message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(message)
                .setNeutralButton(R.string.aceptar, null)
                .show();
    }

    private void showServerError(int message) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> showDialogMessage(message));
        }
    }

    /**
     * Both dates are parsed before any text is set, so a ParseException in either one leaves all
     * four fields as they were, trámite and estatus included. The output pattern gives the day,
     * "de", the full month name and "de" with the year, in Spanish because of the es-MX locale.
     */
    private void showFolioResult(FolioPadronUnico result) {
        if (result != null) {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss", new Locale("es", "MX"));
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd 'de' MMMM 'de' yyyy", new Locale("es", "MX"));
            try {
                // The "T" between date and time is deleted, not quoted in the pattern, which is
                // why the input pattern runs the date and the time together: yyyy-MM-ddTHH:mm:ss
                // becomes yyyy-MM-ddHH:mm:ss before parsing.
                Date requestDate = inputFormat.parse(result.getFecha_solicitud().replace("T", ""));
                Date requestRespDate = inputFormat.parse(result.getFecha_respuesta().replace("T", ""));
                if (requestDate != null) {
                    binding.fechaSolicitud.setText(outputFormat.format(requestDate));
                }
                binding.tramite.setText(result.getTramite());
                binding.estatus.setText(result.getEstatus());
                if (requestRespDate != null) {
                    binding.fechaRespuesta.setText(outputFormat.format(requestRespDate));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the currently active Remote Config value for this key; it is read again on each
     * query, so a newly activated value applies to the next request.
     */
    private String getApiUrl() {
        return FirebaseRemoteConfig.getInstance().getString("link_api_padron");
    }

    /**
     * Also true while a network is only connecting, so a query can still start and then end in
     * onFailure; getActivity() must be attached, which holds when this runs from a click.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    /**
     * Listeners are wired here, once the view exists; folio and curp get the same clear-icon pair
     * of a text watcher and a touch listener.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {
            binding.consultar.setOnClickListener(this);
            binding.folio.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The right drawable is present exactly while the field has text, and that
                    // presence is what the touch listener tests to know the icon is showing.
                    if (!s.toString().equals("")) {
                        binding.folio.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel), null);
                    } else {
                        binding.folio.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // Clears the field when the clear icon on the right is tapped
            binding.folio.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // getCompoundDrawables returns left, top, right, bottom, so index 2 is the
                    // right icon. With a width of 600 and a total right padding of 80, a lift at x
                    // 520 or beyond clears the field.
                    final int DRAWABLE_RIGHT = 2;

                    // Acts only when the finger lifts, so a tap counts once; returning false lets
                    // the EditText still take focus and place the cursor.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (binding.folio.getCompoundDrawables()[DRAWABLE_RIGHT] != null) {
                            // The x in the field is compared with the start of the right padding,
                            // which holds the icon.
                            if (event.getX() >= (binding.folio.getWidth() - binding.folio.getTotalPaddingRight())) {
                                // Setting empty text fires onTextChanged, which removes the icon
                                // again.
                                binding.folio.setText("");
                            }
                        }
                    }
                    return false;
                }
            });

            // Same clear-icon behaviour as the folio field, applied to curp.
            binding.curp.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (!s.toString().equals("")) {
                        binding.curp.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel), null);
                    } else {
                        binding.curp.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            binding.curp.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    final int DRAWABLE_RIGHT = 2;

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (binding.curp.getCompoundDrawables()[DRAWABLE_RIGHT] != null) {
                            if (event.getX() >= (binding.curp.getWidth() - binding.curp.getTotalPaddingRight())) {
                                binding.curp.setText("");
                            }
                        }
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is reported under the runtime class's simple name, once each time the
        // fragment is created.
        if (getActivity() != null)
            Analytics.trackScreen(getActivity(), this.getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentPadronUnicoBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onClick(View v) {
        // Checks run in order: network, then folio, then curp, so when offline neither empty-field
        // toast appears. Values are trimmed both for the check and for the request, so "  A1 " is
        // sent as "A1".
        if (v.getId() == R.id.consultar) {
            if (isNetworkAvailable()) {
                if (binding.folio.getText().toString().trim().equals("")) {
                    Toast.makeText(getActivity(), R.string.ingrese_folio, Toast.LENGTH_SHORT).show();
                } else if (binding.curp.getText().toString().trim().equals("")) {
                    Toast.makeText(getActivity(), R.string.ingrese_curp, Toast.LENGTH_SHORT).show();
                } else {
                    final Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Consulta");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "PUCGEA");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Id_PUCGEA");
                    bundle.putInt(FirebaseAnalytics.Param.VALUE, 1);
                    bundle.putString(FirebaseAnalytics.Param.CONTENT, "PUCGEA");
                    // Logged before the request starts, so it counts every attempt, including ones
                    // that later fail.
                    FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                    // Shown before fetchFolioStatus so that it is already up when the callback
                    // dismisses it.
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage("Espere un momento mientras se realiza la consulta...");
                    progressDialog.setTitle("Estatus de trámite");
                    progressDialog.show();
                    fetchFolioStatus(binding.folio.getText().toString().trim(), binding.curp.getText().toString().trim());
                }
            } else {
                if (getActivity() != null) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    // Not cancelable, so it closes only through the accept button.
                    alertDialogBuilder.setTitle(R.string.titulo_no_conectado)
                            .setMessage(R.string.mensaje_no_conectado)
                            .setPositiveButton(R.string.aceptar, null)
                            .setCancelable(false)
                            .show();
                }
            }
        }

    }

    // Re-reads the response body as windows-1250 encoded JSON
    class FixEncodingInterceptor implements Interceptor {

        /**
         * bytes() reads the whole body into memory and closes the original, then the same bytes
         * are wrapped in a new body labelled as windows-1250 JSON. The Content-Type header is
         * replaced to match, so the Gson converter decodes the text with that charset whatever the
         * server declared.
         */
        @Override
        public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            okhttp3.Response response = chain.proceed(request);

            String content_type = "application/json; charset=windows-1250";
            ResponseBody body = ResponseBody.create(MediaType.parse(content_type), response.body().bytes());
            return response.newBuilder().removeHeader("Content-Type").addHeader("Content-Type", content_type).body(body).build();
        }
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
