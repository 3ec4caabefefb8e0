package com.galdara.boltahai.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galdara.boltahai.RechargeManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PendingActionResumeTest {

    // After the Google account check, the payout that waited for it goes on: pendingAction 1
    // submits the recharge, 2 requests the payout, 3 pays with the gift card.
    @Test
    public void resumesPendingAction() {
        final ArrayList<String> calls = new ArrayList<>();
        RechargeManager manager = new RechargeManager() {
            @Override
            public void submitRecharge() {
                calls.add("recharge");
            }

            @Override
            public void requestPayout(PayoutGoal goal) {
                calls.add("payout");
            }

            @Override
            public void payWithGiftCard(PayoutGoal goal) {
                calls.add("giftcard");
            }
        };
        manager.selectedGoal = new PayoutGoal();
        AuthHelper helper = AuthHelper.getInstance(manager);
        for (int action = 1; action <= 3; action++) {
            manager.pendingAction = action;
            helper.handler.sendEmptyMessage(1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("recharge", "payout", "giftcard"), calls);
    }
}
