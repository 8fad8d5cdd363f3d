package cn.valririo.www.vo;

import java.io.Serializable;

/** A shop guide (sales assistant) credited with a cart line. */
public class SdkGuider implements Serializable {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
