package cn.valririo.www.hardware.electronic_scale;

/**
 * An electronic scale: once open, it posts each reading as a ScaleEvent on the bus.
 */
public interface ElectronicScale {
    void open();

    void close();
}
