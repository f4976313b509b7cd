/*
 * Shows four tappable images, each opening SeguimientoActivity with a different "tipo" extra from
 * 1 to 4 and a slide-up transition. The image fields are filled by ButterKnife in onCreateView.
 * onActivityCreated then sets the activity title, logs screen metrics and the bar sizes measured
 * by the three private helpers, and makes this fragment the click listener of all four images.
 * onCreateView must therefore run before onActivityCreated.
 */
package mx.gob.taltetra.seguimientomovil.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import mx.gob.taltetra.seguimientomovil.R;
import mx.gob.taltetra.seguimientomovil.SeguimientoActivity;

public class SeguimientoFragment extends Fragment implements View.OnClickListener{

    @BindView(R.id.ivRegistro)
    ImageView ivRegistro;
    @BindView(R.id.ivCatastro)
    ImageView ivCatastro;
    @BindView(R.id.ivOrdenamiento)
    ImageView ivOrdenamiento;
    @BindView(R.id.ivPadronUnico)
    ImageView ivPadronUnico;


    public SeguimientoFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_seguimiento, container, false);
        // Binding has to happen right after inflation, because onActivityCreated reads these
        // fields, and they stay null until this call runs.
        ButterKnife.bind(this,view);
        return view;
    }

    // Distance between the top of the visible frame and the top of the content view
    private int getStatusBarHeight()
    {
        // Needs the fragment to be attached, because it reads the activity's window; the top edge
        // of the visible display frame is measured in pixels.
        Rect rectangle = new Rect();
        Window window = getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight = rectangle.top;
        int contentViewTop =
                window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        int titleBarHeight = contentViewTop - statusBarHeight;
        return titleBarHeight;
    }

    private int getActionBarSize()
    {
        // Resolves the theme's actionBarSize attribute to pixels, falling back to 0 if the theme
        // does not define it. The TypedArray is recycled right after reading because it is a
        // pooled object that must be returned.
        TypedArray actionbarSizeTypedArray = getContext().getTheme().
                obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int h = (int) actionbarSizeTypedArray.getDimension(0, 0);
        actionbarSizeTypedArray.recycle();
        return h;
    }

    private int  getNavigationBarHeight()
    {
        Resources resources = getResources();
        // Looks up the platform's own dimension by name. getIdentifier returns 0 when no such
        // resource exists, so on those devices the height is reported as 0.
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android"); if (resourceId > 0)
        {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        getActivity().setTitle(R.string.seguimiento);
        Log.d("FLUX", "densityDpi " + dm.densityDpi);
        Log.d("FLUX", "density " + dm.density);
        Log.d("FLUX", "scaledDensity " + dm.scaledDensity);

        int statusBar = getStatusBarHeight();
        int navigationBar = getNavigationBarHeight();
        int actionBar = getActionBarSize();
        Log.d("FLUX", "status bar " + statusBar);
        Log.d("FLUX", "action bar " + actionBar);
        Log.d("FLUX", "navigation bar " + navigationBar);

        // Subtracts the navigation bar, the action bar and three fixed dp heights (56, 48 and 20),
        // each converted to pixels and truncated on its own. Example at density 2.0 with
        // heightPixels 1920, a navigation bar of 96 and an action bar of 112: 1920 - 96 - 112 -
        // 112 - 96 - 40 = 1464, and one third of that is 488.
        int altoReal = dm.heightPixels - navigationBar - actionBar - (int) (56 * dm.density) - (int) ((48 * dm.density)) - (int) ((20 * dm.density));
        Log.d("FLUX", "alto real " + altoReal);
        Log.d("FLUX", "alto imagen " + (altoReal / 3));

        // These fields hold values only after ButterKnife.bind in onCreateView; onClick tells the
        // four taps apart by view id.
        ivRegistro.setOnClickListener(this);
        ivCatastro.setOnClickListener(this);
        ivOrdenamiento.setOnClickListener(this);
        ivPadronUnico.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        Intent intent = null;
        switch(id)
        {
            case R.id.ivRegistro:
                intent = new Intent(getActivity(), SeguimientoActivity.class);
                intent.putExtra("tipo", 1);
                startActivity(intent);
                // startActivity has already run at this point; the check only keeps the transition
                // call below from running on a detached fragment.
                if(getActivity() == null) return;
                break;
            case R.id.ivCatastro:
                intent = new Intent(getActivity(), SeguimientoActivity.class);
                intent.putExtra("tipo", 2);
                startActivity(intent);
                if(getActivity() == null) return;
                break;
            case R.id.ivOrdenamiento:
                intent = new Intent(getActivity(), SeguimientoActivity.class);
                intent.putExtra("tipo", 3);
                startActivity(intent);
                if(getActivity() == null) return;
                break;
            case R.id.ivPadronUnico:
                intent = new Intent(getActivity(), SeguimientoActivity.class);
                intent.putExtra("tipo", 4);
                startActivity(intent);
                if(getActivity() == null) return;
                break;
            // Any other id returns before the transition, so such a click does nothing.
            default:
                return;
        }
        // Must follow startActivity so that the launch uses slide_in_bottom for the new screen and
        // hold for the current one, instead of the default animation.
        getActivity().overridePendingTransition(R.anim.slide_in_bottom,R.anim.hold);

    }
}
