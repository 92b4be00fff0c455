/*
 * Checks the preview screen opened from the library. It covers paging past the loaded wallpapers,
 * the options dialog that sets the phone or lock wallpaper or saves a copy, and that nothing is
 * offered before an image has loaded. Pages are found by their position tag. A page's second child
 * is its loading view: when that view is gone and the preview has a cached file for the image URL,
 * the download is done. The dialog is reached both from the save button and by a long press on the
 * page.
 */
package com.dorrelia.lockscreen.wallpaper;

import static com.dorrelia.lockscreen.WallpaperTestSupport.centre;
import static com.dorrelia.lockscreen.WallpaperTestSupport.nextLockCentre;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.dorrelia.lockscreen.LockService;
import com.dorrelia.lockscreen.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class WallpaperPreviewActivityTest extends LibraryTesting {
    private static ViewPager pager(WallpaperPreviewActivity preview) {
        return (ViewPager) preview.findViewById(R.id.vp_preview_pager);
    }

    /** Waits until the page at this position shows its image, and returns the downloaded file. */
    private File waitForImage(WallpaperPreviewActivity preview, int position, String name) {
        // The cache lookup is by URL, so this must match the URL the preview requested: the server
        // base, the category folder and the file name.
        String url = server.getBaseUrl() + "/images/nature/" + name;
        ViewGroup page = (ViewGroup) pager(preview).findViewWithTag(position);
        waitFor(() -> page.getChildAt(1).getVisibility() == View.GONE && WallpaperPreviewActivity.getCachedFile(url) != null);
        return WallpaperPreviewActivity.getCachedFile(url);
    }

    /** Clicks the option of the shown dialog, after checking that all of them are offered. */
    private static void choose(String option) {
        View options = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (String offered : new String[]{"Set As Phone Wallpaper", "Set As Lock Wallpaper", "Save Wallpaper", "Cancel"}) {
            assertNotNull(offered, find(options, offered));
        }
        find(options, option).performClick();
    }

    @Test
    public void pagingPastTheLastLoadedWallpaperLoadsTheNextPage() {
        ViewPager pager = pager(openPreview(0));
        // Ten wallpapers give 11 pages; the extra last page is a loading page.
        assertEquals(11, pager.getAdapter().getCount());

        // Moving onto the loading page at index 10 asks for the next page. 21 is 20 wallpapers
        // plus the loading page, and the current item stays at 10.
        pager.setCurrentItem(10);
        waitFor(() -> pager.getAdapter().getCount() == 21);
        assertEquals(10, pager.getCurrentItem());
    }

    @Test
    public void saveThenSetAsPhoneWallpaperSetsTheSystemWallpaperFromTheDownloadedFile() {
        WallpaperPreviewActivity preview = openPreview(0);
        File downloaded = waitForImage(preview, 0, "01.png");
        preview.findViewById(R.id.btn_save).performClick();
        choose("Set As Phone Wallpaper");

        WallpaperManager wallpapers = WallpaperManager.getInstance(preview);
        waitFor(() -> shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        // sameAs compares pixels, so the system wallpaper must be the downloaded image itself, not
        // a scaled or re-encoded copy.
        assertTrue(BitmapFactory.decodeFile(downloaded.getPath()).sameAs(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM)));
    }

    @Test
    public void setAsLockWallpaperInAPreviewFromTheLibraryIsWhatTheNextLockDraws() throws Exception {
        WallpaperLibraryActivity library = startLibrary();
        waitFor(() -> shown(library).size() == 10);
        // The preview is built from the tap's own intent, so the library can later be handed the
        // preview's result for that request.
        Intent open = tap(library, 1);
        WallpaperPreviewActivity preview = Robolectric.buildActivity(WallpaperPreviewActivity.class, open).setup().get();
        File downloaded = waitForImage(preview, 1, "02.png");
        pager(preview).findViewWithTag(1).performLongClick();
        choose("Set As Lock Wallpaper");
        // Setting the lock wallpaper finishes the preview with RESULT_OK and a result intent.
        waitFor(preview::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        // Hands the result back to the library, as the system would; whatever the library does
        // with it must be done before the lock runs.
        shadowOf(library).receiveResult(open, Activity.RESULT_OK, shadowOf(preview).getResultIntent());

        // Sends the lock action; nextLockCentre runs the service with it, and the lock view's
        // centre must match the downloaded picture's centre.
        LockService.lockScreen(library);
        assertEquals(centre(BitmapFactory.decodeFile(downloaded.getPath())), nextLockCentre());
    }

    @Test
    public void saveWallpaperCopiesItToThePictureFolderAndSaysWhere() throws Exception {
        WallpaperPreviewActivity preview = openPreview(0);
        File downloaded = waitForImage(preview, 0, "01.png");
        preview.findViewById(R.id.btn_save).performClick();
        choose("Save Wallpaper");

        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("Had save to "));
        // The toast gives the copy's path after a fixed prefix, so the rest is read back as a
        // file.
        File copy = new File(toast.substring("Had save to ".length()));
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), copy.getParentFile());
        assertArrayEquals(Files.readAllBytes(downloaded.toPath()), Files.readAllBytes(copy.toPath()));
        // The copy was also passed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(copy.getPath()));
    }

    @Test
    public void longPressBeforeTheImageIsLoadedAndSaveOnTheLoadingPageOfferNothing() {
        WallpaperLibraryActivity library = startLibrary();
        waitFor(() -> shown(library).size() == 10);
        // Stopped after the first page but before the preview, so the page's image cannot
        // download; its loading view still goes away.
        server.stop();
        WallpaperPreviewActivity preview = Robolectric.buildActivity(WallpaperPreviewActivity.class, tap(library, 0)).setup().get();
        View page = pager(preview).findViewWithTag(0);
        waitFor(() -> ((ViewGroup) page).getChildAt(1).getVisibility() == View.GONE);

        page.performLongClick();
        // No dialog appears, because the image never loaded.
        assertNull(ShadowDialog.getLatestDialog());

        // Page 10 is the loading page, and the save button offers nothing there either.
        pager(preview).setCurrentItem(10);
        preview.findViewById(R.id.btn_save).performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
