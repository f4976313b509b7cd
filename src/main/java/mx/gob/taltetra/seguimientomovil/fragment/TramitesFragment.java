/*
 * Shows a header for a topic and a vertical list of procedures, all taken from values passed
 * through the setters. The setters must run before onActivityCreated, which reads them.
 * onActivityCreated fills the header from either a Base64 image or an agency name and acronym,
 * then builds the list. The inner adapter can narrow the rows with a case-insensitive text filter.
 * Tapping a row finds the same procedure by id in the full list and opens TramiteActivity with its
 * id and the parsed theme color.
 */
package mx.gob.taltetra.seguimientomovil.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import mx.gob.taltetra.seguimientomovil.R;
import mx.gob.taltetra.seguimientomovil.TramiteActivity;
import mx.gob.taltetra.seguimientomovil.model.Tramite;
import mx.gob.taltetra.seguimientomovil.util.IPredicate;
import mx.gob.taltetra.seguimientomovil.util.Predicate;

public class TramitesFragment extends Fragment {
    /**
     * Full list from setTramites. The adapter displays it and row clicks search it by id.
     */
    private List<Tramite> tramites;
    private String tema;
    /**
     * Base64 image text. When it is non-empty it takes precedence over the agency header.
     */
    private String imagenTema;
    /**
     * Color string given to Color.parseColor for both the header band and the intent extra.
     * Color.parseColor throws IllegalArgumentException on a string it does not recognise.
     */
    private String colorTema;
    private String dependencia;
    private String siglas;

    /**
     * Does nothing when the view is gone. Otherwise it attaches a vertical layout manager and a
     * new adapter on each call, so any filter on an earlier adapter is lost.
     */
    private void mostrarTramites(List<Tramite> tramites) {
        View view = getView();
        if(view != null) {
            RecyclerView lista_tramites = view.findViewById(R.id.lista_tramites);
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            lista_tramites.setLayoutManager(llm);

            TramitesAdapter adapter = new TramitesAdapter(tramites);
            lista_tramites.setAdapter(adapter);
        }
    }

    private void cargarTramites() {
        mostrarTramites(tramites);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tramites, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        TextView tema_view = getView().findViewById(R.id.tema);
        tema_view.setText(tema);

        // Only one header branch runs. A non-empty image wins, and the agency band is used only
        // when the image is null or empty. With neither, both layouts keep the visibility set in
        // the XML.
        if(imagenTema != null && !imagenTema.equals("")) {
            RelativeLayout layout_imagen_tema = getView().findViewById(R.id.layout_tema);
            layout_imagen_tema.setVisibility(View.VISIBLE);
            layout_imagen_tema.setBackgroundColor(Color.parseColor(colorTema));

            ImageView imagen_tema = getView().findViewById(R.id.imagen);
            imagen_tema.setVisibility(View.VISIBLE);
            // Base64.decode throws IllegalArgumentException on malformed input.
            // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, which leaves
            // the ImageView empty.
            byte[] decodedString = Base64.decode(imagenTema, Base64.DEFAULT);
            Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            imagen_tema.setImageBitmap(decodedBitmap);
        }
        else if(dependencia != null && !dependencia.equals("")) {
            RelativeLayout layout_dependencia = getView().findViewById(R.id.layout_dependencia);
            layout_dependencia.setVisibility(View.VISIBLE);
            layout_dependencia.setBackgroundColor(Color.parseColor(colorTema));

            TextView sigla_view = getView().findViewById(R.id.siglas);
            sigla_view.setText(siglas);
            TextView dependencia_view = getView().findViewById(R.id.dependencia);
            dependencia_view.setText(dependencia);
        }

        cargarTramites();
    }

    /**
     * originalItems keeps the unfiltered list and items holds the rows on screen. Both start as
     * the same reference, and only publishResults points items at another list.
     */
    private class TramitesAdapter extends RecyclerView.Adapter<TramitesAdapter.ViewHolder> implements Filterable {
        private List<Tramite> originalItems;
        private List<Tramite> items;
        private ValueFilter filter;

        public TramitesAdapter(List<Tramite> items) {
            this.items = items;
            this.originalItems = items;
        }

        @Override
        public TramitesAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
            View itemView = layoutInflater.inflate(R.layout.fila_descripcion, viewGroup, false);

            return new TramitesAdapter.ViewHolder(itemView);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView descripcion;

            public ViewHolder(View itemView) {
                super(itemView);
                descripcion = itemView.findViewById(R.id.descripcion);
            }
        }

        @Override
        public void onBindViewHolder(TramitesAdapter.ViewHolder viewHolder, int i) {
            // Position i indexes the displayed list, which may be a filtered subset.
            viewHolder.descripcion.setText(items.get(i).getTramite());

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Maps the clicked row back to the fragment's full list by id. The result is
                    // used without a null check, so the id is expected to be present there, as it
                    // is when the adapter was built from that same list.
                    Tramite tramiteAux = Predicate.findFirst(tramites, new IPredicate<Tramite>() {
                        @Override
                        public boolean test(Tramite tramite) {
                            return tramite.getId() == TramitesAdapter.this.items.get(i).getId();
                        }
                    });

                    Intent intent = new Intent(getActivity(), TramiteActivity.class);
                    intent.putExtra("id_tramite", tramiteAux.getId());
                    // Sends the color as the parsed int, not as the string.
                    intent.putExtra("color", Color.parseColor(colorTema));
                    startActivity(intent);

                    // Applies slide_in_right as the enter animation and hold as the exit
                    // animation. The call is skipped when the fragment has no activity.
                    if(getActivity() != null) {
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
                    }
                }
            });
        }

        @Override public int getItemCount() {
            return items.size();
        }

        @Override
        public Filter getFilter() {
            // Created on first request and reused for every later query.
            if(filter == null) {
                filter = new ValueFilter();
            }
            return filter;
        }

        private class ValueFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                FilterResults results = new FilterResults();
                // Matching is a case-insensitive substring test on getTramite(), keeping the order
                // of originalItems. Example: the query "lic" becomes "LIC" and matches "Licencia",
                // which becomes "LICENCIA".
                if(text != null && text.length() > 0) {
                    List<Tramite> filterList = new ArrayList<Tramite>();
                    for(int i = 0; i < originalItems.size(); i++) {
                        if((originalItems.get(i).getTramite().toUpperCase()).contains(text.toString().toUpperCase())) {
                            filterList.add(originalItems.get(i));
                        }
                    }
                    results.count = filterList.size();
                    results.values = filterList;
                }
                else {
                    // A null or empty query restores the full unfiltered list.
                    results.count = originalItems.size();
                    results.values = originalItems;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter runs performFiltering on a worker thread and publishResults on the UI
                // thread. Swapping items here and then notifying keeps the list and the
                // RecyclerView in step.
                items = (List<Tramite>)results.values;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Each setter stores its value as given. It affects the screen only if called before
     * onActivityCreated reads it.
     */
    public void setTramites(List<Tramite> tramites) {
        this.tramites = tramites;
    }

    public void setTema(String tema) {
        this.tema = tema;
    }

    public void setImagenTema(String imagenTema) {
        this.imagenTema = imagenTema;
    }

    public void setColorTema(String colorTema) {
        this.colorTema = colorTema;
    }

    public void setDependencia(String dependencia) {
        this.dependencia = dependencia;
    }

    public void setSiglas(String siglas) {
        this.siglas = siglas;
    }
}
