/*
 * Lists the occurrences of type TP_DOMICILIAR as checkboxes in a BaseAdapter, loaded once in the
 * constructor. Checked state is kept per position in a boolean array sized to that list, so it
 * survives view recycling. Each user change is also reported through InterfaceAdapter with the
 * occurrence it belongs to.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import br.com.selteren.cpmtracking.dasadomiciliar.R;
import br.com.selteren.cpmtracking.dasadomiciliar.model.ocorrencia.Ocorrencia;
import br.com.selteren.cpmtracking.dasadomiciliar.model.ocorrencia.OcorrenciaModel;

import java.util.List;

public class OcorrenciaAdapter extends BaseAdapter{

    private final InterfaceAdapter interfaceAdapter;
    private final LayoutInflater inflater;
    private final List<Ocorrencia> ocorrencias;
    private final boolean[] checkBoxState;

    public OcorrenciaAdapter(Context context, InterfaceAdapter listener) {

        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.interfaceAdapter = listener;

        ocorrencias = OcorrenciaModel.listaOcorrenciasByTipo(context, Ocorrencia.TP_DOMICILIAR);
        // Holds one flag per row, all false at the start. The array is never resized, which
        // matches a list that is also never reloaded.
        checkBoxState = new boolean[ocorrencias.size()];
    }

    @Override
    public int getCount() {

        return ocorrencias.size();
    }

    @Override
    public Object getItem(int i) {

        return ocorrencias.get(i);
    }

    @Override
    public long getItemId(int i) {

        // Row ids come from the occurrence's own id, not its position.
        return ocorrencias.get(i).get_id();
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        final Ocorrencia ocorrencia = ocorrencias.get(i);

        final ViewHolder holder;

        if(view == null) {

            view = inflater.inflate(R.layout.adapter_ocorrencia, null);

            holder = new ViewHolder();

            holder.checkOcorrencia =  view.findViewById(R.id.checkOcorrencia);

            view.setTag(holder);

        } else {

            holder = (ViewHolder) view.getTag();
        }

        holder.checkOcorrencia.setText(ocorrencia.getOcorrencia());
        // Detached before setChecked so that restoring the state on a recycled checkbox does not
        // fire the previous row's listener. Otherwise it would write into the wrong slot and
        // report a change the user never made.
        holder.checkOcorrencia.setOnCheckedChangeListener(null);
        holder.checkOcorrencia.setChecked(checkBoxState[i]);
        holder.checkOcorrencia.setOnCheckedChangeListener((buttonView, isChecked) -> {

            // Stores the new state at this row's index before notifying, so a later rebind shows
            // it.
            checkBoxState[i] = isChecked;
            interfaceAdapter.onChecked(isChecked, ocorrencia);
        });

        return view;
    }

    public interface InterfaceAdapter {

        void onChecked(boolean isChecked, Ocorrencia ocorrencia);
    }

    static class ViewHolder {

        private CheckBox checkOcorrencia;
    }
}
