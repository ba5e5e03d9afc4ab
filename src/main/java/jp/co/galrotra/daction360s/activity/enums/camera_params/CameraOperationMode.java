/*
 * Pairs each operation mode with a text that drops the Mode suffix of the constant name, and
 * getValue converts such text back.
 */
package jp.co.galrotra.daction360s.activity.enums.camera_params;

/**
* カメラの動作モードを示す列挙体
*/
public enum  CameraOperationMode {
   DriveRecMode("DriveRec"),
   ParkingRecMode("ParkingRec"),
   ActionRecMode("ActionRec"),
   CircuitRecMode("CircuitRec");

   private final String text;

   CameraOperationMode(String text) {
      this.text = text;
   }

   /**
    * 文字列を列挙体へ変換する
    *
    * @param text 文字列
    * @return 列挙体
    */
   public static CameraOperationMode getValue(String text) {
      for ( CameraOperationMode element : values() ) {
         // Matching uses the text field, not the name: "DriveRec" or "driverec" gives
         // DriveRecMode, while "DriveRecMode" gives null.
         if ( text.toUpperCase().equals( element.getString().toUpperCase() )) {
            return element;
         }
      }
      return null;
   }

   /**
    * 文字列を取得する
    *
    * @return 文字列
    */
   public String getString() {
      return this.text;
   }
}
