/*
 * Checks ScanBarcodeActivity with results fed straight to handleResult instead of the camera. A
 * barcode the server does not know shows a toast and keeps the scanner open. A known one adds a
 * Product with quantity 1 to Constant.products and finishes with RESULT_OK. The second test covers
 * the flash toggle and the cancel button.
 */
package app.quavotec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;

import app.quavotec.AppTestBase;
import app.quavotec.R;
import app.quavotec.application.Constant;
import app.quavotec.model.PrefKey;
import app.quavotec.model.Product;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.pixplicity.easyprefs.library.Prefs;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ScanBarcodeActivityTest extends AppTestBase {

    @Test
    public void knownBarcodeGoesToTheCartUnknownOneStays() throws Exception {
        // The test opens the scanner without logging in, so the credentials are put in Prefs
        // directly.
        Prefs.putString(PrefKey.USERNAME.getKey(), "cart");
        Prefs.putString(PrefKey.PASSWORD.getKey(), "pass");
        // Granted before the activity is built, so setup does not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.VIBRATE);
        final ScanBarcodeActivity activity = Robolectric.buildActivity(ScanBarcodeActivity.class).setup().get();

        click(activity.findViewById(R.id.btnHelp));
        // Clicking help shows a dialog that its cancel button dismisses.
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        click(help.findViewById(R.id.btnCancel));
        assertFalse(help.isShowing());

        activity.handleResult(new Result("4006381333931", null, null, BarcodeFormat.EAN_13));
        // The lookup runs in the background, so the test waits for the toast.
        waitFor(() -> activity.getString(R.string.check_barcode_again).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // An unknown code adds nothing to the product list.
        assertTrue(Constant.products.isEmpty());

        activity.handleResult(new Result("8934588012228", null, null, BarcodeFormat.EAN_13));
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, Constant.products.size());
        Product product = Constant.products.get(0);
        assertEquals("Green Tea 500ml", product.getName());
        // Price and quantity are kept as strings.
        assertEquals("15000", product.getPriceOut());
        assertEquals("1", product.getQuantity());
        // The image string is only checked to be non-empty.
        assertFalse(product.getImageString().isEmpty());
    }

    @Test
    public void flashTogglesAndCancelClosesTheScanner() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.VIBRATE);
        ScanBarcodeActivity activity = Robolectric.buildActivity(ScanBarcodeActivity.class).setup().get();
        ZXingScannerView scanner = activity.findViewById(R.id.mScannerView);
        boolean flash = scanner.getFlash();
        click(activity.findViewById(R.id.btnFlash));
        // Compared against the starting state, so the test does not depend on the scanner's
        // default flash setting.
        assertEquals(!flash, scanner.getFlash());
        click(activity.findViewById(R.id.btnCancelActivity));
        assertTrue(activity.isFinishing());
    }
}
