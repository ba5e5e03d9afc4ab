/*
 * Decodes one camera status datagram of at least 95 bytes into typed fields, reading each field at
 * a fixed offset, and exposes them through getters and derived boolean checks. The constructor
 * does all parsing once through the ConvertByteBuffer helper, so the getters only return stored
 * values and the object does not change afterwards. The nested constant classes hold the numeric
 * codes that the checks and callers compare against; DisconnectReason holds bit positions in a
 * mask rather than plain values.
 */
package jp.co.galrotra.daction360s.util.device;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.ByteBuffer;

import jp.co.galrotra.daction360s.util.CMLog;

import junit.framework.Assert;

/**
 * カメラ状態通知クラス
 */
public class XCCamStatusMsg {
    private static final String TAG = "XCCamStatusMsg";

    // データ
    private short mCameraStatus = 0;        // カメラ状態
    private short mBatteryLevel = 0;        // 電池残量
    private short mBatteryStatus = 0;       // 電池状態
    private long mExternalModule = 0;       // 外部モジュール状態
    private long mDisconnectReason = 0;     // 切断理由
    private long mRemainNumber = 0;         // 撮影可能残数(画像)
    private long mRemainTime = 0;           // 撮影可能残時間(動画)
    private String mLastFileName = null;    // 最新撮影ファイル名
    private long mDisplayMovieTime = 0;     // 動画時間(再生)
    private short mCardPresence = 0;        // inserted／empty
    private short mPhotoShootStatus = 0;    // 写真撮影中
    private long mStatusChangeReason = 0;   // 状態変更要因
    private long mRemainTime2 = 0;
    private float mAccelerationSensorXaxis = 0; // X軸の加速度センサー値
    private float mAccelerationSensorYaxis = 0; // Y軸の加速度センサー値
    private float mAccelerationSensorZaxis = 0; // Z軸の加速度センサー値
    private float mGyroSensorXaxis = 0;     // X軸のジャイロセンサー値
    private float mGyroSensorYaxis = 0;     // Y軸のジャイロセンサー値
    private float mGyroSensorZaxis = 0;     // Z軸のジャイロセンサー値
    private short mOrientation = 0;         // 方向
    private short mSDCardFormatRequired = 0;    // SDカードのフォーマットが必須かについて
    private short mGPSPositioningStatus = 0;    // ＧＰＳ測位状態
    private short mSDCardSpecInfo = 0;          // SDカードの仕様が対応しているかについて
    /**
     * Starts at -1 so that a message too short to carry byte 96 can be told apart from a reported
     * mode 0, which is DRIVE_MODE.
     */
    private short mOperationMode = -1; // 操作モード
    private short mEnableWifiCommand = 0;


    /**
     * Parses msg in place; byte 3 and bytes 58–59 lie between fields and are not read. Multi-byte
     * values are read big-endian, which is the ByteBuffer default.
     */
    public XCCamStatusMsg(byte[] msg) {
        ConvertByteBuffer conv = new ConvertByteBuffer();

        // データが不足している場合は処理を抜ける
        if (msg.length <= 94) {
            // Index 94 is the last mandatory byte, so 95 bytes is the minimum length; junit's fail
            // throws AssertionFailedError, so a short message aborts construction instead of
            // yielding an object with zeroed fields.
            Assert.fail("UDPデータ不足");
            return;
        }

        // 各項目を設定
        mCameraStatus = conv.getUnsignedByte(msg[0]);
        mBatteryLevel = conv.getUnsignedByte(msg[1]);
        mBatteryStatus = conv.getUnsignedByte(msg[2]);
        // Four-byte fields are masked into a long, so bytes FF FF FF FF give 4294967295, not -1;
        // bytes 00 00 01 2C at offset 12 give a remaining count of 300.
        mExternalModule = conv.getUnsignedInt(msg, 4);
        mDisconnectReason = conv.getUnsignedInt(msg, 8);
        mRemainNumber = conv.getUnsignedInt(msg, 12);
        mRemainTime = conv.getUnsignedInt(msg, 16);
        // The whole 32-byte name area (offsets 20–51) is decoded as UTF-8, so any trailing NUL
        // padding stays in the string.
        mLastFileName = conv.getString(msg, 20, 32);
        mDisplayMovieTime = conv.getUnsignedInt(msg, 52);
        mCardPresence = conv.getUnsignedByte(msg[56]);
        mPhotoShootStatus = conv.getUnsignedByte(msg[57]);
        mStatusChangeReason = conv.getUnsignedInt(msg, 60);
        mRemainTime2 = conv.getUnsignedInt(msg, 64);
        // Six IEEE 754 single-precision values, big-endian, fill offsets 68–91 in four-byte steps.
        mAccelerationSensorXaxis = conv.getFloat(msg, 68);
        mAccelerationSensorYaxis = conv.getFloat(msg, 72);
        mAccelerationSensorZaxis = conv.getFloat(msg, 76);
        mGyroSensorXaxis = conv.getFloat(msg, 80);
        mGyroSensorYaxis = conv.getFloat(msg, 84);
        mGyroSensorZaxis = conv.getFloat(msg, 88);
        mOrientation = conv.getUnsignedByte(msg[92]);
        mSDCardFormatRequired = conv.getUnsignedByte(msg[93]);
        mGPSPositioningStatus = conv.getUnsignedByte(msg[94]);

        // 以下の項目はデータ長が足りる場合のみ設定
        if (msg.length > 95) mSDCardSpecInfo = conv.getUnsignedByte(msg[95]);
        if (msg.length > 96) mOperationMode = conv.getUnsignedByte(msg[96]);
        if (msg.length > 97) mEnableWifiCommand = conv.getUnsignedByte(msg[97]);
    }

    /**
     * X軸の加速度センサー値取得
     * @return
     */
    public float getAccelerationSensorXaxis() {
        return mAccelerationSensorXaxis;
    }

    /**
     * Y軸の加速度センサー値取得
     * @return
     */
    public float getAccelerationSensorYaxis() {
        return mAccelerationSensorYaxis;
    }

    /**
     * Z軸の加速度センサー値取得
     * @return
     */
    public float getAccelerationSensorZaxis() {
        return mAccelerationSensorZaxis;
    }

    /**
     * 電池残量取得
     * @return
     */
    public short getBatteryLevel() {
        return mBatteryLevel;
    }

    /**
     * 電池状態取得
     * @return
     */
    public short getBatteryStatus() {
        return mBatteryStatus;
    }

    /**
     * カメラ状態取得
     * @return
     */
    public short getCameraStatus() {
        return mCameraStatus;
    }

    /**
     * inserted／empty取得
     * @return
     */
    public short getCardPresence() {
        return mCardPresence;
    }

    /**
     * 切断理由取得
     * @return
     */
    public long getDisconnectReason() {
        return mDisconnectReason;
    }

    /**
     * 動画時間(再生)取得
     * @return
     */
    public long getDisplayMovieTime() {
        return mDisplayMovieTime;
    }

    /**
     * Wi-Fiコマンドの利用可否
     * @return
     */
    public short getEnableWifiCommand() {
        return mEnableWifiCommand;
    }

    /**
     * 外部モジュール状態取得
     * @return
     */
    public long getExternalModule() {
        return mExternalModule;
    }

    /**
     * ＧＰＳ測位状態
     * @return
     */
    public short getGPSPositioningStatus() {
        return mGPSPositioningStatus;
    }

    /**
     * X軸のジャイロセンサー値取得
     * @return
     */
    public float getGyroSensorXaxis() {
        return mGyroSensorXaxis;
    }

    /**
     * Y軸のジャイロセンサー値取得
     * @return
     */
    public float getGyroSensorYaxis() {
        return mGyroSensorYaxis;
    }

    /**
     * Z軸のジャイロセンサー値取得
     * @return
     */
    public float getGyroSensorZaxis() {
        return mGyroSensorZaxis;
    }

    /**
     * 最新撮影ファイル名取得
     * @return
     */
    public String getLastFileName() {
        return mLastFileName;
    }

    /**
     * 実行中の操作モード
     * @return
     */
    public short getOperationMode() {
        return mOperationMode;
    }

    /**
     * 方向
     * @return
     */
    public short getOrientation() {
        return mOrientation;
    }

    /**
     * 写真撮影中
     * @return
     */
    public short getPhotoShootStatus() {
        return mPhotoShootStatus;
    }

    /**
     * 撮影可能残数(画像)取得
     * @return
     */
    public long getRemainNumber() {
        return mRemainNumber;
    }

    /**
     * 撮影可能残時間(動画)取得
     * @return
     */
    public long getRemainTime() {
        return mRemainTime;
    }

    public long getRemainTime2() {
        return mRemainTime2;
    }

    /**
     * SDカードのフォーマットが必須
     * @return
     */
    public short getSDCardFormatRequired() {
        return mSDCardFormatRequired;
    }

    /**
     * SDカードの仕様
     * @return
     */
    public short getSDCardSpecInfo() {
        return mSDCardSpecInfo;
    }

    /**
     * 状態変更要因
     * @return
     */
    public long getStatusChangeReason() {
        return mStatusChangeReason;
    }

    /**
     * Returns true for any value other than 1, including the 0 kept when a message lacks byte 97;
     * the raw value is also logged at error level on every call.
     */
    public boolean isEnableWifiCommand() {
        CMLog.e(TAG, "getEnableWifiCommand: " + getEnableWifiCommand());
        return getEnableWifiCommand() != 1;
    }

    public boolean isGpsPositioningStatusEnabled() {
        return getGPSPositioningStatus() != 0;
    }

    /**
     * 温度が高いかチェック
     * @return
     */
    public boolean isHighTemperature() {
        // Treats the disconnect reason as a bit mask: a reason of 6 (binary 110) makes this check
        // and isLowBattery true, while isUserDisconnection stays false.
        return BigInteger.valueOf(mDisconnectReason).testBit(DisconnectReason.HIGH_TEMPERATURE);
    }

    /**
     * バッテリーが低いかチェック
     * @return
     */
    public boolean isLowBattery() {
        return BigInteger.valueOf(mDisconnectReason).testBit(DisconnectReason.LOW_BATTERY);
    }

    public boolean isPhotoShootStatusBusy() {
        return getPhotoShootStatus() == PhotoShootStatus.BUSY;
    }

    /**
     * SDカードが未挿入かチェック
     * @return
     */
    public boolean isSDCardEmpty() {
        // A 0 byte at offset 56 counts as no card; any other value, not only INSERTED, gives
        // false.
        return getCardPresence() == CardPresence.EMPTY;
    }

    public boolean isSDCardFormatRequired() {
        return getSDCardFormatRequired() == SDCardFormatRequired.REQUIRED;
    }

    public boolean isSDCardSpecInfo() {
        // True only when the card is reported as incompatible (value 1); 0 and every other value
        // give false.
        return getSDCardSpecInfo() == SDCardSpecInfo.INCONPATIBLE;
    }

    /**
     * 切断理由が手動
     * @return
     */
    public boolean isUserDisconnection() {
        return BigInteger.valueOf(mDisconnectReason).testBit(DisconnectReason.USER_DISCONNECTION);
    }

    /**
     * Non-static helper created for each constructor call. Each reader wraps the given array
     * without copying it and throws IndexOutOfBoundsException when offset plus width exceeds the
     * array length.
     */
    protected class ConvertByteBuffer {
        public ConvertByteBuffer() {
        }

        public float getFloat(byte[] bb, int offset) {
            return ByteBuffer.wrap(bb, offset, 4).getFloat();
        }

        /**
         * Decodes exactly length bytes; on UnsupportedEncodingException the exception message is
         * returned in place of the text.
         */
        public String getString(byte[] bb, int offset, int length) {
            try {
                return new String(bb, offset, length, "UTF-8");
            } catch (final UnsupportedEncodingException e) {
                return e.getMessage();
            }
        }

        public short getUnsignedByte(byte bb) {
            return (short) (ByteBuffer.wrap(new byte[]{bb}).get() & 0x00FF);
        }

        /**
         * Reads only the first four bytes of the array and ignores the rest.
         */
        public long getUnsignedInt(byte[] bb) {
            return ByteBuffer.wrap(bb).getInt() & 0xFFFFFFFFL;
        }

        public long getUnsignedInt(byte[] bb, int offset) {
            return ByteBuffer.wrap(bb, offset, 4).getInt() & 0xFFFFFFFFL;
        }

        /**
         * Returns 0 to 65535 as an int, e.g. bytes 80 00 give 32768.
         */
        public int getUnsignedShort(byte[] bb) {
            return ByteBuffer.wrap(bb).getShort() & 0xFFFF;
        }

        public int getUnsignedShort(byte[] bb, int offset) {
            return ByteBuffer.wrap(bb, offset, 2).getShort() & 0xFFFF;
        }
    }

    /**
     * Codes for the byte at offset 96 returned by getOperationMode; the -1 default matches none of
     * them.
     */
    public static class OperationMode {
        public static final int DRIVE_MODE = 0;
        public static final int PARKING_MODE = 1;
        public static final int ACTION_MODE = 2;
        public static final int DRIVE_ACTION_MODE = 3;
        public static final int PLAY_MODE = 4;
        public static final int PC_MODE = 5;
        public static final int SET_MODE = 6;
        public static final int LIVEVIEW_CENTER_MODE = 7;
    }

    public static class SDCardSpecInfo {
        public static final int CONPATIBLE = 0;
        public static final int INCONPATIBLE = 1;
    }

    public static class SDCardFormatRequired {
        public static final int NOT_REQUIRED = 0;
        public static final int REQUIRED = 1;
    }

    /**
     * Values for byte 92; codes that fall between them, such as 2, have no constant here.
     */
    public static class Orientation {
        public static final int UP = 1;
        public static final int DOWN = 3;
        public static final int RIGHT = 6;
        public static final int LEFT = 8;
    }

    public static class StatusChangeReason {
        public static final int BUTTON_PRESSED = 0; // 手入力
    }

    public static class PhotoShootStatus {
        public static final int IDLE = 0;
        public static final int BUSY = 1;
    }

    public static class CardPresence {
        public static final int EMPTY = 0;      // なし
        public static final int INSERTED = 1;   // あり
    }

    /**
     * Bit positions within the disconnect reason mask, used by testBit in the checks above, not
     * values to compare with ==.
     */
    public static class DisconnectReason {
        public static final int USER_DISCONNECTION = 0; // 手入力
        public static final int HIGH_TEMPERATURE = 1;   // 温度
        public static final int LOW_BATTERY = 2;        // バッテリー
    }

    /**
     * Codes for byte 2, returned by getBatteryStatus.
     */
    public static class BatteryStatus {
        public static final int BATTERY_DRIVE_ONLY = 0;         // バッテリー駆動のみ
        public static final int POWER_SUPPLY_WITH_USB = 1;      // ＵＳＢ給電
        public static final int BATTERY_CHARGING_VIA_USB = 2;   // ＵＳＢ給電によるバッテリー充電
    }

    /**
     * Codes for byte 0, returned by getCameraStatus.
     */
    public static class CameraStatus {
        public static final int POWER_OFF = 0;      // 初期状態
        public static final int STANDALONE = 1;     // 単独
        public static final int LOCAL_REC = 2;      // 録画中(本体録画)
        public static final int CONNECT_WAIT = 3;   // 接続待ち
        public static final int READY_REC = 4;      // 接続完了(録画準備OK)
        public static final int CONNECTED = 5;      // 接続完了(録画実行中)
        public static final int REMOTE_LIVEVIEW = 6;// リモートライブビュー
        public static final int WAIT_REC = 7;       // 録画待ち
        public static final int REMOTE_REC = 8;     // 録画中(リモート録画)
        public static final int PLAY_MODE = 9;      // 再生モード
        public static final int REMOTE_PLAY = 10;   // 再生中(リモート再生)
        public static final int WAIT_CLOSE = 11;    // リモートライブビュー終了待ち
        public static final int CONNECT_LOST = 12;  // 接続不安定
        public static final int SET_MODE = 13;
        public static final int CENTER_REC_LIVEVIEW = 14;   // 中央ライブビュー状態
    }
}
