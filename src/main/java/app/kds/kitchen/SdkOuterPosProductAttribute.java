package app.kds.kitchen;

import java.io.Serializable;

/**
 * An attribute of a POS order item as the POS sends it.
 */
public class SdkOuterPosProductAttribute implements Serializable {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
