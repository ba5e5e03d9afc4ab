/*
 * Wraps one Android sensor type. It looks up the default sensor, registers itself as listener on
 * enable, and forwards each matching event to a single SensorListener after rotating it with a
 * SensorOrientationConverter for the current screen orientation. isEnabled keeps repeated enable
 * calls from registering twice, and disable clears it so the sensor can be enabled again.
 */
package jp.co.galrotra.daction360s.renderer.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class CMSensorManager implements SensorEventListener {
    public interface SensorListener {
        /**
         * センサデータを受け取る
         * @param data          変換後のセンサ値
         * @param timestamp     タイムスタンプ
         */
        void update(float[] data, long timestamp);
    }

    private SensorManager mSensorManager;
    private SensorListener mListener;
    private Sensor mSensor;
    private SensorType mType;
    private boolean isEnabled;
    private boolean hasSensor;
    private SensorOrientationConverter mConverter;

    public CMSensorManager(Context context, SensorType type) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if(mSensorManager == null) {
            hasSensor = false;
        }
        mType = type;
        // A missing SensorManager also leaves mSensor null.
        mSensor = mSensorManager != null ? mSensorManager.getDefaultSensor(mType.getId()) : null;
        // True only when getDefaultSensor returned a sensor. enable()
        // checks mSensor on its own.
        hasSensor = mSensor != null;
        mConverter = new SensorOrientationConverter();
    }

    /**
     * Unregisters this listener and allows a later enable to register again. It does nothing
     * without a SensorManager.
     */
    public void disable() {
        if (mSensorManager == null) return;
        mSensorManager.unregisterListener(this);

        isEnabled = false;
    }

    public void enable() {
        if (mSensor == null || isEnabled) return ;
        // A sampling period of 0 microseconds equals SENSOR_DELAY_FASTEST, so events arrive as
        // fast as the device delivers them.
        mSensorManager.registerListener(this, mSensor, 0);

        isEnabled = true;
    }

    public void enable(int samplingRateHz) {
        if (mSensor == null || isEnabled) return;
        // Converts the rate to a period in microseconds, for example 30 Hz gives 1000000 / 30 =
        // 33333. A rate of 0 throws ArithmeticException from the integer division.
        mSensorManager.registerListener(this, mSensor, 1000 * 1000 / samplingRateHz);

        isEnabled = true;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Drops events whose type differs from the one this instance was built for.
        if (event.sensor.getType() != mType.getId()) return;

        if (mListener != null) {
            // Every sensor type passes through convertGyroData, so the listener gets 4 floats, the
            // last being 1. event.timestamp is in nanoseconds.
            mListener.update(mConverter.convertGyroData(event), event.timestamp);
        }
    }

    /**
     * @return センサーがある場合 TRUE
     */
    public boolean hasSensor() {
        return hasSensor;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setListener(SensorListener listener) {
        this.mListener = listener;
    }

    public void setScreenOrientation(DisplayUtil.ScreenOrientation orientation) {
        mConverter.setScreenOrientation(orientation);
    }

    /**
     * Maps each kind to its Sensor.TYPE_ constant, which both getDefaultSensor and onSensorChanged
     * compare against.
     */
    public enum SensorType {
        ACCELEROMETER(Sensor.TYPE_ACCELEROMETER),
        MAGNETIC_FIELD(Sensor.TYPE_MAGNETIC_FIELD),
        GYROSCOPE(Sensor.TYPE_GYROSCOPE),
        GRAVITY(Sensor.TYPE_GRAVITY),
        LINEAR_ACCELERATION(Sensor.TYPE_LINEAR_ACCELERATION),
        ROTATION_VECTOR(Sensor.TYPE_ROTATION_VECTOR),
        MAGNETIC_FIELD_UNCALIBRATED(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED),
        GYROSCOPE_UNCALIBRATED(Sensor.TYPE_GYROSCOPE_UNCALIBRATED),
        ACCELEROMETER_UNCALIBRATED(Sensor.TYPE_ACCELEROMETER_UNCALIBRATED);

        private final int id;
        private SensorType(int id){
            this.id = id;
        }

        public int getId() {
            return this.id;
        }
    }

}
