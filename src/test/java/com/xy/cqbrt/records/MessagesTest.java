/*
 * Tests the message centre screen under Robolectric against the server that RecordsTest.login1
 * sets up before each test. The tests read and edit that server's messages and reads tables as
 * well as the screen. channel finds the list fragment for one message type and waits until its
 * adapter holds the expected rows. row and text then read single rows. The three tests cover
 * tapping a message (it is marked read and its detail opens), an empty channel refreshed by a pull
 * gesture, and the title button that marks all messages read.
 */
package com.xy.cqbrt.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xy.cqbrt.R;
import com.xy.cqbrt.StandIn;
import com.xy.cqbrt.activity.MessageCenterActivity;
import com.xy.cqbrt.activity.MessageDetailActivity;
import com.xy.cqbrt.fragment.MessageListFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The message centre: a list per channel, pull to refresh, unread marks, reading one, marking all read. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * Runs before every test, so RecordsTest.server points at the server login1 set up, and the
     * tests below query its tables.
     */
    @Before
    public void login() throws Exception {
        RecordsTest.login1();
    }


    /** The list of the channel's page, once it holds rows (the pull-to-refresh header row counts too). */
    static ListView channel(MessageCenterActivity a, String type, int rows) {
        // A one-element array lets the lambda given to waitFor hand back the list it finds,
        // because a lambda can only capture effectively final locals.
        ListView[] lv = {null};
        assertTrue(StandIn.waitFor(() -> {
            // A fragment matches only once its messageType equals the wanted type and its view
            // exists; reading findViewById from a fragment without a view would throw.
            for (Fragment f : a.getSupportFragmentManager().getFragments())
                if (f instanceof MessageListFragment && type.equals(((MessageListFragment) f).messageType)
                        && f.getView() != null) {
                    lv[0] = ((PullToRefreshListView) f.getView().findViewById(R.id.listview_message_list))
                            .getRefreshableView();
                    // The adapter count includes the pull-to-refresh header, so a channel with one
                    // message is awaited as a count of 2; a different count returns false and
                    // waitFor polls again.
                    return lv[0].getAdapter().getCount() == rows + 1;
                }
            // No matching fragment with a view yet, so keep waiting.
            return false;
        }));
        // Reached only when waitFor returned true, because assertTrue throws otherwise; lv[0] is
        // then the matched list.
        return lv[0];
    }

    static View row(ListView lv, int i) {
        // Position i + 1 skips the header at position 0. Passing no view to reuse makes the
        // adapter build a fresh row from its current data, so read marks set after a tap are seen.
        return lv.getAdapter().getView(i + 1, null, lv);
    }

    static String text(View v, int id) {
        // Throws if the id is missing or not a TextView, which fails the test at that point.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void aChannelListsItsMessagesAndATapMarksOneReadAndShowsIt() throws Exception {
        // setup drives the activity through create, start and resume, which starts the first load
        // of the message lists.
        MessageCenterActivity a = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        // Channel "0" must hold exactly one message in the seeded data for this login, or the wait
        // times out.
        ListView lv = channel(a, "0", 1);
        View r = row(lv, 0);
        assertEquals("您的燃气表余额不足，请及时缴费", text(r, R.id.tv_message_content));
        assertEquals(View.VISIBLE, r.findViewById(R.id.v_message_unread).getVisibility());

        // Position 1 is the first message, because the header sits at position 0.
        lv.performItemClick(r, 1, 1);
        // The mark must be hidden as soon as the tap is handled, before the server's answer is
        // checked below.
        assertEquals(View.INVISIBLE, row(lv, 0).findViewById(R.id.v_message_unread).getVisibility());
        // The server records the read asynchronously, so the test polls until exactly one read
        // entry exists; this assumes the reads table starts empty.
        assertTrue(StandIn.waitFor(() -> RecordsTest.server.rows("reads").size() == 1));
        // Robolectric does not launch started activities itself, so the test takes the intent that
        // was started and builds the detail screen from it.
        Intent i = StandIn.started(a, MessageDetailActivity.class);
        assertNotNull(i);
        MessageDetailActivity d = Robolectric.buildActivity(MessageDetailActivity.class, i).setup().get();
        assertEquals("您的燃气表余额不足，请及时缴费", RecordsTest.text(d, R.id.tv_message_detail));

        // another tab: its own channel
        ((android.view.ViewGroup) a.findViewById(R.id.viewpager_indicator)).getChildAt(1).performClick();
        // Clicking the second tab brings channel "1"'s fragment into view, and channel waits until
        // that fragment has loaded its own single message.
        assertEquals("1月10日渝中区部分区域停气检修", text(row(channel(a, "1", 1), 0), R.id.tv_message_content));
    }

    @Test
    public void anEmptyChannelSaysSoAndAPullBringsANewMessage() throws Exception {
        // All type-0 messages are removed before the activity starts, so the first load of channel
        // "0" returns nothing.
        RecordsTest.server.rows("messages").removeIf(m -> m.optInt("messageType") == 0);
        MessageCenterActivity a = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        // A row count of 0 means the adapter holds only the header.
        ListView lv = channel(a, "0", 0);
        // The empty view may be attached after the load returns, so its presence and text are
        // polled together.
        assertTrue(StandIn.waitFor(() -> lv.getEmptyView() != null
                && "暂无消息".equals(((TextView) lv.getEmptyView()).getText().toString())));

        // The message is added after the first load, so only a new request can bring it onto the
        // screen.
        RecordsTest.server.rows("messages").add(new JSONObject().put("id", 9).put("messageType", 0)
                .put("deviceNumber", "RM0001").put("messageContent", "新消息").put("insertTime", "2024-02-01 09:00:00"));
        // The list's grandparent is the container that receives the drag; sending events to the
        // inner ListView alone would only scroll it.
        View list = (View) lv.getParent().getParent();
        // Every event uses the same down and event time taken here, which the gesture code accepts
        // as one continuous touch.
        long t = SystemClock.uptimeMillis();
        // Down at y 10, moves to 200 and 400, and up at 400 make a 390-pixel downward drag at x
        // 10, which the list treats as a pull to refresh.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200},
                {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}})
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
        // channel waits for the refreshed adapter to hold one message row before its text is
        // compared.
        assertEquals("新消息", text(row(channel(a, "0", 1), 0), R.id.tv_message_content));
    }

    @Test
    public void allReadMarksEveryMessageOnTheServerAndTheRows() throws Exception {
        MessageCenterActivity a = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        // Waits for the first load, so the title button acts on a populated screen.
        channel(a, "0", 1);
        a.findViewById(R.id.tvRight_title_layout).performClick();
        // Success is detected from the latest toast text, polled because the request completes
        // asynchronously.
        assertTrue(StandIn.waitFor(() -> "全部标记已读成功".equals(ShadowToast.getTextOfLatestToast())));
        // Four read entries are expected: one for each message this user can see in the seeded
        // store, across every channel, not only the open one.
        assertEquals(4, RecordsTest.server.rows("reads").size());
        // channel is called again to wait for the list after marking, and the row is rebuilt from
        // the adapter's current data.
        ListView lv = channel(a, "0", 1);
        assertEquals(View.INVISIBLE, row(lv, 0).findViewById(R.id.v_message_unread).getVisibility());
    }
}
