/*
 * Wraps the adapter Gson would otherwise use for each type in one that swallows read errors. The
 * delegate does the real parsing, and a value it can't parse is skipped and read as null, so the
 * enclosing object still parses. Writing passes straight through.
 */
package com.gallarix.auditsdk.data.net;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads the server's answers leniently: a value of an unexpected shape becomes null instead of
 * failing the whole answer.
 */
class SafeGsonTypeAdapterFactory implements TypeAdapterFactory {
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // getDelegateAdapter returns the next adapter after this factory, so the wrapper never
        // wraps itself.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                try {
                    return delegate.read(in);
                } catch (JsonParseException | IllegalStateException | NumberFormatException e) {
                    // Skipping consumes the bad value, so the reader stands at the next token for
                    // the enclosing adapter.
                    in.skipValue();
                    return null;
                }
            }
        };
    }
}
