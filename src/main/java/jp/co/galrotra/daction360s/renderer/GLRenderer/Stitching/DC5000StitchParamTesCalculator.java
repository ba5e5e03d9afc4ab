/*
 * Logs sample coordinates of the stitch mapping, so the numbers can be checked by hand against the
 * shader. The constructor runs xactiModel at once. It walks a 7-by-5 grid of normalized points and
 * turns each into a longitude and latitude, then into a direction vector. For each lens it then
 * finds the incidence angle, the image height from a degree-6 lens polynomial in millimeters, and
 * a pixel texture coordinate. iwamotoModel repeats the grid walk with an equidistant-height
 * formula instead of the polynomial.
 */
package jp.co.galrotra.daction360s.renderer.GLRenderer.Stitching;

import jp.co.galrotra.daction360s.util.CMLog;

/**
 * ステッチ処理の各座標の計算結果をログに出力して確認する為のデバッグツール
 */
public class DC5000StitchParamTesCalculator {


    /**
     * Log tag used for every line this class writes through CMLog.
     */
    private static final String TAG = "DC5000StitchParamTesCalculator";

    // CMOSセンサのピクセル数
    private static final int SENSOR_PIXEL_NUM = 3904;

    // CMOSセンサのピッチ(単位はmm)
    private static final float SENSOR_PIXEL_PITCH = 0.0012f;

    // レンズ特性から像高yを計算する為の係数
    private static final double LENS_FUNCTION_COEF1 = -3.39525849236013E-12;
    /**
     * Together these form a degree-6 polynomial with no constant term, so an angle of 0 gives a
     * height of 0; callers pass the angle in degrees.
     */
    private static final double LENS_FUNCTION_COEF2 = 1.04456080666625E-09;
    private static final double LENS_FUNCTION_COEF3 = -1.0956042734156E-07;
    private static final double LENS_FUNCTION_COEF4 = 4.4637730192143E-06;
    private static final double LENS_FUNCTION_COEF5 = -9.56726936465202E-05;
    private static final double LENS_FUNCTION_COEF6 = 0.0281181865574354;

    /**
     * Creating an instance logs 35 grid samples right away.
     */
    public DC5000StitchParamTesCalculator(){
        xactiModel();
    }

    /**
     * Pixels per millimeter at the given resolution: height / 3904 / 0.0012; for a height of 3904
     * that is about 833.33, and for 1952 about 416.67.
     */
    private float calcCoordinateTransCoef(int height){
        return (float)height / (float)SENSOR_PIXEL_NUM * (1f / SENSOR_PIXEL_PITCH);
    }

    /**
     * 入射角度thetaから像高yを算出する
     * @param theta 入射角度
     * @return 像高(単位はmmなので注意)
     */
    private double calcImageHeight(double theta){
        // Each power is computed separately with Math.pow; the result is in millimeters.
        return LENS_FUNCTION_COEF1 * Math.pow(theta, 6)
                + LENS_FUNCTION_COEF2 * Math.pow(theta, 5)
                + LENS_FUNCTION_COEF3 * Math.pow(theta, 4)
                + LENS_FUNCTION_COEF4 * Math.pow(theta, 3)
                + LENS_FUNCTION_COEF5 * Math.pow(theta, 2)
                + LENS_FUNCTION_COEF6 * theta;
    }

    private void calcImageHeightTable(){
        // Steps in tenths of a degree, so i from 0 to 1155 covers 0.0 to 115.5 degrees in 1156 log
        // lines.
        for(int i = 0; i <= 1155; i++) {
            CMLog.i(TAG, String.format("angle:%1.1f imageH:%1.5f", (float)i / 10f, calcImageHeight(((float)i / 10f))));
        }
    }

    /**
     * Uses an equidistant height model scaled by the field of view instead of the lens polynomial.
     * For example, at the grid center q=(0,0) the vector is (1,0,0), incidence[1]=acos(-1)=π, and
     * imageHeight = 2·(180/194)/2 ≈ 0.928.
     */
    private void iwamotoModel(){

        // 作図用の変数設定
        final int TRIANGLE_RESO_THETA = 6; // リング直径方向の解像度
        // With 4, i runs 0 to 4 and qCoord[1] takes -0.5, -0.25, 0, 0.25 and 0.5, so one row lies
        // exactly on latitude 0.
        final int TRIANGLE_RESO_PHI = 4;   // リング奥方向の解像度(偶数にする)
        final double CAMERA_DIAGONAL_FOVI = 194; // カメラの対角画角

        // 一部のみ作図のための変数設定
        double qCoord[] = new double[2];
        double eqiCoord[] = new double[2];
        double rCoord[] = new double[3];
        double sCoord[] = new double[2];
        double incidence[] = new double[2];
        double imageHeight;
        double texCoord[] = new double[2];
        for (int i = 0; i <= TRIANGLE_RESO_PHI; i++) {
            for (int j = 0; j <= TRIANGLE_RESO_THETA; j++) {

                // ①正規化座標の取得
                qCoord[0] = (float)j / TRIANGLE_RESO_THETA - 0.5f;
                qCoord[1] = (float)i / TRIANGLE_RESO_PHI - 0.5f;


                // ②等距離射影座標の取得
                eqiCoord[0] = 2.0 * Math.PI * qCoord[0];
                eqiCoord[1] = Math.PI * qCoord[1];


                // ③右レンズへの入射方向ベクトルの取得
                rCoord[0] = Math.cos(eqiCoord[1]) * Math.cos(eqiCoord[0]);
                rCoord[1] = Math.cos(eqiCoord[1]) * Math.sin(eqiCoord[0]);
                rCoord[2] = Math.sin(eqiCoord[1]);


                // ④始点座標の取得
                sCoord[0] = Math.atan2(rCoord[1], rCoord[0]);
                sCoord[1] = Math.asin(rCoord[2]);


                // ⑤入射角度の取得
                incidence[0] = Math.atan2(rCoord[2], -rCoord[1]);
                incidence[1] = Math.acos(-rCoord[0]);


                // ⑥像高yの取得
                imageHeight = incidence[1] / (Math.PI / 2.0) * (180.0 / CAMERA_DIAGONAL_FOVI) / 2.0;


                // ⑦テクスチャ座標の取得
                texCoord[0] = Math.cos(incidence[0]) * imageHeight;
                texCoord[1] = Math.sin(incidence[0]) * imageHeight;

                CMLog.i(TAG, " \n"
                                + String.format("nCoord(x,y):         (%1.5f, %1.5f)\n", qCoord[0], qCoord[1])
                                + String.format("eqiCoord(theta,phi): (%1.5f, %1.5f)\n", eqiCoord[0], eqiCoord[1])
                                + String.format("rCoord(x,y,z):       (%1.5f, %1.5f, %1.5f)\n", rCoord[0], rCoord[1], rCoord[2])
                                + String.format("sCoord(theta,phi):   (%1.5f, %1.5f)\n", sCoord[0], sCoord[1])
                                + String.format("incidence(theta,phi):(%1.5f, %1.5f)\n", incidence[0], incidence[1])
                                + String.format("imageHeight:         (%1.5f)\n", imageHeight)
                                + String.format("texCoord(u,v):       (%1.5f, %1.5f)\n", texCoord[0], texCoord[1])
                );
            }
        }

    }


    /**
     * Same grid as iwamotoModel, but the right lens looks along +z and the left lens along -z.
     * Heights come from the lens polynomial and are converted to pixels around the sensor center.
     */
    private void xactiModel(){

        // 作図用の変数設定
        final int TRIANGLE_RESO_THETA = 6;                      // リング直径方向の解像度
        final int TRIANGLE_RESO_PHI = 4;                        // リング奥方向の解像度(偶数にする)
        // 3904 * 0.5 = 1952, the pixel that an angle of 0 maps to.
        final float textureCenter = SENSOR_PIXEL_NUM * 0.5f;    // テクスチャの中心座標
        // With the full 3904 height this is 1/0.0012 ≈ 833.33 pixels per millimeter.
        final float coordinateTransCoef = calcCoordinateTransCoef(SENSOR_PIXEL_NUM);
        // With a value of 1 every product with this factor leaves the numbers unchanged.
        final double XI_TO_PHI = 1;                             // 立体の正射影ξを等距離射影φに近似するための補正係数

        // 左右一体型シェル用の変数
        float rotationM[] = {
                1f, 0f , 0f,
                0f, 1f , 0f,
                0f, 0f , 1f
        };
        // Together with the identity rotation above, this zero translation makes the left-lens
        // vector equal to the right-lens vector.
        float translationV[] = {
                0f,
                0f,
                0f
        };

        // 一部のみ作図のための変数設定
        double qCoord[] = new double[2];
        double eqiCoord[] = new double[2];
        double rCoord[] = new double[3];
        double thetaForRightLens;
        double heightForRightLens;
        double texCoordForRightLens[] = new double[2];
        double thetaForLeftLens;
        double heightForLeftLens;
        double texCoordForLeftLens[] = new double[2];
        for (int i = 0; i <= TRIANGLE_RESO_PHI; i++) {
            for (int j = 0; j <= TRIANGLE_RESO_THETA; j++) {

                // ①正規化座標の取得
                qCoord[0] = (float)j / TRIANGLE_RESO_THETA - 0.5f;
                qCoord[1] = (float)i / TRIANGLE_RESO_PHI - 0.5f;


                // ②等距離射影座標の取得
                eqiCoord[0] = 2.0 * Math.PI * qCoord[0];
                eqiCoord[1] = Math.PI * qCoord[1];


                // ③右レンズへの入射方向ベクトルの取得
                rCoord[0] = XI_TO_PHI * Math.cos(eqiCoord[1]) * Math.sin(eqiCoord[0]);
                rCoord[1] = XI_TO_PHI * Math.sin(eqiCoord[1]);
                rCoord[2] = XI_TO_PHI * Math.cos(eqiCoord[1]) * Math.cos(eqiCoord[0]);
                // The length is 1 while XI_TO_PHI is 1; dividing by it keeps the later steps
                // correct if the factor changes.
                double vr = Math.sqrt(Math.pow(rCoord[0], 2) + Math.pow(rCoord[1], 2) + Math.pow(rCoord[2], 2));


                // ④右レンズへの入射角度の取得
                thetaForRightLens = XI_TO_PHI * Math.acos(rCoord[2] / vr);


                // ⑤右レンズでの像高yの取得(mm)
                heightForRightLens = calcImageHeight(Math.toDegrees(thetaForRightLens));


                // ⑥右レンズでのテクスチャ座標の取得
                texCoordForRightLens[0] = (rCoord[0] / vr) * heightForRightLens * coordinateTransCoef + textureCenter;
                texCoordForRightLens[1] = (rCoord[1] / vr) * heightForRightLens * coordinateTransCoef + textureCenter;


                // ⑦左レンズへの入射方向ベクトルの矯正
                double lCoord00 = rotationM[0] * rCoord[0] + rotationM[1] * rCoord[1] + rotationM[2] * rCoord[2] + translationV[0];
                double lCoord01 = rotationM[3] * rCoord[0] + rotationM[4] * rCoord[1] + rotationM[5] * rCoord[2] + translationV[1];
                double lCoord02 = rotationM[6] * rCoord[0] + rotationM[7] * rCoord[1] + rotationM[8] * rCoord[2] + translationV[2];
                double vl = Math.sqrt(Math.pow(lCoord00, 2) + Math.pow(lCoord01, 2) + Math.pow(lCoord02, 2));


                // ⑧左レンズへの入射角度の取得
                thetaForLeftLens = Math.acos(-lCoord02 / vl) * XI_TO_PHI;


                // ⑨左レンズでの像高yの取得(mm)
                heightForLeftLens = calcImageHeight(Math.toDegrees(thetaForLeftLens));


                // ⑩左レンズでのテクスチャ座標の取得
                texCoordForLeftLens[0] = (-lCoord00 / vl) * heightForLeftLens * coordinateTransCoef + textureCenter;
                texCoordForLeftLens[1] = (lCoord01 / vl) * heightForLeftLens * coordinateTransCoef + textureCenter;

                // One multi-line log entry per grid point, holding both lenses' results.
                CMLog.i(TAG, " \n"
                                + String.format("nCoord(x,y):         (%1.5f, %1.5f)\n", qCoord[0], qCoord[1])
                                + String.format("eqiCoord(theta,phi): (%1.5f, %1.5f)\n", eqiCoord[0], eqiCoord[1])
                                + String.format("rCoord(x,y,z):       (%1.5f, %1.5f, %1.5f)\n", rCoord[0], rCoord[1], rCoord[2])
                                + String.format("Rincidence(theta):    (%1.5f)\n", thetaForRightLens)
                                + String.format("RimageHeight:         (%1.5f)\n", heightForRightLens)
                                + String.format("RtexCoord(u,v):       (%1.5f, %1.5f)\n", texCoordForRightLens[0], texCoordForRightLens[1])
                                + String.format("Lincidence(theta):    (%1.5f)\n", thetaForLeftLens)
                                + String.format("LimageHeight:         (%1.5f)\n", heightForLeftLens)
                                + String.format("LtexCoord(u,v):       (%1.5f, %1.5f)\n", texCoordForLeftLens[0], texCoordForLeftLens[1])
                );
            }
        }
    }

}
