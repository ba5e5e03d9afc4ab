/*
 * Represents the parking-mode LED on/off setting as text, and getValue converts such text back.
 */
package jp.co.galrotra.daction360s.activity.enums.camera_params;

/**
* 駐車録画モードのLED状態を示す列挙体
*/
public enum  ParkingLEDMode {
   On("On"),
   Off("Off");

   private final String text;

   ParkingLEDMode(String text) {
      this.text = text;
   }

   /**
    * 文字列を列挙体へ変換する
    *
    * @param text 文字列
    * @return 列挙体
    */
   public static ParkingLEDMode getValue(String text) {
      for ( ParkingLEDMode element : values() ) {
         // Case is ignored here, so "ON" gives On, unlike RecordingState.convert, which accepts
         // only the exact "On".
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
