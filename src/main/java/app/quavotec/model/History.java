package app.quavotec.model;

import java.util.ArrayList;

/**
 * A past order: its name, date, total as whole-number text and the products bought.
 */
public class History {
    private String name;
    private String date;
    private String price;
    private ArrayList<Product> products;

    public History(String name, String date, String price, ArrayList<Product> products) {
        this.name = name;
        this.date = date;
        this.price = price;
        this.products = products;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getPrice() {
        return price;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }
}
