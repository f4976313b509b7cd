/*
 * Supplies the three fixed pages of a ViewPager2 hosted by the given activity: position 0 shows
 * themes, 1 dependencies and 2 the most-searched tramites. Each page creation also logs a
 * select-content analytics event for that list.
 */
package mx.gob.taltetra.seguimientomovil.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import mx.gob.taltetra.seguimientomovil.fragment.DependenciasFragment;
import mx.gob.taltetra.seguimientomovil.fragment.TemasFragment;
import mx.gob.taltetra.seguimientomovil.fragment.TramitesMasBuscadosFragment;
import mx.gob.taltetra.seguimientomovil.util.Analytics;

public class PagerAdapter extends FragmentStateAdapter
{
    FragmentActivity activity;

    public PagerAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
        activity = fragmentActivity;
    }

    @Override
    public int getItemCount() {
        // This count must stay in step with the cases in createFragment, which has no page beyond
        // position 2.
        return 3;
    }

    @Override
    public Fragment createFragment(int position) {
        switch (position){
            case 0:
                // The event is logged whenever ViewPager2 creates the page, which can happen again
                // after a page is destroyed, not only when a tab is chosen.
                Analytics.logSelectContent(activity, "Consulta", "Temas", "Lista");
                return new TemasFragment();
            case 1:
                Analytics.logSelectContent(activity, "Consulta", "Dependencias", "Lista");
                return new DependenciasFragment();
            case 2:
                Analytics.logSelectContent(activity, "Consulta", "MasBuscados", "Lista");
                return new TramitesMasBuscadosFragment();
        }
        return null;
    }
}
