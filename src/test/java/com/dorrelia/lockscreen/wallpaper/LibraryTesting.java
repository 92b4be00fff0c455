/*
 * Base for the wallpaper library tests. Before each test it starts a wallpaper server on a free
 * port over a local images folder, publishes the server's base URL as a system property, and stops
 * the server afterwards. Network replies and image loads come from other threads, so the tests
 * poll with waitFor, which runs the paused main looper between short waits. The helpers find the
 * grid, the tabs, the shown items and text views, and tap a wallpaper as a user would, giving back
 * the intent it started.
 */
package com.dorrelia.lockscreen.wallpaper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrelia.lockscreen.R;
import com.dorrelia.lockscreen.wallpaper.adapter.WallpaperAdapter;
import com.dorrelia.lockscreen.wallpaper.model.WallpaperItem;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import wallpaperserver.WallpaperServer;

/**
 * The library's tests: the stand-in wallpaper server on a free loopback port with the app's API
 * base pointed at it, the library started as a user starts it, and a bounded wait for the answers
 * that OkHttp's and Fresco's threads post to the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class LibraryTesting {
    protected WallpaperServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port; the images folder is resolved against the
        // test run's working directory.
        server = new WallpaperServer(0, new File("stubs/wallpaperserver/images"));
        server.start();
        // Set after start, so the URL carries the chosen port, and before any activity is built,
        // so the app's requests go to this server.
        System.setProperty("wallpaper.api.base", server.getBaseUrl());
    }

    /** The setting stays on this machine, so a late request never leaves it. */
    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until done holds, waiting up to ten seconds for other threads. */
    protected static void waitFor(BooleanSupplier done) {
        // 200 rounds of at most 50 ms each make the ten seconds. Each round first runs what is
        // already posted, then waits for new posts only if the condition still fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!done.getAsBoolean()) {
                ((ShadowPausedLooper) shadowOf(Looper.getMainLooper())).poll(50);
            }
        }
        // If the rounds ran out, this fails the test with an assertion.
        assertTrue(done.getAsBoolean());
    }

    protected static WallpaperLibraryActivity startLibrary() {
        return Robolectric.buildActivity(WallpaperLibraryActivity.class).setup().get();
    }

    /** The library started, its first page in, and the preview started by tapping a wallpaper. */
    protected static WallpaperPreviewActivity openPreview(int position) {
        WallpaperLibraryActivity library = startLibrary();
        // The first page holds ten wallpapers, so ten shown items means the first page has
        // arrived.
        waitFor(() -> shown(library).size() == 10);
        return Robolectric.buildActivity(WallpaperPreviewActivity.class, tap(library, position)).setup().get();
    }

    /** Taps the wallpaper at this position of the list (its row in view) and returns what it started. */
    protected static Intent tap(WallpaperLibraryActivity library, int position) {
        ListView grid = grid(library);
        // Two wallpapers share a row: position 3 is in row 1, right slot. Subtracting the first
        // visible position means the row must be on screen, or getChildAt gives null.
        View row = grid.getChildAt(position / 2 - grid.getFirstVisiblePosition());
        row.findViewById(position % 2 == 0 ? R.id.material_item0 : R.id.material_item1).performClick();
        return shadowOf(library).getNextStartedActivity();
    }

    protected static void scrollToEnd(WallpaperLibraryActivity library) {
        // The count includes the list's footer, so this brings the very end into view; the idle
        // then lets the list react to reaching it.
        grid(library).setSelection(grid(library).getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown text view under root that reads text, or null. */
    protected static TextView find(View root, String text) {
        // Only a shown view matches, so gone views or closed dialogs with the same text are
        // skipped. The search is depth-first and returns the first match.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static ListView grid(WallpaperLibraryActivity library) {
        return (ListView) library.findViewById(R.id.wallpaper_grid);
    }

    protected static LinearLayout tabs(WallpaperLibraryActivity library) {
        return (LinearLayout) library.findViewById(R.id.category_tab_layout);
    }

    /** The wids of the wallpapers the grid shows, in order. */
    protected static List<String> shown(WallpaperLibraryActivity library) {
        List<String> wids = new ArrayList<>();
        // The grid's adapter wraps the app's adapter around the header or footer; reading the
        // wrapped adapter's items counts wallpapers, not rows on screen.
        WallpaperAdapter adapter = (WallpaperAdapter) ((HeaderViewListAdapter) grid(library).getAdapter()).getWrappedAdapter();
        for (WallpaperItem item : adapter.getItems()) {
            wids.add(item.wid);
        }
        return wids;
    }
}
