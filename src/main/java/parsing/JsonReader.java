/*
 * Lets Esri's geometry importer read tokens from a Jackson parser. As an AutoCloseable, it closes
 * that parser at the end of a try-with-resources block.
 */
package parsing;

import java.io.IOException;

import com.esri.core.geometry.JsonParserReader;
import com.fasterxml.jackson.core.JsonParser;

/** Esri's Jackson-backed JSON token reader (what OperatorImportFromGeoJson reads), closable. */
public final class JsonReader extends JsonParserReader implements AutoCloseable {
    private final JsonParser parser;

    public JsonReader(JsonParser parser) {
        super(parser);
        this.parser = parser;
    }

    @Override
    public void close() throws IOException {
        parser.close();
    }
}
