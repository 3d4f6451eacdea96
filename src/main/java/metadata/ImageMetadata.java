package metadata;

// Source size of an image and its size and rotation once oriented.
public final class ImageMetadata {
    public int srcWidth;
    public int srcHeight;
    public int width;
    public int height;
    public int rotation;
}
