/*
 * Stands in for the web services the app talks to, which cannot be reached here: the procedures
 * catalog (ws_tramites.php), the tracking service (api/wservice/...), the Padrón Único service
 * (padron/TramitaAgs) and the values that Firebase Remote Config publishes (remoteconfig).
 * It listens on a free loopback port and computes every answer from the request and the JSON
 * files in the data directory (stubs/data); the only state it keeps is which documents were
 * marked downloaded, in memory.
 */
package mx.gob.taltetra.seguimientomovil.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    /** Path of the procedures service; the app's link_tramites setting is url(TRAMITES_PATH). */
    public static final String TRAMITES_PATH = "ws_tramites.php";
    /** Path of the published Remote Config values; remote.config.url is url(REMOTE_CONFIG_PATH). */
    public static final String REMOTE_CONFIG_PATH = "remoteconfig";
    /** Tracking service prefix; link_api is url(""), and the fragments append this. */
    public static final String TRACKING_PATH = "api/wservice/";
    /** Padrón Único prefix; link_api_padron is url(PADRON_PATH). */
    public static final String PADRON_PATH = "padron/";

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter ACTUALIZACION = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Path dataDir;
    private final HttpServer http;
    private final ExecutorService executor;
    /** "id_folio:opcion" of each document marked downloaded, with the date it was marked. */
    private final Map<String, String> downloads = new ConcurrentHashMap<>();

    private StubServer(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1 at a free port, answering from the JSON files in dataDir. */
    public static StubServer start(Path dataDir) throws IOException {
        StubServer server = new StubServer(dataDir);
        server.http.start();
        return server;
    }

    /** The address of path on this server, e.g. url("ws_tramites.php"). */
    public String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/" + path;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> params = params(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(params(new String(body, StandardCharsets.UTF_8)));
            }
            if (path.equals(TRAMITES_PATH)) {
                tramites(ex, params);
            } else if (path.startsWith(TRACKING_PATH)) {
                tracking(ex, path.substring(TRACKING_PATH.length()), params, body);
            } else if (path.equals(PADRON_PATH + "TramitaAgs")) {
                padron(ex, params);
            } else if (path.equals(REMOTE_CONFIG_PATH)) {
                JsonObject config = read("remoteconfig.json").getAsJsonObject();
                for (String key : config.keySet()) {
                    config.addProperty(key, config.get(key).getAsString().replace("{{base}}", url("")));
                }
                JsonArray temas = new JsonArray();
                for (JsonElement e : read("temas.json").getAsJsonArray()) {
                    JsonObject tema = e.getAsJsonObject(), imagen = new JsonObject();
                    if (!tema.has("imagen")) {
                        continue;
                    }
                    imagen.addProperty("id", tema.get("ClaveTema").getAsInt());
                    imagen.add("imagen", tema.get("imagen"));
                    imagen.add("color", tema.get("color"));
                    temas.add(imagen);
                }
                config.addProperty("temas", GSON.toJson(temas));
                json(ex, 200, config);
            } else {
                send(ex, 404, "text/plain; charset=utf-8", ("No such service: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** ws_tramites.php: opcion 1 dependencias, 2 temas, 3 tramites, 5 most searched, 9 changed after fecha. */
    private void tramites(HttpExchange ex, Map<String, String> params) throws IOException {
        String opcion = params.getOrDefault("opcion", "");
        JsonArray result = new JsonArray();
        if (opcion.equals("1")) {
            result = read("dependencias.json").getAsJsonArray();
        } else if (opcion.equals("2")) {
            for (JsonElement e : read("temas.json").getAsJsonArray()) {
                JsonObject tema = e.getAsJsonObject();
                tema.remove("imagen");
                tema.remove("color");
                result.add(tema);
            }
        } else if (opcion.equals("3")) {
            result = read("tramites.json").getAsJsonArray();
        } else if (opcion.equals("5")) {
            JsonArray all = read("tramites.json").getAsJsonArray();
            List<JsonObject> ranking = new ArrayList<>();
            read("mas_buscados.json").getAsJsonArray().forEach(e -> ranking.add(e.getAsJsonObject()));
            ranking.sort(Comparator.comparingInt((JsonObject o) -> o.get("Busquedas").getAsInt()).reversed());
            for (JsonObject ranked : ranking) {
                JsonObject tramite = find(all, "Homoclave", ranked.get("Homoclave").getAsString());
                if (tramite != null) {
                    result.add(tramite);
                }
            }
        } else if (opcion.equals("9")) {
            // Later than the date: after its first instant. A missing or unreadable date ("null"
            // when the app never saved one) counts as no date, and every tramite is newer.
            LocalDateTime desde = LocalDateTime.MIN;
            try {
                desde = LocalDate.parse(params.getOrDefault("fecha", "").trim()).atStartOfDay();
            } catch (RuntimeException ignored) {
            }
            for (JsonElement e : read("tramites.json").getAsJsonArray()) {
                String actualizacion = e.getAsJsonObject().get("Actualizacion").getAsString();
                if (LocalDateTime.parse(actualizacion, ACTUALIZACION).isAfter(desde)) {
                    result.add(e);
                }
            }
        } else {
            send(ex, 400, "text/plain; charset=utf-8", ("Unknown opcion: " + opcion).getBytes(StandardCharsets.UTF_8));
            return;
        }
        json(ex, 200, result);
    }

    /** The tracking service of SeguimientoAPI; an unknown folio or volante answers 204, a blank one 400. */
    private void tracking(HttpExchange ex, String service, Map<String, String> params, byte[] body) throws IOException {
        JsonArray folios = read("folios_catastro.json").getAsJsonArray();
        switch (service) {
            case "catastrofoliodetalle": {
                String valor = params.getOrDefault("valor", "").trim();
                String tipo = params.getOrDefault("tipo", "");
                if (valor.isEmpty()) {
                    send(ex, 400, null, null);
                    return;
                }
                JsonObject folio = tipo.equals("1") ? find(folios, "id_folio", valor)
                        : tipo.equals("2") ? find(folios, "guia", valor) : null;
                if (folio == null) {
                    send(ex, 204, null, null);
                    return;
                }
                String id = folio.get("id_folio").getAsString();
                String fecha = downloads.get(id + ":1"), fechaAvaluo = downloads.get(id + ":2");
                folio.remove("clave");
                folio.remove("clave_avaluo");
                folio.addProperty("descargado", fecha != null);
                folio.addProperty("descargado_avaluo_de_mani", fechaAvaluo != null);
                if (fecha != null) {
                    folio.addProperty("fecha_descarga", fecha);
                }
                if (fechaAvaluo != null) {
                    folio.addProperty("fecha_descarga_avaluo_de_mani", fechaAvaluo);
                }
                json(ex, 200, folio);
                return;
            }
            case "catastrofolioclave": {
                JsonObject folio = find(folios, "id_folio", params.getOrDefault("id_folio", ""));
                if (folio == null) {
                    send(ex, 204, null, null);
                    return;
                }
                String clave = string(folio, params.getOrDefault("opcion", "").equals("2") ? "clave_avaluo" : "clave");
                boolean valida = clave != null && clave.equals(params.get("clave"));
                json(ex, valida ? 200 : 202, GSON.toJsonTree(valida ? "OK" : "Clave incorrecta"));
                return;
            }
            case "catastrofoliopdf": {
                String folioSic = params.getOrDefault("folio_sic", "");
                JsonObject folio = find(folios, "folio_sic", folioSic);
                boolean avaluo = folio == null;
                if (avaluo) {
                    folio = find(folios, "folio_sic_mani", folioSic);
                }
                JsonObject respuesta = new JsonObject();
                if (folio == null || !downloadable(folio, avaluo ? 2 : 1)) {
                    respuesta.addProperty("mensajeField", "No hay documento disponible para el folio " + folioSic);
                } else {
                    respuesta.addProperty("mensajeField", "OK");
                    respuesta.addProperty("pdfField", Base64.getEncoder().encodeToString(pdf(
                            "Gobierno del Estado de Taltetra - Instituto Catastral",
                            (avaluo ? "Avalúo" : "Documento del trámite") + " del folio " + folio.get("id_folio").getAsString(),
                            "Trámite: " + folio.get("tramite").getAsString(),
                            "Folio SIC: " + folioSic,
                            "Generado el " + LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")))));
                }
                json(ex, 200, respuesta);
                return;
            }
            case "catastrofoliopdfestatus": {
                JsonObject folio = find(folios, "id_folio", params.getOrDefault("id_folio", ""));
                int opcion = params.getOrDefault("opcion", "").equals("2") ? 2 : 1;
                if (folio == null) {
                    send(ex, 204, null, null);
                } else if (!downloadable(folio, opcion)) {
                    json(ex, 202, GSON.toJsonTree("El folio no tiene ese documento"));
                } else {
                    // The first download's date is kept when the document is marked again.
                    downloads.putIfAbsent(folio.get("id_folio").getAsString() + ":" + opcion,
                            LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(ISO));
                    json(ex, 200, GSON.toJsonTree("OK"));
                }
                return;
            }
            case "otduvistatusdecu":
            case "volantev2": {
                boolean ot = service.equals("otduvistatusdecu");
                String folio = jsonString(body).trim();
                JsonObject found = find(read(ot ? "folios_ot.json" : "volantes.json"), ot ? "folio" : "id_volante", folio);
                if (folio.isEmpty()) {
                    send(ex, 400, null, null);
                } else if (found == null) {
                    send(ex, 204, null, null);
                } else {
                    json(ex, 200, found);
                }
                return;
            }
            default:
                send(ex, 404, "text/plain; charset=utf-8", ("No such service: " + service).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** TramitaAgs: the records matching both curp and folio, as JSON in windows-1250. */
    private void padron(HttpExchange ex, Map<String, String> params) throws IOException {
        String curp = params.getOrDefault("curp", "").trim(), folio = params.getOrDefault("folio", "").trim();
        JsonArray result = new JsonArray();
        for (JsonElement e : read("padron.json").getAsJsonArray()) {
            JsonObject record = e.getAsJsonObject();
            if (record.get("D_CURP").getAsString().equalsIgnoreCase(curp) && record.get("d_folio").getAsString().equalsIgnoreCase(folio)) {
                result.add(record);
            }
        }
        // Characters that windows-1250 lacks (such as ñ) are written as JSON escapes.
        Charset cp1250 = Charset.forName("windows-1250");
        CharsetEncoder encoder = cp1250.newEncoder();
        StringBuilder text = new StringBuilder();
        for (char c : GSON.toJson(result).toCharArray()) {
            text.append(encoder.canEncode(c) ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        send(ex, 200, "application/json; charset=windows-1250", text.toString().getBytes(cp1250));
    }

    /** Whether the folio is finished with downloadable documents, and has document opcion (2 = avalúo). */
    private static boolean downloadable(JsonObject folio, int opcion) {
        boolean done = folio.get("id_Estatus").getAsInt() == 4 && folio.has("descargable") && folio.get("descargable").getAsBoolean();
        return done && (opcion == 1 || folio.has("mani_con_avaluo") && folio.get("mani_con_avaluo").getAsBoolean());
    }

    /** A one-page PDF showing the lines, with its cross-reference offsets computed. */
    static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 72 740 Td 18 TL");
        for (String line : lines) {
            text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        }
        text.append(" ET");
        Charset winAnsi = Charset.forName("windows-1252");
        byte[] content = text.toString().getBytes(winAnsi);
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
            null,
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        out.writeBytes("%PDF-1.4\n".getBytes(winAnsi));
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.size());
            out.writeBytes(((i + 1) + " 0 obj\n").getBytes(winAnsi));
            if (objects[i] == null) {
                out.writeBytes(("<< /Length " + content.length + " >>\nstream\n").getBytes(winAnsi));
                out.writeBytes(content);
                out.writeBytes("\nendstream".getBytes(winAnsi));
            } else {
                out.writeBytes(objects[i].getBytes(winAnsi));
            }
            out.writeBytes("\nendobj\n".getBytes(winAnsi));
        }
        int xref = out.size();
        StringBuilder tail = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            tail.append(String.format("%010d 00000 n \n", offset));
        }
        tail.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        out.writeBytes(tail.toString().getBytes(winAnsi));
        return out.toByteArray();
    }

    /** The first object in the array whose key, read as text, equals value ignoring case. */
    private static JsonObject find(JsonElement array, String key, String value) {
        for (JsonElement e : array.getAsJsonArray()) {
            String s = string(e.getAsJsonObject(), key);
            if (s != null && s.equalsIgnoreCase(value.trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String string(JsonObject object, String key) {
        JsonElement e = object.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** A @Body String as Retrofit's Gson converter sends it: a JSON string literal; bare text is taken as is. */
    private static String jsonString(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        try {
            return text.startsWith("\"") ? JsonParser.parseString(text).getAsString() : text;
        } catch (RuntimeException e) {
            return text;
        }
    }

    private JsonElement read(String file) throws IOException {
        return JsonParser.parseString(Files.readString(dataDir.resolve(file), StandardCharsets.UTF_8));
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void json(HttpExchange ex, int code, JsonElement value) throws IOException {
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
