// Stand-in for the maker's framework (kairo.android): written for this project from the calls in
// the game's code. It is not the original library.
package kairo.android.ui;

import kairo.android.resource.Resource;

/**
 * A sheet of sprite parts sharing one bitmap. No art exists for the stand-in: a sheet has
 * {@link #PARTS} blank placeholder parts and an empty image. The {@code .inf} constructor loads
 * nothing and decodes nothing.
 */
public class SpriteSheet {
    /** Parts of every sheet (part numbers seen go up to 99). */
    public static final int PARTS = 128;

    public Sprite[] sprites;
    public Image image;
    private Resource resource;

    public SpriteSheet() {
        sprites = new Sprite[PARTS];
        for (int i = 0; i < PARTS; i++) {
            sprites[i] = new Sprite();
        }
        image = new Image();
    }

    /** Names the packed files of the sheet; reads and decodes nothing. */
    public SpriteSheet(String imageFile, String partsFile, Object a, Object b, Object c, Object d, Object e) {
        this();
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    /** Frees the bitmap; may be called more than once. */
    public void release() {
        resource = null;
    }

    /** Draws part {@code part} (its current frame). */
    public void draw(Graphics g, float x, float y, int part) {
        part(part).draw(g, x, y, image);
    }

    /** Draws frame {@code frame} of part {@code part}. */
    public void draw(Graphics g, float x, float y, int part, int frame) {
        part(part).draw(g, x, y, image, frame);
    }

    private Sprite part(int part) {
        if (part >= 0 && part < sprites.length && sprites[part] != null) {
            return sprites[part];
        }
        return new Sprite();
    }
}
