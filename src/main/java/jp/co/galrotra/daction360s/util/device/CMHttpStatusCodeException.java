/*
 * Checked exception whose message embeds the given HTTP status code, which it also stores; only
 * code in this package can construct it.
 */
package jp.co.galrotra.daction360s.util.device;

/**
 * <p>
 * HTTPステータスコードを保持する例外
 * </p>
 *
 */

public class CMHttpStatusCodeException extends Exception{

    private int mStatusCode;

    /**
     * @param statusCode 取得したStatusCode
     *
     */
    CMHttpStatusCodeException(int statusCode) {
        super("HTTP Status Code = "+statusCode);
        mStatusCode = statusCode;
    }
}
