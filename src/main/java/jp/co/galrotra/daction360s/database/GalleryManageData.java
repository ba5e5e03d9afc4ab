/*
 * Realm model for a gallery entry that holds a date string and a label string; DCMigration creates
 * this class when it upgrades a version-0 file. The constructor attaches a managed proxy to its
 * Realm context. The setters go through the realmSet$ accessors, so a managed proxy's overrides
 * take effect.
 */
package jp.co.galrotra.daction360s.database;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.jp_co_galrotra_daction360s_database_GalleryManageDataRealmProxyInterface;

public class GalleryManageData extends RealmObject
        implements jp_co_galrotra_daction360s_database_GalleryManageDataRealmProxyInterface {

    //日付
    public String date;

    //ラベル
    public String label;

    /**
     * Only managed proxy subclasses pass this instanceof check. A plain new object stays unmanaged
     * and keeps its values in its own fields.
     */
    public GalleryManageData() {
        // プロキシの場合はオブジェクトコンテキストを注入する
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Getter
     */

    @Override
    public String realmGet$date() {
        return date;
    }

    @Override
    public String realmGet$label() {
        return label;
    }

    /**
     * Setter
     */

    @Override
    public void realmSet$date(String date) {
        this.date = date;
    }

    @Override
    public void realmSet$label(String label) {
        this.label = label;
    }

    /**
     * The getX/setX forms that the callers use, handed on to the accessors above
     */
    public void setDate(String date) { realmSet$date(date); }
    public void setLabel(String label) { realmSet$label(label); }
}
