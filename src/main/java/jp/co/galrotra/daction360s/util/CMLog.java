/*
 * Logging entry points whose bodies are all empty, so each call, including both stackTrace
 * overloads, returns at once and writes nothing. Callers still build their message strings before
 * calling.
 */
package jp.co.galrotra.daction360s.util;

/**
 * Logクラス（出力は行わない）
 */
public class CMLog {
    private final static boolean OUTPUT_FLAG = true;

    /**
     * Verbose
     */
    public static final void v(final String tag, final String message) {
    }

    /**
     * Debug
     */
    public static final void d(final String tag, final String message) {
    }

    /**
     * Information
     */
    public static final void i(final String tag, final String message) {
    }

    /**
     * Warning
     */
    public static final void w(final String tag, final String message) {
    }

    /**
     * Error
     */
    public static final void e(final String tag, final String message) {
    }

    public static final void stackTrace(String tag) {
    }

    public static final void stackTrace(String tag, int threshold) {
    }
}
