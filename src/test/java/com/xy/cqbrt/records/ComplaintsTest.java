package com.xy.cqbrt.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xy.cqbrt.R;
import com.xy.cqbrt.StandIn;
import com.xy.cqbrt.activity.AddCRActivity;
import com.xy.cqbrt.activity.ComplaintRepairDetailActivity;
import com.xy.cqbrt.activity.ComplaintsAndRepairListActivity;
import com.xy.cqbrt.activity.DevsListActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Complaints and repairs: the list of a device, filing one, its detail. */
@RunWith(RobolectricTestRunner.class)
public class ComplaintsTest {
    /**
     * Runs before each test so every screen opens for a logged-in user.
     */
    @Before
    public void login() throws Exception {
        RecordsTest.login1();
    }


    /**
     * Only the description varies; the request, contact and phone stay fixed, and the submit tap
     * comes last.
     */
    static void fill(Activity a, String content) {
        ((EditText) a.findViewById(R.id.et_content)).setText(content);
        ((EditText) a.findViewById(R.id.et_request)).setText("尽快上门");
        ((EditText) a.findViewById(R.id.et_contact_people)).setText("张三");
        ((EditText) a.findViewById(R.id.et_phone1)).setText("13800000000");
        a.findViewById(R.id.bt_complaint_repair_sub).performClick();
    }

    /**
     * Unlike a showedToast check, this looks only at the latest toast, so an earlier matching
     * toast does not count.
     */
    static boolean toast(String t) {
        return StandIn.waitFor(() -> t.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aComplaintFiledFromTheListShowsInItAndOpensItsDetail() throws Exception {
        ActivityController<ComplaintsAndRepairListActivity> c = Robolectric.buildActivity(
                ComplaintsAndRepairListActivity.class, RecordsTest.device(ComplaintsAndRepairListActivity.class, "1001"))
                .setup();
        ComplaintsAndRepairListActivity list = c.get();
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.listview_complaint_repair_list)).getRefreshableView();
        // With no filings yet, the list shows its empty-view text.
        assertTrue(StandIn.waitFor(() -> lv.getEmptyView() != null
                && "暂无更多记录".equals(((TextView) lv.getEmptyView()).getText().toString())));

        // The title's right control opens the filing form for the list's device.
        list.findViewById(R.id.tvRight_title_layout).performClick();
        Intent add = StandIn.started(list, AddCRActivity.class);
        assertNotNull(add);
        AddCRActivity a = Robolectric.buildActivity(AddCRActivity.class, add).setup().get();
        assertEquals("RM0001", RecordsTest.text(a, R.id.tv_choose_device));
        // An empty description is refused before any request is sent.
        fill(a, "");
        assertTrue(toast("请输入描述后提交"));
        assertTrue(RecordsTest.server.rows("complaints").isEmpty());
        // The description is stored trimmed.
        fill(a, " 燃气表漏气 ");
        assertTrue(toast("提交成功"));
        assertTrue(a.isFinishing());
        JSONObject row = RecordsTest.server.rows("complaints").get(0);
        assertEquals("燃气表漏气", row.getString("messageContent"));
        // A filing left at its default type is stored with messageType 2.
        assertEquals(2, row.getInt("messageType"));

        // Pausing and resuming reloads the list; the count of 2 is the header plus the new filing.
        c.pause().resume();
        assertTrue(StandIn.waitFor(() -> lv.getAdapter().getCount() == 2));
        View r = lv.getAdapter().getView(1, null, lv);
        assertEquals("待处理", ((TextView) r.findViewById(R.id.tv_cr_list_status)).getText().toString());
        lv.performItemClick(r, 1, 1);
        Intent detail = StandIn.started(list, ComplaintRepairDetailActivity.class);
        assertNotNull(detail);
        ComplaintRepairDetailActivity d = Robolectric.buildActivity(ComplaintRepairDetailActivity.class, detail).setup().get();
        assertEquals("燃气表漏气", RecordsTest.text(d, R.id.tv_complaint_repair_detail));
        // The end-time row stays hidden for this new filing, which is still pending.
        assertEquals(View.GONE, d.findViewById(R.id.ll_cr_end_time).getVisibility());
    }

    @Test
    public void withoutADeviceTheFormAsksForOne() throws Exception {
        // Opened without an intent, the form has no device and refuses to submit.
        AddCRActivity a = Robolectric.buildActivity(AddCRActivity.class).setup().get();
        fill(a, "燃气表漏气");
        assertTrue(toast("请选择设备后提交"));
        assertTrue(RecordsTest.server.rows("complaints").isEmpty());
    }

    @Test
    public void aRepairFiledFromTheDeviceListAndThePickerChangesTheDevice() throws Exception {
        // DevsListItemCell with from "addCR" hands on only the device
        AddCRActivity a = Robolectric.buildActivity(AddCRActivity.class,
                RecordsTest.device(AddCRActivity.class, "1002")).setup().get();
        assertEquals("JB0002", RecordsTest.text(a, R.id.tv_choose_device));

        a.findViewById(R.id.tv_choose_device).performClick();
        // Tapping the device field opens DevsListActivity for a result.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(DevsListActivity.class.getName(), pick.getComponent().getClassName());
        // Without a calling activity, the picker starts a new form instead of returning a result.
        DevsListActivity plain = Robolectric.buildActivity(DevsListActivity.class, pick).setup().get();
        RecordsTest.list(plain, R.id.recycler_devs_list, 3).getChildAt(2).performClick();
        assertNotNull(StandIn.started(plain, AddCRActivity.class)); // not started for a result
        DevsListActivity list = Robolectric.buildActivity(DevsListActivity.class, pick).setup().get();
        // With a calling activity set, the same tap sets a result and finishes instead.
        shadowOf(list).setCallingActivity(a.getComponentName());
        RecordsTest.list(list, R.id.recycler_devs_list, 3).getChildAt(2).performClick();
        assertNull(StandIn.started(list, AddCRActivity.class));
        assertTrue(list.isFinishing());
        // Hands the picker's result to the form, which switches to the third device.
        shadowOf(a).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("KB0003", RecordsTest.text(a, R.id.tv_choose_device));

        // Checking repair makes the stored messageType 0.
        a.<android.widget.RadioButton>findViewById(R.id.rb_repair).setChecked(true);
        fill(a, "表不走字");
        assertTrue(toast("提交成功"));
        JSONObject row = RecordsTest.server.rows("complaints").get(0);
        assertEquals("KB0003", row.getString("deviceNumber"));
        assertEquals(0, row.getInt("messageType"));
    }
}
