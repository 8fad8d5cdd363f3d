/*
 * Round-trips one UTF-8 text file through ZipUtil.compressZip and decompressZip inside a JUnit
 * temporary folder. It checks that the content survives and that the archive remains afterwards.
 */
package cn.valririo.www.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void compressedFilesComeBackAndTheZipStaysWhenAsked() throws Exception {
        File src = folder.newFile("menu.txt");
        Files.write(src.toPath(), "宫保鸡丁".getBytes(StandardCharsets.UTF_8));
        // Only a path is built here; the archive file is expected to be created by compressZip.
        File zip = new File(folder.getRoot(), "backup.zip");

        assertTrue(ZipUtil.compressZip(Collections.singletonList(src.getPath()), zip.getPath(), null));
        File out = folder.newFolder("out");
        // Passing false goes with the final check that backup.zip still exists after extraction.
        ZipUtil.decompressZip(zip, out, false);

        // The Chinese content checks that the extracted bytes decode back to the same text.
        assertEquals("宫保鸡丁", new String(Files.readAllBytes(new File(out, "menu.txt").toPath()), StandardCharsets.UTF_8));
        assertTrue(zip.exists());
    }
}
