/*
 * Checks that the log uploader packs the files in the log folder and posts them to a stub cloud
 * server, and that it returns true only when the stub records an upload. Each test starts a fresh
 * stub and writes two small log files, and the stub is stopped afterwards.
 */
package logupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import app.kds.KdsPaths;
import cloudstub.CloudServer;
import cloudstub.CloudTestSupport;
import cn.valririo.www.vo.SdkUser;
import config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class LogUploaderTest {
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudTestSupport.startCloud();
        File dir = new File(KdsPaths.getLogDir());
        dir.mkdirs();
        Files.write(new File(dir, "a.log").toPath(), "first".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "b.log").toPath(), "second line".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void logFilesAreZippedAndPosted() {
        // The demo sign-in supplies the account name that the stub is expected to record with the
        // upload.
        CloudTestSupport.signedInAsDemo();
        assertTrue(LogUploader.getInstance().upload());

        assertEquals(1, cloud.getUploads().size());
        JsonObject upload = cloud.getUploads().get(0);
        assertEquals("demo", upload.get("account").getAsString());
        Set<String> names = new HashSet<>();
        // Only the entry names are compared, as a set, so the order of files in the archive does
        // not matter.
        upload.getAsJsonArray("entries").forEach(e -> names.add(e.getAsJsonObject().get("name").getAsString()));
        assertTrue(names.contains("a.log") && names.contains("b.log"));
    }

    @Test
    public void refusedUploadReturnsFalse() {
        // An SdkUser with nothing set replaces the login, which makes upload return false with no
        // upload recorded.
        AppConfig.loginAccount = new SdkUser();
        assertFalse(LogUploader.getInstance().upload());
        assertEquals(0, cloud.getUploads().size());
    }
}
