package app.quavotec.model;

/**
 * A way to pay (an ERP journal). The id is the journal id as text.
 */
public class PayType {
    private String id;
    private String name;

    public PayType(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
