/*
 * Holds one raw accelerometer and gyroscope sample built from float arrays and offers SI
 * conversions. Acceleration is multiplied by standard gravity, and gyro degrees are converted to
 * radians with the axes reordered and negated.
 */
package jp.co.galrotra.daction360s.renderer.Stabilization;

import jp.co.galrotra.daction360s.renderer.opengl.Vector3D;

public class StabilizationData
{
    private static final float kGravity = 9.80665f;

	private Vector3D mAccData;
	private Vector3D mGyroData;

	@SuppressWarnings("unused")
	private StabilizationData()
	{
	
	}

	public StabilizationData(float[] accData, float[] gyroData)
	{
		mAccData = Vector3D.Create(accData);
		mGyroData = Vector3D.Create(gyroData);
	}

	public Vector3D getGyroData()
	{
		return mGyroData;
	}

	public Vector3D getAccData()
	{
		return mAccData;
	}

	public Vector3D getEnuSiAccData()
	{
		return mAccData.scalarMultiply(kGravity);
	}

	public Vector3D getEnuSiGyroData()
	{
		// The output is (y, -z, -x) of the raw gyro in radians, so raw (0,0,90) becomes (0, -π/2,
		// 0).
		return Vector3D.Create((float)Math.toRadians(mGyroData.y), (float)Math.toRadians(-mGyroData.z), (float)Math.toRadians(-mGyroData.x));
	}
}
