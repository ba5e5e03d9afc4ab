package jp.co.galrotra.daction360s.util.device;

import android.util.Pair;

import java.lang.reflect.Method;

/**
 * <p>
 * 関数登録用のクラス。コンストラクタで要素を保持している。<br>
 * </p>
 *
 */

public class CMPromisePair extends Pair<Method,Object> {
    /**
     * Null means the method is invoked with no argument. CMPromise picks the call form by this
     * value.
     */
    private String mArg = null;

    /**
     * Method Infoと所有オブジェクトを所有
     * @param method 関数
     * @param object オブジェクト自信
     */
    public CMPromisePair(Method method, Object object){
        super(method,object);
    }

    /**
     * Method Infoと所有オブジェクトと関数引数を所有
     * @param method 関数
     * @param object オブジェクト自信
     * @param arg 引数
     */
    public CMPromisePair(Method method, Object object, String arg){
        super(method,object);
        mArg = arg;
    }

    public String getArgs() {
        return mArg;
    }
}
