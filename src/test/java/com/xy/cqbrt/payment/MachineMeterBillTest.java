package com.xy.cqbrt.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.xy.cqbrt.Globals;
import com.xy.cqbrt.R;
import com.xy.cqbrt.StandIn;
import com.xy.cqbrt.activity.MachineMeterBillListActivity;
import com.xy.cqbrt.activity.MachineMeterPayActivity;
import com.xy.cqbrt.activity.PayResultActivity;
import com.xy.cqbrt.activity.PrepaymentActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MachineMeterBillTest extends PayTestBase {

    private <T extends Activity> ActivityController<T> open(Class<T> c) throws Exception {
        Globals.payDeviceType = 131411;
        return Robolectric.buildActivity(c, new Intent().putExtra("DeviceInfo", device("1002"))).setup();
    }

    private boolean billsPaid() {
        // allMatch is also true on an empty bill table, so this means that no unpaid bill is left.
        return srv.rows("bills").stream().allMatch(b -> b.optInt("state") == 1);
    }

    @Test
    public void payAllBillsUnpaidThenPaidThenNone() throws Exception {
        MachineMeterPayActivity a = open(MachineMeterPayActivity.class).get();
        // The 140.1 owed shows as a negative balance.
        assertTrue(StandIn.waitFor(() -> "-140.1".equals(text(a.getWindow().getDecorView(), R.id.tv_gas_bill_money))));
        assertEquals(2, ((ListView) a.findViewById(R.id.listview)).getCount());
        // Without WeChat installed, the order is still created before the app asks for WeChat.
        a.findViewById(R.id.bt_gas_bill_pay).performClick();
        assertTrue(toast("请先安装微信"));
        // Both bills go into one order, newer id first, for 140.10 yuan, which is 14010 fen.
        assertEquals("[2,1]", orders().get(0).getJSONArray("gasBillId").toString());
        assertEquals(14010, orders().get(0).getInt("money"));

        wechatInstalled();
        a.findViewById(R.id.bt_gas_bill_pay).performClick();
        // The loading dialog is captured right after the tap so the wait can check that it has
        // closed.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(StandIn.waitFor(() -> orders().size() == 2 && !loading.isShowing()));
        paidByWechat();
        assertTrue(toast("支付成功"));
        assertNotNull(StandIn.started(a, PayResultActivity.class));
        assertTrue(billsPaid());

        // With every bill paid, reopening finds none, toasts and finishes.
        MachineMeterPayActivity again = open(MachineMeterPayActivity.class).get();
        assertTrue(toast("暂无账单"));
        assertTrue(again.isFinishing());
    }

    @Test
    public void billListTapMultiSelectPayAndPrepay() throws Exception {
        ActivityController<MachineMeterBillListActivity> ac = open(MachineMeterBillListActivity.class);
        MachineMeterBillListActivity a = ac.get();
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.listview_machine_meter_bill_list)).getRefreshableView();
        // Three items: the list header plus the two bills.
        assertTrue(StandIn.waitFor(() -> list.getCount() == 3));
        list.performItemClick(null, 1, 0);
        assertNotNull(StandIn.started(a, MachineMeterPayActivity.class));

        // A long press opens the selection bar as a dialog, and the same dialog serves both rounds
        // below.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        Dialog bar = ShadowDialog.getLatestDialog();
        assertTrue(bar.isShowing());
        // Cancel drops the selection, so the pay tap that follows has nothing to pay and makes no
        // order.
        bar.findViewById(R.id.tv_select_cancel).performClick();
        bar.findViewById(R.id.tv_machine_meter_bill_pay).performClick();
        assertTrue(toast("请选择账单"));
        assertTrue(orders().isEmpty());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        bar.findViewById(R.id.tv_select_all).performClick();
        bar.findViewById(R.id.tv_machine_meter_bill_pay).performClick();
        assertTrue(toast("正在支付..."));
        // Pausing before the payment lets the resume below reload the list without the paid bills,
        // which leaves only the header.
        ac.pause();
        paidByWechat();
        assertTrue(StandIn.waitFor(() -> ShadowToast.showedToast("充值成功")));
        assertTrue(billsPaid());
        ac.resume();
        assertTrue(StandIn.waitFor(() -> list.getCount() == 1));

        a.findViewById(R.id.tvRight_title_layout).performClick();
        Intent pre = StandIn.started(a, PrepaymentActivity.class);
        ActivityController<PrepaymentActivity> c = Robolectric.buildActivity(PrepaymentActivity.class, pre).setup();
        c.get().findViewById(R.id.bt_pay_in_advance).performClick();
        assertTrue(toast("请输入金额"));
        ((EditText) c.get().findViewById(R.id.et_money_in_advance)).setText("50000000"); // 5e9 fen, beyond int
        c.get().findViewById(R.id.bt_pay_in_advance).performClick();
        // The amount is refused and no second order is made.
        assertTrue(toast("请输入正确的金额"));
        assertEquals(1, orders().size());
        ((EditText) c.get().findViewById(R.id.et_money_in_advance)).setText("50");
        // The paying toast already showed at the multi-select pay; clearing it makes the wait look
        // for a fresh one.
        ShadowToast.reset();
        c.get().findViewById(R.id.bt_pay_in_advance).performClick();
        assertTrue(StandIn.waitFor(() -> ShadowToast.showedToast("正在支付...")));
        // 50 yuan is 5000 fen.
        assertEquals(5000, orders().get(1).getInt("money"));
        srv.markPaid(orders().get(1).getString("outTradeNo"));
        // The resume after markPaid makes the prepayment screen check again, find the order paid
        // and finish.
        c.pause().resume();
        assertTrue(StandIn.waitFor(() -> c.get().isFinishing()));
        PayResultActivity r = Robolectric.buildActivity(PayResultActivity.class,
                StandIn.started(c.get(), PayResultActivity.class)).setup().get();
        // The result screen shows the new balance of 50.0.
        assertEquals("50.0", text(r.getWindow().getDecorView(), R.id.tv_pay_result_meter_balance));
    }

    /** The older bill (the second row) comes without amount, gas, time or surcharge (JSON nulls). */
    private static void bareSecondBill() throws Exception {
        // Nulls these four fields in the first stored bill row, which the adapters below show at
        // position 1.
        for (String k : new String[] {"money", "gasDosage", "insertTime", "breachOfContract"})
            srv.rows("bills").get(0).put(k, org.json.JSONObject.NULL);
    }

    private android.widget.BaseAdapter billRows(ListView list) {
        assertTrue(StandIn.waitFor(() -> list.getCount() == 3));
        // Unwraps the header adapter so that positions count bills only.
        return (android.widget.BaseAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void aRecycledBillRowShowsNoOldFigures() throws Exception {
        bareSecondBill();
        MachineMeterBillListActivity a = open(MachineMeterBillListActivity.class).get();
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.listview_machine_meter_bill_list)).getRefreshableView();
        android.widget.BaseAdapter ad = billRows(list);
        ((com.xy.cqbrt.model.MachineMeterBillInfo) ad.getItem(1)).pricePreinstall = null;
        // Renders bill 0, then reuses its view for bill 1 the way a ListView recycles rows; the
        // bare bill must clear the figures that bill 0 left behind.
        android.view.View row = ad.getView(0, null, list);
        ad.getView(1, row, list);
        for (int id : new int[] {R.id.tv_machine_meter_pay_time, R.id.tv_machine_meter_pay_money,
                R.id.tv_machine_meter_pay_bill_gas, R.id.tv_perPrice, R.id.tv_penaltyMoney})
            assertEquals("", text(row, id));
    }

    @Test
    public void aRecycledBillRecordRowShowsNoOldFigures() throws Exception {
        bareSecondBill();
        MachineMeterBillListActivity a = open(MachineMeterBillListActivity.class).get();
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.listview_machine_meter_bill_list)).getRefreshableView();
        android.widget.BaseAdapter bills = billRows(list);
        // Builds the bill-record adapter straight from the two loaded bills, in list order.
        android.widget.BaseAdapter ad = new com.xy.cqbrt.adapter.MechineMeteBillAdapter(a, java.util.Arrays.asList(
                (com.xy.cqbrt.model.MachineMeterBillInfo) bills.getItem(0),
                (com.xy.cqbrt.model.MachineMeterBillInfo) bills.getItem(1)));
        android.view.View row = ad.getView(0, null, list);
        ad.getView(1, row, list);
        assertEquals("", text(row, R.id.tv_time));
        assertEquals("", text(row, R.id.tv_gas_money));
    }

    @Test
    public void aRecycledArrearsBillRowShowsNoOldFigures() throws Exception {
        bareSecondBill();
        com.xy.cqbrt.activity.MachineMeterActivity a = open(com.xy.cqbrt.activity.MachineMeterActivity.class).get();
        android.widget.ExpandableListView list = a.findViewById(R.id.expand_list);
        assertTrue(StandIn.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1));
        // The same recycling check on the arrears screen: child 0 of the single group is drawn,
        // then its view is reused for child 1.
        android.view.View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        list.getExpandableListAdapter().getChildView(0, 1, false, row, list);
        assertEquals("", text(row, R.id.tv_time));
        assertEquals("", text(row, R.id.tv_gas_money));
    }
}
