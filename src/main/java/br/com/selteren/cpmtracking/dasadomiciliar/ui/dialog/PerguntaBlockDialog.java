/*
 * Asks a yes/no question in a non-cancelable dialog. newDialog stores the caller's title, HTML
 * message and button labels in the fragment arguments. The listener is held in a static field that
 * each newDialog call overwrites, and each button calls its listener method, if one is set, before
 * dismissing.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PerguntaBlockDialog extends SemRestauroDialog {

    private static ListenerDialog mListener;
    private static final String TITULO = "titulo";
    private static final String MENSAGEM = "mensagem";
    private static final String BTN_CONFIRMA = "btnConfirma";
    private static final String BTN_RECUSA = "btnRecusa";

    public interface ListenerDialog {
        void onConfirme();
        void onRecusa();
    }

    public static PerguntaBlockDialog newDialog(String titulo, String mensagem, String btnConfirma, String btnRecusa, ListenerDialog listenerDialog) {
        PerguntaBlockDialog perguntaDialog = new PerguntaBlockDialog();
        perguntaDialog.setArguments(getBundle(titulo, mensagem, btnConfirma, btnRecusa));
        mListener = listenerDialog;
        return perguntaDialog;
    }

    private static Bundle getBundle(String titulo, String mensagem, String btnConfirma, String btnRecusa) {
        Bundle args = new Bundle();
        args.putString(TITULO, titulo);
        args.putString(MENSAGEM, mensagem);
        args.putString(BTN_CONFIRMA, btnConfirma);
        args.putString(BTN_RECUSA, btnRecusa);
        return args;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return create();
    }

    /**
     * setCancelable(false) leaves the two buttons as the only way to close the dialog.
     */
    private AlertDialog create() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        setCancelable(false);

        // With no arguments, only the fallback title is set and no message is shown.
        if (getArguments() == null) {
            builder.setTitle("Atenção!");
        } else {
            builder.setTitle(getArguments().getString(TITULO));
            builder.setMessage(Html.fromHtml(getArguments().getString(MENSAGEM)));
        }

        // The button labels come from the btnConfirma and btnRecusa arguments.
        builder.setPositiveButton(getArguments().getString(BTN_CONFIRMA),(di, i) -> {
            // When no listener was given the callback is skipped, but the dialog still closes.
            if (mListener != null) {
                mListener.onConfirme();
            }

            di.dismiss();
        });

        builder.setNegativeButton(getArguments().getString(BTN_RECUSA),(di, i) -> {
            if (mListener != null) {
                mListener.onRecusa();
            }

            di.dismiss();
        });

        return builder.create();
    }
}
