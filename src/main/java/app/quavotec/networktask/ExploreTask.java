/*
 * Fetches every product category from the ERP over XML-RPC in the background and hands the list to
 * the callback on the main thread. doInBackground reads the saved username and password,
 * authenticates at the common endpoint for a user id, then runs search_read on product.category
 * through the object endpoint. userID is the success flag: it leaves -1 only after the whole fetch
 * succeeds, and onPostExecute picks a callback by comparing its text with "-1". setCallBack must
 * be called before execute.
 */
package app.quavotec.networktask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.quavotec.model.Category;
import app.quavotec.model.PrefKey;

import com.pixplicity.easyprefs.library.Prefs;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.emptyMap;

public class ExploreTask extends AsyncTask<Void, Void, String> {

    private static final String HOST = "http://erp.example";
    private static final String DB = "erp.example";

    public interface CallBack {
        void onGetCategorySuccess(ArrayList<Category> categories);

        void onGetCategoryFailed();
    }

    private String username;
    private String password;
    private CallBack callBack;
    private Context context;
    /**
     * Filled in doInBackground and read in onPostExecute, which AsyncTask runs only after the
     * background work ends.
     */
    private ArrayList<Category> categories = new ArrayList<>();
    private int userID = -1;

    public ExploreTask(Context context) {
        this.context = context;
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
            // The user id from authenticate is sent, with the password, on each execute_kw call.
            int id = (Integer) client.execute(common_config, "authenticate", asList(DB, username, password, emptyMap()));

            // The empty domain matches all records and only id and name are requested.
            Object[] data = (Object[]) client.execute(object_config, "execute_kw",
                    asList(DB, id, password, "product.category", "search_read", asList(emptyList()),
                            new HashMap() {{ put("fields", asList("id", "name")); }}));
            for (Object row : data) {
                Object name = ((Map) row).get("name");
                // A category without a name comes back as Boolean false, which is stored as "".
                categories.add(new Category((Integer) ((Map) row).get("id"), name instanceof String ? (String) name : ""));
            }
            // Set last, so a failure partway through the loop still reports failure, even though
            // categories may already hold some rows.
            userID = id;
        } catch (Exception e) {
            // Wrong credentials (false is no Integer) or an unreachable server end here.
            e.printStackTrace();
        }

        return String.valueOf(userID);
    }

    @Override
    protected void onPostExecute(String success) {
        Log.d("result", success);
        if (!success.equals("-1")) {
            callBack.onGetCategorySuccess(categories);
        } else {
            callBack.onGetCategoryFailed();
        }
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }
}
