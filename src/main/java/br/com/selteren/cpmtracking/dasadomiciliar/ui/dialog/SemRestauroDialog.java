package br.com.selteren.cpmtracking.dasadomiciliar.ui.dialog;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * Base of the dialogs whose listener is not saved with them: a dialog that the system restores
 * (the screen recreated, or the process killed) closes instead of answering a screen that is gone.
 */
public abstract class SemRestauroDialog extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            setShowsDialog(false);
            dismiss();
        }
    }
}
