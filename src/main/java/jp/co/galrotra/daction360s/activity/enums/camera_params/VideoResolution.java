/*
 * Holds the two video resolutions as width_height text and converts such text back into a
 * resolution.
 */
package jp.co.galrotra.daction360s.activity.enums.camera_params;

/**
* ビデオ解像度を示す列挙体
*/
public enum VideoResolution {
   R_2880_1440("2880_1440"),
   R_3840_1920("3840_1920");

   private final String text;

   VideoResolution(String text) {
      this.text = text;
   }

   /**
    * 文字列を列挙体へ変換する
    *
    * @param text 文字列
    * @return 列挙体
    */
   public static VideoResolution getValue(String text) {
      for ( VideoResolution element : values() ) {
         // Only the underscore form matches: "3840_1920" gives R_3840_1920, while "3840x1920" or
         // the constant name "R_3840_1920" returns null.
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
