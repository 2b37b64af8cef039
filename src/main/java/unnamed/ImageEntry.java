/*
 * Holds the size and image of one resource entry, read lazily from a ResourceReader stream as
 * width, height and then an image id resolved through ImageCache.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import app.loader.ResourceReader;

public final class ImageEntry
{
    private int width;
    private int height;
    private final int resourceIndex;
    private Image image;
    
    public ImageEntry(final int resourceIndex) {
        this.resourceIndex = resourceIndex;
    }
    
    public final void load(final ResourceReader resourceReader) throws IOException {
        // An id of -1 leaves image null, so a later load reads the stream again; otherwise the
        // entry loads only once.
        if (this.image == null) {
            final DataInputStream stream = resourceReader.readStream(this.resourceIndex);
            this.width = stream.readInt();
            this.height = stream.readInt();
            final int imageId;
            if ((imageId = stream.readInt()) != -1) {
                this.image = ImageCache.getImage(imageId, 0, 1024);
            }
        }
    }
    
    public final int getWidth() {
        return this.width;
    }
    
    public final int getHeight() {
        return this.height;
    }
}
