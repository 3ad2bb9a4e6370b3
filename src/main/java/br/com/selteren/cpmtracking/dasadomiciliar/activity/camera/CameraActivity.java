/*
 * Runs a back-camera capture screen with CameraX: once camera and storage permissions are granted,
 * startCamera binds a Preview that draws into a TextureView and an ImageCapture whose button grabs
 * the TextureView's current frame. That frame is rotated by the device angle recorded from an
 * OrientationEventListener, resized, and shown in ivBitmap with accept and reject buttons in place
 * of the live preview. Accepting writes the bitmap as a JPEG into the app's external pictures
 * directory and returns its path to the caller; rejecting goes back to the preview. A setup or
 * capture error opens a dialog that either restarts the camera through resetCamera or closes the
 * screen.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.activity.camera;

import android.Manifest;
import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Rational;
import android.util.Size;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraX;
import androidx.camera.core.FlashMode;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureConfig;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.PreviewConfig;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.selteren.cpmtracking.dasadomiciliar.R;
import br.com.selteren.cpmtracking.dasadomiciliar.ui.dialog.PerguntaDialog;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.ImgUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraActivity extends AppCompatActivity {
    /**
     * Request code sent with the permission request; onRequestPermissionsResult acts only on
     * results that carry this value.
     */
    private final int REQUEST_CODE_PERMISSIONS = 101;
    /**
     * Both permissions must be granted before the camera starts, and allPermissionsGranted returns
     * false at the first one that is not.
     */
    private final String[] REQUIRED_PERMISSIONS = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    //Erros
    public static final int ERRO_INICIAR_CAMERA = 1;
    public static final int ERRO_SET_PREVIEW = 2;
    public static final int ERRO_SET_IMG_CAPTURE = 3;
    public static final int ERRO_GERAR_FOTO = 4;
    public static final int ERRO_ON_CAPTURE = 5;
    public static final int ERRO_ON_CAPTURE_FUN = 6;
    /**
     * Raised when the TextureView gives no bitmap at capture time; like the other codes here, it
     * appears in the dialog title, so this one shows as "(7) Erro Câmera!".
     */
    public static final int ERRO_GET_BITMAP = 7;


    private TextureView textureView;
    private ConstraintLayout layoutAceitarRejeitar;
    private ConstraintLayout layoutTirarFoto;

    private ImageButton btnCapture;
    private RelativeLayout btnFlash;
    private ImageView btnReiniciar;
    private ImageView ic_flash;
    private ImageView ic_capture;
    private ImageView ivBitmap;

    /**
     * Recreated on each startCamera; the flash toggle and the orientation listener both act on
     * whichever instance was created last.
     */
    private ImageCapture imageCapture;

    /**
     * Starts OFF and outlives camera restarts; ativarFlash toggles it.
     */
    private FlashMode flashMode = FlashMode.OFF;

    /**
     * Main-looper handler assigned in inflateLayout; onPause, onDestroy and the capture callback
     * post their teardown work through it, so it must exist before those run.
     */
    private Handler handler;

    private Animation animationZoomIn;
    private Animation animationZoomOut;
    private Animation icAnimationZoomIn;
    private Animation icAnimationZoomOut;
    private Animation animationDown;
    private Animation animationDown2;
    private OrientationEventListener orientationEventListener;
    /**
     * Raw angle frozen when a capture succeeds; photoRotation reads only this field, never
     * mOrientation.
     */
    private int captureOrientation;
    /**
     * Latest raw angle in degrees from the orientation listener, before it is snapped to a quarter
     * turn.
     */
    private int mOrientation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        // Must run first because it assigns every view, animation and the handler that later
        // callbacks use.
        inflateLayout();

        // Relies on the animations that inflateLayout has just loaded, so these two calls cannot
        // swap places.
        animacaoListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (allPermissionsGranted()) {
            // Posted to the TextureView so the preview is sized after layout (see createPreview).
            textureView.post(() -> startCamera());
        } else {
            // The answer arrives in onRequestPermissionsResult, which starts the camera or closes
            // the screen.
            ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Teardown is posted to the main looper so it runs after the current lifecycle callback
        // returns; unbinding also releases the camera for other apps. A photo under review is
        // dropped with its accept/reject layout, so the resumed screen shows the preview again.
        handler.post(() -> {
            CameraX.unbindAll();
            closeRotation();
            mostrarAceitarRejeitarLayout(false);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Same teardown as onPause, and the bitmap shown in ivBitmap is also released.
        handler.post(() -> {
            CameraX.unbindAll();
            closeRotation();
            ivBitmap.setImageBitmap(null);
        });
    }

    private void startCamera() {
        // Any previous use cases and orientation listener are released first so repeated calls
        // from onResume, permission results or resetCamera never bind the same lifecycle twice.
        CameraX.unbindAll();
        closeRotation();
        // createPreview and createImageCapture each catch their own failure, show a dialog and
        // return null, so when either is null a dialog is already up and the ERRO_INICIAR_CAMERA
        // dialog follows it.
        Preview preview = createPreview();
        imageCapture = createImageCapture();
        if (preview != null && imageCapture != null) {
            openRotation();
            CameraX.bindToLifecycle(this, preview, imageCapture);
            ivBitmap.setImageDrawable(null);
            // Flash mode survives a restart in the field, and the new ImageCapture, which starts
            // without it, is given the same mode.
            imageCapture.setFlashMode(flashMode);
        } else {
            showErroCameraDialog(ERRO_INICIAR_CAMERA);
        }
    }

    private void resetCamera() {
        // Restart path for the reload button and the error dialog's yes option: the review state
        // is cleared before startCamera rebinds everything.
        ivBitmap.setImageBitmap(null);
        mostrarAceitarRejeitarLayout(false);
        closeRotation();

        startCamera();
    }

    private Preview createPreview() {
        Preview preview;
        try {
            // Ratio and target resolution come from the view's laid-out size; for example, a 1080
            // by 1920 TextureView asks for a 1080:1920 ratio and a 1080x1920 target resolution.
            Rational rational = new Rational(textureView.getWidth(), textureView.getHeight());
            Size size = new Size(textureView.getWidth(), textureView.getHeight());

            PreviewConfig previewConfig = new PreviewConfig.Builder()
                    .setLensFacing(CameraX.LensFacing.BACK)
                    .setTargetAspectRatio(rational)
                    .setTargetResolution(size)
                    .build();

            preview = new Preview(previewConfig);

            // For each new output, the TextureView is detached and re-added before it takes the
            // new SurfaceTexture. Index 0 keeps it drawn beneath the parent's other children.
            preview.setOnPreviewOutputUpdateListener(output -> {
                ViewGroup parent = (ViewGroup) textureView.getParent();
                parent.removeView(textureView);
                parent.addView(textureView, 0);

                textureView.setSurfaceTexture(output.getSurfaceTexture());
            });


        } catch (Exception e) {
            e.printStackTrace();
            preview = null;
            showErroCameraDialog(ERRO_SET_PREVIEW);
        }
        return preview;
    }

    private ImageCapture createImageCapture() {
        ImageCapture imageCapture;
        try {
            ImageCaptureConfig imageCaptureConfig = new ImageCaptureConfig.Builder()
                    .setLensFacing(CameraX.LensFacing.BACK)
                    .setCaptureMode(ImageCapture.CaptureMode.MIN_LATENCY)
                    .build();

            // Kept final so the click listener below captures this instance rather than the field.
            final ImageCapture capture = new ImageCapture(imageCaptureConfig);
            imageCapture = capture;


            // Setting a listener replaces the one from any earlier startCamera, so only the newest
            // ImageCapture takes pictures.
            btnCapture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    capture.takePicture(new ImageCapture.OnImageCapturedListener() {
                        @Override
                        public void onCaptureSuccess(ImageProxy imageProxy, final int rotationDegrees) {
                            try {
                                // The raw orientation is frozen at capture time so that
                                // photoRotation uses the angle the device had when the button was
                                // pressed, even if the listener keeps firing.
                                captureOrientation = mOrientation;

                                // The saved image is the TextureView's current frame rather than
                                // the ImageProxy data, so it has the preview's size and framing.
                                Bitmap bitmap = textureView.getBitmap();
                                if (bitmap != null) {
                                    Matrix matrix = new Matrix();
                                    // For example, a raw orientation of 100 gives photoRotation
                                    // 90, so the frame is turned a quarter turn clockwise before
                                    // it is resized.
                                    matrix.postRotate(photoRotation());

                                    //rotacionar imagem
                                    Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                    //redimensionar imagem
                                    bitmap = ImgUtils.resizeBitmap(rotatedBitmap, 800);

                                    // gerarFoto later reads this drawable back as the picture to
                                    // save.
                                    ivBitmap.setImageBitmap(bitmap);

                                    mostrarAceitarRejeitarLayout(true);
                                    // Posted so the listener stops after this callback, which
                                    // holds the button rotation and capture target rotation steady
                                    // while the photo is reviewed.
                                    handler.post(() -> closeRotation());

                                } else {
                                    showErroCameraDialog(ERRO_GET_BITMAP);
                                }

                            } catch (Exception er) {
                                er.printStackTrace();
                                showErroCameraDialog(ERRO_ON_CAPTURE_FUN);
                            } finally {
                                // The proxy is closed on every path, including errors, so the
                                // ImageCapture can deliver further images.
                                imageProxy.close();
                            }
                        }

                        @Override
                        public void onError(ImageCapture.UseCaseError useCaseError, String message, @Nullable Throwable cause) {
                            super.onError(useCaseError, message, cause);
                            // Failures reported by CameraX use code 5, while exceptions thrown
                            // inside the success path use code 6.
                            showErroCameraDialog(ERRO_ON_CAPTURE);
                        }
                    });
                }
            });


            // Rewired for each new ImageCapture, although ativarFlash reads the field rather than
            // this instance.
            btnFlash.setOnClickListener((v) -> ativarFlash());


        } catch (Exception e) {
            e.printStackTrace();
            imageCapture = null;
            showErroCameraDialog(ERRO_SET_IMG_CAPTURE);
        }
        return imageCapture;
    }

    private void gerarFoto() {
        FileOutputStream fos;

        try {
            ContextWrapper wrapper = new ContextWrapper(getApplicationContext());
            File file = wrapper.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

            // The name is the current time in milliseconds plus a fixed suffix, so each accepted
            // photo gets its own file.
            file = new File(file, System.currentTimeMillis() + "_JDCameraX.jpg");

            // When ivBitmap has no drawable this throws NullPointerException, which the catch
            // below turns into ERRO_GERAR_FOTO.
            Bitmap bitmap = ((BitmapDrawable) ivBitmap.getDrawable()).getBitmap();
            fos = new FileOutputStream(file);
            // JPEG at quality 90 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();

            Intent data = new Intent();
            // The caller reads the saved file's path from the "arquivo" extra of the OK result.
            data.putExtra("arquivo", file.toString());
            setResult(Activity.RESULT_OK, data);
            finish();
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
            showErroCameraDialog(ERRO_GERAR_FOTO);
        }
    }


    private void inflateLayout() {
        // The title text comes from the "titulo" extra of the launching intent.
        String titulo = getIntent().getStringExtra("titulo");
        TextView txtTitulo = findViewById(R.id.txt_title);
        txtTitulo.setText(titulo);

        handler = new Handler(Looper.getMainLooper());

        layoutAceitarRejeitar = findViewById(R.id.layout_aceitar_rejeitar_buttons);
        layoutTirarFoto = findViewById(R.id.layout_tirar_foto);

        textureView = findViewById(R.id.textureView);
        ivBitmap = findViewById(R.id.ivBitmap);
        ic_flash = findViewById(R.id.ic_flash);
        btnFlash = findViewById(R.id.button_flash);


        animationZoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_capture_in);
        animationZoomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_capture_out);
        icAnimationZoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
        icAnimationZoomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_out);
        animationDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        animationDown2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down_2);

        btnReiniciar = findViewById(R.id.btn_reiniciar);
        btnReiniciar.setOnClickListener((v) -> {
            animacaoReset();
            resetCamera();
        });

        ic_capture = findViewById(R.id.ic_capture);
        btnCapture = findViewById(R.id.button_capture);
        // Returning false leaves the event unconsumed, so the click listener set in
        // createImageCapture still fires. Only press and release animate; other actions, such as
        // cancel, do nothing here.
        btnCapture.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    btnCapture.startAnimation(animationZoomIn);
                    ic_capture.setVisibility(View.VISIBLE);
                    ic_capture.startAnimation(icAnimationZoomIn);
                    break;


                case MotionEvent.ACTION_UP:
                    btnCapture.startAnimation(animationZoomOut);
                    ic_capture.startAnimation(icAnimationZoomOut);
                    break;
            }
            return false;
        });

        FloatingActionButton fabAutorizar = findViewById(R.id.btn_aceitar);
        fabAutorizar.setOnClickListener((v) -> {
            gerarFoto();
        });

        FloatingActionButton btnRejeitar = findViewById(R.id.btn_excluir);
        btnRejeitar.setOnClickListener((v) -> {
            // Rejecting re-enables the orientation listener that the capture callback disabled,
            // then brings back the live preview.
            openRotation();
            mostrarAceitarRejeitarLayout(false);
        });


    }

    private void animacaoReset() {
        // Two full turns over 1.5 seconds at a constant speed.
        btnReiniciar.animate()
                .rotationBy(720f)
                .setDuration(1500)
                .setInterpolator(new LinearInterpolator())
                .start();
        btnReiniciar.clearAnimation();
    }

    private void animacaoListeners() {
        animationDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Runs when the first flash animation ends. By then ativarFlash has already
                // toggled flashMode, so the icon shows the new state while the second animation
                // plays.
                ic_flash.startAnimation(animationDown2);
                ic_flash.setImageResource(flashMode == FlashMode.ON ? R.drawable.ic_flash_on : R.drawable.ic_flash_off);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    private void ativarFlash() {
        ic_flash.startAnimation(animationDown);
        // Flips only between ON and OFF; other FlashMode values are never set here.
        flashMode = flashMode == FlashMode.ON ? FlashMode.OFF : FlashMode.ON;
        imageCapture.setFlashMode(flashMode);
    }

    private void openRotation() {

        // Each call builds a new listener and keeps only the newest in the field, and that is the
        // one closeRotation disables.
        orientationEventListener = new OrientationEventListener(getApplicationContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                mOrientation = orientation;
                int rotation;

                // Raw degrees are snapped to quarter turns: for example, 100 falls in 45 to 134
                // and gives ROTATION_270 for CameraX and 270 degrees for the buttons. Values under
                // 45, values from 315 up, and -1 (reported when the device lies flat) all map to
                // 0.
                if (orientation >= 45 && orientation < 135) {
                    rotation = Surface.ROTATION_270;
                    orientation = 270;
                } else if (orientation >= 135 && orientation < 225) {
                    rotation = Surface.ROTATION_180;
                    orientation = 180;
                } else if (orientation >= 225 && orientation < 315) {
                    rotation = Surface.ROTATION_90;
                    orientation = 90;
                } else {
                    rotation = Surface.ROTATION_0;
                    orientation = 0;
                }

                btnFlash.setRotation(orientation);
                btnReiniciar.setRotation(orientation);
                // This dereferences imageCapture, so the listener must only be enabled after
                // createImageCapture has returned a non-null instance; startCamera keeps that order.
                imageCapture.setTargetRotation(rotation);
            }
        };
        orientationEventListener.enable();
    }

    private void closeRotation() {
        if (orientationEventListener != null)
            orientationEventListener.disable();
    }

    private int photoRotation() {
        // Uses the same bands as openRotation, expressed as photo angles: 45 to 134 gives 90, 135
        // to 224 gives 180, 225 to 314 gives -90, and anything else 0. For example, a
        // captureOrientation of 300 turns the frame a quarter turn counterclockwise.
        if (captureOrientation >= 45 && captureOrientation < 135)
            return 90;
        else if (captureOrientation >= 135 && captureOrientation < 225)
            return 180;
        else if (captureOrientation >= 225 && captureOrientation < 315)
            return -90;
        return 0;
    }


    private void mostrarAceitarRejeitarLayout(boolean mostrar) {
        // INVISIBLE keeps the capture controls' space in the layout, while GONE takes the preview
        // out of the layout.
        if (mostrar) {
            layoutAceitarRejeitar.setVisibility(View.VISIBLE);
            layoutTirarFoto.setVisibility(View.INVISIBLE);
            textureView.setVisibility(View.GONE);
        } else {
            layoutTirarFoto.setVisibility(View.VISIBLE);
            layoutAceitarRejeitar.setVisibility(View.INVISIBLE);
            // Hiding the review also drops the bitmap, so gerarFoto has nothing to save until the
            // next capture.
            ivBitmap.setImageBitmap(null);
            textureView.setVisibility(View.VISIBLE);

        }
    }


    private void showErroCameraDialog(int erro) {
        // The first callback (yes) restarts the camera through resetCamera and the second closes
        // the screen; the tag names the dialog in the fragment manager.
        PerguntaDialog.newDialog("(" + erro + ") Erro Câmera!", "A câmera não foi iniciada corretamente, desera reinicar?",
                () -> resetCamera(), // Sim
                () -> finish()).show(getSupportFragmentManager(), "alert_camera");
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results for any other request code are left to the superclass call above.
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            if (allPermissionsGranted()) {
                startCamera();
            } else {
                // Any denied permission closes the screen without setting a result.
                Toast.makeText(this, "Permissões não concedidas pelo usuário!", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    private boolean allPermissionsGranted() {
        for (String permission : REQUIRED_PERMISSIONS) {
            // Checks permissions one at a time, and the first one not granted ends the loop.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

}
