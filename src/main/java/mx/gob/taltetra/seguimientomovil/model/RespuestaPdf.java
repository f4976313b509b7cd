/*
 * Holds a reply that Gson builds from JSON, where the keys mensajeField and pdfField fill the two
 * string fields; a key absent from the JSON leaves its field null.
 */
package mx.gob.taltetra.seguimientomovil.model;

import com.google.gson.annotations.SerializedName;

public class RespuestaPdf
{
  @SerializedName("mensajeField")
  private String mensajeField;
  @SerializedName("pdfField")
  private String pdfField;
  
  public String getMensajeField()
  {
    return mensajeField;
  }
  
  public String getPdfField()
  {
    return pdfField;
  }
  
  public void setMensajeField(String mensajeField)
  {
    this.mensajeField = mensajeField;
  }
  
  public void setPdfField(String pdfField)
  {
    this.pdfField = pdfField;
  }
}
