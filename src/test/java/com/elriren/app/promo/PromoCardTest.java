/*
 * UI tests for the promo card screen and its detail screen, run through the PromoSteps helpers
 * that log in as the seeded merchant and open each screen. Each test taps views, then checks list
 * rows, the selected tab and the search fields against the seed data's counts and texts. The
 * merchant list's buttons must each switch the detail activity to another tab and fill that tab's
 * search with the merchant's name, which leaves one matching row. The search tests type into a
 * tab's search box and then send the IME search action to run the filter.
 */
package com.elriren.app.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.elriren.app.R;
import com.elriren.app.activity.PictureViewActivity;
import com.elriren.app.activity.PromoCardDetailActivity;
import com.elriren.app.host.Host;

import org.junit.Test;

public class PromoCardTest extends PromoSteps {

    @Test
    public void showsMyPromoCardWithItsPartners() {
        openPromoCard();
        assertEquals("Bike Hub", text(R.id.name));
        // The QR image must carry the seeded card's value, not merely be present.
        assertEquals("1002", qrShown(R.id.qr_code_image));   // Bike Hub's card

        View partners = view(R.id.list_partner);
        // There must be exactly three rows, and row() finds a row by its text, so the three
        // lookups below fix which rows those are.
        assertEquals(3, rows(partners));
        assertNotNull(row(partners, "10% off every Tuesday"));
        assertNotNull(row(partners, "Free tune-up once a year"));
        assertNotNull(row(partners, "A free facial for new members"));
    }

    @Test
    public void jumpsFromAMerchantToItsPrivilegesPromotionsAndShares() {
        openPromoCardDetail();
        View kopi = row(view(R.id.list_merchants), "10% off every Tuesday");
        // The expected text is built from the caption format resource with the card number as its
        // argument, so it follows whatever format the resource holds.
        assertEquals(string(R.string.caption_promo_card_merchant_card_number, "KH-1002"), ((TextView) in(kopi, R.id.item_card_number)).getText().toString());

        // Tapping a row's button moves to another tab and seeds its search with the merchant name,
        // and that search narrows the list to one row.
        tap(in(kopi, R.id.action_view_privilege));
        // The selected tab is read through a static accessor on the activity class, not from the
        // instance on top.
        assertEquals(PromoCardDetailActivity.TAB_PRIVILEGE, PromoCardDetailActivity.getSelectedTab());
        assertEquals("Kopi", text(R.id.privilage_search_text));
        assertEquals(1, rows(view(R.id.list_privilages)));
        assertNotNull(row(view(R.id.list_privilages), "Members get 10% off every Tuesday"));

        // The merchant tab is selected again before each next button, and the row is looked up
        // afresh rather than reusing the earlier reference.
        showTab(PromoCardDetailActivity.TAB_MERCHANT);
        tap(in(row(view(R.id.list_merchants), "10% off every Tuesday"), R.id.action_view_promotion));
        assertEquals(PromoCardDetailActivity.TAB_PROMOTION, PromoCardDetailActivity.getSelectedTab());
        assertEquals("Kopi", text(R.id.promotion_search_text));
        assertEquals(1, rows(view(R.id.list_promotions)));
        assertNotNull(row(view(R.id.list_promotions), "Free kopi O"));

        showTab(PromoCardDetailActivity.TAB_MERCHANT);
        tap(in(row(view(R.id.list_merchants), "10% off every Tuesday"), R.id.action_view_share));
        assertEquals(PromoCardDetailActivity.TAB_SHARE, PromoCardDetailActivity.getSelectedTab());
        assertEquals("Kopi", text(R.id.share_search_text));
        assertEquals(1, rows(view(R.id.list_shares)));
        assertNotNull(row(view(R.id.list_shares), "Kopi O and kaya toast set"));
    }

    @Test
    public void searchesPrivilegesWithMapCallAndPictures() {
        openPromoCardDetail();
        showTab(PromoCardDetailActivity.TAB_PRIVILEGE);
        // With no search the privilege tab shows two rows, and the search below cuts that to one.
        assertEquals(2, rows(view(R.id.list_privilages)));

        type(R.id.privilage_search_text, "facial");
        // The filter runs when the IME search action is sent, after the text has been typed.
        ime(R.id.privilage_search_text, EditorInfo.IME_ACTION_SEARCH);
        View facial = row(view(R.id.list_privilages), "Free facial for new members");
        assertEquals(1, rows(view(R.id.list_privilages)));

        tap(in(facial, R.id.item_action_location));
        // lastOutside gives the last intent sent out of the app, and the map action's URI must end
        // with this privilege's coordinates as its destination.
        assertTrue(lastOutside().endsWith("&daddr=1.3048,103.8318"));
        tap(in(facial, R.id.item_action_call));
        assertEquals("tel:+6567330003", lastOutside());
        // tap returns the activity on top afterwards, here the picture viewer; Host.back returns
        // to the list so that the next search runs on it.
        assertTrue(tap(in(facial, R.id.item_image_info)) instanceof PictureViewActivity);
        Host.back();

        type(R.id.privilage_search_text, "no such privilege");
        ime(R.id.privilage_search_text, EditorInfo.IME_ACTION_SEARCH);
        assertEquals(0, rows(view(R.id.list_privilages)));
        // The empty label is searched for across the content view's parent page, and it must be
        // visible once no row matches.
        View page = (View) view(R.id.privilage_content).getParent();
        assertTrue(shown(find(page, TextView.class, string(R.string.label_search_empty))));
    }

    @Test
    public void browsesSharedDeals() {
        openPromoCardDetail();
        showTab(PromoCardDetailActivity.TAB_SHARE);
        // Unfiltered, the share tab holds three rows, and searching for the job post's keyword
        // leaves only that post.
        assertEquals(3, rows(view(R.id.list_shares)));
        assertNotNull(row(view(R.id.list_shares), "Wanted: part-time barista"));

        type(R.id.share_search_text, "barista");
        ime(R.id.share_search_text, EditorInfo.IME_ACTION_SEARCH);
        assertEquals(1, rows(view(R.id.list_shares)));
    }
}
