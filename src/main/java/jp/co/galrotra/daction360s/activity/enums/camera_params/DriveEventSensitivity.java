/*
 * Holds the drive-mode shock sensitivity steps as decimal text, from 0.1 to 2.0, and converts such
 * text back to a step.
 */
package jp.co.galrotra.daction360s.activity.enums.camera_params;

/**
 * ドライブレコードモードの衝撃検出感度を示す列挙体
 */
public enum DriveEventSensitivity {
   S_0_1("0.1"),
   S_0_2("0.2"),
   S_0_3("0.3"),
   S_0_4("0.4"),
   S_0_5("0.5"),
   S_0_7("0.7"),
   S_0_9("0.9"),
   S_1_2("1.2"),
   S_1_5("1.5"),
   S_2_0("2.0");

   private final String text;

   DriveEventSensitivity(String text) {
      this.text = text;
   }

   /**
    * 文字列を列挙体へ変換する
    *
    * @param text 文字列
    * @return 列挙体
    */
   public static DriveEventSensitivity getValue(String text) {
      for ( DriveEventSensitivity element : values() ) {
         // The comparison is on text, not numbers: "2.0" gives S_2_0, but "2" or "2.00" gives
         // null, as does a value between steps such as "0.6".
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
