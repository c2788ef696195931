/*
 * Tests for ZipUtils and UnZipHelper. A folder is zipped and then unzipped on a background thread,
 * with the result reported through an UnZipCallback. An entry whose path would leave the output
 * folder is refused. A missing output folder, or an asset name with no extension, raises
 * UnZipException. zipOf writes a one-entry archive with the raw entry name, so names such as
 * "../../escaped.txt" can be built.
 */
package app.zip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.common.common.zipfile.UnZipException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File zipOf(String name, String entry, String content) throws Exception {
        File zip = tmp.newFile(name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(content.getBytes());
        }
        return zip;
    }

    @Test
    public void zipsAFolderAndUnzipsItInTheBackground() throws Exception {
        File src = tmp.newFolder("pack");
        Files.write(new File(src, "level.txt").toPath(), "level 1".getBytes());
        // zipFile returns the path of the archive it wrote.
        String zip = ZipUtils.zipFile(src.getPath(), new File(tmp.getRoot(), "pack.zip").getPath());

        File out = tmp.newFolder("out");
        // The callback runs on another thread. The array and latch carry its values back, and
        // onFailure also counts down so that a failure shows as a wrong result, not a ten-second
        // hang.
        String[] result = new String[2];
        CountDownLatch done = new CountDownLatch(1);
        UnZipHelper.getInstance().unZipFile(zip, out.getPath(), "levels", new UnZipCallback() {
            @Override
            public void onSuccess(String filterName, String outputDir) {
                result[0] = filterName;
                result[1] = outputDir;
                done.countDown();
            }

            @Override
            public void onFailure(String filterName, String outputDir) {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("levels", result[0]);
        // The archive keeps the folder name as its top level, so the file sits at pack/level.txt.
        assertEquals("level 1", new String(Files.readAllBytes(new File(result[1], "pack/level.txt").toPath())));
    }

    @Test
    public void entriesOutsideTheTargetAreRefused() throws Exception {
        File zip = zipOf("evil.zip", "../../escaped.txt", "x");
        File out = tmp.newFolder("out");
        try {
            ZipUtils.unZipCacheFile(zip.getPath(), out.getPath());
            fail("zip slip must be refused");
        } catch (UnZipException expected) {
        }
        // Nothing may be written outside the output folder before the exception is thrown.
        assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
    }

    @Test
    public void badPathsFail() throws Exception {
        File zip = zipOf("ok.zip", "a.txt", "a");
        try {
            // The output folder must already exist; it is not created.
            ZipUtils.unZipCacheFile(zip.getPath(), new File(tmp.getRoot(), "missing").getPath());
            fail("the output folder must exist");
        } catch (UnZipException expected) {
        }
        try {
            // The "@assets/" prefix names an asset, and a name without an extension is refused.
            ZipUtils.unZipAssetsFile("@assets/noextension", tmp.newFolder("o").getPath());
            fail("a name without extension is refused");
        } catch (UnZipException expected) {
        }
    }
}
