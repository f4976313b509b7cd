/*
 * Pairs a description with a link string. It is not Gson-annotated and gets its values from the
 * constructor or the setters.
 */
package mx.gob.taltetra.seguimientomovil.model;

public class Formato {
private String descripcion;
private String liga;

    public Formato(String descripcion, String liga) {
        this.descripcion = descripcion;
        this.liga = liga;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getLiga() {
        return liga;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setLiga(String liga) {
        this.liga = liga;
    }
}
