/*
 * Drives the cart tab end to end against the local ErpServer. Barcodes are scanned through a real
 * ScanBarcodeActivity and handed back as an activity result, and the rows' add, minus and delete
 * buttons change the total. Paying needs a pay type and a location before the order is sent. The
 * test then checks the records the server holds, and checks that a second payment fails once the
 * server stops.
 */
package app.quavotec.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.quavotec.AppTestBase;
import app.quavotec.R;
import app.quavotec.activity.MainActivity;
import app.quavotec.activity.ScanBarcodeActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CartFragmentTest extends AppTestBase {

    /**
     * Must be set before scan is called, since scan uses it to start the scanner and deliver its
     * result.
     */
    private ActivityController<MainActivity> controller;
    private View cart;

    @Test
    public void scannedProductsMergeAndPayingCreatesTheOrder() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.VIBRATE);
        controller = loginAndOpenMain();
        final MainActivity main = controller.get();
        cart = main.getSupportFragmentManager().getFragments().get(1).getView();
        TextView price = cart.findViewById(R.id.tvPrice);
        // The empty-cart image shows until a product is added.
        assertEquals(View.VISIBLE, cart.findViewById(R.id.imgEmptyCart).getVisibility());

        // Three distinct products, the first scanned twice: the repeat raises that row to quantity
        // 2 instead of adding a row, hence three rows below. Green Tea at 15000 twice plus the
        // other two products gives 64000.
        scan("8934588012228");
        scan("8934563138165");
        scan("8934588012228");
        scan("8935049500322");
        assertEquals("64000", price.getText().toString());
        assertEquals(View.GONE, cart.findViewById(R.id.imgEmptyCart).getVisibility());

        RecyclerView rows = ((SuperRecyclerView) cart.findViewById(R.id.rcvCart)).getRecyclerView();
        // Measuring and laying out the list makes it create the row views read below.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        assertEquals(3, rows.getChildCount());
        assertEquals("2", ((TextView) rows.getChildAt(0).findViewById(R.id.tvThree)).getText().toString());
        // Adding one to row 1 raises the total by 2000 to 66000, so that product costs 2000.
        click(rows.getChildAt(1).findViewById(R.id.btnAdd));
        assertEquals("66000", price.getText().toString());
        // Minus on row 0 drops Green Tea to quantity 1, taking the total from 66000 to 51000.
        click(rows.getChildAt(0).findViewById(R.id.btnMinus));
        assertEquals("51000", price.getText().toString());
        // Deleting row 2 removes its 32000, leaving 15000 + 2 × 2000 = 19000.
        click(rows.getChildAt(2).findViewById(R.id.btnDelete));
        assertEquals("19000", price.getText().toString());
        // 98 more adds take row 1 to 100, so 15000 + 100 × 2000 = 215000. No idling is needed
        // because the total is updated within each click.
        for (int i = 0; i < 98; i++) {
            rows.getChildAt(1).findViewById(R.id.btnAdd).performClick();
        }
        assertEquals("215000", price.getText().toString());
        click(rows.getChildAt(1).findViewById(R.id.btnAdd));
        click(rows.getChildAt(1).findViewById(R.id.btnMinus));
        // One add and one minus leave row 1 at quantity 1, so 15000 + 2000 = 17000.
        assertEquals("17000", price.getText().toString());

        click(cart.findViewById(R.id.btnPay));
        Dialog pay = ShadowDialog.getLatestDialog();
        assertEquals("17000", ((TextView) pay.findViewById(R.id.tvDialogPrice)).getText().toString());
        click(pay.findViewById(R.id.btnDone));
        // Done with no pay type picked only shows a toast.
        assertEquals(main.getString(R.string.please_choose_pay_type), ShadowToast.getTextOfLatestToast());

        ((RadioGroup) pay.findViewById(R.id.radioGroup)).check(1);
        // With the radio button of view id 1 checked and both location providers off, Done shows a
        // dialog with an OKAY button.
        setProviders(false, false);
        click(pay.findViewById(R.id.btnDone));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnOKAY).isShown());

        enableGps();
        // tap sends real touches, so the second tap, made while the app waits for a location, has
        // no effect if the first one disabled the button.
        tap(pay.findViewById(R.id.btnDone));
        assertEquals(main.getString(R.string.getting_location), ShadowToast.getTextOfLatestToast());
        tap(pay.findViewById(R.id.btnDone));
        // The location lets the payment go ahead; the server calls finish in the background.
        fix(10.5, 106.7);
        waitFor(() -> main.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()));
        // Lets every task finish before the server's records are read.
        finishTasks();

        List<Map<String, Object>> orders = erp.records("pos.order");
        assertEquals(1, orders.size());
        // The order carries partner 2 and, as its note, the app's empty_address text.
        assertEquals(2, orders.get(0).get("partner_id"));
        assertEquals(main.getString(R.string.empty_address), orders.get(0).get("note"));
        List<Map<String, Object>> statements = erp.records("account.bank.statement");
        // The statement records journal 1, matching the radio id checked above, and the full 17000
        // as its closing balance.
        assertEquals(1, statements.get(0).get("journal_id"));
        assertEquals(17000.0, statements.get(0).get("balance_end_real"));
        assertTrue(statements.get(0).get("date").toString().matches("\\d{4}-\\d{2}-\\d{2}"));
        assertEquals(1, erp.records("account.bank.statement.line").size());
        List<Map<String, Object>> lines = erp.records("pos.order.line");
        // One line per cart row: Green Tea as product 1 at 15000 and quantity 1, and the other
        // product at quantity 1, both pointing at the new order.
        assertEquals(2, lines.size());
        assertEquals(1, lines.get(0).get("product_id"));
        assertEquals(1.0, lines.get(0).get("qty"));
        assertEquals(15000.0, lines.get(0).get("price_unit"));
        assertEquals(1.0, lines.get(1).get("qty"));
        assertEquals(orders.get(0).get("id"), lines.get(1).get("order_id"));

        // With the server stopped, a second payment must end in the failure toast.
        erp.stop();
        click(cart.findViewById(R.id.btnPay));
        tap(pay.findViewById(R.id.btnDone));
        fix(10.5, 106.7);
        waitFor(() -> main.getString(R.string.failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Touches the view as a finger does: a disabled view takes no click. */
    private static void tap(View view) {
        // Down and up at the view's centre with the same timestamp form one tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the scan button and lets the scanner read the barcode, as ScanBarcodeActivity hands it back. */
    private void scan(String barcode) throws Exception {
        click(cart.findViewById(R.id.btnBarcode));
        // The cart's button starts the scanner for a result, and the scanner is built from that
        // request intent.
        ShadowActivity.IntentForResult request = shadowOf(controller.get()).getNextStartedActivityForResult();
        final ScanBarcodeActivity scanner = Robolectric.buildActivity(ScanBarcodeActivity.class, request.intent).setup().get();
        scanner.handleResult(new Result(barcode, null, null, BarcodeFormat.EAN_13));
        waitFor(scanner::isFinishing);
        // The result is delivered between pause and resume, as when the activity comes back to the
        // front.
        controller.pause();
        shadowOf(controller.get()).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        controller.resume();
    }
}
