/*
 * Checks IncorrectJpegMetadataQuirk on two counts: which Robolectric device builds it flags, and
 * how it trims JPEG bytes read from a single-plane image.
 */
package androidx.camera.core.internal.compat.quirk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.camera.core.ImageProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class IncorrectJpegMetadataQuirkTest {
    /**
     * Takes int literals so values such as 0xFF can be written; the cast stores values over 127 as
     * negative bytes.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    private static byte[] corrected(byte[] data) {
        // Builds an image with one plane whose buffer wraps data without copying, which is the
        // input getCorrectedJpegBytes reads.
        ImageProxy.PlaneProxy plane = () -> ByteBuffer.wrap(data);
        ImageProxy image = () -> new ImageProxy.PlaneProxy[]{plane};
        return new IncorrectJpegMetadataQuirk().getCorrectedJpegBytes(image);
    }

    @Test
    public void onlyListedSamsungDevicesAreAffected() {
        // ShadowBuild changes the Build fields the quirk reads, so brand "samsung" with device
        // "a24" is flagged and "a52" is not.
        ShadowBuild.setBrand("samsung");
        ShadowBuild.setDevice("a24");
        assertTrue(IncorrectJpegMetadataQuirk.isAffected());
        ShadowBuild.setDevice("a52");
        assertFalse(IncorrectJpegMetadataQuirk.isAffected());
    }

    @Test
    public void correctedBytesStartAtTheRealImage() {
        // SOI, APP0 of length 4, then SOS: already a parsable JPEG
        byte[] good = bytes(0xFF, 0xD8, 0xFF, 0xE0, 0x00, 0x04, 0x01, 0x02, 0xFF, 0xDA, 0x00);
        assertArrayEquals(good, corrected(good));

        // bad data before a second SOI: cut to it
        byte[] bad = bytes(0xFF, 0xD8, 0x12, 0x34, 0xFF, 0xD8, 0xFF, 0xDA);
        assertArrayEquals(bytes(0xFF, 0xD8, 0xFF, 0xDA), corrected(bad));

        // no scan and no second SOI: returned as it is
        byte[] none = bytes(0xFF, 0xD8, 0x12, 0x34, 0x56, 0xFF);
        assertArrayEquals(none, corrected(none));
    }
}
