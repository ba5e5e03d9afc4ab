/*
 * Names the camera's folder kinds by their text, and getValue turns a folder text back into a
 * constant.
 */
package jp.co.galrotra.daction360s.activity.enums.camera_params;

/**
* カメラのフォルダ種別を示す列挙体
*/
public enum  CameraFolder {
   VIDEO("VIDEO"),
   EVENT("EVENT"),
   PARKING("PARKING"),
   MANUAL("MANUAL"),
   PHOTO("PHOTO"),
   LOGDATA("LOGDATA"),
   FIRMWARE("FIRMWARE"),
   SETTING("SETTING");

   private final String text;

   CameraFolder(String text) {
      this.text = text;
   }

   /**
    * 文字列を列挙体へ変換する
    *
    * @param text 文字列
    * @return 列挙体
    */
   public static CameraFolder getValue(String text) {
      for ( CameraFolder element : values() ) {
         // Both sides are upper-cased, so "video" and "Video" both give VIDEO; unknown text gives
         // null, and a null text throws NullPointerException.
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
