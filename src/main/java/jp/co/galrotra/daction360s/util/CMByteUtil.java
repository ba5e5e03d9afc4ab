/*
 * Turns byte arrays into uppercase hex text, and finds where one byte array first appears inside
 * another. Both helpers are static and keep no state.
 */
package jp.co.galrotra.daction360s.util;

public class CMByteUtil {
    /**
     * byte配列を16進数の文字列に変換します。
     */
    public static String bytesToHex(byte[] bytes) {
        final char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // The 0xFF mask turns a signed byte into 0..255. For example, byte -1 becomes 255,
            // whose high and low halves are both 15 and index "F" and "F".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * 部分的なbyte配列が、対象の中に存在するかを調べ、最初の場所のインデックスを返します。
     * -1の場合は、存在しない事を示します。
     *
     * Examine whether the partial byte array exists in the destination byte
     * array.
     */
    public static int indexOf(byte[] target, byte[] seek) {
        // Null inputs throw. An empty array on either side, or a seek longer than target, gives -1
        // instead.
        if (target == null || seek == null) {
            throw new IllegalArgumentException("param is null.");
        }

        if (target.length == 0 || seek.length == 0) {
            return -1;
        }

        if (target.length < seek.length) {
            return -1;
        }

        // u is one past the last start index that still fits: target length 5 and seek length 2
        // allow starts 0 through 3.
        for (int i = 0, u = target.length - seek.length + 1; i < u; i++) {
            for (int j = 0; j < seek.length; j++) {
                if (target[i + j] != seek[j]) {
                    break;
                } else if (j == seek.length - 1) {
                    return i;
                }
            }
        }

        return -1;
    }
}
