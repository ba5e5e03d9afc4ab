package jp.co.galrotra.daction360s.activity.camera_setting.camera_data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.jetbrains.annotations.NotNull;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.camera_setting.CameraPreferenceString;

/**
 * Base for one camera setting. It holds the raw selected value and maps it to display text through
 * the choice list that each subclass supplies.
 */
public abstract class CameraPreferenceData {

    /**
     * Marked transient, so default Java serialization leaves the selected value out.
     */
    transient private String selectedValue;

    public CameraPreferenceData(@NonNull String selectedValue) {
        this.selectedValue = selectedValue;
    }

    /**
     * 一覧リスト
     */
    protected abstract List<CameraPreferenceString> getPreferenceStrings();

    /**
     * 詳細画面タイトル
     */
    public abstract int getDetailViewTitleResId();

    /**
     * リスト表示のリソースID
     */
    public abstract int getDisplayViewResId();

    /**
     * リスト表示用テキスト
     */
    public String getSelectedDisplayValue() {
        // Matching is an exact string comparison against each choice's value, and the list is
        // built again on every call.
        for (CameraPreferenceString string : getPreferenceStrings()) {
            if (string.value.equals(selectedValue)) return string.getIndicateValue();
        }
        // Reached when no choice matches, including a constructor value that is not among the
        // choices.
        return App.getContext().getString(R.string.string_unknown);
    }

    /**
     * 詳細画面用値一覧
     */
    public ArrayList<CameraPreferenceData> getPreferenceDataList() {

        ArrayList<CameraPreferenceData> list = new ArrayList<>();
        for (CameraPreferenceString s : getPreferenceStrings()) {
            try {
                // Each subclass needs a constructor taking one String. If reflection fails, that
                // choice is left out after its stack trace is printed.
                Constructor ct = this.getClass().getDeclaredConstructor(String.class);
                // Builds one instance per choice, each preselected to that choice, in the order of
                // the list.
                CameraPreferenceData data = (CameraPreferenceData) ct.newInstance(s.value);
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
        // A value that is not among the choices is ignored and the previous selection stays. A
        // null value never matches.
        for (CameraPreferenceString selection : getPreferenceStrings()) {
            if (selection.value.equals(value)) {
                this.selectedValue = value;
                return;
            }
        }
    }

    /**
     * 選択した値
     */
    public String getSelectedValue() {
        return this.selectedValue;
    }

    /**
     * 詳細画面表示テキストを表示する必要があれば表示
     */
    @Nullable
    public String getSelectedDescription() {
        for (CameraPreferenceString string : getPreferenceStrings()) {
            if (string.value.equals(getSelectedValue())) {
                // An empty description is treated like a missing one, so the caller gets null for
                // both.
                if (string.indicateDescription != null && string.indicateDescription.length() > 0) {
                    return string.indicateDescription;
                }
                else
                    return null;
            }
        }
        return null;
    }

}
