/*
 * A Realm-stored record holding a single string. The empty constructor lets Realm create
 * instances, and the other one sets the string directly.
 */
package app.quavotec.model;

import io.realm.RealmObject;

public class HistoryJson extends RealmObject {
    private String historyJson;

    public HistoryJson() {
    }

    public HistoryJson(String historyJson) {
        this.historyJson = historyJson;
    }

    public String getHistoryJson() {
        return historyJson;
    }

    public void setHistoryJson(String historyJson) {
        this.historyJson = historyJson;
    }
}
