/*
 * Contract for a check that reports whether Realm files are present at some location.
 */
package jp.co.galrotra.daction360s.database.integraterealmfiles;

/**
 * RealmFileCheckerのインターフェース
 */
public interface RealmFileChecker {
    boolean exist();
}
