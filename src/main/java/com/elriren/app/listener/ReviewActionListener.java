/*
 * Callback that receives a Review reported as deleted.
 */
package com.elriren.app.listener;

import com.elriren.app.object.Review;

public interface ReviewActionListener {
    void onDeleted(Review source);
}
