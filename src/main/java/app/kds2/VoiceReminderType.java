package app.kds2;

/**
 * The name() of each constant is sent in reports, so renaming one changes the reported values.
 */
public enum VoiceReminderType {
    /**
     * 语音播报：新下单
     */
    NEW_ORDER,

    /**
     * 语音播报：叫醒
     */
    WAKE_UP,

    /**
     * 语音播报：转菜
     */
    TRANSFER,

    /**
     * 语音播报：退菜
     */
    REFUND,

    /**
     * 语音播报：加快速度
     */
    QUICK,

    /**
     * 语音播报：换桌
     */
    CHANGE_TABLE
}
