package app.quavotec.model;

import io.realm.RealmObject;

/**
 * Realm-stored note: the ERP id as text and its HTML content. Realm needs the empty constructor.
 */
public class Note extends RealmObject {
    private String id;
    private String content;

    public Note() {
    }

    public Note(String id, String content) {
        this.id = id;
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }
}
