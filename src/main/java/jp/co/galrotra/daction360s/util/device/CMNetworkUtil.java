/*
 * Static helpers that answer connectivity questions through ConnectivityManager. isOnline and
 * isWifiConnection look only at the active network's state and type. checkDNS and getPrimaryDNS
 * scan every connected network's LinkProperties for DNS servers, and isInternetConnection requires
 * both isOnline and checkDNS. getDNS instead reads the DNS list out of a WifiConfiguration by
 * reflection and formats the first address as dotted decimal. Before Lollipop the DNS scans are
 * skipped.
 */
package jp.co.galrotra.daction360s.util.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.os.Build;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * ネットワーク関連共通処理Utilクラス
 * </p>
 *
 */
@SuppressWarnings("deprecation")
public class CMNetworkUtil {

    /**
     * DNSチェック
     * @param context Context
     * @return true:有効 false:接続なし
     */
    public static boolean checkDNS(Context context) {
        // getAllNetworks and getLinkProperties need API 21, so older devices are reported as
        // having DNS without any check.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // L以前はDNSチェックしない
            return true;
        }

        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A missing ConnectivityManager counts as having no usable DNS.
        if( cm == null ) {
            return false;
        }

        /**
         *  DNSを設定しない場合、0.0.0.0 やら /0.0.0.0 が入ってくる。
         *  isConnected()を使っても信用してはいけない。
         */
        Network[] allNetworks = cm.getAllNetworks();
        for( Network network : allNetworks ) {
            NetworkInfo info = cm.getNetworkInfo(network);
            if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
                LinkProperties prop = cm.getLinkProperties(network);
                List<InetAddress> list = prop != null ? prop.getDnsServers() : null;
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        String addr = prop.getDnsServers().get(i).toString()   ;
                        // The continue moves on to the next server of the same network; the outer
                        // loop reaches the next network only after every server of this one was
                        // rejected.
                        if (addr.equals("0.0.0.0") || addr.equals("/0.0.0.0") || addr.equals("")) {
                            // DNSが取れない。次のネットワークをチェックする
                            continue;
                        }
                        return true;
                    }
                }
            }
        }

        // Reached when no connected network offered a usable server, including when getAllNetworks
        // is empty.
        return false;
    }

    /**
     * WifiConfigurationからDNSアドレスを文字列で取得
     *
     * @param wifiConfig WifiConfiguration
     * @return DNSアドレス 取得できない場合は空文字
     */
    public static String getDNS(WifiConfiguration wifiConfig){
        // This wil get the linkProperties field, which we can then use to get the DNS
        Field linkProperties = null;
        try {
            // getField finds only a public field named linkProperties; when none exists the method
            // returns an empty string.
            linkProperties = wifiConfig.getClass().getField("linkProperties");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        if(linkProperties == null ) return "";
        // This should get the mDnses internal field of type ArrayList
        ArrayList<InetAddress> mDnses = null;

        try {
            Object lp = linkProperties.get(wifiConfig);
            // getDeclaredField looks only at the object's own class, and setAccessible allows
            // reading the field even if it is private.
            Field f = lp.getClass().getDeclaredField("mDnses");
            f.setAccessible(true);
            // The list is used only when the field's declared type is exactly ArrayList; otherwise
            // mDnses stays null and the result is empty.
            if (f.getType() == ArrayList.class) {
                mDnses = (ArrayList<InetAddress>) f.get(lp);
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        if (mDnses == null || mDnses.isEmpty()) return "";
        // Only the first server is formatted, and only its first four address bytes.
        byte[] dns = mDnses.get(0).getAddress();
        String dnsText = "";

        for (int j = 0; j < 4; j++) {
            if (!dnsText.isEmpty()) {
                dnsText += ".";
            }
            // Java bytes are signed, so a negative byte gets 256 added: -1 becomes 255 and -64
            // becomes 192, while 10 stays 10.
            if (dns[j] >= 0) {
                dnsText += dns[j];
            } else {
                dnsText += dns[j] + 256;
            }
        }
        return dnsText;
    }

    /**
     * Returns the first DNS server of the last connected network, in getAllNetworks order, that
     * lists any server, with no filtering of 0.0.0.0. The text is InetAddress.toString(), the host
     * name, a slash and the literal address. The result is empty before Lollipop, without a
     * ConnectivityManager, or when no network qualifies.
     */
    static public String getPrimaryDNS(Context context) {
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // L以前はDNSチェックしない
            return "";
        }

        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if( cm == null ) {
            return "";
        }

        /**
         *  DNSを設定しない場合、0.0.0.0 やら /0.0.0.0 が入ってくる。
         *  isConnected()を使っても信用してはいけない。
         */
        String dns = "";

        Network[] allNetworks = cm.getAllNetworks();
        for( Network network : allNetworks ) {
            NetworkInfo info = cm.getNetworkInfo(network);
            if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
                LinkProperties prop = cm.getLinkProperties(network);
                List<InetAddress> list = prop != null ? prop.getDnsServers() : null;
                if (list != null && list.size() > 0) {
                    // Each later matching network overwrites the value, so the last one wins.
                    dns = prop.getDnsServers().get(0).toString();
                }
            }
        }

        return dns;
    }

    /**
     * 通信可能な接続のチェック
     *
     * @param context CoreService等
     *
     * @return 通信可能な状態にあるかどうか
     */
    public static boolean isInternetConnection(Context context){
        //interface check
        if (!isOnline(context)) return false;

        // routing check
        return CMNetworkUtil.checkDNS(context);
    }

    /**
     * ネットが繋がっているかどうかを判定
     *
     * @return  true -> オンライン
     */
    public static boolean isOnline(Context context){
        ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = null;
        if (connMgr!=null) netInfo = connMgr.getActiveNetworkInfo();
        // Only the active default network is checked, and isConnected is true only when it is
        // fully connected.
        return netInfo != null && netInfo.isConnected();
    }


    /**
     * 接続IFタイプチェック
     *
     * @param context Context
     * @return WiFiで接続中ならtrue
     */
    public static boolean isWifiConnection(Context context){
        ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        if (connMgr!=null) info = connMgr.getActiveNetworkInfo();
        // Only the active network's type is compared, so a connected Wi-Fi network gives false
        // while another network is the active default.
        return info!=null && info.isConnected() && info.getType()==ConnectivityManager.TYPE_WIFI;
    }
}
