/*
 * Contract for a presenter of a UDP connection to a device: it follows lifecycle callbacks, opens
 * and closes a UDP port, reports the connected SSID, device and firmware version, and keeps three
 * listener registries with add, remove and membership checks.
 */
package jp.co.galrotra.daction360s.activity;

public interface ConnectionPresenter {

    void onCreate();

    void onResume();

    void onPause();

    void onDestroy();

    /**
     * Opens UDP on the given port; udpClose is its counterpart.
     */
    void udpOpen(int port);

    void udpClose();

    String getConnectedSSID();

    /**
     * 接続先機器を取得する.<br>
     *
     * @return 接続先機器
     */
    String getConnectedDevice();

    boolean isConnecting();

    /**
     * ファームウェアのバージョンを取得する.<br>
     *
     * @return ファームウェアのバージョン
     */
    String getFirmwareVersion();

    /**
     * Listener types are nested in ConnectionPresenterImp, so this interface depends on that
     * class.
     */
    void addUdpStatusListener(ConnectionPresenterImp.UdpStatusListener stateListener);

    void removeUdpStatusListener(ConnectionPresenterImp.UdpStatusListener stateListener);

    boolean hasUdpStatusListener(ConnectionPresenterImp.UdpStatusListener stateListener);

    void addUdpLiveviewListener(ConnectionPresenterImp.UdpLiveviewListener liveviewListener);

    void removeUdpLiveviewListener(ConnectionPresenterImp.UdpLiveviewListener liveviewListener);

    boolean hasUdpLiveviewListener(ConnectionPresenterImp.UdpLiveviewListener liveviewListener);

    void addConnectionListener(ConnectionPresenterImp.ConnectionPresenterListener connectionListener);

    void removeConnectionListener(ConnectionPresenterImp.ConnectionPresenterListener connectionListener);

    boolean hasConnectionListener(ConnectionPresenterImp.ConnectionPresenterListener connectionListener);

}
