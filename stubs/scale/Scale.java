package scale;

/**
 * Stand-in for the electronic scale device (serial or Bluetooth), which this machine does not have: it
 * keeps its type and unit setting and reads no weight.
 */
public class Scale {
    public final int type;
    public boolean kgToJin;

    public Scale(int type) {
        this.type = type;
    }

    public void close() {
    }
}
