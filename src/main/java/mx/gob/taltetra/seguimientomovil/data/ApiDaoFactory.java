/*
 * Loads dependencias, temas and tramites from the procedures web service with Volley and turns the
 * JSON arrays it returns into model lists. Each fetch reads the service address from shared
 * preferences, adds an opcion query, queues a string request, and on success hands the body to the
 * matching private parser and the resulting list to the caller's callback. On failure,
 * fetchTramites, fetchTemas and fetchDependencias show a connection error dialog,
 * fetchTramitesSesion only logs, and fetchTramitesPorFecha passes null. The context given at
 * construction is the only shared state.
 */
package mx.gob.taltetra.seguimientomovil.data;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import mx.gob.taltetra.seguimientomovil.MainActivity;
import mx.gob.taltetra.seguimientomovil.R;
import mx.gob.taltetra.seguimientomovil.model.Dependencia;
import mx.gob.taltetra.seguimientomovil.model.Oficina;
import mx.gob.taltetra.seguimientomovil.model.Requisito;
import mx.gob.taltetra.seguimientomovil.model.Subtema;
import mx.gob.taltetra.seguimientomovil.model.Tema;
import mx.gob.taltetra.seguimientomovil.model.Tramite;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiDaoFactory implements DAOFactory, Response.Listener<String> {

    /**
     * Used for the preferences lookup and for every request queue; the error listeners cast it to
     * AppCompatActivity and two fetches cast it to MainActivity, so a context of another kind
     * fails with ClassCastException on those paths.
     */
    private Context context;

    public ApiDaoFactory(Context context) {
        this.context = context;
    }

    /** The procedures service address: the link_tramites setting, or the published service. */
    private String tramitesUrl() {
        // Read on every call, so a changed link_tramites value applies to the next request without
        // building a new factory.
        return context.getSharedPreferences("tramitags", Context.MODE_PRIVATE).getString("link_tramites", "https://tramites.taltetra.gob.mx/ws_tramites.php");
    }

    @Override
    public void onResponse(String response) {
        Log.d("TEST", response);
    }

    /**
     * Any JSONException, or a number that can't be read, stops parsing and returns the items read
     * so far, so a bad element truncates the list without raising an error.
     */
    private List<Dependencia> parseDependencias(String resp) {
        Log.d("FLUX", "resp " + resp);
        // Input that is not a JSON array, including an empty body, throws at once and yields an
        // empty list rather than null. For example,
        // [{"Nombre":"A","ClaveDependencia":"7","Siglas":"X"},{"Nombre":"B","ClaveDependencia":"x","Siglas":"Y"}]
        // returns only A, because "x" fails parseInt.
        List<Dependencia> dependencias = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(resp);
            // Elements are appended in server order, so the list keeps the order of the JSON
            // array.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject dependencia = jsonArray.getJSONObject(i);
                // getString coerces a JSON number to text, so ClaveDependencia may arrive as 7 or
                // "7"; a decimal such as 7.5 still fails the parseInt below.
                String nombre = dependencia.getString("Nombre");
                // ClaveDependencia is read as a string and then parsed; a non-numeric value ends
                // the parse as a malformed element does.
                int clave = Integer.parseInt(dependencia.getString("ClaveDependencia"));
                String siglas = dependencia.getString("Siglas");
                Dependencia model = new Dependencia(clave, nombre, siglas);
                dependencias.add(model);
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return dependencias;
    }

    /**
     * Parses temas with their nested Subtemas arrays; every key read is required, and a missing
     * key or a clave that is not an integer stops the parse with only the temas completed before
     * it.
     */
    private List<Tema> parseTemas(String resp) {
        List<Tema> temas = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(resp);
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonTema = jsonArray.getJSONObject(i);
                int clave = Integer.parseInt(jsonTema.getString("ClaveTema"));
                String tema = jsonTema.getString("Tema");
                JSONArray subtemasJSON = jsonTema.getJSONArray("Subtemas");
                ArrayList<Subtema> subtemas = new ArrayList<>();

                for (int s = 0; s < subtemasJSON.length(); s++) {
                    JSONObject subtemaJSON = subtemasJSON.getJSONObject(s);
                    int claveSubtema = Integer.parseInt(subtemaJSON.getString("ClaveSubtema"));
                    String nombreSubtema = subtemaJSON.getString("Subtema");
                    Subtema subtema = new Subtema(claveSubtema, nombreSubtema);
                    subtemas.add(subtema);

                }
                // The tema is built only after all its subtemas parse, so a bad subtema drops its
                // whole tema and every tema after it, and no tema is ever kept with a partial
                // subtema list.
                Tema model = new Tema(clave, tema,subtemas);
                temas.add(model);
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return temas;
    }

    /**
     * Parses full tramite records with their nested temas, requisitos and oficinas. Every listed
     * key is required, and a missing one, or a number that can't be read, stops the parse with only
     * the tramites read so far.
     */
    private List<Tramite> parseTramites(String resp) {
        List<Tramite> tramites = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(resp);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject currentTramite = jsonArray.getJSONObject(i);

                String homoclave = currentTramite.getString("Homoclave");
                String nombre = currentTramite.getString("Nombre");
                String descripcion = currentTramite.getString("Descripcion");
                int claveDependencia = Integer.parseInt(currentTramite.getString("ClaveDependencia"));
                String nombreDependencia = currentTramite.getString("Dependencia");
                JSONArray temasJSON = currentTramite.getJSONArray("Temas");
                List<Integer> temas = new ArrayList<>();
                for (int t = 0; t < temasJSON.length(); t++) {
                    // Each Temas entry contributes only its Subtema number; getInt also coerces a
                    // numeric string, so [{"Subtema":4},{"Subtema":"9"}] gives [4, 9].
                    temas.add(temasJSON.getJSONObject(t).getInt("Subtema"));
                }
                JSONArray requisitosJSON = currentTramite.getJSONArray("Requisitos");
                List<Requisito> requisitos = new ArrayList<>();
                for (int r = 0; r < requisitosJSON.length(); r++) {
                    JSONObject currentRequisito = requisitosJSON.getJSONObject(r);
                    String requisito = currentRequisito.getString("Requisito");
                    String descripcionRequisito = currentRequisito.getString("Descripcion");
                    String presentacion = currentRequisito.getString("Presentacion");
                    // Copias, Latitud and Longitud come as strings; non-numeric text stops the
                    // parse as a missing key does.
                    int copias = Integer.parseInt(currentRequisito.getString("Copias"));
                    Requisito requisitoModel = new Requisito(requisito, descripcionRequisito, presentacion, copias);
                    requisitos.add(requisitoModel);
                }

                String costo = currentTramite.getString("Costo");
                JSONArray oficinasJSON = currentTramite.getJSONArray("Oficinas");
                List<Oficina> oficinas = new ArrayList<>();

                for (int o = 0; o < oficinasJSON.length(); o++) {
                    JSONObject currentOficina = oficinasJSON.getJSONObject(o);
                    String lugar = currentOficina.getString("Lugar");
                    String domicilio = currentOficina.getString("Domicilio");
                    String telefono = currentOficina.getString("Telefono");
                    String atencion = currentOficina.getString("Atencion");
                    String recepcion = currentOficina.getString("Recepcion");
                    String entrega = currentOficina.getString("Entrega");
                    double latitud = Double.parseDouble(currentOficina.getString("Latitud"));
                    double longitud = Double.parseDouble(currentOficina.getString("Longitud"));
                    Oficina oficina = new Oficina(lugar, domicilio, telefono, atencion, recepcion, entrega, latitud, longitud);
                    oficinas.add(oficina);
                }
                String contactoTelefono = currentTramite.getString("ContactoTelefono");
                String lastUpdate = currentTramite.getString("Actualizacion");
                Tramite model = new Tramite(homoclave, claveDependencia, contactoTelefono, costo, nombre, descripcion, requisitos, oficinas, temas, lastUpdate);
                // The constructor takes only the dependencia key, so the name from the same record
                // is set afterwards.
                model.setDependencia(nombreDependencia);
                // Added only after its requisitos and oficinas parse, so a bad nested element
                // drops this tramite along with all later ones.
                tramites.add(model);
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return tramites;
    }

    @Override
    public void saveTemas(List<Tema> temas) {

    }

    @Override
    public void fetchTramites(final ServerCallbackTramites callback) {
        // Volley.newRequestQueue creates and starts a new queue, with its own worker threads, on
        // every call instead of sharing one.
        RequestQueue queue = Volley.newRequestQueue(context);
        String url = tramitesUrl() + "?opcion=3&ext=1";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley delivers responses on the main thread, so parsing runs there and
                        // the callback may update views directly.
                        List<Tramite> tramites = parseTramites(response);
                        callback.onTramitesLoaded(tramites);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        new AlertDialog.Builder(context)
                                .setTitle(R.string.titulo_error_conexion)
                                .setMessage(R.string.mensaje_error_conexion)
                                .setNeutralButton(R.string.listo, null)
                                .show();
                    }
                });
            }
        }
        );
        // Sets a 10000 ms first timeout with Volley's default retry count and multiplier; each
        // retry grows the timeout by the timeout times the multiplier, so with a multiplier of 1 a
        // 10 s attempt is followed by a 20 s one.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The queue runs the request on its own threads and this method returns at once; results
        // come only through the listeners.
        queue.add(stringRequest);
    }

    @Override
    public void fetchTemas(final ServerCallbackTemas callback) {
        // No retry policy is set here or in fetchDependencias, so these requests use Volley's
        // default timeout rather than the 10 s the tramites fetches use.
        RequestQueue queue = Volley.newRequestQueue(context);
        String url = tramitesUrl() + "?opcion=2";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        List<Tema> temas = parseTemas(response);
                        callback.onTemasLoaded(temas);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        new AlertDialog.Builder(context)
                                .setTitle(R.string.titulo_error_conexion)
                                .setMessage(R.string.mensaje_error_conexion)
                                .setNeutralButton(R.string.listo, null)
                                .show();
                    }
                });
            }
        }
        );
        queue.add(stringRequest);
    }

    @Override
    public void saveTramites(List<Tramite> tramites) {
    }

    @Override
    public void fetchTramitesSesion(final ServerCallbackTramites callback) {
        // Failure is only logged: no dialog is shown and the callback is never called, so the
        // caller gets no answer when the request fails.
        RequestQueue queue = Volley.newRequestQueue(context);
        String url = tramitesUrl() + "?opcion=5&ext=2";
        ((MainActivity) context).getLastUpdateDate();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("SESION", "response " + response);
                        List<Tramite> tramites = parseTramites(response);
                        callback.onTramitesLoaded(tramites);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // String.valueOf turns a null message into the text "null", since Log.d rejects a
                // null message.
                Log.d("FLUX", String.valueOf(error.getMessage()));
            }
        }
        );
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    @Override
    public void saveDependencias(List<Dependencia> dependencias) {

    }

    @Override
    public void fetchDependencias(final ServerCallbackDependencias callback) {
        RequestQueue queue = Volley.newRequestQueue(context);
        String url = tramitesUrl() + "?opcion=1";
        // Unlike the other fetches this is a POST with no body; opcion still travels in the query
        // string.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        List<Dependencia> dependencias = parseDependencias(response);
                        callback.onDependenciasLoaded(dependencias);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        new AlertDialog.Builder(context)
                                .setTitle(R.string.titulo_error_conexion)
                                .setMessage(R.string.mensaje_error_conexion)
                                .setNeutralButton(R.string.listo, null)
                                .show();
                    }
                });

            }
        }
        );
        queue.add(stringRequest);
    }

    /**
     * Asks only for tramites changed since the last update date held by MainActivity. The date is
     * added to the query string as it is, without URL encoding. A failed request answers null, as
     * no changes do.
     */
    public void fetchTramitesPorFecha(final ServerCallbackTramites callback) {
        RequestQueue queue = Volley.newRequestQueue(context);
        // The date is read once, when the request is built, and the context must be MainActivity
        // for this cast.
        final String fecha = ((MainActivity) context).getLastUpdateDate();
        String url = tramitesUrl() + "?opcion=9&ext=2&fecha="+fecha;
        Log.d("FLUX", url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The raw reply is logged before parsing, so the log shows what the server
                        // sent even when parsing keeps nothing.
                        Log.d("SESION", "response " + response);
                        List<Tramite> tramites = parseTramites(response);
                        callback.onTramitesLoaded(tramites);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("FLUX", String.valueOf(error.getMessage()));
                // Only this error path gives the callback null; any server reply, even one that
                // parses to nothing, gives a list that is not null, so callers can tell a failed
                // request from an empty result.
                callback.onTramitesLoaded(null);
            }
        }
        );
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }
}
