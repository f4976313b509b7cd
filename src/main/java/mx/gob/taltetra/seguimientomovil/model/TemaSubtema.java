/*
 * Links one Tema to one Subtema as a join-table row, named by ORMLite after the class in lower
 * case; each foreign column holds only the linked id.
 */
package mx.gob.taltetra.seguimientomovil.model;

import com.j256.ormlite.field.DatabaseField;

public class TemaSubtema
{
  public static final String SUBTEMA_ID = "subtema_id";
  public static final String TEMA_ID = "tema_id";
  @DatabaseField(generatedId=true)
  int id;
  @DatabaseField(columnName = "tema_id", foreign = true)
  Tema tema;
  @DatabaseField(columnName = "subtema_id", foreign = true)
  Subtema subtema;
  
  TemaSubtema() {}
  
  public TemaSubtema(Tema tema, Subtema subtema)
  {
    this.tema = tema;
    this.subtema = subtema;
  }
}
