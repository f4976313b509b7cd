/*
 * Builds the detail screen of a single tramite. fillViews reads the tramite's dependencia, offices
 * and requirements through SqlDaoFactory, fills the header texts, and sets up two vertical lists
 * backed by the inner OficinasAdapter and RequisitosAdapter. Tapping an office opens
 * OficinaActivity with that office. Tapping the link text opens a web address built from the
 * tramite id through openUrl.
 */
package mx.gob.taltetra.seguimientomovil.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mx.gob.taltetra.seguimientomovil.OficinaActivity;
import mx.gob.taltetra.seguimientomovil.R;
import mx.gob.taltetra.seguimientomovil.data.SqlDaoFactory;
import mx.gob.taltetra.seguimientomovil.model.Dependencia;
import mx.gob.taltetra.seguimientomovil.model.Oficina;
import mx.gob.taltetra.seguimientomovil.model.Requisito;
import mx.gob.taltetra.seguimientomovil.model.Tramite;

/**
 * Shows one tramite with its dependencia, offices and requirements. setTramite and setColor must
 * be called before onActivityCreated runs, because fillViews uses the tramite without checking
 * it.
 */
public class TramiteFragment extends Fragment implements View.OnClickListener {

    /**
     * Read by fillViews and also by onClick to build the link, so it must stay set for as long as
     * the view exists.
     */
    protected Tramite tramite;
    /**
     * ARGB color for the header background. It stays 0, which is fully transparent, if setColor is
     * never called.
     */
    private int color;

    private void fillViews()
    {
        // All three database reads run before the view check, so they happen even when the view is
        // already gone.
        SqlDaoFactory factory = new SqlDaoFactory(getActivity());
        Dependencia dependencia = factory.findDependenciaById(tramite.getIdDependencia());

        Log.d("FLUX","Tramite id " + tramite.getId());
        List<Oficina> oficinas =  factory.findOficinasByTramite(tramite.getId());

        Log.d("FLUX","Oficinas Size " + oficinas.size());

        List<Requisito> requisitos = factory.findRequisitosByTramite(tramite.getId());

        Log.d("FLUX","Requisitos Size " + requisitos.size());

        if(getView() != null) {
            LinearLayout header = getView().findViewById(R.id.layout_titulo);
            header.setBackgroundColor(color);

            TextView tvTitulo = getView().findViewById(R.id.titulo);
            TextView tvSubtitulo = getView().findViewById(R.id.subtitulo);
            TextView tvDescripcion = getView().findViewById(R.id.descripcion);
            TextView tvCosto = getView().findViewById(R.id.costo_descripcion);
            TextView tvTelefono = getView().findViewById(R.id.telefono_descripcion);
            TextView tvDependencia = getView().findViewById(R.id.dependencia);

            tvDependencia.setText(tramite.getDependencia());
            tvTitulo.setText(tramite.getTramite());
            // The subtitle shows the name from the dependencia record looked up by id, while the
            // dependencia line above uses the text carried by the tramite itself.
            tvSubtitulo.setText(dependencia.getNombre());
            tvDescripcion.setText(tramite.getDescripcion());
            tvCosto.setText(tramite.getCosto());

            // The phone views are revealed only for a non-empty number; otherwise they keep the
            // visibility set in the layout.
            if(tramite.getTelefono() != null && !tramite.getTelefono().equals("") )
            {
                TextView tvTelTexto = getView().findViewById(R.id.telefono_descripcion);
                tvTelTexto.setVisibility(View.VISIBLE);
                tvTelefono.setVisibility(View.VISIBLE);
                tvTelefono.setText(tramite.getTelefono());
            }
            RecyclerView rvOficinas = getView().findViewById(R.id.lista_oficinas);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            rvOficinas.setLayoutManager(layoutManager);
            // The divider follows the list's vertical orientation, so rows are separated by
            // horizontal lines.
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(rvOficinas.getContext(), layoutManager.getOrientation());
            rvOficinas.addItemDecoration(dividerItemDecoration);
            rvOficinas.setAdapter(new OficinasAdapter(oficinas));

            RecyclerView rvRequisitos = getView().findViewById(R.id.lista_requisitos);



            rvRequisitos.setLayoutManager(new LinearLayoutManager(getActivity()));
            LinearLayoutManager layoutManagerReq = ((LinearLayoutManager) rvRequisitos.getLayoutManager());
            layoutManagerReq.setOrientation(RecyclerView.VERTICAL);
            // Takes the orientation from the office list's manager, which is also vertical, so
            // both lists get the same kind of divider.
            DividerItemDecoration divider = new DividerItemDecoration(rvRequisitos.getContext(), layoutManager.getOrientation());
            rvRequisitos.addItemDecoration(divider);
            rvRequisitos.setAdapter(new RequisitosAdapter(requisitos));

            // The link text is set here, and its click is handled by this fragment's onClick.
            TextView tvLiga = getView().findViewById(R.id.liga_tramite);
            tvLiga.setText(R.string.ver_informacion_completa);
            tvLiga.setOnClickListener(this);

        }
    }

    public void openUrl(String url)
    {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // resolveActivity returns null when no installed app can handle the address; in that case
        // nothing is started, which avoids an ActivityNotFoundException.
        if(intent.resolveActivity(getActivity().getPackageManager()) != null)
        {
            startActivity(intent);
        }
    }

    public void setColor(int color)
    {
        this.color = color;
    }
    /**
     * Both setters only store values. fillViews applies them when onActivityCreated runs, so a
     * later call does not refresh a screen that is already built.
     */
    public void setTramite(Tramite tramite)
    {
        this.tramite = tramite;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tramite, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // fillViews needs the view inflated by onCreateView, which is why it runs here rather than
        // in an earlier callback.
        fillViews();

        getResources().getDisplayMetrics();
    }

    /**
     * Shows each office's place name and opens OficinaActivity for the tapped row, using the
     * fragment's activity both to inflate rows and to start the screen.
     */
    private class OficinasAdapter extends RecyclerView.Adapter<OficinasAdapter.ViewHolder>
    {
        private List<Oficina> oficinas;

        public OficinasAdapter(List<Oficina> oficinas) {
            this.oficinas = oficinas;
        }

        public class ViewHolder extends RecyclerView.ViewHolder
        {
            public TextView nombre;


            public ViewHolder(View itemView) {
                super(itemView);
                this.nombre = itemView.findViewById(R.id.nombre);


            }
        }

        @Override
        public int getItemCount() {
            return oficinas.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

                    holder.nombre.setText(oficinas.get(position).getLugar());
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(TramiteFragment.this.getActivity(), OficinaActivity.class);
                            // The Oficina object travels as an extra, so its class must be
                            // Serializable or Parcelable for putExtra to accept it. position was
                            // captured at bind time, and the adapter never replaces its list.
                            intent.putExtra("oficina", oficinas.get(position));
                            TramiteFragment.this.startActivity(intent);
                            // Keeps the transition call from running on a fragment that was
                            // detached after startActivity.
                            if (TramiteFragment.this.getActivity() == null) return;
                            TramiteFragment.this.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
                        }
                    });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(TramiteFragment.this.getActivity()).inflate(R.layout.fila_oficina, parent, false);
            return new ViewHolder(view);
        }
    }

    /**
     * Shows each requirement's name and description and, when copies are required, a formatted
     * presentation line.
     */
    private class RequisitosAdapter extends RecyclerView.Adapter<RequisitosAdapter.ViewHolder> {

        private List<Requisito> requisitos;

        public RequisitosAdapter(List<Requisito> requisitos) {
            this.requisitos = requisitos;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView requisito;
            TextView descripcion;
            TextView presentacion;


            public ViewHolder(View itemView) {
                super(itemView);
                this.requisito = itemView.findViewById(R.id.requisito);
                this.descripcion = itemView.findViewById(R.id.descripcion);
                this.presentacion = itemView.findViewById(R.id.presentacion);

            }
        }

        @Override
        public int getItemCount() {
            return requisitos.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.requisito.setText(requisitos.get(position).getRequisito());
            holder.descripcion.setText(requisitos.get(position).getDescripcion());
            int copias =requisitos.get(position).getCopias();
            // Zero copies hides the presentation line; a recycled holder is shown again.
            if(copias != 0) {
                holder.presentacion.setVisibility(View.VISIBLE);
                // The presentacion_requisito format string receives the presentation first and the
                // number of copies second.
                holder.presentacion.setText(String.format(TramiteFragment.this.getResources().getString(R.string.presentacion_requisito), requisitos.get(position).getPresentacion(), requisitos.get(position).getCopias()));
            }
            else
            {
                holder.presentacion.setVisibility(View.GONE);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(TramiteFragment.this.getActivity()).inflate(R.layout.fila_requisito, parent, false);
            return new ViewHolder(view);
        }
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        switch(id)
        {
            case R.id.liga_tramite:
                // The tramite id is inserted into the liga_tramite format string, and the
                // resulting address is handed to openUrl.
                String liga = String.format(getResources().getString(R.string.liga_tramite), tramite.getId());
                openUrl(liga);
                break;
        }
    }
}
