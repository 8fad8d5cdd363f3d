package voice;

import static org.junit.Assert.assertEquals;

import android.media.SoundPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import cn.valririo.www.hostclient.communication.PosLinkTest;
import cn.valririo.www.util.SoundPlayer;
import res.SoundRes;

/** Amounts read as the clip keys of SoundPlayer, and the clips played in order. */
@RunWith(RobolectricTestRunner.class)
public class SoundTextParserTest {

    private static String keys(SoundRequest.Kind kind, String amount) {
        return String.join(" ", SoundTextParser.parse(new SoundRequest(kind, new BigDecimal(amount))));
    }

    @Test
    public void amountsAreReadWithUnitsZerosAndDecimals() {
        assertEquals("$ 壹 佰 贰 拾 元", keys(SoundRequest.Kind.PAY_SUCCESS, "120"));
        assertEquals("@ 壹 仟 零 伍 点 伍 元", keys(SoundRequest.Kind.TOTAL, "1005.50"));
        assertEquals("# 贰 万 零 叁 元", keys(SoundRequest.Kind.ARRIVED, "20003"));
        assertEquals("$ 壹 亿 元", keys(SoundRequest.Kind.PAY_SUCCESS, "100000000"));
        assertEquals("$ 零 点 零 伍 元", keys(SoundRequest.Kind.PAY_SUCCESS, "0.05"));
        assertEquals(Arrays.asList("即将为您开门"), SoundTextParser.parse(new SoundRequest(SoundRequest.Kind.OPEN_DOOR, null)));
    }

    /** One test only: the player is shared, and under Robolectric its thread serves only the first test that uses it. */
    @Test
    public void soundPlayerRingsTheClipsOfAnAmountInOrderAndANewAnnouncementStopsTheOneBefore() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        SoundPlayer player = SoundPlayer.getInstance();
        player.playAll(RuntimeEnvironment.getApplication(), new SoundRequest(SoundRequest.Kind.PAY_SUCCESS, BigDecimal.ONE), done::countDown);
        ShadowSoundPool pool = Shadows.shadowOf((SoundPool) ReflectionHelpers.getField(player, "soundPool"));
        // Each clip is loaded when the one before has had its time (the clock moves on with the main
        // looper); it is reported loaded once its step has set a new load listener.
        Object previous = null;
        for (int clip : new int[]{SoundRes.soundsuccess, SoundRes.sound1, SoundRes.soundyuan}) {
            Object before = previous;
            PosLinkTest.await(() -> ReflectionHelpers.getField(pool, "listener") != before);
            previous = ReflectionHelpers.getField(pool, "listener");
            pool.notifyResourceLoaded(clip, true);
            assertEquals(true, pool.wasResourcePlayed(clip));
        }
        PosLinkTest.await(() -> done.getCount() == 0);

        CountDownLatch openDone = new CountDownLatch(1);
        Object last = previous;
        player.playAll(RuntimeEnvironment.getApplication(), new SoundRequest(SoundRequest.Kind.PAY_SUCCESS, BigDecimal.ONE), null);
        PosLinkTest.await(() -> ReflectionHelpers.getField(pool, "listener") != last);
        Object first = ReflectionHelpers.getField(pool, "listener");
        pool.notifyResourceLoaded(SoundRes.soundsuccess, true);
        player.playAll(RuntimeEnvironment.getApplication(), new SoundRequest(SoundRequest.Kind.OPEN_DOOR, null), openDone::countDown);
        PosLinkTest.await(() -> ReflectionHelpers.getField(pool, "listener") != first);
        Object openDoor = ReflectionHelpers.getField(pool, "listener");
        pool.notifyResourceLoaded(SoundRes.open_door, true);
        PosLinkTest.await(() -> openDone.getCount() == 0);
        // The first queue's next clip (壹) was never loaded over the new one.
        assertEquals(openDoor, ReflectionHelpers.getField(pool, "listener"));
    }
}
