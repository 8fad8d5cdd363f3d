/*
 * Handles a hang event on MainActivity's side: it dismisses any loading view, then acts on the
 * event's result and type. When the result is 112233, type 0 and type 2 post a status-1
 * LoadingEvent with a fixed message, and type 8 (only with self-order pay notice on) shows a
 * pay-success popup for the matching hang receipt. For any other result, type 0 and type 2 post a
 * status-2 LoadingEvent carrying the event's message. Each posted event and the following
 * showLoadingResult call share one tag built from activity.tag.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import res.ResUtils;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.HangEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;
import cn.valririo.www.util.DecimalFormatUtil;
import cn.valririo.www.util.SaleSettings;
import cn.valririo.www.vo.HangPaymentInfo;

import java.math.BigDecimal;

import common.Constants;

import logging.Logger;

import config.AppConfig;

class ClientHangEventTask implements Runnable {
    final MainActivity activity;
    final HangEvent hangEvent;

    /**
     * 显示收款成功的提示
     */
    private void showPaySuccessDialog(String tableName, BigDecimal payAmount) {
        // The popup is skipped, not queued, when the activity is not active; confirming it is
        // handled by PaySuccessDialogCallback, which reaches the activity through this task.
        if (activity.isActive()) {
            activity.noticePopup.show(activity.getWindow().getDecorView(), activity.getString(R.string.self_order_pay_success, tableName, DecimalFormatUtil.formatAmount(payAmount)), new PaySuccessDialogCallback(this));
        }
    }

    @Override
    public void run() {
        activity.dismissLoading();
        int type = hangEvent.getType();
        // With result 112233, types other than 0, 2 and 8, or type 8 with the notice setting off,
        // do nothing past dismissing the loading view; with any other result only types 0 and 2
        // react.
        if (hangEvent.getResult() == 112233) {
            LoadingEvent loadingEvent;
            String tag;
            if (type == 0) {
                // The same tag goes on the posted event and to showLoadingResult; the type 0
                // branch for other results builds the identical "clientHang" tag.
                tag = activity.tag + "clientHang";
                loadingEvent = new LoadingEvent();
                loadingEvent.setTag(tag);
                loadingEvent.setStatus(1);
                loadingEvent.setMsg(ResUtils.getString(R.string.client_hanged));
                BusProvider.getInstance().post(loadingEvent);
                activity.showLoadingResult(tag);
            } else if (type == 2) {
                tag = activity.tag + "clientHangAdd";
                loadingEvent = new LoadingEvent();
                loadingEvent.setTag(tag);
                loadingEvent.setStatus(1);
                loadingEvent.setMsg(ResUtils.getString(R.string.client_add_to_success));
                BusProvider.getInstance().post(loadingEvent);
                activity.showLoadingResult(tag);
            } else if (type == 8 && SaleSettings.isSelfOrderPayNoticeEnabled()) {
                HangPaymentInfo hangPaymentInfo = hangEvent.getHangPaymentInfo();
                BigDecimal payAmount = hangPaymentInfo.getPayAmount();
                long hangOrderUid = hangPaymentInfo.getHangOrderUid();
                // Scans AppConfig.hangReceipts for the receipt whose uid equals the payment's
                // hangOrderUid; if none matches, no popup is shown.
                for (int i = 0; i < AppConfig.hangReceipts.size(); i++) {
                    HangReceipt hangReceipt = AppConfig.hangReceipts.get(i);
                    if (hangReceipt.getUid() == hangOrderUid) {
                        // Takes the first table of the matched receipt, so that receipt must have
                        // at least one table.
                        String name = hangReceipt.getSdkRestaurantTables().get(0).getName();
                        // The popup is posted 50 ms later on the app handler, and the return stops
                        // the scan at the first matching receipt.
                        ManagerApp.getInstance().getHandler().postDelayed(
                                () -> showPaySuccessDialog(name, payAmount),
                                50);
                        return;
                    }
                }
            }
        } else if (type == 0) {
            String msg = hangEvent.getMsg();
            // msg must be non-null, because the equals calls here and below dereference it.
            Logger.info("XXXXX errorMsg = " + msg + ", ? = " + msg.equals(Constants.errorMsg));
            String tag = activity.tag + "clientHang";
            LoadingEvent loadingEvent = new LoadingEvent();
            loadingEvent.setTag(tag);
            loadingEvent.setStatus(2);
            // A "repeat" message is replaced by the markno_repeat_loading text filled with
            // AppConfig.sellingData.markNo, and the event gets type 1; any other message is posted
            // unchanged.
            if (msg.equals("repeat")) {
                loadingEvent.setMsg(activity.getString(R.string.markno_repeat_loading, AppConfig.sellingData.markNo));
                loadingEvent.setType(1);
            } else {
                loadingEvent.setMsg(msg);
            }
            BusProvider.getInstance().post(loadingEvent);
            activity.showLoadingResult(tag);
        } else if (type == 2) {
            // Uses the same "clientHangAdd" tag as the type 2 branch above, but with status 2 and
            // the event's own message.
            String msg = hangEvent.getMsg();
            String tag = activity.tag + "clientHangAdd";
            LoadingEvent loadingEvent = new LoadingEvent();
            loadingEvent.setTag(tag);
            loadingEvent.setStatus(2);
            loadingEvent.setMsg(msg);
            BusProvider.getInstance().post(loadingEvent);
            activity.showLoadingResult(tag);
        }
    }

    ClientHangEventTask(MainActivity mainActivity, HangEvent hangEvent) {
        activity = mainActivity;
        this.hangEvent = hangEvent;
    }
}
