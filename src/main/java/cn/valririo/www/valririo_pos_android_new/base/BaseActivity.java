package cn.valririo.www.valririo_pos_android_new.base;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.kds.KdsSettings;
import java.util.HashSet;
import java.util.Set;

import api.PayConstants;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;
import kotlin.Unit;
import usb.PrinterRegistry;

/**
 * Base of every screen: self references, toasts, the dialog it shows, its temp path and the
 * content hooks (setupViews, then initData, once the content view is set).
 */
public class BaseActivity extends AppCompatActivity {
    public final BaseActivity this_ = this;
    public final BaseActivity baseActivity = this;
    public final BaseActivity mContext = this;
    public final BaseActivity context = this;
    public final BaseActivity activity = this;
    public final BaseActivity hostActivity = this;
    public final BaseActivity thisActivity = this;

    public final String tag = getClass().getSimpleName();
    /** Start of the tags of this screen's requests. */
    public final String tagPrefix = tag + "_";
    /** Tags of the requests this screen sent: answers with other tags are not its own. */
    public final Set<String> requestTags = new HashSet<>();
    public String tempPath;
    public Dialog dialog;
    public BaseDialogFragment currentDialog;

    public boolean isActive;
    public boolean isForeground;
    private boolean viewsReady;
    private boolean busRegistered;
    private LoadingDialog loadingDialog;

    /** The interface zoom of the settings (percent, default 100) scales the screen density. */
    @Override
    protected void attachBaseContext(Context base) {
        int zoom = KdsSettings.getZoomValue();
        if (zoom != 100) {
            Configuration configuration = new Configuration(base.getResources().getConfiguration());
            configuration.densityDpi = configuration.densityDpi * zoom / 100;
            base = base.createConfigurationContext(configuration);
        }
        super.attachBaseContext(base);
    }

    /** A plugged-in USB printer that the user has not chosen to ignore is asked about. */
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device != null && isPrinter(device) && !PrinterRegistry.getIgnoredDevices().contains(device)) {
                UsbPrinterDialogKt.showUsbPrinterDialog(BaseActivity.this, device, (added, info) -> Unit.INSTANCE);
            }
        }
    };

    private static boolean isPrinter(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActive = true;
        tempPath = getCacheDir().getAbsolutePath() + "/" + tag + "_";
        BusProvider.getInstance().register(this);
        busRegistered = true;
        registerReceiver(usbReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED));
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        isActive = false;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        for (String requestTag : requestTags) {
            ManagerApp.getRequestQueue().cancelAll(requestTag);
        }
        unregisterReceiver(usbReceiver);
        if (busRegistered) {
            busRegistered = false;
            BusProvider.getInstance().unregister(this);
        }
        super.onDestroy();
    }

    /** Remembers a request tag, so that its answer is taken and the request is cancelled on destroy. */
    public void addRequestTag(String requestTag) {
        requestTags.add(requestTag);
    }

    /** The cloud base URL. */
    public String getApiBaseUrl() {
        return PayConstants.baseUrl;
    }

    /** An answer of one of this screen's requests: a failure shows its messages. Screens subscribe and override. */
    public void onHttpRespond(ApiRespondData<?> data) {
        if (requestTags.remove(data.getTag())) {
            dismissLoading();
            if (!data.isSuccess()) {
                showToast(data.getAllErrorMessage());
            }
        }
    }

    /** A loading result of one of this screen's requests: its loading ends. Screens subscribe and override. */
    public void onLoadingEvent(LoadingEvent event) {
        if (requestTags.contains(event.getTag())) {
            dismissLoading();
        }
    }

    /** Window set-up before the layout: full screen, screen kept on. */
    public void beforeSetContentView() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** The content is set: runs setupViews, then initData, once. */
    public void afterSetContentView() {
        if (viewsReady) {
            return;
        }
        viewsReady = true;
        setupViews();
        initData();
    }

    public void onContentViewCreated() {
        afterSetContentView();
    }

    public void initViews() {
        afterSetContentView();
    }

    public void initView() {
        afterSetContentView();
    }

    public boolean setupViews() {
        return true;
    }

    protected boolean initData() {
        return true;
    }

    /** Puts the fragment into the content container. */
    public void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .commitAllowingStateLoss();
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(@StringRes int resId) {
        showToast(getString(resId));
    }

    public void showToastText(String text) {
        showToast(text);
    }

    public void showToastMessage(String text) {
        showToast(text);
    }

    public void showResToast(@StringRes int resId) {
        showToast(resId);
    }

    public void showMessage(String text) {
        showToast(text);
    }

    public void showMessage(@StringRes int resId) {
        showToast(resId);
    }

    /** Shows the screen's one loading dialog; a second call replaces the first. */
    public void showLoading(String text) {
        dismissLoading();
        loadingDialog = LoadingDialog.newInstance(tempPath + "loading", text);
        loadingDialog.show(this);
    }

    public void showLoading() {
        showLoading(getString(R.string.ui_loading));
    }

    public void showLoadingRes(@StringRes int resId) {
        showLoading(getString(resId));
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }
    }

    public void hideLoading() {
        dismissLoading();
    }

    /** Alive: neither finishing nor destroyed. */
    public boolean isActive() {
        return isActive && !isFinishing() && !isDestroyed();
    }

    public boolean isActivityAlive() {
        return isActive();
    }

    public boolean isValid() {
        return isActive();
    }

    /** Between onResume and onPause. */
    public boolean isForeground() {
        return isForeground;
    }

    public void closePage() {
        finish();
    }

    public void goBack() {
        finish();
    }

    /** Called when the kitchen process type was switched; screens that show it override this. */
    public void onProcessSwitched() {
    }
}
