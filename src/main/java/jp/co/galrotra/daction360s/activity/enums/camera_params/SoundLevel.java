/*
 * Holds the recording sound level choices as text, two On levels and Off, and converts text back
 * to a level.
 */
package jp.co.galrotra.daction360s.activity.enums.camera_params;

/**
 * 録音レベルを示す列挙体
 */
public enum SoundLevel {
   On100("On100"),
   On50("On50"),
   Off("Off");

   private final String text;

   SoundLevel(String text) {
      this.text = text;
   }

   /**
    * 文字列を列挙体へ変換する
    *
    * @param text 文字列
    * @return 列挙体
    */
   public static SoundLevel getValue(String text) {
      for (SoundLevel element : values()) {
         // The text must match whole: "on50" gives On50, but "50" or "On" returns null.
         if (text.toUpperCase().equals(element.getString().toUpperCase())) {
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
