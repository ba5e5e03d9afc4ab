/*
 * Holds the comment fields parsed from KEY=value lines. parse finds the public String field whose
 * name matches the key exactly by reflection, so the field names are the keys used in the log
 * text. @Keep keeps those names from being renamed so the lookup still finds them.
 */
package jp.co.galrotra.daction360s.util.gpslog;

import android.support.annotation.Keep;

import java.lang.reflect.Field;

import jp.co.galrotra.daction360s.util.CMLog;

public class VideoManageLog {

    @Keep
    public String RNO;  //Roulette Number　ルーレット番号

    @Keep
    public String SEQ_NO;   //Sequence Number シーケンス番号

    @Keep
    public String UTC; //Universal Time Coordinated UTC形式の時間

    @Keep
    public String TRS; //Trigger sources トリガー

    @Keep
    public String PRT; //Parking record type 記録種別

    @Keep
    public String PCF; //Parking Control Flags

    @Keep
    public String EXP; //Exposure Comp.

    @Keep
    public String FCT; //File Comment

    public VideoManageLog(String str) {
        parse(str);
    }

    private void parse(String str) {
        String[] rows = str.split("\\n");

        for (String row:rows) {
            String[] items = row.split("=");

            // Only lines that split into exactly two parts are used: "RNO=12" sets RNO, while
            // "FCT=" (one part) or "FCT=a=b" (three parts) is skipped and leaves the field null.
            // Unknown keys are logged and skipped.
            if (2 == items.length) {
                try {
                    Field field = this.getClass().getDeclaredField(items[0]);
                    if (field.getGenericType() == String.class) {
                        field.set(this, items[1]);
                    }

                } catch (NoSuchFieldException  | IllegalAccessException e) {
                    CMLog.e("parse exception", "NoSuchFieldException: " + items[0]);
                    e.printStackTrace();
                }
            }
        }
    }
}
