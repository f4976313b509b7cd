/*
 * Holds a topic as a row of the temas table, with its id and description, plus an in-memory list
 * of subtopics. Only id and descripcion are columns, so subtemas is null after a database read;
 * links to subtopics are stored as TemaSubtema rows.
 */
package mx.gob.taltetra.seguimientomovil.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

@DatabaseTable(tableName = "temas")
public class Tema
{
  public static final String FIELD_NAME_DESCRIPCION = "descripcion";
  private static final String FIELD_NAME_ICONO = "icono";
  private static final String FIELD_NAME_ID = "id";
  private static final String FIELD_NAME_SUBTEMAS = "subtemas";
  static final String TABLE_NAME_TEMAS = "temas";
  /**
   * The id is set by the caller and not generated, so it must be unique before the row is created.
   */
  @DatabaseField(columnName = "id", id = true)
  private int id;
  @DatabaseField(columnName = "descripcion")
  private String descripcion;
  private ArrayList<Subtema> subtemas;
  
  public Tema() {}
  
  public Tema(int id, String descripcion)
  {
    this.id = id;
    this.descripcion = descripcion;
  }
  
  public Tema(int id, String descripcion, ArrayList<Subtema> subtemas)
  {
    this.id = id;
    this.descripcion = descripcion;
    this.subtemas = subtemas;
  }
  
  public String getDescripcion()
  {
    return descripcion;
  }
  
  public int getId()
  {
    return id;
  }
  
  public ArrayList<Subtema> getSubtemas()
  {
    return subtemas;
  }
  
  public void setDescripcion(String descripcion)
  {
    this.descripcion = descripcion;
  }
  
  public void setId(int id)
  {
    this.id = id;
  }
  
  public void setSubtemas(ArrayList<Subtema> subtemas)
  {
    this.subtemas = subtemas;
  }
}
