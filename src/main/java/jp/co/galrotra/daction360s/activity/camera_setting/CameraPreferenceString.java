/*
 * Holds one selectable camera setting: the value, a display name, an entry name and a description
 * text. Fields are set only by the constructors, and no setters exist.
 */
package jp.co.galrotra.daction360s.activity.camera_setting;

import android.support.annotation.NonNull;

public class CameraPreferenceString {
    private String mValue;
    private String mDispName;
    private String mEntryName;
    private String mDescription;

    /**
     * Kept private so that every instance gets all of its fields from one of the public
     * constructors.
     */
    private CameraPreferenceString() {
    }

    /**
     * Entry name defaults to the display name when no separate one is given.
     */
    public CameraPreferenceString(@NonNull String value, @NonNull String dispName, @NonNull String description) {
        mValue = value;
        mDispName = dispName;
        mEntryName = dispName;
        mDescription = description;
    }

    public CameraPreferenceString(@NonNull String value, @NonNull String dispName, @NonNull String entryName, @NonNull String description) {
        mValue = value;
        mDispName = dispName;
        mEntryName = entryName;
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getDispName() {
        return mDispName;
    }

    public String getEntryName() {
        return mEntryName;
    }

    public String getValue() {
        return mValue;
    }
}
