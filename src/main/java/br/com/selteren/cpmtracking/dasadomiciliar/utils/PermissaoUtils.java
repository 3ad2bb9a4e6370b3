/*
 * Checks and requests the Android runtime permissions for location, storage, camera and phone
 * state on behalf of one Activity. Each confere method returns true at once when the permission is
 * granted or the device is below API 23. Otherwise it either shows a dialog that leads to the app
 * settings (when Android says to explain why) or starts a system request and returns false.
 * Results come back to the Activity later, which must pass the request code and grant results to
 * one of three handlers. onPermissao only warns about denials. onPermissaoCascata goes on to the
 * next permission in order. onPermissaoRegressiva returns how many steps remain and sets
 * fimRegressivo.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import br.com.selteren.cpmtracking.dasadomiciliar.R;

public class PermissaoUtils {

    /**
     * Request codes sent with requestPermissions and matched in the handlers. They must stay
     * distinct from each other and from any other request code the Activity uses.
     */
    public final int MY_REQUEST_LOCATION = 123;
    public final int MY_REQUEST_STORAGE = 213;
    public final int MY_REQUEST_CAMERA = 313;
    public final int MY_REQUEST_PHONESTATE = 314;

    private final int granted = PackageManager.PERMISSION_GRANTED;
    /**
     * Mode values for tipoPermissao. Within this class only permissaoCascata sets the mode, and no
     * method here reads it.
     */
    public static final int PERMISSAO = 0;
    public static final int PERMISSAO_CASCATA = 1;
    public static final int PERMISSAO_REGRESSIVO = 2;

    /**
     * True only after onPermissaoRegressiva sees the phone-state permission granted. It is reset
     * to false at the start of every call.
     */
    private boolean fimRegressivo = false;
    private int tipoPermissao = 0;

    private final Activity activity;
    private final Context context;
    /**
     * Runtime permissions exist from API 23 (M). Below that, every confere method returns true
     * without asking.
     */
    private final boolean confVersao;

    public PermissaoUtils(Activity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.confVersao = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public int getTipoPermissao() {
        return tipoPermissao;
    }

    public void setTipoPermissao(int tipoPermissao) {
        this.tipoPermissao = tipoPermissao;
    }

    public boolean getFimRegressivo() {
        return fimRegressivo;
    }

    public boolean isGrantedLocalizacao() {
        // Both fine and coarse location must be granted, and the same request asks for both.
        boolean localizcao_fine = ActivityCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == granted;
        boolean localizcao_caorse = ActivityCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == granted;
        return localizcao_fine && localizcao_caorse;
    }

    public boolean isGrantedArmazenamento() {
        // Both write and read storage must be granted.
        boolean armazena_w = ActivityCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == granted;
        boolean armazena_r = ActivityCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == granted;
        return armazena_w && armazena_r;
    }

    public boolean isGrantedCamera() {
        return ActivityCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.CAMERA) == granted;
    }

    public boolean isGrantedTelefone() {
        return ActivityCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == granted;

    }

    /**
     * A false result means the permission is still pending. The answer arrives later through
     * onRequestPermissionsResult, not through this return value.
     */
    public boolean confereLocalizacao() {
        if (confVersao) {
            if (isGrantedLocalizacao()) {
                return true;
            } else {
                // When Android says to show a reason (after an earlier denial), this opens the
                // settings dialog instead of asking the system again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    dialogPermission("Localização");
                } else {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION},
                            MY_REQUEST_LOCATION);
                }
            }
        } else {
            return true;
        }
        return false;

    }

    public boolean confereArmazenamento() {
        if (confVersao) {
            if (isGrantedArmazenamento()) {
                return true;
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    dialogPermission("Armazenamento");
                } else {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_REQUEST_STORAGE);
                }
            }
        } else {
            return true;
        }
        return false;
    }

    public boolean confereCamera() {
        if (confVersao) {
            if (isGrantedCamera()) {
                return true;
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                    dialogPermission("Câmera");
                } else {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.CAMERA}, MY_REQUEST_CAMERA);
                }
            }
        } else {
            return true;
        }
        return false;
    }

    public boolean confereTelefone() {
        if (confVersao) {
            if (isGrantedTelefone()) {
                return true;
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_PHONE_STATE)) {
                    dialogPermission("Telefone");
                } else {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.READ_PHONE_STATE}, MY_REQUEST_PHONESTATE);
                }
            }
        } else {
            return true;
        }
        return false;
    }

    public boolean permissaoCascata() {
        setTipoPermissao(PERMISSAO_CASCATA);
        // The && operators stop at the first permission not yet granted. That request is then
        // pending, and onPermissaoCascata continues the chain once it is answered. Example:
        // location granted, storage missing → storage is requested, camera and phone are not
        // checked, and the result is false.
        return confereLocalizacao() && confereArmazenamento() && confereCamera() && confereTelefone();
    }

    public void onPermissao(int requestCode, int[] grantResults) {
        // An empty grantResults array counts as granted, because conferir returns true for it.
        // Android sends an empty array when the request is interrupted.
        boolean isConfere = conferir(grantResults.length, grantResults);
        // Codes not listed here are ignored.
        switch (requestCode) {
            case MY_REQUEST_LOCATION:
                if (!isConfere)
                    msgLocalizacaoNegada();
                break;
            case MY_REQUEST_STORAGE:
                if (!isConfere)
                    msgArmazenamentoNegada();
                break;
            case MY_REQUEST_CAMERA:
                if (!isConfere)
                    msgCameraNegada();
                break;
            case MY_REQUEST_PHONESTATE:
                if (!isConfere)
                    msgTelefoneNegada();
                break;
        }

    }

    /**
     * Each grant starts the next step: location, then storage, then camera, then phone, passing
     * over steps already granted. A denial shows the settings dialog and returns false. Unknown
     * codes return true.
     */
    public boolean onPermissaoCascata(int requestCode, int[] grantResults) {
        // The same empty-array rule applies: an interrupted request is treated as granted and the
        // cascade goes on.
        boolean isConfere = conferir(grantResults.length, grantResults);
        switch (requestCode) {
            case MY_REQUEST_LOCATION:
                if (!isConfere) {
                    dialogPermission("Localização");
                    return false;
                }
                // The && operators stop at the first permission that is still missing, so only one
                // system request is pending at a time.
                if (confereArmazenamento() && confereCamera()) confereTelefone();
                return true;
            case MY_REQUEST_STORAGE:
                if (!isConfere) {
                    dialogPermission("Armazenamento");
                    return false;
                }
                if (confereCamera()) confereTelefone();
                return true;
            case MY_REQUEST_CAMERA:
                if (!isConfere) {
                    dialogPermission("Câmera");
                    return false;
                }
                confereTelefone();
                return true;
            case MY_REQUEST_PHONESTATE:
                if (!isConfere) {
                    dialogPermission("Telefone");
                    return false;
                }
                return true;
        }
        return true;
    }

    public int onPermissaoRegressiva(int requestCode, int[] grantResults) {
        // Returns the number of permissions still to request: 3 after location, 2 after storage, 1
        // after camera and 0 after phone. Any other code gives -1. The count moves on even when
        // the permission is denied. In that case only a toast is shown.
        int defineProximo = -1;
        fimRegressivo = false;
        boolean isConfere = conferir(grantResults.length, grantResults);
        switch (requestCode) {
            case MY_REQUEST_LOCATION:
                if (!isConfere)
                    msgLocalizacaoNegada();
                defineProximo = 3;
                break;
            case MY_REQUEST_STORAGE:
                if (!isConfere)
                    msgArmazenamentoNegada();
                defineProximo = 2;
                break;
            case MY_REQUEST_CAMERA:
                if (!isConfere)
                    msgCameraNegada();
                defineProximo = 1;
                break;
            case MY_REQUEST_PHONESTATE:
                if (!isConfere)
                    msgTelefoneNegada();
                else
                    fimRegressivo = true;
                defineProximo = 0;
                break;
        }
        return defineProximo;
    }

    public void msgSucesso() {
        msg("Todas as permissões definida com sucesso!", true);
    }

    public void msgLocalizacaoNegada() {
        msg("Permissão de localização negada. O aplicativo não funcionará corretamente", true);
    }

    public void msgArmazenamentoNegada() {
        msg("Permissão de armazenamento negada. O aplicativo não funcionará corretamente", true);
    }

    public void msgCameraNegada() {
        msg("Permissão para uso de câmera negada. O aplicativo não funcionará corretamente", true);
    }

    public void msgTelefoneNegada() {
        msg("Permissão para dados do telefone negada. O aplicativo não funcionará corretamente", true);
    }

    /**
     * nomePermissao is formatted into the description string resource. The positive button opens
     * this app's details screen in the system settings.
     */
    public void dialogPermission(String nomePermissao) {
        new AlertDialog.Builder(activity)
                .setTitle(context.getResources().getString(R.string.label_permission_title))
                .setMessage(context.getResources().getString(R.string.label_permission_description, nomePermissao))
                .setPositiveButton("CONFIGURAÇÕES DO APLICATIVO", (dialog, which) -> {
            Intent i = new Intent();
            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package name comes from a string resource, so the resource must match the app's
            // real package or a different settings page opens.
            i.setData(Uri.fromParts("package", context.getResources().getString(R.string.projectPackage), null));
            // context is the application context, and starting an activity from a non-Activity
            // context needs FLAG_ACTIVITY_NEW_TASK.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            dialog.dismiss();
        })
                .setNegativeButton("AGORA NÃO", (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Returns false if any result is PERMISSION_DENIED, otherwise true, and true for an empty
     * array. length is only used as a guard and is expected to equal grantResults.length.
     */
    private boolean conferir(int length, int[] grantResults) {
        boolean isConfere = true;
        if (length > 0) {
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    isConfere = false;
                    break;
                }
            }
        }
        return isConfere;
    }

    private void msg(String msg, boolean longo) {
        // Uses the application context, so the toast doesn't hold a reference to the Activity.
        Toast.makeText(context, msg, longo ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

}
