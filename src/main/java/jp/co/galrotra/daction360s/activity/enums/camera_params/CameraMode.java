/*
 * Pairs each camera mode with its text form, which here equals the constant name, and converts
 * text back through getValue.
 */
package jp.co.galrotra.daction360s.activity.enums.camera_params;

/**
* カメラのモードを示す列挙体
*/
public enum  CameraMode {
   Rec("Rec"),
   Play("Play"),
   Set("Set"),
   CenterRec("CenterRec");

   private final String text;

   CameraMode(String text) {
      this.text = text;
   }

   /**
    * 文字列を列挙体へ変換する
    *
    * @param text 文字列
    * @return 列挙体
    */
   public static CameraMode getValue(String text) {
      for ( CameraMode element : values() ) {
         // Case is ignored, so "centerrec" gives CenterRec; text that matches nothing returns
         // null.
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
