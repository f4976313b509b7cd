/*
 * Gives typed access to every view of the fragment_registro layout: the volante input, the
 * consultar view, and the estatus, reception date, end date and mensaje fields, each with its
 * label. inflate builds the tree and delegates to bind, which finds each child by id, in a fixed
 * order, and stores all of them in public final fields. If any id is absent, bind throws
 * NullPointerException carrying that view's resource name, so a layout that lost a view fails as
 * soon as it is bound.
 */
package mx.gob.taltetra.seguimientomovil.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import mx.gob.taltetra.seguimientomovil.R;

public final class FragmentRegistroBinding {
  /**
   * The layout's root view, which getRoot returns for the fragment to display.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView consultar;

  @NonNull
  public final TextView estatus;

  @NonNull
  public final TextView estatusEtiqueta;

  @NonNull
  public final TextView fechaRecepcion;

  @NonNull
  public final TextView fechaRecepcionEtiqueta;

  @NonNull
  public final TextView fechaTermino;

  @NonNull
  public final TextView fechaTerminoEtiqueta;

  @NonNull
  public final TextView mensaje;

  @NonNull
  public final TextView mensajeEtiqueta;

  @NonNull
  public final EditText volante;

  private FragmentRegistroBinding(@NonNull ScrollView rootView, @NonNull TextView consultar,
      @NonNull TextView estatus, @NonNull TextView estatusEtiqueta,
      @NonNull TextView fechaRecepcion, @NonNull TextView fechaRecepcionEtiqueta,
      @NonNull TextView fechaTermino, @NonNull TextView fechaTerminoEtiqueta,
      @NonNull TextView mensaje, @NonNull TextView mensajeEtiqueta, @NonNull EditText volante) {
    this.rootView = rootView;
    this.consultar = consultar;
    this.estatus = estatus;
    this.estatusEtiqueta = estatusEtiqueta;
    this.fechaRecepcion = fechaRecepcion;
    this.fechaRecepcionEtiqueta = fechaRecepcionEtiqueta;
    this.fechaTermino = fechaTermino;
    this.fechaTerminoEtiqueta = fechaTerminoEtiqueta;
    this.mensaje = mensaje;
    this.mensajeEtiqueta = mensajeEtiqueta;
    this.volante = volante;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegistroBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no parent layout params and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegistroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is passed as false so parent only supplies layout params; the addView below does the
    // attaching and requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_registro, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegistroBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets the first failed lookup jump past the return with id still set to
    // that view's id; if mensaje is absent, id equals R.id.mensaje and the message names it.
    missingId: {
      id = R.id.consultar;
      TextView consultar = rootView.findViewById(id);
      if (consultar == null) {
        break missingId;
      }

      id = R.id.estatus;
      TextView estatus = rootView.findViewById(id);
      if (estatus == null) {
        break missingId;
      }

      id = R.id.estatus_etiqueta;
      TextView estatusEtiqueta = rootView.findViewById(id);
      if (estatusEtiqueta == null) {
        break missingId;
      }

      id = R.id.fecha_recepcion;
      TextView fechaRecepcion = rootView.findViewById(id);
      if (fechaRecepcion == null) {
        break missingId;
      }

      id = R.id.fecha_recepcion_etiqueta;
      TextView fechaRecepcionEtiqueta = rootView.findViewById(id);
      if (fechaRecepcionEtiqueta == null) {
        break missingId;
      }

      id = R.id.fecha_termino;
      TextView fechaTermino = rootView.findViewById(id);
      if (fechaTermino == null) {
        break missingId;
      }

      id = R.id.fecha_termino_etiqueta;
      TextView fechaTerminoEtiqueta = rootView.findViewById(id);
      if (fechaTerminoEtiqueta == null) {
        break missingId;
      }

      id = R.id.mensaje;
      TextView mensaje = rootView.findViewById(id);
      if (mensaje == null) {
        break missingId;
      }

      id = R.id.mensaje_etiqueta;
      TextView mensajeEtiqueta = rootView.findViewById(id);
      if (mensajeEtiqueta == null) {
        break missingId;
      }

      id = R.id.volante;
      EditText volante = rootView.findViewById(id);
      if (volante == null) {
        break missingId;
      }

      // The cast assumes fragment_registro's root is a ScrollView; any other root type throws
      // ClassCastException.
      return new FragmentRegistroBinding((ScrollView) rootView, consultar, estatus,
          estatusEtiqueta, fechaRecepcion, fechaRecepcionEtiqueta, fechaTermino,
          fechaTerminoEtiqueta, mensaje, mensajeEtiqueta, volante);
    }
    // getResourceName gives the id as "package:type/name" text, making the exception say which
    // view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
