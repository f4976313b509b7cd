/*
 * Binds Tema items to square tiles, two per screen width. At construction it reads the Firebase
 * Remote Config value "temas", parses it with Gson as a JSON list of ImagenTramite, and indexes
 * the list by id. When that map holds the tema, its tile shows its decoded Base64 image and its
 * configured color; otherwise the color comes from the colores array and no image is shown. Tapping
 * a tile opens SubtemasActivity with the tema's id, name and int color, plus its Base64 image when
 * there is one. The context must be a MainActivity for the transition call.
 */
package mx.gob.taltetra.seguimientomovil.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mx.gob.taltetra.seguimientomovil.MainActivity;
import mx.gob.taltetra.seguimientomovil.R;
import mx.gob.taltetra.seguimientomovil.SubtemasActivity;
import mx.gob.taltetra.seguimientomovil.model.ImagenTramite;
import mx.gob.taltetra.seguimientomovil.model.Tema;

public class TemasAdapter extends RecyclerView.Adapter<TemasAdapter.TemasHolder>
{

    private List<Tema> temas;
    private String TAG = "FLUX";
    private Context context;
    /**
     * This is null when the remote value is STRING_TOO_LARGE or parses to null; that null, like a
     * tema missing from it, decides which binding branch runs.
     */
    private Map<Integer,ImagenTramite> imagenes;
    private String[] colors;
    public TemasAdapter(List<Tema> temas, Context context)
    {
        this.temas = temas;
        this.context = context;
        // obtiene las imágenes del remote config
        imagenes = loadImagenes();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        Log.d(TAG,"Desnity "+displayMetrics.density);
        Log.d(TAG,"Desnity dpi "+displayMetrics.densityDpi);
        Log.d(TAG,"scaled Desnity "+displayMetrics.scaledDensity);
        Log.d(TAG,"xdpi "+displayMetrics.xdpi);
        TypedArray typedArray = context.getResources().obtainTypedArray(R.array.colores);
        colors = new String[typedArray.length()];
        for (int index = 0; index < typedArray.length(); index++)
            colors[index] = typedArray.getString(index);
        typedArray.recycle();
    }

    private Map<Integer,ImagenTramite> loadImagenes()
    {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        String temasJson = remoteConfig.getString("temas");
        Log.d("FLUX","imagenes------"+temasJson+"-------");
        Gson gson = new Gson();
        // A value equal to STRING_TOO_LARGE skips parsing and leaves the map null.
        if(!temasJson.equals("STRING_TOO_LARGE"))
        {
            // The anonymous TypeToken keeps the generic element type, so Gson builds ImagenTramite
            // objects rather than generic maps.
            List<ImagenTramite> images = gson.fromJson(temasJson, new TypeToken<List<ImagenTramite>>() {}.getType());
            if(images != null)
            {
                Log.d("FLUX", "SIZE ------------ " + images.size());
                // crea el mapa de las imágenes con su id
                Map<Integer, ImagenTramite> mapa = new HashMap<>();
                // saca todas las imágenes de los tramites
                for (ImagenTramite imagenTramite : images)
                    mapa.put(imagenTramite.getId(),imagenTramite);
                // If two entries share an id, the later one in the list wins.
                return mapa;
            }
        }
        return null;
    }
    @Override
    public void onBindViewHolder(TemasHolder holder, final int position)
    {
        // A tema without an entry in the map takes the palette color, as when there is no map.
        if(imagenes != null && imagenes.get(temas.get(position).getId()) != null)
        {
            byte[] decodedString = Base64.decode(imagenes.get(temas.get(position).getId()).getImagen(), Base64.DEFAULT);
            Log.d("FLUX","hex "+imagenes.get(temas.get(position).getId()).getColor());
            Log.d("FLUX","int "+Color.parseColor(imagenes.get(temas.get(position).getId()).getColor()));

            // decodeByteArray returns null for bytes it cannot decode, in which case
            // setImageBitmap leaves the ImageView empty.
            Bitmap bmp = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            holder.imagen.setImageBitmap(bmp);
            holder.nombre.setText(temas.get(position).getDescripcion());
            // se pone el color de fondo de la vista
            holder.itemView.getBackground().setColorFilter(Color.parseColor(imagenes.get(temas.get(position).getId()).getColor()), PorterDuff.Mode.ADD);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, SubtemasActivity.class);
                    intent.putExtra("id_tema", temas.get(position).getId());
                    intent.putExtra("tema", temas.get(position).getDescripcion());
                    // The color is passed as an int from parseColor, unlike the string color that
                    // SubtemasAdapter sends onward.
                    intent.putExtra("color", Color.parseColor(imagenes.get(temas.get(position).getId()).getColor()));
                    // The Base64 text itself is forwarded, not the decoded bitmap.
                    intent.putExtra("imagen", imagenes.get(temas.get(position).getId()).getImagen());
                    context.startActivity(intent);
                    if (context != null) {
                        ((MainActivity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
                    }
                }
            });
        }else
            {
            // Fallback example: position 13 uses colors[3], the same modulo-10 cycle as
            // SubtemasAdapter.
            final String color = colors[position % 10];
            holder.imagen.setImageDrawable(null);
            holder.nombre.setText(temas.get(position).getDescripcion());
            // se pone el color de fondo de la vista
            holder.itemView.getBackground().setColorFilter(Color.parseColor(color), PorterDuff.Mode.ADD);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, SubtemasActivity.class);
                    intent.putExtra("id_tema", temas.get(position).getId());
                    intent.putExtra("tema", temas.get(position).getDescripcion());
                    intent.putExtra("color", Color.parseColor(color));
                    context.startActivity(intent);
                    if (context != null) {
                        ((MainActivity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
                    }
                }
            });
        }
    }

    @Override
    public TemasHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fila_tema, parent, false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // 30/2 is integer division, giving a margin of 15 density-independent units.
        float size = 30/2;
        // Example: 1080 px at density 3 gives 540 - 45 = 495 px.
        params.width = (int) ((metrics.widthPixels  / 2 ) - (size*metrics.density));
        // The height uses the same formula as the width, so the tiles are always square.
        params.height = (int) ((metrics.widthPixels  / 2)- (size*metrics.density));
        view.setLayoutParams(params);
        return new TemasHolder(view);
    }

    @Override
    public int getItemCount() {
        return temas.size();
    }

    /**
     * Caches the image and name views that each bind fills in.
     */
    class TemasHolder extends RecyclerView.ViewHolder{

        private ImageView imagen;
        private TextView nombre;
        public TemasHolder(View itemView) {
            super(itemView);
            imagen = itemView.findViewById(R.id.iv_tema);
            nombre = itemView.findViewById(R.id.nombre);
        }
    }
}
