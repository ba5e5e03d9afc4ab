/*
 * Quaternion math for 3D rotation, with public w (real part) and x, y, z (imaginary part) fields.
 * The factories and arithmetic methods return new instances and leave the receiver unchanged.
 * Rotations are built from an axis and angle and applied to Vector3D values as q·v·q*, or turned
 * into a 4x4 float matrix.
 */
package com.daasuu.mp4compose.utils;

public class Quaternion {

    private Quaternion() {

    }

    private Quaternion(float w, float x, float y, float z) {
        this.w = w;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Wraps a vector as a pure quaternion with zero real part, the form rotateVector needs before
     * multiplying.
     */
    private Quaternion(Vector3D vec) {
        this.w = 0;
        this.x = vec.x;
        this.y = vec.y;
        this.z = vec.z;
    }

    public float w;
    public float x;
    public float y;
    public float z;

    /**
     * 値の直接指定によるクォータニオン生成.
     */
    public static Quaternion Create(float w, float x, float y, float z) {
        return new Quaternion(w, x, y, z);
    }

    /**
     * ベクトルを虚部とするクォータニオン生成.
     */
    public static Quaternion Create(Vector3D vec) {
        return new Quaternion(vec);
    }

    /**
     * 回転の軸ベクトルと角度によるクォータニオン生成.
     */
    public static Quaternion Create(Vector3D vec, float deg) {
        // The axis is normalized, so a nonzero axis gives a unit quaternion; deg is halved and
        // passed to Math.cos and Math.sin, which read it as radians. A zero axis normalizes to
        // ZERO, giving (cos, 0, 0, 0).
        Vector3D n = vec.normalize();
        float cw = (float) Math.cos(deg / 2.0d);
        float sw = (float) Math.sin(deg / 2.0d);
        return Create(cw, sw * n.x, sw * n.y, sw * n.z);
    }

    /**
     * 配列からのクォータニオン生成.
     */
    private Quaternion(float values[]) {
        if (values == null) throw new IllegalArgumentException("配列がnullです");
        if (values.length < 4) throw new IllegalArgumentException("配列の要素が4未満です");
        this.w = values[0];
        this.x = values[1];
        this.y = values[2];
        this.z = values[3];
    }

    /**
     * 配列からのクォータニオン生成.
     */
    public static Quaternion Create(float[] values) {
        return new Quaternion(values);
    }

    public static Quaternion IDENTITY() {
        return Create(1f, 0f, 0f, 0f);
    }

    public static Quaternion ZERO() {
        return Create(0f, 0f, 0f, 0f);
    }

    public float getL2Norm() {
        return (float) Math.sqrt(w * w + x * x + y * y + z * z);
    }

    public boolean isEquals(Quaternion q) {
        return isEquals(q, 1e-6f);
    }

    public boolean isEquals(Quaternion q, float torelance) {
        // Both sides are normalized and the absolute dot product is compared, so q and its
        // negation match: identity against (-1, 0, 0, 0) gives |−1| = 1 > 1 − 1e-6. A zero
        // quaternion normalizes to ZERO with dot 0, so it never matches, not even another zero.
        return Math.abs(this.normalize().dot(q.normalize())) > 1 - torelance;
    }

    public Quaternion normalize() {
        float l = getL2Norm();
        if (Float.compare(l, 0f) == 0) return ZERO();
        return scalarMultiply(1f / l);
    }

    public Quaternion invert() {
        float l = getL2Norm();
        if (Float.compare(l, 0f) == 0) return ZERO();
        // The inverse is the conjugate divided by the squared norm: for (2, 0, 0, 0) the norm is
        // 2, giving (2, 0, 0, 0) × 1/4 = (0.5, 0, 0, 0). A zero quaternion returns ZERO instead of
        // dividing by zero.
        return conjugate().scalarMultiply(1f / (l * l));
    }

    public Quaternion sub(Quaternion q) {
        return Create(w - q.w, x - q.x, y - q.y, z - q.z);
    }

    public Quaternion add(Quaternion q) {
        return Create(w + q.w, x + q.x, y + q.y, z + q.z);
    }

    public Quaternion scalarMultiply(float s) {
        return Create(w * s, x * s, y * s, z * s);
    }

    public Quaternion multiply(Quaternion q) {
        return multiply(this, q);
    }

    /**
     * Hamilton product q1·q2, filled into a fresh ZERO; operand order matters, since swapping them
     * flips the sign of the cross terms.
     */
    public static Quaternion multiply(Quaternion q1, Quaternion q2) {
        Quaternion _out = Quaternion.ZERO();
        float w1 = q1.w, x1 = q1.x, y1 = q1.y, z1 = q1.z;
        float w2 = q2.w, x2 = q2.x, y2 = q2.y, z2 = q2.z;
        _out.w = w1 * w2 - x1 * x2 - y1 * y2 - z1 * z2;
        _out.x = w1 * x2 + x1 * w2 + y1 * z2 - z1 * y2;
        _out.y = w1 * y2 - x1 * z2 + y1 * w2 + z1 * x2;
        _out.z = w1 * z2 + x1 * y2 - y1 * x2 + z1 * w2;
        return _out;
    }

    public Quaternion conjugate() {
        return Create(w, -x, -y, -z);
    }

    public float dot(Quaternion q) {
        return w * q.w + x * q.x + y * q.y + z * q.z;
    }

    public Vector3D rotateVector(Vector3D v) {
        // The vector is normalized first, so with a unit quaternion the result has unit length
        // whatever the input length; a zero vector gives a zero result.
        Quaternion q = new Quaternion(v).normalize();
        return this.multiply(q).multiply(this.conjugate()).getVector3D();

    }

    public static Vector3D rotateVector(Vector3D v, Vector3D vec, float deg) {
        Quaternion q = new Quaternion(v).normalize();
        Quaternion q2 = Quaternion.Create(vec, deg);
        Quaternion qConj = q2.conjugate();
        return q2.multiply(q).multiply(qConj).getVector3D();
    }

    public float[] getRotateMatrix() {
        // Builds a column-major 4x4 rotation matrix from doubled products without normalizing, so
        // it holds only for a unit quaternion; identity gives the identity matrix.
        float x2 = x + x, y2 = y + y, z2 = z + z;
        float xx = x * x2, xy = x * y2, xz = x * z2;
        float yy = y * y2, yz = y * z2, zz = z * z2;
        float wx = w * x2, wy = w * y2, wz = w * z2;

        float[] out = new float[16];

        out[0] = 1 - (yy + zz);
        out[1] = xy + wz;
        out[2] = xz - wy;
        out[3] = 0;

        out[4] = xy - wz;
        out[5] = 1 - (xx + zz);
        out[6] = yz + wx;
        out[7] = 0;

        out[8] = xz + wy;
        out[9] = yz - wx;
        out[10] = 1 - (xx + yy);
        out[11] = 0;

        out[12] = 0;
        out[13] = 0;
        out[14] = 0;
        out[15] = 1;

        return out;
    }

    public float[] getArray() {
        // Order w, x, y, z matches Create(float[]).
        return new float[]{w, x, y, z};
    }

    public Vector3D getVector3D() {
        return Vector3D.Create(x,y,z);
    }

}
