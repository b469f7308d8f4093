/*
 * Drives PayActivity's top-up form: the amount checks that refuse before any request, and a valid
 * amount that shows the extra charge and ends in an unpaid answer without creating an order.
 */
package com.xy.cqbrt.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.xy.cqbrt.R;
import com.xy.cqbrt.StandIn;
import com.xy.cqbrt.activity.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlipayPayTest extends PayTestBase {

    private static void pay(PayActivity a, String yuan) {
        ((EditText) a.findViewById(R.id.editTex_Tup_Money)).setText(yuan);
        a.findViewById(R.id.butt_CZhi).performClick();
    }

    @Test
    public void amountRulesRefuse() throws Exception {
        PayActivity a = Robolectric.setupActivity(PayActivity.class);
        pay(a, "");
        assertTrue(toast("请填写充值金额"));
        pay(a, "49");
        assertTrue(toast("充值金额不能小于50元"));
        pay(a, "100001");
        assertTrue(toast("充值金额不能大于100000元"));
        // The same limit toast already showed for 100001, so it is cleared first; otherwise the
        // next check would pass on the old toast.
        ShadowToast.reset();
        // Eleven digits lie beyond the int range, yet the form still answers with the upper-limit
        // toast.
        pay(a, "99999999999");
        assertTrue(toast("充值金额不能大于100000元"));
    }

    @Test
    public void configThenAlipayAnswersUnpaid() throws Exception {
        PayActivity a = Robolectric.setupActivity(PayActivity.class);
        pay(a, "100");
        // A top-up of 100 yuan shows 0.60 as the extra charge.
        assertEquals("0.60", ((EditText) a.findViewById(R.id.add_more_cash)).getText().toString());
        // String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
        // throwing.
        assertTrue(StandIn.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("授权失败")));
        assertTrue(orders().isEmpty());
    }
}
