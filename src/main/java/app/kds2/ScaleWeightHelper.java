/*
 * Connects an electronic scale to a TextView: start registers on the event bus and opens the
 * scale, each ScaleEvent is multiplied and shown on the UI thread, and release closes the scale
 * and unregisters. Readings are dropped while paused or while the view is missing or not visible,
 * and a repeated reading at or above 0.01 counts as stable and is not redrawn.
 */
package app.kds2;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.kds.KdsSettings;
import cn.valririo.www.hardware.electronic_scale.ElectronicScale;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ScaleEvent;
import cn.valririo.www.util.DecimalFormatUtil;
import cn.valririo.www.util.PriceCalculator;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;

import logging.Logger;
import device.ScaleManager;

/**
 * 电子秤事件辅助类
 */
public class ScaleWeightHelper {
    private ElectronicScale scale = null;
    private boolean registered = false;
    /**
     * Applied to every reading, e.g. a raw 0.5 with multiplier 2 is handled as 1.0.
     */
    private BigDecimal multiplier = BigDecimal.ONE;
    private String unit = null;
    private boolean paused = false;
    private TextView weightView;
    /**
     * 电子秤上一次(稳定)的重量
     */
    private BigDecimal lastWeight = null;
    /**
     * 电子秤重量是否稳定
     */
    private boolean stableWeight = false;

    /**
     * 电子秤重量值
     */
    private BigDecimal weight = BigDecimal.ZERO;

    private void handleWeight(ScaleEvent event) {
        if (paused) {
            return;
        }

        weight = event.getWeight();
        if (weight != null) {
            weight = weight.multiply(multiplier);
        }

        Logger.i("ScaleHelper ScaleEvent = " + weight + " mulQty:" + multiplier);
        if (weight == null || weightView == null || weightView.getVisibility() != View.VISIBLE) {
            return;
        }

        // Posting to the view runs refreshDisplay on the UI thread, since the event may arrive on
        // another thread; each post carries its own reading.
        BigDecimal reading = weight;
        weightView.post(() -> refreshDisplay(reading));
    }

    /**
     * 重量值显示结果
     */
    private void refreshDisplay(BigDecimal weight) {
        // Readings compare by value, so 1.2 and 1.20 are equal. Example: 1.20 then 1.20 draws the
        // first and marks the second stable, skipping its redraw; 0.00 twice stays unstable and is
        // redrawn each time.
        if (lastWeight != null && lastWeight.compareTo(weight) == 0) {
            //重量与上次相同且不小于0.01时视为稳定
            if (weight.compareTo(new BigDecimal("0.01")) >= 0) {
                stableWeight = true;
            } else {
                stableWeight = false;
            }
        } else {
            lastWeight = weight;
            stableWeight = false;
        }

        if (stableWeight) {
            return;
        }

        BigDecimal showWeight;
        // With a unit set and the kg-to-jin setting on, the value is converted for that unit
        // before formatting.
        if (!TextUtils.isEmpty(unit) && KdsSettings.isScaleValueKgToJin()) {
            showWeight = PriceCalculator.convertWeightByUnit(unit, lastWeight);
        } else {
            showWeight = lastWeight;
        }
        weightView.setText(DecimalFormatUtil.format(showWeight));
    }

    /**
     * 要在任何情况下连接电子秤，请直接调用此方法连接，手动释放资源
     */
    public boolean start(TextView weightView, BigDecimal multiplier) {
        // Registers with the bus only once across repeated start calls; release clears the flag so
        // a later start registers again.
        if (!registered) {
            registered = true;
            BusProvider.getInstance().register(this);
        }

        this.weightView = weightView;
        this.multiplier = multiplier;

        // When no scale is available this returns false, but the bus registration stays until
        // release is called.
        scale = ScaleManager.getScale();
        if (scale != null) {
            stableWeight = false;
            scale.open();
            // The display shows 0 until the first drawn reading replaces it.
            weightView.setText("0");
            return true;
        } else {
            return false;
        }
    }

    /**
     * While paused, events return before the stored weight changes.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void release() {
        if (scale != null) {
            scale.close();
        }

        if (registered) {
            BusProvider.getInstance().unregister(this);
            registered = false;
        }
    }

    @Subscribe
    public void onScaleEvent(ScaleEvent scaleEvent) {
        handleWeight(scaleEvent);
    }
}
