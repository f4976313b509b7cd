/*
 * Contact screen whose two text links start outside apps: tapping the mail entry logs an analytics
 * event and opens a mail composer with recipient and subject from resources, and tapping the web
 * entry logs an event and opens a browser on a resource URL. The clicks are wired in
 * onActivityCreated, once the layout exists, with the fragment itself as the shared listener, and
 * onClick tells the two views apart by id. The fragment asks for an options menu only to clear it,
 * so the toolbar shows no items here.
 */
package mx.gob.taltetra.seguimientomovil.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import mx.gob.taltetra.seguimientomovil.R;
import mx.gob.taltetra.seguimientomovil.util.Analytics;

public class ContactoFragment extends Fragment implements  View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contacto, container, false);
    }

    public void sendEmail(String[] email, String subject) {
        // ACTION_SENDTO with a bare mailto: URI limits the handlers to mail apps; the recipients
        // go in EXTRA_EMAIL as an array.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, email);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // resolveActivity returns null when no installed app handles the intent; then nothing
        // starts instead of throwing ActivityNotFoundException.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    public void openUrl(String url) {
        Uri webpage = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        setHasOptionsMenu(true);

        final TextView correo = getView().findViewById(R.id.correo_tramites);
        TextView paginaWeb = getView().findViewById(R.id.pagina_web);
        correo.setOnClickListener(this);
        paginaWeb.setOnClickListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item, leaving this screen with no menu actions.
        menu.clear();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.correo_tramites:
                Analytics.logSelectContent(getActivity(), "Contacto", "Correo", "tramites@");
                sendEmail(new String[] {getResources().getString(R.string.correo_tramites)}, getResources().getString(R.string.asunto_correo));
                break;
            case R.id.pagina_web:
                Analytics.logSelectContent(getActivity(), "Contacto", "Página web", "Página web");
                openUrl(getResources().getString(R.string.pagina_web));
                break;
        }
    }

}
