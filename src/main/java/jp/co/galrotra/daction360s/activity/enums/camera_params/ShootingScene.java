/*
 * Pairs each shooting scene with text equal to its constant name, and getValue maps text back to a
 * scene.
 */
package jp.co.galrotra.daction360s.activity.enums.camera_params;

/**
* 撮影シーンを示す列挙体
*/
public enum ShootingScene {
   Normal("Normal"),
   Landscape("Landscape"),
   Snow("Snow"),
   Monochrome("Monochrome");

   private final String text;

   ShootingScene(String text) {
      this.text = text;
   }

   /**
    * 文字列を列挙体へ変換する
    *
    * @param text 文字列
    * @return 列挙体
    */
   public static ShootingScene getValue(String text) {
      for ( ShootingScene element : values() ) {
         // "snow" gives Snow after both sides are upper-cased; unrecognised text returns null, and
         // a null text throws NullPointerException.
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
