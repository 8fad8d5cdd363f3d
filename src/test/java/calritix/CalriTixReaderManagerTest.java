/*
 * Tests CalriTixReaderManager against MT3NativeFunc and a Robolectric USB manager, in three cases.
 * The looping read hands a formatted card number to a listener, one-shot reads are checked for
 * each data type, and a restart happens while a listener call is still running. Setup registers a
 * USB device with fixed vendor and product ids, then places a card with a four-byte uid and 64
 * blocks of 16 bytes. Teardown stops reading and removes the card so that no test inherits a
 * running loop or a card. Read settings come from ConfigStore keys and from the M1Card arguments.
 */
package calritix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.example.mtreader.MT3NativeFunc;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import app.kds.ConfigStore;
import cloudstub.CloudTestSupport;
import cn.valririo.www.mo.M1Card;

@RunWith(RobolectricTestRunner.class)
public class CalriTixReaderManagerTest {
    private final CalriTixReaderManager reader = new CalriTixReaderManager();

    /** The MT3 reader on USB and an M1 card with "NO.20240001" in sector 1 block 0, key A FFFFFFFFFFFF. */
    @Before
    public void plugReaderAndLayCard() {
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        // These are private framework fields on UsbDevice, so they are set by reflection.
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
        ReflectionHelpers.setField(device, "mVendorId", 9124);
        ReflectionHelpers.setField(device, "mProductId", 524);
        // The true argument grants the app permission for the device.
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        byte[][] blocks = new byte[64][16];
        byte[] data = "NO.20240001".getBytes(StandardCharsets.US_ASCII);
        // With four blocks per sector, block 4 is the first block of sector 1. The 11 ASCII bytes
        // are followed by zeros up to 16.
        System.arraycopy(data, 0, blocks[4], 0, data.length);
        // Block 7 is the trailer of sector 1. Filling it with 0xff makes its key A match the
        // FFFFFFFFFFFF given to readCard.
        Arrays.fill(blocks[7], (byte) 0xff);
        MT3NativeFunc.placeCard(new byte[]{0x11, 0x22, 0x33, 0x44}, blocks);
    }

    @After
    public void stop() {
        reader.stopRead();
        MT3NativeFunc.placeCard(null, null);
    }

    @Test
    public void readLoopHandsTheFormattedCardNumberToTheListener() {
        // Data type 1 with these start and end symbols wraps the number as <NO.20240001>.
        ConfigStore.put("m1CardDataType", "1");
        ConfigStore.put("m1IcCardStartSymbol", "<");
        ConfigStore.put("m1IcCardEndSymbol", ">");
        String[] cardNo = new String[1];
        reader.setCardReadListener(new CalriTixReaderManager.CardReadListener() {
            @Override
            public void onSuccess(String no) {
                cardNo[0] = no;
            }

            @Override
            public void onFail(String msg) {
            }
        });

        reader.startRead();

        // Polls until the read loop has delivered a number to the listener.
        CloudTestSupport.await(() -> cardNo[0] != null);
        assertEquals("<NO.20240001>", cardNo[0]);
    }

    @Test
    public void oneShotReadFormatsTheBlockByEachDataType() {
        // There is one expected string for each data type from 0 to 7, all read from sector 1
        // block 0. Types 1 and 4 both give the plain text.
        String[] expected = {"4e4f2e3230323430303031", "NO.20240001", "Tk8uMjAyNDAwMDEAAAAAAA",
                "4E4F2E3230323430303031", "NO.20240001", "94670133048760868744998961", "03034958",
                "3542030194101719904894"};
        for (int type = 0; type < expected.length; type++) {
            // Only the data type changes between calls, and the key is the one written into the
            // trailer.
            M1Card card = new M1Card(1, 0, "FFFFFFFFFFFF", type, 0, 22, 0, "", "");
            assertEquals("data type " + type, expected[type], reader.readCard(card));
        }
        // A key that does not match the trailer makes readCard return null.
        assertEquals(null, reader.readCard(new M1Card(1, 0, "A0A1A2A3A4A5", 0, 0, 22, 0, "", "")));
    }

    @Test
    public void aStopAndStartWhileACardIsHandedOnEndsTheEarlierReadLoop() throws Exception {
        AtomicReference<Thread> earlier = new AtomicReference<>();
        CountDownLatch restarted = new CountDownLatch(1);
        reader.setCardReadListener(new CalriTixReaderManager.CardReadListener() {
            @Override
            public void onSuccess(String no) {
                // Only the first callback blocks, holding the earlier loop's thread inside
                // onSuccess until the restart is done. Callbacks from the new loop return at once.
                if (earlier.compareAndSet(null, Thread.currentThread())) {
                    try {
                        restarted.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }

            @Override
            public void onFail(String msg) {
            }
        });
        reader.startRead();
        CloudTestSupport.await(() -> earlier.get() != null);

        // The stop and start happen while that earlier thread is still inside the listener.
        reader.stopRead();
        reader.startRead();
        // Releasing the earlier thread lets it return from onSuccess, after which it has to leave
        // its loop rather than read alongside the new one.
        restarted.countDown();
        earlier.get().join(5000);
        // join gives up after five seconds, so a thread that is still alive here means the earlier
        // loop kept running.
        assertFalse(earlier.get().isAlive());
    }
}
