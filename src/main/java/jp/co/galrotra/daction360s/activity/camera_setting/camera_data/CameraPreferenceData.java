package jp.co.galrotra.daction360s.activity.camera_setting.camera_data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.galrotra.daction360s.activity.camera_setting.CameraPreferenceString;

/**
 * Base for one camera setting. It holds the value the camera reported plus the fixed choices a
 * subclass lists. Lookups by the selected value go through maps keyed by each choice's value
 * string.
 */
public abstract class CameraPreferenceData implements Parcelable, Serializable {
    private CameraPreferenceData() {
    }

    /**
     * The selected value is stored first, then initMap calls the subclass's getPreferenceStrings,
     * which runs before the subclass constructor body.
     */
    public CameraPreferenceData(@NonNull String selectedValue) {
        mSelectedValue = selectedValue;
        initMap();
    }

    /**
     * All three maps share the same keys and are filled in one pass, so the value, entry and
     * description lists match in length and order. A repeated value keeps its first position but
     * takes the later strings.
     */
    private void initMap() {
        mMap = new LinkedHashMap<>();
        mEntries = new LinkedHashMap<>();
        mDescriptions = new LinkedHashMap<>();
        List<CameraPreferenceString> preferenceStringList = getPreferenceStrings();
        // A null list leaves the maps empty, not null, so the getters return empty lists.
        if (preferenceStringList == null) {
            return;
        }
        for (CameraPreferenceString string : preferenceStringList) {
            mMap.put(string.getValue(), string.getDispName());
            mEntries.put(string.getValue(), string.getEntryName());
            mDescriptions.put(string.getValue(), string.getDescription());
        }
    }

    /**
     * Holds display names. Its keys also supply getValues.
     */
    private Map<String, String> mMap;
    private Map<String, String> mEntries;
    private Map<String, String> mDescriptions;
    private String mSelectedValue;

    protected abstract List<CameraPreferenceString> getPreferenceStrings();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public List<String> getEntries() {
        List<String> entries = new ArrayList<>();
        Iterator<Map.Entry<String, String>> iterator = mEntries.entrySet().iterator();
        while (iterator.hasNext()) {
            entries.add(iterator.next().getValue());
        }
        return entries;
    }

    public List<String> getValues() {
        List<String> values = new ArrayList<>();
        Iterator<Map.Entry<String, String>> iterator = mMap.entrySet().iterator();
        while (iterator.hasNext()) {
            values.add(iterator.next().getKey());
        }
        return values;
    }

    public List<String> getDescriptions() {
        List<String> descriptions = new ArrayList<>();
        Iterator<Map.Entry<String, String>> iterator = mDescriptions.entrySet().iterator();
        while (iterator.hasNext()) {
            descriptions.add(iterator.next().getValue());
        }
        return descriptions;
    }

    public String getSelectedValue() {
        return mSelectedValue;
    }

    /**
     * Null when the selected value is not one of the listed choices.
     */
    public String getSelectedEntryValue() {
        return mEntries.get(mSelectedValue);
    }

    /**
     * An unknown value falls back to the raw selected value, unlike the entry and description
     * getters, which return null.
     */
    public String getSelectedDisplayValue() {
        if (mMap.containsKey(mSelectedValue)) {
            return mMap.get(mSelectedValue);
        }
        return mSelectedValue;
    }

    public String getSelectedDescriptionValue() {
        return mDescriptions.get(mSelectedValue);
    }

    public abstract int getDisplayViewResId();

    public abstract int getDetailViewTitleResId();
}
