/*
 * Handles password login for a courier and the start and stop of GPS tracking. The screen binds to
 * LocationUpdatesService from onStart to onStop, and the connection callbacks set mService and
 * mBound. A password is looked up locally through EntregadorModel. On a match, the courier is
 * saved in preferences, background services start and the work-routine panel replaces the login
 * panel. Starting work asks the bound service for location updates, after requesting fine location
 * permission if it is missing. It then opens the screen chosen by getIntent from the stored
 * movement id and checklist flag. The menu syncs passwords, and the GPS button stops updates and
 * closes the app.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.selteren.cpmtracking.dasadomiciliar.R;
import br.com.selteren.cpmtracking.dasadomiciliar.activity.base.BaseActivity;
import br.com.selteren.cpmtracking.dasadomiciliar.api.BuscaSenhas;
import br.com.selteren.cpmtracking.dasadomiciliar.api.ListenerOnExecute;
import br.com.selteren.cpmtracking.dasadomiciliar.model.entregador.Entregador;
import br.com.selteren.cpmtracking.dasadomiciliar.model.entregador.EntregadorModel;
import br.com.selteren.cpmtracking.dasadomiciliar.service.LocationUpdatesService;
import br.com.selteren.cpmtracking.dasadomiciliar.ui.dialog.PerguntaDialog;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.GpsUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.PermissaoUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.ServiceUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.SharedUtils;

public class Login extends BaseActivity {
    private TextView textNumCel;
    private EditText textSenha;
    private Button btnInicioTrabalho;
    private Button btnFecharGps;

    /**
     * Created in onResume, so logarUsuario and buscaSenhas depend on onResume having run first.
     */
    private SharedUtils sp;
    /**
     * Reloaded on every resume, together with confCheckVeicular; the two decide which screen
     * getIntent returns.
     */
    private int idMov = 0;
    private boolean confCheckVeicular = false;

    private ScrollView scrollLogin;
    private ScrollView scrollRotinaTrabalho;

    private MyReceiver myReceiver;
    // A reference to the service used to get location updates.
    private LocationUpdatesService mService = null;
    // Tracks the bound state of the service.
    private boolean mBound = false;
    /**
     * Captured once in onCreate and never refreshed afterwards.
     */
    private boolean servicoAtivo = false;
    // Code used in requesting runtime permissions.
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        inflateXml();

        carregarRotinaTrabalho();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on each resume picks up values other screens changed while this one was
        // hidden.
        sp = new SharedUtils(getApplicationContext());
        textNumCel.setText(sp.getNumCel());
        idMov = sp.getIdMov();
        confCheckVeicular = sp.getChecklistVeicular();

        // Paired with the unregister in onPause. myReceiver was already created in onCreate, so it
        // is set by the time this runs.
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver,
                new IntentFilter("com.google.android.gms.location.sample.locationupdatesforegroundservice.broadcast"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // BIND_AUTO_CREATE creates the service if needed; mService stays null until
        // onServiceConnected fires. Bound on every start, as the unbind happens in onStop.
        bindService(new Intent(this, LocationUpdatesService.class), mServiceConnection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Unbinds only when onServiceConnected has set mBound.
        if (mBound) {
            unbindService(mServiceConnection);
            mBound = false;
        }
    }

    private void inflateXml(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Login");
        setSupportActionBar(toolbar);

        textNumCel = findViewById(R.id.textNumCel);
        scrollLogin = findViewById(R.id.scrollLogin);
        scrollRotinaTrabalho = findViewById(R.id.scrollRotinaTrabalho);

        textSenha = findViewById(R.id.editSenha);
        // Returns logarUsuario's result, so the editor action counts as handled only on a
        // successful login.
        textSenha.setOnEditorActionListener((v, actionId, event) -> logarUsuario());

        Button btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(view -> logarUsuario());

        btnInicioTrabalho = findViewById(R.id.btnInicioTrabalho);
        btnInicioTrabalho.setOnClickListener(view -> acaoBtnInicioTrabalho());

        btnFecharGps = findViewById(R.id.btnFecharGps);
        btnFecharGps.setOnClickListener(view -> fecharGpsDialog());

    }

    /**
     * A blank password after trimming, or one that matches no courier, sets an error on the field.
     * Returns true only on a match.
     */
    private boolean logarUsuario() {
        boolean aut = false;
        String senha = textSenha.getText().toString().trim();
        Entregador usuario = null;

        if(!senha.equals("")) {
            usuario = EntregadorModel.getEntregadorBySenha(this.getApplicationContext(), senha);

            if(usuario != null) {
                aut = true;
            } else {
                textSenha.setError("Usuário NÃO encontrado");
            }
        } else {
            textSenha.setError("Preencha a senha corretamente.");
        }

        // Cleared on every attempt, whether it succeeded or failed.
        textSenha.setText("");

        if (aut) {
            // The courier's name and id are saved before the services start and the next screen
            // opens.
            sp.registrarEntregador(usuario.getNome(),usuario.get_id());

            ServiceUtils.iniciarServicos(getApplicationContext());

            iniciarRotinaTrabalho();
        }

        return aut;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_login,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == R.id.actionSincronizar){
            buscaSenhas();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void buscaSenhas() {
        // The bundle's "msg" is shown on finish, with a fixed error text when the key is absent.
        new BuscaSenhas(this.getApplicationContext(), sp.getIdBase(), new ListenerOnExecute() {
            @Override
            public void onLoading(Bundle bundle) {
                runOnUiThread(() -> openDialogLoading(Login.this, "Sincronizando Dados."));
            }

            @Override
            public void onFinish(Bundle bundle) {
                runOnUiThread(() -> {
                    closeDialogLoading();
                    msg(bundle.getString("msg","Erro ao sincronizar. Tente Novamente!"));
                });
            }
        }).run();
    }

    /**
     * Switches back to the login panel; mostrarRotinaTrabalho does the reverse.
     */
    private void mostrarLogin(){
        scrollLogin.setVisibility(View.VISIBLE);
        scrollRotinaTrabalho.setVisibility(View.GONE);
    }

    private void mostrarRotinaTrabalho(){
        scrollLogin.setVisibility(View.GONE);
        scrollRotinaTrabalho.setVisibility(View.VISIBLE);
    }

    // Monitors the state of the connection to the service.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds because the bound service returns its LocalBinder.
            LocationUpdatesService.LocalBinder binder = (LocationUpdatesService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            mBound = false;
        }
    };

    private void fecharGpsDialog(){
        // Confirmation is asked only when the service is bound and location updates are flagged as
        // requested; otherwise a message says GPS is already off.
        if(mService != null && GpsUtils.requestingLocationUpdates(getApplicationContext())) {
            PerguntaDialog.newDialog("Finalizar GPS",
                    "Deseja realmente desativar o GPS?<br><br><i>Aplicativo sera encerrado após confirmação.</i>",
                    () -> fecharGpsDialogConfirma()).show(getSupportFragmentManager(), "rotina_trabalho_fragment");
        } else {
            msg("GPS já está desativado!");
        }

    }

    private void fecharGpsDialogConfirma() {
        if(mService != null) {
            mService.removeLocationUpdates();

            // finishAffinity closes this activity and every activity below it in the task.
            finishAffinity();
        }
    }

    /**
     * Overrides Activity.getIntent, so each call builds a fresh intent to the next screen.
     * Examples: idMov 5 with the checklist not confirmed gives FormCheckListVeicular; idMov 5 with
     * it confirmed gives ListaPontos; idMov 0 gives ListaRotas.
     */
    @Override
    public Intent getIntent() {
        Intent it;

        if(idMov > 0 && !confCheckVeicular){
            it = new Intent(Login.this, FormCheckListVeicular.class);
        } else if(idMov > 0) {
            it = new Intent(Login.this, ListaPontos.class);
        } else {
            it = new Intent(Login.this, ListaRotas.class);
        }

        return it;
    }

    /**
     * Runs once from onCreate. If updates were already flagged but fine location permission is now
     * missing, it asks for the permission again.
     */
    private void carregarRotinaTrabalho(){
        myReceiver = new MyReceiver();
        servicoAtivo = ServiceUtils.isMyServiceRunning(getApplicationContext(), LocationUpdatesService.class);

        // Check that the user hasn't revoked permissions by going to Settings.
        if (GpsUtils.requestingLocationUpdates(this)) {
            if (!checkPermissions()) {
                requestPermissions();
            }
        }

    }

    private void iniciarRotinaTrabalho(){
        mostrarRotinaTrabalho();

        // When updates are already flagged, the service is asked only if it was not running at
        // creation, and the next screen opens right away. This depends on mService having been set
        // by onServiceConnected.
        if(GpsUtils.requestingLocationUpdates(getApplicationContext())) {
            if(!servicoAtivo){
                mService.requestLocationUpdates();
            }

            startActivity(getIntent());
            mostrarLogin();

        } else {
            // Otherwise the start-work button is shown so the courier can start tracking.
            verificaRotinaTrabalho();
        }
    }

    /**
     * With permission granted, it requests updates through mService, which has to be bound by
     * then. Without permission it only asks for it, and no screen opens.
     */
    private void acaoBtnInicioTrabalho() {
        if (!checkPermissions()) {
            requestPermissions();
        } else {
            mService.requestLocationUpdates();

            startActivity(getIntent());
            mostrarLogin();
        }
    }

    /**
     * Returns the current state of the permissions needed.
     */
    private boolean checkPermissions() {
        return PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void requestPermissions() {
        ActivityCompat.requestPermissions(Login.this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_PERMISSIONS_REQUEST_CODE);
    }

    public void verificaRotinaTrabalho(){

        // The button is visible only while location updates are not flagged as requested.
        btnInicioTrabalho.setVisibility(!GpsUtils.requestingLocationUpdates(this) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissaoUtils permissaoUtils = new PermissaoUtils(this);

        // Code 34 comes from this activity's own request; any other code is handed to
        // PermissaoUtils.
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            // Received permission result for fine permission. Checking the result.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // A grant starts updates but does not open the next screen.
                mService.requestLocationUpdates();
            } else {
                msg(getResources().getString(R.string.permission_denied_explanation));
                // On denial, an explanation message is followed by the permission dialog.
                permissaoUtils.dialogPermission("Localização");
            }
        } else {
            permissaoUtils.onPermissao(requestCode, grantResults);
        }
    }

    /**
     * Receiver for broadcasts sent by {@link LocationUpdatesService}.
     */
    private static class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }
}
