package cn.leapad.valririo.sync.entity;

/**
 * One user setting downloaded from the cloud, by its numeric key.
 */
public class SyncUserConfig {
    private int configKey;
    private String configValue;

    public int getConfigKey() {
        return configKey;
    }

    public void setConfigKey(int configKey) {
        this.configKey = configKey;
    }

    public String getConfigValue() {
        return configValue;
    }

    public void setConfigValue(String configValue) {
        this.configValue = configValue;
    }
}
