/*
 * Describes one network printer set up by the user and reached by its ip. It is Serializable, so
 * whole instances can be passed or stored.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

/**
 * A network printer set up by the user; printerType KITCHEN prints kitchen tickets.
 */
public class LocalUserPrinter implements Serializable {
    private long uid;
    private String name;
    private String ip;
    /**
     * The default 0 is not KITCHEN, so a new printer prints no kitchen tickets until set to 1.
     */
    private int printerType;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPrinterType() {
        return printerType;
    }

    public void setPrinterType(int printerType) {
        this.printerType = printerType;
    }

    public static final int KITCHEN = 1;
}
