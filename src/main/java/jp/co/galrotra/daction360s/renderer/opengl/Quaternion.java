/*
 * Stores a quaternion as w, x, y, z. Every operation returns a new instance and leaves its
 * operands unchanged. Rotations are built with Create(axis, angle) and applied to a vector by the
 * product q * p * conj(q), where p carries the vector in x, y, z with w = 0. normalize and invert
 * return ZERO instead of dividing when the norm is exactly zero.
 */
package jp.co.galrotra.daction360s.renderer.opengl;

public class Quaternion {

    public float w;
    public float x;
    public float y;
    public float z;

    private Quaternion() {

    }

    private Quaternion(float w, float x, float y, float z) {
        this.w = w;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    private Quaternion(Vector3D vector) {
        this.w = 0;
        this.x = vector.x;
        this.y = vector.y;
        this.z = vector.z;
    }

    /**
     * Takes the first four elements as w, x, y, z and ignores any extras; a null array or one with
     * fewer than four elements throws IllegalArgumentException.
     */
    private Quaternion(float[] input) {
        if (input == null)
            throw new IllegalArgumentException("配列がnullです");
        if (input.length < 4)
            throw new IllegalArgumentException("配列の要素が4未満です");

        this.w = input[0];
        this.x = input[1];
        this.y = input[2];
        this.z = input[3];
    }

    public static Quaternion Create(float w, float x, float y, float z) {
        return new Quaternion(w, x, y, z);
    }

    public static Quaternion Create(Vector3D vector) {
        return new Quaternion(vector);
    }

    /**
     * The angle is in radians and is halved, so an angle of pi about PLUS_Z gives roughly (0, 0,
     * 0, 1). The axis is normalized first. A zero axis normalizes to ZERO, leaving (cos(angle /
     * 2), 0, 0, 0).
     */
    public static Quaternion Create(Vector3D axis, float angle) {
        Vector3D axisNormalize = axis.normalize();

        float w = (float) Math.cos(angle / 2);
        float x = axisNormalize.x * (float) Math.sin(angle / 2);
        float y = axisNormalize.y * (float) Math.sin(angle / 2);
        float z = axisNormalize.z * (float) Math.sin(angle / 2);

        return new Quaternion(w, x, y, z);
    }

    public static Quaternion Create(float[] matrix) {
        return new Quaternion(matrix);
    }

    public static Quaternion IDENTITY() {
        return new Quaternion(1f, 0f, 0f, 0f);
    }

    public static Quaternion ZERO() {
        return new Quaternion(0f, 0f, 0f, 0f);
    }

    /**
     * Hamilton product X * Y, which depends on order. For example, X = (0, 1, 0, 0) and Y = (0, 0,
     * 1, 0) give z = 1 and every other component 0, that is i * j = k, while j * i gives -k.
     */
    public static Quaternion multiply(Quaternion quaternionX, Quaternion quaternionY) {
        Quaternion result = ZERO();
        result.w = quaternionX.w * quaternionY.w - quaternionX.x * quaternionY.x - quaternionX.y * quaternionY.y - quaternionX.z * quaternionY.z;
        result.x = quaternionY.w * quaternionX.x + quaternionX.w * quaternionY.x + quaternionX.y * quaternionY.z - quaternionX.z * quaternionY.y;
        result.y = quaternionX.w * quaternionY.y - quaternionX.x * quaternionY.z + quaternionY.w * quaternionX.y + quaternionX.z * quaternionY.x;
        result.z = quaternionX.w * quaternionY.z + quaternionX.x * quaternionY.y - quaternionX.y * quaternionY.x + quaternionX.z * quaternionY.w;
        return result;
    }

    /**
     * クォータニオンを使用してベクトルを指定の軸方向を中心に回転させる
     *
     * @param vector135       回転対象のベクトル
     * @param rotateDirection 回転軸
     * @param rotateRadian    ベクトルに加える回転量（ラジアン）
     * @return 回転後のベクトル
     */
    public static Vector3D rotateVector(Vector3D vector135, Vector3D rotateDirection, float rotateRadian) {
        // The vector is normalized as a quaternion before rotation, so the result has unit length,
        // or is zero for a zero input.
        Quaternion qp =new Quaternion(vector135).normalize();
        Quaternion qr = Create(rotateDirection, rotateRadian);
        Quaternion qc = qr.conjugate();

        // The conjugate undoes qr here because qr has unit length whenever the axis is nonzero.
        return qr.multiply(qp).multiply(qc).getVector3D();
    }

    public Quaternion add(Quaternion operand) {
        float w = this.w + operand.w;
        float x = this.x + operand.x;
        float y = this.y + operand.y;
        float z = this.z + operand.z;

        return new Quaternion(w, x, y, z);
    }

    public Quaternion conjugate() {
        float w = this.w;
        float x = -this.x;
        float y = -this.y;
        float z = -this.z;

        return new Quaternion(w, x, y, z);
    }

    public float dot(Quaternion operand) {
        return this.w * operand.w + this.x * operand.x + this.y * operand.y + this.z * operand.z;
    }

    public float[] getArray() {
        float[] arrayReturn = new float[4];

        arrayReturn[0] = this.w;
        arrayReturn[1] = this.x;
        arrayReturn[2] = this.y;
        arrayReturn[3] = this.z;

        return arrayReturn;
    }

    public float getL2Norm() {
        return (float) Math.sqrt(this.w * this.w + this.x * this.x + this.y * this.y + this.z * this.z);
    }

    /**
     * クォータニオンの回転行列を取得する
     *
     * @return 4x4の回転行列
     */
    public float[] getRotateMatrix() {
        float x2 = this.x + this.x;
        float y2 = this.y + this.y;
        float z2 = this.z + this.z;

        float wx2 = this.w + this.w;
        float wy2 = this.w + this.w;
        float wz2 = this.w + this.w;

        // Sixteen floats with index 15 set to 1 and indexes 3, 7, 11, 12, 13 and 14 set to 0, so
        // the matrix has no translation part.
        return new float[]{
                /* 0 */1 - y2 * this.y - z2 * this.z,/* 1 */x2 * this.y + wz2 * this.z, /* 2 */x2 * this.z - wy2 * this.y, /* 3 */0,
                /* 4 */x2 * this.y - wz2 * this.z, /* 5 */1 - x2 * this.x - z2 * this.z, /* 6 */y2 * this.z + wx2 * this.x, /* 7 */0,
                /* 8 */x2 * this.z + wy2 * this.y, /* 9 */z2 * this.y - wx2 * this.x, /* 10 */1 - x2 * this.x - y2 * this.y, /* 11 */0,
                /* 12 */0, /* 13 */0, /* 14 */0, /* 15 */1,
        };
    }

    public Vector3D getVector3D() {
        return Vector3D.Create(this.x, this.y, this.z);
    }

    /**
     * Returns the conjugate divided by the squared norm; for (2, 0, 0, 0) the norm is 2 and the
     * result is (0.5, 0, 0, 0).
     */
    public Quaternion invert() {
        float norm = getL2Norm();
        if (Float.compare(norm, 0f) == 0)
            return ZERO();

        Quaternion result = this.conjugate().scalarMultiply(1f / (norm * norm));

        return result;
    }

    public boolean isEquals(Quaternion operand) {
        final float TARGET_EPSILON_VALUE = 0.000001f/* const: 変更しない */;

        return this.isEquals(operand, TARGET_EPSILON_VALUE);
    }

    /**
     * Compares orientations, not components: q and -q count as equal because the absolute dot
     * product of their normalized forms is 1. A zero quaternion normalizes to ZERO and gives a dot
     * product of 0, so with epsilon below 1 it never counts as equal to anything.
     */
    public boolean isEquals(Quaternion operand, float epsilonValue) {
        return Math.abs(this.normalize().dot(operand.normalize())) > 1f - epsilonValue;
    }

    public Quaternion multiply(Quaternion operand) {
        return multiply(this, operand);
    }

    public Quaternion normalize() {
        float norm = getL2Norm();
        if (Float.compare(norm, 0f) == 0)
            return ZERO();

        Quaternion result = this.scalarMultiply(1f / norm);

        return result;
    }

    /**
     * Uses the same product as the static rotateVector, with this as the rotation and the vector
     * again normalized. For the conjugate to undo the rotation, this must have unit length.
     */
    public Vector3D rotateVector(Vector3D vector135) {
        return this.multiply(new Quaternion(vector135).normalize()).multiply(this.conjugate()).getVector3D();
    }

    public Quaternion scalarMultiply(float operand) {
        float w = this.w * operand;
        float x = this.x * operand;
        float y = this.y * operand;
        float z = this.z * operand;

        return new Quaternion(w, x, y, z);
    }

    public Quaternion sub(Quaternion operand) {
        float w = this.w - operand.w;
        float x = this.x - operand.x;
        float y = this.y - operand.y;
        float z = this.z - operand.z;

        return new Quaternion(w, x, y, z);
    }
}
