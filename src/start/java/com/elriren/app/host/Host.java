package com.elriren.app.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;
import com.elriren.app.util.AppController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBinder;
import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The app's Android host under Robolectric: it starts the app's activities and services the way
 * Android does (a back stack, results handed back, services created once), and runs the main
 * looper while the app's requests to the server are on their way.
 */
public final class Host {
    /** How long a wait for the app may take before it counts as failed. */
    public static final long WAIT_MS = 20000;

    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private static final Map<Activity, Integer> requestCodes = new HashMap<>();
    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private static int lastStartId;

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Forgets the activities and services of the last run (of the last test: each has a new app).
     * A new process also has a new local broadcast manager: the support library keeps it in a
     * static, where the receivers of the last run would still hear this run's broadcasts.
     */
    public static void reset() {
        stack.clear();
        asked.clear();
        outside.clear();
        requestCodes.clear();
        services.clear();
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Destroys the activities still open, top first, and the running services, as Android does
     * when the app's process goes: their receivers leave the support library's
     * LocalBroadcastManager, which outlives one test.
     */
    public static void closeAll() {
        // Replies still on their way are dropped with the process.
        AppController.getInstance().cancelPendingQueueRequests();
        AppController.getInstance().cancelPendingImageRequests();
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).close();
        }
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        reset();
    }

    /**
     * The launcher's tap: the services the application started, then the launcher activity. A
     * second launch closes the screens of the first, as the user leaving the app would.
     */
    public static Activity launch() {
        Map<Class<?>, ServiceController<? extends Service>> running = new HashMap<>();
        if (!stack.isEmpty() && stack.get(0).get().getApplication() == app()) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                stack.get(i).get().finish();
            }
            sync();
            // The started services outlive the screens.
            running.putAll(services);
        }
        reset();
        services.putAll(running);
        runServices();
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent, -1);
    }

    /**
     * The app's process ends and the launcher starts it again: its activities and services are
     * destroyed and the application is created anew over the same stored data (Robolectric keeps
     * one Application object, so its onCreate runs again), then the launcher's tap.
     */
    public static Activity restart() {
        closeAll();
        app().onCreate();
        return launch();
    }

    /** Creates each service the app asked to start, once, and hands it each start command. */
    public static void runServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            Class<? extends Service> type = classOf(intent, Service.class);
            if (type == null) {
                continue;
            }
            if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent).create().handleIntent().destroy();
                continue;
            }
            ServiceController<? extends Service> controller = services.get(type);
            if (controller == null) {
                controller = Robolectric.buildService(type, intent).create();
                services.put(type, controller);
            }
            controller.withIntent(intent).startCommand(0, ++lastStartId);
        }
    }

    /** The running service of that class, or null when the app has not started it. */
    public static <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = services.get(type);
        return controller == null ? null : type.cast(controller.get());
    }

    /**
     * Android's "Add account" for that account type: it binds the app's service that answers
     * android.accounts.AccountAuthenticator for that type (its manifest meta-data), calls the
     * authenticator's addAccount as the system and starts the screen whose intent comes back. What
     * the authenticator hands the system's response goes to {@code results}.
     */
    public static Activity addAccount(String accountType, List<Bundle> results) throws Exception {
        PackageManager pm = app().getPackageManager();
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT);
        for (ResolveInfo info : pm.queryIntentServices(bind, PackageManager.GET_META_DATA)) {
            XmlResourceParser xml = info.serviceInfo.loadXmlMetaData(pm, AccountManager.AUTHENTICATOR_META_DATA_NAME);
            while (xml != null && xml.next() != XmlPullParser.START_TAG) {
                // to the root element
            }
            if (xml == null || !accountType.equals(xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType"))) {
                continue;
            }
            bind.setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
            Class<? extends Service> type = classOf(bind, Service.class);
            IBinder binder = services.computeIfAbsent(type, t -> Robolectric.buildService(type, bind).create()).get().onBind(bind);
            // the system calls it: its uid, which holds the permission the authenticator checks
            ShadowBinder.setCallingUid(Process.SYSTEM_UID);
            shadowOf(app()).grantPermissions(Process.myPid(), Process.SYSTEM_UID, Manifest.permission.ACCOUNT_MANAGER);
            IAccountAuthenticator.Stub.asInterface(binder).addAccount(new IAccountAuthenticatorResponse.Stub() {
                @Override
                public void onResult(Bundle value) {
                    results.add(value);
                }

                @Override
                public void onRequestContinued() {
                }

                @Override
                public void onError(int code, String message) {
                    throw new AssertionError("addAccount: " + code + " " + message);
                }
            }, accountType, null, null, new Bundle());
            ShadowBinder.setCallingUid(Process.myUid());
            return start((Intent) results.get(0).getParcelable(AccountManager.KEY_INTENT), -1);
        }
        throw new AssertionError("no authenticator for " + accountType);
    }

    /** The next screen change the app asked for that is not done yet: null when there is none. */
    public static Intent nextIntent() {
        IntentForResult next = nextStarted();
        return next == null ? null : next.intent;
    }

    private static final List<IntentForResult> asked = new ArrayList<>();

    /** The oldest screen change asked for and not yet done (Robolectric hands out the newest first). */
    private static IntentForResult nextStarted() {
        IntentForResult next;
        for (int i = asked.size(); (next = shadowOf(app()).getNextStartedActivityForResult()) != null; ) {
            asked.add(i, next);
        }
        return asked.isEmpty() ? null : asked.remove(0);
    }

    /**
     * Carries out the screen changes the app asked for, in order, with the services it started,
     * until none is left; returns the activity on top. Intents for other apps (dialer, browser...)
     * are the host's: they are left out and returned by {@link #outside()}.
     */
    public static Activity follow() {
        while (true) {
            settle();
            runServices();
            IntentForResult next = nextStarted();
            if (next == null) {
                sync();
                settle();
                if (shadowOf(app()).peekNextStartedActivityForResult() == null && asked.isEmpty() && !finishing()) {
                    return top();
                }
                continue;
            }
            if (classOf(next.intent, Activity.class) == null) {
                outside.add(next.intent);
                continue;
            }
            start(next.intent, next.requestCode);
        }
    }

    private static final List<Intent> outside = new ArrayList<>();

    /** The intents for other apps that the app sent, oldest first; taking them clears the list. */
    public static List<Intent> outside() {
        List<Intent> result = new ArrayList<>(outside);
        outside.clear();
        return result;
    }

    /**
     * Starts one of the app's activities over the current one. A singleTask activity that runs
     * already is brought back instead: the screens above it close and it takes the intent
     * (onNewIntent).
     */
    public static Activity start(Intent intent, int requestCode) {
        sync();
        Class<? extends Activity> type = classOf(intent, Activity.class);
        if (launchMode(type) == ActivityInfo.LAUNCH_SINGLE_TASK) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> running = stack.get(i);
                if (running.get().getClass() == type) {
                    for (int j = stack.size() - 1; j > i; j--) {
                        stack.get(j).get().finish();
                    }
                    sync();
                    running.newIntent(intent);
                    return running.get();
                }
            }
        }
        ActivityController<? extends Activity> below = topController();
        if (below != null) {
            below.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        if (requestCode >= 0 && below != null) {
            // Started for a result: the new activity's getCallingActivity() names the one below.
            shadowOf(controller.get()).setCallingActivity(below.get().getComponentName());
        }
        controller.setup();
        if (below != null) {
            below.stop();
        }
        stack.add(controller);
        if (requestCode >= 0) {
            requestCodes.put(controller.get(), requestCode);
        }
        publishTask();
        return controller.get();
    }

    /** Closes finished activities as Android does: results go to the one below, which resumes. */
    public static void sync() {
        boolean changed = true;
        while (changed) {
            changed = false;
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> controller = stack.get(i);
                Activity activity = controller.get();
                if (!activity.isFinishing()) {
                    continue;
                }
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                if (wasTop) {
                    controller.pause();
                }
                Integer code = requestCodes.remove(activity);
                ActivityController<? extends Activity> below = i > 0 ? stack.get(i - 1) : null;
                if (code != null && below != null) {
                    shadowOf(below.get()).callOnActivityResult(code, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                if (wasTop && below != null && !below.get().isFinishing()) {
                    below.restart().resume();
                }
                controller.stop().destroy();
                changed = true;
                break;
            }
        }
        publishTask();
        idle();
    }

    /** What ActivityManager.getRunningTasks tells: the app's one task, from its root to its top. */
    private static void publishTask() {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (!stack.isEmpty()) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.baseActivity = stack.get(0).get().getComponentName();
            task.topActivity = top().getComponentName();
            task.numActivities = stack.size();
            tasks.add(task);
        }
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    private static boolean finishing() {
        for (ActivityController<? extends Activity> controller : stack) {
            if (controller.get().isFinishing()) {
                return true;
            }
        }
        return false;
    }

    /** Android's back key on the top activity, then the screen changes it leads to. */
    public static Activity back() {
        Activity activity = top();
        activity.onBackPressed();
        return follow();
    }

    public static Activity top() {
        ActivityController<? extends Activity> controller = topController();
        return controller == null ? null : controller.get();
    }

    private static ActivityController<? extends Activity> topController() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** Runs what is due on the main looper now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, moving its clock on a little each round, until the condition holds;
     * the app's replies come from the server on Volley's threads. Fails after {@link #WAIT_MS}.
     */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                if (condition.call()) {
                    return;
                }
            } catch (Exception e) {
                throw new AssertionError(what, e);
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the app has no request to the server left on its way and the looper is idle. */
    public static void settle() {
        waitFor("the app's requests", () -> pendingRequests() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    private static int pendingRequests() throws Exception {
        AppController controller = AppController.getInstance();
        int count = 0;
        for (String name : new String[] {"requestQueue", "imageQueue"}) {
            Field field = AppController.class.getDeclaredField(name);
            field.setAccessible(true);
            RequestQueue queue = (RequestQueue) field.get(controller);
            if (queue != null) {
                Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
                current.setAccessible(true);
                Collection<?> requests = (Collection<?>) current.get(queue);
                synchronized (requests) {
                    count += requests.size();
                }
            }
        }
        return count;
    }

    private static int launchMode(Class<? extends Activity> type) {
        try {
            return app().getPackageManager().getActivityInfo(new ComponentName(app(), type), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> Class<? extends T> classOf(Intent intent, Class<T> kind) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = kind == Activity.class
                    ? app().getPackageManager().resolveActivity(intent, 0)
                    : app().getPackageManager().resolveService(intent, 0);
            if (info == null) {
                return null;
            }
            String name = info.activityInfo != null ? info.activityInfo.name : info.serviceInfo.name;
            String pkg = info.activityInfo != null ? info.activityInfo.packageName : info.serviceInfo.packageName;
            component = new ComponentName(pkg, name);
        }
        if (!component.getPackageName().equals(app().getPackageName())) {
            return null;
        }
        try {
            return Class.forName(component.getClassName()).asSubclass(kind);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
