/*
 * Holds the Dual and center StabilizationSurfaceTexture objects together as one immutable pair,
 * set once in the constructor and read back through two accessors.
 */
package jp.co.galrotra.daction360s.renderer.GLRenderer.RecTypeState;

import jp.co.galrotra.daction360s.renderer.VideoPlayer.StabilizationSurfaceTexture;

/**
 * Dual用とセンター用の
 *  StabilizationSurfaceTextureを組で管理するクラス
 */
public class StabilizationTextureTuple {
    /**
     * Hidden so that a pair is only ever made with both textures given.
     */
    private StabilizationTextureTuple(){}

    public StabilizationTextureTuple(StabilizationSurfaceTexture dual, StabilizationSurfaceTexture center){
        dualTex = dual;
        centerTex = center;
    }

    public StabilizationSurfaceTexture centerTexture(){return centerTex;}
    public StabilizationSurfaceTexture dualTexture(){return dualTex;}

    /**
     * These are assigned only in the constructor and have no setters, so the pair never changes
     * after it is built.
     */
    private StabilizationSurfaceTexture dualTex;
    private StabilizationSurfaceTexture centerTex;

}
