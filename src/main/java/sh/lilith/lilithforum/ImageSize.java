/*
 * Mutable pair of pixel dimensions, used by BitmapUtils.scaleSize and by upload scaling.
 */
package sh.lilith.lilithforum;

public class ImageSize {
    public int width;
    public int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
