/*
 * Reuses the little-planet stitching unchanged except for the reverse uniform, which it sets to -1
 * to give the rabbit-hole projection.
 */
package jp.co.galrotra.daction360s.util.movedit;

public class GlDC5000RabbitHoleStitchingFilter extends GlDC5000LittlePlanetStitchingFilter {

    @Override
    protected float getReverse() {
        // onDraw in the parent sends this value as the unifReverse uniform every frame.
        return -1.0f; // RabbitHole: -1.0f, LittlePlanet: 1.0
    }
}
