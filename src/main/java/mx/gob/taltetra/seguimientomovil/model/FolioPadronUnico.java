/*
 * Holds one request record, bound to JSON keys through Gson @SerializedName annotations. It can
 * also be built field by field through its constructor or setters. All values are strings,
 * including the dates. The key names mix upper and lower case, and each must match the payload
 * exactly.
 */
package mx.gob.taltetra.seguimientomovil.model;

import com.google.gson.annotations.SerializedName;

public class FolioPadronUnico {
    @SerializedName("Id_apoyo")
    private String Id_apoyo;

    /**
     * Package-private, unlike the neighbouring fields.
     */
    @SerializedName("Fecha_solicitud")
    String Fecha_solicitud;

    @SerializedName("D_CURP")
    private String D_CURP;
    @SerializedName("d_folio")
    private String d_folio;
    @SerializedName("Tramite")
    private String Tramite;
    @SerializedName("fecha_respuesta")
    private String fecha_respuesta;
    @SerializedName("Estatus")
    private String Estatus;
    @SerializedName("Dependencia")
    private String Dependencia;
    @SerializedName("NombreUsuario")
    private String NombreUsuario;
    @SerializedName("Telefonousuario")
    private String Telefonousuario;
    @SerializedName("Correousuario")
    private String Correousuario;

    /**
     * The parameter order differs from the field order: CURP, folio and request date come first,
     * then Id_apoyo. All parameters are Strings, so a call that passes values in field order
     * compiles and silently stores them in the wrong fields.
     */
    public FolioPadronUnico(String d_CURP, String d_folio, String fecha_solicitud, String id_Apoyo, String tramite, String fecha_respuesta, String estatus, String dependencia, String nombreUsuario, String telefonousuario, String correousuario) {
        Id_apoyo = id_Apoyo;
        D_CURP = d_CURP;
        this.d_folio = d_folio;
        Fecha_solicitud = fecha_solicitud;
        Tramite = tramite;
        this.fecha_respuesta = fecha_respuesta;
        Estatus = estatus;
        Dependencia = dependencia;
        this.NombreUsuario = nombreUsuario;
        Telefonousuario = telefonousuario;
        Correousuario = correousuario;
    }

    /**
     * Gson uses this no-arg constructor when one is present. Every field starts null.
     */
    public FolioPadronUnico() {

    }

    public String getId_apoyo() {
        return Id_apoyo;
    }

    public void setId_apoyo(String id_apoyo) {
        Id_apoyo = id_apoyo;
    }

    public String getD_CURP() {
        return D_CURP;
    }

    public void setD_CURP(String d_CURP) {
        D_CURP = d_CURP;
    }

    public String getD_folio() {
        return d_folio;
    }

    public void setD_folio(String d_folio) {
        this.d_folio = d_folio;
    }

    public String getTramite() {
        return Tramite;
    }

    public void setTramite(String tramite) {
        Tramite = tramite;
    }

    public String getFecha_respuesta() {
        return fecha_respuesta;
    }

    public void setFecha_respuesta(String fecha_respuesta) {
        this.fecha_respuesta = fecha_respuesta;
    }

    public String getEstatus() {
        return Estatus;
    }

    public void setEstatus(String estatus) {
        Estatus = estatus;
    }

    public String getDependencia() {
        return Dependencia;
    }

    public void setDependencia(String dependencia) {
        Dependencia = dependencia;
    }

    public String getNombreUsuario() {
        return NombreUsuario;
    }

    public void setNombreUsuario(String nombreUsuario) {
        NombreUsuario = nombreUsuario;
    }

    public String getTelefonousuario() {
        return Telefonousuario;
    }

    public void setTelefonousuario(String telefonousuario) {
        Telefonousuario = telefonousuario;
    }

    public String getCorreousuario() {
        return Correousuario;
    }

    public void setCorreousuario(String correousuario) {
        Correousuario = correousuario;
    }

    public String getFecha_solicitud() {
        return Fecha_solicitud;
    }

    public void setFecha_solicitud(String fecha_solicitud) {
        Fecha_solicitud = fecha_solicitud;
    }


}
