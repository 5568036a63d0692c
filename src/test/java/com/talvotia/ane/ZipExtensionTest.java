/*
 * Tests ZipExtension's native functions: copying an asset file or folder, counting processors, and
 * unzipping a file or asset into a folder. Each test calls a function by name through Air.call
 * with its arguments and checks the status events read back through Air.levels. The tests cover
 * success, missing sources, zip entries whose paths climb out of the target folder, and a
 * truncated zip. In the unzip tests, a zip file is deleted after a successful unzip and kept after
 * a failed one.
 */
package com.talvotia.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adobe.air.Air;
import com.adobe.fre.FREContext;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipExtensionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private FREContext context;

    @Before
    public void setUp() {
        // A new context is loaded for each test, so the events that one test checks never include
        // those of an earlier test.
        Air.startActivity();
        context = Air.load(new ZipExtension());
    }

    /**
     * Reads the whole file as UTF-8 so its contents can be compared with a string.
     */
    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void copiesAnAssetFolderTree() throws Exception {
        File out = new File(tmp.getRoot(), "copy");
        // "anetest" is an asset folder; its subfolder must be copied too, as sub/b.txt shows.
        Air.call(context, "CopyTo", "anetest", out.getPath());
        assertEquals("alpha\n", read(new File(out, "a.txt")));
        assertEquals("beta\n", read(new File(out, "sub/b.txt")));
        // Exactly one completion event is expected for the whole tree, not one per file.
        assertEquals(Arrays.asList("copyComplete"), Air.levels(context, "copyComplete"));
    }

    @Test
    public void aFailedCopyReportsFailureAndTheNextCopyCompletesAgain() throws Exception {
        // The asset does not exist, so the copy fails and nothing is reported complete.
        Air.call(context, "CopyTo", "missing.txt", new File(tmp.getRoot(), "m.txt").getPath());
        assertEquals(Arrays.asList("copyFailed"), Air.levels(context, "copyFailed"));
        assertTrue(Air.levels(context, "copyComplete").isEmpty());

        // A copy after a failure must still complete normally, so a failure leaves nothing behind
        // that blocks later copies.
        Air.call(context, "CopyTo", "anetest/a.txt", new File(tmp.getRoot(), "a.txt").getPath());
        assertEquals(1, Air.levels(context, "copyComplete").size());
    }

    @Test
    public void countsTheProcessors() {
        // GetCpuNum returns the processor count as an int value.
        assertEquals(Runtime.getRuntime().availableProcessors(), Air.call(context, "GetCpuNum").getAsInt());
    }

    @Test
    public void unzipsAFileAndDeletesIt() throws Exception {
        File zip = tmp.newFile("in.zip");
        ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip));
        // A directory entry ends in "/" and carries no data.
        z.putNextEntry(new ZipEntry("d/"));
        z.putNextEntry(new ZipEntry("d/x.txt"));
        z.write("x".getBytes(StandardCharsets.UTF_8));
        z.putNextEntry(new ZipEntry("e/y.txt"));
        z.write("y".getBytes(StandardCharsets.UTF_8));
        z.putNextEntry(new ZipEntry("../../evil.txt"));
        z.write("evil".getBytes(StandardCharsets.UTF_8));
        z.close();
        // The target sits two levels down so that the climbing entry would land exactly in the
        // temporary root.
        File out = new File(tmp.getRoot(), "a/b");

        Air.call(context, "UnZip", out.getPath(), zip.getPath(), false);

        assertEquals("x", read(new File(out, "d/x.txt")));
        assertEquals("y", read(new File(out, "e/y.txt")));
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
        // After a successful unzip, the source zip file is deleted.
        assertFalse(zip.exists());
        assertEquals(1, Air.levels(context, "unZipComplete").size());
    }

    @Test
    public void unzipsAnAssetAndSkipsEntriesOutsideTheFolder() throws Exception {
        File out = new File(tmp.getRoot(), "assetzip");
        Air.call(context, "UnZip", out.getPath(), "anetest.zip", true);
        assertEquals("gamma\n", read(new File(out, "dir/c.txt")));
        assertEquals("delta\n", read(new File(out, "nest/d.txt")));
        // The asset zip also holds an entry aimed outside the target folder, and the unzip must
        // skip it.
        assertFalse(new File(tmp.getRoot(), "escape.txt").exists());
        assertEquals(1, Air.levels(context, "unZipComplete").size());
    }

    @Test
    public void aMissingAssetZipIsAnError() {
        Air.call(context, "UnZip", new File(tmp.getRoot(), "o").getPath(), "none.zip", true);
        // A missing asset is reported under the error code string, with the same string as its
        // level.
        assertEquals(Arrays.asList("出错了"), Air.levels(context, "出错了"));
        assertTrue(Air.levels(context, "unZipComplete").isEmpty());
    }

    @Test
    public void aZipThatBreaksOffIsKeptAndIsAnError() throws Exception {
        File zip = tmp.newFile("cut.zip");
        ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip));
        z.putNextEntry(new ZipEntry("a.txt"));
        z.write("a download that broke off".getBytes(StandardCharsets.UTF_8));
        z.close();
        // Only the first 50 bytes are kept, which drops the directory that the zip writer adds
        // when it closes the file, so the archive cannot be read in full.
        Files.write(zip.toPath(), Arrays.copyOf(Files.readAllBytes(zip.toPath()), 50));
        Air.call(context, "UnZip", new File(tmp.getRoot(), "cut").getPath(), zip.getPath(), false);
        // A failed unzip keeps its source file.
        assertTrue(zip.exists());
        assertEquals(Arrays.asList("出错了"), Air.levels(context, "出错了"));
        assertTrue(Air.levels(context, "unZipComplete").isEmpty());
    }
}
