/*
 * Hosts a three-tab pager screen with its own toolbar and a search menu item. After the view is
 * inflated, onActivityCreated makes the layout's toolbar the activity's action bar, fills the
 * ViewPager2 from PagerAdapter and links it to the TabLayout so each tab gets a fixed title. The
 * options menu is rebuilt from busqueda, and selecting any item opens TramitesActivity with a
 * slide-in transition.
 */
package mx.gob.taltetra.seguimientomovil.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import mx.gob.taltetra.seguimientomovil.R;
import mx.gob.taltetra.seguimientomovil.TramitesActivity;
import mx.gob.taltetra.seguimientomovil.adapter.PagerAdapter;

public class ConsultaFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_consulta, container, false);
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // Without this the framework never calls onCreateOptionsMenu for this fragment, so the
        // search item would not appear.
        setHasOptionsMenu(true);

        // The host must be an AppCompatActivity, or the cast that installs this toolbar throws
        // ClassCastException.
        Toolbar toolbar = getView().findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        final ViewPager2 viewPager = getView().findViewById(R.id.viewPager);
        viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        final TabLayout tabLayout = getView().findViewById(R.id.tabs);
        PagerAdapter adapter = new PagerAdapter(getActivity());
        viewPager.setAdapter(adapter);
        // Titles are looked up by page position, so their order must match the pages PagerAdapter
        // creates; position 1 gets Dependencias.
        final String[] titles = {"Temas", "Dependencias", "Lo + Buscado"};
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                tab.setText(titles[position]);
            }
        }).attach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops items added by the activity or other fragments so only the busqueda menu shows.
        menu.clear();
        inflater.inflate(R.menu.busqueda, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item opens the search screen, whatever its id, and no extras are passed.
        Intent intent = new Intent(getActivity(), TramitesActivity.class);
        getActivity().startActivity(intent);
        if(getActivity() != null) {
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
        }
        return true;
    }

}
