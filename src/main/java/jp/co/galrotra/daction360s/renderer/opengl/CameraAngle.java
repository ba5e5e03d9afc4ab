/*
 * Maps a fixed camera orientation state to a rotation vector of three angles in radians. The state
 * comes in through the constructor, can be swapped later with setState, and is read again on each
 * getRotateVector call.
 */
package jp.co.galrotra.daction360s.renderer.opengl;

import junit.framework.Assert;

/**
 * カメラの向き状態を保持する<br>
 */
public class CameraAngle {
    private final static String TAG = CameraAngle.class.getSimpleName();


    /**
     * Private so that no instance exists without a state to switch on.
     */
    private CameraAngle() {}


    private CameraAngleState mState;

    public CameraAngle(final CameraAngleState state) {

        mState = state;
    }

    /**
     * カメラ向きを取得する（X/Y/Z）（ラジアン）
     * @return 向きの回転値
     */
    public float[] getRotateVector() {

        // A new array on every call, so a caller may change the result without affecting later
        // calls.
        float[] rotateVector = new float[3];

        // UNKNOWN has no case here, so it reaches the default branch and fails the assertion.
        switch (mState) {
            // カメラ向き：上向き
            case UPWARD:
                rotateVector[0] = (float) Math.PI;
                rotateVector[1] = 0.0f;
                rotateVector[2] = 0.0f;
                break;
            // カメラ向き：下向き
            case DOWNWARD:
                rotateVector[0] = 0.0f;
                rotateVector[1] = (float) -Math.PI;
                rotateVector[2] = 0.0f;
                break;
            // カメラ向き：上斜め向き
            case UPFORWARD:
                rotateVector[0] = (float) Math.PI / 2.0f;
                rotateVector[1] = 0.0f;
                rotateVector[2] = 0.0f;
                break;
            // カメラ向き：下斜め向き
            case DOWNFORWARD:
                // Combines the half-turn about X of UPFORWARD with the negative half-turn about Y
                // of DOWNWARD.
                rotateVector[0] = (float) Math.PI / 2.0f;
                rotateVector[1] = (float) -Math.PI;
                rotateVector[2] = 0.0f;
                break;
            default:
                // assertTrue with false always throws AssertionFailedError, so no zero vector is
                // returned for this state.
                Assert.assertTrue("正しい向きを選択してください", false);
                break;
        }

        return rotateVector;
    }

    public CameraAngleState getState() {

        return mState;
    }

    public void setState(final CameraAngleState state) {

        mState = state;
    }
}
