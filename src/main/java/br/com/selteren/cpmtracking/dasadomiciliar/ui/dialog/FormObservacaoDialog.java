/*
 * Collects a required free-text observation in a non-cancelable dialog and hands it to a static
 * ListenerAdapter. The text field is wrapped by EditTextLimiteChar together with a counter view.
 * Confirmar validates through that wrapper and closes only on valid input, while Cancelar closes
 * and reports onRecusa. newDialog replaces the static listener, so the latest call decides where
 * every instance reports.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.selteren.cpmtracking.dasadomiciliar.R;
import br.com.selteren.cpmtracking.dasadomiciliar.ui.edittext.EditTextLimiteChar;

public class FormObservacaoDialog extends SemRestauroDialog {

    private static ListenerAdapter mOnClick;

    public interface ListenerAdapter {
        void onConfirma(String info);
        void onRecusa();
    }

    public static FormObservacaoDialog newDialog(ListenerAdapter listenerAdapter) {
        FormObservacaoDialog formObservacaoDialog = new FormObservacaoDialog();
        mOnClick = listenerAdapter;
        return formObservacaoDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return create();
    }

    private AlertDialog create() {

        EditTextLimiteChar editTextLimiteChar;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_observacao_form, null);

        EditText editObservacao = view.findViewById(R.id.observacao);
        TextView textLimiteOcorrencia = view.findViewById(R.id.textLimiteOcorrencia);
        // Passes the observation field, its counter text view and 200 to the wrapper; reading the
        // text and showing errors below both go through it.
        editTextLimiteChar = new EditTextLimiteChar(editObservacao, textLimiteOcorrencia, 200);

        // Back presses and outside touches do not close the dialog, so only the two buttons end
        // it.
        setCancelable(false);
        builder.setView(view);
        builder.setTitle("Observação");
        // Null handlers here, with the real ones set on show, because AlertDialog's own button
        // handling dismisses after every click and would close the form on invalid input.
        builder.setPositiveButton("Confirmar", null);
        builder.setNegativeButton("Cancelar", null);

        AlertDialog alertDialog = builder.create();

        alertDialog.setOnShowListener(dialogInterface -> {
            Button btnPositivo = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button btnNegativo = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

            btnPositivo.setOnClickListener(view1 -> {
                try {
                    boolean opcaoValida = true;

                    String info = editTextLimiteChar.getText();

                    if (info.equals("")) {
                        opcaoValida = false;
                        editTextLimiteChar.setError("Campo Obrigatório");
                    }

                    // An empty string also fails this check, so for "" both setError calls run and
                    // the length message comes last. "ab" (2 characters) fails only here, and the
                    // dialog stays open.
                    if (info.length() < 3) {
                        opcaoValida = false;
                        editTextLimiteChar.setError("Mínimo de 3 Caracteres");
                    }

                    if (opcaoValida) {
                        mOnClick.onConfirma(info);
                        alertDialog.dismiss();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    mOnClick.onRecusa();
                }
            });

            // Dismisses before calling onRecusa, so the callback runs with the dialog already
            // closing.
            btnNegativo.setOnClickListener(view1 -> {
                alertDialog.dismiss();
                mOnClick.onRecusa();
            });
        });

        return alertDialog;
    }

}
