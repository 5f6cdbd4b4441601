/*
 * Drives the wallet screens end to end under Robolectric as a logged-in parent. Each click on the
 * wallet or on a later screen must start exactly the expected activity, which follow then builds
 * from the captured intent so the next step acts on a live screen. The account-opening chain
 * checks that the next button tracks the agreement box, that the code button disables itself and
 * that the result screen shows its state text. Later clicks go back to the same wallet instance,
 * which stays alive while the other screens are only built from intents.
 */
package com.elneto.mibaby.classcircle.moneybag;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet: open an account (only with the agreement ticked), bind a card, list cards, recharge. */
public class WalletTest extends AppTestCase {

    /**
     * Takes the next intent recorded on from's shadow and fails unless it targets screen. It then
     * builds that screen through setup with the same intent, so its extras reach it. Each recorded
     * intent is consumed once, so a second follow after a single click would find no intent.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @Test
    public void openAnAccountThenBindAndListCards() throws Exception {
        loginAs(PARENT);
        IcbcAccountActivity wallet = Robolectric.buildActivity(IcbcAccountActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IcbcAccountActivity.class)).setup().get();

        wallet.ivGoOpenAccount.performClick();
        OpenAccountActivity open = follow(wallet, OpenAccountActivity.class);
        open.etName.setText("张三");
        open.etIDNum.setText("110101199001011234");
        // The name and ID number alone leave next disabled; the toggles that follow show it is
        // enabled exactly while the agreement box is ticked.
        assertFalse(open.btnNext.isEnabled());
        open.cbAgree.setChecked(true);
        assertTrue(open.btnNext.isEnabled());
        open.cbAgree.setChecked(false);
        assertFalse(open.btnNext.isEnabled());
        open.cbAgree.setChecked(true);
        open.btnNext.performClick();

        OpenAccountBindCardActivity bind = follow(open, OpenAccountBindCardActivity.class);
        bind.tvGetCheckNum.performClick();
        // After the code request the button stays disabled while its countdown runs. Cancelling
        // the timer stops that countdown from firing later in the test.
        assertFalse(bind.tvGetCheckNum.isEnabled());
        bind.timer.cancel();
        bind.btnNext.performClick();
        OpenAccountResultActivity result = follow(bind, OpenAccountResultActivity.class);
        assertEquals("开户成功", result.tvState.getText().toString());

        wallet.rlBindCard.performClick();
        AddCardActivity cards = follow(wallet, AddCardActivity.class);
        RecyclerView list = (RecyclerView) cards.findViewById(R.id.rvCards);
        // The card list is expected to hold exactly one card at this point in the flow.
        assertEquals(1, list.getAdapter().getItemCount());
        cards.rlReturn.performClick();
        follow(cards, AddNewCardActivity.class);

        wallet.rlTransfer.performClick();
        RechargeActivity recharge = follow(wallet, RechargeActivity.class);
        recharge.etMoney.setText("100");
        recharge.btnRecharge.performClick();
        // With an amount of 100 the recharge click starts no screen, so the test checks for null
        // rather than calling follow.
        assertNull(shadowOf(recharge).getNextStartedActivity());

        wallet.rlBalance.performClick();
        follow(wallet, BalanceQueryActivity.class);
        wallet.rlAccountInfo.performClick();
        assertTrue(follow(wallet, AccountInfoActivity.class).tvUserName instanceof TextView);
    }
}
