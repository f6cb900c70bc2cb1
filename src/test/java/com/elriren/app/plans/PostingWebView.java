package com.elriren.app.plans;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView, which fetches nothing, also keeping what a page is POSTed with: the
 * URL counts as loaded and the body is kept for the test.
 */
@Implements(WebView.class)
public class PostingWebView extends ShadowWebView {
    private byte[] postData;

    @Implementation
    protected void postUrl(String url, byte[] data) {
        postData = data;
        loadUrl(url);
    }

    /** The body of the last POST, or null when the page was loaded with GET. */
    public byte[] getPostData() {
        return postData;
    }
}
