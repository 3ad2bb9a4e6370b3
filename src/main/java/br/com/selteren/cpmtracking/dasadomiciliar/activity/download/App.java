/*
 * Creates, when the application process starts, the notification channel that the update download
 * notifications post to. The channel id below is the one their builders pass. The integer is the
 * single notification id they all reuse, so each new download status replaces the one before.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.activity.download;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

public class App extends Application {
    public static final String CANNEL_ATUALIZACAO_ID = "channel_atualizacao";
    public static final int CANNEL_ATUALIZACAO = 1;

    @Override
    public void onCreate() {
        super.onCreate();
        createNotificationsChannels();
    }

    private void createNotificationsChannels() {
        // NotificationChannel exists only from Android 8; below that, NotificationCompat ignores
        // the channel id and the notifications are still shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channelAtualizacao = new NotificationChannel(
                    CANNEL_ATUALIZACAO_ID,
                    "Atualização",
                    NotificationManager.IMPORTANCE_HIGH
            );
            channelAtualizacao.setDescription("Notificações sobre atualização do app");

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channelAtualizacao);
        }
    }
}
