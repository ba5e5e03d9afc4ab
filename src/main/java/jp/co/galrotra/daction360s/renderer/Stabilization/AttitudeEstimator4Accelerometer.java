/*
 * Computes a tilt-only attitude from one accelerometer sample. It finds the rotation that carries
 * the normalized gravity vector onto +Z, using their cross product as the axis and the arccosine
 * of their dot product as the angle.
 */
package jp.co.galrotra.daction360s.renderer.Stabilization;

import jp.co.galrotra.daction360s.renderer.opengl.Quaternion;
import jp.co.galrotra.daction360s.renderer.opengl.Vector3D;

public class AttitudeEstimator4Accelerometer
{
	private static final Vector3D ENU_Z_UP_VECTOR = Vector3D.PLUS_Z();

	private AttitudeEstimator4Accelerometer()
	{

	}

	static public Quaternion Estimate(Vector3D acc)
	{
		final Vector3D z_unit_vector = acc.normalize();

		// 重力加速度ベクトルと基準ベクトル(+Z)の外積で回転軸を計算する
		final Vector3D axis = z_unit_vector.cross(ENU_Z_UP_VECTOR);

		// 重力加速度ベクトルと基準ベクトル(+Z)の内積を取って、回転角を計算する
		final float angle  = (float)(Math.acos(z_unit_vector.dot(ENU_Z_UP_VECTOR)));

		// 外積結果のL2ノルムが0の場合や重心ベクトルと軸Zのなす角が0の場合は単位クオータニオンを返す
		if (Float.compare(axis.getL2Norm(), 0.0f) == 0 || Float.compare(angle, 0.0f) == 0)
		{
			// A straight-down vector such as (0,0,-1) also has a zero cross product (angle π), so
			// it returns identity as well.
			return Quaternion.IDENTITY();
		}

		// 回転角と回転軸で姿勢情報のクオータニオンを生成
		return Quaternion.Create(axis.normalize(), angle);
	}
}
