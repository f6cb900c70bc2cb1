package com.elriren.app.images;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;

import com.elriren.app.JobTest;
import com.elriren.app.activity.AuthenticatorActivity;
import com.elriren.app.host.Host;
import com.elriren.app.service.ContactSyncService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBinder;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Android opens the account screen through the app's authenticator; the screen adds the sync
 * account with contacts sync on, and the sync framework finds the app's sync adapter through the
 * manifest and runs a sync with it.
 */
public class SyncAccountTest extends JobTest {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    /** The device's contacts provider, which a contacts sync is handed; this adapter uses nothing of it. */
    public static class HostContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void addsTheAccountAndSyncsItsContacts() throws Exception {
        start();
        // Android's "Add account" asks the app's authenticator, which opens the app's account screen
        List<Bundle> results = new ArrayList<>();
        Activity screen = Host.addAccount("com.nemezis.sample.contacts", results);
        assertTrue(screen instanceof AuthenticatorActivity);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("12345", shadowOf(screen).getResultIntent().getStringExtra(AccountManager.KEY_AUTHTOKEN));
        assertEquals("12345", results.get(1).getString(AccountManager.KEY_AUTHTOKEN));
        Host.follow();

        Account[] accounts = AccountManager.get(Host.app()).getAccountsByType("com.nemezis.sample.contacts");
        assertArrayEquals(new Account[] { new Account("sample", "com.nemezis.sample.contacts") }, accounts);
        assertTrue(ContentResolver.getSyncAutomatically(accounts[0], "com.android.contacts"));

        // the sync framework: the app's sync service and what its meta-data says it syncs
        PackageManager pm = Host.app().getPackageManager();
        List<ResolveInfo> found = pm.queryIntentServices(new Intent("android.content.SyncAdapter"), PackageManager.GET_META_DATA);
        assertEquals(1, found.size());
        ServiceInfo service = found.get(0).serviceInfo;
        assertEquals(ContactSyncService.class.getName(), service.name);
        assertTrue(service.exported);
        XmlResourceParser xml = service.loadXmlMetaData(pm, "android.content.SyncAdapter");
        assertNotNull(xml);
        while (xml.next() != XmlPullParser.START_TAG) {
            // to the root element
        }
        assertEquals("sync-adapter", xml.getName());
        assertEquals(accounts[0].type, xml.getAttributeValue(ANDROID, "accountType"));
        assertEquals("com.android.contacts", xml.getAttributeValue(ANDROID, "contentAuthority"));

        // it binds the service and runs a sync with the adapter it hands back (the adapter takes
        // calls from the system alone)
        Robolectric.setupContentProvider(HostContacts.class, "com.android.contacts");
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(
                Robolectric.buildService(ContactSyncService.class).create().get().onBind(new Intent("android.content.SyncAdapter")));
        CountDownLatch finished = new CountDownLatch(1);
        SyncResult[] result = new SyncResult[1];
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult syncResult) {
                result[0] = syncResult;
                finished.countDown();
            }
        }, "com.android.contacts", accounts[0], new Bundle());
        assertTrue("the sync did not finish", finished.await(Host.WAIT_MS, TimeUnit.MILLISECONDS));
        assertFalse(result[0].toString(), result[0].hasError());
    }
}
