/*
 * Writes one warning through the shared logger and checks that it lands in the main daily file
 * under the log folder with a timestamp and level tag.
 */
package logging;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.kds.KdsPaths;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void lineGoesToTheDailyFileUnderTheLogFolderWithTimeAndLevel() throws Exception {
        Logger.getInstance().warn("订单同步跳过 uid=42");

        File file = Logger.fileOf(Logger.MAIN_FILE);
        assertTrue(file.getPath().startsWith(KdsPaths.getLogDir()));
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The (?s) flag lets the leading and trailing .* span any other lines already in the file.
        assertTrue(text, text.matches("(?s).*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} W/KDS: 订单同步跳过 uid=42\n.*"));
    }
}
