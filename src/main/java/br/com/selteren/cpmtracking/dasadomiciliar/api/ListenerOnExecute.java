/*
 * Callback pair the sync classes use to report progress and outcome.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.api;

import android.os.Bundle;

public interface ListenerOnExecute {
    void onLoading(Bundle dados);

    void onFinish(Bundle dados);
}
