/*
 * Links four screen directions to Android EXIF orientation values, so a stored orientation int can
 * be turned into a direction and back.
 */
package jp.co.galrotra.daction360s.activity.enums.camera_params;

import android.media.ExifInterface;

/**
* カメラの画面種別を示す列挙体
*/
public enum CameraOrientation {
   Up(ExifInterface.ORIENTATION_NORMAL),
   Down(ExifInterface.ORIENTATION_ROTATE_180),
   Right(ExifInterface.ORIENTATION_ROTATE_90),
   Left(ExifInterface.ORIENTATION_ROTATE_270);

   private final int intValue;

   CameraOrientation(int intValue) {
      this.intValue = intValue;
   }

   /**
    * intを列挙体へ変換する
    *
    * @param value int値
    * @return 列挙体
    */
   public static CameraOrientation getValue(int value) {
      // Only the normal value and the three rotation values match; any other EXIF value, such as
      // ORIENTATION_UNDEFINED or a flipped orientation, returns null.
      for ( CameraOrientation element : values() ) {
         if ( value == element.getInt() ) {
            return element;
         }
      }
      return null;
   }

   /**
    * int値を取得する
    *
    * @return int値
    */
   public int getInt() {
      return this.intValue;
   }
}
