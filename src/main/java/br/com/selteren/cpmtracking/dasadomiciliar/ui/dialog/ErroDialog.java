/*
 * Shows a one-button warning dialog titled "Atenção!" whose message comes from the fragment
 * arguments under the key "msg" and is rendered as HTML. newInstance builds a fresh instance that
 * holds that message, and onCreateDialog reads it back through criarDialog.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import br.com.selteren.cpmtracking.dasadomiciliar.R;

public class ErroDialog extends DialogFragment {

    private final String TITULO = "Atenção!";
    private final String MSG = "msg";

    public ErroDialog() {
    }

    /**
     * Returns a separate new ErroDialog rather than this one, so the message exists only in the
     * returned instance's arguments.
     */
    public ErroDialog newInstance(String msg) {

        ErroDialog erroDialog = new ErroDialog();
        Bundle args = new Bundle();
        args.putString(MSG, msg);

        erroDialog.setArguments(args);

        return erroDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return criarDialog();
    }

    private AlertDialog criarDialog() {

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialogTheme);
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }

        builder.setTitle(TITULO);
        // HTML tags in the message are rendered as formatting instead of shown as text.
        builder.setMessage(Html.fromHtml(getArguments().getString(MSG)));

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            builder.setIcon(R.drawable.ic_warning);
        }

        builder.setPositiveButton("Ok", (di, i) -> di.dismiss());

        return builder.create();
    }

}
