/*
 * Holds a header row's title TextView so an adapter finds it once per view, not on every bind.
 */
package mx.gob.taltetra.seguimientomovil.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import mx.gob.taltetra.seguimientomovil.R;

final class HeaderViewHolder extends RecyclerView.ViewHolder {

    final TextView title;

    HeaderViewHolder(View header) {
        super(header);
        title = header.findViewById(R.id.tvTitle);
    }
}
