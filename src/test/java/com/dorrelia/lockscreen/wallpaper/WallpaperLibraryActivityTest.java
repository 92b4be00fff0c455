/*
 * Runs the library screen against the wallpaper server. It covers categories shown as tabs, paging
 * as the grid scrolls, switching tabs, failures with the server stopped or no network, and taps
 * that open the preview. Each test starts the library and waits for the first page of ten before
 * acting, because replies arrive on other threads. The expected ids and counts follow the server's
 * images: three categories, the first with 24 wallpapers and the third with 5.
 */
package com.dorrelia.lockscreen.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dorrelia.lockscreen.R;
import com.dorrelia.lockscreen.wallpaper.cache.WallpaperCache;
import com.dorrelia.lockscreen.wallpaper.model.WallpaperCategory;
import com.dorrelia.lockscreen.wallpaper.view.CategoryTabView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class WallpaperLibraryActivityTest extends LibraryTesting {
    @Test
    public void showsCategoriesAsTabsAndFirstPageOfFirstCategory() {
        WallpaperLibraryActivity library = startLibrary();
        waitFor(() -> shown(library).size() == 10);

        // Three tabs, in the order the server lists the categories.
        assertEquals(3, tabs(library).getChildCount());
        assertEquals("Nature", ((TextView) tabs(library).getChildAt(0)).getText().toString());
        assertEquals("Sunset", ((TextView) tabs(library).getChildAt(2)).getText().toString());
        assertEquals("nature-01", shown(library).get(0));
        assertEquals("nature-10", shown(library).get(9));
        // The replies are kept in the cache.
        String cached = WallpaperCache.instance.get("/api/wallpaper-sort-list.txt_wallpaper_category");
        assertEquals(3, WallpaperCategory.parseCategories(cached).size());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageAndStopsAfterTheLast() {
        WallpaperLibraryActivity library = startLibrary();
        waitFor(() -> shown(library).size() == 10);
        scrollToEnd(library);
        waitFor(() -> shown(library).size() == 20);
        assertEquals("nature-11", shown(library).get(10));
        scrollToEnd(library);
        // 24 is two full pages of ten and a last page of four.
        waitFor(() -> shown(library).size() == 24);

        scrollToEnd(library);
        // A further scroll after the short page shows the No more footer, and the loading bar
        // stays gone with the count still 24.
        assertNotNull(find(grid(library), "No more"));
        assertEquals(View.GONE, library.findViewById(R.id.loading_bar).getVisibility());
        assertEquals(24, shown(library).size());
    }

    @Test
    public void anotherTabLoadsItsOwnListAndGoingBackShowsTheFirstAgain() {
        WallpaperLibraryActivity library = startLibrary();
        waitFor(() -> shown(library).size() == 10);

        tabs(library).getChildAt(1).performClick();
        // Both the count and the first id are checked, because the list shown before also had ten
        // items.
        waitFor(() -> shown(library).size() == 10 && shown(library).get(0).equals("ocean-01"));
        assertTrue(tabs(library).getChildAt(1).isSelected());

        tabs(library).getChildAt(0).performClick();
        // No wait here: the first tab's list is kept, so it shows again at once on the tap.
        assertEquals("nature-01", shown(library).get(0));
        assertEquals(10, shown(library).size());
    }

    @Test
    public void failureViewShowsWithTheServerStoppedAndRefreshLoads() throws Exception {
        // Stopped before the library starts, so the very first request fails and the failure
        // layout shows.
        server.stop();
        WallpaperLibraryActivity library = startLibrary();
        View failed = library.findViewById(R.id.load_failed_layout);
        waitFor(failed::isShown);

        server.start();
        // Refresh repeats the loading from the start, so both the tabs and the first page arrive
        // once the server is up again.
        library.findViewById(R.id.btn_refresh).performClick();
        waitFor(() -> shown(library).size() == 10);
        assertEquals(View.GONE, failed.getVisibility());
        assertEquals(3, tabs(library).getChildCount());
    }

    @Test
    public void noNetworkShowsTheToast() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the library see no connection and fail without asking the
        // server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        WallpaperLibraryActivity library = startLibrary();

        waitFor(() -> "Get Data Failed!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, library.findViewById(R.id.load_failed_layout).getVisibility());
    }

    @Test
    public void tappingAWallpaperOpensThePreviewAtIt() {
        WallpaperLibraryActivity library = startLibrary();
        waitFor(() -> shown(library).size() == 10);
        Intent intent = tap(library, 3);

        WallpaperPreviewActivity preview = Robolectric.buildActivity(WallpaperPreviewActivity.class, intent).setup().get();
        assertEquals(3, ((ViewPager) preview.findViewById(R.id.vp_preview_pager)).getCurrentItem());
    }

    @Test
    public void aFailedPageIsAskedForAgainOnTheNextScroll() throws Exception {
        WallpaperLibraryActivity library = startLibrary();
        waitFor(() -> shown(library).size() == 10);
        // Stopping the server while the first page shows makes the next page's request fail; the
        // loading bar going away marks that failure.
        server.stop();
        scrollToEnd(library);
        waitFor(() -> library.findViewById(R.id.loading_bar).getVisibility() == View.GONE);

        server.start();
        // Scrolling to the top and back to the end makes the list reach its end anew, so page 2 is
        // asked for again.
        grid(library).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        scrollToEnd(library);
        waitFor(() -> shown(library).size() == 20);
        assertEquals("nature-11", shown(library).get(10));
    }

    @Test
    public void aReplyForATabLeftBeforeItArrivedStaysOutOfTheGrid() {
        WallpaperLibraryActivity library = startLibrary();
        waitFor(() -> shown(library).size() == 10);

        // The second tap comes before the ocean reply. The reply still fills the ocean category's
        // own items, which the test waits on, but the grid must keep showing nature.
        tabs(library).getChildAt(1).performClick();
        tabs(library).getChildAt(0).performClick();
        WallpaperCategory ocean = ((CategoryTabView) tabs(library).getChildAt(1)).getCategory();
        waitFor(() -> ocean.getItems().size() == 10);
        assertEquals("nature-01", shown(library).get(0));
        assertEquals(10, shown(library).size());
        assertEquals(View.GONE, library.findViewById(R.id.loading_bar).getVisibility());
    }

    @Test
    public void theLastRowsSingleWallpaperCanBeTapped() {
        WallpaperLibraryActivity library = startLibrary();
        waitFor(() -> shown(library).size() == 10);
        tabs(library).getChildAt(2).performClick();
        // The third category has five wallpapers, so its last row holds one, in the left slot.
        waitFor(() -> shown(library).size() == 5);
        scrollToEnd(library);

        // Position 4 is row 2, even slot, so material_item0; the started intent carries the
        // position as ext_pos.
        assertEquals(4, tap(library, 4).getIntExtra("ext_pos", -1));
    }
}
