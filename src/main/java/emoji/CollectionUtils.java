/*
 * Searches an OpenType font's table directory for the 'meta' table and returns a slice covering
 * its emoji data map. Throws IOException when no such entry is found.
 */
package emoji;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;

/** androidx.emoji2 MetadataListReader: finds the emoji metadata in an OpenType font. */
public final class CollectionUtils {
    /** The 'Emji' (or old 'emji') entry of the font's 'meta' table. */
    public static ByteBuffer readMetadata(MappedByteBuffer font) throws IOException {
        // Works on a big-endian duplicate, so the caller's buffer keeps its own position, limit
        // and byte order.
        ByteBuffer buffer = font.duplicate().order(ByteOrder.BIG_ENDIAN);
        int tableCount = buffer.getShort(4) & 0xFFFF;
        // The table count sits at byte 4. Directory entries start at byte 12 and take 16 bytes
        // each, and at most 100 of them are checked.
        for (int i = 0; i < tableCount && i < 100; i++) {
            int table = 12 + 16 * i;
            if (buffer.getInt(table) != 0x6D657461) { // 'meta'
                continue;
            }
            int meta = buffer.getInt(table + 8);
            int mapCount = buffer.getInt(meta + 12);
            for (int j = 0; j < mapCount; j++) {
                int map = meta + 16 + 12 * j;
                int tag = buffer.getInt(map);
                if (tag == 0x456D6A69 || tag == 0x656D6A69) { // 'Emji', 'emji'
                    // The data offset counts from the start of the meta table. Setting position
                    // and limit bounds that range, so slice() returns exactly it.
                    buffer.position(meta + buffer.getInt(map + 4));
                    buffer.limit(buffer.position() + buffer.getInt(map + 8));
                    return buffer.slice();
                }
            }
        }
        throw new IOException("Cannot read metadata.");
    }
}
