package cn.valririo.www.mo;

import config.AppConfig;

/**
 * One M1 card setup: where the data sits on the card, its key and how the bytes are formatted.
 */
public class M1Card {
    private int sector;
    private int block;
    /** Absolute block address of a reader record; -1 for the sector / block form. */
    private int address = -1;
    private String password;
    private int cardDataType;
    private int icCardStart;
    private int icCardEnd;
    private int cardMode;
    private String icCardStartSymbol;
    private String icCardEndSymbol;
    /** 0 = key A. */
    private int keyType;
    private int keyPrefixLength;

    public M1Card(int sector, int block, String password, int cardDataType, int icCardStart, int icCardEnd,
                  int cardMode, String icCardStartSymbol, String icCardEndSymbol) {
        this.sector = sector;
        this.block = block;
        this.password = password;
        this.cardDataType = cardDataType;
        this.icCardStart = icCardStart;
        this.icCardEnd = icCardEnd;
        this.cardMode = cardMode;
        this.icCardStartSymbol = icCardStartSymbol;
        this.icCardEndSymbol = icCardEndSymbol;
    }

    /**
     * A card setup stored for the USB reader (AppConfig.getM1CardConfig()): its fields come in another
     * order; the data type and mode are those of the app's settings.
     */
    public static M1Card fromReaderRecord(int size, int address, String key, int front, int keyType, int back,
                                          int keyPrefixLength, String code, String code1) {
        M1Card card = new M1Card(size, address, key, AppConfig.getM1CardDataType(), front, back,
                AppConfig.getM1CardMode(), code, code1);
        card.address = address;
        card.keyType = keyType;
        card.keyPrefixLength = keyPrefixLength;
        return card;
    }

    public int getIcCardStart() {
        return icCardStart;
    }

    public int getIcCardEnd() {
        return icCardEnd;
    }

    public int getCardDataType() {
        return cardDataType;
    }

    public String getIcCardStartSymbel() {
        return icCardStartSymbol == null ? "" : icCardStartSymbol;
    }

    public String getIcCardEndSymbel() {
        return icCardEndSymbol == null ? "" : icCardEndSymbol;
    }

    public String getKey() {
        return password;
    }

    public int getKeyType() {
        return keyType;
    }

    /** The absolute block: the record's address, or sector × 4 + block. */
    public int getAddress() {
        return address >= 0 ? address : sector * 4 + block;
    }

    @Override
    public String toString() {
        return "M1Card{sector=" + sector + ", block=" + block + ", address=" + getAddress() + ", keyType=" + keyType
                + ", cardDataType=" + cardDataType + ", icCardStart=" + icCardStart + ", icCardEnd=" + icCardEnd
                + ", cardMode=" + cardMode + ", keyPrefixLength=" + keyPrefixLength + "}";
    }
}
