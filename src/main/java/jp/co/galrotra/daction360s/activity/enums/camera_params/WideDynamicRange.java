/*
 * Names the wide dynamic range levels by text and converts text back to a level, ignoring case.
 */
package jp.co.galrotra.daction360s.activity.enums.camera_params;

/**
* WDRを示す列挙体
*/
public enum  WideDynamicRange {
   /**
    * High is declared first, so ordinals run High 0, Low 1, Off 2, the reverse of the codes in
    * WideDynamicRangeForData, where OFF is 0 and HIGH is 2.
    */
   High("High"),
   Low("Low"),
   Off("Off");

   private final String text;

   WideDynamicRange(String text) {
      this.text = text;
   }

   /**
    * 文字列を列挙体へ変換する
    *
    * @param text 文字列
    * @return 列挙体
    */
   public static WideDynamicRange getValue(String text) {
      for ( WideDynamicRange element : values() ) {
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
