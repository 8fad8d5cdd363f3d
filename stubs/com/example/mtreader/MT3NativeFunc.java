/*
 * Stands in for com.example.mtreader.MT3NativeFunc, the JNI library of the MT3 USB card reader, which
 * cannot be had here. A simulated reader: it answers once a device descriptor was opened, and an M1 card
 * (UID and 64 blocks of 16 bytes; keys A and B in each sector's trailer block) can be laid on it with
 * placeCard(). Hex conversions are done for real. Only the members the app calls are here.
 */
package com.example.mtreader;

public class MT3NativeFunc {
    private static boolean open;
    private static byte[] cardUid;
    private static byte[][] cardBlocks;
    private static int authedSector = -1;

    /** Lays an M1 card on the reader; a null UID takes it away. */
    public static synchronized void placeCard(byte[] uid, byte[][] blocks) {
        cardUid = uid;
        cardBlocks = blocks;
        authedSector = -1;
    }

    public static synchronized int opendevicefdpath(String path, int fd) {
        return opendevicefd(fd);
    }

    public static synchronized int opendevicefd(int fd) {
        open = fd >= 0;
        return open ? fd : -1;
    }

    public static synchronized int closedevice() {
        open = false;
        return 0;
    }

    /** "" while no reader is open. */
    public static synchronized String getversion() {
        return open ? "MT3 stand-in 1.0" : "";
    }

    public static synchronized int devbeep(int time, int interval, int count) {
        return open ? 0 : -1;
    }

    /** Finds the card: 0 and its UID in uidOut, else non-zero. */
    public static synchronized int rfcard(byte[] uidOut) {
        authedSector = -1;
        if (!open || cardUid == null) {
            return 1;
        }
        System.arraycopy(cardUid, 0, uidOut, 0, Math.min(cardUid.length, uidOut.length));
        return 0;
    }

    /** Authenticates the sector of a block with key A (mode 0) or key B (other modes). */
    public static synchronized int rfauthkey(byte keyMode, char address, byte[] key) {
        if (!open || cardUid == null || address >= cardBlocks.length) {
            return 1;
        }
        int sector = address / 4;
        byte[] trailer = cardBlocks[sector * 4 + 3];
        int offset = keyMode == 0 ? 0 : 10;
        for (int i = 0; i < 6; i++) {
            if (trailer[offset + i] != key[i]) {
                authedSector = -1;
                return 2;
            }
        }
        authedSector = sector;
        return 0;
    }

    /** Reads one block of the authenticated sector into out. */
    public static synchronized int rfread(byte address, byte[] out) {
        int block = address & 0xff;
        if (!open || cardUid == null || block >= cardBlocks.length || block / 4 != authedSector) {
            return 1;
        }
        System.arraycopy(cardBlocks[block], 0, out, 0, 16);
        return 0;
    }

    /** A contactless CPU card: this reader holds none. */
    public static synchronized int OpenCard(byte[] sak, byte[] data, int[] snr) {
        return 1;
    }

    /** len bytes of src to 2 × len upper-case hex characters in dst. */
    public static int hex2asc(byte[] src, byte[] dst, int len) {
        String digits = "0123456789ABCDEF";
        for (int i = 0; i < len; i++) {
            dst[2 * i] = (byte) digits.charAt((src[i] >> 4) & 0x0f);
            dst[2 * i + 1] = (byte) digits.charAt(src[i] & 0x0f);
        }
        return 0;
    }

    /** 2 × len hex characters of src to len bytes in dst. */
    public static int asc2hex(byte[] src, byte[] dst, int len) {
        for (int i = 0; i < len; i++) {
            dst[i] = (byte) Integer.parseInt(new String(src, 2 * i, 2), 16);
        }
        return 0;
    }
}
