package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;
import logging.Logger;

/** The POS cashier screen: the cart (sell fragment) in its content. */
public class MainActivity extends BaseActivity {
    FrameLayout contentLayout;
    NetworkImageView bgIv;
    TextView percentTv;
    LinearLayout llProgress;
    TextView percent;
    public BaseFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_main);
        new MainActivity_ViewBinding(this, getWindow().getDecorView());
        MainSellFragment sellFragment = new MainSellFragment();
        currentFragment = sellFragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.content_ll, sellFragment).commitNow();
    }

    /** Cart actions wait while the screen is not in use (closing or in the background). */
    public boolean isBlocked(String caller) {
        boolean blocked = !isActive() || !isForeground();
        if (blocked) {
            Logger.i(caller + " blocked");
        }
        return blocked;
    }
}
