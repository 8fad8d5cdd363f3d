/*
 * Plays voice prompts on a dedicated handler thread through one SoundPool. playAll turns a request
 * into tokens, stops whatever is playing, and hands the tokens to playQueue, which loads one clip
 * at a time. SoundLoadListener plays each clip once it loads and schedules a SoundStopRunnable
 * after the clip's fixed duration. That runnable unloads the clip and goes on with the next token,
 * or runs the caller's callback. playResource plays a single resource to its end and records it in
 * playingSounds so stopAll can cut it. stopAll is the shared reset: it silences both kinds and
 * cancels any pending queue step.
 */
package cn.valririo.www.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import res.SoundRes;
import voice.SoundRequest;
import voice.SoundTextParser;

public class SoundPlayer implements Handler.Callback {
    /**
     * MediaPlayer instances keyed by tag; releasePlayer, handleMessage and stopAll stop, release
     * and drop them under lock.
     */
    private final HashMap<String, MediaPlayer> players = new HashMap<>();
    /**
     * One shared SoundOpt per token; playQueue writes each load's soundId into it, so the same
     * object is reused by later queues.
     */
    private final HashMap<String, SoundOpt> soundOptions = buildSoundOptions();
    /**
     * Only sounds started by playResource, keyed by resource id as text, so stopAll can stop and
     * unload them.
     */
    private final HashMap<String, SoundOpt> playingSounds = new HashMap<>();

    private final Object lock = new Object();
    private final HandlerThread thread = new HandlerThread("play media");
    final Handler handler;
    private SoundPool soundPool;

    /**
     * Maps each spoken token to a raw resource and to the milliseconds the queue waits before
     * stopping it and moving on. A clip longer than its entry is cut off; a shorter one leaves a
     * pause.
     */
    public static HashMap<String, SoundOpt> buildSoundOptions() {
        HashMap<String, SoundOpt> res = new HashMap<>();

        res.put("零", new SoundOpt(SoundRes.sound0, 360));
        res.put("壹", new SoundOpt(SoundRes.sound1, 360));
        res.put("贰", new SoundOpt(SoundRes.sound2, 252));
        res.put("两", new SoundOpt(SoundRes.soundliang, 252));
        res.put("叁", new SoundOpt(SoundRes.sound3, 360));
        res.put("肆", new SoundOpt(SoundRes.sound4, 360));
        res.put("伍", new SoundOpt(SoundRes.sound5, 360));
        res.put("陆", new SoundOpt(SoundRes.sound6, 360));
        res.put("柒", new SoundOpt(SoundRes.sound7, 360));
        res.put("捌", new SoundOpt(SoundRes.sound8, 360));
        res.put("玖", new SoundOpt(SoundRes.sound9, 360));
        res.put("拾", new SoundOpt(SoundRes.soundshi, 360));
        res.put("佰", new SoundOpt(SoundRes.soundbai, 360));
        res.put("仟", new SoundOpt(SoundRes.soundqian, 360));
        res.put("角", new SoundOpt(SoundRes.soundjiao, 360));
        res.put("分", new SoundOpt(SoundRes.soundfen, 360));
        res.put("元", new SoundOpt(SoundRes.soundyuan, 360));
        res.put("整", new SoundOpt(SoundRes.soundzheng, 360));
        res.put("万", new SoundOpt(SoundRes.soundwan, 252));
        res.put("亿", new SoundOpt(SoundRes.soundyi, 360));
        res.put("$", new SoundOpt(SoundRes.soundsuccess, 1332));
        res.put("@", new SoundOpt(SoundRes.soundtotal, 360));
        res.put("&", new SoundOpt(SoundRes.soundshangpin, 900));
        res.put("#", new SoundOpt(SoundRes.sounddaozhang, 540));
        res.put("点", new SoundOpt(SoundRes.voice_dot, 360));

        res.put("成功收款", new SoundOpt(SoundRes.voice_success, 1000));
        res.put("银豹付", new SoundOpt(SoundRes.voice_valririo, 800));
        res.put("收款", new SoundOpt(SoundRes.voice_shoukuan, 600));
        res.put("即将为您开门", new SoundOpt(SoundRes.open_door, 1332));
        res.put("离店请扫门上二维码开门", new SoundOpt(SoundRes.scan_to_open_door, 2124));

        return res;
    }

    final void playQueue(final Context context, final Queue<String> queue, @Nullable final Runnable runnable) {
        String token = queue.poll();

        final SoundOpt opt = soundOptions.get(token);

        // A token without an entry is skipped: the next one is tried at once by recursion, or the
        // callback runs if none is left, so "X" followed by "零" plays only 零 before the callback.
        if (opt == null) {
            if (!queue.isEmpty()) {
                playQueue(context, queue, runnable);
            } else if (runnable != null) {
                runnable.run();
            }
            return;
        }

        // load is asynchronous and playback starts in the listener. The pool holds a single load
        // listener, so this call replaces the previous one, including one set by playResource.
        opt.soundId = soundPool.load(context, opt.resId, 1);
        soundPool.setOnLoadCompleteListener(new SoundLoadListener(this, queue, context, runnable, opt));
    }

    private void releasePlayer(String tag) {
        // Stops and releases the player under tag, and drops the key even when no player was
        // stored.
        synchronized (lock) {
            MediaPlayer player = players.get(tag);

            if (player != null) {
                player.stop();
                player.release();
            }

            players.remove(tag);
        }
    }

    /**
     * Releases every MediaPlayer, then stops and unloads the pool sounds recorded in
     * playingSounds. Only playResource records sounds there; a queue is stopped by removing its
     * pending stop step.
     */
    public void stopAll() {
        synchronized (lock) {
            for (String key : players.keySet()) {
                MediaPlayer player = players.get(key);

                if (player != null) {
                    if (player.isPlaying()) {
                        player.stop();
                    }

                    player.release();
                }
            }
            players.clear();

            // autoPause pauses every active stream in the pool, including queue clips, which
            // playingSounds does not list.
            soundPool.autoPause();

            for (String tag : playingSounds.keySet()) {
                SoundOpt opt = playingSounds.get(tag);
                if (opt != null) {
                    // Zero is the unset value and also what SoundPool returns when play fails, so
                    // only real ids are stopped or unloaded.
                    if (opt.streamId != 0) {
                        soundPool.stop(opt.streamId);
                    }

                    if (opt.soundId != 0) {
                        soundPool.unload(opt.soundId);
                    }
                }
            }

            playingSounds.clear();
            // A queue still in progress stops here too: its pending stop step would go on with it.
            handler.removeCallbacksAndMessages(SoundLoadListener.SoundStopRunnable.class);
        }
    }

    private SoundPlayer() {
        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive.
        thread.start();
        handler = new Handler(thread.getLooper(), this);

        AudioAttributes.Builder audioAttributesBuilder = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setLegacyStreamType(AudioManager.STREAM_MUSIC);

        // Music audio attributes, with room for 100 concurrent streams.
        soundPool = new SoundPool.Builder()
                .setAudioAttributes(audioAttributesBuilder.build()).setMaxStreams(100).build();
    }

    private static class SingletonHolder {
        /**
         * Built on the first getInstance call, when the JVM initialises this holder class, so it
         * is created once even across threads.
         */
        private static final SoundPlayer instance = new SoundPlayer();
    }

    public static SoundPlayer getInstance() {
        return SingletonHolder.instance;
    }

    public void playAll(final Context context, final SoundRequest request, @Nullable final Runnable runnable) {
        // Parsing and playback run on the "play media" thread, so the caller returns at once. An
        // empty token list plays nothing and never runs the callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<String> list = SoundTextParser.parse(request);
                if (ListUtil.isNotEmpty(list)) {
                    Queue<String> queue = new LinkedList<>();
                    for (String s : list) {
                        queue.add(s);
                    }

                    // Stopping first drops the pending step of any earlier queue, so that queue
                    // cannot go on alongside this one.
                    stopAll();
                    playQueue(context, queue, runnable);
                }
            }
        });
    }

    public void play(Context context, int resID) {
        playResource(context, resID);
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Messages carry the player tag under "key"; returning false lets the Handler's own
        // handleMessage run after this callback as well.
        String tag = msg.getData().getString("key");
        releasePlayer(tag);

        return false;
    }

    public void playResource(final Context context, final int resID) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A new resource interrupts anything that is playing, including a running queue.
                stopAll();

                // No duration is set and no stop is scheduled, so this sound plays once to its
                // end.
                final SoundOpt opt = new SoundOpt(resID);

                final String key = String.valueOf(resID);
                playingSounds.put(key, opt);

                opt.soundId = soundPool.load(context, opt.resId, 1);
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        // Volume 1 on both channels, priority 1, no loop, normal rate. The stream
                        // id is stored only if stopAll has not removed the entry while the load
                        // was pending.
                        int streamID = soundPool.play(sampleId, 1, 1, 1, 0, 1);
                        SoundOpt curOpt = playingSounds.get(key);
                        if (curOpt != null) {
                            curOpt.streamId = streamID;
                        }
                    }
                });
            }
        });
    }

    /**
     * Plays one loaded clip of a queue and carries the state that the next queue step needs.
     */
    static class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
        final SoundPlayer player;
        final Queue<String> queue;
        final Context context;
        final Runnable runnable;
        final SoundOpt opt;

        static class SoundStopRunnable implements Runnable {
            final SoundLoadListener loadListener;
            final SoundPool pool;
            final int streamId;
            final int soundId;

            @Override
            public void run() {
                // Stops and unloads the clip whose time is up, then continues the same queue, so
                // the queue moves on by one clip per scheduled step.
                pool.stop(streamId);
                pool.unload(soundId);

                if (!loadListener.queue.isEmpty()) {
                    loadListener.player.playQueue(loadListener.context, loadListener.queue, loadListener.runnable);
                } else if (loadListener.runnable != null) {
                    loadListener.runnable.run();
                }
            }

            SoundStopRunnable(SoundLoadListener loadListener, SoundPool pool, int streamId, int soundId) {
                this.loadListener = loadListener;
                this.pool = pool;
                this.streamId = streamId;
                this.soundId = soundId;
            }
        }

        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            int streamId = soundPool.play(sampleId, 1, 1, 1, 0, 1);
            // The class object serves as the message token, which lets stopAll cancel every
            // pending step with one call. With duration 360 the next token starts loading 360 ms
            // after this play call, so its load time adds to the gap between clips.
            player.handler.postAtTime(new SoundStopRunnable(this, soundPool, streamId, sampleId), SoundStopRunnable.class,
                    SystemClock.uptimeMillis() + opt.duration);
        }

        SoundLoadListener(SoundPlayer player, Queue<String> queue, Context context, Runnable runnable, SoundOpt opt) {
            this.player = player;
            this.queue = queue;
            this.context = context;
            this.runnable = runnable;
            this.opt = opt;
        }
    }

    /**
     * duration, in milliseconds, is set only for queue tokens; soundId and streamId stay 0 until
     * load and play fill them in.
     */
    static class SoundOpt {
        public SoundOpt(int resId) {
            this.resId = resId;
        }

        public SoundOpt(int resId, long duration) {
            this.resId = resId;
            this.duration = duration;
        }

        int resId;
        long duration;
        int soundId;
        int streamId;

        @Override
        public String toString() {
            return "SoundOpt{" +
                    "resID=" + resId +
                    ", soundID=" + soundId +
                    ", streamID=" + streamId +
                    ", duration=" + duration +
                    '}';
        }
    }
}
