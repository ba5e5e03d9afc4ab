/*
 * Maps a device orientation mode to a fixed rotation about +Y, turning each 90-degree step of the
 * mode into 45 degrees: normal gives identity, 90 gives 45°, 180 gives 90° and 270 gives 135°. Any
 * other value reaches Assert.fail, which throws, so the method returns only for the four listed
 * modes. The class is a static utility with a private constructor.
 */
package jp.co.galrotra.daction360s.renderer.Stabilization;

import jp.co.galrotra.daction360s.renderer.Common.DC5000Constants;
import jp.co.galrotra.daction360s.renderer.opengl.Quaternion;
import jp.co.galrotra.daction360s.renderer.opengl.Vector3D;

import junit.framework.Assert;

public class AttitudeEstimator4Orientation
{
	private AttitudeEstimator4Orientation()
	{

	}

	static public Quaternion GetQuaternion(DC5000Constants.DC5000Orientation orientationMode)
	{
		float radian = 0f;
		Quaternion retQuaternion = null;
		switch(orientationMode)
		{
		case ORIENTATION_NORMAL:			// 正面 => Y軸まわりに0度回転
			retQuaternion = Quaternion.IDENTITY();
			break;
		case ORIENTATION_ROTATE_90:			// ーっ字 => Y軸まわりに45度回転
			radian = (float) (Math.toRadians(45.0));
			retQuaternion = Quaternion.Create(Vector3D.PLUS_Y(),radian);
			break;
		case ORIENTATION_ROTATE_180:		// 上下逆 => Y軸まわりに90度回転
			radian = (float) (Math.toRadians(90.0));
			retQuaternion = Quaternion.Create(Vector3D.PLUS_Y(),radian);
			break;
		case ORIENTATION_ROTATE_270:		// ーっ字 => Y軸まわりに135度回転
			radian = (float) (Math.toRadians(135.0));
			retQuaternion = Quaternion.Create(Vector3D.PLUS_Y(),radian);
			break;
		default:
			Assert.fail("正しい向きを設定してください");
			break;
		}
		return retQuaternion;
	}
}
