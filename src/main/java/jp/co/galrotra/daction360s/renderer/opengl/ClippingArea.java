/*
 * Mutable holder for the six edges of an OpenGL view volume, with derived width, height and aspect
 * ratio and a static copy helper.
 */
package jp.co.galrotra.daction360s.renderer.opengl;

/**
 * OpenGL の座標軸の定義は 以下の通り
 * <p>
 * 右手系
 * 右方向が +x
 * 上方向が +y
 * 手前方向が +z
 * <p>
 * クリッピング領域（視野）
 * 上（top） / 下（bottom）
 * 左（left）/ 右（right）
 * 手前（near）/ 奥（far）
 */
public class ClippingArea {

    public float left;
    public float right;
    public float top;
    public float bottom;
    public float near;
    public float far;

    public ClippingArea(float left, float right, float bottom, float top, float near, float far) {
        this.left = left;
        this.right = right;
        this.bottom = bottom;
        this.top = top;
        this.near = near;
        this.far = far;
    }

    /**
     * Sums absolute values, which equals right - left only when the edges straddle zero: left -1
     * and right 1 give 2, but left 1 and right 3 give 4.
     */
    public float getWidth() {
        return Math.abs(left) + Math.abs(right);
    }

    public float getHeight() {
        return Math.abs(bottom) + Math.abs(top);
    }

    public float getAspect() {
        // Uses the signed spans: left -2, right 2, bottom -1 and top 1 give 4 / 2 = 2; equal top
        // and bottom divide by zero in float arithmetic.
        return Math.abs(right - left) / Math.abs(top - bottom);
    }

    /**
     * The constructor takes bottom before top, so the arguments are passed in that order.
     */
    public static ClippingArea Copy(final ClippingArea org) {
        return new ClippingArea(org.left, org.right, org.bottom, org.top, org.near, org.far);
    }
}
