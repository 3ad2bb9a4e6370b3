/*
 * Schedules the app's upload job services and arms wake-up alarms. Each verifica method checks
 * that its job service is not flagged as running and that DownloadUtils reports pending records,
 * then hands the service class to scheduleJob under a fixed id. iniciarServicos runs the three
 * checks in order on one background thread. setAlarme arms an alarm identified by the same ids: a
 * repeating broadcast below Android O, and a one-shot exact alarm from O on. isMyServiceRunning is
 * a separate lookup in the running-services list.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.utils;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;

import br.com.selteren.cpmtracking.dasadomiciliar.R;
import br.com.selteren.cpmtracking.dasadomiciliar.service.EnviaChecklistJobService;
import br.com.selteren.cpmtracking.dasadomiciliar.service.EnviaFotoJobService;
import br.com.selteren.cpmtracking.dasadomiciliar.service.EnviaPontoJobService;

import java.util.Calendar;

public class ServiceUtils {

    public static final String NAME_ALARME_PONTO = "ALARME_PONTO";
    public static final String NAME_ALARME_CHECK_VEICULAR = "ALARME_CHECK_VEICULAR";
    public static final String NAME_ALARME_FOTO = "ALARME_FOTO";

    /**
     * These ids serve as JobScheduler job ids in the verifica methods and as PendingIntent request
     * codes in setAlarme, so they must stay distinct from each other.
     */
    public static final int ID_ALARME_PONTO = 1;
    public static final int ID_ALARME_CHECK_VEICULAR = 2;
    public static final int ID_ALARME_FOTO = 3;


    /**
     * A minimum latency and an override deadline of 1 ms, with no other constraints, let the job
     * run as soon as the scheduler allows. Scheduling again with a jobId that is still pending
     * replaces that job rather than adding a second one.
     */
    public static void scheduleJob(Context c, Class classe, PersistableBundle extra, int jobId) {
        ComponentName serviceComponent = new ComponentName(c, classe);

        JobInfo.Builder builder = new JobInfo.Builder(jobId, serviceComponent);
        builder.setMinimumLatency(1);
        builder.setOverrideDeadline(1);

        if (extra != null) builder.setExtras(extra);

        JobScheduler jobScheduler = (JobScheduler) c.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(builder.build());
    }

    /**
     * Compares the fully qualified class name with every service the ActivityManager reports, and
     * returns false when none match or the list is empty.
     */
    public static boolean isMyServiceRunning(Context c, Class serviceClass) {
        ActivityManager manager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * tempo is in minutes. For example, tempo 5 gives a repeat interval of 300000 ms and, from
     * Android O on, a single trigger at now plus 300000 ms.
     */
    public static void setAlarme(Context c, long tempo, String nome, Class receiverClass, int idAlarme) {
        // This three-second offset is the first firing time, and only the pre-O repeating alarm
        // uses it.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.add(Calendar.SECOND, 3);

        long tempoTotal = System.currentTimeMillis() + tempo * 60000;
        long tempoRepete = tempo * 60000;

        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);

        // Below Android O the alarm repeats on its own and fires a broadcast; from O on it fires
        // once, exact even in idle, and targets receiverClass directly, so it must be set again for
        // the next run.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Repeating alarm is only registered when none exists yet for this id
            Intent intent = new Intent(c.getResources().getString(R.string.projectPackage) + "." + nome);
            // The lookup matches on both the request code and the action built from the
            // projectPackage string plus nome, so nome and idAlarme together identify one alarm.
            boolean alarmeExiste = (PendingIntent.getBroadcast(c, idAlarme, intent, PendingIntent.FLAG_NO_CREATE) != null);
            if (!alarmeExiste) {
                PendingIntent pi = PendingIntent.getBroadcast(c, idAlarme, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), tempoRepete, pi);
            }
        }else{
            // FLAG_UPDATE_CURRENT reuses the PendingIntent for this id, so a new call replaces the
            // pending one-shot alarm instead of stacking another.
            PendingIntent pi = PendingIntent.getBroadcast(c, idAlarme, new Intent(c, receiverClass), PendingIntent.FLAG_UPDATE_CURRENT);
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, tempoTotal, pi);
        }

    }


    public static void iniciarServicos(Context c){
        // The checks run one after another on a new thread, so this method returns before any job
        // has been scheduled.
        new Thread(() -> {
            verificaPontos(c);
            verificaChecklist(c);
            verificaFotos(c);
        }).start();
    }

    public static void verificaPontos(Context c) {
        // isRun is checked first, so the count is skipped while an upload is flagged as running.
        // The job is scheduled only when at least one record is pending.
        if (!EnviaPontoJobService.isRun() && DownloadUtils.countPontos(c) > 0) {
            scheduleJob(c, EnviaPontoJobService.class, null, ID_ALARME_PONTO);
        }
    }

    public static void verificaChecklist(Context c) {
        if (!EnviaChecklistJobService.isRun() && DownloadUtils.countChecklist(c) > 0) {
            scheduleJob(c, EnviaChecklistJobService.class, null, ID_ALARME_CHECK_VEICULAR);
        }
    }

    public static void verificaFotos(Context c) {
        if (!EnviaFotoJobService.isRun() && DownloadUtils.countFotos(c) > 0) {
            scheduleJob(c, EnviaFotoJobService.class, null, ID_ALARME_FOTO);
        }
    }




}
