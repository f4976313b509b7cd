/*
 * Fetches the session's procedures through the API DAO factory and shows them grouped by agency in
 * a sectioned RecyclerView. The load callback hides the progress bar and rebuilds a map from
 * agency to procedures plus a new adapter with one section per map key. A tapped item in a section
 * calls back into the fragment, which implements ClickListener, passing the section title and the
 * adapter-wide position. The fragment converts that position to a position inside the section,
 * takes the procedure id from the map and opens TramiteActivity. Sections follow HashMap iteration
 * order.
 */
package mx.gob.taltetra.seguimientomovil.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mx.gob.taltetra.seguimientomovil.R;
import mx.gob.taltetra.seguimientomovil.TramiteActivity;
import mx.gob.taltetra.seguimientomovil.data.ApiDaoFactory;
import mx.gob.taltetra.seguimientomovil.data.ClickListener;
import mx.gob.taltetra.seguimientomovil.data.DAOFactory;
import mx.gob.taltetra.seguimientomovil.model.Tramite;

public class TramitesMasBuscadosFragment extends Fragment implements ClickListener {
    /**
     * Rebuilt on every load. onItemClick uses it to turn adapter positions into positions within a
     * section.
     */
    private SectionedRecyclerViewAdapter adapter;
    /**
     * Maps each agency name to its procedures in load order. Each key also serves as the title of
     * its section.
     */
    private Map<String, List<Tramite>> tramitesPorDependencia;
    /**
     * Sections stored under their build index 0..n-1. Each rebuild writes again from index 0.
     */
    private SparseArray<Section> secciones = new SparseArray<Section>();

    /**
     * Load callback. It hides the spinner before building the sections.
     */
    private void onTramitesLoaded(final ProgressBar progreso, List<Tramite> tramites) {
        Log.d("FLUX", "Tramites " + tramites.size());
        progreso.setVisibility(View.GONE);
        mostrarSecciones(tramites);
    }

    private void mostrarSecciones(List<Tramite> tramites) {
        View view = getView();
        // When the view is gone as the callback arrives, nothing is rebuilt and the previous map
        // and adapter stay.
        if(view != null) {
            tramitesPorDependencia = new HashMap<String, List<Tramite>>();
            adapter = new SectionedRecyclerViewAdapter();

            for(Tramite tramite: tramites) {
                String dependencia = tramite.getDependencia();
                Log.d("FLUX", "Dep " + dependencia);

                // The first procedure of an agency creates its list. Example: A1, B1, A2 gives {A:
                // [A1, A2], B: [B1]}. A null agency is also accepted as a HashMap key.
                if(tramitesPorDependencia.get(dependencia) == null) {
                    tramitesPorDependencia.put(dependencia, new ArrayList<Tramite>());
                }

                tramitesPorDependencia.get(dependencia).add(tramite);
            }

            int i = 0;
            // HashMap iteration order is unspecified, so section order on screen is neither
            // alphabetical nor load order.
            for(String dependencia: tramitesPorDependencia.keySet()) {
                Seccion seccion = new Seccion(dependencia, tramitesPorDependencia.get(dependencia), this);
                secciones.put(i, seccion);

                adapter.addSection(seccion);
                i++;
            }

            RecyclerView lista_tramites = view.findViewById(R.id.lista_tramites);
            lista_tramites.setLayoutManager(new LinearLayoutManager(getActivity()));
            lista_tramites.setAdapter(adapter);
        }
    }

    private void cargarTramites() {
        DAOFactory factory = new ApiDaoFactory(getActivity());
        Log.d("TEST", "Factory");

        // getView() must be non-null, which holds when this is called from onActivityCreated.
        final ProgressBar progreso = getView().findViewById(R.id.progreso);
        progreso.setVisibility(View.VISIBLE);
        // The result arrives later through the callback, which hides the captured progress bar.
        factory.fetchTramitesSesion(tramites -> onTramitesLoaded(progreso, tramites));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tramites_mas_buscados, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("SESION", "busqueda fragment");
        // The retained instance keeps its fields across configuration changes. onActivityCreated
        // still runs for each new view, so the data is fetched again.
        setRetainInstance(true);

        cargarTramites();
    }

    /**
     * One section per agency. The header uses fila_seccion to show the title and each item uses
     * fila_descripcion to show one procedure name.
     */
    private class Seccion extends Section {
        private String titulo;
        private List<Tramite> tramites;
        private ClickListener listener;

        private Seccion(String titulo, List<Tramite> tramites, ClickListener listener) {
            super(SectionParameters.builder().itemResourceId(R.layout.fila_descripcion).headerResourceId(R.layout.fila_seccion).build());
            this.titulo = titulo;
            this.tramites = tramites;
            this.listener = listener;
        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new HeaderViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder)holder;
            headerHolder.title.setText(this.titulo);
        }

        @Override
        public int getContentItemsTotal() {
            return this.tramites.size();
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemViewHolder itemHolder = (ItemViewHolder)holder;
            TextView descripcion = itemHolder.descripcion;
            // position here is already relative to this section's list.
            descripcion.setText(this.tramites.get(position).getTramite());

            itemHolder.itemView.setOnClickListener((View v) -> {
                onItemClick((ItemViewHolder)holder, v);
            });
        }

        private void onItemClick(ItemViewHolder holder, View view) {
            // Passes the adapter-wide position, which counts the headers and items of every
            // section. Example: section A has a header and two items, then B follows; B's first
            // item is at adapter position 4, and getPositionInSection(4) is 0.
            listener.onItemClick(titulo, holder.getAdapterPosition());
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView descripcion;

        public ItemViewHolder(View itemView) {
            super(itemView);
            descripcion = itemView.findViewById(R.id.descripcion);
        }
    }

    /**
     * The index is adapter-wide. adapter.getPositionInSection maps it to a position within the
     * section of that agency.
     */
    @Override
    public void onItemClick(String dependencia, int index) {
        Intent intent = new Intent(getActivity(), TramiteActivity.class);
        // The section was created with the map key as its titulo, so this lookup reaches the same
        // list the section displays.
        intent.putExtra("id_tramite", tramitesPorDependencia.get(dependencia).get(adapter.getPositionInSection(index)).getId());
        startActivity(intent);

        if(getActivity() != null) {
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
        }
    }
}
