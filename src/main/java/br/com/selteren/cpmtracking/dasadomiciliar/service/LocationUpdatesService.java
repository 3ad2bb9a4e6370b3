package br.com.selteren.cpmtracking.dasadomiciliar.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import br.com.selteren.cpmtracking.dasadomiciliar.model.posicao.Posicao;
import br.com.selteren.cpmtracking.dasadomiciliar.model.posicao.PosicaoModel;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.GpsUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.Utils;

/**
 * Tracks the courier while the work routine is on: every fix is cached, stored as a posicao row
 * and broadcast to the screens.
 */
public class LocationUpdatesService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private static final String ACTION_BROADCAST = "com.google.android.gms.location.sample.locationupdatesforegroundservice.broadcast";
    private static final String EXTRA_LOCATION = "location";
    private static final long UPDATE_INTERVAL = 10000;

    /**
     * Last fix, read by the screens when their own fix is empty.
     */
    public static String latCache = "";
    public static String lonCache = "";

    private final IBinder mBinder = new LocalBinder();
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;

    public class LocalBinder extends Binder {
        public LocationUpdatesService getService() {
            return LocationUpdatesService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(UPDATE_INTERVAL / 2);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mGoogleApiClient.connect();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    /**
     * Updates asked before the client connects start in onConnected.
     */
    public void requestLocationUpdates() {
        GpsUtils.setRequestingLocationUpdates(getApplicationContext(), true);
        startService(new Intent(getApplicationContext(), LocationUpdatesService.class));
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    public void removeLocationUpdates() {
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        GpsUtils.setRequestingLocationUpdates(getApplicationContext(), false);
        stopSelf();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (GpsUtils.requestingLocationUpdates(getApplicationContext())) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onLocationChanged(Location location) {
        latCache = String.valueOf(location.getLatitude());
        lonCache = String.valueOf(location.getLongitude());

        SharedUtils sp = new SharedUtils(getApplicationContext());
        sp.inserirInfoGps(latCache, lonCache, Utils.getDataHoraAtual());

        Posicao posicao = new Posicao();
        posicao.setLatitude(latCache);
        posicao.setLongitude(lonCache);
        posicao.setProvider(location.getProvider());
        posicao.setDtCadastro(Utils.getDataHoraAtual());
        posicao.setIdMov(sp.getIdMov());
        posicao.setIdSol(sp.getIdSol());
        PosicaoModel.inserePosicao(getApplicationContext(), posicao);

        Intent intent = new Intent(ACTION_BROADCAST);
        intent.putExtra(EXTRA_LOCATION, location);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }
}
