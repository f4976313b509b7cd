/*
 * Gives typed access to the views of the fragment_padron_unico layout: inflate builds the view
 * tree and bind looks up each required child by id. Callers get the curp and folio inputs, the
 * consultar view and the result fields for tramite, estatus and both dates. bind checks every id,
 * label views included, and throws NullPointerException naming the first one not found, so a
 * layout missing any of them fails at binding time rather than on first use.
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

public final class FragmentPadronUnicoBinding {
  /**
   * The layout's root, handed out by getRoot as the view the fragment shows.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView consultar;

  @NonNull
  public final EditText curp;

  @NonNull
  public final TextView estatus;

  @NonNull
  public final TextView fechaRespuesta;

  @NonNull
  public final TextView fechaSolicitud;

  @NonNull
  public final EditText folio;

  @NonNull
  public final TextView tramite;

  private FragmentPadronUnicoBinding(@NonNull ScrollView rootView, @NonNull TextView consultar,
      @NonNull EditText curp, @NonNull TextView estatus, @NonNull TextView estatusEtiqueta,
      @NonNull TextView fechaRespuesta, @NonNull TextView fechaRespuestaEtiqueta,
      @NonNull TextView fechaSolicitud, @NonNull TextView fechaSolicitudEtiqueta,
      @NonNull EditText folio, @NonNull TextView tramite, @NonNull TextView tramiteEtiqueta) {
    this.rootView = rootView;
    this.consultar = consultar;
    this.curp = curp;
    this.estatus = estatus;
    this.fechaRespuesta = fechaRespuesta;
    this.fechaSolicitud = fechaSolicitud;
    this.folio = folio;
    this.tramite = tramite;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPadronUnicoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so parent only supplies layout params; attaching happens through
    // addView, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_padron_unico, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPadronUnicoBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before checking, and the first null breaks out of the block past
    // the return, so id still names the missing view; with fecha_respuesta absent, id equals
    // R.id.fecha_respuesta when the exception is built.
    missingId: {
      id = R.id.consultar;
      TextView consultar = rootView.findViewById(id);
      if (consultar == null) {
        break missingId;
      }

      id = R.id.curp;
      EditText curp = rootView.findViewById(id);
      if (curp == null) {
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

      id = R.id.fecha_respuesta;
      TextView fechaRespuesta = rootView.findViewById(id);
      if (fechaRespuesta == null) {
        break missingId;
      }

      id = R.id.fecha_respuesta_etiqueta;
      TextView fechaRespuestaEtiqueta = rootView.findViewById(id);
      if (fechaRespuestaEtiqueta == null) {
        break missingId;
      }

      id = R.id.fecha_solicitud;
      TextView fechaSolicitud = rootView.findViewById(id);
      if (fechaSolicitud == null) {
        break missingId;
      }

      id = R.id.fecha_solicitud_etiqueta;
      TextView fechaSolicitudEtiqueta = rootView.findViewById(id);
      if (fechaSolicitudEtiqueta == null) {
        break missingId;
      }

      id = R.id.folio;
      EditText folio = rootView.findViewById(id);
      if (folio == null) {
        break missingId;
      }

      id = R.id.tramite;
      TextView tramite = rootView.findViewById(id);
      if (tramite == null) {
        break missingId;
      }

      id = R.id.tramite_etiqueta;
      TextView tramiteEtiqueta = rootView.findViewById(id);
      if (tramiteEtiqueta == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ScrollView; any other root type throws
      // ClassCastException here.
      return new FragmentPadronUnicoBinding((ScrollView) rootView, consultar, curp, estatus,
          estatusEtiqueta, fechaRespuesta, fechaRespuestaEtiqueta, fechaSolicitud,
          fechaSolicitudEtiqueta, folio, tramite, tramiteEtiqueta);
    }
    // Turns the numeric id into its "package:type/name" resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
