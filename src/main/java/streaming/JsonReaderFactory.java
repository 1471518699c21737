/*
 * Wraps one reusable Jackson JsonFactory and builds a JsonReader over a parser for each input
 * stream.
 */
package streaming;

import java.io.IOException;
import java.io.InputStream;

import com.fasterxml.jackson.core.JsonFactory;

import parsing.JsonReader;

/** Jackson's JsonFactory making GeoJSON readers over streams. */
public final class JsonReaderFactory {
    /**
     * One factory is shared by every reader this object creates.
     */
    private final JsonFactory factory = new JsonFactory();

    public JsonReader createReader(InputStream in) throws IOException {
        // createParser can throw IOException on reading the start of the stream.
        return new JsonReader(factory.createParser(in));
    }
}
