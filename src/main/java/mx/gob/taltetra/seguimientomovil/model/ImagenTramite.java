package mx.gob.taltetra.seguimientomovil.model;

/**
 * One element of the Remote Config value "temas": a tema id with its Base64 image and its colour.
 */
public class ImagenTramite
{
  private int id;
  private String imagen;
  private String color;

  public int getId()
  {
    return id;
  }

  public String getImagen()
  {
    return imagen;
  }

  public String getColor()
  {
    return color;
  }
}
