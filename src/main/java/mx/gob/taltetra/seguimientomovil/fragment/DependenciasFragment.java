/*
 * Shows the dependencies as a two-column grid of square colored tiles and opens TramitesActivity
 * for the tile tapped. In onActivityCreated the color resource array is read into colors first,
 * then the list is taken from the host MainActivity, or from the database under any other host;
 * when that returns null the grid stays empty.
 * The inner adapter reads colors while binding, so colors must be filled before any tile binds.
 * Each tap passes the dependency's id, name, trimmed sigla and tile color to the next screen as
 * intent extras.
 */
package mx.gob.taltetra.seguimientomovil.fragment;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mx.gob.taltetra.seguimientomovil.MainActivity;
import mx.gob.taltetra.seguimientomovil.R;
import mx.gob.taltetra.seguimientomovil.TramitesActivity;
import mx.gob.taltetra.seguimientomovil.data.SqlDaoFactory;
import mx.gob.taltetra.seguimientomovil.model.Dependencia;
import mx.gob.taltetra.seguimientomovil.view.GridSpacingItemDecoration;

public class DependenciasFragment extends Fragment {

    /**
     * Color strings that Color.parseColor must accept, loaded from R.array.colores and read by the
     * adapter for each tile.
     */
    private String[] colors;

    private void showDependencias(List<Dependencia> dependencias) {
        RecyclerView listaDependencias = getView().findViewById(R.id.lista_dependencias);

        // etiquetas cuadradas en dos columnas
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // 10 dp converted to pixels; with density 2.0 the spacing is 20 px.
        int margin = (int) (10 * displayMetrics.density);
        listaDependencias.addItemDecoration(new GridSpacingItemDecoration(2, margin, true));
        listaDependencias.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        listaDependencias.setAdapter(new DependenciasAdapter(dependencias));
    }

    private void loadDependencias() {
        if(getActivity() == null) return;
        // MainActivity holds the list; any other host reads it from the database.
        List<Dependencia> dependencias = getActivity() instanceof MainActivity
                ? ((MainActivity)getActivity()).getDependencias() : new SqlDaoFactory(getActivity()).findAllDependencias();

        if(dependencias != null) {
            showDependencias(dependencias);
        }
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        setHasOptionsMenu(true);

        TypedArray typedArray = getResources().obtainTypedArray(R.array.colores);
        colors = new String[typedArray.length()];
        // Copies every entry into a plain array so the TypedArray can be recycled right after.
        for(int i = 0; i < typedArray.length(); i++) {
            colors[i] = typedArray.getString(i);
        }
        typedArray.recycle();

        Log.d("TEST", "on activity created");
        loadDependencias();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dependencias, container, false);
    }

    private class DependenciasAdapter extends RecyclerView.Adapter<DependenciasAdapter.ViewHolder> {

        private List<Dependencia> dependencias;

        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView descripcion, siglas;

            public ViewHolder(View view) {
                super(view);

                descripcion = view.findViewById(R.id.descripcion);
                siglas = view.findViewById(R.id.siglas);
            }
        }

        public DependenciasAdapter(List<Dependencia> dependencias) {
            this.dependencias = dependencias;
        }

        @Override
        public DependenciasAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fila_dependencia, parent, false);

            // etiqueta cuadrada
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // Half the screen width minus 15 dp, used for both sides so the tile is square; a 1080
            // px wide screen at density 3.0 gives 540 - 45 = 495 px.
            params.width  = (int)((displayMetrics.widthPixels / 2) - 15.0F * displayMetrics.density);
            params.height = (int)((displayMetrics.widthPixels / 2) - 15.0F * displayMetrics.density);
            itemView.setLayoutParams(params);

            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(DependenciasAdapter.ViewHolder holder, final int position) {
            // color tomado de la lista según la posición
            final String color = colors[position % 10];
            // position % 10 cycles through the first ten colors, so colors needs at least ten
            // entries; position 13 takes colors[3]. ADD mode adds the chosen color onto the tile
            // background.
            holder.itemView.getBackground().setColorFilter(Color.parseColor(color), PorterDuff.Mode.ADD);

            holder.descripcion.setText(dependencias.get(position).getNombre());
            // Drops the first four characters of the sigla, so every sigla needs at least four
            // characters or substring throws.
            holder.siglas.setText(dependencias.get(position).getSigla().substring(4));
            // position is final and captured at bind time, so the listener reads the item that sat
            // at that index when the tile was bound.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // muestra los trámites de la dependencia seleccionada
                    int id_dependencia = dependencias.get(position).getId();
                    SqlDaoFactory sqlDaoFactory = new SqlDaoFactory(getActivity());

                    sqlDaoFactory.findTramitesByDependencia(id_dependencia);
                    Intent intent = new Intent(getActivity(), TramitesActivity.class);
                    // TramitesActivity receives the id, the tile's color string, the name and the
                    // same trimmed sigla shown on the tile.
                    intent.putExtra("id_dependencia", dependencias.get(position).getId());
                    intent.putExtra("color", color);
                    intent.putExtra("dependencia", dependencias.get(position).getNombre());
                    intent.putExtra("siglas", dependencias.get(position).getSigla().substring(4));
                    startActivity(intent);
                    // Replaces the default transition with a slide in from the right while the
                    // current screen holds.
                    if(getActivity() != null) {
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return dependencias.size();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
