/*
 * Describes one remote printing server the user set up, by uid, name and ip. It is Serializable,
 * so whole instances can be passed or stored.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

/**
 * A remote printing server set up by the user.
 */
public class Rps implements Serializable {
    private long uid;
    private String name;
    private String ip;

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
}
