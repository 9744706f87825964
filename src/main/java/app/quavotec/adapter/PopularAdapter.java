package app.quavotec.adapter;

import app.quavotec.model.Promotion;

import java.util.ArrayList;

/**
 * The popular row: promotions shown and tapped as PromotionAdapter shows them.
 */
public class PopularAdapter extends PromotionAdapter {

    public PopularAdapter(ArrayList<Promotion> promotions) {
        super(promotions);
    }

    public interface CallBack extends PromotionAdapter.CallBack {
    }
}
