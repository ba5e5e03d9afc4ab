/*
 * Queues method calls, found by reflection from an object and a method name, with either no
 * parameter or one String. Each doPromise call runs only the call at the head of the queue. The
 * caller drives the sequence by calling doPromise once per step. Calling it on an empty queue
 * drops the list and fires finish on the listener. Lookup and invocation failures are printed and
 * reported through errorOccur.
 */
package jp.co.galrotra.daction360s.util.device;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import jp.co.galrotra.daction360s.util.CMLog;

/**
 * <p>
 * Promiseっぽい処理行うクラス。addPromisePairで実行処理を渡すことでdoPromiseで実行される。<br>
 * void関数のみ実行出来る。<br>
 * </p>
 *
 */

public class CMPromise {
    private static final String TAG = "CMPromise";

    /**
     * Set to null by finishPromise; addPromisePair recreates it, so a finished queue can be filled
     * again.
     */
    private ArrayList<CMPromisePair> mPromiseArray = null;

    private PromiseInterface mInterface = null;
    public interface PromiseInterface{
        // クラス呼び出しで例外が発生した際に通知
        void errorOccur(Exception e);

        void finish();
    }

    /**
     * デフォルトコンストラクタ
     */
    public CMPromise(){
        mPromiseArray = new ArrayList<>();
    }

    /**
     * Promise Listを処理が完了したので消す
     */
    private void finishPromise(){
        mPromiseArray = null;
        if (mInterface != null)
            mInterface.finish();
    }

    /**
     * PromisModeを追加する。引数は実行したい関数
     * @param object method所有者
     * @param methodName 関数名前
     */
    public void addPromisePair(Object object, String methodName){
        addPromisePair(object,methodName,null);
    }

    /**
     * PromisModeを追加する。引数は実行したい関数
     * @param object method所有者
     * @param methodName 関数名前
     * @param arg String引数(ひとつだけ)
     */
    public void addPromisePair(Object object, String methodName, String arg){
        try{
            // A null arg selects the public no-parameter method; a non-null one selects the method
            // taking exactly one String, so a String method cannot be queued with a null argument.
            if (arg == null)
                addPromisePair(new CMPromisePair(object.getClass().getMethod(methodName),object));
            else
                addPromisePair(new CMPromisePair(object.getClass().getMethod(methodName,String.class),object,arg));

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            // A method that cannot be found is not queued; only a listener set beforehand hears
            // about it.
            if (mInterface != null)
                mInterface.errorOccur(e);
        }
    }

    /**
     * PromisModeを追加する。引数は実行したい関数
     * @param pair インスタンスで取得
     */
    public void addPromisePair(CMPromisePair pair){
        if(mPromiseArray == null)
            mPromiseArray = new ArrayList<>();

        CMLog.d(TAG,"addPromisePair: "+pair.first.getName());

        mPromiseArray.add(pair);
    }

    /**
     * 先頭のPromiseをひとつ実行する。無ければfinishを通知する
     * @return 実行できればtrue
     */
    public boolean doPromise(){
        // Also reached after the last step, so a caller looping on doPromise gets finish once the
        // queue empties; every further call on the emptied queue fires finish again.
        if (mPromiseArray == null || mPromiseArray.size() <= 0){
            finishPromise();
            return false;
        }

        Method m = mPromiseArray.get(0).first;
        Object o = mPromiseArray.get(0).second;
        String a = mPromiseArray.get(0).getArgs();
        // The head is removed before it is invoked, so a failing step is not retried and the next
        // call moves on to the following step.
        mPromiseArray.remove(0);

        try {
            if (a != null)
                m.invoke(o, a);
            else
                m.invoke(o);

        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
            // InvocationTargetException wraps whatever the called method threw, and the listener
            // receives that wrapper. Here false means a failed call, while false from the empty
            // check means the queue has finished.
            if (mInterface != null)
                mInterface.errorOccur(e);
            return false;
        }

        return true;
    }

    /**
     * 次のPromiseを取得
     * @return Promiseがあれば次の参照を取得
     */
    public String getNextPromise(){
        // Peeks without removing anything and returns only the method name of the head.
        if (mPromiseArray == null || mPromiseArray.size() <= 0)
            return null;

        Method m1 = mPromiseArray.get(0).first;
        CMLog.d(TAG,"getNextPromise: "+m1.getName());
        return m1.getName();
    }

    /**
     * 次のPromiseがあるかチェック
     * @return あればtrue
     */
    public boolean hasNextPromise(){
        return mPromiseArray != null && mPromiseArray.size() > 0;
    }


    /**
     * リストすべての要素を削除
     */
    public void removeAllPromise(){
        if (mPromiseArray == null) return;
        // Empties the queue without calling finish, so hasNextPromise turns false but the listener
        // is not told.
        CMLog.d(TAG,"removeAllPromise");
        mPromiseArray.clear();
        while (mPromiseArray.size() > 0){
            mPromiseArray.remove(0);
        }
    }

    /**
     * リスト1要素を削除
     */
    public void removeNextPromise(){
        // On an empty queue this reports finish like doPromise; otherwise the head is dropped
        // without being run.
        if (mPromiseArray == null || mPromiseArray.size() <= 0) {
            finishPromise();
            return;
        }

        CMLog.d(TAG,"removeNextPromise: "+mPromiseArray.get(0).first.getName());
        mPromiseArray.remove(0);
    }

    /**
     * インターフェース設定
     * @param interfaceListener 通知リスナ設定
     */
    public void setInterface(PromiseInterface interfaceListener){
        // errorOccur and finish are delivered only while a listener is set, so set it before
        // adding or running steps.
        mInterface = interfaceListener;
    }

}
