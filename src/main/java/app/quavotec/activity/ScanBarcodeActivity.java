/*
 * Scans barcodes with the camera and turns each scan into a product lookup through ProductTask. On
 * success the product is merged into the shared Constant.products list, raising the quantity of an
 * entry with the same barcode instead of adding a duplicate, and the screen finishes with
 * RESULT_OK. Camera and vibrate permissions are checked first; when either is missing, the scanner
 * is set up only after the permission result arrives. While a lookup runs, isLoading keeps the
 * back button from leaving, and the scanner delivers no further results until the lookup fails.
 */
package app.quavotec.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import app.quavotec.R;
import app.quavotec.application.Constant;
import app.quavotec.application.PrefsApplication;
import app.quavotec.model.Product;
import app.quavotec.networktask.ProductTask;
import app.quavotec.util.ViewUtils;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScanBarcodeActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler, View.OnClickListener, ProductTask.CallBack {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_CAMERA = 1010;

    private String TAG = "KAD";
    private ZXingScannerView mScannerView;
    private AppCompatDialog dialog;
    /**
     * Text of the last scanned barcode, compared with each stored product's barcode and repeated
     * in toasts.
     */
    private String rawResult;
    private ProductTask productTask;

    private boolean isLoading = false;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_scanbarcode);
        // The list is cleared and the scanner wired only when permissions are already granted;
        // otherwise onRequestPermissionsResult does the wiring.
        if(permissionCheck()) {
            Constant.products.clear();
            setContentView(R.layout.activity_scanbarcode);
            mScannerView = (ZXingScannerView) findViewById(R.id.mScannerView);
            mScannerView.setResultHandler(this);
            findViewById(R.id.btnFlash).setOnClickListener(this);
            findViewById(R.id.btnHelp).setOnClickListener(this);
            findViewById(R.id.btnCancelActivity).setOnClickListener(this);
        }
        // The help dialog is built whether or not permission was granted yet.
        initDialog();
    }

    private void initDialog() {
        dialog = new AppCompatDialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_barcode);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The dialog's cancel button shares this activity's onClick, which routes by view id.
        dialog.findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    private boolean permissionCheck() {
        boolean result = true;
        // Permission is requested when either camera or vibrate is missing, and both are asked for
        // together.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.VIBRATE)
                != PackageManager.PERMISSION_GRANTED) {
            result = false;
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.VIBRATE},
                    MY_PERMISSIONS_CAMERA);
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    // Camera and vibrate granted: set up the scanner.
                    setContentView(R.layout.activity_scanbarcode);
                    mScannerView = (ZXingScannerView) findViewById(R.id.mScannerView);
                    mScannerView.setResultHandler(this);
                    findViewById(R.id.btnFlash).setOnClickListener(this);
                    findViewById(R.id.btnHelp).setOnClickListener(this);
                    findViewById(R.id.btnCancelActivity).setOnClickListener(this);

                } else {
                    Toast.makeText(this, getString(R.string.you_must), Toast.LENGTH_SHORT).show();
                    finish();
                }
                return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PrefsApplication.getInstance().trackScreenView("Scan Barcode Screen");
        // mScannerView stays null until permissions are granted, so the camera starts only after
        // setup.
        if (mScannerView != null) {
            mScannerView.setResultHandler(this);
            mScannerView.startCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the camera on pause releases it while the screen is hidden.
        if (mScannerView != null)
            mScannerView.stopCamera();
    }

    @Override
    public void handleResult(final Result rawResult) {
        // Detaching the handler stops further scans from firing until onProductFailed attaches it
        // again.
        mScannerView.setResultHandler(null);
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(500);
        if(ViewUtils.isNetworkOnline(this)) {
            this.rawResult = rawResult.toString();
            // Marks a lookup as running, which makes the back button show a wait message instead
            // of leaving.
            isLoading = true;
            Toast.makeText(ScanBarcodeActivity.this, "Barcode: " + rawResult + ", " + getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
            productTask = new ProductTask(this, String.valueOf(rawResult));
            productTask.setCallBack(this);
            productTask.execute((Void) null);
        } else {
            Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            // Without a network the screen closes rather than waiting.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if(isLoading)
            Toast.makeText(ScanBarcodeActivity.this, "Barcode: " + rawResult + ", " + getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
        else
            super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnFlash:
                mScannerView.toggleFlash();
                break;

            case R.id.btnHelp:
                if(!dialog.isShowing())
                    dialog.show();
                break;
            case R.id.btnCancelActivity:
                finish();
                break;
            case R.id.btnCancel:
                if(dialog.isShowing())
                    dialog.cancel();
                break;
            default:
                break;
        }
    }

    @Override
    public void onProductSuccess(final Product product) {

        isLoading = false;
        productTask = null;

        boolean exist = false;
        // If the same barcode is already in the list, its quantity string is parsed and increased
        // by one, e.g. "2" becomes "3", and the newly fetched product is not added.
        for (int i = 0; i < Constant.products.size(); i++) {
            if(Constant.products.get(i).getBarcode().equals(rawResult)) {
                Product updateProduct = Constant.products.get(i);
                int q = Integer.parseInt(updateProduct.getQuantity());
                q++;
                updateProduct.setQuantity(q+"");
                Constant.products.set(i, updateProduct);
                exist = true;
                break;
            }
        }
        if(!exist) {
            Constant.products.add(product);
        }

        // Sets RESULT_OK with an intent addressed to MainActivity before finishing.
        Intent intent = new Intent(this, MainActivity.class);
        setResult(RESULT_OK, intent);
        finish();
        // Posting the toast through runOnUiThread keeps it on the main thread, whichever thread
        // delivered the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ScanBarcodeActivity.this, "Add " + product.getName() + " successfully", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onProductFailed() {
        isLoading = false;
        productTask = null;
        // Re-attaching the handler lets the user scan again after a failed lookup.
        mScannerView.setResultHandler(this);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ScanBarcodeActivity.this, PrefsApplication.getContext().getString(R.string.check_barcode_again), Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Records a screen view under the cart label as this screen is destroyed.
        PrefsApplication.getInstance().trackScreenView("Cart Screen");
    }
}
