/*
 * Checked exception for GL capabilities the renderer cannot use; the int form puts the device's
 * maximum texture size in its message.
 */
package jp.co.galrotra.daction360s.renderer.Common;

public class DC5000GLUnsupportedException extends Exception {
    public DC5000GLUnsupportedException(int GLMax) {
        super("4Kサイズのテクスチャに対応していません。　MaxSize:" + String.valueOf(GLMax));
    }

    public DC5000GLUnsupportedException(String message) {
        super(message);
    }
}
