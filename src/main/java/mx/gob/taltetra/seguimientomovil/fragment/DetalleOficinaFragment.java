/*
 * Shows one office's details and opens map directions to it. The caller must hand the Oficina over
 * through setOficina before the fragment is added; it is kept in the arguments, so a fragment made
 * again after a rotation has it too. fillViews reads it right away, and onClick reads it again for
 * the coordinates. fillViews puts the place and address
 * in as they are and formats phone, opening hours, reception and delivery through string resource
 * templates.
 */
package mx.gob.taltetra.seguimientomovil.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import mx.gob.taltetra.seguimientomovil.R;
import mx.gob.taltetra.seguimientomovil.model.Oficina;

public class DetalleOficinaFragment extends Fragment implements View.OnClickListener {

    /**
     * Set through setOficina, or from the arguments when the fragment is made again.
     */
    private Oficina oficina;

    private void fillViews() {
        TextView lugar = getView().findViewById(R.id.lugar);
        TextView domicilio = getView().findViewById(R.id.domicilio);
        TextView tel = getView().findViewById(R.id.telefono);
        TextView atencion = getView().findViewById(R.id.atencion);
        TextView asuntos = getView().findViewById(R.id.recepcion);
        TextView resoluciones = getView().findViewById(R.id.entrega);
        TextView mapa = getView().findViewById(R.id.ver_mapa);

        lugar.setText(oficina.getLugar());
        domicilio.setText(oficina.getDomicilio());
        tel.setText(String.format(getResources().getString(R.string.tel_), oficina.getTelefono()));
        atencion.setText(String.format(getResources().getString(R.string.atencion), oficina.getAtencion()));
        asuntos.setText(String.format(getResources().getString(R.string.recepcion), oficina.getRecepcion()));
        resoluciones.setText(String.format(getResources().getString(R.string.entrega), oficina.getEntrega()));
        // The map label uses this fragment's onClick, which matches it by id.
        mapa.setOnClickListener(this);
    }

    public void setOficina(Oficina oficina) {
        this.oficina = oficina;
        Bundle arguments = new Bundle();
        arguments.putParcelable("oficina", oficina);
        setArguments(arguments);
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        if (oficina == null && getArguments() != null) {
            oficina = getArguments().getParcelable("oficina");
        }
        fillViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detalle_oficina, container, false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.ver_mapa) {
            // The daddr parameter carries the destination as latitude,longitude, so a map app
            // opens directions to the office.
            String uri = "http://maps.google.com/maps?daddr=" + oficina.getLatitud() + "," + oficina.getLongitud();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            startActivity(intent);
        }
    }
}
