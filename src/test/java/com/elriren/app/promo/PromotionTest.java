/*
 * Tests for the promotions tab of the promo card detail screen, for the seeded merchant account:
 * the info dialog, the map link, removal and redemption. myPromotions opens the detail screen
 * through PromoSteps and selects the promotion tab, and promotion() finds a row by its title,
 * returning null once the row is gone. One seeded promotion redeems straight from its confirm
 * dialog. The other asks for a QR scan and only completes with its merchant's code, while a wrong
 * or cancelled scan leaves it unredeemed. The last test reaches the same tab through the app's
 * deep link.
 */
package com.elriren.app.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.elriren.app.R;
import com.elriren.app.activity.PromoCardDetailActivity;
import com.elriren.app.host.Host;

import org.junit.Test;

public class PromotionTest extends PromoSteps {

    private View promotion(String title) {
        return row(view(R.id.list_promotions), title);
    }

    private Activity myPromotions() {
        openPromoCardDetail();
        showTab(PromoCardDetailActivity.TAB_PROMOTION);
        return Host.top();
    }

    /**
     * Both conditions must hold, so a row that shows the redeemed label but still offers the buy
     * button counts as not redeemed.
     */
    private boolean redeemed(String title) {
        return shown(in(promotion(title), R.id.item_text_redeemed)) && !shown(in(promotion(title), R.id.item_action_buy));
    }

    @Test
    public void browsesMyPromotionsWithInfoMapAndRemove() {
        myPromotions();
        assertEquals(2, rows(view(R.id.list_promotions)));

        tap(in(promotion("Free kopi O"), R.id.item_action_info));
        // The info button shows the promotion's description in a dialog, and OK closes it before
        // the next tap.
        assertEquals("One free kopi O. Scan the counter's QR code to redeem.", dialogMessage());
        dialogButton(R.string.button_caption_ok);

        tap(in(promotion("Free kopi O"), R.id.item_action_location));
        assertTrue(lastOutside().endsWith("&daddr=3.1455,101.7083"));

        // Removal asks for confirmation, and after Yes a toast appears and the list drops from two
        // rows to one, where the removed title is no longer found.
        tap(in(promotion("20 off a facial"), R.id.item_action_remove));
        assertEquals(string(R.string.dialog_promotion_remove), dialogMessage());
        dialogButton(R.string.button_caption_yes);
        assertEquals(string(R.string.hint_remove_promotion_done), toast());
        assertEquals(1, rows(view(R.id.list_promotions)));
        assertNull(promotion("20 off a facial"));
    }

    @Test
    public void redeemsAPromotionThatNeedsNoQr() {
        myPromotions();
        // This promotion's buy button asks only the plain redeem question, with no scan, and Yes
        // redeems it at once.
        tap(in(promotion("20 off a facial"), R.id.item_action_buy));
        assertEquals(string(R.string.dialog_promotion_redeem), dialogMessage());
        dialogButton(R.string.button_caption_yes);

        assertEquals(string(R.string.hint_redeem_promotion_done), toast());
        assertTrue(redeemed("20 off a facial"));
        // The other row stays unredeemed, so redemption affects only the row that was tapped.
        assertFalse(redeemed("Free kopi O"));
    }

    @Test
    public void redeemsOnlyWithTheMerchantsQr() {
        myPromotions();
        tap(in(promotion("Free kopi O"), R.id.item_action_buy));
        // The QR-requiring prompt names the merchant through its format argument.
        assertEquals(string(R.string.dialog_promotion_redeem_require_qr, "Kopi House"), dialogMessage());
        dialogButton(R.string.button_caption_yes);

        // Another merchant's QR does not verify: the scanner offers to scan again.
        scan("QR-GLOW-1003");
        assertEquals(string(R.string.dialog_invalid_qr), dialogMessage());
        // Answering Yes on the invalid-QR dialog keeps the scanner open, so the next scan call
        // still reaches it.
        dialogButton(R.string.button_caption_yes);
        // The matching code ends the scan, returns to the detail screen with the done toast, marks
        // the row redeemed and leaves no dialog open.
        Activity back = scan("QR-KOPI-1001");

        assertTrue(back instanceof PromoCardDetailActivity);
        assertEquals(string(R.string.hint_redeem_promotion_done), toast());
        assertTrue(redeemed("Free kopi O"));
        assertNull(dialogMessage());
    }

    @Test
    public void aCancelledScanRedeemsNothing() {
        myPromotions();
        tap(in(promotion("Free kopi O"), R.id.item_action_buy));
        dialogButton(R.string.button_caption_yes);
        // Backing out of the scanner returns to the detail screen with nothing redeemed and no
        // dialog left behind.
        assertTrue(Host.back() instanceof PromoCardDetailActivity);

        assertFalse(redeemed("Free kopi O"));
        assertNull(dialogMessage());

        // Tried again with the merchant's QR, it redeems once.
        tap(in(promotion("Free kopi O"), R.id.item_action_buy));
        dialogButton(R.string.button_caption_yes);
        scan("QR-KOPI-1001");
        assertTrue(redeemed("Free kopi O"));
        assertNull(dialogMessage());
    }

    @Test
    public void theSurpriseWalletLinkOpensMyPromotions() {
        login("bikehub@example.com", "bike1234");
        // openLink sends the app's custom-scheme URI, which must land on the detail activity with
        // the promotion tab already selected and both seeded rows listed.
        Activity wallet = openLink("jbeelivesapp://surprisewallet");

        assertTrue(wallet instanceof PromoCardDetailActivity);
        assertEquals(PromoCardDetailActivity.TAB_PROMOTION, PromoCardDetailActivity.getSelectedTab());
        assertTrue(shown(view(R.id.list_promotions)));
        assertEquals(2, rows(view(R.id.list_promotions)));
    }
}
