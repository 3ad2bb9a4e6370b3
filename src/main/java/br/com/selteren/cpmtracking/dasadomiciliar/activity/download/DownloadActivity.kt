/*
 * Lets the user download a file from the URL passed in the "apkUrl" intent extra, but only after
 * write access to external storage is granted. onCreate builds a DownloadController for that URL,
 * and the download button starts the permission check. If access is already held, the download
 * starts at once. Otherwise the system is asked, and onRequestPermissionsResult either starts the
 * download or shows a denial snackbar.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.activity.download

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import br.com.selteren.cpmtracking.dasadomiciliar.R
import br.com.selteren.cpmtracking.dasadomiciliar.activity.base.BaseActivity
import com.google.android.material.snackbar.Snackbar
import kotlinx.android.synthetic.main.activity_download.*

class DownloadActivity : BaseActivity() {

    // Set in onCreate before any click listener can run, so iniciarDownload never sees it
    // uninitialised.
    lateinit var downloadController: DownloadController

    companion object {
        /**
         * Passed with every permission request and matched again in onRequestPermissionsResult to
         * tell this request's answer apart from others.
         */
        const val PERMISSION_REQUEST_STORAGE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_download)

        val url = "${intent.getStringExtra("apkUrl")}"
        downloadController = DownloadController(this, url)

        buttonDownload.setOnClickListener { checkStoragePermission() }

        // Set Toolbar title
        toolbarInclude.findViewById<Toolbar>(R.id.toolbar).title = "Download Nova Versão"
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            PERMISSION_REQUEST_STORAGE -> {
                // Only one permission is requested, so exactly one granted result is needed; an
                // empty result array, as when the request is cancelled, falls through to the
                // denial snackbar.
                if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Starts as when permission was already held: button off, progress shown.
                    iniciarDownload()
                } else {
                    showSnackbar(mainLayout, R.string.storage_permission_denied, Snackbar.LENGTH_SHORT)
                }
            }
        }
    }

    private fun checkStoragePermission() {
        val storagePermission = checkSelfPermissionCompat(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        if (storagePermission == PackageManager.PERMISSION_GRANTED) {
            iniciarDownload()
        } else {
            requestStoragePermission()
        }
    }

    private fun iniciarDownload() {
        // Disabling the button keeps repeated taps from enqueuing the same download more than
        // once, and nothing here turns it back on.
        buttonDownload.isEnabled = false
        textTitulo.visibility = TextView.GONE
        textLoading.visibility = TextView.VISIBLE
        progressLoading.visibility = ProgressBar.VISIBLE
        downloadController.enqueueDownload()
    }

    private fun requestStoragePermission() {
        // When a rationale is due, the request is held back until the user taps OK on an
        // indefinite snackbar.
        if (shouldShowRequestPermissionRationaleCompat(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showSnackbar(mainLayout, R.string.storage_access_required, Snackbar.LENGTH_INDEFINITE, R.string.ok) {
                requestPermissionsCompat(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSION_REQUEST_STORAGE)
            }
        } else {
            requestPermissionsCompat(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSION_REQUEST_STORAGE)
        }
    }
}
