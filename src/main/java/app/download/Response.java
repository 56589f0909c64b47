/*
 * Describes a fetched result: a success flag, an optional content type and file name, and a body
 * stream; as a Closeable it fits try-with-resources.
 */
package app.download;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public interface Response extends Closeable {
    boolean isSuccessful();

    @Nullable String getContentType();

    @Nullable String getFileName();

    @NonNull InputStream openStream() throws IOException;
}
