/*
 * Gson holder for one record whose values all arrive as strings under the p_-prefixed keys and
 * id_volante. It exposes only getters.
 */
package mx.gob.taltetra.seguimientomovil.model;

import com.google.gson.annotations.SerializedName;

public class FolioRPP {
    @SerializedName("id_volante")
    private String id_volante;
    @SerializedName("p_status")
    private String p_status;
    @SerializedName("p_fecha_recepcion")
    private String p_fecha_recepcion;
    @SerializedName("p_status_descr")
    private String p_status_descr;
    @SerializedName("p_mensaje")
    private String p_mensaje;
    @SerializedName("p_fechaTermino")
    private String p_fechaTermino;

    /**
     * No-arg constructor that Gson can call. Fields stay null until they are filled from JSON.
     */
    public FolioRPP() {
    }

    public String getId_volante() {
        return id_volante;
    }

    public String getP_fechaTermino() {
        return p_fechaTermino;
    }

    public String getP_fecha_recepcion() {
        return p_fecha_recepcion;
    }

    public String getP_mensaje() {
        return p_mensaje;
    }

    public String getP_status() {
        return p_status;
    }

    public String getP_status_descr() {
        return p_status_descr;
    }
}
