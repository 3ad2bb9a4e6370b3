/*
 * Adds location tracking to BaseActivity through the Google Play services client. The client is
 * built in onCreate, connected in onStart and disconnected in onStop. Once it connects,
 * onConnected builds the location request. Subclasses then call startLocation to receive updates
 * in onLocationChanged, which stores the coordinates as strings in latitude and longitude for them
 * to read. timerGps is set by subclasses and is only cancelled here, on stop and on destroy.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.activity.base;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.selteren.cpmtracking.dasadomiciliar.service.LocationUpdatesService;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.Timer;

public class BaseActivityGps extends BaseActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    protected String latitude, longitude;
    protected Timer timerGps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getGoogleApi();
    }

    @Override
    protected void onStart() {
        super.onStart();

        //Conectando o sistema ao serviço de localização do Google
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();

        //Desconectando o sistema do serviço de localização do Google
        mGoogleApiClient.disconnect();

        if(timerGps != null){
            //Finaliza o timer
            timerGps.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // stopLocation disconnects the client, so updates end when the screen is destroyed even if
        // onStop did not run first.
        stopLocation();

        if(mGoogleApiClient != null){
            mGoogleApiClient.disconnect();
        }

        if(timerGps != null){
            timerGps.cancel();
        }
    }

    private void getGoogleApi(){
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    /**
     * Must run before startLocation, because requestLocationUpdates reads mLocationRequest.
     * onConnected calls it on every connection, so each onStart rebuilds it with the same fixed
     * values.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();

        //Seta o intervalo desejado entre novas coordenadas (2 segundos).
        mLocationRequest.setInterval(2000);

        //Seta o intervalo mínimo entre atualizações recebidas (1 segundo).
        mLocationRequest.setFastestInterval(1000);

        //Seta a precisão da atualização nas coordenadas do GPS.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    protected void startLocation(){

        // Runs on the UI thread, so a subclass can start updates from a timer or worker thread.
        runOnUiThread(() -> {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        });

    }

    protected void stopLocation(){
        if(mGoogleApiClient != null){
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onLocationChanged(final Location location) {

        try{

            // Coordinates are kept as decimal text; a latitude of -23.5 is stored as "-23.5".
            latitude    = String.valueOf(location.getLatitude());
            longitude   = String.valueOf(location.getLongitude());

            // Falls back to the values cached by LocationUpdatesService when the text is missing
            // or empty.
            if(latitude == null || latitude.equals("")){
                latitude = LocationUpdatesService.latCache;
            }

            if(longitude == null || longitude.equals("")){
                longitude = LocationUpdatesService.lonCache;
            }
        }catch(Exception e){
            latitude    = "";
            longitude   = "";
        }

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Only prepares the request. Updates begin when a subclass calls startLocation after this
        // point.
        createLocationRequest();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d("Google Play Services", "Conexão com LocationServices foi suspensa");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d("Google Play Services", "Conexão com LocationServices falhou");
    }
}
