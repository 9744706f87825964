/*
 * Logs a user in against an XML-RPC server off the main thread and caches their profile.
 * doInBackground first authenticates on the common endpoint. It then uses execute_kw on the object
 * endpoint to read the user's partner id, that partner's name and street, and the journals marked
 * journal_user, and saves all of it in Prefs. It returns the uid as a string, or "-1" on any
 * failure. onPostExecute turns that into onLoginSuccess or onLoginFailed on the callback given
 * through setCallBack, so the callback must be set before the task finishes.
 */
package app.quavotec.networktask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.quavotec.model.PayType;
import app.quavotec.model.PayTypeList;
import app.quavotec.model.PrefKey;

import com.google.gson.Gson;
import com.pixplicity.easyprefs.library.Prefs;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyMap;

public class UserLoginTask extends AsyncTask<Void, Void, String> {

    private static final String HOST = "http://erp.example";
    /**
     * DB is passed first in every call as the database name.
     */
    private static final String DB = "erp.example";

    public interface CallBack extends LoginTask2.LoginCallBack {
    }

    private String username;
    private String password;
    private CallBack callBack;
    private Context context;
    /**
     * Stays -1 unless every query below succeeds; doInBackground returns its string form.
     */
    private int userID = -1;

    public UserLoginTask(Context context, String username, String password) {
        this.context = context;
        this.username = username;
        this.password = password;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        // One client serves both endpoints; the config passed to each execute call picks the URL.
        XmlRpcClient client = new XmlRpcClient();
        XmlRpcClientConfigImpl common_config = new XmlRpcClientConfigImpl();
        XmlRpcClientConfigImpl object_config = new XmlRpcClientConfigImpl();

        try {
            common_config.setServerURL(new URL(String.format("%s/xmlrpc/2/common", HOST)));
            object_config.setServerURL(new URL(String.format("%s/xmlrpc/2/object", HOST)));
            // Wrong credentials give Boolean false instead of an Integer uid.
            Object uid = client.execute(common_config, "authenticate", asList(DB, username, password, emptyMap()));
            if (!(uid instanceof Integer)) {
                return "-1";
            }
            int id = (Integer) uid;

            // The domain is a list holding one list holding one [field, op, value] condition, e.g.
            // [[["login", "=", username]]]. An empty result makes users[0] throw, which the catch
            // turns into "-1".
            Object[] users = (Object[]) client.execute(object_config, "execute_kw",
                    asList(DB, id, password, "res.users", "search_read", asList(asList(asList("login", "=", username))),
                            new HashMap() {{ put("fields", asList("partner_id")); }}));
            // partner_id comes back as an array whose first element is the Integer partner id.
            int partnerID = (Integer) ((Object[]) ((Map) users[0]).get("partner_id"))[0];

            Map partner = (Map) ((Object[]) client.execute(object_config, "execute_kw",
                    asList(DB, id, password, "res.partner", "search_read", asList(asList(asList("id", "=", partnerID))),
                            new HashMap() {{ put("fields", asList("name", "street")); }})))[0];

            // Every journal with journal_user true becomes a PayType, in the order the server
            // returns them; the id is turned into a string, e.g. 1 becomes "1".
            Object[] journals = (Object[]) client.execute(object_config, "execute_kw",
                    asList(DB, id, password, "account.journal", "search_read", asList(asList(asList("journal_user", "=", true))),
                            new HashMap() {{ put("fields", asList("id", "name")); }}));
            ArrayList<PayType> payTypes = new ArrayList<>();
            for (Object journal : journals) {
                payTypes.add(new PayType(String.valueOf(((Map) journal).get("id")), text(((Map) journal).get("name"))));
            }

            // The Prefs writes come only after all three queries have returned, so a failed query
            // leaves earlier stored values in place.
            Prefs.putString(PrefKey.USERID.getKey(), String.valueOf(id));
            Prefs.putString(PrefKey.NAME.getKey(), text(partner.get("name")));
            Prefs.putString(PrefKey.ADDRESS.getKey(), text(partner.get("street")));
            // Stored as the Gson JSON of a PayTypeList, which readers parse back with Gson.
            Prefs.putString(PrefKey.PAY_TYPE.getKey(), new Gson().toJson(new PayTypeList(payTypes)));
            userID = id;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return String.valueOf(userID);
    }

    @Override
    protected void onPostExecute(String success) {
        Log.d("result", success);
        // Any value other than "-1" counts as success.
        if (!success.equals("-1")) {
            callBack.onLoginSuccess();
        } else {
            callBack.onLoginFailed();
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
