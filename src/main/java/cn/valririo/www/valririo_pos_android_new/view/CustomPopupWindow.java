package cn.valririo.www.valririo_pos_android_new.view;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Popup window over a given content view (the loading overlay of BasePopupDialog).
 */
public class CustomPopupWindow extends PopupWindow {

    public CustomPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }
}
