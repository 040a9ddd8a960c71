/*
 * Plays the Android system and the person around the app in Robolectric tests. Each new driver
 * starts the local AppServer, points the app's server URLs at its port and clears static state, so
 * every test begins the same way. Activities live in a list of controllers used as a back stack.
 * After each action, settle() or until() runs the main looper in 20 ms ticks, and follow() acts on
 * what the app asked for: it starts activities and services, brings singleTask screens forward,
 * closes finished screens and hands their results down. Requests aimed at other apps collect in
 * outside, where answerPermissions and answerPicture find them, and lookups prefer the dialog in
 * front over the screen.
 */
package com.evdevex.btc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.AppServer;
import utils.Inf;
import utils.PostRequestPoolUtil;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app under Robolectric as the system would: starts activities that the app starts,
 * finishes and resumes them, delivers results, and waits for the app's posts to the server
 * replacement. The launcher and the tests share it.
 */
public class AppDriver {
    /**
     * Back stack: the last controller is the screen in front (top()). Only that one is resumed;
     * each screen below was paused and stopped when another was started over it.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Running services by class name. Insertion order makes followServices check them oldest
     * first, and the map's size is handed out as the start id.
     */
    private final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new java.util.LinkedHashMap<>();
    /** Screens of other apps the app opened (installer, system settings...), oldest first. */
    public final List<Intent> outside = new ArrayList<>();
    /**
     * The permission request answered last, so that the same request is never answered twice.
     */
    private Intent answeredPermissions;

    /**
     * Per-test setup lives here because every test builds a new driver; the server must be up
     * before any screen posts to it.
     */
    public AppDriver() {
        // The port is the system property server.port, else AppServer.PORT; for example,
        // -Dserver.port=9100 makes the server listen on 9100.
        int port = Integer.getInteger("server.port", AppServer.PORT);
        try {
            AppServer.start(port);
        } catch (java.io.IOException e) {
            // A server that cannot start fails the test here rather than letting every post fail
            // later.
            throw new IllegalStateException(e);
        }
        // Only the ":PORT/" part of each URL is swapped, so a URL with the default port then
        // points at ":9100/" for port 9100. With the default port, the replace changes nothing.
        Inf.APP_URL_HEAD = Inf.APP_URL_HEAD.replace(":" + AppServer.PORT + "/", ":" + port + "/");
        Inf.deliverDetailsUrl = Inf.deliverDetailsUrl.replace(":" + AppServer.PORT + "/", ":" + port + "/");
        // static state outlives one test in Robolectric's sandbox: each test starts afresh
        AppServer.reset();
        // the device plays any sound the app gives its media player (a second long)
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED); // its SD card
        // The SMS SDK's handlers and the two payment SDKs' answers are static, so they are reset,
        // with payments answering "not paid" unless a test says otherwise.
        cn.smssdk.SMSSDK.unregisterAllEventHandler();
        com.alipay.sdk.app.PayTask.answerPaid(false);
        com.unionpay.UPPayAssistEx.answerPaid(false);
        // Tips kept by UIOperateTools and the receiver's GPS callback also survive between tests;
        // clearing them keeps an earlier test's screens from being reached.
        utils.UIOperateTools.getInstance().getTipsMap().clear();
        com.evdevex.btc.notification.receiver.NotificationOfActivityReceiver.setGpsReceiverInterface(null);
        // settle() reads isRunning to decide that the app is still busy. A true value left over
        // from an earlier test would keep settle looping until its 15 s limit.
        PostRequestPoolUtil.getInstance().removeAllRequest();
        PostRequestPoolUtil.getInstance().isRunning = false;
        // Registers MediaScanner under the MediaStore authority, so the app's calls to that
        // authority resolve to it.
        Robolectric.setupContentProvider(MediaScanner.class, android.provider.MediaStore.AUTHORITY);
    }

    /**
     * The device's media scanner: a camera intent's file uri is handed to it (target SDK below 30)
     * and stays as it is.
     */
    public static class MediaScanner extends android.content.ContentProvider {
        /**
         * Any method gets an empty Bundle back, so callers receive an answer and nothing is
         * recorded.
         */
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            return new android.os.Bundle();
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Nothing is stored here: queries, types and inserts answer null, and deletes and updates
         * report 0 rows.
         */
        @Override
        public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(android.net.Uri u) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) {
            return null;
        }

        @Override
        public int delete(android.net.Uri u, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /**
     * The device's download manager for an app on legacy storage (it targets SDK 23): any folder of
     * the external storage may take a download; Robolectric's allows only the standard ones.
     * robolectric.properties installs it.
     */
    @org.robolectric.annotation.Implements(android.app.DownloadManager.Request.class)
    public static class LegacyStorageRequest extends org.robolectric.shadows.ShadowDownloadManager.ShadowRequest {
        /**
         * The real Request object this shadow is attached to, injected by Robolectric, whose
         * setDestinationUri does the actual work.
         */
        @org.robolectric.annotation.RealObject
        android.app.DownloadManager.Request request;

        /**
         * Builds <external storage>/<dirType>/<subPath>, creating the folders first, and sets it
         * as the destination as a file URI. For example, dirType "apk" and subPath "a.apk" give
         * <external storage>/apk/a.apk.
         */
        @org.robolectric.annotation.Implementation
        protected android.app.DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            java.io.File dir = new java.io.File(android.os.Environment.getExternalStorageDirectory(), dirType);
            dir.mkdirs();
            return request.setDestinationUri(android.net.Uri.fromFile(new java.io.File(dir, subPath)));
        }
    }

    /**
     * The system's part of the app's last download: the request's url is fetched into its
     * destination (one byte changed if damaged), then ACTION_DOWNLOAD_COMPLETE tells the app.
     */
    public AppDriver download(boolean damaged) {
        android.app.DownloadManager dm = (android.app.DownloadManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        // Requests are counted, and the newest one's id is the count minus one: with two requests
        // made, id is 1. With none, id is -1.
        long id = shadowOf(dm).getRequestCount() - 1; // ids count from 0
        if (id < 0) throw new AssertionError("no download asked for");
        org.robolectric.shadows.ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
        // Fetches the request's URL (the test server) and reads the whole body into memory.
        try (java.io.InputStream in = new java.net.URL(request.getUri().toString()).openStream()) {
            byte[] body = in.readAllBytes();
            // Flips the lowest bit of the middle byte, so a 10-byte body changes at byte 5. The
            // file keeps its size but no longer matches the server's bytes.
            if (damaged) body[body.length / 2] ^= 1;
            // Writes to the destination URI's path, replacing any file already there.
            java.nio.file.Files.write(java.nio.file.Paths.get(request.getDestination().getPath()), body);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // The broadcast carries the same id, so the app can match it to the download it enqueued.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id));
        return settle();
    }

    /** The person switches GPS on or off (the system sends PROVIDERS_CHANGED). */
    public AppDriver gps(boolean on) {
        // The shadow changes the provider's state, then settle lets the app's listeners and
        // receivers react.
        shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, on);
        return settle();
    }

    /** The GPS gets a fix at that place. */
    public AppDriver gps(double longitude, double latitude) {
        // The fix is stamped with the current time, as a live fix would be, and simulateLocation
        // hands it to the registered listeners.
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLongitude(longitude);
        fix.setLatitude(latitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE))
                .simulateLocation(fix);
        return settle();
    }

    /** The device loses its network or gets it back; the system tells the apps. */
    public AppDriver network(boolean on) {
        // When on, the active network is a connected Wi-Fi NetworkInfo. When off, there is none,
        // so getActiveNetworkInfo answers null.
        shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(on ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED) : null);
        // The state is set before the broadcast, so receivers read the new network when they ask.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        return settle();
    }

    /** Starts the manifest's launcher activity. */
    public AppDriver launch() {
        // Asks the package manager for the launcher intent of the app's own package; start then
        // builds the activity it names.
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        return start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg));
    }

    /** A member the server knows, signed in through LoginActivity as a person would; ends on MainActivity. */
    public AppDriver signIn(String mobile, String password) {
        return signIn(mobile, password, false);
    }

    /** As signIn; remember ticks "remember password", so the app keeps the login to sign in again by itself. */
    public AppDriver signIn(String mobile, String password, boolean remember) {
        // The server learns the member first, so the login post finds it.
        AppServer.state().addMember(mobile, "张三", password);
        // openLogin returns only once LoginActivity is in front and a device token exists; only
        // then are the fields filled.
        openLogin().type(R.id.et_name, mobile).type(R.id.et_password, password);
        // Ticked before the login click, so the box is checked when the app reads it.
        if (remember) click(R.id.cb_remember_password);
        click(R.id.bt_login);
        // Signing in is done once MainActivity is the top screen. Otherwise until fails after 15
        // s, showing the screen's texts and the last toast.
        return until(() -> top() instanceof com.evdevex.btc.core.Main.View.MainActivity);
    }

    /** The main screen opened signed out, which opens LoginActivity; ends there once the app has its push device token. */
    public AppDriver openLogin() {
        // Opened signed out, MainActivity starts LoginActivity, which follow() then puts on the
        // stack.
        start(com.evdevex.btc.core.Main.View.MainActivity.class);
        return until(() -> top() instanceof com.evdevex.btc.member.Login.View.LoginActivity
                && !com.evdevex.btc.core.BApp.getInstance().getSharedPreUtil().getDeviceToken().isEmpty());
    }

    public AppDriver start(Class<? extends Activity> cls) {
        // An explicit component is needed, because start(Intent, caller) loads the class named by
        // it.
        return start(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    public AppDriver start(Intent intent) {
        // Passes no caller, so the new screen is not started for a result, then waits for the app
        // to settle.
        return start(intent, null).settle();
    }

    /** caller: the activity that started this one for a result (its getCallingActivity), or null. */
    @SuppressWarnings("unchecked")
    private AppDriver start(Intent intent, android.content.ComponentName caller) {
        try {
            // The intent must name a component; its class is loaded by name, so any of the app's
            // activities can be built.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // The screen below is paused and then stopped before the new one is created, the order
            // a device follows.
            if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            // Set before setup, so the new activity's onCreate already sees its calling activity.
            if (caller != null) shadowOf(controller.get()).setCallingActivity(caller);
            // setup() runs create, start, postCreate and resume and makes the window visible; the
            // controller then becomes the top of the stack.
            stack.add(controller.setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    public Activity top() {
        // null while no screen is open, e.g. before launch or after the last screen has finished.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> cls) {
        // The message names both classes, e.g. "on LoginActivity, not MainActivity".
        if (!cls.isInstance(top())) throw new AssertionError("on " + describe() + ", not " + cls.getSimpleName());
        return (T) top();
    }

    /** Runs the main looper until the app is idle: no post running, no screen to start or close. */
    public AppDriver settle() {
        long end = System.currentTimeMillis() + 15000;
        // Three passes in a row with nothing moved and no post running count as idle, and any
        // change resets the count. Reaching the 15 s wall-clock limit ends the wait without
        // failing, unlike until.
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            tick();
            boolean moved = follow();
            // For example, a post running 200 ms keeps quiet at 0 throughout; after it ends, three
            // more passes of about 20 ms each are needed.
            if (moved || PostRequestPoolUtil.getInstance().isRunning) {
                quiet = 0;
            } else {
                quiet++;
            }
            // The real sleep gives the server and the pool's worker threads time while the looper
            // waits.
            sleep(20);
        }
        return this;
    }

    /**
     * The person looks on for ms of the app's clock (timers run), then the screen draws a frame, which
     * moves scrolling views (a pager's page change) to where their animation ends by then.
     */
    public AppDriver idle(long ms) {
        // Moves the looper's clock on by ms in one go, running every task and timer that falls due
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        View d = top().getWindow().getDecorView();
        // createBitmap needs a positive size, so max(1, ...) covers a decor view not yet laid out
        // at 0 x 0.
        d.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(Math.max(1, d.getWidth()),
                Math.max(1, d.getHeight()), android.graphics.Bitmap.Config.ARGB_8888)));
        return settle();
    }

    /** Waits, running the main looper, until the condition holds. */
    public AppDriver until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            // The failure shows the screen's texts and the latest toast, so a failing test shows
            // where it stopped.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out on " + screen() + "toast: " + toast());
            tick();
            // follow's result is ignored here: only the condition ends the loop.
            follow();
            sleep(20);
        }
        return this;
    }

    /** The app's clock moves on as a device's would while the driver waits. */
    private static void tick() {
        // Each tick moves the main looper's clock 20 ms, matching the 20 ms real sleep in the
        // loops that call it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
    }

    /**
     * One step of the system's part, returning true when something changed. Services come first,
     * then a new activity, then a finishing top screen, so one call handles at most one of these.
     */
    private boolean follow() {
        if (followServices()) return true;
        if (stack.isEmpty()) return false;
        Activity top = top();
        ShadowActivity st = shadowOf(top);
        // Peeked rather than taken, so the same intent can still be taken below and compared to it
        // by identity.
        ShadowActivity.IntentForResult forResult = st.peekNextStartedActivityForResult();
        Intent next = st.getNextStartedActivity();
        // Activities started from a context that is not an activity are recorded on the
        // application instead of the top screen.
        if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Only explicit intents for the app's own package are built here; implicit intents and
        // other packages go to outside.
        if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(top.getPackageName())) {
            if (toFront(next)) return true;
            // A result is wanted only when the for-result record is this very intent and its
            // request code is 0 or more; a request code of -1 starts without a result.
            boolean wantsResult = forResult != null && forResult.intent == next && forResult.requestCode >= 0;
            start(next, wantsResult ? top.getComponentName() : null);
            return true;
        }
        if (next != null) outside.add(next);
        // A finishing top screen is torn down. The screen below then receives its result and comes
        // back.
        if (top.isFinishing()) {
            ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
            done.pause().stop().destroy();
            if (!stack.isEmpty()) {
                Activity below = top();
                try {
                    // The finished screen's own result code and intent reach the screen below,
                    // matched by the intent that started the finished screen. For example,
                    // RESULT_OK with extras arrives in the lower screen's onActivityResult.
                    shadowOf(below).receiveResult(done.getIntent(), st.getResultCode(), st.getResultIntent());
                } catch (RuntimeException notForResult) {
                    // started without a request code: nothing to hand back
                }
                // restart runs onRestart and onStart, then onResume. The result is delivered
                // before this, as on a device.
                stack.get(stack.size() - 1).restart().resume();
            }
            // Counts as a change even when the stack is now empty.
            return true;
        }
        return false;
    }

    /** Runs the services the app starts (created once, then a start command each time) and ends those stopped. */
    @SuppressWarnings("unchecked")
    private boolean followServices() {
        org.robolectric.shadows.ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // At most one change per call: a newly started service, or else one that ended.
        Intent i = app.getNextStartedService();
        if (i != null) {
            String name = i.getComponent().getClassName();
            // A service is created only on its first start; later starts reuse the same
            // controller.
            if (!services.containsKey(name)) {
                try {
                    services.put(name, Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(name), i).create());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            // Each start delivers onStartCommand with that intent. The start id is the number of
            // running services, e.g. 2 when this is the second service class.
            services.get(name).withIntent(i).startCommand(0, services.size());
            return true;
        }
        // Only one stop request is taken per call. A service that stopped itself also ends.
        Intent stop = app.getNextStoppedService();
        for (String name : services.keySet()) {
            if ((stop != null && stop.getComponent().getClassName().equals(name)) || shadowOf(services.get(name).get()).isStoppedBySelf()) {
                // Returning right after the removal keeps the loop from iterating over the changed
                // map.
                services.remove(name).destroy();
                return true;
            }
        }
        // A stop for a service that is not running still counts as a change, so settle looks
        // again.
        return stop != null;
    }

    /** The app's running service of that class, or null. */
    public <T extends android.app.Service> T service(Class<T> cls) {
        // Looks the service up by class name, the same key followServices uses, and cast checks
        // its type.
        return services.containsKey(cls.getName()) ? cls.cast(services.get(cls.getName()).get()) : null;
    }

    /** A launchMode singleTask screen already open comes to the front with the intent; the screens above it close. */
    private boolean toFront(Intent intent) {
        try {
            // Only activities declared singleTask in the manifest come forward. Another launch
            // mode, or a component the manifest lacks, lets follow start a new instance.
            if (RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode
                    != android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK) return false;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        // Searches from the top, so the nearest instance of the class is the one brought forward.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).get().getClass().getName().equals(intent.getComponent().getClassName())) continue;
            // Already in front, it only receives onNewIntent between pause and resume.
            if (i == stack.size() - 1) {
                stack.get(i).pause().newIntent(intent).resume();
                return true;
            }
            // The top screen, the only resumed one, is paused and stopped first; the screens
            // between it and the target were already stopped, so they are only destroyed.
            stack.remove(stack.size() - 1).pause().stop().destroy();
            while (stack.size() > i + 1) stack.remove(stack.size() - 1).destroy();
            // For example, with the stack [Main, A, B] and Main singleTask: B is paused, stopped
            // and destroyed, A is destroyed, then Main gets onNewIntent, restart and resume.
            stack.get(i).newIntent(intent).restart().resume();
            return true;
        }
        return false;
    }

    public AppDriver click(int id) {
        // performClick calls the view's click listener directly, without touch events, and shown
        // fails when no view with that id shows.
        shown(id).performClick();
        return settle();
    }

    /** Taps (or long-presses) the row at position of the list (in the dialog in front, else the screen). */
    public AppDriver clickItem(int listId, int position, boolean longPress) {
        // find searches the dialog in front, then a showing popup, then the screen.
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) find(listId);
        if (list == null) throw new AssertionError("no list " + name(listId) + " on " + describe());
        // The adapter builds a fresh row for the position, so rows beyond the visible ones can be
        // tapped too.
        View row = list.getAdapter().getView(position, null, list);
        long itemId = list.getItemIdAtPosition(position);
        // A tap goes through performItemClick to the item click listener. A long press calls the
        // long-click listener directly, so one must be set.
        if (!longPress) list.performItemClick(row, position, itemId);
        else list.getOnItemLongClickListener().onItemLongClick(list, row, position, itemId);
        return settle();
    }

    /** Taps the view id inside the row at position of the list (parts of a row with listeners of their own). */
    public AppDriver clickInRow(int listId, int position, int id) {
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) find(listId);
        // Uses the row the list has laid out, whose own views carry the listeners the adapter set.
        // For example, position 7 with the first visible position at 5 is child 2.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // A row that is off screen or not yet laid out is built by the adapter instead.
        if (row == null) row = list.getAdapter().getView(position, null, list);
        row.findViewById(id).performClick();
        return settle();
    }

    /**
     * A finger put on the middle of the view, moved slowly by (dx, dy) pixels, held, and lifted (no
     * fling); the window's views route the touch as on a device. Robolectric draws no frames, so a
     * pull-to-refresh layout that this starts refreshing gets the end of its spinner's animation
     * played, where the widget calls its listener.
     */
    public AppDriver drag(View v, float dx, float dy) {
        dragged(v, dx, dy);
        return settle();
    }

    /** The touch of drag, before the app runs on; the pull-to-refresh layouts it started refreshing. */
    private List<android.support.v4.widget.SwipeRefreshLayout> dragged(View v, float dx, float dy) {
        // The finger starts at the view's centre in window coordinates: a 100x40 view at (20, 300)
        // gives (70, 320).
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        View root = v.getRootView();
        List<android.support.v4.widget.SwipeRefreshLayout> resting = new ArrayList<>();
        // Records the layouts not refreshing before the touch, so that only the ones this touch
        // sets refreshing are reported.
        resting(root, resting);
        long t = android.os.SystemClock.uptimeMillis();
        // All events share the same down time t, and their event times step on from it.
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 50 ms apart, spread the distance evenly: with dy 1000, each step moves 100
        // px, reaching the full distance at t+500.
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50 * i, android.view.MotionEvent.ACTION_MOVE,
                    x + dx * i / 10, y + dy * i / 10, 0));
        }
        // A last move at the end point, 500 ms after the tenth, has the finger at rest when it
        // lifts.
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000, android.view.MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000, android.view.MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Keeps only the layouts this touch set refreshing.
        resting.removeIf(layout -> !layout.isRefreshing());
        for (android.support.v4.widget.SwipeRefreshLayout layout : resting) {
            try {
                // The field name is private to the support library's SwipeRefreshLayout; if it is
                // absent, the lookup throws and the test fails.
                java.lang.reflect.Field f = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
                f.setAccessible(true);
                ((android.view.animation.Animation.AnimationListener) f.get(layout)).onAnimationEnd(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return resting;
    }

    /**
     * Depth-first walk that collects every SwipeRefreshLayout not yet refreshing, nested ones
     * included.
     */
    private static void resting(View v, List<android.support.v4.widget.SwipeRefreshLayout> out) {
        if (v instanceof android.support.v4.widget.SwipeRefreshLayout && !((android.support.v4.widget.SwipeRefreshLayout) v).isRefreshing()) {
            out.add((android.support.v4.widget.SwipeRefreshLayout) v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) resting(((ViewGroup) v).getChildAt(i), out);
    }

    /** Pulls the list in the SwipeRefreshLayout with that id down and lets go. */
    public AppDriver pull(int id) {
        View layout = find(id);
        // Drags down by the layout's height plus 600 px, so a 1200 px layout is pulled 1800 px.
        // Fails if that very layout did not begin refreshing.
        if (!dragged(layout, 0, layout.getHeight() + 600).contains(layout)) throw new AssertionError(name(id) + " did not start refreshing");
        return settle();
    }

    /** A long press on the view id (in the dialog in front, else the screen). */
    public AppDriver hold(int id) {
        // performLongClick calls the view's long-click listener, and shown fails if the view is
        // not there.
        shown(id).performLongClick();
        return settle();
    }

    public AppDriver type(int id, String text) {
        ((TextView) find(id)).setText(text);
        return settle();
    }

    /**
     * Answers the screen's last permission request as the person would (all granted, or all
     * refused), handed back as the system does: as the result of the app's REQUEST_PERMISSIONS
     * request, so that the screen may ask again.
     */
    public AppDriver answerPermissions(boolean grant) {
        Intent asked = null;
        // The newest permission request in outside is the one answered.
        for (int i = outside.size() - 1; i >= 0 && asked == null; i--)
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(outside.get(i).getAction())) asked = outside.get(i);
        // For example, answering twice after one request fails the second time, since the newest
        // request was already answered.
        if (asked == null || asked == answeredPermissions) throw new AssertionError("no permission asked for on " + describe());
        answeredPermissions = asked;
        String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        // Every permission named in the request gets the same answer.
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The app's permission state changes too, so later permission checks agree with the
        // answer.
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(names);
        // Handed to the top screen as the result of that request intent, with RESULT_OK and the
        // names and results arrays.
        shadowOf(top()).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        return settle();
    }

    /**
     * Plays the camera, gallery or crop app (none exists here) for the app's last request to one:
     * a JPEG is written to the request's EXTRA_OUTPUT (camera, crop) or handed back as a file
     * (gallery), and the answer is RESULT_OK.
     */
    public AppDriver answerPicture() {
        ShadowActivity.IntentForResult r;
        // Takes for-result records one by one, skipping those aimed at a component, until it
        // reaches an implicit request. The records it passes are used up.
        do r = shadowOf(top()).getNextStartedActivityForResult(); while (r != null && r.intent.getComponent() != null);
        if (r == null) throw new AssertionError("no picture asked for on " + describe());
        Intent request = r.intent;
        // Whether EXTRA_OUTPUT is present decides where the picture goes and what form the answer
        // takes.
        android.net.Uri out = request.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // Without EXTRA_OUTPUT, the picture goes to a new cache file named by nanoTime, so
        // repeated answers do not overwrite each other.
        java.io.File file = out != null ? new java.io.File(out.getPath())
                : new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery" + System.nanoTime() + ".jpg");
        try {
            file.getParentFile().mkdirs();
            // The picture is a 640x400 RGB JPEG with a 200x100 rectangle filled at (100, 100).
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(640, 400, java.awt.image.BufferedImage.TYPE_INT_RGB);
            img.getGraphics().fillRect(100, 100, 200, 100);
            javax.imageio.ImageIO.write(img, "jpg", file);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // Camera and crop answer with an empty intent, since the file is already where they asked.
        // The gallery answers with the file's URI as data.
        Intent answer = out != null ? new Intent() : new Intent().setData(android.net.Uri.fromFile(file));
        shadowOf(top()).receiveResult(request, Activity.RESULT_OK, answer);
        return settle();
    }

    /** The phone receives an SMS with this text, as the radio hands it over: SMS_RECEIVED with one 3GPP PDU (UCS-2). */
    public AppDriver receiveSms(String text) {
        // The UCS-2 body takes two big-endian bytes per character, so "OK" gives 4 bytes.
        byte[] body = text.getBytes(java.nio.charset.StandardCharsets.UTF_16BE);
        // no SMSC, SMS-DELIVER, sender 10690000, PID 0, DCS UCS-2, time stamp, body length
        byte[] head = {0, 4, 8, (byte) 0x81, 0x01, (byte) 0x96, 0, 0, 0, 8, 0x52, 0x20, 0x11, 0x21, 0, 0, 0, (byte) body.length};
        // The PDU is the header followed by the body.
        byte[] pdu = java.util.Arrays.copyOf(head, head.length + body.length);
        System.arraycopy(body, 0, pdu, head.length, body.length);
        // The message travels in the "pdus" and "format" extras, the extras the platform's SMS
        // parsing reads from this broadcast.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.provider.Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp"));
        return settle();
    }

    /** The camera's part: the screen in front (a Camera.PreviewCallback) gets a 640x480 NV21 preview frame showing the QR code of text. */
    public AppDriver scan(String text) {
        com.google.zxing.common.BitMatrix qr;
        try {
            // Encodes the text as a 300x300 matrix, where true marks a dark module.
            qr = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 300, 300);
        } catch (com.google.zxing.WriterException e) {
            throw new IllegalArgumentException(e);
        }
        // NV21 holds a full-size luminance plane, then an interleaved chroma plane of half that
        // size: 640*480 + 640*480/2 = 460800 bytes.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        // 0x80 everywhere leaves the chroma neutral, so only the luminance plane carries the
        // image.
        java.util.Arrays.fill(nv21, (byte) 0x80);
        java.util.Arrays.fill(nv21, 0, 640 * 480, (byte) 0xff); // Y plane: white, the code's modules black
        for (int y = 0; y < 300; y++) {
            // Places the code at x 170..469 and y 90..389, centred because (640-300)/2 = 170 and
            // (480-300)/2 = 90, with dark modules at luminance 0.
            for (int x = 0; x < 300; x++) if (qr.get(x, y)) nv21[(y + 90) * 640 + x + 170] = 0;
        }
        ((android.hardware.Camera.PreviewCallback) top()).onPreviewFrame(nv21, null);
        return settle();
    }

    /** The push service's part: a notification (title, text, the server's extra JSON) arrives, or (opened) is tapped. */
    public AppDriver push(boolean opened, String title, String alert, String extra) {
        // Aimed at the app's own package. opened chooses the tapped action, otherwise the received
        // one.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(opened ? cn.jpush.android.api.JPushInterface.ACTION_NOTIFICATION_OPENED
                : cn.jpush.android.api.JPushInterface.ACTION_NOTIFICATION_RECEIVED).setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(cn.jpush.android.api.JPushInterface.EXTRA_NOTIFICATION_TITLE, title)
                .putExtra(cn.jpush.android.api.JPushInterface.EXTRA_ALERT, alert).putExtra(cn.jpush.android.api.JPushInterface.EXTRA_EXTRA, extra));
        return settle();
    }

    /**
     * Taps the first shown view with exactly this text (in the dialog in front, else the screen), as a
     * finger does: the nearest clickable view that holds it takes the tap (e.g. a tab's layout).
     */
    public AppDriver tap(String text) {
        Dialog d = frontDialog();
        // Searches the dialog first, and the screen only when the dialog has no such text.
        View v = d != null ? withText(d.getWindow().getDecorView(), text) : null;
        if (v == null) v = withText(top().getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no \"" + text + "\" on " + describe());
        // Walks up from the text view to the first clickable view, itself included. If none is
        // clickable, the text view itself gets the click.
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.isClickable()) {
                v = p;
                break;
            }
        }
        v.performClick();
        return settle();
    }

    private static View withText(View v, String text) {
        // Depth-first, skipping hidden subtrees. The text must match exactly, so "OK " does not
        // match "OK".
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The back key, pressed and released, as the device sends it to the dialog in front, else the screen (it may handle onKeyDown). */
    public AppDriver back() {
        Dialog d = frontDialog();
        // A dialog is itself a Window.Callback, so either the dialog or the activity receives the
        // key events directly.
        android.view.Window.Callback front = d != null ? d : top();
        front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return settle();
    }

    /**
     * Does the action, then lets the app run for 5 s of its clock; true if the app tried to end
     * its process. System.exit is stopped (by a security manager, only meanwhile) so the tests go on.
     */
    public boolean exits(Runnable action) {
        final boolean[] exited = {false};
        SecurityManager before = System.getSecurityManager();
        // checkExit records the attempt and throws, so the process survives. checkPermission
        // allows everything else, so the app otherwise runs as before.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exited[0] = true;
                throw new SecurityException("System.exit(" + status + ")");
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            action.run();
            // 250 ticks of 20 ms make the 5 s of app clock; the loop stops early once an exit is
            // seen.
            for (int i = 0; i < 250 && !exited[0]; i++) tick();
        } catch (RuntimeException e) {
            // The exception from the blocked exit may come out of the action or a task. It is
            // swallowed only when an exit was seen; anything else still fails the test.
            if (!exited[0]) throw e;
        } finally {
            // The previous security manager comes back even when the action throws.
            System.setSecurityManager(before);
        }
        return exited[0];
    }

    /**
     * The dialog in front: the latest shown that still shows, of the screen in front (or of no
     * screen), or null.
     */
    public Dialog frontDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches newest first, so the last dialog shown wins.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            // Skips dismissed dialogs and those without a window.
            if (!d.isShowing() || d.getWindow() == null) continue;
            android.content.Context c = d.getContext();
            while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
            // A dialog belonging to a screen below the top one is ignored; a dialog without an
            // activity counts for any screen.
            if (!(c instanceof Activity) || c == top()) return d;
        }
        return null;
    }

    /** A shown view of the dialog in front, else of the screen; null if none shows. */
    public View find(int id) {
        Dialog d = frontDialog();
        if (d != null) {
            // Searches the dialog without the window test, so any shown view of it counts.
            View v = shown(d.getWindow().getDecorView(), id, false);
            if (v != null) return v;
        }
        android.widget.PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The latest popup is used only while it shows and holds a view with that id.
        if (p != null && p.isShowing() && p.getContentView().findViewById(id) != null) return p.getContentView().findViewById(id);
        if (top() == null) return null;
        // First looks for a view inside the window, then for any shown one.
        View v = shown(top().getWindow().getDecorView(), id, true);
        // The second search also accepts views outside the window, such as those on a pager's
        // neighbouring page.
        return v != null ? v : shown(top().getWindow().getDecorView(), id, false);
    }

    /** find's view, which must be there. */
    private View shown(int id) {
        View v = find(id);
        if (v == null) throw new AssertionError("no view " + name(id) + " on " + describe());
        return v;
    }

    /**
     * The first view with this id among those shown (a hidden fragment keeps its views with the same
     * ids); onScreen: only one within the window (not a pager's page beside the current one).
     */
    private static View shown(View v, int id, boolean onScreen) {
        // A hidden view hides its whole subtree, so the search does not descend into it.
        if (v.getVisibility() != View.VISIBLE) return null;
        // getGlobalVisibleRect returns false when no part of the view lies within the window.
        if (v.getId() == id && (!onScreen || v.getGlobalVisibleRect(new android.graphics.Rect()))) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), id, onScreen);
            if (found != null) return found;
        }
        return null;
    }

    /** The text of the view id (in the dialog in front, else the screen). */
    public String text(int id) {
        // Fails if nothing with that id shows; the view must be a TextView.
        return ((TextView) shown(id)).getText().toString();
    }

    public String toast() {
        return toast(ShadowToast.getLatestToast());
    }

    /** The text of a toast (its view's texts for a custom one), or null without one. */
    public static String toast(Toast t) {
        if (t == null) return null;
        // A plain toast has no view, so its text is read from the shadow's private "text" field by
        // reflection.
        if (t.getView() == null) return org.robolectric.util.ReflectionHelpers.getField(shadowOf(t), "text");
        StringBuilder sb = new StringBuilder();
        texts(t.getView(), sb);
        // Each line starts with two spaces and ends with a newline; trim drops the first indent
        // and the final newline.
        return sb.toString().trim();
    }

    /** The dialog in front, its texts, or "" when none is showing. */
    public String dialog() {
        Dialog d = frontDialog();
        // Returns "" rather than null, so callers can test isEmpty without a null check.
        if (d == null) return "";
        StringBuilder sb = new StringBuilder();
        texts(d.getWindow().getDecorView(), sb);
        return sb.toString().trim();
    }

    public String screen() {
        // Gives the top screen's name, its shown texts, then the dialog's texts after "dialog:";
        // until uses this in its timeout message.
        StringBuilder sb = new StringBuilder(describe()).append('\n');
        if (top() != null) texts(top().getWindow().getDecorView(), sb);
        String d = dialog();
        if (!d.isEmpty()) sb.append("dialog:\n").append(d).append('\n');
        return sb.toString();
    }

    private String describe() {
        // Names only the class, e.g. "LoginActivity", or "(no screen)" before launch.
        return top() == null ? "(no screen)" : top().getClass().getSimpleName();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        // Each shown, non-empty text adds a line "  <id name>: <text>", e.g. "  tv_title: Home";
        // hidden subtrees add nothing.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append("  ").append(name(v.getId())).append(": ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    public static String name(int id) {
        // A view without an id prints "-". An id the resources cannot name prints as its number.
        if (id == View.NO_ID) return "-";
        try {
            return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return String.valueOf(id);
        }
    }

    public static int id(String name) {
        // Looks up an id resource by name in the app's package; getIdentifier returns 0 when there
        // is none.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.evdevex.btc");
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of throwing, so the wait goes on without losing
            // the interrupt.
            Thread.currentThread().interrupt();
        }
    }
}
