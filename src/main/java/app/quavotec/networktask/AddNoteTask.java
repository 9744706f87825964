/*
 * Creates one note on the XML-RPC server for the signed-in user, off the UI thread. doInBackground
 * reads the stored login and authenticates both that user and the admin account on the common
 * endpoint. It then asks the object endpoint to create a note.note record, using the admin
 * credentials but setting user_id to the user's own ID. The new record ID travels as a string to
 * onPostExecute, where "-1" means failure and anything else means success. setCallBack must be
 * called before the task executes, because onPostExecute calls the callback without a null check.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.emptyMap;

public class AddNoteTask extends AsyncTask<Void, Void, String> {

    private static final String HOST = "http://erp.example";
    private static final String DB = "erp.example";
    private static final String ADMIN_PASSWORD = "<admin-password>";

    public interface CallBack {
        void onAddNoteSuccess(String result);

        void onAddNoteFailed();
    }

    private String content;
    private String username;
    private String password;
    private ProgressDialog dialog;
    /**
     * Stays -1 unless the create call returns an ID, so it also serves as the failure marker
     * returned to onPostExecute.
     */
    private int newNoteID = -1;
    private Map<String, String> version;
    private CallBack callBack;
    private Context context;
    private ArrayList<Product> products;
    private int userID = -1;
    private int adminID = -1;

    public AddNoteTask(Context context, String content) {
        this.context = context;
        this.content = content;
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
            // The user must be authenticated first because its ID becomes the note owner in the
            // create call below; the admin ID is the one that actually performs the create.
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


        // The client above passes its config with every call. This anonymous subclass instead sets
        // the object endpoint as its default config in an instance initializer, so each execute
        // here needs only the method and its params.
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
            // The fields_get result is discarded. Its only effect here is that an XmlRpcException
            // it throws skips the create, and the task then reports failure.
            models.execute("execute_kw",
                    asList(DB, userID, password, "note.note", "fields_get",
                            emptyList(), new HashMap() {{
                                put("attributes", asList("string", "help", "type"));
                            }}));

            // For example, if the server returns 42, the task returns "42" and onAddNoteSuccess
            // receives "42".
            newNoteID = (Integer) models.execute("execute_kw",
                    asList(DB, adminID, ADMIN_PASSWORD, "note.note", "create",
                            asList(new HashMap() {{
                                put("memo", content);
                                put("user_id", userID);
                            }})));

        } catch (XmlRpcException e) {
            e.printStackTrace();
        }

        return String.valueOf(newNoteID);
    }

    @Override
    protected void onPostExecute(String success) {
        Log.d("result", success);
        // This is a string comparison, so only an exact "-1" counts as failure.
        if (!success.equals("-1")) {
            callBack.onAddNoteSuccess(success);
        } else {
            callBack.onAddNoteFailed();
        }

    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }


}
