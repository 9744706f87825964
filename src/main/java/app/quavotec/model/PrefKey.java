/*
 * Keys for stored preference values. Each constant carries its string key, which getKey returns.
 * For example, IS_FIRST_TIME_NOTE gives "is_first_time_note", which NoteFragment reads and clears.
 */
package app.quavotec.model;

public enum PrefKey {
    PAY_TYPE("pay_type"),
    LAST_LAT("last_lat"),
    LAST_LNG("last_lng"),
    IS_LOGIN("is_login"),
    IS_FIRST_TIME_HISTORY("is_first_time_history"),
    IS_FIRST_TIME_NOTE("is_first_time_note"),
    AVATAR("avatar"),
    LOYALTY_POINTS("loyalty_points"),
    USERID("userID"),
    USERNAME("username"),
    PASSWORD("password"),
    NAME("name"),
    PHONE("phone"),
    EMAIL("email"),
    ADDRESS("address");

    String key;

    PrefKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
