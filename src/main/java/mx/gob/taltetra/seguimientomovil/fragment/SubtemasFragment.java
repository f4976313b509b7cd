/*
 * Shows one tema's header and a three-column grid of its subtemas, all driven by the fragment's
 * arguments. "id_tema" selects the subtemas from the local database through SqlDaoFactory, while
 * "tema", "color" and "imagen" fill the title, the header background and the picture. All of this
 * happens in onActivityCreated, after onCreateView has inflated the layout.
 */
package mx.gob.taltetra.seguimientomovil.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mx.gob.taltetra.seguimientomovil.R;
import mx.gob.taltetra.seguimientomovil.adapter.SubtemasAdapter;
import mx.gob.taltetra.seguimientomovil.data.SqlDaoFactory;
import mx.gob.taltetra.seguimientomovil.model.Subtema;
import mx.gob.taltetra.seguimientomovil.model.Tema;
import mx.gob.taltetra.seguimientomovil.view.GridSpacingItemDecoration;

public class SubtemasFragment extends Fragment {

    public SubtemasFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_subtemas, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The arguments must be set before the fragment is shown; nothing here supplies defaults
        // when they are missing.
        Bundle bundle = getArguments();
        SqlDaoFactory factory = new SqlDaoFactory(getActivity());
        Log.d("FLUX", "id tema " + bundle.getInt("id_tema"));
        // Only the id is used for the subtema lookup, so the description is a fixed text.
        Tema tema = new Tema(bundle.getInt("id_tema"), "descripcion");
        TextView tvTema = getView().findViewById(R.id.tema);
        tvTema.setText(bundle.getString("tema"));

        RelativeLayout layoutTema = getView().findViewById(R.id.layout_tema);
        layoutTema.setBackgroundColor(bundle.getInt("color"));

        ImageView ivImagenTema = getView().findViewById(R.id.imagen);
        // The picture is optional: without "imagen" the ImageView keeps what the layout gives it.
        // When present, the value is Base64 text that decodes to bytes of an encoded bitmap.
        if (bundle.getString("imagen") != null) {
            byte[] imagen = Base64.decode(bundle.getString("imagen"), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(imagen, 0, imagen.length);
            ivImagenTema.setImageBitmap(bitmap);
        }


        List<Subtema> subtemas = factory.findSubtemasByTema(tema);
        if (getView() != null) {
            RecyclerView rvList = getView().findViewById(R.id.lista);
            rvList.setLayoutManager(new GridLayoutManager(getActivity(),3));
            rvList.setHasFixedSize(true);

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // Spacing is 10 dp converted to pixels, for example 30 px at density 3.0; the 3
            // matches the grid's column count.
            GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(3,(int)(10 * displayMetrics.density), true);
            rvList.addItemDecoration(itemDecoration);
            rvList.setNestedScrollingEnabled(true);
            // The adapter gets the same Base64 image string as the header, along with the subtemas
            // and the activity.
            rvList.setAdapter(new SubtemasAdapter(subtemas,getActivity(),bundle.getString("imagen")));
        }
    }

}
