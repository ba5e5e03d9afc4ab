/*
 * Holds one camera setting's raw current value. At construction it copies the subclass's choice
 * list into three insertion-ordered maps keyed by each choice's value string: display names, entry
 * names and descriptions. The list getters read those maps in choice order. setSelectedValue,
 * getSelectedDescription and getPreferenceDataList call getPreferenceStrings again on each use.
 * getPreferenceDataList creates sibling objects through reflection, one per choice, so each
 * subclass needs a constructor taking a single String.
 */
package jp.co.galrotra.daction360s.activity.camera_setting.camera_data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.jetbrains.annotations.NotNull;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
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
 *
 * Base for one camera setting. It holds the raw selected value and maps it to display text through
 * the choice list that each subclass supplies.
 */
public abstract class CameraPreferenceData implements Parcelable, Serializable {
    private CameraPreferenceData() {
    }

    public CameraPreferenceData(@NonNull String selectedValue) {
        mSelectedValue = selectedValue;
        // initMap calls the overridden getPreferenceStrings before the subclass constructor body
        // runs. Overrides must therefore not read subclass fields; the ones shown build their
        // lists from resources only.
        initMap();
    }

    private void initMap() {
        mMap = new LinkedHashMap<>();
        mEntries = new LinkedHashMap<>();
        mDescriptions = new LinkedHashMap<>();
        List<CameraPreferenceString> preferenceStringList = getPreferenceStrings();
        // A null list leaves the three maps empty but not null. The list getters then return empty
        // lists, and the entry and description lookups return null.
        if (preferenceStringList == null) {
            return;
        }
        // If two choices share a value string, the later one overwrites the earlier one's texts
        // but keeps the first position, because re-inserting a key into a LinkedHashMap keeps its
        // place in the order.
        for (CameraPreferenceString string : preferenceStringList) {
            mMap.put(string.getValue(), string.getDispName());
            mEntries.put(string.getValue(), string.getEntryName());
            mDescriptions.put(string.getValue(), string.getDescription());
        }
    }

    /**
     * All three maps receive the same keys in the same order. So position i in getValues,
     * getEntries and getDescriptions always refers to the same choice.
     */
    private Map<String, String> mMap;
    private Map<String, String> mEntries;
    private Map<String, String> mDescriptions;
    /**
     * Raw value as given. It can lie outside the choice list when it arrived through the
     * constructor, because only setSelectedValue checks it.
     */
    private String mSelectedValue;

    /**
     * 一覧リスト
     */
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

    /**
     * 詳細画面用値一覧
     */
    public ArrayList<CameraPreferenceData> getPreferenceDataList() {

        // Each element is a new instance of this object's own subclass, with one choice as its
        // selected value, in the order the choices are listed.
        ArrayList<CameraPreferenceData> list = new ArrayList<>();
        for (CameraPreferenceString s : getPreferenceStrings()) {
            try {
                // If the one-String constructor is missing or throws, the stack trace is printed
                // and that choice is skipped, so the result can have fewer entries than there are
                // choices.
                Constructor ct = this.getClass().getDeclaredConstructor(String.class);
                CameraPreferenceData data = (CameraPreferenceData) ct.newInstance(s.getValue());
                list.add(data);
            } catch (@NotNull NoSuchMethodException e) {
                e.printStackTrace();
            } catch (@NotNull InstantiationException e) {
                e.printStackTrace();
            } catch (@NotNull IllegalAccessException e) {
                e.printStackTrace();
            } catch (@NotNull InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 選択した値を設定
     */
    public void setSelectedValue(String value) {
        // The comparison uses String.equals against each choice value. A value that matches no
        // choice, including null, is ignored and the previous value stays.
        for (CameraPreferenceString selection : getPreferenceStrings()) {
            if (selection.getValue().equals(value)) {
                this.mSelectedValue = value;
                return;
            }
        }
    }

    /**
     * 選択した値
     */
    public String getSelectedValue() {
        return mSelectedValue;
    }

    public String getSelectedEntryValue() {
        return mEntries.get(mSelectedValue);
    }

    /**
     * リスト表示用テキスト
     *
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

    /**
     * 詳細画面表示テキストを表示する必要があれば表示
     */
    @Nullable
    public String getSelectedDescription() {
        // Returns null both when the selected value matches no choice and when the matching
        // choice's description is null or empty. For example, a WideDynamicRange Low selection,
        // built with an empty third string, yields null.
        for (CameraPreferenceString string : getPreferenceStrings()) {
            if (string.getValue().equals(getSelectedValue())) {
                if (string.getDescription() != null && string.getDescription().length() > 0) {
                    return string.getDescription();
                }
                else
                    return null;
            }
        }
        return null;
    }

    /**
     * リスト表示のリソースID
     */
    public abstract int getDisplayViewResId();

    /**
     * 詳細画面タイトル
     */
    public abstract int getDetailViewTitleResId();
}
