/*
 * Lists the camera's status values with integer codes 0 to 14 in declaration order, and maps a
 * received code back to a status.
 */
package jp.co.galrotra.daction360s.activity.enums.camera_params;

/**
* カメラのステータスを示す列挙体
*/
public enum CameraStatus {
   POWER_OFF(0),
   STANDALONE(1),
   LOCAL_REC(2),
   CONNECT_WAIT(3),
   READY_REC(4),
   CONNECTED(5),
   REMOTE_LIVEVIEW(6),
   WAIT_REC(7),
   REMOTE_REC(8),
   PLAY_MODE(9),
   REMOTE_PLAY(10),
   WAIT_CLOSE(11),
   CONNECT_LOST(12),
   SET_MODE(13),
   CENTER_REC_LIVEVIEW(14);

   private final int intValue;

   CameraStatus(int intValue) {
      this.intValue = intValue;
   }

   /**
    * intを列挙体へ変換する
    *
    * @param value int値
    * @return 列挙体
    */
   public static CameraStatus getValue(int value) {
      // Linear scan over all fifteen constants; a code outside 0 to 14, for example 15 or -1,
      // returns null, so callers must check the result.
      for ( CameraStatus element : values() ) {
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
