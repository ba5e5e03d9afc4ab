/*
 * Stand-in for a metadata-extractor fork's directory, which no release holds: the camera's
 * entries from the movie's user-data box, as CarmateDC5000QuickTimeMetadataReader reads them
 * (the layout is described there).
 */
package com.drew.metadata.mov;

import com.drew.metadata.Directory;
import com.drew.metadata.TagDescriptor;

import java.util.HashMap;

public class CarmateDC5000UserDataDirectory extends Directory {
    private static final HashMap<Integer, String> TAG_NAMES = new HashMap<>();

    static {
        TAG_NAMES.put(1299, "Orientation");
        TAG_NAMES.put(1301, "Optical Correction");
    }

    public CarmateDC5000UserDataDirectory() {
        setDescriptor(new TagDescriptor<>(this));
    }

    @Override
    public String getName() {
        return "Camera User Data";
    }

    @Override
    protected HashMap<Integer, String> getTagNameMap() {
        return TAG_NAMES;
    }
}
