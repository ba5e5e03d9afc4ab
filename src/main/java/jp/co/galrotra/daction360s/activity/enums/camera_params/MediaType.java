/*
 * Names media kinds by text and converts text back to a kind through getValue, ignoring case.
 */
package jp.co.galrotra.daction360s.activity.enums.camera_params;

/**
* メディア種別を示す列挙体
*/
public enum  MediaType {
   MOV("MOV"),
   /**
    * The JPG constant carries the text "JPEG", so getValue("JPEG") or getValue("jpeg") gives JPG,
    * while getValue("JPG") returns null.
    */
   JPG("JPEG"),
   LOG("LOG");

   private final String text;

   MediaType(String text) {
      this.text = text;
   }

   /**
    * 文字列を列挙体へ変換する
    *
    * @param text 文字列
    * @return 列挙体
    */
   public static MediaType getValue(String text) {
      for ( MediaType element : values() ) {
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
