/*
 * Pairs the two partition patterns with text equal to their constant names and finds a constant
 * from text.
 */
package jp.co.galrotra.daction360s.activity.enums.camera_params;

/**
* パーティションパターンを示す列挙体
*/
public enum  PartitionPattern {
   Drive("Drive"),
   Action("Action");

   private final String text;

   PartitionPattern(String text) {
      this.text = text;
   }

   /**
    * 文字列を列挙体へ変換する
    *
    * @param text 文字列
    * @return 列挙体
    */
   public static PartitionPattern getValue(String text) {
      for ( PartitionPattern element : values() ) {
         // Upper-casing both sides lets "drive" give Drive; other text returns null, and a null
         // text throws NullPointerException.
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
