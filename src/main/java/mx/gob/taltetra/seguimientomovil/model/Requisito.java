/*
 * Describes one requirement of a tramite as a row of the requisitos table, stored through ORMLite,
 * with its text, description, presentation and number of copies. The tramite field is a foreign
 * reference, so the row keeps only the owning Tramite's string id.
 */
package mx.gob.taltetra.seguimientomovil.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "requisitos")
public class Requisito
{
  /**
   * Matches the column name of the tramite field, so a query can filter requisitos by the owning
   * tramite's id.
   */
  public static final String FIELD_ID_TRAMITE = "tramite_id";
  static final String TABLE_NAME = "requisitos";
  @DatabaseField(generatedId = true)
  private int id;
  /**
   * After a plain ORMLite read this holds a Tramite with only its id filled, until it is
   * refreshed.
   */
  @DatabaseField(columnName = "tramite_id", foreign = true)
  private Tramite tramite;
  @DatabaseField
  private String requisito;
  @DatabaseField
  private String descripcion;
  @DatabaseField
  private String presentacion;
  @DatabaseField
  private int copias;
  
  public Requisito() {}
  
  /**
   * Leaves tramite null and id 0, so setTramite is needed before saving for the row to point at a
   * tramite.
   */
  public Requisito(String requisito, String descripcion, String presentacion, int copias)
  {
    this.requisito = requisito;
    this.descripcion = descripcion;
    this.presentacion = presentacion;
    this.copias = copias;
  }
  
  public int getCopias()
  {
    return copias;
  }
  
  public String getDescripcion()
  {
    return descripcion;
  }
  
  public int getId()
  {
    return id;
  }
  
  public String getPresentacion()
  {
    return presentacion;
  }
  
  public String getRequisito()
  {
    return requisito;
  }
  
  public Tramite getTramite()
  {
    return tramite;
  }
  
  public void setCopias(int copias)
  {
    this.copias = copias;
  }
  
  public void setDescripcion(String descripcion)
  {
    this.descripcion = descripcion;
  }
  
  public void setId(int id)
  {
    this.id = id;
  }
  
  public void setPresentacion(String presentacion)
  {
    this.presentacion = presentacion;
  }
  
  public void setRequisito(String requisito)
  {
    this.requisito = requisito;
  }
  
  public void setTramite(Tramite tramite)
  {
    this.tramite = tramite;
  }
}
