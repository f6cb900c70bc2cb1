/*
 * Callback that receives a PrivateMessage reported as deleted.
 */
package com.elriren.app.listener;

import com.elriren.app.object.PrivateMessage;

public interface PrivateMessageActionListener {
    void onDeleted(PrivateMessage source);
}
