/*
 * Fetches the signed-in user's notes from the XML-RPC server, off the UI thread, and hands them to
 * the callback as Note objects. doInBackground authenticates with the stored login, then runs
 * search_read on note.note for records whose user_id is the user's ID, newest write_date first.
 * Each returned row becomes a Note in the notes field. onPostExecute delivers that list on
 * success, or signals failure when the result is "-1". Only the user's credentials are used; this
 * task makes no admin login.
 */
package app.quavotec.networktask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.quavotec.model.Note;
import app.quavotec.model.PrefKey;

import com.pixplicity.easyprefs.library.Prefs;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.emptyMap;

public class GetNoteTask extends AsyncTask<Void, Void, String> {

    private static final String HOST = "http://erp.example";
    private static final String DB = "erp.example";

    public interface CallBack {
        void onGetNoteSuccess(ArrayList<Note> result);

        void onGetNoteFailed();
    }

    private String username;
    private String password;
    private ProgressDialog dialog;
    private Map<String, String> version;
    private CallBack callBack;
    private Context context;
    /**
     * Filled in doInBackground and handed as-is to onGetNoteSuccess; nothing here copies it.
     */
    private ArrayList<Note> notes = new ArrayList<>();
    private int userID = -1;

    public GetNoteTask(Context context) {
        this.context = context;
        notes.clear();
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
                    asList(DB, userID, password, "note.note", "fields_get",
                            emptyList(), new HashMap() {{
                                put("attributes", asList("string", "help", "type"));
                            }}));

            // The outer list is the positional argument list, holding one domain with one
            // condition: user_id equals the authenticated user's ID.
            List domainNote = asList(asList(asList("user_id", "=", userID)));
            List<Object> dataNote = Arrays.asList((Object[]) models.execute("execute_kw",
                    asList(DB, userID, password, "note.note", "search_read", domainNote,
                            new HashMap() {{
                                // write_date is requested and drives the ordering, but only id and
                                // memo reach the Note.
                                put("fields", asList("id", "memo", "write_date"));
                                put("order", "write_date desc");
                            }})));
            // Rows are added in the order returned, so notes ends up newest first.
            for (int i = 0; i < dataNote.size(); i++) {
                HashMap<String, String> row = (HashMap<String, String>) dataNote.get(i);
                // These defaults stay when a row's value can't be read: id "0" and content "".
                String id = "0";
                String content = "";
                try {
                    // String concatenation turns the integer ID into text; for example, 17 becomes
                    // "17".
                    id = "" + ((HashMap) dataNote.get(i)).get("id");
                } catch (Exception e) {
                }
                try {
                    // The assignment casts the value to String. A memo value of another type
                    // throws ClassCastException, which is caught and leaves content empty; a
                    // missing memo key gives null.
                    content = row.get("memo");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Note note = new Note(id, content);
                notes.add(note);
            }

        } catch (XmlRpcException e) {
            e.printStackTrace();
            // Returning "-1" here also withholds any notes already added, since onPostExecute
            // delivers the list only on success.
            return "-1";
        }

        // The user ID serves only as a value other than "-1"; callers receive the notes, not this
        // string.
        return String.valueOf(userID);
    }

    @Override
    protected void onPostExecute(String success) {
        Log.d("result", success);
        if (!success.equals("-1")) {
            callBack.onGetNoteSuccess(notes);
        } else {
            callBack.onGetNoteFailed();
        }

    }

    /**
     * Left empty. AsyncTask does not call onPostExecute after cancellation, so a cancelled task
     * calls neither callback method.
     */
    @Override
    protected void onCancelled() {
    }

    /**
     * Must be set before execute, because onPostExecute calls the callback without a null check.
     */
    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }
}
