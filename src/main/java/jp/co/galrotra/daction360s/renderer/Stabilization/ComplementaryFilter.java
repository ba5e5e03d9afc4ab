/*
 * Estimates attitude by fusing gyroscope and accelerometer samples. Each update integrates the
 * bias-corrected gyro rate into a predicted quaternion, then finds the tilt correction that would
 * align the measured gravity direction with +Z, shrinks it by a small gain and applies it. The
 * first update with nonzero acceleration only seeds the state from gravity. When enabled, the gyro
 * bias is learned from samples that checkState judges stationary, and the gain can be lowered when
 * the acceleration magnitude strays from gravity. The stored quaternion is kept in the form that
 * getQuaternion conjugates before returning.
 */
package jp.co.galrotra.daction360s.renderer.Stabilization;

import jp.co.galrotra.daction360s.renderer.opengl.Quaternion;
import jp.co.galrotra.daction360s.renderer.opengl.Vector3D;

public class ComplementaryFilter implements AttitudeEstimator
{
	static private final float kGravity = 9.80665f;
	static private final float kAccelerationThreshold = 0.1f;  // [m/s^2]
	/**
	 * Largest per-axis change between consecutive gyro samples that still counts as stationary.
	 */
	static private final float kDeltaAngularVelocityThreshold = 0.01f;  // [rad/s]
	/**
	 * Largest per-axis distance between the gyro reading and the current bias that still counts as
	 * stationary.
	 */
	static private final float kAngularVelocityThreshold = 0.2f;  // [rad/s]

	private boolean mIsInitialized = false;
	private boolean mDoBiasEstimation = true;
	private boolean mDoAdaptiveGain = false;
	/**
	 * Weight of the accelerometer correction per update; 0.01 moves about one percent of the way
	 * toward the measured tilt.
	 */
	private float mAccGain = 0.01f;
	private float mBiasAlpha = 0.01f;
	private Quaternion mQuaternion = Quaternion.IDENTITY();
	private Vector3D mPreGyro = Vector3D.ZERO();
	private Vector3D mGyroBias = Vector3D.ZERO();

	/**
	 * A sample counts as stationary only if all three tests pass: the acceleration magnitude is
	 * within 0.1 of gravity, each gyro axis changed by at most 0.01 since the previous sample, and
	 * each axis is within 0.2 of the bias. For example, |acc| = 9.95 differs by 0.143 and fails.
	 */
	private boolean checkState(Vector3D gyro, Vector3D acc)
	{
		if (Math.abs(acc.getL2Norm() - kGravity) > kAccelerationThreshold)
		{
			return false;
		}

		if (Math.abs(gyro.x - mPreGyro.x) > kDeltaAngularVelocityThreshold)
		{
			return false;
		}
		if (Math.abs(gyro.y - mPreGyro.y) > kDeltaAngularVelocityThreshold)
		{
			return false;
		}
		if (Math.abs(gyro.z - mPreGyro.z) > kDeltaAngularVelocityThreshold)
		{
			return false;
		}

		if (Math.abs(gyro.x - mGyroBias.x) > kAngularVelocityThreshold)
		{
			return false;
		}
		if (Math.abs(gyro.y - mGyroBias.y) > kAngularVelocityThreshold)
		{
			return false;
		}
		if (Math.abs(gyro.z - mGyroBias.z) > kAngularVelocityThreshold)
		{
			return false;
		}

		return true;
	}

	private Quaternion getAccCorrection(Vector3D a, Quaternion q)
	{
		final Vector3D acc = a.normalize();

		// Expresses measured gravity in the predicted frame; a perfect prediction gives v =
		// (0,0,1), so dq becomes (1,0,0,0) and no correction is applied.
		final Vector3D v = q.conjugate().rotateVector(acc);

		final Quaternion dq = Quaternion.ZERO();
		dq.w = (float)  Math.sqrt(0.5f * (v.z + 1.0f));
		dq.x = -v.y / (2.0f * dq.w);
		dq.y =  v.x / (2.0f * dq.w);
		// There is no z part because the accelerometer cannot observe rotation about gravity, so
		// the correction changes tilt only.
		dq.z = 0.0f;

		return dq;
	}

	private float getAdaptiveGain(float alpha, Vector3D a)
	{
		// Relative deviation from gravity: below 0.1 the full gain is kept, from 0.1 to 0.2 it
		// ramps down linearly, and above that it is zero. For |a| ≈ 11.28, error ≈ 0.15 and factor
		// 0.5 turn 0.01 into 0.005.
		float error = Math.abs(a.getL2Norm() - kGravity) / kGravity;
		float factor = 1.0f;

		if (error < 0.1f)
		{
			factor = 1.0f;
		}
		else if (error < 0.2f)
		{
			factor = 2.0f - 10.0f * error;
		}
		else
		{
			factor = 0.0f;
		}

		return factor * alpha;
	}

	private Quaternion getMeasurement(Vector3D a)
	{
		final Vector3D acc = a.normalize();

		final Quaternion q = Quaternion.ZERO();
		// The branch keeps the divisor at least sqrt(0.5): for (0,0,1) it yields (1,0,0,0), and
		// for (0,0,-1) it yields x = 1, w = 0, a half turn about X.
		if (acc.z >= 0.0f)
		{
			q.w = (float) (Math.sqrt(0.5f * (acc.z + 1.0f)));
			q.x = -acc.y / (2.0f * q.w);
			q.y = acc.x / (2.0f * q.w);
			q.z = 0.0f;
		}
		else
		{
			q.x = (float) (Math.sqrt(0.5f * (1.0f - acc.z)));
			q.w = -acc.y / (2.0f * q.x);
			q.y = 0.0f;
			q.z = acc.x / (2.0f * q.x);
		}

		return q;
	}

	private Quaternion getPrediction(Vector3D g, float dt)
	{
		final Vector3D gyro = Vector3D.ZERO();
		gyro.x = g.x - mGyroBias.x;
		gyro.y = g.y - mGyroBias.y;
		gyro.z = g.z - mGyroBias.z;

		final Quaternion qDot = Quaternion.ZERO();
		// First-order Euler step. With bias zero, q identity, ω = (0,0,1) and dt = 0.01, qDot is
		// (0,0,0,-0.5), so q becomes (1,0,0,-0.005) before normalizing.
		qDot.w = 0.5f * (gyro.x * mQuaternion.x + gyro.y * mQuaternion.y + gyro.z * mQuaternion.z);
		qDot.x = 0.5f * (-gyro.x * mQuaternion.w - gyro.y * mQuaternion.z + gyro.z * mQuaternion.y);
		qDot.y = 0.5f * (gyro.x * mQuaternion.z - gyro.y * mQuaternion.w - gyro.z * mQuaternion.x);
		qDot.z = 0.5f * (-gyro.x * mQuaternion.y + gyro.y * mQuaternion.x - gyro.z * mQuaternion.w);

		final Quaternion q = Quaternion.ZERO();
		q.w = mQuaternion.w + qDot.w * dt;
		q.x = mQuaternion.x + qDot.x * dt;
		q.y = mQuaternion.y + qDot.y * dt;
		q.z = mQuaternion.z + qDot.z * dt;

		return q.normalize();
	}

	private Quaternion scaleQuaternion(float alpha, Quaternion dq)
	{
		float alpha_ = alpha;
		// When w ≥ 0 this blends dq linearly toward identity by alpha; otherwise it uses spherical
		// weights, and alpha_ is replaced by sin(αθ)/sinθ to scale x, y and z. The dq argument is
		// modified in place. For alpha 0.01 and w 0.99, w becomes 0.9999.
		if (dq.w < 0.0f)
		{
			float theta = (float) (Math.acos(dq.w));
			float scale0 = (float) (Math.sin((1.0 - alpha_) * theta) / Math.sin(theta));
			alpha_ = (float) (Math.sin(alpha_ * theta) / Math.sin(theta));
			dq.w = scale0 + alpha_ * dq.w;
		}
		else
		{
			dq.w = (1.0f - alpha_) + alpha_ * dq.w;
		}
		dq.x *= alpha_;
		dq.y *= alpha_;
		dq.z *= alpha_;

		return dq.normalize();
	}

	private void updateBias(Vector3D g, Vector3D a)
	{
		if (checkState(g, a))
		{
			// Exponential average of the gyro; with bias 0, g.x = 0.05 and alpha 0.01 the bias
			// becomes 0.0005.
			mGyroBias.x += mBiasAlpha * (g.x - mGyroBias.x);
			mGyroBias.y += mBiasAlpha * (g.y - mGyroBias.y);
			mGyroBias.z += mBiasAlpha * (g.z - mGyroBias.z);
		}
		// Updated on every call, stationary or not, so the next change test compares consecutive
		// samples.
		mPreGyro.x = g.x;
		mPreGyro.y = g.y;
		mPreGyro.z = g.z;
	}

	@Override
	public Quaternion getQuaternion()
	{
		return mQuaternion.conjugate();
	}

	public void setDoBiasEstimation(boolean enable)
	{
		mDoBiasEstimation = enable;
	}

	public void setDoAdaptiveGain(boolean enable)
	{
		mDoAdaptiveGain = enable;
	}

	@Override
	public void update(Vector3D g, Vector3D a, float dt)
	{
		if (!mIsInitialized)
		{
			// A zero acceleration gives no gravity direction, so initialization waits for a later
			// sample.
			if (a.getL2Norm() <= 0.0f)
			{
				return;
			}

			mQuaternion = getMeasurement(a);
			mIsInitialized = true;

			return;
			}
		else
		{
			// The bias is refreshed before prediction so that the integration uses it in the same
			// update.
			if (mDoBiasEstimation)
			{
				updateBias(g, a);
			}
			final Quaternion qPredict = getPrediction(g, dt);
			final Quaternion dq = getAccCorrection(a, qPredict);

			final float alpha = mDoAdaptiveGain ? getAdaptiveGain(mAccGain, a) : mAccGain;
			final Quaternion dq_ = scaleQuaternion(alpha, dq);

			// The scaled correction is multiplied on the right of the prediction, which applies it
			// in the predicted frame.
			mQuaternion = qPredict.multiply(dq_).normalize();
		}
	}
}
