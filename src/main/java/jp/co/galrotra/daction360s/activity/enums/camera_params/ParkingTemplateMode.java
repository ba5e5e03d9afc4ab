/*
 * Pairs each parking template mode with text equal to its constant name and converts text back to
 * a constant.
 */
package jp.co.galrotra.daction360s.activity.enums.camera_params;

/**
* 駐車録画モードのテンプレートモードを示す列挙体
*/
public enum  ParkingTemplateMode {
   ShortParkingOff("ShortParkingOff"),
   ShortParkingOn("ShortParkingOn"),
   Template3Only("Template3Only");

   private final String text;

   ParkingTemplateMode(String text) {
      this.text = text;
   }

   /**
    * 文字列を列挙体へ変換する
    *
    * @param text 文字列
    * @return 列挙体
    */
   public static ParkingTemplateMode getValue(String text) {
      for ( ParkingTemplateMode element : values() ) {
         // The whole text must match apart from case: "template3only" gives Template3Only, but
         // "Template3" or a padded string returns null.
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
