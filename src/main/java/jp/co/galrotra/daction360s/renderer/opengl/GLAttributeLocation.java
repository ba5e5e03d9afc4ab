/*
 * Immutable bundle of up to four vertex attribute locations, filled through the constructor chosen
 * by how many attributes a shader uses.
 */
package jp.co.galrotra.daction360s.renderer.opengl;

public class GLAttributeLocation {

    private int mPosition;
    private int mTextureCoordinate;
    private int mColor;
    private int mNormal;

    /**
     * Keeps every instance tied to at least a position location.
     */
    private GLAttributeLocation() {}

    /**
     * Fields that no constructor argument sets stay 0, which is also a valid attribute location,
     * so a getter cannot tell an unset slot from location 0.
     */
    public GLAttributeLocation(final int position) {
        mPosition = position;
    }

    public GLAttributeLocation(final int position, final int texture) {
        mPosition = position;
        mTextureCoordinate = texture;
    }

    public GLAttributeLocation(final int position, final int texture, final int color) {
        mPosition = position;
        mTextureCoordinate = texture;
        mColor = color;
    }

    public GLAttributeLocation(final int position, final int texture,
                               final int color, final int normal) {
        mPosition = position;
        mTextureCoordinate = texture;
        mColor = color;
        mNormal = normal;
    }

    public int getColor() {
        return mColor;
    }
    public int getNormal() { return mNormal; }
    public int getPosition() {
        return mPosition;
    }
    public int getTextureCoordinate() {
        return mTextureCoordinate;
    }
}
