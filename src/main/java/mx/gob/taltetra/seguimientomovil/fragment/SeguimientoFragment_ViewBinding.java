/*
 * Wires the four ImageView fields of SeguimientoFragment to views found by id in the inflated
 * layout, and clears them again on unbind. The constructor fails if a required id is absent or is
 * not an ImageView. The stored fragment reference is what unbind later checks and drops.
 */
package mx.gob.taltetra.seguimientomovil.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mx.gob.taltetra.seguimientomovil.R;

public class SeguimientoFragment_ViewBinding implements Unbinder {
    private SeguimientoFragment target;

    public SeguimientoFragment_ViewBinding(SeguimientoFragment target, View source) {
        this.target = target;

        // Each lookup passes the field's name as its description, so a failed lookup names the
        // field that could not be bound.
        target.ivRegistro = Utils.findRequiredViewAsType(source, R.id.ivRegistro, "field 'ivRegistro'",
                ImageView.class);
        target.ivCatastro = Utils.findRequiredViewAsType(source, R.id.ivCatastro, "field 'ivCatastro'",
                ImageView.class);
        target.ivOrdenamiento = Utils.findRequiredViewAsType(source, R.id.ivOrdenamiento, "field 'ivOrdenamiento'",
                ImageView.class);
        target.ivPadronUnico = Utils.findRequiredViewAsType(source, R.id.ivPadronUnico, "field 'ivPadronUnico'",
                ImageView.class);
    }

    /** Clears the bound fields of the target; a second call throws. */
    @Override
    public void unbind() {
        SeguimientoFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivRegistro = null;
        target.ivCatastro = null;
        target.ivOrdenamiento = null;
        target.ivPadronUnico = null;
    }
}
