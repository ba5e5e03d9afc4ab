/*
 * Converts between "x.y.z" version strings and numbers laid out as xxyyzz, two decimal digits per
 * part, and tests whether a number belongs to a known series. A string that is null, malformed or
 * non-numeric maps to 0 rather than throwing.
 */
package jp.co.galrotra.daction360s.activity;

import com.drew.lang.annotations.NotNull;

/**
 * ファームウェアバージョン解析サービスクラス
 * <p>
 * 6桁 xxyyzz  x.y.z の各値を2桁ずつ並べた数値
 * 1.1.6 -> 10106
 * 1.0.0 -> 10000
 */
public class FwVersionParser {
    public static final String FW_VERSION_SERIES_GALROTRA = "GALROTRA";

    /**
     * Under parse, these give 10000, 10100 and 10106.
     */
    public static final String FW_VERSION_1_0_0 = "1.0.0";
    public static final String FW_VERSION_1_1_0 = "1.1.0";
    public static final String FW_VERSION_1_1_6 = "1.1.6";

    /**
     * 指定した位の桁を得る
     *
     * @param value
     * @param place
     * @return 指定した桁の数字
     */
    private static long getDigit(long value, int place) {
        // Divides away the lower places, then keeps the last digit. For example, getDigit(10106,
        // 3) is 10106 / 100 = 101, and 101 % 10 = 1.
        return value / (int) Math.pow(10, place - 1) % 10;
    }

    /**
     * バージョン文字列からバージョン値に変換
     *
     * @param version 変換したいバージョン文字列
     * @return 変換後のバージョン数値
     */
    public static long parse(@NotNull String version) {
        // Any string without exactly three dot-separated parts gives 0, for example "1.1". A
        // non-numeric part counts as 0, so "1.x.6" gives 10006.
        if (version == null) {
            return 0;
        }
        String[] versions = version.split("\\.");
        if (versions.length != 3) {
            return 0;
        }

        // Each part must be 0 to 99 to round-trip; "1.100.0" would give 20000, the same as
        // "2.0.0".
        return 10000 * parseInt(versions[0]) + 100 * parseInt(versions[1]) + parseInt(versions[2]);
    }

    /**
     * バージョン値からバージョン文字列に変換
     *
     * @param version 変換したいバージョン数値
     * @return 変換後のバージョン文字列
     */
    public static String parse(long version) {
        // Reads only the six lowest digits in pairs. For example, 10106 gives 01, 01, 06, which
        // yields "1.1.6". Leading zeros are dropped because the pairs are longs.
        long v1 = 10 * getDigit(version, 6) + getDigit(version, 5);
        long v2 = 10 * getDigit(version, 4) + getDigit(version, 3);
        long v3 = 10 * getDigit(version, 2) + getDigit(version, 1);

        return v1 + "." + v2 + "." + v3;
    }

    /**
     * 文字列から数字へ変換
     *
     * @param value 文字列の数字
     * @return 変換後の値
     */
    private static int parseInt(@NotNull String value) {
        if (value == null) {
            return 0;
        }
        int result = 0;
        try {
            result = Integer.parseInt(value);
        } catch (NumberFormatException ignored) {
        }
        return result;
    }

    /**
     * 指定したバージョンが指定したシリーズに属するかどうか判定する
     * <p>
     * 　現時点では手抜きでCarmateかどうかだけチェックしている
     *
     * @param series シリーズ文字列
     * @param version バージョン
     * @return 属する場合にtrue
     */
    public static boolean includeSeries(String series, long version) {
        // A null series matches only version 0, which parse returns for null or malformed strings.
        if (series == null) {
            return version == 0;
        }
        switch (series) {
            case FW_VERSION_SERIES_GALROTRA:
                // The series accepts any positive value below 1000000, that is, every nonzero
                // six-digit layout.
                return version > 0 && version < 1000000;
        }
        return false;
    }

}
