/*
 * Holds one product as read from the ERP, with every field fixed at construction except quantity,
 * which setQuantity can change. Price and quantity are whole numbers as text, so callers parse
 * them before any arithmetic; HistoryTask stores a unit price of 1.5 as "2".
 */
package app.quavotec.model;

/**
 * A product from the ERP. Prices and quantities are whole numbers kept as text.
 */
public class Product {
    private int id;
    private String name;
    private String barcode;
    private String priceOut;
    /**
     * Starts at "1" when ProductTask builds a product from a barcode; HistoryTask stores the
     * rounded quantity bought.
     */
    private String quantity;
    /**
     * The record's image field as text, or "" when the record has none.
     */
    private String imageString;
    private String address;
    private String producer;
    private String description;

    public Product(int id, String name, String barcode, String priceOut, String quantity, String imageString,
                   String address, String producer, String description) {
        this.id = id;
        this.name = name;
        this.barcode = barcode;
        this.priceOut = priceOut;
        this.quantity = quantity;
        this.imageString = imageString;
        this.address = address;
        this.producer = producer;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getPriceOut() {
        return priceOut;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getImageString() {
        return imageString;
    }

    public String getAddress() {
        return address;
    }

    public String getProducer() {
        return producer;
    }

    public String getDescription() {
        return description;
    }
}
