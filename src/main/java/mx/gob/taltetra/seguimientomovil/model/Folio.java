/*
 * Holds one folio record read from JSON by Gson, with each field bound to a JSON key through
 * @SerializedName. Dates and times are kept as raw strings and never parsed. Most fields have a
 * getter and a setter. folio_sic_mani, mani_con_avaluo and fecha_descarga_avaluo_de_mani have only
 * getters, so they can be filled only by deserialization.
 */
package mx.gob.taltetra.seguimientomovil.model;

import com.google.gson.annotations.SerializedName;

public class Folio {
    @SerializedName("id_tramite")
    private int id_tramite;
    @SerializedName("id_folio")
    private int id_folio;
    @SerializedName("fecha")
    private String fecha;
    @SerializedName("guia")
    private String guia;
    @SerializedName("folio_sic")
    private String folio_sic;
    /**
     * The JSON key is id_Estatus with a capital E, and Gson matches it exactly.
     */
    @SerializedName("id_Estatus")
    private int id_Estatus;
    @SerializedName("estatus")
    private String estatus;
    @SerializedName("fecha_descarga")
    private String fecha_descarga;
    @SerializedName("tramite")
    private String tramite;
    @SerializedName("fechaHora")
    private String fechaHora;
    /**
     * The int and boolean fields read as 0 or false when their key is absent from the JSON.
     */
    @SerializedName("descargable")
    private boolean descargable;
    @SerializedName("descargado")
    private boolean descargado;

    public String getTramite() {
        return tramite;
    }

    public String getFecha() {
        return fecha;
    }

    public String getGuia() {
        return guia;
    }

    public String getFolio_sic() {
        return folio_sic;
    }

    @SerializedName("folio_sic_mani")
    private String folio_sic_mani;
    @SerializedName("mani_con_avaluo")
    private boolean mani_con_avaluo;
    /**
     * These two fields are package-private, unlike the rest, so code in the same package can read
     * or write them directly.
     */
    @SerializedName("descargado_avaluo_de_mani")
    boolean descargado_avaluo_de_mani;
    @SerializedName("fecha_descarga_avaluo_de_mani")
    String fecha_descarga_avaluo_de_mani;

public String getFolio_sic_mani(){
    return folio_sic_mani;
}
public boolean isMani_con_avaluo(){
    return mani_con_avaluo;
}

public String getFecha_descarga_avaluo_de_mani(){
    return fecha_descarga_avaluo_de_mani;
}

    public String getEstatus() {
        return estatus;
    }
    /**
     * Reads the obsRechazo key and stays null when the JSON lacks it.
     */
    @SerializedName("obsRechazo")
    private String obsRechazo;

    public String getObsRechazo() {
        return obsRechazo;
    }

    public int getId_Estatus() {
        return id_Estatus;
    }

    public int getId_folio() {
        return id_folio;
    }

    public int getId_tramite() {
        return id_tramite;
    }

    public String getFecha_descarga() {
        return fecha_descarga;
    }

    public String getFechaHora() {
        return fechaHora;
    }

    public boolean isDescargable() {
        return descargable;
    }

    public boolean isDescargado() {
        return descargado;
    }

    public boolean isDescargado_avaluo_de_mani() {
        return descargado_avaluo_de_mani;
    }

    /**
     * Setters let code change a record after parsing, and none of them validate their input.
     */
    public void setEstatus(String estatus) {
        this.estatus = estatus;
    }

    public void setDescargable(boolean descargable) {
        this.descargable = descargable;
    }

    public void setDescargado_avaluo_de_mani(boolean descargado_avaluo_de_mani) {
        this.descargado_avaluo_de_mani = descargado_avaluo_de_mani;
    }

    public void setDescargado(boolean descargado) {
        this.descargado = descargado;
    }

    public void setFolio_sic(String folio_sic) {
        this.folio_sic = folio_sic;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public void setFecha_descarga(String fecha_descarga) {
        this.fecha_descarga = fecha_descarga;
    }

    public void setFechaHora(String fechaHora) {
        this.fechaHora = fechaHora;
    }

    public void setGuia(String guia) {
        this.guia = guia;
    }

    public void setId_Estatus(int id_Estatus) {
        this.id_Estatus = id_Estatus;
    }

    public void setId_folio(int id_folio) {
        this.id_folio = id_folio;
    }

    public void setId_tramite(int id_tramite) {
        this.id_tramite = id_tramite;
    }

    public void setObsRechazo(String obsRechazo) {
        this.obsRechazo = obsRechazo;
    }

    public void setTramite(String tramite) {
        this.tramite = tramite;
    }

}
