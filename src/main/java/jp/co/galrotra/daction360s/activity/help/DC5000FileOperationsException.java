/*
 * A checked exception that copyAndDelete throws when copying or closing a file raises an
 * IOException. It carries a fixed default message or a caller-given reason.
 */
package jp.co.galrotra.daction360s.activity.help;

/**
 * ****************************************************************************************************
 * File: DC5000FileOperationsException.java
 * Description: ファイル操作例外処理
 * ****************************************************************************************************
 */
public class DC5000FileOperationsException extends Exception {

    public DC5000FileOperationsException() {
        super("ファイルの移動は問題が発生しました。");
    }

    /**
     * Lets a caller supply its own message instead of the default.
     */
    public DC5000FileOperationsException(String reason) {
        super(reason);
    }
}
