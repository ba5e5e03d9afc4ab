/*
 * Validates and holds one NMEA RMC sentence. checkFormat requires a $...*hh frame, a matching XOR
 * checksum, 13 comma-separated fields and a type containing "RMC"; initParams then stores the raw
 * fields as strings. The getters convert on demand: date plus time into a UTC Date, ddmm.mmmm
 * positions into signed decimal degrees, knots into km/h, and status "A" into valid.
 */
package jp.co.galrotra.daction360s.util.gpslog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.galrotra.daction360s.util.Triple;

/**
 * 「推奨最小限データ補足」に準拠したログ整理
 */

public class RmcParams {

    private String sentenceType;
    private String currentTime;
    private String dataValidityFlag;
    private String latitude;
    private String latitudeCompassDirection;
    private String longitude;
    private String longitudeCompassDirection;
    private String speed;
    private String heading;
    private String date;
    private String magneticVariation;
    private String magneticVariationDirection;
    private String positioningSystemModeIndicator;
    private String fullStr;

    /**
     * Matches any prefix containing RMC, e.g. "GPRMC" or "GNRMC".
     */
    public static boolean checkSentenceType(String type) {
        return type.indexOf("RMC") != -1;
    }

    /**
     * Non-static inner class, so it is created from an RmcParams instance and caught as
     * RmcParams.RmcParamsError.
     */
    public class RmcParamsError extends Exception {

        private static final long serialVersionUID = 4664456874499611218L;
        private String errorCode = "UNKNOWN_EXCEPTION";

        public RmcParamsError(String message, String code) {
            super(message);
            errorCode = code;
        }

        public String getErrorCode() {
            return errorCode;
        }
    }

    public RmcParams(String nmea) throws RmcParamsError {

        if(checkFormat(nmea) == null){
            //フォーマットエラーの場合は例外を吐く
            throw new RmcParamsError("初期化できない", "RMC_PARAMS_NOT_INITIALIZED_EXCEPTION");
        }

        // Receives the whole line, including "$" and "*hh", so the 13th field keeps the checksum
        // suffix, e.g. "A*7C".
        initParams(nmea);
        fullStr = nmea;
    }

    public String checkFormat(String nmea) {

        Triple<Boolean, String, String> checkResult = checkNmeaSentence(nmea);
        if(!checkResult.t1){
            return null;
        }
        if(!checkSum(checkResult.t2, checkResult.t3)){
            return null;
        }
        String[] splited = checkResult.t2.split(",");
        if(splited.length != 13){
            return null;
        }
        if(!checkSentenceType(splited[0])) {
            return null;
        }
        return checkResult.t2;
    }

    /**
     * Returns (ok, text between "$" and "*", checksum text); anything before "$" is ignored. A
     * line with a second "*", or nothing after "*", fails because split does not give exactly two
     * parts.
     */
    public Triple<Boolean, String, String> checkNmeaSentence(String nmea) {

        int start = nmea.indexOf("$");
        if (start == -1) {
            return new Triple<>(false, null, null);
        }
        nmea = nmea.substring(start+1);
        int index = nmea.indexOf("*");
        if (index == -1) {
            return new Triple<>(false, null, null);
        }
        String[] parts = nmea.split("\\*");
        if (parts.length != 2) {
            return new Triple<>(false, null, null);
        }
        return new Triple<>(true, parts[0], parts[1]);
    }

    /**
     * XORs every character of the body, then formats the result as two uppercase hex digits, e.g.
     * 0x7 gives "07". The comparison is exact, so a lowercase checksum or any trailing character
     * such as a CR after the digits fails.
     */
    public boolean checkSum(String sentence, String sum) {
        int hex = 0;
        for (int i = 0; i < sentence.length(); i++) {
            hex = hex ^ ((int) sentence.charAt(i));
        }
        String hexString = Integer.toHexString(hex);
        if (hexString.length() == 1) hexString = "0" + hexString;

        return hexString.toUpperCase().equals(sum);
    }

    public void initParams(String sentence) throws RmcParamsError {
        String[] params = sentence.split(",");
        if (params.length != 13) throw new RmcParamsError("必ず13個の要素を[,]で結合したデータを入れてください", "INVALID_RMC_PARAMS");
        // Drops the first character, which is "$" when the line starts with it; text before "$"
        // would stay in the type.
        sentenceType = params[0].substring(1);
        currentTime = params[1];
        dataValidityFlag = params[2];
        latitude = params[3];
        latitudeCompassDirection = params[4];
        longitude = params[5];
        longitudeCompassDirection = params[6];
        speed = params[7];
        heading = params[8];
        date = params[9];
        magneticVariation = params[10];
        magneticVariationDirection = params[11];
        positioningSystemModeIndicator = params[12];
    }

    /**
     * Joins date ddmmyy and time hhmmss.s and pads the fraction to three digits, e.g. "230394" +
     * "123519.5" gives "230394123519.500", 23 Mar 1994 12:35:19.500 UTC. A time without a fraction
     * or an empty date fails to parse and returns Date(0).
     */
    public Date getCurrentTime(){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddMMyyHHmmss.SSS", Locale.getDefault());
        Date dstDate = new Date(0);

        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String time = currentTime;
        int dot = time.indexOf('.');
        if (dot != -1) {
            while (time.length() - dot - 1 < 3) time += "0";
        }
        try {
            dstDate = simpleDateFormat.parse(String.format("%s%s", date, time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dstDate;
    }
    public double getHeading(){
        if (heading.isEmpty()) return 0;
        return Double.parseDouble(heading);
    }

    /**
     * ddmm.mmmm: "4807.038" with "N" gives 48 + 7.038/60 = 48.1173; "S" makes it negative. Under 3
     * characters, including an empty field with no fix, gives 0.
     */
    public double getLatitude() {
        if (latitude.length() < 3) return 0;
        double degree = Double.parseDouble(latitude.substring(2)) / 60d;
        degree += Double.parseDouble(latitude.substring(0, 2));
        return latitudeCompassDirection.startsWith("S") ? -degree : degree;
    }

    /**
     * dddmm.mmmm with three degree digits: "01131.000" with "E" gives 11 + 31/60 = 11.5167; "W"
     * makes it negative.
     */
    public double getLongitude() {
        if (longitude.length() < 3) return 0;
        double degree = Double.parseDouble(longitude.substring(3)) / 60d;
        degree += Double.parseDouble(longitude.substring(0, 3));
        return longitudeCompassDirection.startsWith("W") ? -degree : degree;
    }

    public String getSentenceType() {
        return sentenceType;
    }

    /**
     * Knots times 1.852, e.g. "22.4" gives about 41.48; an empty speed field throws
     * NumberFormatException.
     */
    public double getSpeedKph() {
        return Double.parseDouble(speed)*1.852f;
    }

    /**
     * Only an exact "A" counts as valid; "V" or an empty flag is invalid.
     */
    public boolean isValidData() {
        return dataValidityFlag.equals("A");
    }
}
