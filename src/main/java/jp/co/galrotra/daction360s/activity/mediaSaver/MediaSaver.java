/*
 * Common contract for copying a finished file into the shared Movies or Pictures collection.
 * MediaProperties bundles the target collection and MIME type, and MediaSaverLegacy and
 * MediaSaverQ read its package-private fields directly.
 */
package jp.co.galrotra.daction360s.activity.mediaSaver;

import java.io.File;

public interface MediaSaver {
    boolean saveToPhotoApp(File fromFile, File toFile, MediaSaver.MediaProperties mediaProperties);

    enum MediaDirectory {
        DIRECTORY_MOVIES,
        DIRECTORY_PICTURES;
    }

    class MediaProperties {

        MediaDirectory directory = null;
        String mimeType = null;

        public MediaProperties(MediaDirectory directory, String mimeType) {
            super();
            this.directory = directory;
            this.mimeType = mimeType;
        }
    }
}
