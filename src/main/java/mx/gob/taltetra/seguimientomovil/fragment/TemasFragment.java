/*
 * Lists the temas held by the hosting MainActivity in a two-column grid, or reveals the "no data"
 * text when that activity has none. onActivityCreated enables the options menu and calls
 * loadTemas. loadTemas either hands the list to showTemas, which sets the adapter and spacing, or
 * shows the empty-state view.
 */
package mx.gob.taltetra.seguimientomovil.fragment;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mx.gob.taltetra.seguimientomovil.MainActivity;
import mx.gob.taltetra.seguimientomovil.R;
import mx.gob.taltetra.seguimientomovil.adapter.TemasAdapter;
import mx.gob.taltetra.seguimientomovil.model.Tema;
import mx.gob.taltetra.seguimientomovil.view.GridSpacingItemDecoration;

public class TemasFragment extends Fragment {

    public TemasFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_temas, container, false);
    }

    private void showTemas(List<Tema> temas)
    {
        Log.d("FLUX","SIZE ++++++++++++++++++ " + temas.size());
        TemasAdapter adapter = new TemasAdapter(temas, getContext());
        RecyclerView rvTemas = getView().findViewById(R.id.listaTemas);
        rvTemas.setAdapter(adapter);
        DisplayMetrics dm = getResources().getDisplayMetrics();

        // The 2 matches the grid's column count; spacing is 10 dp in pixels, for example 20 px at
        // density 2.0.
        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(2,(int) (10 * dm.density), true);
        rvTemas.addItemDecoration(itemDecoration);
        rvTemas.setNestedScrollingEnabled(true);
    }

    private void loadTemas()
    {
        if(getActivity() == null) return;
        // The host must be MainActivity or this cast throws. A null list means no data, while an
        // empty list still goes to showTemas and yields an empty grid.
        List<Tema> temas = ((MainActivity) getActivity()).getTemas();

        if(temas != null)
        {
            showTemas(temas);
        }
        else
        {
            TextView tvSinDatos = getView().findViewById(R.id.sin_datos);
            tvSinDatos.setVisibility(View.VISIBLE);
            Log.d("FLUX", "temas is null");
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets this fragment take part in the activity's options menu.
        setHasOptionsMenu(true);
        Log.d("FLUX", "Temas Fragment");
        loadTemas();
    }

}
