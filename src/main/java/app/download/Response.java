package app.download;

import f.m0;
import f.o0_2;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Closeable, so callers can hold it in try-with-resources.
 */
public interface Response extends Closeable {
    boolean isSuccessful();

    @o0_2 String getContentType();

    @o0_2 String getFileName();

    @m0 InputStream openStream() throws IOException;
}
