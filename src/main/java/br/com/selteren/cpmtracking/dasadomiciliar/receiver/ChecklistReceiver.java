/*
 * On any broadcast, ignoring the intent's content, it passes the application context to
 * ServiceUtils.verificaChecklist; EnviaChecklistJobService sets its alarm with this class.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.selteren.cpmtracking.dasadomiciliar.utils.ServiceUtils;

public class ChecklistReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ServiceUtils.verificaChecklist(context.getApplicationContext());
    }
}
