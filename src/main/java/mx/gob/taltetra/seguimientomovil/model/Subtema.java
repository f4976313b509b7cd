/*
 * Holds a subtopic both as a row of the subtemas table and as an Android Parcelable that can be
 * passed between components. Its id is supplied by the caller rather than generated by the
 * database.
 */
package mx.gob.taltetra.seguimientomovil.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "subtemas")
public class Subtema implements Parcelable
{
  public static final String FIELD_ID = "id";
  static final String TABLE_NAME = "subtemas";
  /**
   * Android uses this creator to rebuild a Subtema from a parcel or to allocate an array of them.
   */
  public static final Parcelable.Creator<Subtema> CREATOR = new Parcelable.Creator<Subtema>() {
		public Subtema createFromParcel(Parcel in) {
			return new Subtema(in);
		}

		public Subtema[] newArray(int size) {
			return new Subtema[size];
		}
	};
  @DatabaseField(id=true)
  private int id;
  @DatabaseField
  private String descripcion;
  
  public Subtema() {}
  
  /**
   * Builds an object with only its id, enough to stand as a foreign reference, since ORMLite
   * stores only the id of a foreign object.
   */
  public Subtema(int id)
  {
    this.id = id;
  }
  
  public Subtema(int id, String descripcion)
  {
    this.id = id;
    this.descripcion = descripcion;
  }
  
  /**
   * Reads fields in the order writeToParcel writes them, id first and then descripcion; changing
   * one order without the other mixes up the values.
   */
  private Subtema(Parcel parcel)
  {
    id = parcel.readInt();
    descripcion = parcel.readString();
  }
  
  public int describeContents()
  {
    return 0;
  }
  
  public String getDescripcion()
  {
    return descripcion;
  }
  
  public int getId()
  {
    return id;
  }
  
  public void setDescripcion(String descripcion)
  {
    this.descripcion = descripcion;
  }
  
  public void setId(int id)
  {
    this.id = id;
  }
  
  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeInt(id);
    parcel.writeString(descripcion);
  }

}
