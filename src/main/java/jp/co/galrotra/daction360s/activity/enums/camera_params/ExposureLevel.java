/*
 * Lists exposure compensation steps from -2 to +2 as text, converts text or an ordinal back to a
 * step, and moves one step up or down, clamping at both ends.
 */
package jp.co.galrotra.daction360s.activity.enums.camera_params;

/**
 * 明るさの補正値を示す列挙体
 */
public enum ExposureLevel {
   MINUS_2("-2"),
   MINUS_1_7("-1.7"),
   MINUS_1_3("-1.3"),
   MINUS_1("-1"),
   MINUS_0_7("-0.7"),
   MINUS_0_3("-0.3"),
   ZERO("0"),
   PLUS_0_3("0.3"),
   PLUS_0_7("0.7"),
   PLUS_1("1"),
   PLUS_1_3("1.3"),
   PLUS_1_7("1.7"),
   PLUS_2("2");

   private final String text;

   ExposureLevel(String text) {
      this.text = text;
   }

   /**
    * 文字列を列挙体へ変換する
    *
    * @param text 文字列
    * @return 列挙体
    */
   public static ExposureLevel getValue(String text) {
      for (ExposureLevel element : values()) {
         // Exact text match after upper-casing, so "-1.7" gives MINUS_1_7 while "-1.70" or "+1"
         // gives null.
         if (text.toUpperCase().equals(element.getString().toUpperCase())) {
            return element;
         }
      }
      return null;
   }

   /**
    * Returns the constant whose ordinal equals value, 0 for MINUS_2 through 12 for PLUS_2, and
    * null outside that range; it overloads the enum's built-in valueOf(String).
    */
   public static ExposureLevel valueOf(int value) {
      if (value == MINUS_2.ordinal()) {
         return MINUS_2;
      }
      if (value == MINUS_1_7.ordinal()) {
         return MINUS_1_7;
      }
      if (value == MINUS_1_3.ordinal()) {
         return MINUS_1_3;
      }
      if (value == MINUS_1.ordinal()) {
         return MINUS_1;
      }
      if (value == MINUS_0_7.ordinal()) {
         return MINUS_0_7;
      }
      if (value == MINUS_0_3.ordinal()) {
         return MINUS_0_3;
      }
      if (value == ZERO.ordinal()) {
         return ZERO;
      }
      if (value == PLUS_0_3.ordinal()) {
         return PLUS_0_3;
      }
      if (value == PLUS_0_7.ordinal()) {
         return PLUS_0_7;
      }
      if (value == PLUS_1.ordinal()) {
         return PLUS_1;
      }
      if (value == PLUS_1_3.ordinal()) {
         return PLUS_1_3;
      }
      if (value == PLUS_1_7.ordinal()) {
         return PLUS_1_7;
      }
      if (value == PLUS_2.ordinal()) {
         return PLUS_2;
      }
      return null;
   }

   public ExposureLevel increment() {
      // Relies on the constants being declared in ascending order: from PLUS_2, ordinal 12,
      // valueOf(13) is null, so the level stays at PLUS_2 instead of wrapping.
      ExposureLevel level = valueOf(ordinal() + 1);
      if (level == null) {
         level = this;
      }
      return level;
   }

   public ExposureLevel decrement() {
      // At MINUS_2, ordinal 0, valueOf(-1) is null and the level stays at MINUS_2; from ZERO,
      // ordinal 6, it gives MINUS_0_3.
      ExposureLevel level = valueOf(ordinal() - 1);
      if (level == null) {
         level = this;
      }
      return level;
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
