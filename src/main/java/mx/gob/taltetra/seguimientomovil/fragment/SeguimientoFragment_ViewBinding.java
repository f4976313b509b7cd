package mx.gob.taltetra.seguimientomovil.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mx.gob.taltetra.seguimientomovil.R;

public class SeguimientoFragment_ViewBinding implements Unbinder {
    /**
     * Each lookup finds the view by id and casts it to ImageView. The quoted field name is used in
     * the error message if the view is missing from the layout.
     */
    public SeguimientoFragment_ViewBinding(SeguimientoFragment target, View source) {
        target.ivRegistro = Utils.c(source, R.id.ivRegistro, "field 'ivRegistro'",
                ImageView.class);
        target.ivCatastro = Utils.c(source, R.id.ivCatastro, "field 'ivCatastro'",
                ImageView.class);
        target.ivOrdenamiento = Utils.c(source, R.id.ivOrdenamiento, "field 'ivOrdenamiento'",
                ImageView.class);
        target.ivPadronUnico = Utils.c(source, R.id.ivPadronUnico, "field 'ivPadronUnico'",
                ImageView.class);
    }
}
