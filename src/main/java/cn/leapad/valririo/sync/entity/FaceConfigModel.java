package cn.leapad.valririo.sync.entity;

/**
 * Face recognition settings of the store (the custom JSON of sync config 1001).
 */
public class FaceConfigModel {
    /** 1 cloud face service, 2 offline engine, 3 compute stick. */
    private int facePlatform;
    private float defaultThreshold;
    private int isOpen;
    private int bill_type;
    private int registerType;

    public int getFacePlatform() {
        return facePlatform;
    }

    public float getDefaultThreshold() {
        return defaultThreshold;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public int getBill_type() {
        return bill_type;
    }

    public int getRegisterType() {
        return registerType;
    }

    @Override
    public String toString() {
        return "FaceConfigModel{facePlatform=" + facePlatform + ", defaultThreshold=" + defaultThreshold + ", isOpen="
                + isOpen + ", bill_type=" + bill_type + ", registerType=" + registerType + "}";
    }
}
