/*
 * Builds one scene renderer for each DC5000ViewType, hands back the one that matches the current
 * or a requested type, and remembers which type is current. The constructor creates and sets up
 * all six renderers at once, so every lookup after that returns a ready object. changeState
 * records the type, and getCurrentState reads it back. The other getters take an explicit type
 * instead. After destroy releases every renderer, the manager should no longer be used.
 */
package jp.co.galrotra.daction360s.renderer.GLRenderer.RecTypeState;

import android.content.Context;

import jp.co.galrotra.daction360s.renderer.Common.DC5000Constants;
import jp.co.galrotra.daction360s.renderer.GLRenderer.AngleCut.DC5000AngleCutCamera;
import jp.co.galrotra.daction360s.renderer.GLRenderer.AngleCut.DC5000AngleCutRenderer;
import jp.co.galrotra.daction360s.renderer.GLRenderer.DC5000GLSceneRender;
import jp.co.galrotra.daction360s.renderer.GLRenderer.Dual.DC5000DualSphereRenderer;
import jp.co.galrotra.daction360s.renderer.GLRenderer.LittlePlanet.DC5000LittlePlanetRenderer;
import jp.co.galrotra.daction360s.renderer.GLRenderer.PanoramaCut.DC5000PanoramaRenderer;
import jp.co.galrotra.daction360s.renderer.GLRenderer.TwinCut.DC5000TwinCutRenderer;
import jp.co.galrotra.daction360s.renderer.opengl.Quaternion;

import junit.framework.Assert;

/**
 * 表示するDC5000ViewTypeごとのレンダラーを一元管理する為のクラス
 */
public class DisplayViewTypeManager {

    // シーンの初期値
    private final static DC5000Constants.DC5000ViewType DEFAULT_TYPE = DC5000Constants.DC5000ViewType.TWIN_CUT;

    /**
     * Each field holds one renderer, and all of them are filled in settingGL during construction;
     * getState picks among them with a switch on the view type.
     */
    private DC5000GLSceneRender mDual;
    private DC5000GLSceneRender mRabbitHole;
    private DC5000GLSceneRender mAngle;
    private DC5000GLSceneRender mTwin;
    private DC5000GLSceneRender mPano;
    private DC5000GLSceneRender mLittlePlanet;

    /**
     * With no renderers created, a manager from this constructor would make every getter
     * dereference null, so callers must use the public constructor.
     */
    private DisplayViewTypeManager() {}

    /**
     * コンストラクタ
     * @param context　アプリのコンテキスト
     * @param texUnitNo GLのテクスチャユニット番号
     */
    public DisplayViewTypeManager(Context context, int texUnitNo) {
        // The current type starts as TWIN_CUT, so getCurrentState right after construction returns
        // mTwin.
        mCurrentType = DEFAULT_TYPE;
        settingGL(context, texUnitNo);
    }

    /**
     * 指定した種類のシーンを取得する
     * @param viewType 　取得するシーンの種類
     * @return viewTypeに対応したシーン
     */
    private DC5000GLSceneRender getState(DC5000Constants.DC5000ViewType viewType){
        // CIRCLE_IN maps to the Dual sphere renderer, and RABBIT_HOLE to a second little-planet
        // instance; a null viewType throws NullPointerException at the switch itself.
        switch(viewType) {
            case TWIN_CUT:
                return mTwin;
            case CIRCLE_IN:
                return mDual;
            case PANORAMA_CUT:
                return mPano;
            case ANGLE_CUT:
                return mAngle;
            case LITTLE_PLANET:
                return mLittlePlanet;
            case RABBIT_HOLE:
                return mRabbitHole;
            default:
                // Assert.fail throws AssertionFailedError, so the null return after it is not
                // reached in practice.
                Assert.fail("不正なDC5000ViewTypeです");
                return null;
        }
    }

    /**
     * 各レンダラーを生成して設定する
     * @param context 　アプリのコンテキスト
     * @param texUnitNo GLのテクスチャユニット番号
     */
    private void settingGL(Context context, int texUnitNo){
        // 角度変換レンダラーの設定
        mAngle = new DC5000AngleCutRenderer();
        // Every renderer gets the same texture unit number, and it is set before settingScene for
        // each one.
        mAngle.setTextureUnitNo(texUnitNo);
        mAngle.settingScene(context);
        // パノラマカットレンダラーの設定
        mPano = new DC5000PanoramaRenderer();
        mPano.setTextureUnitNo(texUnitNo);
        mPano.settingScene(context);
        // Dualモードレンダラーの設定
        mDual = new DC5000DualSphereRenderer();
        mDual.setTextureUnitNo(texUnitNo);
        mDual.settingScene(context);
        // Twinカットレンダラーの設定
        mTwin = new DC5000TwinCutRenderer();
        mTwin.setTextureUnitNo(texUnitNo);
        mTwin.settingScene(context);
        // リトルプラネットカットレンダラーの設定
        mLittlePlanet = new DC5000LittlePlanetRenderer();
        mLittlePlanet.setTextureUnitNo(texUnitNo);
        mLittlePlanet.settingScene(context);
        // Rabbit holeカットレンダラーの設定
        mRabbitHole = new DC5000LittlePlanetRenderer();
        mRabbitHole.setTextureUnitNo(texUnitNo);
        mRabbitHole.settingScene(context);
        mRabbitHole.setReverse(true);
    }

    /**
     * 表示するGL仮想カメラのステートを変化させる
     * @param recType 変化させる仮想カメラの種類
     * @return recTypeに対応した仮想カメラ
     */
    public DC5000GLSceneRender changeState(DC5000Constants.DC5000ViewType recType){
        // The new type is stored first, then looked up, so getCurrentState keeps returning this
        // renderer until the next change.
        mCurrentType = recType;
        return getState(mCurrentType);
    }

    /**
     * Releases all six renderers; any later getter would hand back a destroyed renderer.
     */
    public void destroy(){
        mPano.destroy();
        mAngle.destroy();
        mDual.destroy();
        mTwin.destroy();
        mLittlePlanet.destroy();
        mRabbitHole.destroy();
    }

    // 現在のGLカメラの種類
    private DC5000Constants.DC5000ViewType mCurrentType;


    /**
     * @return 現在のGLカメラを返す
     */
    public DC5000GLSceneRender getCurrentState(){
        // The lookup runs on every call rather than being cached, so it always matches the latest
        // changeState.
        return getState(mCurrentType);
    }

    public DC5000Constants.DC5000ViewType getCurrentType(){
        return mCurrentType;
    }

    /**
     * 指定した仮想カメラのクォータニオンを取得する
     * @param recType 取得する仮想カメラのタイプ
     * @return 仮想カメラのクォータニオン
     */
    public Quaternion getQuaternion(DC5000Constants.DC5000ViewType recType) {
        // The given type is looked up, not the current one, so the camera of a renderer that is
        // not on screen can be read.
        return getState(recType).getQuaternion();
    }

    /**
     * 指定した仮想カメラの倍率を取得する
     * @param recType 取得する仮想カメラのタイプ
     * @return 仮想カメラの倍率
     */
    public float getScale(DC5000Constants.DC5000ViewType recType) {
        // Like getQuaternion, this reads the scale of the requested renderer, whatever the current
        // type is.
        return getState(recType).getScale();
    }

    /**
     * 角度変換カメラの対角画角を設定する
     * @param diagonalAngle 対角画角
     */
    public void setAngleCutDiagonalAngle(float diagonalAngle){
        ((DC5000AngleCutRenderer)mAngle).setDiagonalAngle(diagonalAngle);
    }

    /**
     * @param listener 角度変換カメラのリスナー
     */
    public void setListener(DC5000AngleCutCamera.OnListener listener){
        ((DC5000AngleCutRenderer)mAngle).setListener(listener);
    }


}
