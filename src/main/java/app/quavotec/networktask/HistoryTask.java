/*
 * Builds the current user's order history from the ERP in the background. It logs in as the admin
 * account, finds the partner whose name matches the one saved in preferences, then lists that
 * partner's point-of-sale orders newest first and fetches each order's lines to build Product
 * entries and a rounded total. partnerID is set only after every order is built, and onPostExecute
 * reports success or failure by comparing its text to "-1". setCallBack must be called before
 * execute.
 */
package app.quavotec.networktask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.quavotec.model.History;
import app.quavotec.model.PrefKey;
import app.quavotec.model.Product;

import com.pixplicity.easyprefs.library.Prefs;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyMap;

public class HistoryTask extends AsyncTask<Void, Void, String> {

    private static final String HOST = "http://erp.example";
    private static final String DB = "erp.example";
    private static final String ADMIN_PASSWORD = "<admin-password>";

    public interface CallBack {
        void onGetHistorySuccess(ArrayList<History> histories);

        void onGetHistoryFailed();
    }

    private CallBack callBack;
    private Context context;
    private ArrayList<History> histories = new ArrayList<>();
    /**
     * Stays -1 until the partner lookup and every order fetch succeed; the partner id replaces it
     * only at the end.
     */
    private int partnerID = -1;

    public HistoryTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        XmlRpcClient client = new XmlRpcClient();
        XmlRpcClientConfigImpl common_config = new XmlRpcClientConfigImpl();
        XmlRpcClientConfigImpl object_config = new XmlRpcClientConfigImpl();

        try {
            common_config.setServerURL(new URL(String.format("%s/xmlrpc/2/common", HOST)));
            object_config.setServerURL(new URL(String.format("%s/xmlrpc/2/object", HOST)));
            int adminID = (Integer) client.execute(common_config, "authenticate", asList(DB, "admin", ADMIN_PASSWORD, emptyMap()));

            // The user's partner is found by the name saved at login, as AddSessionTask does.
            Object[] partners = (Object[]) client.execute(object_config, "execute_kw",
                    asList(DB, adminID, ADMIN_PASSWORD, "res.partner", "search_read",
                            asList(asList(asList("name", "=", Prefs.getString(PrefKey.NAME.getKey(), "")))),
                            new HashMap() {{ put("fields", asList("id", "name")); }}));
            // Only the first partner returned is used when several share the name.
            int partner = (Integer) ((Map) partners[0]).get("id");

            // write_date descending puts the newest order first, and histories keeps that order.
            Object[] orders = (Object[]) client.execute(object_config, "execute_kw",
                    asList(DB, adminID, ADMIN_PASSWORD, "pos.order", "search_read", asList(asList(asList("partner_id", "=", partner))),
                            new HashMap() {{
                                put("fields", asList("id", "name", "write_date"));
                                put("order", "write_date desc");
                            }}));
            for (Object order : orders) {
                // One call per order, so ten orders take 13 calls in all, counting the login and
                // the two searches.
                Object[] lines = (Object[]) client.execute(object_config, "execute_kw",
                        asList(DB, adminID, ADMIN_PASSWORD, "pos.order.line", "search_read",
                                asList(asList(asList("order_id", "=", ((Map) order).get("id")))),
                                new HashMap() {{ put("fields", asList("product_id", "qty", "price_unit")); }}));
                ArrayList<Product> products = new ArrayList<>();
                double total = 0;
                for (Object line : lines) {
                    // product_id arrives as a pair of id and display name, read here by index.
                    Object[] productRef = (Object[]) ((Map) line).get("product_id");
                    double qty = ((Number) ((Map) line).get("qty")).doubleValue();
                    double price = ((Number) ((Map) line).get("price_unit")).doubleValue();
                    total += qty * price;
                    // Fields this query does not fetch, such as barcode and image, are set to "".
                    products.add(new Product((Integer) productRef[0], String.valueOf(productRef[1]), "",
                            String.valueOf(Math.round(price)), String.valueOf(Math.round(qty)), "", "", "", ""));
                }
                histories.add(new History(String.valueOf(((Map) order).get("name")), String.valueOf(((Map) order).get("write_date")),
                        String.valueOf(Math.round(total)), products));
            }
            partnerID = partner;
        } catch (Exception e) {
            // No such partner, an unreachable server or a refused login end here.
            e.printStackTrace();
        }

        return String.valueOf(partnerID);
    }

    @Override
    protected void onPostExecute(String success) {
        Log.d("result", success);
        // Any text other than "-1" counts as success, including a partner with no orders and an
        // empty histories list.
        if (!success.equals("-1")) {
            callBack.onGetHistorySuccess(histories);
        } else {
            callBack.onGetHistoryFailed();
        }
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }
}
