/*
 * Asks the system for any Wi-Fi network and, once one becomes available, binds the whole process
 * to it so that later sockets go over that network, then passes the event to an optional listener.
 * The public constructor registers the request at once, so creating an instance starts watching.
 * onLost and clear() both undo the process binding and unregister the callback, so after either
 * one no further events arrive. API 23 and later use bindProcessToNetwork; older releases use the
 * deprecated setProcessDefaultNetwork.
 */
package jp.co.galrotra.daction360s.util.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * <p>
 *     NetworkRequestをラップ
 *     API23以降と前までで処理を分けておく
 * </p>
 *
 */
@SuppressWarnings("deprecation")
public class CMNetworkRequest {

    private ConnectivityManager mConnectivityManager;

    // NetworkCallback
    private ConnectivityManager.NetworkCallback mSuperClassCallback;

    // コンポーネントからのコールバック：Network取得できたかどうか
    private Callback mCallback;

    // コンポーネントからのコールバックを受けるインターフェース
    public interface Callback{
        void onAvailable(Network network);
        void onLost(Network network);
    }

    /**
     * Hidden so that every instance has a ConnectivityManager and has registered its request
     * through the public constructor.
     */
    private CMNetworkRequest(){}

    /**
     * コンストラクタ
     *
     * @param context Context
     *
     * @param callback Networkを使う側でコールバックを受け取る
     */
    public CMNetworkRequest(@NonNull Context context, @Nullable Callback callback) {
        mConnectivityManager =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        mCallback = callback;
        initNetworkRequest();
    }

    /**
     * NetworkRequest初期化
     */
    private void initNetworkRequest(){

        // Only networks with the Wi-Fi transport match, so a cellular network never triggers these
        // callbacks.
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        // WiFiのネットワークを使用するように設定
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

        NetworkRequest networkRequest = builder.build();

        // The process is bound before the listener is told, so traffic the listener starts in
        // onAvailable already uses the Wi-Fi network.
        mSuperClassCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                // API 23から
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    mConnectivityManager.bindProcessToNetwork(network);
                else
                    ConnectivityManager.setProcessDefaultNetwork(network);

                if (mCallback != null)
                    mCallback.onAvailable(network);
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                // Losing the network unbinds the process and unregisters this callback, so one
                // instance reports at most one loss; watching again needs a new instance.
                clear();
                if (mCallback != null)
                    mCallback.onLost(network);
            }
        };

        // A failed registration is only printed; the callbacks are then never registered, and the
        // listener is never called.
        try {
            mConnectivityManager.registerNetworkCallback(networkRequest,mSuperClassCallback);
        } catch (IllegalArgumentException e){
            e.printStackTrace();
        }
    }


    /**
     * Callback解除
     */
    public void clear(){
        // The process binding is reset only when some network is bound, whichever code bound it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (mConnectivityManager.getBoundNetworkForProcess() != null)
                mConnectivityManager.bindProcessToNetwork(null);

        }else{
            if (ConnectivityManager.getProcessDefaultNetwork() != null)
                ConnectivityManager.setProcessDefaultNetwork(null);
        }

        // An IllegalArgumentException from unregistering, for example when the callback was
        // already removed by onLost, is caught and printed rather than thrown to the caller.
        if (mSuperClassCallback != null){
            try{
                mConnectivityManager.unregisterNetworkCallback(mSuperClassCallback);
            } catch (IllegalArgumentException e){
                e.printStackTrace();
            }
        }
    }
}
