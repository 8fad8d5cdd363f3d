/*
 * Polls a USB card reader through native calls on a background daemon thread, and delivers each
 * card number it reads to a registered listener or, when none is registered, as an input event on
 * the bus. startRead loads the card descriptions and starts a loop. The loop checks whether the
 * reader answers a version query, reopens it through the USB helper when the device is attached,
 * and reads a Mifare card (bare UID, or block data after key authentication) or a contactless CPU
 * card depending on CategoryConfig.cardType. stopRead clears the running flag and thread
 * reference, which ends the loop, and closes the native device. readCard does one synchronous
 * authenticated read, and setCardReadListener arms a 5-second failure timeout.
 */
package calritix;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.M1Card;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.ToastEvent;
import cn.valririo.www.util.ClickUtil;
import cn.valririo.www.util.SaleSettings;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.MifareUtil;
import cn.valririo.www.util.StringUtil3;
import cn.valririo.www.util.ToastUtil;

import com.example.mtreader.MT3NativeFunc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import logging.Logger;

import debug.DebugLog;

import config.AppConfig;

import config.CategoryConfig;

import usbhelper.UsbDeviceHelper;

import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;

public class CalriTixReaderManager {
    private int lastDeviceFd = -1;
    /**
     * Handle returned by the native open call in openReader, opened either by path or by
     * descriptor alone.
     */
    private int deviceFd;

    /**
     * Card descriptions that authenticateCards tries in order. loadCards rebuilds this list on
     * each startRead unless only UIDs are read, and the polling thread reads it.
     */
    private List<M1Card> cards = new ArrayList<>();

    /**
     * Helper that opens the USB device. openReader and startRead each close the previous helper
     * before replacing it.
     */
    private UsbDeviceHelper cardReaderHelper;

    /**
     * running and readerThread are volatile because stopRead writes them on the caller's thread
     * while the loop reads them on its own. The loop runs only while running is true and it is
     * still the thread stored here.
     */
    private volatile boolean running;
    private volatile Thread readerThread;
    private CardReadListener listener;
    /**
     * Created lazily on the thread that first registers a listener, so the timeout callback runs
     * on that thread's looper.
     */
    private Handler handler;

    //设备无反应时提示
    private boolean readerConnected = false;

    public CalriTixReaderManager() {
    }

    /**
     * Tries each card description in list order: converts its key, authenticates its block address
     * with its key type, reads the block and formats the data. Returns the first non-empty value
     * at once. A failed authentication or an empty result moves on to the next card. An error
     * toast is posted only for the last card: the password message for a failed authentication,
     * the data-type message for empty data, and nothing for a failed read. Returns null for a null
     * or empty list, or when no card yields a value.
     */
    private String authenticateCards(List<M1Card> cards) {
        String cardUid = null;

        if (ListUtil.isNotEmpty(cards)) {
            for (int m = 0; m < cards.size(); m++) {
                M1Card card = cards.get(m);
                byte[] key = new byte[20];
                // The count passed is half the key's character length, so a 12-character key
                // converts into 6 bytes of the 20-byte buffer.
                MT3NativeFunc.asc2hex(card.getKey().getBytes(), key, card.getKey().length() / 2);
                // Native calls here return 0 on success; any other value is treated as failure.
                if (MT3NativeFunc.rfauthkey((byte) card.getKeyType(), (char) card.getAddress(), key) == 0) {
                    DebugLog.info("abc---->认证成功:" + card.toString());
                    byte[] readData = new byte[32];
                    if (MT3NativeFunc.rfread((byte) card.getAddress(), readData) == 0) {
                        // The beep sounds as soon as the block is read, before formatting, so it
                        // also sounds when the formatted data turns out empty.
                        MT3NativeFunc.devbeep(4, 0, 1);
                        cardUid = MifareUtil.formatCardData(card, readData);
                        DebugLog.info("abc---->cardUid = " + cardUid);
                        if (StringUtil3.isNotEmpty(cardUid)) {
                            return cardUid;
                        } else if (m >= cards.size() - 1) {
                            ToastEvent toastEvent = new ToastEvent();
                            toastEvent.setErrorMsg(ManagerApp.getInstance().getString(R.string.data_type_error));
                            BusProvider.getInstance().post(toastEvent);
                        }
                    }
                } else {
                    DebugLog.info("abc---->认证失败:" + card.toString());
                    if (m >= cards.size() - 1) {
                        ToastEvent toastEvent = new ToastEvent();
                        toastEvent.setErrorMsg(ManagerApp.getInstance().getString(R.string.password_error));
                        BusProvider.getInstance().post(toastEvent);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Looks for an attached device whose vendor and product ids both match. An exception from
     * getDeviceList is logged and treated as no devices, which gives false, as an empty list does.
     */
    private boolean isDevicePresent(int vid, int pid) {

        UsbManager manager = (UsbManager) ManagerApp.getInstance().getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> devices = null;
        try {
            devices = manager.getDeviceList();
        } catch (Exception e) {
            DebugLog.log("abc---->", e.toString());
        }

        boolean isFetched = false;

        if (devices != null && devices.size() > 0) {
            if (!devices.isEmpty()) {
                Iterator<UsbDevice> iterator = devices.values().iterator();
                while (iterator.hasNext()) {
                    UsbDevice usbDevice = iterator.next();

                    if (usbDevice.getVendorId() == vid && usbDevice.getProductId() == pid) {
                        isFetched = true;
                        break;
                    }
                }
            }
        }

        return isFetched;
    }

    /**
     * Static, so it can be used without an instance: true as soon as any attached device passes
     * isMtReader.
     */
    public static boolean isReaderAttached() {
        UsbManager manager = (UsbManager) ManagerApp.getInstance().getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> devices = manager.getDeviceList();

        if (devices != null && devices.size() > 0) {
            for (String key : devices.keySet()) {
                UsbDevice device = devices.get(key);
                if (device != null) {
                    if (CalriTixReaderManager.isMtReader(device)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Runs the getenforce shell command and returns its whole standard output, read in chunks of
     * up to 4096 characters and not trimmed. Any failure is logged, and the method returns
     * whatever was collected so far, possibly nothing.
     */
    private String getSelinuxMode() {
        StringBuffer result = new StringBuffer();
        Process process;
        InputStreamReader reader = null;
        BufferedReader bufferedReader = null;
        try {
            process = Runtime.getRuntime().exec("getenforce");
            reader = new InputStreamReader(process.getInputStream());
            bufferedReader = new BufferedReader(reader);

            char[] temp = new char[4096];
            int len;

            while ((len = bufferedReader.read(temp)) > 0) {
                result.append(temp, 0, len);
            }

            // Waits for the process to exit only after its output has been drained.
            process.waitFor();


        } catch (Exception e) {
            DebugLog.log("getSELinuxMode", e.toString());

        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result.toString();
    }

    /**
     * Rebuilds the list for authenticated reads: the card from MifareUtil.getCard(true) first,
     * then one card per valid configured record. In UID-only mode the list is left as it was,
     * since the loop never authenticates then.
     */
    private void loadCards() {
        if (!CategoryConfig.readUidOnly) {
            cards.clear();

            cards.add(MifareUtil.getCard(true));

            String m1CardConfig = AppConfig.getM1CardConfig();
            if (StringUtil3.isNotEmpty(m1CardConfig)) {
                // Records are split on "##BBB##" and fields on "##AAA##". Field 0 is not used, and
                // records with fewer than 6 fields are skipped. Fields 6 to 9 default to 0 or "".
                // A non-integer in a numeric field throws NumberFormatException out of startRead
                // before the thread starts.
                String[] m1CardStr = m1CardConfig.split("##BBB##");
                int address, keyType, size, front, back;
                String key, code, code1;
                for (String item : m1CardStr) {
                    if (StringUtil3.isNotEmpty(item)) {
                        String[] split = item.split("##AAA##");
                        if (split != null && split.length >= 6) {
                            // Example: the record "a##AAA##8##AAA##5##AAA##1##AAA##0##AAA##K" has
                            // 6 fields. It gives size 8, address 5, key type 1, front 0, key "K",
                            // back 0, prefix length 0 and two empty codes.
                            size = Integer.valueOf(split[1]);
                            address = Integer.valueOf(split[2]);
                            keyType = Integer.valueOf(split[3]);
                            front = Integer.valueOf(split[4]);
                            key = split[5];
                            back = split.length >= 7 ? Integer.valueOf(split[6]) : 0;
                            int keyPrefixLength = split.length >= 8 ? Integer.valueOf(split[7]) : 0;
                            code = split.length >= 9 ? split[8] : "";
                            code1 = split.length >= 10 ? split[9] : "";
                            M1Card card = M1Card.fromReaderRecord(size, address, key, front, keyType, back, keyPrefixLength, code, code1);
                            cards.add(card);
                        }
                    }
                }
            }

        }
    }

    /**
     * Removes every "NO." when the sale setting asks for it. The number then goes to the listener
     * on the calling thread, which is the reader thread when called from startRead. With no
     * listener, an InputEvent of type 1 carrying the number is posted on the bus instead.
     */
    private void dispatchCardNo(String data) {
        if (SaleSettings.isRemoveCardNoPrefix()) {
            if (data.contains("NO.")) {
                data = data.replace("NO.", "");
            }
        }

        if (listener != null) {
            listener.onSuccess(data);
            Logger.getInstance().write("linstener 读卡器读取到卡号：" + data);
        } else {
            Logger.getInstance().write("读卡器读取到卡号：" + data);
            InputEvent inputEvent = new InputEvent();
            inputEvent.setType(1);
            inputEvent.setData(data);
            BusProvider.getInstance().post(inputEvent);
        }
    }

    /**
     * The field keeps the closed helper until openReader or startRead replaces it.
     */
    private void closeHelper() {
        if (cardReaderHelper != null) {
            cardReaderHelper.close();
        }
    }

    /**
     * Opens the USB device with the same vendor and product ids the polling loop checks, then
     * hands the descriptor it returns to the native library. A negative descriptor returns early
     * and leaves deviceFd unchanged.
     */
    public void openReader() {
        //关闭之前再打开
        closeHelper();
        cardReaderHelper = new UsbDeviceHelper(ManagerApp.getInstance());
        int device_fd = cardReaderHelper.open(9124, 524);
        if (device_fd < 0) {
            DebugLog.log("xyz", "initCalriTixRead device_fd < 0");
            return;
        }

        // Each call spawns a shell process, so every reopen from the polling loop runs getenforce
        // again. Trimming drops the trailing line break so the output can equal "Enforcing".
        String seLinuxMode = getSelinuxMode().trim();

        // SELinux 强制模式或 Android 8.0 及以上设备按路径打开
        if ("Enforcing".equals(seLinuxMode) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            deviceFd = MT3NativeFunc.opendevicefdpath(cardReaderHelper.getDevicePath(), device_fd);
        } else {
            deviceFd = MT3NativeFunc.opendevicefd(device_fd);
        }
    }

    /**
     * Registers the listener and restarts a 5-second timeout. If no later call cancels it, after
     * 5000 ms the listener then set gets onFail and a toast is shown: the no-card message if the
     * loop last saw the reader answer, otherwise the not-connected message. Passing null only
     * cancels any pending timeout.
     */
    public void setCardReadListener(CardReadListener listener) {
        this.listener = listener;

        if (listener == null) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        } else {
            if (handler == null) {
                handler = new Handler();
            }

            // Clearing first keeps a single timeout pending, counted from the latest registration.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The field is read when the timeout fires, so a listener cleared in the
                    // meantime gets nothing.
                    if (CalriTixReaderManager.this.listener != null) {
                        String msg = ManagerApp.getInstance().getString(readerConnected ? R.string.no_card_please_retry : R.string.card_reader_not_connected);
                        ToastUtil.show(ManagerApp.getInstance(), msg);
                        CalriTixReaderManager.this.listener.onFail(msg);
                    }
                }
            }, 5000);
        }
    }

    /**
     * On an x86 CPU ABI, posts a text message to the bus and returns without starting. Otherwise
     * closes the old helper and replaces it with one that is not yet opened; opening happens
     * inside the loop through openReader when the version query fails.
     */
    public void startRead() {
        if (ClickUtil.getCpuAbi().equals("x86")) {
            BusProvider.getInstance().post("读卡器不支持当前设备cpu架构");
            return;
        }

        Logger.getInstance().write("CalriTixReaderManager startRead()");
        closeHelper();
        cardReaderHelper = new UsbDeviceHelper(ManagerApp.getInstance());
        loadCards();
        // running is set before the thread is created so the new loop's first check passes.
        // Storing the new thread in readerThread makes any older loop exit at its next check.
        running = true;

        readerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] uid;
                int statue;
                byte[] temp;
                String version;
                // Loop timing: with no reader and no device, each check is 1500 + 300 ms, so 1.8 s
                // apart. After a dispatched card the pause is 3000 + 300 ms, so a card held on the
                // reader is reported at most once every 3.3 s. A thread that a later start replaced
                // stops at its next check.
                while (running && readerThread == Thread.currentThread()) {
                    /**
                    启动读卡时先检查设备版本是否可查
                     */
                    version = MT3NativeFunc.getversion();
                    // An empty version means the native device is not answering. The loop reopens
                    // the device when it is attached and otherwise waits 1500 ms. While the device
                    // stays attached but silent, a reopen is tried on every pass, 300 ms apart.
                    if (TextUtils.isEmpty(version)) {
                        readerConnected = false;
                        if (isDevicePresent(9124, 524)) {
                            openReader();
                        } else {
                            SystemClock.sleep(1500);
                        }
                    } else {
                        readerConnected = true;
                        int type = CategoryConfig.cardType;
                        // cardType 0 selects Mifare and 1 a contactless CPU card. Any other value
                        // does nothing on each pass but the 300 ms pause.
                        if (type == 0) {
                            DebugLog.info("abc----> M1卡");
                            // M1卡
                            uid = new byte[8];
                            temp = new byte[20];
                            // Only a zero status goes on. In UID-only mode, the first 4 bytes of
                            // temp are converted to text in the 8-byte uid buffer.
                            statue = MT3NativeFunc.rfcard(temp);
                            DebugLog.log("xyz", "startRead st>>>>>>" + statue);
                            if (statue == 0) {
                                if (CategoryConfig.readUidOnly) {
                                    MT3NativeFunc.devbeep(4, 0, 1);
                                    MT3NativeFunc.hex2asc(temp, uid, 4);

                                    String cardNo = null;
                                    // With convertM1Uid set, format is 0 and the UID text goes
                                    // through formatCardIdData with the card from getCard(false).
                                    // Otherwise the 8 characters become the card number as they
                                    // are.
                                    int format = CategoryConfig.convertM1Uid ? 0 : 1;
                                    if (CategoryConfig.convertM1Uid) {
                                        if (format == 0) {
                                            M1Card m1Card = MifareUtil.getCard(false);
                                            cardNo = MifareUtil.formatCardIdData(m1Card, uid);
                                        }
                                    } else {
                                        cardNo = new String(uid);
                                    }

                                    // An empty result skips dispatch and the 3-second pause, so
                                    // polling resumes after 300 ms.
                                    if (StringUtil3.isNotEmpty(cardNo)) {
                                        dispatchCardNo(cardNo);
                                        SystemClock.sleep(3000);
                                    }
                                } else {
                                    // Uses the list loaded by startRead, so configuration changes
                                    // take effect only on the next startRead.
                                    String cardNo = authenticateCards(cards);
                                    if (StringUtil3.isNotEmpty(cardNo)) {
                                        dispatchCardNo(cardNo);
                                        SystemClock.sleep(3000);
                                    }
                                }
                            }
                        } else if (type == 1) {
                            DebugLog.info("abc----> 非接触CPU卡");
                            byte[] SAKR = new byte[10];
                            byte[] returnData = new byte[200];
                            int[] snr = new int[10];

                            // Of the three buffers, only SAKR is used. It is decoded with the
                            // default charset and trimmed; String.trim also strips the trailing
                            // zero bytes of the 10-byte buffer, since they count as whitespace.
                            int num = MT3NativeFunc.OpenCard(SAKR, returnData, snr);
                            if (num == 0) {
                                MT3NativeFunc.devbeep(4, 0, 1);
                                String cardNo = new String(SAKR);
                                if (StringUtil3.isNotEmpty(cardNo)) {
                                    cardNo = cardNo.trim();
                                    DebugLog.log("xyz", "寻卡成功：" + cardNo);
                                    dispatchCardNo(cardNo);
                                    SystemClock.sleep(3000);
                                }
                            }
                        }
                    }

                    // Runs on every pass, including after the 3-second pause that follows a
                    // dispatch.
                    SystemClock.sleep(300);
                }

                // The helper is closed on the reader thread once running is cleared; a thread that a
                // later start replaced leaves it to the new thread.
                if (readerThread == null) {
                    closeHelper();
                }
            }
        });
        // As a daemon, the thread does not keep the process alive.
        readerThread.setDaemon(true);
        readerThread.start();
    }


    /**
     * 停止读卡并关闭设备
     */
    public void stopRead() {
        // The loop ends at its next check, up to about 3.3 s later if it is sleeping after a read,
        // and then closes the helper itself. The native device is closed at once, from the
        // caller's thread.
        running = false;
        readerThread = null;
        readerConnected = false;

        // Matches the x86 refusal in startRead.
        if (!ClickUtil.getCpuAbi().equals("x86")) {
            MT3NativeFunc.closedevice();
        }

        DebugLog.log("abc---->", "stopUsbCardRead>>>>>>>>>>>>>>>>>>>>>>");
    }


    /**
     * Reads one card synchronously on the caller's thread. When the version query fails, it
     * reopens the reader if the device is attached and returns null if it is not; after a reopen
     * it goes on without querying the version again. It then looks for a card, authenticates only
     * the given description, and closes the helper whether or not a card was found.
     */
    public String readCard(M1Card card) {
        String version = MT3NativeFunc.getversion();
        DebugLog.log("xyz", "startRead >>>>>>>>>>>>version>>>" + version);
        if (TextUtils.isEmpty(version)) {
            if (isDevicePresent(9124, 524)) {
                openReader();
            } else {
                return null;
            }
        }

        byte[] temp = new byte[20];
        if (MT3NativeFunc.rfcard(temp) == 0) {
            List<M1Card> readerCards = new ArrayList<>(1);
            readerCards.add(card);
            String cardNo = authenticateCards(readerCards);
            closeHelper();
            return cardNo;
        } else {
            closeHelper();
        }
        return null;
    }

    /**
     * True only for a non-null device with vendor id 9124 and product id 524, the same pair used
     * by openReader, readCard and the polling loop.
     */
    public static boolean isMtReader(UsbDevice usbDevice) {
        return (usbDevice != null) && usbDevice.getVendorId() == 9124 && usbDevice.getProductId() == 524;
    }

    /**
     * onSuccess receives each dispatched number on the thread that dispatched it. onFail receives
     * the timeout message on the handler's thread.
     */
    public interface CardReadListener {
        void onSuccess(String cardNo);

        void onFail(String msg);
    }
}
