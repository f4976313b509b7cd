package mx.gob.taltetra.seguimientomovil.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A dependencia of the catalog. The id is the service's ClaveDependencia and the primary key, so
 * inserting the same id twice fails.
 */
@DatabaseTable(tableName = "dependencias")
public class Dependencia
{
  @DatabaseField(columnName = "id", id = true)
  private int id;
  @DatabaseField(columnName = "nombre")
  private String nombre;
  @DatabaseField(columnName = "siglas")
  private String sigla;

  public Dependencia() {}

  public Dependencia(int id, String nombre, String sigla)
  {
    this.id = id;
    this.nombre = nombre;
    this.sigla = sigla;
  }

  public int getId()
  {
    return id;
  }

  public String getNombre()
  {
    return nombre;
  }

  public String getSigla()
  {
    return sigla;
  }
}
