/*
 * Shows the vehicle checklist for one movement id in a RecyclerView, one row per CheckListVeicular
 * loaded when the adapter is built. Each bind lays out the row from the item's answer. A yes
 * answer hides the note, the menu button and the alert. Any other answer shows the menu and a
 * status alert built from the item's note and photo fields. The adapter does not act on switch
 * taps or menu choices itself: it passes them to the ListenerAdapter with the item and its bind
 * position.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.selteren.cpmtracking.dasadomiciliar.R;
import br.com.selteren.cpmtracking.dasadomiciliar.model.checklistveicular.CheckListVeicular;
import br.com.selteren.cpmtracking.dasadomiciliar.model.checklistveicular.CheckListVeicularModel;
import br.com.selteren.cpmtracking.dasadomiciliar.ui.dialog.FormMenuChecklistDialog;

import java.util.List;

public class CheckListVeicularAdapter extends RecyclerView.Adapter {

    /**
     * Receives every user action from the rows and is set once in the constructor.
     */
    final ListenerAdapter mListener;
    private final Context mContext;
    private final FragmentManager mFragmentManager;
    private final int mIdMov;
    private final List<CheckListVeicular> lista;

    public CheckListVeicularAdapter(Context context,
                                    FragmentManager fragmentManager, int idMov, ListenerAdapter listenerAdapter) {

        this.mFragmentManager = fragmentManager;
        this.mContext = context;
        this.mListener = listenerAdapter;
        this.mIdMov = idMov;

        // The list is read once here and no method of this adapter reloads it, so counting and
        // binding only see what the model returned at construction.
        this.lista = CheckListVeicularModel.getAllByIdMov(context, idMov);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_checklist, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        ViewHolder viewHolder = (ViewHolder) holder;

        final CheckListVeicular mCheckListVeicular = lista.get(position);
        viewHolder.textItem.setText(mCheckListVeicular.getItem());
        // Reset to red on every bind because a recycled holder may still carry the green set
        // further down for a row with a photo.
        viewHolder.textAlert.setTextColor(mContext.getResources().getColor(R.color.red));

        if (mCheckListVeicular.getResposta() == CheckListVeicular.RESPOSTA_SIM) {

            viewHolder.textOcorrencia.setVisibility(View.GONE);
            viewHolder.btnMenu.setVisibility(View.GONE);

            viewHolder.switchEscolha.setChecked(true);

            // Clears a listener left by an earlier bind of this holder, so a recycled row never
            // keeps a handler that opens the menu for another item.
            viewHolder.btnMenu.setOnClickListener(null);
            viewHolder.textAlert.setVisibility(View.GONE);

        } else {

            if (!mCheckListVeicular.getObservacao().equals("")) {

                viewHolder.textOcorrencia.setVisibility(View.VISIBLE);
                viewHolder.textOcorrencia.setText(mCheckListVeicular.getObservacao());

            } else {

                viewHolder.textOcorrencia.setVisibility(View.GONE);
                // The text is cleared as well, so a recycled row does not keep the previous item's
                // note.
                viewHolder.textOcorrencia.setText("");
            }

            viewHolder.btnMenu.setVisibility(View.VISIBLE);

            // Each tap builds a new menu dialog titled with the item text. Its four choices
            // forward to the matching listener method with this item and the position captured at
            // bind time.
            viewHolder.btnMenu.setOnClickListener(view -> FormMenuChecklistDialog.newDialog(mCheckListVeicular.getItem(), new FormMenuChecklistDialog.ListenerAdapter() {
                @Override
                public void onObservacao() {

                    mListener.onRegistrarObservacao(mCheckListVeicular, position);
                }

                @Override
                public void onTirarFoto() {

                    mListener.onTirarFoto(mCheckListVeicular, position);
                }

                @Override
                public void onExcluirFoto() {

                    mListener.onExcluirFoto(mCheckListVeicular, position);
                }

                @Override
                public void onVerFoto() {

                    mListener.onVerFoto(mCheckListVeicular, position);
                }
            }).show(mFragmentManager, "alert_menu"));

            viewHolder.textAlert.setVisibility(View.VISIBLE);

            // The alert depends on the photo and note fields. With neither, the red
            // no-note-no-photo message shows. With a photo (getOperacaoMobile not empty), "Foto
            // registrada" shows in green whatever the note is. With a note but no photo, the red
            // no-photo message shows.
            if (mCheckListVeicular.getOperacaoMobile().equals("") && mCheckListVeicular.getObservacao().equals("")) {

                viewHolder.textAlert.setText("Nenhuma observação ou foto registrada");

            } else if (!mCheckListVeicular.getOperacaoMobile().equals("")) {

                viewHolder.textAlert.setTextColor(mContext.getResources().getColor(R.color.green));
                viewHolder.textAlert.setText("Foto registrada");

            } else if (mCheckListVeicular.getOperacaoMobile().equals("")) {

                viewHolder.textAlert.setText("Nenhuma foto registrada");

            } else if (mCheckListVeicular.getObservacao().equals("")) {

                viewHolder.textAlert.setText("Nenhuma observação registrada");

            } else {

                viewHolder.textAlert.setText("Formulário incompleto");
            }

            // Unchecked to match the non-yes answer, overriding any state left on a recycled
            // switch.
            viewHolder.switchEscolha.setChecked(false);
        }

        // This is a click listener, not a checked-change listener, so the setChecked calls above
        // never fire it. Only a user tap reaches onSwitchChange, and changing the stored answer is
        // left to the listener.
        viewHolder.switchEscolha.setOnClickListener(view -> mListener.onSwitchChange(mCheckListVeicular, position));
    }

    @Override
    public int getItemCount() {
        return lista.size();
    }

    /**
     * Callbacks from the rows; each receives the item and the position it was bound at.
     */
    public interface ListenerAdapter {

        void onSwitchChange(CheckListVeicular mCheckListVeicular, int position);

        void onRegistrarObservacao(CheckListVeicular mCheckListVeicular, int position);

        void onTirarFoto(CheckListVeicular mCheckListVeicular, int position);

        void onVerFoto(CheckListVeicular mCheckListVeicular, int position);

        void onExcluirFoto(CheckListVeicular mCheckListVeicular, int position);
    }

    /**
     * Looks up the five row views once per inflated row so later binds reuse them.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {

        ImageButton btnMenu;
        TextView textItem;
        TextView textOcorrencia;
        TextView textAlert;
        Switch switchEscolha;

        public ViewHolder(View itemView) {

            super(itemView);

            btnMenu = itemView.findViewById(R.id.btnMenu);
            textItem = itemView.findViewById(R.id.textItem);
            textOcorrencia = itemView.findViewById(R.id.textOcorrencia);
            textAlert = itemView.findViewById(R.id.textAlert);
            switchEscolha = itemView.findViewById(R.id.switchEscolha);
        }
    }
}
