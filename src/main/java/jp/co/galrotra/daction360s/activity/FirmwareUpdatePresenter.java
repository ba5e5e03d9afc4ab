package jp.co.galrotra.daction360s.activity;

/**
 * ファームウェアの更新に関わるインターフェース
 */
public interface FirmwareUpdatePresenter {

}
