/*
 * Decodes images from byte arrays or files with the same settings, 2-byte RGB_565 pixels and the
 * display's density, and turns null input or an OutOfMemoryError into a null Bitmap instead of an
 * exception.
 */
package jp.co.galrotra.daction360s.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import jp.co.galrotra.daction360s.App;

public class CMBitmapFactory extends BitmapFactory {

    /** Bitmap作成に使用するパラメータを作成 **/
    public static Options getCmBitmapOptions(){
        // A new Options object is built on every call, so changes a caller makes to one result do
        // not carry over to later decodes.
        Options options = new Options();
        // 1ピクセル2バイトで作成
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // The density comes from the current display metrics, so App.getContext() must already
        // return a context when any decode runs.
        options.inDensity = App.getContext().getResources().getDisplayMetrics().densityDpi;
        return options;
    }

    public static Bitmap decodeByteArray (byte[] data, int offset, int length){
        Bitmap result = null;
        if (data == null) return result;
        try{
            result = decodeByteArray(data, offset, length, getCmBitmapOptions());
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }
        return result;
    }

    public static Bitmap decodeFile (String pathName){
        Bitmap result = null;
        if (pathName == null) return result;
        try{
            result = decodeFile(pathName, getCmBitmapOptions());
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }
        return result;
    }

}
