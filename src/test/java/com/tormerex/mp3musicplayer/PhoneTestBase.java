package com.tormerex.mp3musicplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.tormerex.mp3musicplayer.model.SongModel;
import com.tormerex.mp3musicplayer.service.StreamService;
import com.tormerex.mp3musicplayer.utils.Constant;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import phone.Phone;

/**
 * Starts the app on the phone stand-in as a user would, with the songs of stubs/media: a new
 * process (the app's statics at their start values), the launcher's start of the main screen and
 * "Allow" on its storage prompt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Phone.SCREEN)
public abstract class PhoneTestBase {
    protected ActivityController<PlayerMainActivity> main;
    protected PlayerMainActivity activity;

    @Before
    public void startApp() throws Exception {
        // the phone first: the app's statics that read storage (Constant.SKIN_BG_PATH) see its storage
        Phone.start();
        // Statics keep their values between tests in one JVM. Each one is set back to what a new
        // process would hold.
        Constant.PLAY_LIST = new ArrayList<>();
        Constant.repeateActiveState = Constant.LISTCYCLE;
        PlayerMainActivity.play_position = 0;
        PlayerMainActivity.status = "";
        StreamService.stream = null;
        StreamService.mState = StreamService.State.Retrieving;
        StreamService.sItem = new SongModel();
        StreamService.mShowingNotification = false;
        AdmobAds.interstitialAdFacebook = null;
        // AsyncTasks run their background part at once; their results still come through the looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Music is added before the main screen starts, so its first load finds the songs.
        Phone.addMusic(new File("stubs/media"));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        main = Robolectric.buildActivity(PlayerMainActivity.class, launcher).setup();
        activity = main.get();
        // Answers the storage prompt that the main screen raised while starting.
        Phone.allowPermissions(activity);
        idle();
    }

    /** Shows the main screen's tab at this index. */
    void select(int tab) {
        ((TabLayout) activity.findViewById(R.id.tab_layout_fragments)).getTabAt(tab).select();
        idle();
    }

    static void idle() {
        // Runs only the tasks that are due now. Delayed tasks wait for advance.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void advance(long millis) {
        // Moves the clock forward and runs every task that falls due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The text of the view textId in each row of the list, in order. */
    static List<String> rows(RecyclerView list, int textId) {
        // Each row must be laid out. A row off screen has no holder, and reading it fails here.
        idle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            texts.add(((TextView) holder.itemView.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** A finger's tap on the middle of the row at position. */
    static void tap(RecyclerView list, int position) {
        idle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // Row left and top are measured inside the list, so the point is given in the list's own
        // frame.
        touch(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0);
    }

    /** A finger's press on the middle of the row at position, held for a second. */
    static void longPress(RecyclerView list, int position) {
        idle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The one-second hold is longer than the long-press timeout, so the detector reports a
        // long press.
        touch(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 1000);
    }

    /** A finger's tap on the middle of the view. */
    static void tapView(View view) {
        touch(view, view.getWidth() / 2f, view.getHeight() / 2f, 0);
    }

    static void touch(View view, float x, float y, long hold) {
        long down = SystemClock.uptimeMillis();
        // Both events share one down time, so they form one gesture. A hold of 0 moves no time, so
        // no long press fires.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        advance(hold);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The activity that from started last, created as Android would create it. */
    static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // If nothing was started, the intent is null and the test fails here.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Builds the screen from the intent the app sent and runs it through create to resume.
        T next = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return next;
    }

    /** Picks the item with this title in the popup list on screen (a popup menu or the queue). */
    static void pick(String title) {
        idle();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        // Every window is searched, because popups open in their own window, not in the
        // activity's.
        for (String name : windows.getViewRootNames()) {
            ListView list = find(windows.getRootView(name), ListView.class);
            for (int i = 0; list != null && i < list.getCount(); i++) {
                if (title.equals(String.valueOf(list.getItemAtPosition(i)))) {
                    // A new item view is passed as the clicked view, since a popup list may not
                    // have laid its rows out.
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                    idle();
                    return;
                }
            }
        }
        // Fails the test when no window shows an item with this title.
        throw new AssertionError("No popup item " + title);
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Depth first: returns the first match, which may be the view itself, or null when there
        // is none.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
