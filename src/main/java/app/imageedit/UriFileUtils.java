/*
 * Turns content, document and file Uris into filesystem paths, copying the data into the app cache
 * when no path is found, and adds small file, stream, asset and bitmap I/O helpers. getPathOrCopy
 * first tries getPathFromUri, which checks toLocalPath for known path prefixes, then branches on
 * the document provider authority and queries the _data column through getDataColumn. For download
 * documents with no _data path, getDisplayName, createUniqueFile and getDocumentsCacheDir choose a
 * fresh cache file, and copyUriToFile fills it. Several helpers report failure by printing the
 * exception and returning null or false instead of throwing.
 */
package app.imageedit;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import kotlin.text.Charsets;

public class UriFileUtils {
    /**
     * Prefixes that toLocalPath recognises.
     */
    public static final String EMULATED_STORAGE_ROOT = "/storage/emulated/0";
    public static final String LENOVO_ROOT_PATH = "/root_path";
    public static final String LENOVO_ROOT_URI = "content://com.lenovo.FileBrowser.FileProvider/root_path";
    public static final String RAW_DOCUMENT_PREFIX = "/document/raw:";

    /**
     * Returns paths that already point at a file location and strips the other known prefixes;
     * anything else gives an empty string, which getPathFromUri treats as unresolved. Example:
     * /document/raw:/storage/emulated/0/Download/a.jpg becomes /storage/emulated/0/Download/a.jpg,
     * while a path under /storage/emulated/0 is returned as is.
     */
    public static String toLocalPath(String uriPath) {
        if (uriPath.startsWith(EMULATED_STORAGE_ROOT)) {
            return uriPath;
        }
        if (uriPath.startsWith(LENOVO_ROOT_URI)) {
            return uriPath.replace(LENOVO_ROOT_URI, "");
        }
        if (uriPath.startsWith(LENOVO_ROOT_PATH)) {
            return uriPath.replace(LENOVO_ROOT_PATH, "");
        }
        return uriPath.startsWith(RAW_DOCUMENT_PREFIX) ? uriPath.replace(RAW_DOCUMENT_PREFIX, "") : "";
    }

    @TargetApi(19)
    public static String getPathFromUri(Context context, Uri uri) {
        String path = toLocalPath(uri.getPath());
        // A non-empty result from the prefix check is returned before any provider lookup.
        if (!TextUtils.isEmpty(toLocalPath(uri.getPath()))) {
            return path;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String[] split;
            if (isExternalStorageDocument(uri)) {
                // Document ids here have the form volume:relative path. For example,
                // primary:DCIM/a.jpg resolves to the external storage directory plus /DCIM/a.jpg.
                split = DocumentsContract.getDocumentId(uri).split(":");
                String type = split[0];
                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                // For any other volume, the root comes from the second external media dir, cut at
                // Android. For example, /storage/1234-ABCD/Android/media/pkg gives
                // /storage/1234-ABCD/ plus the relative part. With only one media dir the result
                // is an empty string.
                File[] list = context.getExternalMediaDirs();
                if (list.length > 1) {
                    String root = list[1].getAbsolutePath();
                    root = root.substring(0, root.indexOf("Android")) + split[1];
                    return root;
                }
                return "";
            } else if (isDownloadsDocument(uri)) {
                String id = DocumentsContract.getDocumentId(uri);
                // A raw: id already holds a path, so the four-character prefix is dropped.
                if (id != null && id.startsWith("raw:")) {
                    return id.substring(4);
                }
                // Both download tables are tried in order, and the first non-null _data value
                // wins.
                Uri[] contentUris = new Uri[]{
                        Uri.parse("content://downloads/public_downloads"),
                        Uri.parse("content://downloads/my_downloads"),
                };
                String result;
                for (Uri contentUri : contentUris) {
                    // Long.valueOf sits inside the try, so a non-numeric id such as "msf:42"
                    // skips the lookup and falls through to the copy below.
                    try {
                        Uri uri2 = ContentUris.withAppendedId(contentUri, Long.valueOf(id));
                        result = getDataColumn(context, uri2, null, null);
                        if (result != null) {
                            return result;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // With no _data path, the content is copied into a uniquely named file in the
                // documents cache, and the copy's path is returned. If no file can be created,
                // control falls through to the final null.
                result = getDisplayName(context, uri);
                File file = createUniqueFile(result, getDocumentsCacheDir(context));
                if (file != null) {
                    path = file.getAbsolutePath();
                    copyUriToFile(context, uri, path);
                    return path;
                }
            } else if (isMediaDocument(uri)) {
                // Media ids look like image:42: the prefix picks the MediaStore table, and the
                // number is matched against _id.
                String[] split2 = DocumentsContract.getDocumentId(uri).split(":");
                Uri contentUri2 = null;
                String type2 = split2[0];
                if ("image".equals(type2)) {
                    contentUri2 = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type2)) {
                    contentUri2 = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type2)) {
                    contentUri2 = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                return getDataColumn(context, contentUri2, "_id=?", new String[]{split2[1]});
            }
        } else {
            // For Uris that are not documents, file Uris give their path directly and content Uris
            // are looked up by their _data column; other schemes give null.
            String scheme = uri.getScheme();
            if ("file".equalsIgnoreCase(scheme)) {
                return uri.getPath();
            }
            if ("content".equalsIgnoreCase(scheme)) {
                return getDataColumn(context, uri, null, null);
            }
        }
        return null;
    }

    /**
     * Reads the _data column of the first matching row. It gives null when the query returns no
     * cursor, no rows or throws an Exception. The cursor is closed on each path, and non-Exception
     * throwables are rethrown after closing.
     */
    public static String getDataColumn(Context context, Uri uri, String where, String[] params) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"_data"}, where, params, null);
            if (cursor != null && cursor.moveToFirst()) {
                String string = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                cursor.close();
                return string;
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return null;
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    @Nullable
    public static File createUniqueFile(@Nullable String name, File directory) {
        if (name == null) {
            return null;
        }
        // Only the last segment of name is kept, so directory parts in a display name are dropped.
        name = new File(name).getName();
        File myFile = new File(directory, name);
        if (myFile.exists()) {
            // lastIndexOf(46) looks for the '.' character. A dot at index 0 does not count as an
            // extension, so .nomedia becomes .nomedia(1).
            int index = name.lastIndexOf(46);
            String extension = "";
            if (index > 0) {
                String remaining = name.substring(0, index);
                String extension2 = name.substring(index);
                name = remaining;
                extension = extension2;
            }
            int index2 = 0;
            while (myFile.exists()) {
                index2++;
                myFile = new File(directory, name + "(" + index2 + ")" + extension);
            }
        }
        try {
            if (myFile.createNewFile()) {
                return myFile;
            }
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getLastPathSegment(String path) {
        if (path == null) {
            return null;
        }
        // lastIndexOf(47) looks for '/'. With no slash it gives -1, so the whole string is
        // returned.
        return path.substring(path.lastIndexOf(47) + 1);
    }

    public static File getDocumentsCacheDir(@NonNull Context context) {
        // Uses a documents folder under the app cache, created on demand, and returns it either
        // way.
        File dir = new File(context.getCacheDir(), "documents");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static String getDisplayName(@NonNull Context context, Uri uri) {
        String displayName = null;
        // When the resolver has no MIME type for the Uri, the name comes from a resolved path or
        // else from the text after the last slash of the whole Uri. Otherwise it is read from the
        // _display_name column of the first row.
        if (context.getContentResolver().getType(uri) == null) {
            String path = getPathFromUri(context, uri);
            if (path == null) {
                displayName = getLastPathSegment(uri.toString());
            } else {
                displayName = new File(path).getName();
            }
        } else {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                int column = cursor.getColumnIndex("_display_name");
                cursor.moveToFirst();
                displayName = cursor.getString(column);
                cursor.close();
            }
        }
        return displayName;
    }

    /**
     * Streams the Uri's content into dest in 1024-byte chunks, truncating any existing file.
     * IOExceptions are printed and not rethrown, and nothing is returned. Other throwables are
     * rethrown after both streams are closed.
     */
    public static void copyUriToFile(Context context, Uri uri, String dest) {
        InputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            out = new BufferedOutputStream(new FileOutputStream(dest, false));
            byte[] buf = new byte[1024];
            int len = in.read(buf);
            while (len != -1) {
                out.write(buf, 0, len);
                len = in.read(buf);
            }
            try {
                in.close();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
        } catch (Throwable th) {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
            throw th;
        }
    }

    public static boolean fileExists(String filePath) {
        return new File(filePath).exists();
    }

    /**
     * Copies until end of stream, flushing after each 2048-byte chunk, and closes both streams
     * only when the copy succeeds. An IOException gives false.
     */
    public static boolean copyStream(InputStream _in, OutputStream _out) {
        int len;
        byte[] buffer = new byte[2048];
        try {
            while (true) {
                len = _in.read(buffer);
                if (len == -1) {
                    break;
                }
                _out.write(buffer, 0, len);
                _out.flush();
            }
            _out.close();
            _in.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Overwrites outPath with the rest of in, using a 5120-byte buffer. It closes the output but
     * not in, and any IOException reaches the caller, so true is the only value returned.
     */
    public static boolean copyStreamToFile(final FileInputStream in, final String outPath) throws IOException {
        FileOutputStream out = new FileOutputStream(outPath);
        byte[] buffer = new byte[5120];
        while (true) {
            int byteCount = in.read(buffer);
            if (byteCount == -1) {
                out.flush();
                out.close();
                return true;
            }
            out.write(buffer, 0, byteCount);
        }
    }

    public static boolean writeStringToFile(Context context, String path, String text) {
        try {
            // Overwrites the file, and getBytes encodes with the platform default charset.
            FileOutputStream out = new FileOutputStream(new File(path));
            out.write(text.getBytes());
            out.flush();
            out.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }

    public static boolean writeInternalFile(Context context, String json, String filename) throws IOException {
        String str = json;
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        // MODE_PRIVATE replaces any existing file. Null or empty json
        // writes nothing and returns false.
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE));
        outputStreamWriter.write(str);
        outputStreamWriter.flush();
        outputStreamWriter.close();
        return true;
    }

    public static String readInternalFile(Context context, String filename) throws IOException {
        // openFileInput reads from the app's private files directory and throws
        // FileNotFoundException when the file does not exist.
        InputStream inputStream = context.openFileInput(filename);
        if (inputStream == null) {
            return "";
        }
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        StringBuilder builder = new StringBuilder();
        while (true) {
            String readString = bufferedReader.readLine();
            if (readString != null) {
                // Every line, the last one included, gets a \r\n ending. So a file holding a and b
                // on separate lines reads back as a\r\nb\r\n, whatever its original line breaks
                // were.
                builder.append(readString).append("\r\n");
            } else {
                inputStream.close();
                return builder.toString();
            }
        }
    }

    public static String readAsset(Context context, String name) {
        try {
            InputStream inputStream = context.getAssets().open(name);
            // The buffer is sized from available() and filled by a single read, then decoded as
            // UTF-8. An IOException gives null.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            return new String(buffer, Charsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean saveBitmapAsJpeg(Bitmap bmp, String outPath) {
        try (FileOutputStream out = new FileOutputStream(outPath)) {
            // Writes at quality 100 and syncs the file descriptor so the data reaches storage
            // before true is returned. Any exception gives false.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.getFD().sync();
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean saveBitmap(Bitmap bmp, String path, Bitmap.CompressFormat format) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Same steps as saveBitmapAsJpeg but with the caller's format; lossless formats such
            // as PNG ignore the quality value.
            bmp.compress(format, 100, out);
            out.getFD().sync();
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the path from getPathFromUri when one is found; otherwise it copies the content to
     * temp_img.jpg in the cache directory. That name is fixed, so each fallback call overwrites
     * the last copy, and a path returned earlier then points at the new data. Any exception gives
     * null.
     */
    public static String getPathOrCopy(Context context, Uri imageUri) {
        String path = getPathFromUri(context, imageUri);
        if (path != null) {
            return path;
        }
        FileInputStream fis = null;
        try {
            FileDescriptor fileDescriptor = context.getContentResolver().openFileDescriptor(imageUri, "r").getFileDescriptor();
            fis = new FileInputStream(fileDescriptor);
            File f = new File(context.getCacheDir(), "temp_img.jpg");
            copyStreamToFile(fis, f.getAbsolutePath());
            return f.getAbsolutePath();
        } catch (Exception e) {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            return null;
        }
    }
}
