/*
 * Copies the date and label of one GalleryManageData record so they stay usable after its Realm is
 * closed.
 */
package jp.co.galrotra.daction360s.activity.help;

import jp.co.galrotra.daction360s.database.GalleryManageData;

public class GalleryManageDataInfo {
    public String date;
    public String label;

    GalleryManageDataInfo(GalleryManageData galleryManageDataInfo){
        date = galleryManageDataInfo.realmGet$date();
        label = galleryManageDataInfo.realmGet$label();
    }
}
