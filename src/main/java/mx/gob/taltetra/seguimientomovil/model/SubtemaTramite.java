/*
 * Links a Subtema to a Tramite as a join-table row; without a table annotation ORMLite names the
 * table after the class in lower case, and each foreign column stores only the linked id.
 */
package mx.gob.taltetra.seguimientomovil.model;

import com.j256.ormlite.field.DatabaseField;

public class SubtemaTramite
{
  public static final String SUBTEMA_ID = "subtema_id";
  public static final String TRAMITE_ID = "tramite_id";
  @DatabaseField(generatedId = true)
  int id;
  @DatabaseField(columnName = "subtema_id", foreign = true)
  Subtema subtema;
  @DatabaseField(columnName = "tramite_id", foreign = true)
  Tramite tramite;
  
  SubtemaTramite() {}
  
  public SubtemaTramite(Subtema subtema, Tramite tramite)
  {
    this.subtema = subtema;
    this.tramite = tramite;
  }
}
