/*
 * Builds a folder tree of two face groups holding two JPEG pictures, serves it through the
 * face-search replacement and points the face API setting at it. A syncApiConfig row for type 1001
 * is stored before initialisation. The controller must then list only one group, find the matching
 * picture on a search, and report a recognition whose answer brings the remaining count to zero.
 */
package cn.valririo.www.http.faceDetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.kds.AppPreferences;
import app.kds.ConfigStore;
import cloudstub.CloudServer;
import cloudstub.CloudTestSupport;
import cn.valririo.www.http.faceTencent.TencentFaceApi;
import cn.valririo.www.http.vo.ApiRespondData;
import facestub.FaceServer;
import http.ApiCallback;
import json.JsonParser;
import kitchen.LocalDatabase;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceControllerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private CloudServer cloud;
    private FaceServer faces;

    @After
    public void stop() {
        cloud.stop();
        faces.stop();
    }

    @Test
    public void aMembersFaceIsFoundInTheStoresGroupAndTheRecognitionReported() throws Exception {
        File group = folder.newFolder("faces", "1001_members");
        // Only 1001_members is expected back, so this second group checks that a folder with
        // another prefix is left out.
        folder.newFolder("faces", "2002_other");
        face(24).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(new File(group, "42.jpg")));
        // A radius-8 disc gives a clearly different picture, so a search with the radius-24 face
        // must name person 42 and not 43.
        face(8).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(new File(group, "43.jpg")));
        cloud = CloudTestSupport.startCloud();
        CloudTestSupport.signedInAsDemo();
        faces = new FaceServer(new File(folder.getRoot(), "faces"));
        faces.start(0);
        ConfigStore.put(TencentFaceApi.URL_SETTING, faces.getUrl());
        ContentValues config = new ContentValues();
        config.put("typeNumber", 1001);
        config.put("customJson", "{\"facePlatform\":1,\"defaultThreshold\":90,\"isOpen\":1}");
        // Inserted before faceDetectInit so that the initialisation finds it. The customJson
        // fields are stored exactly as written here.
        LocalDatabase.getDatabase().insert("syncApiConfig", null, config);

        FaceController.faceDetectInit();
        // group_ids is filled after faceDetectInit returns, so the test polls until the list is
        // non-empty.
        CloudTestSupport.await(() -> FaceController.group_ids != null && !FaceController.group_ids.isEmpty());
        assertEquals("[1001_members]", FaceController.group_ids.toString());

        // Starting at 5 means a later value of 0 can only come from the answer to the recognition
        // report.
        AppPreferences.setRecognitionRemainingTimes(5);
        // A one-element array is used because a local captured by the anonymous callback and the
        // await lambda must be effectively final.
        String[] answer = new String[1];
        FaceController.searchFaces(FaceController.group_ids.get(0), face(24), new ApiCallback() {
            @Override
            public void success(ApiRespondData respond) {
                answer[0] = respond.getRaw();
            }

            @Override
            public void error(ApiRespondData respond) {
                answer[0] = "error " + respond.getMessage();
            }
        });

        CloudTestSupport.await(() -> answer[0] != null);
        assertTrue(answer[0], answer[0].contains("\"Candidates\":[{\"PersonId\":\"42\""));
        assertTrue(answer[0], !answer[0].contains("\"43\""));

        // The recognition is reported with its picture; the cloud answers the recognitions left (none).
        FaceController.addCustomerImageRecognition(face(24), "42");
        CloudTestSupport.await(() -> AppPreferences.getRemainingRecognitionTimes() == 0);
    }

    /** A plain face picture: a blue disc of the radius on white. */
    private static Bitmap face(int radius) {
        // The canvas is 64 by 64 with the disc centred at (32, 32). Radius 24 fills most of it,
        // while radius 8 is a small spot.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        canvas.drawCircle(32, 32, radius, paint);
        return bitmap;
    }
}
