/*
 * Inflates view_title_bar into itself and keeps the back, page name and help views. The bar does
 * not navigate on its own: the page takes the back and help views from the getters and attaches
 * handlers. A background set in XML is kept; the default colour is applied only when none is set.
 */
package cn.valririo.www.valririo_pos_android_new.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;

/**
 * Page title bar (layout view_title_bar): back button, page name, one action and a help button.
 */
public class ValririoTitleBar extends RelativeLayout {
    private final TextView backTv;
    private final TextView pageNameTv;
    private final TextView helpTv;

    public ValririoTitleBar(Context context) {
        this(context, null);
    }

    public ValririoTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
        backTv = findViewById(R.id.back_tv);
        pageNameTv = findViewById(R.id.page_name_tv);
        helpTv = findViewById(R.id.help_tv);
        // The super constructor has already applied any XML background, so this check leaves it in
        // place.
        if (getBackground() == null) {
            setBackgroundResource(R.color.ui_title_bar_bg);
        }
    }

    public void setPageName(String pageName) {
        pageNameTv.setText(pageName);
    }

    public View getBackTv() {
        return backTv;
    }

    public View getHelpTv() {
        return helpTv;
    }
}
