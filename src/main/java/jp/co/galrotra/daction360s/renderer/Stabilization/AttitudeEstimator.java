/*
 * Contract for attitude estimators: update feeds gyro, accelerometer and time step; getQuaternion
 * returns the current attitude.
 */
package jp.co.galrotra.daction360s.renderer.Stabilization;

import jp.co.galrotra.daction360s.renderer.opengl.Quaternion;
import jp.co.galrotra.daction360s.renderer.opengl.Vector3D;

public interface AttitudeEstimator
{
	void update(Vector3D gyro, Vector3D acc, float dt);
	Quaternion getQuaternion();
}
