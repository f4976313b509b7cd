/*
 * Describes one office: place, address, phone, service and delivery texts and coordinates. It is
 * persisted by OrmLite in the oficinas table and linked to a Tramite through the foreign column
 * tramite_id. It also implements Parcelable so it can be passed between Android components. The
 * parcel carries only the eight descriptive fields, so an Oficina rebuilt from a parcel has id 0
 * and a null tramite.
 */
package mx.gob.taltetra.seguimientomovil.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName=Oficina.TABLE_NAME)
public class Oficina implements Parcelable {

    static final String TABLE_NAME = "oficinas";

    public static final String FIELD_ID = "id";
    /**
     * Column name for the foreign key. It is public so that queries can filter offices by
     * procedure.
     */
    public static final String FIELD_ID_TRAMITE = "tramite_id";

    /**
     * Android uses CREATOR to rebuild instances and arrays from a Parcel. It must be a public
     * static field with this exact name.
     */
    public static final Parcelable.Creator<Oficina> CREATOR =
            new Parcelable.Creator<Oficina>() {
                public Oficina createFromParcel(Parcel in) {
                    return new Oficina(in);
                } public Oficina[] newArray(int size) {
                    return new Oficina[size];
                }
            };

    /**
     * OrmLite assigns the id on insert. Objects built with a constructor keep 0 until they are
     * created in the database.
     */
    @DatabaseField(generatedId=true)
    private int id;
    /**
     * Stored as the id of the linked Tramite in tramite_id.
     */
    @DatabaseField(columnName = FIELD_ID_TRAMITE, foreign = true)
    private Tramite tramite;
    @DatabaseField
    private String lugar;
    @DatabaseField
    private String domicilio;
    @DatabaseField
    private String telefono;
    @DatabaseField
    private String atencion;
    @DatabaseField
    private String recepcion;
    @DatabaseField
    private String entrega;
    @DatabaseField
    private double latitud, longitud;

    public Oficina() {

    }

    /**
     * Reads the fields in the same order that writeToParcel wrote them.
     */
    public Oficina(Parcel in) {
        readFromParcel(in);
    }

    public Oficina(String lugar, String domicilio, String telefono, String atencion,
                   String recepcion, String entrega, double latitud, double longitud) {
        this.lugar = lugar;
        this.domicilio = domicilio;
        this.telefono = telefono;
        this.atencion = atencion;
        this.recepcion = recepcion;
        this.entrega = entrega;
        this.latitud = latitud;
        this.longitud = longitud;
    }

    /**
     * The read order must match writeToParcel exactly, because Parcel values have no keys.
     * Reordering either method shifts every value into the wrong field.
     */
    private void readFromParcel(Parcel in) {
        lugar = in.readString();
        domicilio = in.readString();
        telefono = in.readString();
        atencion = in.readString();
        recepcion = in.readString();
        entrega = in.readString();
        latitud = in.readDouble();
        longitud = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes six strings and then the two coordinates. The id and tramite are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lugar);
        dest.writeString(domicilio);
        dest.writeString(telefono);
        dest.writeString(atencion);
        dest.writeString(recepcion);
        dest.writeString(entrega);
        dest.writeDouble(latitud);
        dest.writeDouble(longitud);
    }

    public String getAtencion() {
        return atencion;
    }

    public String getDomicilio() {
        return domicilio;
    }

    public String getEntrega() {
        return entrega;
    }

    public int getId() {
        return id;
    }

    public double getLatitud() {
        return latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    public String getLugar() {
        return lugar;
    }

    public String getRecepcion() {
        return recepcion;
    }

    public String getTelefono() {
        return telefono;
    }

    public Tramite getTramite() {
        return tramite;
    }

    public void setTramite(Tramite tramite) {
        this.tramite = tramite;
    }
}
