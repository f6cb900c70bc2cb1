/*
 * Callback with the UserProfileTypeSelection that was selected.
 */
package com.elriren.app.listener;

import com.elriren.app.object.UserProfileTypeSelection;

public interface UserProfileTypeSelectionActionListener {
    public void onSelected(UserProfileTypeSelection source);
}
