/*
 * Carries one tramite both as a row of the tramites table, stored through ORMLite, and as an
 * in-memory bundle of extra details. The two full constructors fill different sets of fields: one
 * takes requisitos, oficinas, subtemas and actualizacion, the other temas, documento, horario,
 * ubicacion, formatos and more text fields. Neither sets dependencia or telefonoMarcar. Getters
 * hand back the stored lists themselves, so changes made through them show in this object.
 */
package mx.gob.taltetra.seguimientomovil.model;

import com.google.android.gms.maps.model.LatLng;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * Only dependencia, id, idDependencia, telefono, costo, tramite, descripcion and actualizacion map to
 * columns. Every other field exists in memory only and comes back null or empty after a database
 * read.
 */
@DatabaseTable(tableName = "tramites")
public class Tramite
{
  /**
   * FIELD_ID, FIELD_NAME_DEPENDENCIA, FIELD_NAME_ID_DEPENDENCIA and FIELD_TRAMITE match the column
   * names of their fields and are public, so queries can name those columns.
   */
  public static final String FIELD_ID = "id";
  private static final String FIELD_ID_SUBTEMA = "id_subtema";
  private static final String FIELD_NAME_COSTO = "costo";
  public static final String FIELD_NAME_DEPENDENCIA = "dependencia";
  private static final String FIELD_NAME_DESCRIPCION = "descripcion";
  public static final String FIELD_NAME_ID_DEPENDENCIA = "id_dep";
  private static final String FIELD_NAME_NOMBRE = "nombre";
  private static final String FIELD_NAME_OFICINAS = "oficinas";
  private static final String FIELD_NAME_REQUISITOS = "requisitos";
  public static final String FIELD_TRAMITE = "tramite";
  static final String TABLE_NAME = "tramites";
  @DatabaseField
  private String dependencia;
  /**
   * Not a column and not set by any constructor; only setTelefonoMarcar fills it.
   */
  private String telefonoMarcar;
  /**
   * The primary key is a string chosen by the caller; ORMLite does not generate it, so it must be
   * set before the row is created. The tramite_id columns of Requisito and SubtemaTramite store
   * this value.
   */
  @DatabaseField(id = true)
  private String id;
  /**
   * Stored in the id_dep column; being an int, it reads 0 when never set.
   */
  @DatabaseField(columnName = "id_dep")
  private int idDependencia;
  @DatabaseField
  private String telefono;
  @DatabaseField
  private String costo;
  @DatabaseField(columnName = "tramite")
  private String tramite;
  @DatabaseField
  private String descripcion;
  /**
   * Assigning this list does not set each Requisito's tramite, so the foreign link in the
   * requisitos table exists only if callers set it on every item.
   */
  private List<Requisito> requisitos;
  private List<Oficina> oficinas;
  @DatabaseField
  private String actualizacion;
  /**
   * Subtopic ids as plain integers, filled only by the first full constructor since no setter
   * exists.
   */
  private List<Integer> subtemas;
  private List<Integer> temas;
  private String documento;
  private String observacion;
  private String tiempo;
  private String requisito;
  private String fundamento;
  private String horario;
  private String direccion;
  private String area;
  private LatLng ubicacion;
  private String ultimaRevision;
  private String vigencia;
  private List<Formato> formatos;
  
  public Tramite() {}
  
  /**
   * Builds an object with only its id, enough to stand as a foreign reference, since ORMLite
   * stores only the id of a foreign object.
   */
  public Tramite(String id)
  {
    this.id = id;
  }
  
  /**
   * Fills every persisted column except dependencia, plus requisitos, oficinas and subtemas; the
   * fields of the other full constructor stay null.
   */
  public Tramite(String id, int idDependencia, String telefono, String costo, String tramite, 
    String descripcion, List<Requisito> requisitos, List<Oficina> oficinas, 
    List<Integer> subtemas, String actualizacion)
  {
    this.id = id;
    this.idDependencia = idDependencia;
    this.telefono = telefono;
    this.costo = costo;
    this.tramite = tramite;
    this.descripcion = descripcion;
    this.requisitos = requisitos;
    this.oficinas = oficinas;
    this.actualizacion = actualizacion;
    this.subtemas = subtemas;
  }
  
  /**
   * Fills the detail fields but leaves requisitos, oficinas, subtemas, dependencia and
   * actualizacion null; temas comes third here, unlike in the first constructor, and since many
   * parameters are adjacent Strings a swapped argument still compiles.
   */
  public Tramite(String id, int idDependencia, List<Integer> temas, String telefono, 
    String documento, String costo, String observacion, String tiempo, String requisito,
    String fundamento, String horario, String direccion, String area, LatLng ubicacion,
    String tramite, String descripcion, String ultimaRevision, String vigencia, List<Formato> formatos)  {
    this.id = id;
    this.idDependencia = idDependencia;
    this.temas = temas;
    this.telefono = telefono;
    this.documento = documento;
    this.costo = costo;
    this.observacion = observacion;
    this.tiempo = tiempo;
    this.requisito = requisito;
    this.fundamento = fundamento;
    this.horario = horario;
    this.direccion = direccion;
    this.area = area;
    this.ubicacion = ubicacion;
    this.tramite = tramite;
    this.descripcion = descripcion;
    this.ultimaRevision = ultimaRevision;
    this.vigencia = vigencia;
    this.formatos = formatos;
  }
  
  public String getActualizacion()
  {
    return actualizacion;
  }
  
  public String getArea()
  {
    return area;
  }
  
  public String getCosto()
  {
    return costo;
  }
  
  public String getDependencia()
  {
    return dependencia;
  }
  
  public String getDescripcion()
  {
    return descripcion;
  }
  
  public String getDireccion()
  {
    return direccion;
  }
  
  public String getDocumento()
  {
    return documento;
  }
  
  public List<Formato> getFormatos()
  {
    return formatos;
  }
  
  public String getFundamento()
  {
    return fundamento;
  }
  
  public String getHorario()
  {
    return horario;
  }
  
  public String getId()
  {
    return id;
  }
  
  public int getIdDependencia()
  {
    return idDependencia;
  }
  
  public String getObservacion()
  {
    return observacion;
  }
  
  public List<Oficina> getOficinas()
  {
    return oficinas;
  }
  
  public String getRequisito()
  {
    return requisito;
  }
  
  public List<Requisito> getRequisitos()
  {
    return requisitos;
  }
  
  public List<Integer> getSubtemas()
  {
    return subtemas;
  }
  
  public String getTelefono()
  {
    return telefono;
  }
  
  public String getTelefonoMarcar()
  {
    return telefonoMarcar;
  }
  
  public List<Integer> getTemas()
  {
    return temas;
  }
  
  public String getTiempo()
  {
    return tiempo;
  }
  
  public String getTramite()
  {
    return tramite;
  }
  
  public LatLng getUbicacion()
  {
    return ubicacion;
  }
  
  public String getUltimaRevision()
  {
    return ultimaRevision;
  }
  
  public String getVigencia()
  {
    return vigencia;
  }
  
  public void setArea(String area)
  {
    this.area = area;
  }
  
  public void setCosto(String costo)
  {
    this.costo = costo;
  }
  
  public void setDependencia(String dependencia)
  {
    this.dependencia = dependencia;
  }
  
  public void setDescripcion(String descripcion)
  {
    this.descripcion = descripcion;
  }
  
  public void setDireccion(String direccion)
  {
    this.direccion = direccion;
  }
  
  public void setDocumento(String documento)
  {
    this.documento = documento;
  }
  
  public void setFormatos(List<Formato> formatos)
  {
    this.formatos = formatos;
  }
  
  public void setFundamento(String fundamento)
  {
    this.fundamento = fundamento;
  }
  
  public void setHorario(String horario)
  {
    this.horario = horario;
  }
  
  /**
   * Changing the id after the row is stored points later ORMLite updates and deletes at the row
   * with the new id, not the old one.
   */
  public void setId(String id)
  {
    this.id = id;
  }
  
  public void setIdDependencia(int idDependencia)
  {
    this.idDependencia = idDependencia;
  }
  
  public void setObservacion(String observacion)
  {
    this.observacion = observacion;
  }
  
  public void setOficinas(List<Oficina> oficinas)
  {
    this.oficinas = oficinas;
  }
  
  public void setRequisito(String requisito)
  {
    this.requisito = requisito;
  }
  
  public void setRequisitos(List<Requisito> requisitos)
  {
    this.requisitos = requisitos;
  }
  
  public void setTelefono(String telefono)
  {
    this.telefono = telefono;
  }
  
  /**
   * The only way telefonoMarcar gets a value; it is independent of telefono, so changing one
   * leaves the other as it was.
   */
  public void setTelefonoMarcar(String telefonoMarcar)
  {
    this.telefonoMarcar = telefonoMarcar;
  }
  
  public void setTemas(List<Integer> temas)
  {
    this.temas = temas;
  }
  
  public void setTiempo(String tiempo)
  {
    this.tiempo = tiempo;
  }
  
  public void setTramite(String tramite)
  {
    this.tramite = tramite;
  }
  
  public void setUbicacion(LatLng ubicacion)
  {
    this.ubicacion = ubicacion;
  }
  
  public void setUltimaRevision(String ultimaRevision)
  {
    this.ultimaRevision = ultimaRevision;
  }
  
  public void setVigencia(String vigencia)
  {
    this.vigencia = vigencia;
  }
}
