/*
 * Estimates device attitude by feeding the latest gyroscope and accelerometer samples into a
 * MadgwickFilter on a fixed-rate timer. Sensor callbacks only replace the mGyro and mAcc fields.
 * Each timer tick reads whatever values are current, advances the filter by the measured elapsed
 * time, and reports the quaternion with a wall-clock timestamp. enabled starts both sensors and
 * the timer, and disable stops them.
 */
package jp.co.galrotra.daction360s.renderer.util;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.galrotra.daction360s.renderer.Stabilization.AttitudeEstimator;
import jp.co.galrotra.daction360s.renderer.Stabilization.MadgwickFilter;
import jp.co.galrotra.daction360s.renderer.opengl.Quaternion;
import jp.co.galrotra.daction360s.renderer.opengl.Vector3D;

/**
 * 姿勢推定クラス
 */
public class CMDeviceAttitudeEstimator {
    public interface EstimatorListener {
        /**
         * 更新
         * @param q                　姿勢クォータニオン
         * @param timestampMillis   タイムスタンプ[msec]
         */
        void update(Quaternion q, long timestampMillis);
    }

    private static final int SAMPLING_RATE_HZ = 30;
    /**
     * 1,000,000 / 30 = 33333 microseconds.
     */
    private static final int SAMPLING_PERIOD_US = (1 * 1000 * 1000) / SAMPLING_RATE_HZ;

    private CMSensorManager mGyroManager;
    private CMSensorManager mAccManager;
    private AttitudeEstimator mEstimator;
    private EstimatorListener mListener;
    private long startTimeMs;
    private long lastUpdateTimeMs;
    private Timer mTimer;

    /**
     * These start at zero and stay zero for a sensor the device lacks, because no listener is set
     * for it.
     */
    private Vector3D mAcc = Vector3D.ZERO();
    private Vector3D mGyro = Vector3D.ZERO();

    public CMDeviceAttitudeEstimator(Context context, EstimatorListener listener) {
        deviceSensorSetting(context);
        mEstimator = new MadgwickFilter();
        mListener = listener;
    }

    private void deviceSensorSetting(Context context) {
        mGyroManager = new CMSensorManager(context, CMSensorManager.SensorType.GYROSCOPE);
        if(mGyroManager.hasSensor()) {
            // Each sample replaces the reference with a new vector built from the
            // orientation-converted values.
            mGyroManager.setListener((data, timestamp) -> mGyro = Vector3D.Create(data));
        }

        mAccManager = new CMSensorManager(context, CMSensorManager.SensorType.ACCELEROMETER);
        if(mAccManager.hasSensor()) {
            mAccManager.setListener((data, timestamp) -> mAcc = Vector3D.Create(data));
        }
    }

    public void disable() {
        mGyroManager.disable();
        mAccManager.disable();
        mTimer.cancel();
    }

    public void enabled() {
        mGyroManager.enable();
        mAccManager.enable();
        // Both times start equal, and the first tick runs at once, so its elapsed time is about
        // zero.
        startTimeMs = System.currentTimeMillis();
        lastUpdateTimeMs = startTimeMs;

        mTimer = new Timer();
        // Runs on the Timer's own thread every 33 ms, so the listener is called from that thread,
        // not from the caller's.
        mTimer.scheduleAtFixedRate( new TimerTask() {
            @Override
            public void run() {
                long nowMs = System.currentTimeMillis();
                // Measured elapsed seconds since the previous tick, for example 33 ms gives 0.033,
                // so a late tick passes a larger step to the filter.
                float diff = (nowMs - lastUpdateTimeMs) / 1000f;
                mEstimator.update(mGyro, mAcc, diff);
                mEstimator.getQuaternion();

                lastUpdateTimeMs = nowMs;
                if(mListener != null) {
                    mListener.update(mEstimator.getQuaternion(), nowMs);
                }
            }
        }, 0, 33);
    }

    public void setScreenOrientation(DisplayUtil.ScreenOrientation orientation) {
        mGyroManager.setScreenOrientation(orientation);
        mAccManager.setScreenOrientation(orientation);
    }
}
