/*
 * Tests the safe gas use menu: open clicks one menu row, takes the intent that click started,
 * builds the page from it under Robolectric and checks its title text. The test opens all three
 * pages in turn from one menu instance. After each of the first two, it presses the title bar's
 * back icon and expects that page to be finishing.
 */
package com.xy.cqbrt.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.xy.cqbrt.R;
import com.xy.cqbrt.StandIn;
import com.xy.cqbrt.activity.DeviceOperatingInstructionsActivity;
import com.xy.cqbrt.activity.HandleGasLeakInstructionActivity;
import com.xy.cqbrt.activity.SafetyGasUseageDetailActivity;
import com.xy.cqbrt.activity.SafetyUsageRequirementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Safe gas use: each of the menu's three rows opens its page, and each page goes back. */
@RunWith(RobolectricTestRunner.class)
public class SafetyPagesTest {
    static Activity open(Activity menu, int row, Class<? extends Activity> cls, int title, String text) {
        menu.findViewById(row).performClick();
        // Robolectric records started intents instead of launching them, so the page is built by
        // hand from the recorded intent.
        Intent i = StandIn.started(menu, cls);
        Activity page = Robolectric.buildActivity(cls, i).setup().get();
        assertEquals(text, RecordsTest.text(page, title));
        return page;
    }

    @Test
    public void theThreeRowsOpenTheirPages() {
        Activity menu = Robolectric.setupActivity(SafetyGasUseageDetailActivity.class);
        Activity p = open(menu, R.id.relativeLayo_caozuo, DeviceOperatingInstructionsActivity.class,
                R.id.tvTitle_titlebar_layout, "设备操作说明");
        p.findViewById(R.id.ivBack_titlebar_layout).performClick();
        // isFinishing turns true once the back handler calls finish, which is how closing is
        // detected without a real activity stack.
        assertTrue(p.isFinishing());
        p = open(menu, R.id.relativeLayo_xieluchuli, HandleGasLeakInstructionActivity.class,
                R.id.tvTitle_titlebar_layout, "燃气泄漏处理");
        p.findViewById(R.id.ivBack_titlebar_layout).performClick();
        assertTrue(p.isFinishing());
        // The third page's back icon is not pressed; this call only checks that the page opens
        // with its title.
        open(menu, R.id.relativeLayo_jutiyaoqiu, SafetyUsageRequirementActivity.class,
                R.id.tvTitle_titlebar_layout, "安全用气具体要求");
    }
}
