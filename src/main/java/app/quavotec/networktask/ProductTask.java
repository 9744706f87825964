/*
 * Looks up one product by barcode on the ERP in the background and returns it to the callback.
 * doInBackground authenticates with the saved credentials, then runs search_read on
 * product.product for records whose barcode equals the constructor's, and only the first match is
 * kept. productID leaves -1 only when a record is found and built, so a missing barcode and a
 * failed call both end in onProductFailed. setCallBack must be called before execute.
 */
package app.quavotec.networktask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.quavotec.model.PrefKey;
import app.quavotec.model.Product;

import com.pixplicity.easyprefs.library.Prefs;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyMap;

public class ProductTask extends AsyncTask<Void, Void, String> {

    private static final String HOST = "http://erp.example";
    private static final String DB = "erp.example";

    public interface CallBack {
        void onProductSuccess(Product product);

        void onProductFailed();
    }

    private String barcode;
    private String username;
    private String password;
    private CallBack callBack;
    private Context context;
    /**
     * Stays null unless a record was found; it is handed on only on the success path, so the
     * callback never receives null.
     */
    private Product product;
    private int productID = -1;

    public ProductTask(Context context, String barcode) {
        this.context = context;
        this.barcode = barcode;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        username = Prefs.getString(PrefKey.USERNAME.getKey(), "");
        password = Prefs.getString(PrefKey.PASSWORD.getKey(), "");
        XmlRpcClient client = new XmlRpcClient();
        XmlRpcClientConfigImpl common_config = new XmlRpcClientConfigImpl();
        XmlRpcClientConfigImpl object_config = new XmlRpcClientConfigImpl();

        try {
            common_config.setServerURL(new URL(String.format("%s/xmlrpc/2/common", HOST)));
            object_config.setServerURL(new URL(String.format("%s/xmlrpc/2/object", HOST)));
            int id = (Integer) client.execute(common_config, "authenticate", asList(DB, username, password, emptyMap()));

            Object[] data = (Object[]) client.execute(object_config, "execute_kw",
                    asList(DB, id, password, "product.product", "search_read", asList(asList(asList("barcode", "=", barcode))),
                            new HashMap() {{
                                // The ERP's origin field is stored as the product's address.
                                put("fields", asList("id", "name", "barcode", "list_price", "description", "producer", "origin", "image"));
                            }}));
            // No match gives an empty array, so productID stays -1.
            if (data.length > 0) {
                Map row = (Map) data[0];
                // list_price may come as any Number; rounding to the nearest whole turns 12.5 into
                // "13" and 12.4 into "12".
                String price = String.valueOf(Math.round(((Number) row.get("list_price")).doubleValue()));
                // Quantity starts at "1".
                product = new Product((Integer) row.get("id"), text(row.get("name")), text(row.get("barcode")), price, "1",
                        text(row.get("image")), text(row.get("origin")), text(row.get("producer")), text(row.get("description")));
                productID = product.getId();
            }
        } catch (Exception e) {
            // Wrong credentials (false is no Integer) or an unreachable server end here.
            e.printStackTrace();
        }

        return String.valueOf(productID);
    }

    @Override
    protected void onPostExecute(String success) {
        Log.d("result", success);
        if (!success.equals("-1")) {
            callBack.onProductSuccess(product);
        } else {
            callBack.onProductFailed();
        }
    }

    /** A field the record lacks reads as Boolean false: that becomes "". */
    private static String text(Object value) {
        return value instanceof String ? (String) value : "";
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }
}
