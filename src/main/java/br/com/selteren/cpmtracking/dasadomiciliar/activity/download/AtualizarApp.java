/*
 * Downloads an APK from the URL given in the "apkUrl" intent extra, then offers to install it.
 * onCreate starts a DownloadTask at once. Its onPreExecute posts an indeterminate progress
 * notification, doInBackground streams the file into the cache directory under
 * Global.FILE_DOWNLOAD, and onPostExecute switches the notification and the layout to the success
 * or error state. The install button is shown only on success and calls atualizar, which opens the
 * installer on that same cache file, so both must build the same path. All three notifications
 * share one id, so each one replaces the last.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.activity.download;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import br.com.selteren.cpmtracking.dasadomiciliar.R;
import br.com.selteren.cpmtracking.dasadomiciliar.global.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

public class AtualizarApp extends AppCompatActivity {
    private ConstraintLayout boxLoadDownload;
    private TextView textTitulo;
    private Button btnAtualizar;
    /**
     * Null when the intent lacks the extra; new URL then throws, and the catch in doInBackground
     * turns that into the error state.
     */
    private String urlApk;
    private NotificationManagerCompat notificationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atualizar_app);

        // Must be set before the task starts, because onPreExecute posts through it at once.
        notificationManager = NotificationManagerCompat.from(this);

        urlApk = getIntent().getStringExtra("apkUrl");

        strictMode();
        initXml();
        // doInBackground never reads the empty-string argument. THREAD_POOL_EXECUTOR runs the
        // download in parallel instead of queuing it behind other AsyncTasks on the default serial
        // executor.
        new DownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    private void initXml() {
        Toolbar toolbar = findViewById(R.id.tbDownload);
        toolbar.setTitle("Download Nova Versão");
        setSupportActionBar(toolbar);
        textTitulo = findViewById(R.id.textTitulo);
        boxLoadDownload = findViewById(R.id.boxLoadDownload);
        btnAtualizar = findViewById(R.id.btnAtualizar);
        // onPostExecute shows this button only after a successful download and hides it on error.
        btnAtualizar.setOnClickListener(view -> atualizar());
    }

    private void strictMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void atualizar() {
        // The apk stays in the app's cache folder, where no other app can replace it; from Android
        // 7 on the installer reads it through the app's FileProvider, before that as a file URI.
        File apk = new File(getCacheDir(), Global.FILE_DOWNLOAD);
        Intent it = new Intent(Intent.ACTION_VIEW);
        // The package-archive MIME type is what routes this intent to the system package
        // installer.
        it.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk)
                : Uri.fromFile(apk), "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI from the FileProvider. NEW_TASK
        // starts the installer in its own task.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(it);
    }

    /**
     * Metodo a ser chamando ao iniciar downalod do APK
     */
    public void sendDownloadNotification() {
        Notification notificacao = new NotificationCompat.Builder(AtualizarApp.this, App.CANNEL_ATUALIZACAO_ID)
                .setSmallIcon(R.drawable.ic_download)
                .setContentTitle("Atualização: " + getResources().getString(R.string.app_name))
                .setContentText("Download em andamento")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setProgress(100, 0, true)
                .build();

        // Same id as the finished and error notifications, so whichever comes later overwrites
        // this one.
        notificationManager.notify(App.CANNEL_ATUALIZACAO, notificacao);
    }

    /**
     * Metodo a ser chamando ao finalizar o Download do APK
     */
    public void sendDownloadFinishedNotification() {
        Notification notificacao = new NotificationCompat.Builder(AtualizarApp.this, App.CANNEL_ATUALIZACAO_ID)
                .setSmallIcon(R.drawable.ic_download)
                .setContentTitle("Atualização: " + getResources().getString(R.string.app_name))
                .setContentText("Download finalizado")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .build();

        notificationManager.notify(App.CANNEL_ATUALIZACAO, notificacao);
    }

    /**
     * Metodo a ser chamando ao ocorrer algum erro no Download do APK
     */
    public void sendDownloadErrorNotification() {
        Notification notificacao = new NotificationCompat.Builder(AtualizarApp.this, App.CANNEL_ATUALIZACAO_ID)
                .setSmallIcon(R.drawable.ic_erro_download)
                .setContentTitle("Atualização: " + getResources().getString(R.string.app_name))
                .setContentText("Erro ao realizar o Download")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .build();

        notificationManager.notify(App.CANNEL_ATUALIZACAO, notificacao);
    }

    /**
     * The String result is "ok" or "erro". It carries the outcome from the background thread to
     * onPostExecute, which runs on the main thread.
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            sendDownloadNotification();
        }

        @Override
        protected String doInBackground(String... arg0) {
            String result = "";
            try {
                URL url = new URL(urlApk);

                HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
                httpConnection.setRequestMethod("GET");
                httpConnection.setDoOutput(false);

                httpConnection.connect();

                // The same cache path that atualizar later hands to the installer.
                File outputFile = new File(getCacheDir(), Global.FILE_DOWNLOAD);

                // Removes the copy left by an earlier run before writing the new one.
                if (outputFile.exists()) {
                    outputFile.delete();
                }
                FileOutputStream fos = new FileOutputStream(outputFile);

                InputStream is = httpConnection.getInputStream();

                // Copies in 1024-byte chunks and writes only the count actually read. For example,
                // a final read of 300 bytes writes 300, not 1024; read returns -1 at end of
                // stream, which ends the loop.
                byte[] buffer = new byte[1024];
                int lidos = 0;
                while ((lidos = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, lidos);
                }
                fos.close();
                is.close();
                httpConnection.disconnect();
                // Readable but not writable by others, for the installer before Android 7.
                outputFile.setReadable(true, false);
                // Reached only after the whole stream is written. An HTTP error status makes
                // getInputStream throw, so it lands in the catch as "erro", like any network or
                // I/O failure.
                result = "ok";
            } catch (Exception e) {
                e.printStackTrace();
                result = "erro";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so the views can be changed here directly.
            if (result.equals("ok")) {
                sendDownloadFinishedNotification();
                textTitulo.setVisibility(View.VISIBLE);
                btnAtualizar.setVisibility(View.VISIBLE);
            } else {
                sendDownloadErrorNotification();
                textTitulo.setVisibility(View.VISIBLE);
                textTitulo.setText("Erro ao realizar download!");
                btnAtualizar.setVisibility(View.GONE);
            }
            // The loading box is hidden in both outcomes.
            boxLoadDownload.setVisibility(View.GONE);
        }
    }
}
