/*
 * Wraps a string-keyed map of per-file camera metadata and gives each entry a typed getter that
 * parses the raw string only when it is called. Numeric getters return a sentinel when the key is
 * absent or the text fails to parse, and print the stack trace instead of throwing. The sentinel
 * is -1, or Double.MAX_VALUE for coordinates. String getters return the stored value unchanged, so
 * they can yield null. The whole map is written to and read back from a Parcel, so an instance can
 * pass between Android components with every entry kept.
 */
package jp.co.galrotra.daction360s.util.device;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import jp.co.galrotra.daction360s.util.CMUtil;

public class FileInfo implements Parcelable {
    // プロパティ名
    public static final String CAPTURE_DATE      = "capture_date";
    public static final String CAPTURE_LATITUDE  = "capture_latitude";
    public static final String CAPTURE_LONGITUDE = "capture_longitude";
    public static final String DRIVE_NO          = "drive_no";
    public static final String HEIGHT            = "height";
    public static final String ISO               = "iso";
    public static final String OPERATION_MODE    = "operation_mode";
    public static final String ORIENTATION       = "orientation";
    public static final String RECORD_MODE       = "record_mode";
    public static final String RECORD_TIME       = "record_time";
    public static final String REC_NO            = "rec_no";
    public static final String SHOCK_TRIGGER_LIST= "shock_trigger_list";
    public static final String SHOOTING_SCENE    = "shooting_scene";
    public static final String SHUTTER           = "shutter";
    public static final String SIZE              = "size";
    public static final String STITCHING         = "stitching";
    public static final String THUMB_HEIGHT      = "thumb_height";
    public static final String THUMB_SIZE        = "thumb_size";
    public static final String THUMB_WIDTH       = "thumb_width";
    public static final String TRIGGER_ACCELERATION = "trigger_acceleration";
    public static final String TYPE              = "type";
    public static final String WDR               = "wdr";
    public static final String WIDTH             = "width";
    public static final String ACCE_DATA         = "acce_data";

    public FileInfo(HashMap<String, String> mapFileInfo){
        // The caller's map is stored by reference, not copied, so later changes the caller makes
        // show up in every getter and in what is parcelled.
        this.mapFileInfo = mapFileInfo;
    }

    public FileInfo(Parcel in){
        // Mirrors writeToParcel, which writes nothing but this map, so the two must keep reading
        // and writing the same single value in the same order.
        this.mapFileInfo = in.readHashMap(String.class.getClassLoader());
    }

    // Capture Date
    public Date captureDate(){
        String dateString = mapFileInfo.get(CAPTURE_DATE);
        // The text must match the compact pattern with a literal T between date and time, and it
        // is read as UTC rather than in the device's zone.
        return CMUtil.stringToDateWithUtcTimezone(dateString, "yyyyMMdd'T'HHmmss");
    }

    // Capture Latitude
    public double captureLatitude(){
        // Double.MAX_VALUE marks a missing or unparsable value because -1 is a real latitude;
        // callers must test for this exact value, not for a negative one.
        double latitude = Double.MAX_VALUE;
        String valueStr = mapFileInfo.get(CAPTURE_LATITUDE);
        if (valueStr != null){
            try{
                latitude = Double.parseDouble(valueStr);
            }catch (NumberFormatException ex){
                ex.printStackTrace();
            }
        }
        return latitude;
    }

    // Capture Longitude
    public double captureLongitude(){
        // Same sentinel rule as latitude: Double.MAX_VALUE, since negative longitudes are valid.
        double longitude = Double.MAX_VALUE;
        String valueStr = mapFileInfo.get(CAPTURE_LONGITUDE);
        if (valueStr != null){
            try{
                longitude = Double.parseDouble(valueStr);
            }catch (NumberFormatException ex){
                ex.printStackTrace();
            }
        }
        return longitude;
    }

    // Drive No.
    public long driveNo(){
        // -1 means absent or non-numeric; Long.parseLong accepts a sign, so a stored "-1" looks
        // the same as a missing value.
        long driveNo = -1;
        String valueStr = mapFileInfo.get(DRIVE_NO);
        if (valueStr != null){
            try{
                driveNo = Long.parseLong(valueStr);
            }catch (NumberFormatException ex){
                ex.printStackTrace();
            }
        }
        return driveNo;
    }

    public HashMap<String, String> getMap(){
        // Returns the live backing map, so edits made through it change every getter's result and
        // the parcelled data.
        return mapFileInfo;
    }

    // height file value
    public int height(){
        // Like the other int getters, yields -1 unless the text is a plain base-10 integer; for
        // example "1920.0" or " 1920" both give -1.
        int value = -1;
        String valueStr = mapFileInfo.get(HEIGHT);
        if (valueStr != null){
            try{
                value = Integer.parseInt(valueStr);
            }catch(NumberFormatException ex){
                ex.printStackTrace();
            }
        }
        return value;
    }

    // ISO
    public int iso(){
        int iso = -1;
        String valueStr = mapFileInfo.get(ISO);
        if(valueStr != null) {
            try {
                iso = Integer.parseInt(valueStr);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
        return iso;
    }

    // Operation Mode
    public String operationMode(){
        // Returns null when the key is missing, unlike shutter(), which returns an empty string.
        return mapFileInfo.get(OPERATION_MODE);
    }

    // Orientation
    public int orientation(){
        int value = -1;
        String valueStr = mapFileInfo.get(ORIENTATION);
        if (valueStr != null){
            try{
                value = Integer.parseInt(valueStr);
            }catch(NumberFormatException ex){
                ex.printStackTrace();
            }
        }
        return value;
    }

    // Rec No.
    public long recNo(){
        long recNo = -1;
        String valueStr = mapFileInfo.get(REC_NO);
        if(valueStr != null) {
            try {
                recNo = Long.parseLong(valueStr);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
        return recNo;
    }

    // Record Mode
    public String recordMode(){
        return mapFileInfo.get(RECORD_MODE);
    }

    // Record Time
    public long recordTime(){
        long time = -1;
        String valueStr = mapFileInfo.get(RECORD_TIME);
        if (valueStr != null){
            try{
                time = Long.parseLong(valueStr);
            }catch(NumberFormatException ex){
                ex.printStackTrace();
            }
        }
        return time;
    }

    // Shock Trigger List
    public ArrayList<String> shock_trigger_list(){
        // Returns an empty list only when the key is missing. The text is split on the opening tag
        // and each piece has its closing tag stripped. For example,
        // "<frame>a</frame><frame>b</frame>" becomes ["", "a", "b"]. The first empty entry comes
        // from the opening tag at position 0, because split keeps leading empty strings.
        ArrayList<String> list = new ArrayList<>();
        String valueStr = mapFileInfo.get(SHOCK_TRIGGER_LIST);
        if (valueStr != null) {
            String[] dataSrt = valueStr.split("<frame>");
            for (int i = 0; i < dataSrt.length; i++) {
                list.add(dataSrt[i].replace("</frame>", ""));
            }
        }
        return list;
    }

    // Shooting Scene
    public String shootingScene(){
        return mapFileInfo.get(SHOOTING_SCENE);
    }

    // Shutter
    public String shutter(){
        // Yields "" when the key is missing or a part fails to parse. A value containing a comma
        // is read as numerator,denominator, so "1,250" becomes "1/250". Any other value is
        // returned unchanged.
        String shutter = "";
        if (mapFileInfo.get(SHUTTER) != null){
            try{
                String value = mapFileInfo.get(SHUTTER);
                if (value.contains(",")){
                    String[] sep = value.split(",");
                    // Integer.parseInt rejects surrounding spaces, so "1, 250" throws here and the
                    // method falls back to "".
                    int num = Integer.parseInt(sep[0]);
                    int den = Integer.parseInt(sep[1]);
                    shutter = String.format(Locale.getDefault(), "%d/%d", num, den);
                } else{
                    shutter = mapFileInfo.get(SHUTTER);
                }
            }catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
        return shutter;
    }

    // Size
    public long size(){
        // long allows sizes beyond the int range; -1 marks absent or unparsable text.
        long size = -1;
        String valueStr = mapFileInfo.get(SIZE);
        if (valueStr != null){
            try{
                size = Long.parseLong(valueStr);
            }catch(NumberFormatException ex){
                ex.printStackTrace();
            }
        }
        return size;
    }

    // サムネイルの高さ
    public int thumbHeight(){
        int value = -1;
        String valueStr = mapFileInfo.get(THUMB_HEIGHT);
        if(valueStr != null) {
            try {
                value = Integer.parseInt(valueStr);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
        return value;
    }

    // サムネイルのサイズ
    public int thumbSize(){
        int value = -1;
        String valueStr = mapFileInfo.get(THUMB_SIZE);
        if(valueStr != null) {
            try {
                value = Integer.parseInt(valueStr);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
        return value;
    }

    // サムネイルの幅
    public int thumbWidth(){
        int value = -1;
        String valueStr = mapFileInfo.get(THUMB_WIDTH);
        if(valueStr != null) {
            try {
                value = Integer.parseInt(valueStr);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
        return value;
    }

    public float trigger_acceleration(){
        // -1 marks a missing or unparsable value. Float.parseFloat also accepts text such as
        // "NaN", which passes through as NaN rather than -1.
        float acce = -1;
        String valueStr = mapFileInfo.get(TRIGGER_ACCELERATION);
        if (valueStr != null){
            try {
                acce = Float.parseFloat(valueStr);
            }catch (NumberFormatException ex){
                ex.printStackTrace();
            }
        }
        return acce;
    }

    // Type
    public String type(){
        return mapFileInfo.get(TYPE);
    }

    // WDR
    public int wdr(){
        int value = -1;
        String valueStr = mapFileInfo.get(WDR);
        if (valueStr != null) {
            try {
                value = Integer.parseInt(valueStr);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
        return value;
    }

    // width
    public int width(){
        int value = -1;
        String valueStr = mapFileInfo.get(WIDTH);
        if(valueStr != null) {
            try {
                value = Integer.parseInt(valueStr);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
        return value;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags){
        // writeMap stores each entry with its type tag, which readHashMap in the Parcel
        // constructor uses to rebuild the strings.
        dest.writeMap(mapFileInfo);
    }

    /**
     * The Parcelable contract needs this public static field with exactly this name; Android reads
     * it to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel source) {
            return new FileInfo(source);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };

    /**
     * Set by both constructors and read by every getter; nothing in the class reassigns it
     * afterwards.
     */
    private HashMap<String, String> mapFileInfo;
}
