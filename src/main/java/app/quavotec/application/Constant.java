package app.quavotec.application;

import app.quavotec.model.Product;

import java.util.ArrayList;

/**
 * Products scanned by ScanBarcodeActivity, waiting to be merged into the cart.
 */
public class Constant {
    public static ArrayList<Product> products = new ArrayList<>();
}
