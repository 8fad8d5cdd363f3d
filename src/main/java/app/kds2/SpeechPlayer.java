/*
 * Speaks text by sending it to a remote speech synthesis service and playing the returned audio.
 * speak builds a JSON request with fixed voice parameters, a configured sign and the text, posts
 * it to a configured URL, and on success decodes the Base64 audio into a temp file and plays it
 * with a MediaPlayer. One static player is shared: a new response stops a playing one first, any
 * failure releases it, and speakAnnouncement releases it when playback completes.
 */
package app.kds2;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.kds.ConfigStore;
import cn.valririo.www.app.ManagerApp;
import http.HttpCallback;
import http.HttpClient;
import http.HttpResponse;

/**
 * 播放语音文字的辅助方法
 */
public class SpeechPlayer {
    /**
     * Set lazily from the application object on the first speak and reused for every HTTP
     * callback.
     */
    private static Context appContext;
    /**
     * Holds the current player; stop releases it and sets the field back to null.
     */
    private static MediaPlayer player;

    private static void speak(String voicePrefix, String voiceDisplay, MediaPlayer.OnPreparedListener preparedListener,
                              MediaPlayer.OnCompletionListener completionListener) {
        String key;
        // The prefix is upper-cased and placed directly before the text with no separator; an
        // empty or null prefix adds nothing.
        if (!TextUtils.isEmpty(voicePrefix)) {
            key = voicePrefix.toUpperCase();
        } else {
            key = "";
        }
        if (appContext == null) {
            appContext = ManagerApp.getInstance();
        }
        JSONObject data = new JSONObject();
        try {
            data.put("per", 0);
            data.put("spd", 5);
            data.put("pit", 5);
            // Both the sign and the service URL are read from ConfigStore, each with a built-in
            // default when unset.
            data.put("sign", ConfigStore.getValue("speech_sign", "YOUR_SPEECH_SIGN"));
            data.put("txt", key + voiceDisplay);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.postJson(ConfigStore.getValue("speech_url", "https://speechsynthesis1.vendor.example/speechsynthesis/voice/getForKds"), data,
                new HttpCallback(appContext) {
                    @Override
                    public void onSuccess(HttpResponse response) {
                        String base64Voice = response.getData();
                        // An empty payload leaves any current playback untouched.
                        if (TextUtils.isEmpty(base64Voice)) {
                            return;
                        }
                        try {
                            // A still-playing announcement is released before the new audio is set
                            // up, so the latest response is the one heard.
                            if (player != null && player.isPlaying()) {
                                SpeechPlayer.stop();
                            }
                            byte[] voiceBytes = Base64.decode(base64Voice, Base64.DEFAULT);
                            // The decoded audio goes into a temp file, removed once the player
                            // holds its descriptor.
                            File file = File.createTempFile("tmp_kds_voice", ".mp3");
                            file.deleteOnExit();
                            FileOutputStream outputStream = new FileOutputStream(file);
                            outputStream.write(voiceBytes);
                            outputStream.close();
                            player = new MediaPlayer();
                            FileInputStream inputStream = new FileInputStream(file);
                            player.setDataSource(inputStream.getFD());
                            inputStream.close();
                            file.delete();
                            player.setOnCompletionListener(completionListener);
                            player.setOnPreparedListener(preparedListener);
                            // Synchronous prepare returns once the data source is ready, and
                            // playback starts right after.
                            player.prepare();
                            player.start();
                        } catch (IOException e) {
                            e.printStackTrace();
                            SpeechPlayer.stop();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            SpeechPlayer.stop();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            SpeechPlayer.stop();
                        } catch (SecurityException e) {
                            e.printStackTrace();
                            SpeechPlayer.stop();
                        } catch (Exception e) {
                            e.printStackTrace();
                            SpeechPlayer.stop();
                        }

                    }
                });

    }

    private static void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Does nothing when no player exists.
     */
    static void stop() {
        releasePlayer();
    }

    /**
     * Speaks the text with no prefix and releases the player when playback finishes, so no player
     * is held between announcements.
     */
    public static void speakAnnouncement(String text) {
        speak("", text, null, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                SpeechPlayer.stop();
            }
        });
    }
}
