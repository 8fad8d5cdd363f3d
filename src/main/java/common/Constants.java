package common;

/** Texts the POS link answers with. */
public class Constants {
    /** Answer of a hang request that the host refused without a reason. */
    public static final String errorMsg = "error";
}
