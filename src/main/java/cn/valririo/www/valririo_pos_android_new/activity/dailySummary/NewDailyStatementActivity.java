/*
 * Screen for a cashier's daily summary. It reads the first stored summary config to choose between
 * a single business-date picker and a free start/end range, checks the chosen range, and queries
 * the cloud API for statistics shown in an expandable list. Query and commit requests are tagged
 * as tagPrefix plus a name and registered with addRequestTag. Their replies arrive through the
 * Otto-subscribed onHttpRespond, which stores the returned summary in a shared field. A query
 * result is filtered by SummaryFilter rules into items for the adapter. A commit result, when the
 * print box is ticked, is completed with local defaults and sent to the printer dispatcher.
 */
package cn.valririo.www.valririo_pos_android_new.activity.dailySummary;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import res.ResUtils;

import cn.leapad.valririo.sync.entity.SyncCashierdailysummaryconfig;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.databinding.ActivityNewDailyStatementBinding;
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;
import cn.valririo.www.valririo_pos_android_new.view.ValririoDatePicker;
import cn.valririo.www.valririo_pos_android_new.view.ValririoDateTimePicker;
import cn.valririo.www.util.ClickUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.DecimalFormatUtil;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.StringUtil3;
import cn.valririo.www.vo.HandoverData;
import cn.valririo.www.vo.daily_summary.SdkDailySummary;
import cn.valririo.www.vo.daily_summary.StaticsData;
import cn.valririo.www.vo.daily_summary.SubTypeStaticsData;

import api.PayConstants;
import api.CloudApiRequest;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import kitchen.SummaryConfigDao;

import config.AppConfig;
import config.CategoryConfig;
import config.PrinterConfig;

import model.StatementGroup;

import handover.SummaryFilter;

/**
 * 日结页面
 */
public class NewDailyStatementActivity extends BaseActivity {
    /**
     * Package-private so DatePickerListener, in the same package, can write the business date text
     * before re-querying.
     */
    ActivityNewDailyStatementBinding binding;

    /**
     * 开始日期 2025-01-01
     */
    private String startDate = DateUtil.getTodayDate();
    /**
     * 开始时间 00:00
     */
    private String startTime = "00:00";
    /**
     * 结束日期 2025-01-01
     */
    private String endDate = DateUtil.getTodayDate();
    /**
     * 结束时间 00:00
     */
    private String endTime = "00:00";
    /**
     * First row returned by SummaryConfigDao, or null when none is stored. clientEnable == 1
     * switches the screen to business-date mode and supplies the begin and end times appended to
     * the picked date.
     */
    private SyncCashierdailysummaryconfig cashierConfig;
    private LoadingDialog loadingDialog;
    /**
     * Last summary returned by either request. refreshStatics reads it for display and
     * submitSummary reads it for printing.
     */
    private SdkDailySummary summary;
    /**
     * The same list instance is handed to the adapter, so refreshStatics clears and refills it in
     * place before calling setParentList.
     */
    private List<StatementGroup> items = new ArrayList<>();
    private NewDailySummaryRecyclerAdapter adapter;
    /**
     * Number and local time generated in commitSummary. They are kept to fill blanks in the
     * committed summary before printing.
     */
    private String summaryNumber;
    private String summaryTime;
    /**
     * Display rules from SummaryFilter.loadRule, reloaded in refreshStatics if still null.
     */
    private SummaryFilter.Rule filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityNewDailyStatementBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // initView writes to the bound views, so it must run after setContentView has attached the
        // inflated binding.
        initView();
        onContentViewCreated();
    }

    @Override
    public void initView() {
        // Queried with null arguments; only the first returned config is used.
        List<SyncCashierdailysummaryconfig> cashierdailysummaryconfigs = SummaryConfigDao.getInstance().query(null, null);
        if (ListUtil.isNotEmpty(cashierdailysummaryconfigs)) {
            cashierConfig = cashierdailysummaryconfigs.get(0);
        }
        // In business-date mode the range comes from the date plus the configured times, so the
        // free start/end row is hidden and the date starts at today.
        if (cashierConfig != null && cashierConfig.getClientEnable() == 1) {
            binding.timeRangeLl.setVisibility(View.GONE);
            binding.businessDateLl.setVisibility(View.VISIBLE);
            binding.businessDateTv.setText(DateUtil.getTodayDate());
        } else {
            // The substring offsets take the string to start with a ten-character date, one
            // separator, then a five-character HH:mm, which become endDate and endTime.
            String now = DateUtil.getNowDateTime();
            endDate = now.substring(0, 10);
            endTime = now.substring(11, 16);
            // Start defaults to today at 00:00, so it equals the end only when the current minute
            // is 00:00. In that case the start date moves to getOffsetDate(-1) so the range is not
            // zero-length.
            if (startDate.equals(endDate) && startTime.equals(endTime)) {
                startDate = DateUtil.getOffsetDate(-1);
            }
            binding.timeRangeLl.setVisibility(View.VISIBLE);
            binding.businessDateLl.setVisibility(View.GONE);
        }
        filter = SummaryFilter.loadRule();
        binding.startTimeTv.setText(startDate + " " + startTime);
        binding.endTimeTv.setText(endDate + " " + endTime);
        // Printing is ticked by default, so a successful commit prints unless the user unticks it.
        binding.printCb.setIsChecked(true);
        binding.storeNameTv.setText(AppConfig.loginAccount.getCompany());

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter shares the items list, so later refills need only setParentList and a change
        // notification.
        adapter = new NewDailySummaryRecyclerAdapter(this, items);
        binding.recyclerView.setAdapter(adapter);

        binding.titleBar.getBackTv().setOnClickListener(this::onBackClick);
        binding.titleBar.getHelpTv().setOnClickListener(this::onHelpClick);
        binding.startTimeTv.setOnClickListener(this::onStartTimeClick);
        binding.endTimeTv.setOnClickListener(this::onEndTimeClick);
        // The business date text opens the date-only picker, whose DatePickerListener writes the
        // new date and re-queries at once.
        binding.businessDateTv.setOnClickListener(this::onStartDateClick);
        binding.queryBtn.setOnClickListener(this::onQueryClick);
        binding.commitBtn.setOnClickListener(this::onCommitClick);
        binding.refreshBtn.setOnClickListener(this::onRefreshClick);
    }

    private void onBackClick(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void onHelpClick(View view) {
        ResUtils.openHelp(this);
    }

    private void onStartTimeClick(View view) {
        // Ignored when ClickUtil.isFastClick reports a rapid repeat tap.
        if (ClickUtil.isFastClick())
            return;
        // The picker opens on the text currently shown, so an earlier pick becomes the new
        // default.
        ValririoDateTimePicker valririoDateTimePicker = ValririoDateTimePicker.Companion.newInstance(binding.startTimeTv.getText().toString());
        valririoDateTimePicker.setTitle(R.string.start_date);
        valririoDateTimePicker.setOnDateTimePickListener(new StartTimePickListener(this));
        valririoDateTimePicker.show(this);
    }

    private void onEndTimeClick(View view) {
        if (ClickUtil.isFastClick())
            return;
        ValririoDateTimePicker valririoDateTimePicker = ValririoDateTimePicker.Companion.newInstance(binding.endTimeTv.getText().toString());
        valririoDateTimePicker.setTitle(R.string.end_time);
        valririoDateTimePicker.setOnDateTimePickListener(new EndTimePickListener(this));
        valririoDateTimePicker.show(this);
    }

    private void onStartDateClick(View view) {
        if (ClickUtil.isFastClick())
            return;
        ValririoDatePicker valririoDatePicker = ValririoDatePicker.Companion.newInstance(binding.businessDateTv.getText().toString());
        valririoDatePicker.setTitle(R.string.start_date);
        valririoDatePicker.setOnDatePickListener(new DatePickerListener(this));
        valririoDatePicker.show(this);
    }

    private void onQueryClick(View view) {
        querySummaries();
    }

    private void onCommitClick(View view) {
        commitSummary();
    }

    private void onRefreshClick(View view) {
        querySummaries();
    }

    @Override
    protected boolean initData() {
        // The first query of the screen is issued here, in whichever mode initView selected.
        querySummaries();
        return super.initData();
    }

    // 查询
    final void querySummaries() {
        // The visible row decides the mode, matching the choice made in initView.
        if (binding.businessDateLl.getVisibility() == View.VISIBLE) {
            String date = binding.businessDateTv.getText().toString();
            // Business-date range: the shown date joined with the config's begin and end times,
            // sent without the range checks of the other branch.
            requestSummaries(date + " " + cashierConfig.getClientBusinessBeginTime(), date + " " + cashierConfig.getClientBusinessEndTime());
        } else {
            String endTime = binding.endTimeTv.getText().toString();
            // Appending ":00" gives the picker's minute text a seconds field. The compareTo checks
            // below order chronologically because both strings share the same fixed-width,
            // year-first layout.
            endTime = endTime + ":00";
            // An end later than now is rejected before any request is sent.
            if (DateUtil.getNowDateTime().compareTo(endTime) < 0) {
                showToast(R.string.summaries_commit_time_error_1);
                return;
            }
            String startTime = binding.startTimeTv.getText().toString();
            startTime = startTime + ":00";
            if (DateUtil.getNowDateTime().compareTo(startTime) < 0) {
                showToast(R.string.summaries_commit_time_error_2);
                return;
            }
            // Equal start and end also fail, so the range is never empty or reversed.
            if (endTime.compareTo(startTime) <= 0) {
                showToast(R.string.summaries_commit_time_error_3);
                return;
            }
            try {
                // getDaysBetween can throw ParseException on text it cannot parse. The catch only
                // logs, so no request is sent and no message is shown.
                int days = DateUtil.getDaysBetween(startTime, endTime);
                // The allowed span is 31 days when long ranges are enabled, otherwise 3. For
                // example, a 5-day range passes only with allowLongSummaryRange.
                if (CategoryConfig.allowLongSummaryRange) {
                    if (days > 31) {
                        showToast(R.string.summaries_commit_time_error_4_1);
                        return;
                    }
                } else {
                    if (days > 3) {
                        showToast(R.string.summaries_commit_time_error_4);
                        return;
                    }
                }
                requestSummaries(startTime, endTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    // 获取
    private void requestSummaries(String sTime, String eTime) {
        String url = PayConstants.buildUrl("auth/mobile/shop/dailycashiersummaries/getByType");
        // The HashMap copy lets this request add its dates without touching the shared baseParams.
        Map p = new HashMap<>(PayConstants.baseParams);
        // A null bound is left out of the parameters rather than sent.
        if (sTime != null) {
            p.put("startDate", sTime);
        }
        if (eTime != null) {
            p.put("endDate", eTime);
        }
        // onHttpRespond matches this suffix to route the reply to refreshStatics.
        String tag = tagPrefix + "getSummariesByType";
        CloudApiRequest<SdkDailySummary> request = new CloudApiRequest<>(url, p, SdkDailySummary.class, tag);
        ManagerApp.getRequestQueue().add(request);
        addRequestTag(tag);
        // The dialog is kept in a field so onHttpRespond can dismiss it when the tagged reply
        // arrives.
        loadingDialog = LoadingDialog.newInstance(tag, ResUtils.getString(R.string.daily_statement_get));
        loadingDialog.show(this);
    }

    private void refreshStatics() {
        // With no data the list is cleared, so an earlier result is not left on screen.
        if (summary == null || summary.getStaticsData() == null) {
            items.clear();
            adapter.setParentList(items, false);
            return;
        }
        if (filter == null) {
            filter = SummaryFilter.loadRule();
        }
        items.clear();
        for (StaticsData staticsData : summary.getStaticsData()) {
            if (staticsData == null)
                continue;
            // A null handoverData means the group has no configured rule and is kept with default
            // handling.
            HandoverData handoverData = filter.findHandoverData(staticsData);
            // A group whose rule marks it invisible is dropped with all its rows.
            if (handoverData != null && !SummaryFilter.isVisible(handoverData.isVisiable))
                continue;
            List<SubTypeStaticsData> subTypeStaticsTemp = new ArrayList<>();
            // Rows pass through SummaryFilter.normalize before filtering; null entries in the
            // result are skipped below.
            List<SubTypeStaticsData> subTypeStatics = SummaryFilter.normalize(staticsData.getSubTypeStatisticData());
            for (SubTypeStaticsData subTypeStaticsData : subTypeStatics) {
                if (subTypeStaticsData == null)
                    continue;
                HandoverData.SubItem subHandoverData = filter.findSubItem(handoverData, subTypeStaticsData);
                // When the group rule lists items, only rows with a matching item entry are kept.
                if (handoverData != null && ListUtil.isNotEmpty(handoverData.items) && subHandoverData == null)
                    continue;
                if (subHandoverData != null && !SummaryFilter.isVisible(subHandoverData.isVisiable))
                    continue;
                // 隐藏为0的项
                if (SummaryFilter.isEmptyData(subTypeStaticsData) && SummaryFilter.isHideZero(handoverData, subHandoverData))
                    continue;
                subTypeStaticsTemp.add(subTypeStaticsData);
            }
            // Group-level hide-zero setting, used both for the sum row and for dropping empty
            // groups.
            boolean isHideZero = SummaryFilter.isHideZero(handoverData, null);
            // 显示合计
            boolean isShowSum = SummaryFilter.isShowSum(staticsData, handoverData);
            //合计金额
            BigDecimal totalAmount = SummaryFilter.getTotalAmount(staticsData, subTypeStaticsTemp);
            //总数量
            Integer totalNumbers = SummaryFilter.getTotalNumbers(staticsData, subTypeStaticsTemp);
            // isZero holds when the count is null or 0 and the amount is null or zero. For
            // example, count 0 with a null amount counts as zero.
            boolean isZero = false;
            if ((totalNumbers == null || totalNumbers == 0) && (totalAmount == null || DecimalFormatUtil.isZero(totalAmount))) {
                isZero = true;
            }
            boolean childEmpty = !ListUtil.isNotEmpty(subTypeStaticsTemp);
            // A sum row is added when sums are on and there is a total or no rows are left, unless
            // it is zero under hide-zero. For example, totals of 0 and null with hide-zero on add
            // no sum row.
            if (isShowSum && (totalAmount != null || totalNumbers != null || childEmpty)) {
                if (!isZero || !isHideZero) {
                    // The sum row is flagged with setSumRow so the adapter draws it bold with the
                    // total label; null totals are shown as 0.
                    SubTypeStaticsData sum = new SubTypeStaticsData();
                    sum.setName(getString(R.string.total));
                    sum.setNumbers(totalNumbers == null ? 0 : totalNumbers);
                    sum.setAmount(totalAmount == null ? BigDecimal.ZERO : totalAmount);
                    sum.setSumRow(true);
                    subTypeStaticsTemp.add(sum);
                }
            }
            // A group is kept if it has rows, or if zeros are not hidden even when it is empty.
            if (ListUtil.isNotEmpty(subTypeStaticsTemp) || !isHideZero) {
                // A fresh StaticsData carries the filtered rows, leaving the received summary with
                // its full sub data.
                StaticsData st = new StaticsData();
                st.setType(staticsData.getType());
                st.setName(staticsData.getName());
                st.setIsShowSum(staticsData.getIsShowSum());
                st.setTotalAmount(staticsData.getTotalAmount());
                st.setTotalNumber(staticsData.getTotalNumber());
                st.setSubTypeStatisticData(subTypeStaticsTemp);
                items.add(new StatementGroup(st));
            }
        }
        // setParentList alone does not redraw the groups, so notifyParentDataSetChanged follows
        // it.
        adapter.setParentList(items, false);
        adapter.notifyParentDataSetChanged();
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData<?> apiRespondData) {
        String tag = apiRespondData.getTag();
        // Only tags this screen registered are handled. Both request types share the loading
        // dialog, so it is dismissed before success or failure is checked.
        if (requestTags.contains(tag)) {
            if (tag.contains("getSummariesByType") || tag.contains("getAndAddSummaries")) {
                loadingDialog.dismissAllowingStateLoss();
                if (apiRespondData.isSuccess()) {
                    if (tag.contains("getSummariesByType")) {
                        summary = (SdkDailySummary) apiRespondData.getResult();
                        refreshStatics();
                    } else {
                        // The committed summary is the one printed, whatever the screen last queried.
                        summary = (SdkDailySummary) apiRespondData.getResult();
                        showToast(R.string.daily_statement_commit_success);
                        boolean isPrint = binding.printCb.getIsChecked();
                        if (isPrint) {
                            submitSummary();
                        }
                    }
                } else {
                    // No Volley error means the server answered with a failure, so its message is
                    // shown. A network error opens a dialog while the activity is active, and a
                    // toast otherwise.
                    if (apiRespondData.getVolleyError() == null) {
                        showToastText(apiRespondData.getAllErrorMessage());
                    } else if (isActive) {
                        NetWarningDialogFragment.newInstance().show(this);
                    } else {
                        showToast(R.string.net_error_warning);
                    }
                }
            }
        }
    }

    private void submitSummary() {
        if (summary == null)
            return;

        // Blank number, time and cashier fields are filled before the receipt is built from the
        // summary.
        fillSummaryDefaults(summary);

        // The flag tells the receipt whether the range came from a business date.
        cn.valririo.www.hardware.printer.oject.DailySummaryReceipt dailySummaryReceipt = new cn.valririo.www.hardware.printer.oject.DailySummaryReceipt(summary, cashierConfig != null && cashierConfig.getClientEnable() == 1);
        // The receipt is handed to the printer task dispatcher, not printed on this thread.
        PrinterConfig.taskDispatcher.dispatch(dailySummaryReceipt);

    }

    private void commitSummary() {
        String url = PayConstants.buildUrl("auth/mobile/shop/dailycashiersummaries/getAndAdd/");
        Map p = new HashMap<>(PayConstants.baseParams);
        String sTime, eTime;
        // The range strings are formed as in querySummaries: the business date with the configured
        // times, or the picker texts with ":00" appended.
        if (binding.businessDateLl.getVisibility() == View.VISIBLE) {
            String date = binding.businessDateTv.getText().toString();
            sTime = date + " " + cashierConfig.getClientBusinessBeginTime();
            eTime = date + " " + cashierConfig.getClientBusinessEndTime();
        } else {
            sTime = binding.startTimeTv.getText().toString();
            sTime = sTime + ":00";
            eTime = binding.endTimeTv.getText().toString();
            eTime = eTime + ":00";
        }
        p.put("startDate", sTime);
        p.put("endDate", eTime);

        // The number is "DH" plus DateUtil.getSerialTime plus two random digits. nextInt(100)
        // gives 0 to 99, so 7 becomes "07".
        Random random = new Random();
        int num = random.nextInt(100);
        String numStr = String.format(Locale.getDefault(), "%02d", num);
        String number = "DH" + DateUtil.getSerialTime() + numStr;
        p.put("number", number);
        // The number and local time are kept so fillSummaryDefaults can supply them if the reply
        // leaves them blank.
        summaryNumber = number;
        summaryTime = DateUtil.getNowDateTime();

        // The getAndAddSummaries suffix sends the reply to the commit branch of onHttpRespond.
        String tag = tagPrefix + "getAndAddSummaries";
        CloudApiRequest<SdkDailySummary> request = new CloudApiRequest<>(url, p, SdkDailySummary.class, tag);
        ManagerApp.getRequestQueue().add(request);
        addRequestTag(tag);
        loadingDialog = LoadingDialog.newInstance(tag, ResUtils.getString(R.string.daily_statement_commit));
        loadingDialog.show(this);
    }

    /**
     * Only blank fields are filled, so values from the server win. Cashier name and job number
     * need a session with a logged-in cashier; otherwise they stay as returned.
     */
    private void fillSummaryDefaults(SdkDailySummary summary) {
        if (summary == null)
            return;
        if (StringUtil3.isNullOrEmpty(summary.getNumber())) {
            summary.setNumber(summaryNumber);
        }
        if (StringUtil3.isNullOrEmpty(summary.getDailySummaryTime())) {
            summary.setDailySummaryTime(summaryTime);
        }
        if (AppConfig.session != null && AppConfig.session.getLoginCashier() != null) {
            if (StringUtil3.isNullOrEmpty(summary.getCashierName())) {
                summary.setCashierName(AppConfig.session.getLoginCashier().getName());
            }
            if (StringUtil3.isNullOrEmpty(summary.getCashierNo())) {
                summary.setCashierNo(AppConfig.session.getLoginCashier().getJobNumber());
            }
        }
    }
}
