/*
 * Estimates attitude with a Madgwick-style filter. Each update forms the gyro-driven quaternion
 * derivative and, when acceleration is nonzero, subtracts beta times the normalized gradient of
 * the error between predicted and measured gravity direction. It then integrates the result over
 * dt and normalizes. The first update with nonzero acceleration only seeds the state from gravity,
 * and getQuaternion returns the stored quaternion without conjugating it.
 */
package jp.co.galrotra.daction360s.renderer.Stabilization;

import jp.co.galrotra.daction360s.renderer.opengl.Quaternion;
import jp.co.galrotra.daction360s.renderer.opengl.Vector3D;

/**
 * Madgwickの推定方法に則ったAttitude Estimatorクラス
 *
 */
public class MadgwickFilter implements AttitudeEstimator
{
	/**
	 * Step size of the gradient correction; larger values follow the accelerometer faster but pass
	 * more of its noise.
	 */
	private float mBeta = 0.033f;
	private Quaternion mQuaternion = Quaternion.IDENTITY();
	private boolean mIsInitialized = false;

	private Quaternion getMeasurement(Vector3D a)
	{
		Vector3D acc = a.normalize();

		Quaternion q = Quaternion.IDENTITY();
		// 重力加速度の向きをもとに姿勢を初期化
		if (acc.z >= 0.0f)
		{
			// As in the other branch, the divisor stays at least sqrt(0.5), so for (0,0,1) the
			// result is identity.
			q.w = (float) Math.sqrt(0.5f * (acc.z + 1.0f));
			q.x = acc.y / (2.0f * q.w);
			q.y = -acc.x / (2.0f * q.w);
			q.z = 0.0f;
		}
		else
		{
			q.x = (float) Math.sqrt(0.5f * (1.0f - acc.z));
			q.w = acc.y / (2.0f * q.x);
			q.y = 0.0f;
			q.z = acc.x / (2.0f * q.x);
		}

		return q;
	}

	public float getBeta()
	{
		return mBeta;
	}

	@Override
	public Quaternion getQuaternion()
	{
		return mQuaternion;
	}

	public void setBeta(float beta)
	{
		mBeta = beta;
	}

	/**
	 * 姿勢情報更新・算出処理
	 *
	 *
	 */
	@Override
	public void update(Vector3D g, Vector3D a, float dt)
	{
		if (!mIsInitialized)
		{
			if (a.getL2Norm() <= 0.0f)
			{
				return;
			}
			mQuaternion = getMeasurement(a);
			mIsInitialized = true;
			return;
		}
		// 状態を更新する
		else
		{
			Quaternion qHat = Quaternion.IDENTITY();
			Quaternion qDotHat = Quaternion.IDENTITY();

			// Doubled, quadrupled and squared components are precomputed for reuse in the gradient
			// terms.
			final float q0_2 = 2.0f * mQuaternion.w;
			final float q1_2 = 2.0f * mQuaternion.x;
			final float q2_2 = 2.0f * mQuaternion.y;
			final float q3_2 = 2.0f * mQuaternion.z;
			final float q0_4 = 4.0f * mQuaternion.w;
			final float q1_4 = 4.0f * mQuaternion.x;
			final float q2_4 = 4.0f * mQuaternion.y;
			final float q1_8 = 8.0f * mQuaternion.x;
			final float q2_8 = 8.0f * mQuaternion.y;
			final float q0q0 = mQuaternion.w * mQuaternion.w;
			final float q1q1 = mQuaternion.x * mQuaternion.x;
			final float q2q2 = mQuaternion.y * mQuaternion.y;
			final float q3q3 = mQuaternion.z * mQuaternion.z;

			// Gyro-driven derivative. The gyro is used raw, with no bias removed.
			qDotHat.w = 0.5f * (-mQuaternion.x * g.x - mQuaternion.y * g.y - mQuaternion.z * g.z);
			qDotHat.x = 0.5f * (mQuaternion.w * g.x  + mQuaternion.y * g.z - mQuaternion.z * g.y);
			qDotHat.y = 0.5f * (mQuaternion.w * g.y  - mQuaternion.x * g.z + mQuaternion.z * g.x);
			qDotHat.z = 0.5f * (mQuaternion.w * g.z  + mQuaternion.x * g.y - mQuaternion.y * g.x);

			// 加速度が正しく取得できる場合のみ推定する．
			if (a.getL2Norm() > 0.0f)
			{
				Vector3D p = a.normalize();

				// Gradient of the gravity-direction error with respect to each quaternion
				// component; the terms for accelerometer z appear only in x and y.
				qHat.w = q0_4 * q2q2 + q2_2 * p.x + q0_4 * q1q1 - q1_2 * p.y;
				qHat.x = q1_4 * q3q3 - q3_2 * p.x + 4.0f * q0q0 * mQuaternion.x - q0_2 * p.y - q1_4 + q1_8 * q1q1 + q1_8 * q2q2 + q1_4 * p.z;
				qHat.y = 4.0f * q0q0 * mQuaternion.y + q0_2 * p.x + q3q3 * q2_4 - q3_2 * p.y - q2_4 + q2_8 * q1q1 + q2_8 * q2q2 + q2_4 * p.z;
				qHat.z = q1q1 * 4.0f * mQuaternion.z - q1_2 * p.x + q2q2 * 4.0f * mQuaternion.z - q2_2 * p.y;
				// Normalizing makes beta alone set the correction size, whatever the gradient
				// magnitude.
				qHat = qHat.normalize();

				// Subtract the correction from the gyro-driven derivative.
				qDotHat.w -= mBeta * qHat.w;
				qDotHat.x -= mBeta * qHat.x;
				qDotHat.y -= mBeta * qHat.y;
				qDotHat.z -= mBeta * qHat.z;
			}

			// Euler integration; without accelerometer data this is pure gyro integration.
			mQuaternion.w += qDotHat.w * dt;
			mQuaternion.x += qDotHat.x * dt;
			mQuaternion.y += qDotHat.y * dt;
			mQuaternion.z += qDotHat.z * dt;
			mQuaternion = mQuaternion.normalize();
		}
	}
}
