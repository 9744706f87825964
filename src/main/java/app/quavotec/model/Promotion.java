package app.quavotec.model;

/**
 * A promotion shown by its drawable resource id.
 */
public class Promotion {
    private int image;

    public Promotion(int image) {
        this.image = image;
    }

    public int getImage() {
        return image;
    }
}
