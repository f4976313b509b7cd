/*
 * Gson holder for the string keys folio, fecharespuesta and statusdeco. It has only getters, so
 * its values come from deserialization.
 */
package mx.gob.taltetra.seguimientomovil.model;

import com.google.gson.annotations.SerializedName;

public class FolioOT {
    @SerializedName("folio")
    private String folio;
    @SerializedName("fecharespuesta")
    private String fecharespuesta;
    @SerializedName("statusdeco")
    private String statusdeco;

    public String getFolio() {
        return folio;
    }

    public String getFecharespuesta() {
        return fecharespuesta;
    }

    public String getStatusdeco() {
        return statusdeco;
    }
}
