package jp.co.galrotra.daction360s.activity;

/**
 * Streamingに関するインターフェース
 */
public interface TcpStreamPresenter {

}
