/*
 * Tests the SDK's daily log file under CacheDirectoryManager's normal log path. Error lines are
 * written and info lines are not, apart from lines from listed source files such as
 * ElnolinSdk2.java. StatFs is shadowed to control free space, so the second test can check that
 * nothing is written when space is short.
 */
package com.quadara.elnolin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.quadara.elnolin.android.utils.CacheDirectoryManager;
import com.quadara.elnolin.android.utils.UetLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The SDK's log file of the day. */
@RunWith(RobolectricTestRunner.class)
public class LogFileTest extends SdkTest {
    private File logFile() {
        // The file name is today's date as yyyy-MM-dd plus ".log", in the default time zone.
        return new File(CacheDirectoryManager.getInstance().getNormalLogPath(),
                new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log");
    }

    private String log() throws Exception {
        return new String(Files.readAllBytes(logFile().toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void errorsAndTheListedFilesLinesAreWritten() throws Exception {
        sdk.setPopEnable(false);
        sdk.init(activity);
        // Registers 1000 blocks in total, with 1000 free and 1000 available, for the log path, so
        // the writes below have room.
        ShadowStatFs.registerStats(CacheDirectoryManager.getInstance().getNormalLogPath(), 1000, 1000, 1000);
        UetLog.e("LogFileTest", "disk almost full");
        UetLog.i("LogFileTest", "not an error");
        // bindUser logs "set Token" from ElnolinSdk2.java at a level other than error. The asserts
        // show such lines are still written.
        sdk.bindUser("u1");
        String log = log();
        assertTrue(log.contains("E / LogFileTest") && log.contains("disk almost full"));
        assertFalse(log.contains("not an error"));
        assertTrue(log.contains("ElnolinSdk2.java") && log.contains("set Token"));
        // The storage directory is elnolin/gamesdk under external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "elnolin/gamesdk").getPath(),
                CacheDirectoryManager.getStorageDirs(activity));
    }

    @Test
    public void nothingIsWrittenWithoutFreeSpace() throws Exception {
        sdk.setPopEnable(false);
        sdk.init(activity);
        // Only 10 of the 1000 blocks are free. The check passes if the file is missing or does not
        // contain the line.
        ShadowStatFs.registerStats(CacheDirectoryManager.getInstance().getNormalLogPath(), 1000, 10, 10);
        UetLog.e("LogFileTest", "lost");
        assertFalse(logFile().exists() && log().contains("lost"));
    }
}
