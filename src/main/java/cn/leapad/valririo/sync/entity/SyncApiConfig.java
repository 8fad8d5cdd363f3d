/*
 * Plain holder pairing a numeric config type with its settings JSON string, read and written only
 * through its accessors.
 */
package cn.leapad.valririo.sync.entity;

/**
 * Configuration of an outside API, its settings as JSON.
 */
public class SyncApiConfig {
    private int typeNumber;
    /**
     * Kept as raw text; this class does not parse it.
     */
    private String customJson;

    public int getTypeNumber() {
        return typeNumber;
    }

    public void setTypeNumber(int typeNumber) {
        this.typeNumber = typeNumber;
    }

    public String getCustomJson() {
        return customJson;
    }

    public void setCustomJson(String customJson) {
        this.customJson = customJson;
    }
}
