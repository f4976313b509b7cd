/*
 * Shows a vertical list of tramites supplied by the host and narrows it as the user types in a
 * toolbar SearchView. onActivityCreated enables the options menu and builds the adapter.
 * onCreateOptionsMenu then inflates the search item and registers this fragment as its query
 * listener, so each text change goes to the adapter's Filter, which swaps in the matching subset.
 * Tapping a row finds the matching tramite by id and opens TramiteActivity; the soft keyboard is
 * hidden on pause, stop and destroy.
 */
package mx.gob.taltetra.seguimientomovil.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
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

/**
 * Searchable list of tramites. setTramites must be called before onActivityCreated runs, and the
 * search box filters by name without regard to case.
 */
public class TramitesBusquedaFragment extends Fragment implements SearchView.OnQueryTextListener {

    /**
     * The full list from setTramites. The adapter starts from it, and onItemClick searches it by
     * id.
     */
    private List<Tramite> tramites;
    /**
     * Created by setupList. onQueryTextChange uses it without a check, so it must exist before the
     * search view reports any text.
     */
    private TramitesAdapter adapter;

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Check if no view has focus:
        View currentFocusedView = activity.getCurrentFocus();
        // With no focused view, a new View is created so there is still something to ask for a
        // token. Because it is attached to no window, its token is null.
        if (currentFocusedView == null) {
            currentFocusedView = new View(activity);
        }
        inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(),
                0);
    }

    private void setupList(List<Tramite> tramites)
    {
        View view = getView();

        if(view != null) {
            RecyclerView rvTramites = view.findViewById(R.id.lista_tramites);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            rvTramites.setLayoutManager(layoutManager);
            // Each call makes a new adapter, which replaces the one the search filter was working
            // on.
            adapter = new TramitesAdapter(tramites);
            rvTramites.setAdapter(adapter);
        }

    }

    private void showTramites()
    {
        setupList(tramites);
    }

    public TramitesBusquedaFragment() {
        // Required empty public constructor
    }

    @Override
    public void onStop() {
        Log.d("FLUX","on stop");
        hideKeyboard(getActivity());
        super.onStop();
    }

    public void setTramites(List<Tramite> tramites)
    {
        this.tramites = tramites;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_busqueda_tramites, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);


        Log.d("FLUX","on activity created");
        showTramites();
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Filtering is asynchronous, so the list changes only once publishResults runs. Returning
        // false leaves the default suggestion behaviour to the SearchView.
        adapter.getFilter().filter(s);
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        Log.d("FLUX","Menu infalter");
        inflater.inflate(R.menu.busqueda_tramites,menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The action view is the appcompat SearchView declared for action_search in the menu
        // resource; the cast fails if the menu declares another class.
        SearchView searchView = (SearchView) searchItem.getActionView();

        // listening to search query text change
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public void onPause() {
        Log.d("FLUX","on pause");
        hideKeyboard(getActivity());
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.d("FLUX","on destroy");
        hideKeyboard(getActivity());
        super.onDestroy();
    }

    private class TramitesAdapter extends RecyclerView.Adapter<TramitesAdapter.ViewHolder> implements Filterable
    {
        private List<Tramite>items;
        /**
         * allItems keeps the unfiltered list, so every query is matched against all tramites and
         * not against the previous result. items is what is shown, and it starts as the same list.
         */
        private List<Tramite>allItems;
        private ValueFilter filter;

        private TramitesAdapter(List<Tramite> items) {
            this.items = items;
            this.allItems = items;
        }

        public class ViewHolder extends RecyclerView.ViewHolder
        {
            public TextView descripcion;


            public ViewHolder(View itemView) {
                super(itemView);
                this.descripcion = itemView.findViewById(R.id.descripcion);


            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        private void onItemClick(int position, View view)
        {
            // position indexes the currently shown, possibly filtered, items. The row's id is
            // therefore matched with equals against the fragment's full list to get the Tramite
            // object.
            Tramite tramite =  Predicate.findFirst(TramitesBusquedaFragment.this.tramites, new IPredicate<Tramite>() {
                @Override
                public boolean test(Tramite tramite) {
                    return tramite.getId().equals(items.get(position).getId());
                }
            });

            Intent intent = new Intent(TramitesBusquedaFragment.this.getActivity(), TramiteActivity.class);
            intent.putExtra("id_tramite",tramite.getId());
            // Every tramite opened from the search is shown with the app's principal color, sent
            // as an int extra.
            int color = TramitesBusquedaFragment.this.getResources().getColor(R.color.principal);
            intent.putExtra("color", color);
            TramitesBusquedaFragment.this.startActivity(intent);
            if(TramitesBusquedaFragment.this.getActivity() == null) return;
            TramitesBusquedaFragment.this.getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.hold);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            holder.descripcion.setText(items.get(position).getTramite());
            // The lambda keeps the position from bind time. notifyDataSetChanged after each filter
            // rebinds every row, so positions follow the current items.
            holder.itemView.setOnClickListener(view -> onItemClick(position, view));
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fila_descripcion,parent,false);
            return new ViewHolder(view);
        }

        @Override
        public Filter getFilter() {
            // A single ValueFilter is created on first use and reused for every query.
            if(filter == null)
            {
                filter = new ValueFilter();
            }

            return filter;
        }

        private class ValueFilter extends  Filter
        {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                FilterResults results = new FilterResults();

                Log.d("FLUX", charSequence.toString());
                // performFiltering runs on a worker thread, so it only builds a result and leaves
                // items untouched.
                if(charSequence.length() > 0)
                {
                    List<Tramite> filterList = new ArrayList<>();
                    for (int i = 0; i < allItems.size(); i++)
                    {
                        // Matching ignores case by upper-casing both sides: the query "lic"
                        // matches "Licencia" because "LICENCIA" contains "LIC". The order of
                        // allItems is kept.
                        if((allItems.get(i).getTramite().toUpperCase()).contains(charSequence.toString().toUpperCase()))
                        {
                            filterList.add(allItems.get(i));
                        }
                    }
                    results.count = filterList.size();
                    results.values = filterList;
                }
                else
                {
                    // An empty query returns the original list itself, not a copy.
                    results.count = allItems.size();
                    results.values = allItems;
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                Log.d("FLUX", charSequence.toString());
                // publishResults runs on the main thread, where replacing items and notifying the
                // RecyclerView is allowed.
                items = (List<Tramite>) filterResults.values;
                TramitesAdapter.this.notifyDataSetChanged();
            }
        }
    }

}
