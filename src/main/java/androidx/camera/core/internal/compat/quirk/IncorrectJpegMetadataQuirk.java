/*
 * Repairs JPEG bytes taken from an image's first plane on devices matched by a brand string and a
 * set of upper-cased device codes. getCorrectedJpegBytes copies the buffer and asks hasStartOfScan
 * whether walking the marker segments reaches a scan. If it does, the bytes from offset 0 to the
 * buffer limit are returned. If not, findStartOfImageOffset looks for a later start-of-image
 * marker and the copy starts there.
 */
package androidx.camera.core.internal.compat.quirk;

import android.os.Build;

import androidx.camera.core.ImageProxy;
import androidx.camera.core.impl.Quirk;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class IncorrectJpegMetadataQuirk implements Quirk {

    public static final Set affectedDevices = new HashSet<>(Arrays.asList("A24", "BEYOND0", "BEYOND2"));

    public static boolean isSamsungAffected() {
        return "Samsung".equalsIgnoreCase(Build.BRAND) && affectedDevices.contains(Build.DEVICE.toUpperCase(Locale.US));
    }

    public static boolean isAffected() {
        return isSamsungAffected();
    }

    // Walks the JPEG marker segments after SOI looking for the start-of-scan marker (0xFFDA).
    public final boolean hasStartOfScan(byte[] bytes) {
        // Starts past the two SOI bytes and needs four bytes in hand, the marker plus its length
        // field.
        int offset = 2;
        while (offset + 4 <= bytes.length) {
            // A byte other than 0xFF where a marker should be means the segment chain is broken,
            // so the walk stops.
            if ((bytes[offset] & 0xFF) != 0xFF) {
                break;
            }

            if ((bytes[offset] & 0xFF) == 0xFF && (bytes[offset + 1] & 0xFF) == 0xDA) {
                return true;
            }

            // The big-endian length counts its own two bytes but not the marker. Example: FF E0 00
            // 10 at offset 2 moves the offset to 2 + 2 + 16 = 20.
            int segmentHeader = ((bytes[offset + 2] & 0xFF) << 8) | (bytes[offset + 3] & 0xFF);
            offset += 2 + segmentHeader;
        }

        return false;
    }

    // Searches for a second start-of-image marker (0xFFD8) past the first one.
    public final int findStartOfImageOffset(byte[] bytes) {
        // Starting at 2 keeps the leading SOI at offset 0 from matching.
        int i = 2;
        while (i + 1 < bytes.length) {
            if ((bytes[i] & 0xFF) == 0xFF && (bytes[i + 1] & 0xFF) == 0xD8) {
                return i;
            }
            i++;
        }

        return -1;
    }

    public byte[] getCorrectedJpegBytes(ImageProxy imageProxy) {
        ImageProxy.PlaneProxy[] planes = imageProxy.getPlanes();
        ByteBuffer buffer = planes[0].getBuffer();

        // Sized by capacity, while the returned range ends at the limit.
        byte[] imageData = new byte[buffer.capacity()];
        buffer.rewind();
        buffer.get(imageData);

        // Stays 0 when a scan is found, so the copy runs from offset 0 to the limit.
        int sois = 0;
        if (!hasStartOfScan(imageData)) {
            sois = findStartOfImageOffset(imageData);
            if (sois == -1) {
                return imageData;
            }
        }

        return Arrays.copyOfRange(imageData, sois, buffer.limit());
    }
}
