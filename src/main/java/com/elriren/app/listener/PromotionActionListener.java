/*
 * Callbacks for a Promotion that is redeemed or deleted.
 */
package com.elriren.app.listener;

import com.elriren.app.object.Promotion;

public interface PromotionActionListener {
    public void onRedeemed(Promotion source);
    public void onDeleted(Promotion source);
}
