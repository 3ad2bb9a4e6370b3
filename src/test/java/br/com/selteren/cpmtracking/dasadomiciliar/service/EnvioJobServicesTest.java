/*
 * Runs the three upload job services (points, photo parts, checklists) under Robolectric against
 * the server from TestSupport.newServer, after TestSupport.registerPhone. Each test checks what
 * reached the server, what was deleted or marked on the device, the SharedUtils attempt counters,
 * and which follow-up job or alarm is left scheduled. Every run goes through rodar, which calls
 * onStartJob, waits for a condition that marks the end of the background work, and then checks
 * that jobFinished was called. The jobs keep static isRunning and ultimaExecucao fields, so these
 * are reset before each test; the retry test also sets them by hand to probe isRun.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import br.com.selteren.cpmtracking.dasadomiciliar.TestSupport;
import br.com.selteren.cpmtracking.dasadomiciliar.global.Global;
import br.com.selteren.cpmtracking.dasadomiciliar.model.checklistveicular.CheckListVeicular;
import br.com.selteren.cpmtracking.dasadomiciliar.model.checklistveicular.CheckListVeicularModel;
import br.com.selteren.cpmtracking.dasadomiciliar.model.foto.Foto;
import br.com.selteren.cpmtracking.dasadomiciliar.model.foto.FotoModel;
import br.com.selteren.cpmtracking.dasadomiciliar.model.ponto.Ponto;
import br.com.selteren.cpmtracking.dasadomiciliar.model.ponto.PontoModel;
import br.com.selteren.cpmtracking.dasadomiciliar.receiver.PontoReceiver;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.DownloadUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.ImgUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.ServiceUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.SharedUtils;
import stubserver.StubServer;

/** Jobs 16-18: the background uploads against the stand-in server, and their retry path. */
@RunWith(RobolectricTestRunner.class)
public class EnvioJobServicesTest {

    private final Context app = TestSupport.app();
    /**
     * JobScheduler of the test application; a job still pending under a ServiceUtils ID shows that
     * a run scheduled a follow-up.
     */
    private final JobScheduler js = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);

    @Before
    public void resetaEstadoDosJobs() {
        // Static fields persist across tests in the same JVM, so a flag left set by an earlier
        // test could make isRun report a run still in progress.
        EnviaPontoJobService.isRunning = EnviaFotoJobService.isRunning = EnviaChecklistJobService.isRunning = false;
        EnviaPontoJobService.ultimaExecucao = EnviaFotoJobService.ultimaExecucao = EnviaChecklistJobService.ultimaExecucao = null;
    }

    @Test
    public void pontoFinalizadoEnviadoFicaSincronizadoEMovimentoEPurgado() throws Exception {
        StubServer server = TestSupport.newServer();
        SharedUtils sp = TestSupport.registerPhone();
        // Two finished points of movement 1001; the first run sends only one of them.
        inserirPonto(90001, 5);
        inserirPonto(90002, 5);

        // one point still finished: the job schedules itself again
        rodar(EnviaPontoJobService.class, () -> js.getPendingJob(ServiceUtils.ID_ALARME_PONTO) != null);
        assertEquals(1, server.syncedPoints.size());
        // The test does not fix which point goes first, so the sent one is read back from the
        // server map, which is keyed by idSol.
        int enviado = server.syncedPoints.keySet().iterator().next();
        assertEquals("1001", server.syncedPoints.get(enviado).get("idMov"));
        assertEquals("01012026101500", server.syncedPoints.get(enviado).get("hrFim"));
        assertEquals(TestSupport.NUM_CEL, server.syncedPoints.get(enviado).get("numCel"));
        // The sent point stays on the device with the synchronized situacao, so the movement still
        // has both rows.
        assertEquals(Global.ST_PONTO_SINCRONIZADO, PontoModel.getPontoByIdSol(app, enviado).getSituacao());
        assertEquals(2, PontoModel.countPontosByIdMov(app, 1001));

        // Drops the follow-up job the first run scheduled, so the check at the end sees only what
        // the second run leaves.
        js.cancelAll();
        // Waits until the run has ended and every row of 1001 is gone. This happens once both
        // points have reached the server.
        rodar(EnviaPontoJobService.class, () -> !EnviaPontoJobService.isRunning && PontoModel.countPontosByIdMov(app, 1001) == 0);
        assertTrue(server.syncedPoints.keySet().containsAll(Arrays.asList(90001, 90002)));
        // After a successful run, the point attempt counter is 0 and no further job is pending.
        assertEquals(0, sp.getTentativasSol());
        assertNull(js.getPendingJob(ServiceUtils.ID_ALARME_PONTO));
    }

    @Test
    public void fotoEnviadaEmPartesChegaInteiraEPartesSaoApagadas() throws Exception {
        StubServer server = TestSupport.newServer();
        TestSupport.registerPhone();
        byte[] jpeg = jpeg();
        String op = inserirFoto(jpeg);
        // countFotos reports 1 even though the photo is stored as many part rows, so it counts
        // photos, not rows.
        assertEquals(1, DownloadUtils.countFotos(app));

        // one part per run; each successful run schedules the next while parts remain
        int runs = 0;
        // The limit of 20 runs only bounds the loop, in case a run keeps scheduling itself.
        do {
            // Clears the job the previous run scheduled, so the loop condition sees only the one
            // this run leaves.
            js.cancelAll();
            rodar(EnviaFotoJobService.class, () -> !EnviaFotoJobService.isRunning);
            runs++;
        } while (js.getPendingJob(ServiceUtils.ID_ALARME_FOTO) != null && runs < 20);

        assertEquals(15, runs); // the app's 15 parts
        // The server keys the rebuilt file by operacaoMobile. The file must equal the original
        // bytes, which shows no part was lost, repeated or reordered.
        assertTrue(server.photoFiles.containsKey(op));
        assertArrayEquals(jpeg, Files.readAllBytes(server.photoFiles.get(op).toPath()));
        // No part is left in situacao 2 and the photo count falls to 0, so sent parts are deleted
        // rather than only marked.
        assertNull(FotoModel.getBySituacao(app, 2));
        assertEquals(0, DownloadUtils.countFotos(app));
        assertEquals(0, new SharedUtils(app).getTentativasFoto());
    }

    @Test
    public void checklistFinalizadoEnviadoEApagado() throws Exception {
        StubServer server = TestSupport.newServer();
        TestSupport.registerPhone();
        // Three finished items of movement 1001, which countChecklist counts as one checklist.
        inserirChecklist();
        assertEquals(1, DownloadUtils.countChecklist(app));

        rodar(EnviaChecklistJobService.class,
                () -> !EnviaChecklistJobService.isRunning && CheckListVeicularModel.getAllByIdMov(app, 1001).isEmpty());
        // All three items go in one request: its itens field is a JSON object whose item array
        // holds them.
        assertEquals(1, server.checklistSyncs.size());
        assertEquals("1001", server.checklistSyncs.get(0).get("idMov"));
        assertEquals(3, new JSONObject(server.checklistSyncs.get(0).get("itens")).getJSONArray("item").length());
        assertEquals(0, DownloadUtils.countChecklist(app));
        // With nothing left to send, no follow-up job is pending.
        assertNull(js.getPendingJob(ServiceUtils.ID_ALARME_CHECK_VEICULAR));

        // with nothing left to send the run still ends, with no attempt counted
        rodar(EnviaChecklistJobService.class, () -> !EnviaChecklistJobService.isRunning);
        assertEquals(0, new SharedUtils(app).getTentativasChecklist());
        // The server still has one request, so the empty run made no call.
        assertEquals(1, server.checklistSyncs.size());
    }

    /** The three job services are the same code; the point one stands for all. */
    @Test
    public void recusaContaTentativaAlemDoLimiteAlarmeEReceiverReagenda() throws Exception {
        TestSupport.newServer();
        SharedUtils sp = TestSupport.registerPhone();
        inserirPonto(99999, 5); // unknown to the server -> "ERRO"
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        // Starting at 4 puts the counter one step from the limit. This refusal raises it to 5 and
        // reschedules through JobScheduler, with no alarm yet.
        sp.setTentativasSol(4);
        rodar(EnviaPontoJobService.class, () -> js.getPendingJob(ServiceUtils.ID_ALARME_PONTO) != null);
        assertEquals(5, sp.getTentativasSol());
        assertNull(shadowOf(am).peekNextScheduledAlarm());

        js.cancelAll();
        // The next refusal goes past the limit. The counter resets to 0, no job is scheduled, and
        // an alarm takes over instead.
        rodar(EnviaPontoJobService.class, () -> shadowOf(am).peekNextScheduledAlarm() != null);
        assertEquals(0, sp.getTentativasSol());
        assertNull(js.getPendingJob(ServiceUtils.ID_ALARME_PONTO));
        ShadowAlarmManager.ScheduledAlarm alarme = shadowOf(am).getNextScheduledAlarm();
        // The alarm fires more than four minutes from now.
        assertTrue(alarme.getTriggerAtMs() > System.currentTimeMillis() + 4 * 60000);
        // The alarm's PendingIntent is a broadcast aimed at PontoReceiver, which the test then
        // delivers by hand.
        assertTrue(shadowOf(alarme.operation).isBroadcast());
        Intent intent = shadowOf(alarme.operation).getSavedIntent();
        assertEquals(PontoReceiver.class.getName(), intent.getComponent().getClassName());

        // With a finished point still stored, the receiver schedules EnviaPontoJobService again.
        new PontoReceiver().onReceive(app, intent);
        assertEquals(EnviaPontoJobService.class.getName(),
                js.getPendingJob(ServiceUtils.ID_ALARME_PONTO).getService().getClassName());

        js.cancelAll();
        // With every point of 1001 deleted, the same broadcast finds nothing to send.
        PontoModel.deletarTodosByIdMov(app, 1001);
        new PontoReceiver().onReceive(app, intent);
        assertNull(js.getPendingJob(ServiceUtils.ID_ALARME_PONTO)); // nothing pending

        // a run that never finished blocks a new one only for limitMinute minutes
        EnviaPontoJobService.isRunning = true;
        // Built with minutosAtras in the ddMMyyyyHHmmss text the app uses. At 5 minutes back isRun
        // still reports a run; at 6 minutes back it does not, so the boundary lies between those
        // ages.
        EnviaPontoJobService.ultimaExecucao = minutosAtras(5);
        assertTrue(EnviaPontoJobService.isRun());
        EnviaPontoJobService.ultimaExecucao = minutosAtras(6);
        assertFalse(EnviaPontoJobService.isRun());
    }

    /** Unlike SyncFoto, SyncSolicitacao and SyncChecklistVeicular handle a failed connection apart. */
    @Test
    public void servidorForaDoArContaTentativaNosTresEnvios() throws Exception {
        // The server is stopped straight away, so every request fails to connect.
        TestSupport.newServer().stop();
        SharedUtils sp = TestSupport.registerPhone();
        inserirPonto(90001, 5);
        inserirFoto(jpeg());
        inserirChecklist();

        // Each job counts the failed connection as one attempt on its own counter, and each wait
        // ends only when that counter reads 1.
        rodar(EnviaFotoJobService.class, () -> sp.getTentativasFoto() == 1);
        rodar(EnviaPontoJobService.class, () -> sp.getTentativasSol() == 1);
        rodar(EnviaChecklistJobService.class, () -> sp.getTentativasChecklist() == 1);
    }

    // ---- helpers ----

    /**
     * Runs the job as the scheduler would (it does not read its params) and waits for the state its
     * run ends in (the sync reports back on a background thread, after the running flag is cleared).
     * The job goes on after onStartJob returns, and tells the scheduler when it is done.
     */
    private static void rodar(Class<? extends JobService> job, BooleanSupplier fim) {
        // setupService creates the service and runs onCreate; onStartJob is then called directly
        // with null params.
        JobService service = Robolectric.setupService(job);
        // A true result means the work continues in the background and the job must call
        // jobFinished itself.
        assertTrue(service.onStartJob(null));
        try {
            // Polls fim through TestSupport.waitFor with a 15000 limit. A timeout comes back as an
            // AssertionError, which is rethrown with the job name.
            TestSupport.waitFor(fim, 15000);
        } catch (AssertionError e) {
            throw new AssertionError(job.getSimpleName() + " run did not reach the expected end state (no onFinish?)", e);
        }
        // The shadow records whether jobFinished was called, which is what the real scheduler
        // would be told.
        assertTrue(job.getSimpleName() + " never called jobFinished", shadowOf(service).getIsJobFinished());
    }

    /**
     * Each point belongs to movement 1001, has type Global.TP_PONTO_COLETA and ordem 1, and
     * carries the same hrFim, which the first test reads back from the server.
     */
    private void inserirPonto(int idSol, int situacao) {
        Ponto p = new Ponto();
        p.setIdMov(1001);
        p.setIdSol(idSol);
        p.setTipoPonto(Global.TP_PONTO_COLETA);
        p.setSituacao(situacao);
        p.setOrdemExecucao(1);
        p.setHrFim("01012026101500");
        PontoModel.inserir(app, p);
    }

    /** Parts of one photo as FormCheckListVeicular stores them, already released for upload (situacao 2). */
    private String inserirFoto(byte[] jpeg) {
        // The JPEG is base64 encoded before splitting, so the server must decode the joined parts
        // to recover the exact bytes.
        String[] partes = ImgUtils.dividirImagens(Base64.encodeToString(jpeg, Base64.DEFAULT));
        // All parts share the one operacaoMobile from Foto.opeMobileCheckItem(1, 1), which ties
        // them together as one photo.
        String op = Foto.opeMobileCheckItem(1, 1);
        for (int i = 0; i < partes.length; i++) {
            Foto f = new Foto();
            f.setIdMov(1001);
            // parte counts from 1, and each row also carries the total number of parts and its own
            // length.
            f.setParte(i + 1);
            f.setPartes(partes.length);
            f.setTamanho(partes[i].length());
            f.setFoto(partes[i]);
            f.setOperacaoMobile(op);
            f.setSituacao(2);
            f.setTipoFoto(Global.FOTO_CHECK_ITEM);
            FotoModel.inserir(app, f);
        }
        return op;
    }

    private void inserirChecklist() {
        // Item ids 1 to 3, each answered RESPOSTA_SIM and in situacao ST_FINALIZADA, so all three
        // are due for upload.
        for (int id = 1; id <= 3; id++) {
            CheckListVeicular c = new CheckListVeicular();
            c.setId(id);
            c.setIdMov(1001);
            c.setItem("ITEM " + id);
            c.setResposta(CheckListVeicular.RESPOSTA_SIM);
            c.setSituacao(CheckListVeicular.ST_FINALIZADA);
            c.setDtInicio("01012026080000");
            CheckListVeicularModel.inserir(app, c);
        }
    }

    /** A small real JPEG; its base64 (about 985 chars) is not a multiple of 15 long, so the last part takes a tail. */
    private static byte[] jpeg() throws Exception {
        BufferedImage img = new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 30; x++) for (int y = 0; y < 30; y++) img.setRGB(x, y, x * 6 << 16 | y * 8 << 8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Writes the image as JPEG in memory; inserirFoto encodes these bytes, and the server file
        // must match them.
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    private static String minutosAtras(int minutos) {
        // Formats a moment in the past with the pattern ddMMyyyyHHmmss in the default time zone;
        // minutos * 60000L is computed in long arithmetic.
        return new java.text.SimpleDateFormat("ddMMyyyyHHmmss")
                .format(new java.util.Date(System.currentTimeMillis() - minutos * 60000L));
    }
}
