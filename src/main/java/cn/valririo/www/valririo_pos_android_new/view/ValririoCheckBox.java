/*
 * Forwards setIsChecked and getIsChecked to setChecked and isChecked, so callers can use these
 * names. There is only the constructor used for inflation from XML.
 */
package cn.valririo.www.valririo_pos_android_new.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/** A check box read and set as "is checked". */
public class ValririoCheckBox extends AppCompatCheckBox {
    public ValririoCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsChecked(boolean checked) {
        setChecked(checked);
    }

    public boolean getIsChecked() {
        return isChecked();
    }
}
