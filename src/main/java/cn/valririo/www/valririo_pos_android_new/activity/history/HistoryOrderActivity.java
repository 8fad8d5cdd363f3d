/*
 * Lists the locally stored tickets and sends a void-invoice or tax-refund request for the checked
 * one. loadTickets fills the tickets list and the adapter together, so a checked row's position is
 * also the ticket's index in the list. Each request runs on one background worker.
 * onRefundFinished reloads both lists only when it is passed true, and refund always creates its
 * tasks with true.
 */
package cn.valririo.www.valririo_pos_android_new.activity.history;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.valririo.www.mo.Ticket;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;
import cn.valririo.www.valririo_pos_android_new.view.ValririoTitleBar;
import kitchen.TicketRepository;

/**
 * History orders: the local tickets; the chosen one's invoice can be voided or its tax refunded.
 */
public class HistoryOrderActivity extends BaseActivity {
    /**
     * One thread runs the requests one after another in the order they were submitted; onDestroy
     * shuts it down.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Kept in the same order as the adapter's rows, so ListView positions index it directly.
     */
    private final List<Ticket> tickets = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView ticketLv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_order);
        ValririoTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setPageName(getString(R.string.history_order));
        titleBar.getBackTv().setOnClickListener(v -> finish());
        ticketLv = findViewById(R.id.ticket_lv);
        // Single choice lets getCheckedItemPosition report the one selected row.
        ticketLv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, new ArrayList<>());
        ticketLv.setAdapter(adapter);
        findViewById(R.id.void_invoice_btn).setOnClickListener(v -> refund(false));
        findViewById(R.id.tax_refund_btn).setOnClickListener(v -> refund(true));
        loadTickets();
    }

    private void loadTickets() {
        // Both lists are cleared before refilling, so a reload replaces the rows rather than
        // adding to them.
        tickets.clear();
        tickets.addAll(TicketRepository.INSTANCE.query(null, null));
        adapter.clear();
        for (Ticket ticket : tickets) {
            // Each row reads as the ticket uid, two spaces, then its datetime.
            adapter.add(ticket.getSdkTicket().getUid() + "  " + ticket.getSdkTicket().getDatetime());
        }
    }

    /** Voids the chosen ticket's invoice, or asks for its tax refund. */
    private void refund(boolean taxRefund) {
        int position = ticketLv.getCheckedItemPosition();
        // With no row checked, only a toast is shown and no request is queued.
        if (position == ListView.INVALID_POSITION) {
            showToast(R.string.select_ticket);
            return;
        }
        Ticket ticket = tickets.get(position);
        showLoading();
        // Both tasks are given refresh=true, so the list is reloaded after each answer.
        worker.execute(taxRefund ? new TaxRefundTask(this, ticket, true) : new RefundTask(this, ticket, true));
    }

    /** A refund request is answered: the list is read again when asked to. */
    void onRefundFinished(boolean refresh) {
        if (refresh) {
            loadTickets();
        }
    }

    @Override
    protected void onDestroy() {
        // After shutdown, a task that is already queued still runs, but no new task is accepted.
        worker.shutdown();
        super.onDestroy();
    }
}
