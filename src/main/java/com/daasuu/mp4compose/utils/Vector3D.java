/*
 * Mutable 3D vector with public x, y, z fields, used by Quaternion for rotation axes and rotated
 * results. Factories and arithmetic methods return new instances, so a caller can change a vector
 * from PLUS_X or ZERO without affecting later calls.
 */
package com.daasuu.mp4compose.utils;

public class Vector3D {

    private Vector3D() {

    }

    private Vector3D(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float x;
    public float y;
    public float z;

    /**
     * 値の直接指定によるベクトル生成.
     */
    public static Vector3D Create(float x, float y, float z) {
        return new Vector3D(x, y, z);
    }

    /**
     * 配列によるベクトル生成.
     */
    private Vector3D(float[] values) {
        // Only the first three elements are read; any extra elements are ignored.
        if (values == null) throw new IllegalArgumentException("配列がnullです");
        if (values.length < 3) throw new IllegalArgumentException("配列の要素が3未満です");
        this.x = values[0];
        this.y = values[1];
        this.z = values[2];
    }

    /**
     * 配列によるベクトル生成.
     */
    public static Vector3D Create(float[] values) {
        return new Vector3D(values);
    }

    public static Vector3D ZERO() {
        return Create(0, 0, 0);
    }

    public static Vector3D PLUS_X() {
        return Create(1, 0, 0);
    }

    public static Vector3D PLUS_Y() {
        return Create(0, 1, 0);
    }

    public static Vector3D PLUS_Z() {
        return Create(0, 0, 1);
    }

    public static Vector3D MINUS_X() {
        return Create(-1, 0, 0);
    }

    public static Vector3D MINUS_Y() {
        return Create(0, -1, 0);
    }

    public static Vector3D MINUS_Z() {
        return Create(0, 0, -1);
    }

    public float[] getArray() {
        return new float[]{x, y, z};
    }

    public float getL2Norm() {
        return (float) Math.sqrt(x * x + y * y + z * z);
    }

    public Vector3D sub(Vector3D v) {
        return Create(x - v.x, y - v.y, z - v.z);
    }

    public Vector3D add(Vector3D v) {
        return Create(x + v.x, y + v.y, z + v.z);
    }

    public Vector3D scalarMultiply(float s) {
        return Create(x * s, y * s, z * s);
    }

    public float dot(Vector3D v) {
        return dot(this, v);
    }

    public static float dot(Vector3D v1, Vector3D v2) {
        return v1.x * v2.x + v1.y * v2.y + v1.z * v2.z;
    }

    public Vector3D normalize() {
        float l = getL2Norm();
        // A zero-length vector returns ZERO rather than dividing by zero.
        if (Float.compare(l, 0) == 0) return ZERO();
        return scalarMultiply(1f / l);
    }

    public Vector3D cross(Vector3D v) {
        return cross(this, v);
    }

    public static Vector3D cross(Vector3D v1, Vector3D v2) {
        // The result starts from a fresh ZERO, so filling its fields in place leaves v1 and v2
        // untouched. Example: PLUS_X cross PLUS_Y gives (0·0−0·1, 0·1−1·0, 1·1−0·0) = PLUS_Z.
        Vector3D _out = Vector3D.ZERO();
        _out.x = v1.y * v2.z - v1.z * v2.y;
        _out.y = v1.z * v2.x - v1.x * v2.z;
        _out.z = v1.x * v2.y - v1.y * v2.x;
        return _out;
    }
}
