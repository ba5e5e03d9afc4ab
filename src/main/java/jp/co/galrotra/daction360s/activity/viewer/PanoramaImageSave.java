/*
 * Converts a stored image into an equirectangular picture and writes it, with photo-sphere XMP
 * metadata, to a JPEG in the external cache. It then copies that file to the pictures directory.
 * The fragment's first recorded orientation is applied, or the normal orientation if none is
 * recorded. On a successful copy the UI thread shows the panorama save dialog and hides the saving
 * animation. A failed write hides the animation only, and a copy that returns null or a missing
 * file leaves the animation showing.
 */
package jp.co.galrotra.daction360s.activity.viewer;

import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.UUID;

import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.renderer.Common.DC5000Bitmap;
import jp.co.galrotra.daction360s.renderer.Common.DC5000Constants;
import jp.co.galrotra.daction360s.renderer.Common.DC5000GLConstants;
import jp.co.galrotra.daction360s.renderer.share.EquirectangularImageConverter;
import jp.co.galrotra.daction360s.util.image.XMPMetadataWriter;

/**
 * シェア用スティッチング前画像を変換し、XMPメタデータをつけてピクチャディレクトリに保存
 */

class PanoramaImageSave implements Runnable {
    final ViewerFragment fragment;
    final String imagePath;

    PanoramaImageSave(ViewerFragment fragment, String imagePath) {
        this.fragment = fragment;
        this.imagePath = imagePath;
    }

    @Override
    public void run() {
        EquirectangularImageConverter converter = new EquirectangularImageConverter(fragment.mainActivity);

        DC5000Constants.DC5000Orientation orientation = DC5000Constants.DC5000Orientation.ORIENTATION_NORMAL;
        // A null or empty orientation list keeps ORIENTATION_NORMAL, and otherwise only the first
        // entry is used.
        if ((fragment.dc5000Orientations != null) && fragment.dc5000Orientations.size() > 0) {
            orientation = fragment.dc5000Orientations.get(0);
        }
        converter.setBitmap(DC5000Bitmap.Create(BitmapFactory.decodeFile(imagePath), orientation));
        converter.setStabilizationMode(DC5000GLConstants.StabilizationMode.ORIENTATION);

        // The lambda receives the converted bitmap; the save dialog and animation changes below go
        // through runOnUiThread rather than being called directly.
        converter.convert(bitmap -> {
            File tmpFile = null;
            // Bitmapをファイルに保存してから
            try {
                // A random UUID name keeps repeated saves from colliding in the cache directory.
                tmpFile = new File(fragment.mainActivity.getExternalCacheDir(), UUID.randomUUID().toString() + ".JPG");
                FileOutputStream tmpOutputStream = new FileOutputStream(tmpFile);
                XMPMetadataWriter xmpWriter = new XMPMetadataWriter();
                xmpWriter.writePhotoSphereXMPMetadata(bitmap, tmpOutputStream, fragment.mainActivity.getString(R.string.app_name));
            } catch (FileNotFoundException | RuntimeException e) {
                e.printStackTrace();
                fragment.dismissSavingAnimation();
                return;
            }
            // Reached only when the metadata write did not throw, so tmpFile is set here.
            File file = fragment.copyShareImageFile2PictureDir(tmpFile);
            if (file != null && file.exists()) {
                if (fragment.mainActivity != null && !fragment.mainActivity.isDestroyed()) {
                    fragment.mainActivity.runOnUiThread(() -> {
                        // 保存通知ダイアログ表示
                        fragment.showPanoramaPictureSaveNotificationDialog();

                        // 保存アニメーション非表示
                        fragment.dismissSavingAnimation();
                    });
                }
            }
        });
    }
}
