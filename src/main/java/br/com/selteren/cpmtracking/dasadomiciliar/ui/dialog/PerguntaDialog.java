/*
 * Shows a confirmation dialog in one of four modes, chosen by the int each factory stores under
 * "tipo" in the fragment arguments. Callbacks live in three static fields, and each factory
 * overwrites only the ones it uses, so the others keep whatever an earlier call stored. create
 * switches on the mode to pick the buttons, labels and cancelability. The fixed Confirmar and
 * Cancelar buttons route through onRun and onRunRecusa, which choose the listener by mode, while
 * custom-labeled buttons call ipd and ipdNao directly.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PerguntaDialog extends SemRestauroDialog {

    private static InterfacePerguntaDialog ipd;
    private static InterfacePerguntaDialogNao ipdNao;
    private static InterfacePerguntaDialogBundle ipdb;

    private static final String TITULO = "titulo";
    private static final String MENSAGEM = "mensagem";
    private static final String BTN_CONFIRMA = "btnConfirma";
    private static final String BTN_RECUSA = "btnRecusa";
    private static final String TIPO = "tipo";
    private static final String ESCONDER_BTN_NAO = "esconderBtnNao";
    /**
     * Mode values stored under TIPO: DEFAULT and COM_BTN_ALTERADO have their own case in create,
     * while COM_BUNDLE and COM_SIM_E_NAO fall into its default branch.
     */
    private static final int DEFAULT = 0;
    private static final int COM_BUNDLE = 1;
    private static final int COM_SIM_E_NAO = 2;
    private static final int COM_BTN_ALTERADO = 3;

    public interface InterfacePerguntaDialog {
        void onConfirme();
    }

    public interface InterfacePerguntaDialogBundle {
        void onConfirme(Bundle bundle);
    }

    public interface InterfacePerguntaDialogNao {
        void onRecusa();
    }

    /**
     * DEFAULT mode: Confirmar calls ipd, Cancelar only closes, and the dialog stays cancelable.
     */
    public static PerguntaDialog newDialog(String titulo, String mensagem, InterfacePerguntaDialog interfacePerguntaDialog) {
        PerguntaDialog perguntaDialog = new PerguntaDialog();
        perguntaDialog.setArguments(getBundle(titulo, mensagem, DEFAULT, false));
        ipd = interfacePerguntaDialog;
        return perguntaDialog;
    }

    /**
     * COM_SIM_E_NAO mode: the dialog is non-cancelable, Confirmar calls ipd, and Cancelar calls
     * ipdNao through onRunRecusa.
     */
    public static PerguntaDialog newDialog(String titulo, String mensagem, InterfacePerguntaDialog interfacePerguntaDialog, InterfacePerguntaDialogNao interfacePerguntaDialogNao) {
        PerguntaDialog perguntaDialog = new PerguntaDialog();
        perguntaDialog.setArguments(getBundle(titulo, mensagem, COM_SIM_E_NAO, false));
        ipd = interfacePerguntaDialog;
        ipdNao = interfacePerguntaDialogNao;
        return perguntaDialog;
    }

    /**
     * COM_BTN_ALTERADO mode, with both button labels supplied by the caller.
     */
    public static PerguntaDialog newDialog(String titulo, String mensagem,String btnConfirma, String btnRecusa, InterfacePerguntaDialog interfacePerguntaDialog, InterfacePerguntaDialogNao interfacePerguntaDialogNao) {
        PerguntaDialog perguntaDialog = new PerguntaDialog();
        perguntaDialog.setArguments(getBundle(titulo, mensagem, COM_BTN_ALTERADO, btnConfirma, btnRecusa,false));
        ipd = interfacePerguntaDialog;
        ipdNao = interfacePerguntaDialogNao;
        return perguntaDialog;
    }

    /**
     * The only variant that hides the negative button, so its stored "Cancelar" label is never
     * shown; ipdNao is not set here.
     */
    public static PerguntaDialog newDialogBtnConfirma(String titulo, String mensagem,String btnConfirma, InterfacePerguntaDialog interfacePerguntaDialog) {
        PerguntaDialog perguntaDialog = new PerguntaDialog();
        perguntaDialog.setArguments(getBundle(titulo, mensagem, COM_BTN_ALTERADO, btnConfirma, "Cancelar", true));
        ipd = interfacePerguntaDialog;
        return perguntaDialog;
    }

    /**
     * Sets only ipdb: Confirmar calls it with the dialog's arguments, and Cancelar only closes.
     */
    public static PerguntaDialog newDialogBundle(String titulo, String mensagem, InterfacePerguntaDialogBundle interfacePerguntaDialogBundle) {
        PerguntaDialog perguntaDialog = new PerguntaDialog();
        perguntaDialog.setArguments(getBundle(titulo, mensagem, COM_BUNDLE, false));
        ipdb = interfacePerguntaDialogBundle;
        return perguntaDialog;
    }

    /**
     * Stores empty button labels, since the modes built through this overload show the fixed
     * "Confirmar" and "Cancelar" text.
     */
    private static Bundle getBundle(String titulo, String mensagem, int tipo, boolean esconderBtnNao) {
        return getBundle(titulo, mensagem, tipo, "", "", esconderBtnNao);
    }

    /**
     * Holds every setting create reads; in COM_BUNDLE mode this same bundle is what ipdb receives
     * on confirm.
     */
    private static Bundle getBundle(String titulo, String mensagem, int tipo, String btnConfirma, String btnRecusa, boolean esconderBtnNao) {
        Bundle args = new Bundle();
        args.putInt(TIPO, tipo);
        args.putString(TITULO, titulo);
        args.putString(MENSAGEM, mensagem);
        args.putString(BTN_CONFIRMA, btnConfirma);
        args.putString(BTN_RECUSA, btnRecusa);
        args.putBoolean(ESCONDER_BTN_NAO, esconderBtnNao);
        return args;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return create();
    }

    private AlertDialog create() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Defaults to false when the key is absent, so the negative button is shown unless
        // newDialogBtnConfirma asked to hide it.
        boolean esconderBtnNao = getArguments().getBoolean(ESCONDER_BTN_NAO, false);

        if (getArguments() == null) {
            builder.setTitle("Atenção!");
        } else {
            builder.setTitle(getArguments().getString(TITULO));
            builder.setMessage(Html.fromHtml(getArguments().getString(MENSAGEM)));
        }

        // getInt returns 0 for a missing key, which selects DEFAULT.
        switch (getArguments().getInt(TIPO)) {

            case DEFAULT:
                builder.setPositiveButton("Confirmar",(di, i) -> {
                    // Reads the mode again at click time; onRun maps DEFAULT to ipd.
                    onRun(getArguments().getInt(TIPO));
                    di.dismiss();
                });

                if (!esconderBtnNao) {
                    builder.setNegativeButton("Cancelar", (di, i) -> di.dismiss());
                }

                break;

            case COM_BTN_ALTERADO:
                // Non-cancelable, so the user must press one of the custom-labeled buttons.
                setCancelable(false);
                // Unlike the other cases, these buttons call ipd and ipdNao directly instead of
                // going through onRun and onRunRecusa.
                builder.setPositiveButton(getArguments().getString(BTN_CONFIRMA),(di, i) -> {

                    if (ipd!=null) {
                        ipd.onConfirme();
                    }

                    di.dismiss();

                });
                if (!esconderBtnNao) {
                    builder.setNegativeButton(getArguments().getString(BTN_RECUSA),(di, i) -> {

                        if (ipdNao!=null) {
                            ipdNao.onRecusa();
                        }

                        di.dismiss();

                    });
                }

                break;

            default:
                // Reached by COM_BUNDLE and COM_SIM_E_NAO; both block back presses and outside
                // touches.
                setCancelable(false);
                builder.setPositiveButton("Confirmar",(di, i) -> {
                    onRun(getArguments().getInt(TIPO));
                    di.dismiss();
                });
                if (!esconderBtnNao) {
                    builder.setNegativeButton("Cancelar", (di, i) -> {
                        onRunRecusa(getArguments().getInt(TIPO));
                        di.dismiss();
                    });
                }

                break;
        }

        return builder.create();
    }

    /**
     * COM_BUNDLE confirms through ipdb with the full arguments bundle (tipo, titulo, mensagem,
     * button labels and esconderBtnNao); every other mode confirms through ipd. A null listener is
     * skipped silently.
     */
    private void onRun(int tipo) {
        if (tipo == COM_BUNDLE) {
            if (ipdb!=null) {
                ipdb.onConfirme(getArguments());
            }
        } else if (ipd!=null) {
            ipd.onConfirme();
        }
    }

    /**
     * For COM_SIM_E_NAO refusal calls ipdNao; a COM_BUNDLE refusal calls nothing, so a listener
     * left by an earlier dialog is never run.
     */
    private void onRunRecusa(int tipo) {

        if (tipo == COM_SIM_E_NAO) {
            if (ipdNao!=null) {
                ipdNao.onRecusa();
            }
        } else if (tipo != COM_BUNDLE) {
            if (ipd!=null) {
                ipd.onConfirme();
            }
        }

    }

}
