/*
 * A checked exception that the insert helpers throw after a Realm insert raises
 * IllegalStateException and the open transaction has been cancelled.
 */
package jp.co.galrotra.daction360s.activity.help;

/**
 * ****************************************************************************************************
 * File: DC5000RealmException.java
 * Description: Realm操作例外処理
 * ****************************************************************************************************
 */
public class DC5000RealmException extends Exception {

    /**
     * Instantiates a new DC 5000 realm exception.
     */
    public DC5000RealmException() {
        super("Realmは問題が発生しました。");
    }

    /**
     * Lets a caller supply its own message instead of the default.
     */
    public DC5000RealmException(String reason) {
        super(reason);
    }
}
