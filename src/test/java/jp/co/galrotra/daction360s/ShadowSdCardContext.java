package jp.co.galrotra.daction360s;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Test shadow (through @Config(shadows = ...)): the phone has a removable SD card, whose app
 * folder comes second in getExternalFilesDirs, as on a phone with a card in it.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowSdCardContext extends ShadowContextImpl {

    /** The app's folder on the SD card, made and marked removable on first use. */
    public static File sdCardFiles() {
        File files = new File(ShadowEnvironment.addExternalDir("sdcard"), "files");
        files.mkdirs();
        ShadowEnvironment.setExternalStorageRemovable(files, true);
        return files;
    }

    @Implementation
    @Override
    protected File[] getExternalFilesDirs(String type) {
        return new File[]{super.getExternalFilesDirs(type)[0], sdCardFiles()};
    }
}
