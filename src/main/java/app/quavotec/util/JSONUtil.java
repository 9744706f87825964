/*
 * Fetches a URL with a plain HTTP GET, reads the whole body as UTF-8 text and parses it into one
 * JSONObject. The connection is disconnected in finally, whether reading and parsing succeed or
 * throw.
 */
package app.quavotec.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class JSONUtil {

    /**
     * GETs the url and parses the body as one JSON object. Runs on the calling thread.
     */
    public static JSONObject getJSONfromURL(String url) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line endings, so each line gets '\n' back; the parser treats it
                // as whitespace.
                body.append(line).append('\n');
            }
            reader.close();
            // A body that is not a single JSON object throws JSONException to the caller.
            return new JSONObject(body.toString());
        } finally {
            connection.disconnect();
        }
    }
}
