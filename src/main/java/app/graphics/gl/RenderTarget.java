package app.graphics.gl;

/**
 * An off-screen picture on the GL thread: a texture that drawing goes into while it is bound.
 */
public abstract class RenderTarget {

    /**
     * Set by allocate.
     */
    protected int width;
    protected int height;

    /**
     * Creates the target's GL objects for a picture of this size.
     */
    public abstract void allocate(int width, int height);

    /**
     * Deletes the GL objects, on the GL thread.
     */
    public abstract void release();

    /**
     * Drawing goes into this target from now on, over its whole size.
     */
    public abstract void bind();

    /**
     * Draws this target's picture, scaled, into target, or onto the window when target is null;
     * the window is bound afterwards.
     */
    public abstract void activate(RenderTarget target);

    public abstract int getTexture();

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

}
