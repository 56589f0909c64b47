/*
 * Checks what the application sets up when Robolectric starts the process: the app object is a
 * MyApplication and its static instance, DCIM and Downloads folders exist under the external files
 * directory, no purchase is read and the native ad manager exists. With no setUp, it sees the
 * process just as started.
 */
package com.dallavan.vmaker21;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.media2.NativeAdManager;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void processStartCreatesTheFoldersAndReadsNoPurchase() {
        Application app = RuntimeEnvironment.getApplication();

        assertTrue(app instanceof MyApplication);
        assertSame(app, MyApplication.getInstance());
        assertTrue(new File(app.getExternalFilesDir(null), Environment.DIRECTORY_DCIM).isDirectory());
        assertTrue(new File(app.getExternalFilesDir(null), Environment.DIRECTORY_DOWNLOADS).isDirectory());
        assertFalse(MyApplication.isPurchased);
        assertNotNull(NativeAdManager.getInstance());
    }
}
