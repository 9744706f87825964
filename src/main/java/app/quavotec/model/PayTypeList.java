/*
 * A plain holder for one list of PayType objects. The constructor and setter store the list
 * reference they are given.
 */
package app.quavotec.model;

import java.util.ArrayList;

public class PayTypeList {
    private ArrayList<PayType> payTypes;

    public PayTypeList() {
    }

    public PayTypeList(ArrayList<PayType> payTypes) {
        this.payTypes = payTypes;
    }

    public ArrayList<PayType> getPayTypes() {
        return payTypes;
    }

    public void setPayTypes(ArrayList<PayType> payTypes) {
        this.payTypes = payTypes;
    }
}
