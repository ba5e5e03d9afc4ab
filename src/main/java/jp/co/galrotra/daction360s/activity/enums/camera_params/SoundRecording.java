/*
 * Represents sound recording on or off as text and converts such text back to a constant through
 * getValue.
 */
package jp.co.galrotra.daction360s.activity.enums.camera_params;

/**
* 録音状態を示す列挙体
*/
public enum  SoundRecording {
   On("On"),
   Off("Off");

   private final String text;

   SoundRecording(String text) {
      this.text = text;
   }

   /**
    * 文字列を列挙体へ変換する
    *
    * @param text 文字列
    * @return 列挙体
    */
   public static SoundRecording getValue(String text) {
      for ( SoundRecording element : values() ) {
         // Case is ignored, so "ON" gives On; unknown text gives null rather than an exception.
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
