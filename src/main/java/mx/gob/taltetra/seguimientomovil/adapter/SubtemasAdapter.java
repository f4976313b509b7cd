/*
 * Binds a list of Subtema items to tiles about a third of the screen wide, each tinted with a
 * color cycled from the colores array resource. Tapping a tile opens TramitesActivity filtered by
 * that subtema. It passes the subtema's id and name, the theme image URL given at construction,
 * and the tile color as a string. The host must be a SubtemasActivity, because the constructor
 * casts to it.
 */
package mx.gob.taltetra.seguimientomovil.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mx.gob.taltetra.seguimientomovil.R;
import mx.gob.taltetra.seguimientomovil.SubtemasActivity;
import mx.gob.taltetra.seguimientomovil.TramitesActivity;
import mx.gob.taltetra.seguimientomovil.data.SqlDaoFactory;
import mx.gob.taltetra.seguimientomovil.model.Subtema;

public class SubtemasAdapter extends RecyclerView.Adapter<SubtemasAdapter.ViewHolder>
{
    private List<Subtema> subtemas;
    private SubtemasActivity activity;
    private String imagenUrl;
    /**
     * These are color strings copied from R.array.colores; binding indexes them modulo 10, so the
     * array needs at least ten entries.
     */
    private String[] colors;
    public SubtemasAdapter(List<Subtema> subtemas, Activity activity, String imagenUrl)
    {
        this.subtemas = subtemas;
        this.activity = (SubtemasActivity) activity;
        TypedArray typedArray = activity.getResources().obtainTypedArray(R.array.colores);
        colors = new String[typedArray.length()];
        for (int index = 0; index < typedArray.length(); index++)
            colors[index] = typedArray.getString(index);
        this.imagenUrl = imagenUrl;
        // The TypedArray is recycled only after every string has been copied out, because it can't
        // be read once recycled.
        typedArray.recycle();
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fila_subtema, parent, false);
        // se obtiene el ancho de la pantalla
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // le pone el tamaño según su densidad de pixeles
        ViewGroup.LayoutParams params = view.getLayoutParams();
        float size = 13;
        // Example: 1080 px wide at density 3 gives 1080/3 = 360, minus 13*3 = 39, for a width of
        // 321 px.
        params.width = (int) ((metrics.widthPixels / 3) - (size * metrics.density));
        double h = (metrics.widthPixels / 3) * 1.38;
        // Height is the third-width scaled by 1.38, less the same margin: 360*1.38 = 496.8, minus
        // 39, truncates to 457 px.
        params.height = (int) (h - (size * metrics.density));
        view.setLayoutParams(params);
        return new ViewHolder(view);

    }

    @Override
    public int getItemCount() {
        return subtemas.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        // Example: position 12 uses colors[2], so tile colors repeat every ten items.
        final String color = colors[position%10];
        holder.nombre.setText(subtemas.get(position).getDescripcion());
        // se pone el color de fondo de la vista
        holder.itemView.getBackground().setColorFilter(Color.parseColor(color), PorterDuff.Mode.ADD);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("FLUX","id subtema "+subtemas.get(position).getId());
                // The result of this query is not kept; TramitesActivity runs its own query from
                // the id extra.
                new SqlDaoFactory(activity).findTramitesBySubtema(subtemas.get(position));
                Log.d("FLUX","color subtema "+color);
                Intent intent = new Intent(activity, TramitesActivity.class);
                intent.putExtra("id_subtema",subtemas.get(position).getId());
                intent.putExtra("subtema",subtemas.get(position).getDescripcion());
                intent.putExtra("imagen",imagenUrl);
                // The color is sent as a string, which TramitesActivity reads with getStringExtra
                // and parses for its toolbar.
                intent.putExtra("color",color);
                activity.startActivity(intent);
                if(activity != null) {
                    // The slide-in pairs with the hold and slide-out-right animations that
                    // TramitesActivity plays on pause.
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
                }
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView nombre;
        public ViewHolder(View itemView)
        {
            super(itemView);
            nombre = itemView.findViewById(R.id.nombre);
        }
    }
}
