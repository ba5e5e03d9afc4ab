/*
 * Builds status payloads byte by byte and reads them through XCCamStatusMsg's getters, checking
 * each field's offset and the length rules. A 95-byte payload is accepted without its optional
 * last bytes, and a 94-byte one is refused.
 */
package jp.co.galrotra.daction360s.util.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.ByteBuffer;

import junit.framework.AssertionFailedError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The status datagram payload that the app follows the camera's state by. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XCCamStatusMsgTest {

    @Test
    public void readsTheFieldsAtTheirOffsets() {
        // 98 bytes, the length that also carries the optional bytes at 96 and 97; putInt writes
        // big-endian.
        ByteBuffer payload = ByteBuffer.allocate(98);
        payload.put(0, (byte) 8).put(1, (byte) 5);
        // Bit 1 of the int at offset 8 (0b10) is the bit read as high temperature.
        payload.putInt(8, 0b10);            // high temperature
        payload.putInt(16, 3600);           // remaining seconds
        payload.putInt(52, 123456);         // play position
        payload.put(56, (byte) 0);          // no SD card
        // Offset 92 holds the orientation and 94 the GPS state; 96 holds the operation mode, and a
        // 1 at 97 makes isEnableWifiCommand read false.
        payload.put(92, (byte) 6).put(94, (byte) 1).put(96, (byte) 2).put(97, (byte) 1);

        XCCamStatusMsg msg = new XCCamStatusMsg(payload.array());

        assertEquals(8, msg.getCameraStatus());
        assertEquals(5, msg.getBatteryLevel());
        assertTrue(msg.isHighTemperature());
        assertEquals(3600, msg.getRemainTime());
        assertEquals(123456, msg.getDisplayMovieTime());
        assertTrue(msg.isSDCardEmpty());
        assertEquals(6, msg.getOrientation());
        assertTrue(msg.isGpsPositioningStatusEnabled());
        assertEquals(2, msg.getOperationMode());
        assertFalse(msg.isEnableWifiCommand());
    }

    @Test
    public void optionalBytesAbsentAndShortPayloadRefused() {
        // With 95 bytes, offsets 96 and 97 are absent, so the operation mode falls back to -1 and
        // the Wi-Fi command reads as enabled.
        XCCamStatusMsg msg = new XCCamStatusMsg(new byte[95]);
        assertEquals(-1, msg.getOperationMode());
        assertTrue(msg.isEnableWifiCommand());
        try {
            // The constructor refuses a 94-byte payload with junit.framework's
            // AssertionFailedError, which is the type caught below.
            new XCCamStatusMsg(new byte[94]);
            fail("a 94-byte payload must be refused");
        } catch (AssertionFailedError expected) {
        }
    }
}
