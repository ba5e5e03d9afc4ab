/*
 * Keeps a per-install user ID in storage under the key UserID, generating and saving a new one the
 * first time it is requested.
 */
package jp.co.galrotra.daction360s;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import jp.co.galrotra.daction360s.util.CMLog;

public class UserInformationManager {

    private static final String KeyUserId = "UserID";

    private final static String TAG = UserInformationManager.class.getSimpleName();

    public static String getUserID() {
        String result = CMDataSaveUtil.loadString(App.getContext(), KeyUserId, null);
        // A new ID is created only when the load returns null, its given default.
        if (result == null) {
            result = createUserID();
            CMLog.d(TAG, "createUserID: " + result);
        } else {
            CMLog.d(TAG, "getUserID: " + result);
        }
        return result;
    }

    public static void deleteUserID() {
        CMDataSaveUtil.saveString(App.getContext(), KeyUserId, null);
    }


    private static String createUserID() {
        StringBuilder number = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            // nextInt(10) already yields 0–9, so the % 10 leaves the digit unchanged.
            int n = new Random().nextInt(10) % 10;
            number.append(String.valueOf(n));
        }
        Date date = new Date(System.currentTimeMillis());
        // The ID is the 14-digit timestamp followed by the six random digits, 20 characters in
        // all.
        String newID = dateToString(date) + number;

        CMDataSaveUtil.saveString(App.getContext(), KeyUserId, newID);

        return newID;
    }

    private static String dateToString(Date date) {
        String format = "yyyyMMddHHmmss";
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        // UTC makes the timestamp part independent of the device time zone.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        return sdf.format(date);
    }

}
