/*
 * Drives the app's activities under Robolectric using its own back stack of activity controllers.
 * launch pushes a screen, and settle then loops: it runs the main looper, pushes in-app screens
 * the top one started, records other intents in outside, pops finished screens and hands their
 * results below. It stops once nothing has changed and no background task has run for 300 ms.
 * AsyncTasks go to a thread pool behind a counter so settle can wait for them. Views are found by
 * id name or shown text, in the top dialog before the screen.
 */
package com.lanvirix.checkin19;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * Runs the app's screens under Robolectric as Android would: it starts the activities that the app
 * starts, hands results back to the screen that asked for them, and waits for the app's
 * background work. Used by the tests and by the README's start command.
 */
public class AppDriver {
    /** The system property that Constants.URL_Root reads. */
    public static final String URL_ROOT_PROPERTY = "checkin19.url_root";

    /**
     * One screen on the stack. requestCode is -1 when no result was asked for, and resumed records
     * the controller's state so it is paused only once.
     */
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        boolean resumed;

        Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private final Deque<Entry> stack = new ArrayDeque<>();
    /** Intents the app sent outside itself, such as the dialer's. */
    public final List<Intent> outside = new ArrayList<>();
    /**
     * Counts AsyncTasks that have been submitted and not yet finished; settle treats any count
     * above zero as activity.
     */
    private final AtomicInteger running = new AtomicInteger();
    private final ExecutorService background = Executors.newCachedThreadPool();
    /**
     * Shared by every driver in the JVM. It stays null when the URL property was already set
     * before the first startApi.
     */
    private static ApiServer api;

    /**
     * Starts the API stand-in once for this JVM on 127.0.0.1 and points the app at it; the app
     * reads the setting when its Constants class is first used.
     */
    public static synchronized String startApi() {
        // A URL that is already set, whether by an earlier call or from outside, is reused, and no
        // server is started.
        String url = System.getProperty(URL_ROOT_PROPERTY);
        if (url == null) {
            try {
                // Port 0 lets the system pick a free port; the seed path is relative to the
                // working directory.
                api = ApiServer.start(0, Paths.get("stubs/server/seed.json"));
                url = "http://127.0.0.1:" + api.port();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty(URL_ROOT_PROPERTY, url);
        }
        return url;
    }

    /** Sends one request to the API stand-in, as the app's server sees it. */
    public static HttpURLConnection callApi(String method, String path, String token, String json) throws IOException {
        // The request goes out when the body is written or when the caller first reads the
        // response, for example with getResponseCode. The connection is returned unread.
        HttpURLConnection connection = (HttpURLConnection) new URL(startApi() + path).openConnection();
        connection.setRequestMethod(method);
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        return connection;
    }

    /** The API stand-in, for a test that changes how it answers; each driver starts it answering plainly. */
    public static ApiServer api() {
        return api;
    }

    /** A driver for the app pointed at the API stand-in. */
    public AppDriver() {
        startApi();
        // The server is static, so settings a test changed through api() are reset here and do not
        // carry into the next driver.
        if (api != null) {
            api.bodilessFailures = false;
            api.successCode = 200;
        }
        // Each new driver replaces the executor with its own. The count rises before the task is
        // queued, so a settle that starts before the task runs still sees the driver as busy.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            background.execute(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
    }

    /** Starts the screen that the intent names and waits until the app is idle. */
    public Activity launch(Intent intent) {
        // Request code -1 marks a start that wants no result, so nothing is handed back when this
        // screen finishes.
        push(intent, -1);
        settle();
        return current();
    }

    /** Opens the manifest's launcher screen, as Android starts the app. */
    public Activity launchApp() {
        Context context = RuntimeEnvironment.getApplication();
        return launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Opens the launcher screen and signs in there, as a person would. */
    public Activity signIn(String email, String password) {
        launchApp();
        type("edt_email", email);
        type("edt_password", password);
        tap("btn_sign_in");
        return current();
    }

    /** The message of the dialog on top. */
    public String dialogMessage() {
        Dialog dialog = dialog();
        // android.R.id.message is an AlertDialog's message view. The result is null when there is
        // no dialog or its layout lacks that view.
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    public Activity current() {
        Entry top = stack.peek();
        return top == null ? null : top.controller.get();
    }

    /** The dialog on top, if one is showing. */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        Context owner = dialog.getContext();
        // A dialog's context may wrap its activity, so wrappers are peeled off until an activity
        // or a plain context remains. A dialog owned by a screen lower on the stack is then not
        // reported.
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        return owner == current() ? dialog : null;
    }

    /** Runs the app until nothing changes: background tasks, main-thread messages and screens. */
    public void settle() {
        // quietSince moves forward whenever a screen changed or a task is running, so the loop
        // ends 300 ms after the last activity. After 15 seconds it returns anyway, without an
        // error.
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 15000;
        while (System.currentTimeMillis() < deadline) {
            // idle runs only the messages due now; delayed messages wait until waitFor advances
            // the clock.
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = followScreens();
            if (changed || running.get() > 0) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 300) {
                return;
            }
            // The short sleep gives the background threads time to run.
            sleep(10);
        }
    }

    /** Lets the clock of the main thread run on, as when a person waits. */
    public void waitFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        settle();
    }

    /** Waits until the condition holds, running the app meanwhile. */
    public boolean waitUntil(BooleanSupplier condition) {
        // Unlike settle, this needs no quiet spell and ends as soon as the condition holds; it
        // returns false after 15 seconds.
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            followScreens();
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep(10);
        }
        return false;
    }

    /** A view of the dialog on top, or of the current screen, by its id name. */
    public <T extends View> T view(String idName) {
        View found = null;
        Dialog dialog = dialog();
        // The dialog is searched first, so its field wins over one with the same id on the screen
        // beneath it.
        if (dialog != null && dialog.getWindow() != null) {
            found = findById(dialog.getWindow().getDecorView(), idName);
        }
        if (found == null && current() != null) {
            found = findById(current().getWindow().getDecorView(), idName);
        }
        // The cast is unchecked, so a view of another type fails with ClassCastException where the
        // caller assigns it.
        @SuppressWarnings("unchecked") T view = (T) found;
        return view;
    }

    /** Clicks the shown view whose id name or text is the target, as a person's tap. */
    public void tap(String target) {
        View view = find(target);
        if (view == null) {
            throw new IllegalArgumentException("Nothing to tap: " + target);
        }
        View child = view;
        // A list item must be clicked through its AdapterView for the item listener to fire, so
        // the ancestors are searched for one. child tracks the list's direct child, whose position
        // the list knows. A Spinner is left out, so its own view gets an ordinary click.
        for (View parent = parentOf(view); parent != null; child = parent, parent = parentOf(parent)) {
            if (parent instanceof AdapterView && !(parent instanceof Spinner)) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
        }
        // Otherwise the tap climbs to the nearest clickable ancestor, as when a label sits inside
        // a clickable row. If there is none, the root gets the click.
        while (!view.isClickable() && parentOf(view) != null) {
            view = parentOf(view);
        }
        view.performClick();
        settle();
    }

    /** Types the text into the field with that id name. */
    public void type(String idName, String text) {
        EditText field = view(idName);
        if (field == null) {
            throw new IllegalArgumentException("No field: " + idName);
        }
        // setText runs the field's text watchers, as typing would.
        field.setText(text);
        settle();
    }

    /** Presses the device's back key. */
    public void back() {
        // A screen must be open. When the back handler finishes the screen, settle notices and
        // closes it.
        current().onBackPressed();
        settle();
    }

    /** Everything the person sees on top: the dialog if one shows, else the screen. */
    public String screenText() {
        StringBuilder out = new StringBuilder();
        Activity activity = current();
        if (activity != null) {
            out.append("== ").append(activity.getClass().getSimpleName()).append('\n');
            describe(activity.getWindow().getDecorView(), out);
        }
        Dialog dialog = dialog();
        if (dialog != null && dialog.getWindow() != null) {
            out.append("== dialog\n");
            describe(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private View find(String target) {
        Dialog dialog = dialog();
        if (dialog != null && dialog.getWindow() != null) {
            View inDialog = findShown(dialog.getWindow().getDecorView(), target);
            if (inDialog != null) {
                return inDialog;
            }
        }
        return current() == null ? null : findShown(current().getWindow().getDecorView(), target);
    }

    private static View findShown(View view, String target) {
        // A hidden view and its whole subtree are skipped, so a tap never reaches anything a
        // person cannot see.
        if (!view.isShown()) {
            return null;
        }
        if (target.equals(idName(view))
                || (view instanceof TextView && target.equalsIgnoreCase(((TextView) view).getText().toString().trim()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Only the ViewPager page scrolled into view is searched: the one whose left edge
                // equals the pager's scroll position.
                if (group instanceof ViewPager && group.getChildAt(i).getLeft() != group.getScrollX()) {
                    continue;
                }
                View found = findShown(group.getChildAt(i), target);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Unlike findShown, this ignores visibility, so view and type can reach a field that is not
     * shown.
     */
    private static View findById(View view, String idName) {
        if (idName.equals(idName(view))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findById(group.getChildAt(i), idName);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A view with no id, or with an id that has no resource entry name, gives null.
     */
    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static View parentOf(View view) {
        return view.getParent() instanceof View ? (View) view.getParent() : null;
    }

    private static void describe(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        String id = idName(view);
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().toString().trim();
            if (view instanceof EditText) {
                // A field shows its id and text, or its hint in parentheses when it is empty.
                // Buttons appear in angle brackets, and other text is followed by its id after #.
                out.append("[").append(id).append("] ").append(shown.isEmpty() ? "(" + text.getHint() + ")" : shown).append('\n');
            } else if (!shown.isEmpty()) {
                out.append(view instanceof Button ? "<" + shown + ">" : shown)
                        .append(id == null ? "" : "  #" + id).append('\n');
            }
        } else if (view instanceof Spinner) {
            Object item = ((Spinner) view).getSelectedItem();
            out.append("[").append(id).append(" ▾] ").append(item).append('\n');
        } else if (view instanceof NumberPicker) {
            out.append("[number ▾] ").append(((NumberPicker) view).getValue()).append('\n');
        }
        if (view instanceof ViewGroup && !(view instanceof Spinner) && !(view instanceof NumberPicker)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // A pager shows only the page scrolled into view.
                if (!(group instanceof ViewPager) || child.getLeft() == group.getScrollX()) {
                    describe(child, out);
                }
            }
        }
    }

    private void push(Intent intent, int requestCode) {
        // FLAG_ACTIVITY_CLEAR_TASK closes the whole stack first. Otherwise, the current top is
        // paused before the new screen covers it.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                close(stack.pop());
            }
        } else if (!stack.isEmpty() && stack.peek().resumed) {
            stack.peek().controller.pause();
            stack.peek().resumed = false;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            Entry entry = new Entry(controller, intent, requestCode);
            stack.push(entry);
            // setup takes the new activity through create, start and resume and makes it visible.
            controller.setup();
            entry.resumed = true;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void close(Entry entry) {
        if (entry.resumed) {
            entry.controller.pause();
        }
        entry.controller.stop().destroy();
    }

    /** Starts what the app asked to start and closes what finished; true when anything did. */
    private boolean followScreens() {
        Activity top = current();
        if (top == null) {
            return false;
        }
        // Each call takes one started intent, and settle keeps looping, so any others are taken on
        // later passes.
        ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
        if (started != null) {
            if (started.intent.getComponent() != null) {
                push(started.intent, started.requestCode);
            } else {
                // An intent without a component is recorded, and nothing is started for it.
                outside.add(started.intent);
            }
            return true;
        }
        boolean changed = false;
        // Iterates over a copy because finished entries are removed during the loop. Any finishing
        // screen is closed, not only the top one.
        for (Entry entry : new ArrayList<>(stack)) {
            if (!entry.controller.get().isFinishing()) {
                continue;
            }
            stack.remove(entry);
            ShadowActivity finished = shadowOf(entry.controller.get());
            close(entry);
            Entry below = stack.peek();
            // The result goes to the screen now on top, but only when the finished screen was
            // started with a request code of zero or more. Its starting intent identifies which
            // request is being answered.
            if (below != null && entry.requestCode >= 0) {
                shadowOf(below.controller.get()).receiveResult(entry.intent, finished.getResultCode(), finished.getResultIntent());
            }
            changed = true;
        }
        Entry now = stack.peek();
        // The screen left on top resumes only after something closed, and only if it was paused.
        if (changed && now != null && !now.resumed) {
            now.controller.resume();
            now.resumed = true;
        }
        return changed;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
