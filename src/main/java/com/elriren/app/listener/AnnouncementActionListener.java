/*
 * Callback that receives an Announcement reported as deleted.
 */
package com.elriren.app.listener;

import com.elriren.app.object.Announcement;

public interface AnnouncementActionListener {
    public void onDeleted(Announcement source);
}
