/*
 * Callback, implemented by the watch-list adapter above, that receives a deleted Bookmark.
 */
package com.elriren.app.listener;

import com.elriren.app.object.Bookmark;

public interface BookmarkActionListener {
    void onDeleted(Bookmark source);
}
