/*
 * Callbacks for a Post being deleted, activated, marked or added to the watch list.
 */
package com.elriren.app.listener;

import com.elriren.app.object.Post;

public interface PostActionListener {
	public void onDeleted(Post source);
    public void onActivated(Post source);
    public void onMarked(Post source);
    public void onAddWatchList(Post source);
}
