package cn.valririo.www.http.faceTencent;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

import app.kds.ConfigStore;
import cn.leapad.valririo.sync.entity.FaceConfigModel;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.faceDetect.ApiRequestValririoFace;
import http.ApiCallback;
import http.ApiRequester;

/**
 * The cloud face service: the store's person groups and the search of a face among them. Its address
 * is the setting {@link #URL_SETTING}; the answers carry the service's "Response" object.
 */
public class TencentFaceApi {
    public static final String URL_SETTING = "face_service_url";
    public static final String DEFAULT_URL = "https://iai.tencentcloudapi.com/";

    private static String url() {
        return ConfigStore.getValue(URL_SETTING, DEFAULT_URL);
    }

    /** One page of 1000 groups from offset. */
    public static void getGroupList(int offset, FaceConfigModel config, ApiCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("Action", "GetGroupList");
        params.put("Offset", offset);
        params.put("Limit", 1000);
        ApiRequester.post(url(), null, ManagerApp.getInstance(), params, null, null, null, callback);
    }

    /** The persons of the group whose face matches the picture at the configured threshold. */
    public static void searchFaces(String groupId, Bitmap bitmap, FaceConfigModel config, ApiCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("Action", "SearchFaces");
        params.put("GroupIds", groupId);
        params.put("FaceMatchThreshold", config.getDefaultThreshold());
        ApiRequestValririoFace<Object> request = new ApiRequestValririoFace<>(url(), params, null, callback);
        request.setFileInfo("Image", "face.jpg", null, "image/jpeg");
        request.setBitmap(bitmap);
        ManagerApp.getRequestQueue().add(request);
    }
}
