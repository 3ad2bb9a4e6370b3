/*
 * Scans barcodes continuously in landscape and returns the first new reading to the caller. The
 * launching intent supplies a toolbar title and an integer origin. The origin is sent back
 * unchanged next to the "scanResult" text, so the caller can tell which request the code answers.
 * Each accepted reading updates the status text, beeps and vibrates, sets the result, asks for
 * portrait again and finishes. The camera preview follows the activity lifecycle through resume
 * and pause.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.activity.barcode;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.com.selteren.cpmtracking.dasadomiciliar.R;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

public class BarcodeScanner extends AppCompatActivity {

    private DecoratedBarcodeView barcodeView;
    private BeepManager beepManager;
    private String lastText;
    /**
     * Defaults to 0 when the launching intent carries no "origem" extra.
     */
    private int origem;
    private String titulo = "";

    private final BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {

            if (result.getText() == null || result.getText().equals(lastText)) {
                // Prevent duplicate scans
                return;
            }

            // The text is stored before finishing, so a callback with the same code that arrives
            // before the activity closes is dropped by the check above.
            lastText = result.getText();
            barcodeView.setStatusText(result.getText());

            beepManager.playBeepSoundAndVibrate();

            Intent returnIntent = new Intent();
            returnIntent.putExtra("origem",origem);
            returnIntent.putExtra("scanResult",result.getText());
            setResult(Activity.RESULT_OK,returnIntent);
            // Switches back from the landscape forced in onCreate before the activity finishes.
            portrait();
            finish();
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scanner);
        landscape();

        titulo          = getIntent().getStringExtra("titulo");
        origem          = getIntent().getIntExtra("origem", 0);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(titulo);
        setSupportActionBar(toolbar);

        barcodeView = findViewById(R.id.barcode_scanner);

        // Results reach the callback only while the view is resumed; onResume starts the camera
        // and onPause stops it.
        barcodeView.decodeContinuous(callback);
        beepManager = new BeepManager(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        barcodeView.pause();
    }

    private void landscape(){
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    private void portrait(){
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
