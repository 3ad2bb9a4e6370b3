/*
 * Shows a caller-supplied list of routes, one row per Rota with a bold "Rota:" label, and reuses
 * row views through a ViewHolder stored as the view's tag.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.selteren.cpmtracking.dasadomiciliar.R;
import br.com.selteren.cpmtracking.dasadomiciliar.model.rota.Rota;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.StringXmlUtils;

import java.util.List;

public class RotaAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<Rota> rotas;

    public RotaAdapter(Context context, List<Rota> rotas) {

        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The caller's list is kept as given, and the count, items and rows all read from it.
        this.rotas = rotas;
    }

    @Override
    public int getCount() {

        return rotas.size();
    }

    @Override
    public Object getItem(int i) {

        return rotas.get(i);
    }

    @Override
    public long getItemId(int i) {

        // The row id is the route's own id, not its position.
        return rotas.get(i).get_id();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        final Rota rota = rotas.get(i);

        final ViewHolder holder;

        // A new row is inflated only when no recycled view is offered. Otherwise the holder is
        // taken back from the tag set here.
        if(view == null) {

            view = inflater.inflate(R.layout.adapter_rota, null);

            holder = new ViewHolder();

            holder.textRota =  view.findViewById(R.id.textRota);

            view.setTag(holder);

        } else {

            holder = (ViewHolder) view.getTag();
        }

        // The label is made bold through HTML and the route text follows it.
        holder.textRota.setText(StringXmlUtils.getHtml("<b>Rota: </b>" + rota.getRota()));

        return view;
    }

    static class ViewHolder {

        private TextView textRota;
    }
}
