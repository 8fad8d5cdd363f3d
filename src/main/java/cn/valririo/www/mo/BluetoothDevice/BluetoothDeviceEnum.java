/*
 * Each constant stands for one Bluetooth device kind and carries a display label taken from the
 * app's string resources when the enum class loads. Each constant also overrides four accessors
 * that read and write that device's Bluetooth address and enable flag through AppConfig. Callers
 * pick a constant and use these accessors without knowing which config entries back it.
 */
package cn.valririo.www.mo.BluetoothDevice;

import cn.valririo.www.app.ManagerApp;

import config.AppConfig;

import res.StringRes2;

public enum BluetoothDeviceEnum {
    /**
     * The labels are resolved through ManagerApp.getInstance() during class initialization, so the
     * app instance must already exist before any constant is first touched.
     */
    LABEL_PRINTER(ManagerApp.getInstance().getString(StringRes2.bluetooth_label_printer)) {
        @Override
        public String getBtAddress() {
            return AppConfig.getLabelPrinterBtAddress();
        }

        @Override
        public void saveBtAddress(String address) {
            AppConfig.saveLabelPrinterBtAddress(address);
        }

        @Override
        public boolean getBtEnable() {
            return AppConfig.getLabelPrinterBtEnable();
        }

        @Override
        public void saveBtEnable(boolean on) {
            AppConfig.saveLabelPrinterBtEnable(on);
        }

    },
    POS_PRINTER(ManagerApp.getInstance().getString(StringRes2.bluetooth_receipt_printer)) {
        @Override
        public String getBtAddress() {
            return AppConfig.getPosPrinterBtAddress();
        }

        @Override
        public void saveBtAddress(String address) {
            AppConfig.savePosPrinterBtAddress(address);
        }

        @Override
        public boolean getBtEnable() {
            return AppConfig.getPosPrinterBtEnable();
        }

        @Override
        public void saveBtEnable(boolean on) {
            AppConfig.savePosPrinterBtEnable(on);
        }
    },
    ELE_SCALE(ManagerApp.getInstance().getString(StringRes2.bluetooth_electronic_scale)) {
        @Override
        public String getBtAddress() {
            return AppConfig.getEleScaleBtAddress();
        }

        @Override
        public void saveBtAddress(String address) {
            AppConfig.saveEleScaleBtAddress(address);
        }

        // Always returns false, so callers see the scale as disabled no matter what value is
        // passed to saveBtEnable.
        @Override
        public boolean getBtEnable() {
            return false;
        }

        @Override
        public void saveBtEnable(boolean on) {
            // the scale has no stored enable setting
        }
    };

    BluetoothDeviceEnum(String name) {
        this.name = name;
    }

    private String name;

    /**
     * Returns the label fixed when the constant was created, so a later locale change is not
     * reflected here.
     */
    public String getName() {
        return name;
    }

    abstract public String getBtAddress();

    abstract public void saveBtAddress(String address);

    abstract public boolean getBtEnable();

    abstract public void saveBtEnable(boolean on);
}
