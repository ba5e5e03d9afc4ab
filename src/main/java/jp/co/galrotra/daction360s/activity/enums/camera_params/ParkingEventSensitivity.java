/*
 * Holds the parking-mode shock sensitivity steps as decimal text, from 0.01 up to 1.0, and turns
 * such text back into a step.
 */
package jp.co.galrotra.daction360s.activity.enums.camera_params;

/**
 * 駐車録画モードの衝撃検出感度を示す列挙体
 */
public enum ParkingEventSensitivity {
   S_0_01("0.01"),
   S_0_02("0.02"),
   S_0_05("0.05"),
   S_0_1("0.1"),
   S_0_15("0.15"),
   S_0_25("0.25"),
   S_0_35("0.35"),
   S_0_5("0.5"),
   S_0_7("0.7"),
   S_1_0("1.0");

   private final String text;

   ParkingEventSensitivity(String text) {
      this.text = text;
   }

   /**
    * 文字列を列挙体へ変換する
    *
    * @param text 文字列
    * @return 列挙体
    */
   public static ParkingEventSensitivity getValue(String text) {
      for (ParkingEventSensitivity element : values()) {
         // Matching compares strings, not numbers: "1.0" gives S_1_0, but "1" or ".5" returns
         // null, as does an in-between value like "0.3".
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
