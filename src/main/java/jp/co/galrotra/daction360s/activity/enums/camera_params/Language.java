/*
 * Pairs the two language codes with their text and looks a constant up from text, ignoring case.
 */
package jp.co.galrotra.daction360s.activity.enums.camera_params;

/**
* 言語種別を示す列挙体
*/
public enum Language {
   JPN("JPN"),
   ENG("ENG");

   private final String text;

   Language(String text) {
      this.text = text;
   }

   /**
    * 文字列を列挙体へ変換する
    *
    * @param text 文字列
    * @return 列挙体
    */
   public static Language getValue(String text) {
      for ( Language element : values() ) {
         // "jpn" gives JPN, while any other code such as "EN" returns null.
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
