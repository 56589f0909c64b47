/*
 * Copies files and zip archives between app storage and shared storage. copyFileToUri streams a
 * local file into a content URI. createDownloadUri inserts a pending MediaStore Downloads entry
 * that can serve as such a target URI. unzip walks an archive entry by entry and hands each file
 * entry to writeStreamToFile, which drains the stream's current entry into a file on disk.
 */
package app.media2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    /**
     * Chunk size for writeStreamToFile; each read copies at most this many bytes.
     */
    public static final int BUFFER_SIZE = 4096;

    /**
     * Returns true only after the whole file has been written and flushed. A missing file, a URI
     * that cannot be opened or any I/O error prints the trace and returns false.
     */
    public static boolean copyFileToUri(Context context, Uri uri, File file) {
        ContentResolver contentResolver = context.getContentResolver();
        try (OutputStream os = contentResolver.openOutputStream(uri, "w");
             FileInputStream fis = new FileInputStream(file)) {

            // At least one byte, so that reading an empty file reaches the end of the stream
            int byteCounts = (int) Math.max(file.length(), 1);
            // The buffer matches the file size, so a typical file is copied in one read. The loop
            // still continues until read returns -1, in case fewer bytes arrive per call. Example:
            // a 10-byte file reads 10 bytes, then -1.
            byte[] buffers = new byte[byteCounts];
            byte[] number = new byte[byteCounts];
            int i;
            do {
                i = fis.read(buffers, 0, byteCounts);
                if (i != -1) {
                    os.write(buffers, 0, i);
                }
            } while (i != -1);

            os.flush();
            os.close();
            fis.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Inserts a MediaStore row for a file named abc.zip under Downloads/Test zip and returns its
     * URI. DATE_ADDED is stored in seconds, hence the division by 1000. IS_PENDING 1 marks the
     * entry as still being written.
     */
    public static Uri createDownloadUri(Context context) {
        String fileName = "abc.zip";
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                Environment.DIRECTORY_DOWNLOADS + File.separator + "Test zip" + File.separator);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "application/*");
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        Uri uri = MediaStore.Files.getContentUri("external");
        return context.getContentResolver().insert(uri, values);
    }

    /**
     * Reads the zip stream's current entry until it reports the end of that entry, so the caller
     * must first position the stream with getNextEntry. The output file is closed even when a read
     * or write throws.
     */
    public static void writeStreamToFile(ZipInputStream zipIn, String filePath) throws IOException {
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));
        try {
            byte[] bytesIn = new byte[BUFFER_SIZE];
            int read;
            while ((read = zipIn.read(bytesIn)) != -1) {
                bos.write(bytesIn, 0, read);
            }
        } finally {
            bos.close();
        }
    }

    /**
     * Creates the destination directory if it is absent, one level only through mkdir, and then
     * extracts each entry beneath it.
     */
    public static void unzip(String zipFilePath, String destDirectory) throws Exception {
        File destDir = new File(destDirectory);
        if (!destDir.exists()) {
            destDir.mkdir();
        }
        String destCanonicalPath = destDir.getCanonicalPath();
        ZipInputStream
                zipIn = new ZipInputStream(new FileInputStream(zipFilePath));
        try {
        ZipEntry entry = zipIn.getNextEntry();
        // iterates over entries in the zip file
        while (entry != null) {
            String filePath = destDirectory + File.separator + entry.getName();
            String canonicalPath = new File(destDirectory, entry.getName()).getCanonicalPath();
            // Each entry name is resolved to a canonical path, which must equal the destination or
            // lie inside it; otherwise extraction stops with an exception. Example: an entry named
            // ../x.txt resolves to the destination's parent and is rejected before anything is
            // written for it. Entries extracted before it stay on disk.
            if (!canonicalPath.equals(destCanonicalPath)
                    && !canonicalPath.startsWith(destCanonicalPath + File.separator)) {
                throw new Exception(String.format("Found Zip Path Traversal Vulnerability with %s", canonicalPath));
            }
            // File entries are written without creating parent folders, so a nested file needs its
            // directory entry to come earlier in the archive.
            if (!entry.isDirectory()) {
                // if the entry is a file, extracts it
                writeStreamToFile(zipIn, filePath);
            } else {
                // if the entry is a directory, make the directory
                File dir = new File(filePath);
                dir.mkdirs();
            }
            // closeEntry skips any unread bytes of the entry, so getNextEntry starts at the
            // following entry.
            zipIn.closeEntry();
            entry = zipIn.getNextEntry();
        }
        } finally {
            // The archive stream is closed both on normal completion and when an entry is rejected
            // or fails.
            zipIn.close();
        }
    }
}
