// Stand-in for the shop's ERP server: an Odoo-like XML-RPC service (version, authenticate,
// execute_kw) over records held in memory, loaded at start from erp/seed.json.
package erp;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.server.XmlRpcServerConfigImpl;
import org.apache.xmlrpc.webserver.WebServer;

@SuppressWarnings("unchecked")
public class ErpServer {

    private final Map<String, Map<String, Map<String, Object>>> fields = new LinkedHashMap<>();
    private final Map<String, List<Map<String, Object>>> records = new LinkedHashMap<>();
    private String serverVersion;
    private WebServer webServer;

    /** Loads the seed and listens on 127.0.0.1 (port 0: a free one); a failure is unchecked. */
    public static ErpServer start(int port) {
        ErpServer erp = new ErpServer();
        try {
            erp.load();
            erp.listen(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return erp;
    }

    private void listen(int port) throws IOException {
        webServer = new WebServer(port, InetAddress.getLoopbackAddress());
        webServer.getXmlRpcServer().setHandlerMapping(name -> request -> call(name, request));
        XmlRpcServerConfigImpl config = new XmlRpcServerConfigImpl();
        config.setEnabledForExtensions(false);
        config.setContentLengthOptional(false);
        webServer.getXmlRpcServer().setConfig(config);
        webServer.start();
    }

    public int getPort() {
        return webServer.getPort();
    }

    public void stop() {
        webServer.shutdown();
    }

    public synchronized List<Map<String, Object>> records(String model) {
        return table(model);
    }

    public synchronized int create(String model, Map<String, Object> vals) {
        Map<String, Object> record = new LinkedHashMap<>();
        int id = 1;
        for (Map<String, Object> r : table(model)) {
            id = Math.max(id, (Integer) r.get("id") + 1);
        }
        record.put("id", id);
        String now = now();
        record.put("create_date", now);
        record.put("write_date", now);
        putAll(model, record, vals);
        table(model).add(record);
        return id;
    }

    private void load() throws IOException {
        InputStream in = ErpServer.class.getClassLoader().getResourceAsStream("erp/seed.json");
        JsonObject seed;
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        }
        serverVersion = seed.get("server_version").getAsString();
        for (Map.Entry<String, JsonElement> m : seed.getAsJsonObject("models").entrySet()) {
            JsonObject model = m.getValue().getAsJsonObject();
            Map<String, Map<String, Object>> modelFields = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> f : model.getAsJsonObject("fields").entrySet()) {
                modelFields.put(f.getKey(), (Map<String, Object>) toJava(f.getValue()));
            }
            fields.put(m.getKey(), modelFields);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (JsonElement r : model.getAsJsonArray("records")) {
                Map<String, Object> json = (Map<String, Object>) toJava(r);
                Map<String, Object> record = new LinkedHashMap<>();
                record.put("id", ((Number) json.remove("id")).intValue());
                record.put("create_date", now());
                record.put("write_date", now());
                putAll(m.getKey(), record, json);
                rows.add(record);
            }
            records.put(m.getKey(), rows);
        }
    }

    private static Object toJava(JsonElement e) {
        if (e.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), toJava(entry.getValue()));
            }
            return map;
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : e.getAsJsonArray()) {
                list.add(toJava(item));
            }
            return list.toArray();
        }
        if (e.isJsonNull()) {
            return Boolean.FALSE;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isNumber()) {
            String s = p.getAsString();
            return s.contains(".") || s.contains("e") || s.contains("E") ? (Object) p.getAsDouble() : (Object) p.getAsInt();
        }
        return p.getAsString();
    }

    private synchronized Object call(String method, XmlRpcRequest request) throws XmlRpcException {
        Object[] params = new Object[request.getParameterCount()];
        for (int i = 0; i < params.length; i++) {
            params[i] = request.getParameter(i);
        }
        try {
            switch (method) {
                case "version":
                    // Only server_version is returned, whereas Odoo's version call also returns
                    // keys such as server_version_info and protocol_version.
                    Map<String, Object> version = new HashMap<>();
                    version.put("server_version", serverVersion);
                    return version;
                case "authenticate":
                    // The database name in params[0] is ignored; Odoo authenticates against the
                    // named database.
                    Map<String, Object> user = user(params[1], params[2]);
                    return user == null ? Boolean.FALSE : user.get("id");
                case "execute_kw":
                    return executeKw(params);
                default:
                    throw new XmlRpcException("No such method: " + method);
            }
        } catch (RuntimeException e) {
            throw new XmlRpcException(e.toString(), e);
        }
    }

    private Map<String, Object> user(Object key, Object password) {
        for (Map<String, Object> u : table("res.users")) {
            // A String key is matched against login and any other key against id, so execute_kw
            // here also accepts a login where Odoo expects the uid. Passwords are compared as
            // plain stored text, not hashed.
            boolean keyMatches = key instanceof String ? key.equals(u.get("login")) : sameValue(u.get("id"), key);
            if (keyMatches && password != null && password.equals(u.get("password"))) {
                return u;
            }
        }
        return null;
    }

    private Object executeKw(Object[] p) throws XmlRpcException {
        if (user(p[1], p[2]) == null) {
            throw new XmlRpcException("Access Denied");
        }
        String model = (String) p[3];
        String method = (String) p[4];
        Object[] args = p.length > 5 ? (Object[]) p[5] : new Object[0];
        Map<String, Object> kwargs = p.length > 6 ? (Map<String, Object>) p[6] : new HashMap<>();
        // Only fields_get, search_read, create and write are served. Other Odoo model methods,
        // such as read, search or unlink, end in an XmlRpcException.
        switch (method) {
            case "fields_get":
                return fields.get(model);
            // Only the fields and order kwargs are read; limit and offset, which Odoo applies, are
            // ignored.
            case "search_read":
                return searchRead(model, args.length > 0 ? (Object[]) args[0] : new Object[0],
                        (Object[]) kwargs.get("fields"), (String) kwargs.get("order"));
            case "create":
                return create(model, (Map<String, Object>) args[0]);
            case "write":
                write(model, (Object[]) args[0], (Map<String, Object>) args[1]);
                return Boolean.TRUE;
            default:
                throw new XmlRpcException("Unknown method " + method + " on " + model);
        }
    }

    private Object[] searchRead(String model, Object[] domain, Object[] wanted, String order) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> record : table(model)) {
            if (matches(record, domain)) {
                found.add(record);
            }
        }
        if (order != null) {
            found.sort(ordering(order));
        }
        Object[] result = new Object[found.size()];
        for (int i = 0; i < result.length; i++) {
            Map<String, Object> record = found.get(i);
            Map<String, Object> row = new HashMap<>();
            row.put("id", record.get("id"));
            Iterable<?> names = wanted != null ? Arrays.asList(wanted) : fields.get(model).keySet();
            for (Object name : names) {
                row.put((String) name, read(model, record, (String) name));
            }
            result[i] = row;
        }
        return result;
    }

    private boolean matches(Map<String, Object> record, Object[] domain) {
        for (Object t : domain) {
            Object[] term = (Object[]) t;
            // Each domain term must be a [field, "=", value] triple, and all terms are joined by
            // AND. Odoo's other operators are rejected, and a bare '&', '|' or '!' prefix fails
            // the Object[] cast before this check.
            if (!"=".equals(term[1])) {
                throw new IllegalArgumentException("Unsupported operator " + term[1]);
            }
            Object stored = record.get((String) term[0]);
            if (!sameValue(stored == null ? Boolean.FALSE : stored, term[2])) {
                return false;
            }
        }
        return true;
    }

    private static boolean sameValue(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a.equals(b);
    }

    /** "field desc" or "field asc"; ties fall back to the id, in the same direction. */
    private Comparator<Map<String, Object>> ordering(String order) {
        // Only one field and its direction are read, whereas Odoo accepts a comma-separated list
        // of fields.
        String[] words = order.trim().split(" ");
        Comparator<Map<String, Object>> key = (x, y) -> ((Comparable) x.get(words[0])).compareTo(y.get(words[0]));
        key = key.thenComparing(r -> (Integer) r.get("id"));
        return words.length > 1 && words[1].equalsIgnoreCase("desc") ? key.reversed() : key;
    }

    private Object read(String model, Map<String, Object> record, String name) {
        Object value = record.get(name);
        if (value == null) {
            return Boolean.FALSE;
        }
        Map<String, Object> field = fields.get(model).get(name);
        if (field != null && "many2one".equals(field.get("type")) && value instanceof Integer) {
            for (Map<String, Object> related : table((String) field.get("relation"))) {
                if (value.equals(related.get("id"))) {
                    // The shown value is the related record's name, or False if it has none,
                    // whereas Odoo returns display_name.
                    Object display = related.get("name");
                    return new Object[]{value, display == null ? Boolean.FALSE : display};
                }
            }
            return Boolean.FALSE;
        }
        return value;
    }

    private void write(String model, Object[] ids, Map<String, Object> vals) {
        for (Object id : ids) {
            Map<String, Object> record = null;
            for (Map<String, Object> r : table(model)) {
                if (sameValue(r.get("id"), id)) {
                    record = r;
                }
            }
            if (record == null) {
                throw new IllegalArgumentException("Record " + id + " of " + model + " does not exist");
            }
            putAll(model, record, vals);
            record.put("write_date", now());
        }
    }

    private void putAll(String model, Map<String, Object> record, Map<String, Object> vals) {
        for (Map.Entry<String, Object> v : vals.entrySet()) {
            if (!v.getKey().equals("id")) {
                Map<String, Object> field = fields.get(model).get(v.getKey());
                record.put(v.getKey(), coerce(field == null ? null : (String) field.get("type"), v.getValue()));
            }
        }
    }

    /** Coerces a value to its field type, as the ERP stores it. */
    private static Object coerce(String type, Object value) {
        if ("many2one".equals(type) || "integer".equals(type)) {
            return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
        }
        if ("float".equals(type)) {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString().trim());
        }
        return value;
    }

    private List<Map<String, Object>> table(String model) {
        List<Map<String, Object>> table = records.get(model);
        if (table == null) {
            throw new IllegalArgumentException("Unknown model " + model);
        }
        return table;
    }

    private static String now() {
        // Uses the JVM's local time zone, whereas Odoo stores create_date and write_date in UTC.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
