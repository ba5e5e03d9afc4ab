/*
 * Mutable row model for PreferenceListItemAdapter. The key is what the adapter's lookup matches,
 * the value is the row's main text, the description is optional secondary text, and the selected
 * flag marks the current choice. The setters let a row be changed in place.
 */
package jp.co.galrotra.daction360s.activity.camera_setting;

public class PreferenceListItem {

    private String mKey = null;
    private String mValue = null;
    private String mDescription = null;
    /**
     * When true, the adapter shows the arrow and makes the row ignore taps.
     */
    private boolean mSelected = false;

    public PreferenceListItem(String key, String value, String desc, boolean select) {
        mKey = key;
        mValue = value;
        mDescription = desc;
        mSelected = select;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getKey(){
        return mKey;
    }

    public boolean getSelected(){
        return mSelected;
    }

    public String getValue(){
        return mValue;
    }

    public void setDescription(String description){
        mDescription = description;
    }

    public void setKey(String key){
        mKey = key;
    }

    public void setSelected(boolean selected){
        mSelected = selected;
    }

    public void setValue(String value){
        mValue = value;
    }
}
