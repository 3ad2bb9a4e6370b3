/*
 * Lists the service points for one descId as rows. Each row shows the order number, address, time
 * window and an optional complement, with a background colored by point type. The list comes from
 * PontoModel once at construction. getView reuses row views through a tagged ViewHolder. On each
 * call it rebinds every field and both click listeners, and these pass the Ponto and its position
 * to ListenerAdapter.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.selteren.cpmtracking.dasadomiciliar.R;
import br.com.selteren.cpmtracking.dasadomiciliar.global.Global;
import br.com.selteren.cpmtracking.dasadomiciliar.model.ponto.Ponto;
import br.com.selteren.cpmtracking.dasadomiciliar.model.ponto.PontoModel;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.StringXmlUtils;

import java.util.List;

public class PontoAdapter extends BaseAdapter {

    private final ListenerAdapter mListener;
    private final Context mContext;
    private final LayoutInflater inflater;
    private final List<Ponto> mLista;

    public PontoAdapter(Context context, int descId, ListenerAdapter listenerAdapter) {

        this.mContext = context;
        this.mListener = listenerAdapter;
        // Read once; nothing in this adapter reloads it.
        this.mLista = PontoModel.getPontosAtendimento(context, descId);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mLista.size();
    }

    @Override
    public Object getItem(int i) {
        return mLista.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are the order number from getIdSol, the same value shown in the row title.
        return mLista.get(i).getIdSol();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        final Ponto mPonto = mLista.get(i);

        final ViewHolder holder;

        if (view == null) {

            view = inflater.inflate(R.layout.adapter_ponto, null);

            holder = new ViewHolder();

            holder.textNome = view.findViewById(R.id.textNome);
            holder.textEndereco = view.findViewById(R.id.textEndereco);
            holder.textJanela = view.findViewById(R.id.textJanela);
            holder.textComplemento = view.findViewById(R.id.textComplemento);
            holder.textSituacao = view.findViewById(R.id.textSituacao);
            holder.layoutPai = view.findViewById(R.id.layoutPai);

            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Each label is wrapped in HTML bold tags and turned into styled text by
        // StringXmlUtils.getHtml.
        holder.textNome.setText(StringXmlUtils.getHtml("<b>O.S: " + mPonto.getIdSol() + "</b>"));
        holder.textEndereco.setText(StringXmlUtils.getHtml("<b>Endereço: </b>" + mPonto.getEndereco() + " " + mPonto.getBairro() + " " + mPonto.getCidade()));
        holder.textJanela.setText(StringXmlUtils.getHtml("<b>Horário: </b>" + mPonto.getHrIniPrev()));

        // True when the complement is empty or "0": a complement of "0" hides the row and "B"
        // shows it. The text is set on the next line either way.
        boolean isComplementoVazio = !mPonto.getComplemento().equals("") && !mPonto.getComplemento().equals("0") ? false : true;
        holder.textComplemento.setVisibility(isComplementoVazio ? View.GONE : View.VISIBLE);
        holder.textComplemento.setText(StringXmlUtils.getHtml("<b>Complemento: </b>" + mPonto.getComplemento()));
        // The status line shows only while the point is in service.
        holder.textSituacao.setVisibility(mPonto.emAtendimento() ? View.VISIBLE : View.GONE);

        // An initial point gets the success color, a final point the danger color and any other
        // type the plain item color. The color is set on every bind because a recycled row keeps
        // its last background.
        switch (mPonto.getTipoPonto()) {

            case Global.TP_PONTO_INICIAL:

                holder.layoutPai.setBackgroundColor(mContext.getResources().getColor(R.color.adapterItemSuccess));
                break;

            case Global.TP_PONTO_FINAL:

                holder.layoutPai.setBackgroundColor(mContext.getResources().getColor(R.color.adapterItemDanger));
                break;

            default:
                holder.layoutPai.setBackgroundColor(mContext.getResources().getColor(R.color.adapterItem));
                break;
        }

        // Replaced on every bind so a recycled row reports its current item and position.
        view.setOnClickListener(view1 -> mListener.onClick(mPonto, i));

        view.setOnLongClickListener(view1 -> {

            mListener.onLongClick(mPonto, i);

            // Returning false leaves the long press unconsumed, so Android may still deliver the
            // click when the finger lifts, calling onClick after onLongClick.
            return false;
        });

        return view;
    }

    public interface ListenerAdapter {

        void onClick(Ponto mPonto, int position);

        void onLongClick(Ponto mPonto, int position);
    }

    private static class ViewHolder {

        private TextView textNome;
        private TextView textEndereco;
        private TextView textJanela;
        private TextView textComplemento;
        private TextView textSituacao;
        private ConstraintLayout layoutPai;
    }
}
