package br.com.selteren.cpmtracking.dasadomiciliar.activity.download

import android.app.Activity
import android.view.View
import androidx.core.app.ActivityCompat
import com.google.android.material.snackbar.Snackbar

fun checkSelfPermissionCompat(activity: Activity, permission: String) =
        ActivityCompat.checkSelfPermission(activity, permission)

fun shouldShowRequestPermissionRationaleCompat(activity: Activity, permission: String) =
        ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)

fun requestPermissionsCompat(activity: Activity, permissionsArray: Array<String>, requestCode: Int) {
    ActivityCompat.requestPermissions(activity, permissionsArray, requestCode)
}

fun showSnackbar(view: View, msgId: Int, length: Int) {
    Snackbar.make(view, msgId, length).show()
}

fun showSnackbar(view: View, msgId: Int, length: Int, actionMessageId: Int, action: (View) -> Unit) {
    Snackbar.make(view, msgId, length).setAction(actionMessageId) { action(it) }.show()
}
