/*
 * Shows a titled menu of four buttons for a checklist item: observation, take photo, delete photo
 * and view photo. Each button forwards to one ListenerAdapter method and then closes the dialog.
 * newDialog stores the title in the fragment arguments and the listener in a static field, so
 * every instance calls whichever listener was passed most recently.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.selteren.cpmtracking.dasadomiciliar.R;

public class FormMenuChecklistDialog extends SemRestauroDialog {

    /**
     * Static, so it is not tied to one fragment instance and is replaced on each newDialog call.
     */
    private static ListenerAdapter mOnClick;
    private static final String TITULO = "titulo";

    public interface ListenerAdapter {
        void onObservacao();
        void onTirarFoto();
        void onExcluirFoto();
        void onVerFoto();
    }

    public static FormMenuChecklistDialog newDialog(String titulo, ListenerAdapter listenerAdapter) {
        FormMenuChecklistDialog formMenuChecklistDialog = new FormMenuChecklistDialog();
        formMenuChecklistDialog.setArguments(getBundle(titulo));
        mOnClick = listenerAdapter;
        return formMenuChecklistDialog;
    }

    private static Bundle getBundle(String titulo) {
        Bundle args = new Bundle();
        args.putString(TITULO, titulo);
        return args;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return create();
    }

    /**
     * Inflates dialog_menu_checklist without a parent view, wires its buttons to the shared
     * listener, and returns the built dialog.
     */
    private AlertDialog create() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_menu_checklist, null);

        // Without arguments the title falls back to "Menu".
        if (getArguments() == null){
            builder.setTitle("Menu");
        } else {
            builder.setTitle(getArguments().getString(TITULO));
        }

        builder.setView(view);
        builder.setPositiveButton("Fechar", null);

        AlertDialog alertDialog = builder.create();

        // The positive button can only be fetched once the dialog is shown, so its handler is
        // attached on show; it only dismisses.
        alertDialog.setOnShowListener(dialogInterface ->
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view1 -> alertDialog.dismiss()));

        Button btnInfoObservacao = view.findViewById(R.id.btnInfoObservacao);
        // Each menu button calls the listener first and dismisses afterwards, so the callback runs
        // before the dialog closes.
        btnInfoObservacao.setOnClickListener(view1 -> {
            mOnClick.onObservacao();
            alertDialog.dismiss();
        });

        Button btnTirarFoto = view.findViewById(R.id.btnTirarFoto);
        btnTirarFoto.setOnClickListener(view1 -> {
            mOnClick.onTirarFoto();
            alertDialog.dismiss();
        });

        Button btnExcluirFoto = view.findViewById(R.id.btnExcluirFoto);
        btnExcluirFoto.setOnClickListener(view1 -> {
            mOnClick.onExcluirFoto();
            alertDialog.dismiss();
        });

        Button btnVerFoto = view.findViewById(R.id.btnVerFoto);
        btnVerFoto.setOnClickListener(view1 -> {
            mOnClick.onVerFoto();
            alertDialog.dismiss();
        });

        return alertDialog;

    }

}
