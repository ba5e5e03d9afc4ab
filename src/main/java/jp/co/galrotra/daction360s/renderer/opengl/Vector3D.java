/*
 * Holds a 3D vector with public, mutable x, y, z and offers arithmetic that returns new instances,
 * leaving the operands unchanged. Named factories return the six unit axis vectors and ZERO, each
 * freshly allocated, so callers may modify them. normalize returns ZERO for a zero-length vector
 * instead of dividing by zero.
 */
package jp.co.galrotra.daction360s.renderer.opengl;

public class Vector3D {

    public float x;
    public float y;
    public float z;

    private Vector3D() {

    }

    private Vector3D(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Reads the first three elements and ignores any extras; a null array or a shorter one throws
     * IllegalArgumentException.
     */
    private Vector3D(float[] input) {
        if (input == null)
            throw new IllegalArgumentException("配列がnullです");
        if (input.length < 3)
            throw new IllegalArgumentException("配列の要素が3未満です");

        this.x = input[0];
        this.y = input[1];
        this.z = input[2];
    }

    public static Vector3D Create(float x, float y, float z) {
        return new Vector3D(x, y, z);
    }

    public static Vector3D Create(float[] vector) {
        return new Vector3D(vector);
    }

    public static Vector3D MINUS_X() {
        return new Vector3D(-1f, 0f, 0f);
    }

    public static Vector3D MINUS_Y() {
        return new Vector3D(0f, -1f, 0f);
    }

    public static Vector3D MINUS_Z() {
        return new Vector3D(0f, 0f, -1f);
    }

    public static Vector3D PLUS_X() {
        return new Vector3D(1f, 0f, 0f);
    }

    public static Vector3D PLUS_Y() {
        return new Vector3D(0f, 1f, 0f);
    }

    public static Vector3D PLUS_Z() {
        return new Vector3D(0f, 0f, 1f);
    }

    public static Vector3D ZERO() {
        return new Vector3D(0f, 0f, 0f);
    }

    /**
     * Right-handed cross product: cross(PLUS_X(), PLUS_Y()) gives z = 1 * 1 - 0 * 0 = 1 with x = y
     * = 0, that is PLUS_Z. Swapping the arguments negates the result.
     */
    public static Vector3D cross(Vector3D vector3D_X, Vector3D vector3D_Y) {
        Vector3D result = ZERO();
        result.x = vector3D_X.y * vector3D_Y.z - vector3D_Y.y * vector3D_X.z;
        result.y = vector3D_X.z * vector3D_Y.x - vector3D_Y.z * vector3D_X.x;
        result.z = vector3D_X.x * vector3D_Y.y - vector3D_X.y * vector3D_Y.x;

        return result;
    }

    public static float dot(Vector3D vector3D_X, Vector3D vector3D_Y) {
        return vector3D_X.x * vector3D_Y.x + vector3D_X.y * vector3D_Y.y + vector3D_X.z * vector3D_Y.z;
    }

    public Vector3D add(Vector3D operand) {
        float x = this.x + operand.x;
        float y = this.y + operand.y;
        float z = this.z + operand.z;

        return new Vector3D(x, y, z);
    }

    public Vector3D cross(Vector3D operand) {
        return cross(this, operand);
    }

    public float dot(Vector3D operand) {
        return dot(this, operand);
    }

    /**
     * Returns a new three-element array on each call, so writing to it does not change the vector.
     */
    public float[] getArray() {
        return new float[]{this.x, this.y, this.z};
    }

    public float getL2Norm() {
        return (float) Math.sqrt(this.x * this.x + this.y * this.y + this.z * this.z);
    }

    /**
     * For (3, 0, 4) the norm is 5 and the result is (0.6, 0, 0.8).
     */
    public Vector3D normalize() {
        float norm = getL2Norm();
        // Only an exact zero norm takes this branch; very small norms are still divided.
        if (Float.compare(norm, 0f) == 0)
            return ZERO();

        Vector3D result = this.scalarMultiply(1f / norm);

        return result;
    }

    public Vector3D scalarMultiply(float operand) {
        float x = this.x * operand;
        float y = this.y * operand;
        float z = this.z * operand;

        Vector3D result = new Vector3D(x, y, z);

        return result;
    }

    public Vector3D sub(Vector3D operand) {
        float x = this.x - operand.x;
        float y = this.y - operand.y;
        float z = this.z - operand.z;

        Vector3D result = new Vector3D(x, y, z);

        return result;
    }
}
