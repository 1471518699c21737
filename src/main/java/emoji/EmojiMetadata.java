package emoji;

import android.graphics.Typeface;

import java.nio.ByteBuffer;

/** androidx.emoji2 MetadataRepo: the emoji typeface with the metadata read from its font. */
public final class EmojiMetadata {
    public final Typeface typeface;
    public final ByteBuffer metadata;

    public EmojiMetadata(Typeface typeface, ByteBuffer metadata) {
        this.typeface = typeface;
        this.metadata = metadata;
    }
}
