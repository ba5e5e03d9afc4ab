/*
 * Chooses which mp4parser chunk-offset box to build, the 64-bit one or the static 32-bit one, from
 * a single flag.
 */
package jp.co.galrotra.daction360s.util.movedit;

import com.coremedia.iso.boxes.ChunkOffset64BitBox;
import com.coremedia.iso.boxes.ChunkOffsetBox;
import com.coremedia.iso.boxes.StaticChunkOffsetBox;

public class ChunkOffsetBoxFactory {

    /**
     * Use the 64-bit variant when chunk offsets may exceed the range a 32-bit offset can hold.
     */
    protected static ChunkOffsetBox createChunkOffsetBox(boolean is64Bit) {
        if (is64Bit) {
            return new ChunkOffset64BitBox();
        } else {
            return new StaticChunkOffsetBox();
        }
    }
}
