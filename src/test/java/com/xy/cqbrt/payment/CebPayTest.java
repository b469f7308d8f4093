package com.xy.cqbrt.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xy.cqbrt.Globals;
import com.xy.cqbrt.R;
import com.xy.cqbrt.StandIn;
import com.xy.cqbrt.activity.CebPayActivity;
import com.xy.cqbrt.activity.MachineMeterActivity;
import com.xy.cqbrt.activity.RechargeDetailsActivity;
import com.xy.cqbrt.activity.WriteCardActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class CebPayTest extends PayTestBase {

    /** The bank page the order's URL serves, as the WebView would load it; returns the link it goes on to. */
    private static String bankPageLink(String url) throws Exception {
        // Reads the whole page as one token, because the \A delimiter only matches at the start of
        // input; an empty page makes next throw NoSuchElementException.
        try (InputStream in = new URL(url).openStream()) {
            String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            // With (?s) the greedy leading .* spans newlines, so the last href in the page is
            // kept; a page with no href comes back unchanged.
            return html.replaceAll("(?s).*href=\"([^\"]*)\".*", "$1");
        }
    }

    private CebPayActivity bankPage(Intent i) {
        CebPayActivity c = Robolectric.buildActivity(CebPayActivity.class, i).setup().get();
        // Checks the WebView was pointed at the cebUrl extra before anything is followed.
        assertEquals(i.getStringExtra("cebUrl"), shadowOf((WebView) c.findViewById(R.id.web_view)).getLastLoadedUrl());
        return c;
    }

    private static void follow(CebPayActivity c, String link) {
        WebView w = c.findViewById(R.id.web_view);
        // Calls the installed client directly, as the WebView would when the page navigates, so
        // the activity's own URL handling decides what happens next.
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, link);
    }

    /** A paid bank order of the card meter whose card is not yet written (the stand-in's record of it). */
    private static void unwrittenTransfer() throws Exception {
        // status 0 marks the card as unwritten, and appOrderId 901 matches the extra that
        // cardMeterCallbackOpensCardWriting passes, which ties that callback to this row.
        srv.rows("transfers").add(new JSONObject().put("id", 900).put("accountId", "1003").put("status", 0)
                .put("money", 5000).put("appOrderId", 901).put("deviceInformationId", 3003).put("userId", 2003)
                .put("insertTime", 1704067200000L).put("startTime", "2024-01-01 08:00:00").put("app_userId", 1));
    }

    @Test
    public void arrearsPageBankOrderAndCallback() throws Exception {
        // Globals.payDeviceType is static, so each test that needs a particular value sets it
        // before building the screen.
        Globals.payDeviceType = 131411;
        MachineMeterActivity a = Robolectric.buildActivity(MachineMeterActivity.class,
                new Intent().putExtra("DeviceInfo", device("1002"))).setup().get();
        // The bills of account 1002 total 140.1, which shows once the async load lands.
        assertTrue(StandIn.waitFor(() -> "140.1".equals(text(a.getWindow().getDecorView(), R.id.tv_bill_money))));
        assertEquals(1, ((ExpandableListView) a.findViewById(R.id.expand_list)).getExpandableListAdapter().getGroupCount());
        RecyclerView grid = a.findViewById(R.id.rv_recharge);
        assertEquals(6, grid.getAdapter().getItemCount());

        ((EditText) a.findViewById(R.id.et_moeny)).setText("."); // the first key of ".5"
        // A lone dot, as after the first key of .5, leaves the total blank instead of failing to
        // parse.
        assertEquals("", text(a.getWindow().getDecorView(), R.id.tv_total_money));
        ((EditText) a.findViewById(R.id.et_moeny)).setText("100");
        Thread.sleep(1000); // the pay button ignores a tap within a second of the last (ViewsClickUtils)
        a.findViewById(R.id.tv_pay).performClick();
        // 100 falls short of the 140.1 owed, so the tap is refused before any order is made.
        assertTrue(toast("缴费金额不足以抵扣账单"));
        assertTrue(orders().isEmpty());

        // A RecyclerView only creates view holders once it is measured and laid out; without this,
        // findViewHolderForAdapterPosition returns null.
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_root).performClick();
        // The tile at position 1 makes the total 280.
        assertEquals("280", text(a.getWindow().getDecorView(), R.id.tv_total_money));
        Thread.sleep(1000);
        a.findViewById(R.id.tv_pay).performClick();
        assertTrue(StandIn.waitFor(() -> orders().size() == 1));
        // Money is stored in fen, so 280 yuan becomes 28000.
        assertEquals(28000, orders().get(0).getInt("money"));
        assertEquals(3, orders().get(0).getInt("tradeType"));
        // The array lets the polling lambda hand back the started Intent.
        Intent[] started = new Intent[1];
        assertTrue(StandIn.waitFor(() -> (started[0] = StandIn.started(a, CebPayActivity.class)) != null));
        Intent i = started[0];
        assertEquals(orders().get(0).getInt("id"), i.getIntExtra("appOrderId", 0));
        CebPayActivity c = bankPage(i);

        // The order is marked paid before the link is followed, so the callback finds it settled
        // and both screens close.
        srv.markPaid(orders().get(0).getString("outTradeNo"));
        follow(c, bankPageLink(i.getStringExtra("cebUrl")));
        assertTrue(c.isFinishing());
        assertTrue(a.isFinishing());

        a.findViewById(R.id.cy_details).performClick();
        // The details button passes on the DeviceInfo the screen was opened with.
        assertNotNull(StandIn.started(a, RechargeDetailsActivity.class).getSerializableExtra("DeviceInfo"));
    }

    @Test
    public void arrearsPageWithoutBillsOffersFixedAmounts() throws Exception {
        MachineMeterActivity a = Robolectric.buildActivity(MachineMeterActivity.class,
                new Intent().putExtra("DeviceInfo", device("1001"))).setup().get();
        // Account 1001 has no bills.
        assertTrue(toast("暂无账单"));
        RecyclerView grid = a.findViewById(R.id.rv_recharge);
        assertEquals(6, grid.getAdapter().getItemCount());
        // Taps tile 0 through the activity's own handler, which makes the total 30.
        a.click(null, 0);
        assertEquals("30", text(a.getWindow().getDecorView(), R.id.tv_total_money));
        Thread.sleep(1000);
        a.findViewById(R.id.tv_pay).performClick();
        // With no bill selected, a fixed amount on its own is refused.
        assertTrue(toast("请选择账单"));
    }

    @Test
    public void cardMeterCallbackOpensCardWriting() throws Exception {
        Globals.payDeviceType = 131412;
        unwrittenTransfer();
        Intent i = new Intent().putExtra("DeviceInfo", device("1003")).putExtra("cebUrl", srv.base() + "ceb/x")
                .putExtra("appOrderId", 901);
        CebPayActivity c = bankPage(i);
        // The client gets a callback link; because the order's transfer is paid and its card
        // unwritten, card writing opens.
        follow(c, "https://203.0.113.10/asynPayCallBack.win?outTradeNo=x");
        assertTrue(StandIn.waitFor(() -> StandIn.started(c, WriteCardActivity.class) != null));
    }

    @Test
    public void rechargeDetailsListTapAndEmpty() throws Exception {
        unwrittenTransfer();
        RechargeDetailsActivity d = Robolectric.buildActivity(RechargeDetailsActivity.class,
                new Intent().putExtra("DeviceInfo", device("1003"))).setup().get();
        ListView list = ((PullToRefreshListView) d.findViewById(R.id.listview_machine_meter_bill_list)).getRefreshableView();
        // Two items: the header the pull-to-refresh list adds and the one seeded transfer, so the
        // transfer sits at position 1.
        assertTrue(StandIn.waitFor(() -> list.getCount() == 2));
        list.performItemClick(null, 1, 0);
        Intent w = StandIn.started(d, WriteCardActivity.class);
        assertEquals(900, w.getIntExtra("transferId", 0));
        // The row's 5000 is handed on unchanged, as a String.
        assertEquals("5000", w.getStringExtra("money"));

        RechargeDetailsActivity none = Robolectric.buildActivity(RechargeDetailsActivity.class,
                new Intent().putExtra("DeviceInfo", device("1002"))).setup().get();
        // Account 1002 has no transfers, so the screen toasts and closes itself.
        assertTrue(toast("暂无明细"));
        assertTrue(none.isFinishing());
    }
}
