/*
 * Records a point-of-sale sale on the XML-RPC server as a chain of create calls, run off the UI
 * thread. doInBackground reads the stored login and authenticates the user and the admin account,
 * then looks up the partner by the stored name. It then creates a session, an order, a bank
 * statement, a statement line and one order line per product, each step guarded by the ID from the
 * step before. Every create uses the admin credentials, and the IDs are kept in instance fields so
 * that the anonymous maps of later steps can read them. The result string is the last order line
 * ID, which onPostExecute maps to onAddSessionFailed when it is "-1" and to onAddSessionSuccess
 * otherwise.
 */
package app.quavotec.networktask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.quavotec.model.PrefKey;
import app.quavotec.model.Product;

import com.pixplicity.easyprefs.library.Prefs;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.emptyMap;

public class AddSessionTask extends AsyncTask<Void, Void, String> {

    private static final String HOST = "http://erp.example";
    private static final String DB = "erp.example";
    private static final String ADMIN_PASSWORD = "<admin-password>";

    /**
     * onAddSessionSuccess and onAddSessionFailed run on the UI thread from onPostExecute.
     * thongBaoLoi is called from doInBackground on the worker thread, with the text of a failed
     * order-line call.
     */
    public interface CallBack {
        void onAddSessionSuccess();

        void onAddSessionFailed();

        void thongBaoLoi(String thongbao);
    }

    private String username;
    private String password;
    private ProgressDialog dialog;
    private int partnerID = -1;
    /**
     * Sent unchanged as the journal_id of the new bank statement.
     */
    private int payType;
    /**
     * Each of these ID fields starts at -1, which the chain reads as "not created". A later step
     * runs only once the field it depends on has been replaced by an ID returned from the server.
     */
    private int newStatementID = -1;
    private int newStatementLineID = -1;
    private int newSessionID = -1;
    private int newOrderLineID = -1;
    private int newOrderID = -1;
    private Map<String, String> version;
    private CallBack callBack;
    private Context context;
    private ArrayList<Product> products;
    private int userID = -1;
    private int adminID = -1;
    /**
     * Sent as a string, both as the statement's balance_end_real and as the statement line's
     * amount.
     */
    private String totalPrice;
    private String address;

    /**
     * products must be non-null. An empty list creates no order line, so the task reports failure
     * even though the session, order and statement were created.
     */
    public AddSessionTask(Context context, ArrayList<Product> products, int payType, String totalPrice, String address) {
        this.context = context;
        this.products = products;
        this.payType = payType;
        this.totalPrice = totalPrice;
        this.address = address;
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


        try {
            common_config.setServerURL(new URL(String.format("%s/xmlrpc/2/common", HOST)));
            version = (Map<String, String>) client.execute(common_config, "version", emptyList());
            userID = (Integer) client.execute(common_config, "authenticate", asList(DB, username, password, emptyMap()));
            adminID = (Integer) client.execute(common_config, "authenticate", asList(DB, "admin", ADMIN_PASSWORD, emptyMap()));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // An unreachable server, an RPC error or a refused login (false is no Integer).
            e.printStackTrace();
            return "-1";
        }

        Log.d("version", version.get("server_version"));


        XmlRpcClient models = new XmlRpcClient() {
            {
                setConfig(new XmlRpcClientConfigImpl() {
                    {
                        try {
                            setServerURL(new URL(String.format("%s/xmlrpc/2/object", HOST)));
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };

        try {
            models.execute("execute_kw",
                    asList(DB, userID, password, "account.bank.statement.line", "fields_get",
                            emptyList(), new HashMap() {{
                                put("attributes", asList("string", "help", "type"));
                            }}));

            // The outer list is the positional argument list, the middle one is the domain, and
            // the inner one is a single condition: the partner name must exactly equal the stored
            // NAME preference.
            List domainPartner = asList(asList(asList("name", "=", Prefs.getString(PrefKey.NAME.getKey(), ""))));
            // search_read comes back as an Object[] of rows, and each row is read below as a
            // HashMap. When several partners share the name, the first row is used.
            List<Object> dataPartner = Arrays.asList((Object[]) models.execute("execute_kw",
                    asList(DB, adminID, ADMIN_PASSWORD, "res.partner", "search_read", domainPartner,
                            new HashMap() {{ put("fields", asList("id", "user_id", "name")); }})));

            // If no partner matches, no step creates anything and the task ends with "-1".
            if (dataPartner.size() > 0) {
                // Tao Session POS
                newSessionID = (Integer) models.execute("execute_kw",
                        asList(DB, adminID, ADMIN_PASSWORD, "pos.session", "create",
                                asList(new HashMap() {{
                                    put("name", "Session: " + currentDate(true));
                                    put("user_id", 1);
                                    put("config_id", 1);
                                    put("state", "closed");
                                    put("start_at", currentDate(true));
                                    put("stop_at", currentDate(true));
                                }})));
            }

            if (newSessionID != -1) {
                // Tao order POS
                newOrderID = (Integer) models.execute("execute_kw",
                        asList(DB, adminID, ADMIN_PASSWORD, "pos.order", "create",
                                asList(new HashMap() {{
                                    // The millisecond timestamp gives each order a different name
                                    // as long as the calls are made in different milliseconds.
                                    put("name", "Main/" + Calendar.getInstance().getTimeInMillis());
                                    put("state", "paid");
                                    put("session_id", newSessionID);
                                    put("partner_id", ((HashMap) dataPartner.get(0)).get("id"));
                                    put("statement_ids", asList(asList(newStatementID)));
                                    put("pricelist_id", 1);
                                    put("note", address);
                                }})));
            }
            if (newOrderID != -1) {
                // Tao bank statement
                newStatementID = (Integer) models.execute("execute_kw",
                        asList(DB, adminID, ADMIN_PASSWORD, "account.bank.statement", "create",
                                asList(new HashMap() {{
                                    put("name", "Statement: " + currentDate(true));
                                    put("journal_id", payType);
                                    put("date", currentDate());
                                    put("balance_end_real", totalPrice);
                                    put("pos_session_id", newSessionID);
                                }})));
            }
            if (newStatementID != -1) {
                // Tao bank statement line
                newStatementLineID = (Integer) models.execute("execute_kw",
                        asList(DB, adminID, ADMIN_PASSWORD, "account.bank.statement.line", "create",
                                asList(new HashMap() {{
                                    put("statement_id", newStatementID);
                                    put("name", "Main/" + Calendar.getInstance().getTime().getTime());
                                    put("partner_id", ((HashMap) dataPartner.get(0)).get("id"));
                                    put("date", currentDate());
                                    put("amount", totalPrice);
                                    put("pos_statement_id", newOrderID);
                                    put("order_id", newOrderID);
                                }})));
            }

            // The loop stops at the first failing product: it calls thongBaoLoi and returns "-1"
            // at once. Products already posted stay as order lines, and nothing here deletes the
            // session, order or statement created earlier.
            for (int i = 0; i < products.size(); i++) {
                final int finalI = i;

                try {
                    // This is checked inside the loop, so without a statement line every iteration
                    // does nothing and newOrderLineID stays -1.
                    if (newStatementLineID != -1) {
                        // Tao order line
                        newOrderLineID = (Integer) models.execute("execute_kw",
                                asList(DB, adminID, ADMIN_PASSWORD, "pos.order.line", "create",
                                        asList(new HashMap() {{
                                            put("product_id", products.get(finalI).getId());
                                            put("qty", products.get(finalI).getQuantity());
                                            put("price_unit", products.get(finalI).getPriceOut());
                                            put("order_id", newOrderID);
                                        }})));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    callBack.thongBaoLoi(e.toString());
                    return "-1";
                }
            }

        } catch (XmlRpcException e) {
            // Only exceptions raised before the loop land here, because the loop catches its own.
            // newOrderLineID is still -1 at this point, so the method returns "-1".
            e.printStackTrace();
        }

        // Returns the order line ID of the last product; for example, if two products get 15 and
        // 16, the result is "16".
        return String.valueOf(newOrderLineID);
    }

    @Override
    protected void onPostExecute(String success) {
        Log.d("result", success);
        if (!success.equals("-1")) {
            callBack.onAddSessionSuccess();
        } else {
            callBack.onAddSessionFailed();
        }

    }


    /**
     * Uses a date-only pattern in the device's default time zone; it fills the date fields of the
     * statement and of the statement line.
     */
    private String currentDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(Calendar.getInstance().getTime());
    }

    /**
     * The flag only selects this overload and is never read. The pattern always includes hours,
     * minutes and seconds, and it fills the session and statement names and the session start and
     * stop times.
     */
    private String currentDate(boolean hasMinute) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(Calendar.getInstance().getTime());
    }

    /**
     * Must be called before execute, since both the product loop and onPostExecute call the
     * callback without a null check.
     */
    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }


}
