/*
 * Maps file paths to random UUID strings so that up to three related paths share one save name.
 * getUUID returns the stored name, or a fresh random UUID for an unknown path.
 */
package jp.co.galrotra.daction360s.activity.gallery;

import java.util.HashMap;
import java.util.UUID;

public class SaveFileNameString {

    private HashMap<String,String> mFileSaveName;

    public SaveFileNameString(){
        mFileSaveName = new HashMap<>();
    }

    /**
     * One UUID is shared by every non-null key; adding an existing key again overwrites its
     * earlier value.
     */
    public void addUUID(String uuid1,String uuid2,String uuid3){
        String uuid = UUID.randomUUID().toString();

        if( null != uuid1 ){
            mFileSaveName.put(uuid1,uuid);
        }
        if( null != uuid2 ){
            mFileSaveName.put(uuid2,uuid);
        }
        if( null != uuid3 ){
            mFileSaveName.put(uuid3,uuid);
        }
    }

    /**
     * An unknown path gets a new UUID on every call, so repeated calls for it do not match.
     */
    public String getUUID(String filePath) {
        String uuidString = UUID.randomUUID().toString();

        if( null != mFileSaveName && mFileSaveName.size() > 0 ){
            String temp = mFileSaveName.get(filePath);
            if( null == temp ){
                return uuidString;
            }else{
                return temp;
            }
        }else{
            return uuidString;
        }
    }
}
