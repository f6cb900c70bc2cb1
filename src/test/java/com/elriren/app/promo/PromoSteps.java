package com.elriren.app.promo;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elriren.app.R;
import com.elriren.app.activity.PromoCardActivity;
import com.elriren.app.activity.PromoCardDetailActivity;
import com.elriren.app.follow.ScreenTest;
import com.elriren.app.host.Host;

/** The way to the promo card and its tabs: Me, the card, its button. Bike Hub holds the seed's promotions. */
public abstract class PromoSteps extends ScreenTest {

    protected Activity openPromoCard() {
        login("bikehub@example.com", "bike1234");
        meTab();
        Activity card = tap(R.id.me_view_pc);
        assertTrue(card instanceof PromoCardActivity);
        return card;
    }

    protected Activity openPromoCardDetail() {
        openPromoCard();
        Activity detail = tap(Host.top().findViewById(2041));   // the card's floating button
        assertTrue(detail instanceof PromoCardDetailActivity);
        return detail;
    }

    protected void showTab(int tab) {
        ((PromoCardDetailActivity) Host.top()).getSupportActionBar().getTabAt(tab).select();
        Host.follow();
    }
}
