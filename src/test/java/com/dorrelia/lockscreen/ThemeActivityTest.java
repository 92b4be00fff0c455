/*
 * Runs ThemeActivity against packages installed into the shadow package manager. It checks the
 * lists on the two tabs, the dynamic theme stored in prefs, the store pages the activity opens and
 * the lock view LockService then shows. start builds the activity into controller, which tab,
 * names and tap then read, while install and packageBroadcast play the system's part. Applying a
 * theme queues a lock intent; relock runs LockService with it, and drawPattern samples the pixels
 * of the lock that results.
 */
package com.dorrelia.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.peltatec.common.PrefUtils;
import com.peltatec.lockscreenbase.view.ISixLockView;
import com.peltatec.lockscreenbase.view.IsEvenLockView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The theme store as a user runs it: theme packages are installed through the package manager's
 * shadow, and the system's package broadcasts are sent by the test. The lock view is drawn for
 * real (native graphics) so its pixels tell the theme's resources from the app's.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeActivityTest {
    private static final String OCEAN = "com.dorrelia.lockscreen.theme.ocean";
    private static final int OCEAN_BLUE = 0xff1e88e5; // theme_preview_ocean.png, the theme's pattern dot
    private static final int THEME_RED = 0xffd50000; // the theme's pattern_path_color
    private static final int APP_SELECTED_DOT = 0xff7cb3ff; // centre of the app's pattern_dot_selected.png

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start, which replaces it on every call; the helpers read whichever activity was built
     * last.
     */
    private ActivityController<ThemeActivity> controller;

    @Test
    public void installedTabListsTheInstalledThemeAndFeaturedTheOthers() {
        install(OCEAN);
        start();

        // Installed before start, so the first listing already has it; the Installed title,
        // indicator child 1, then takes the selected colour.
        assertEquals(Arrays.asList("Ocean"), names(tab("Installed")));
        TextView installedTitle = (TextView) ((ViewGroup) controller.get().findViewById(R.id.indicator)).getChildAt(1);
        assertEquals(app.getColor(R.color.page_indicator_title_selected), installedTitle.getCurrentTextColor());
        // Featured lists the known themes that are not installed, so Ocean is absent.
        assertEquals(Arrays.asList("Forest", "Sunset"), names(tab("Featured")));
    }

    @Test
    public void tappingAnInstalledThemeRelocksWithItsDrawablesAndColour() throws Exception {
        install(OCEAN);
        // The shadow's static resources map hands these aapt-built resources out for OCEAN.
        ShadowPackageManager.resources.put(OCEAN, themeResources());
        PrefUtils.putString(R.string.pref_key_security_pattern_s, "012");
        start();

        View tile = tap(tab("Installed"), "Ocean");

        assertEquals(OCEAN, PrefUtils.getString(R.string.pref_key_dynamic_theme_s, null));
        assertEquals(View.VISIBLE, tile.findViewById(R.id.selected_tag).getVisibility());
        // Applying queued a lock intent, which relock consumes; the path pixel comes from the
        // theme's colour and the untouched dot from the theme's drawable.
        int[] pixels = drawPattern(relock());
        assertEquals(THEME_RED, pixels[0]);
        assertEquals(OCEAN_BLUE, pixels[2]);
        // the theme has no selected dot: the app's own is used
        assertEquals(APP_SELECTED_DOT, pixels[1]);
    }

    @Test
    public void backOnTheScreenTheRateDialogShowsOnceAndRateOpensTheThemePage() {
        install(OCEAN);
        start();
        tap(tab("Installed"), "Ocean");

        // Pausing and resuming after a theme was applied brings up the rate dialog.
        controller.pause().resume();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_positive).performClick();

        assertStorePage("market://details?id=" + OCEAN);
        assertFalse(dialog.isShowing());
        // A further resume and a second activity show no new dialog, because the count covers
        // every dialog shown in this test.
        controller.pause().resume();
        start();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void tappingTheAppliedThemeAgainClearsTheDynamicTheme() {
        install(OCEAN);
        start();
        tap(tab("Installed"), "Ocean");

        View tile = tap(tab("Installed"), "Ocean");

        assertNull(PrefUtils.getString(R.string.pref_key_dynamic_theme_s, null));
        assertEquals(View.GONE, tile.findViewById(R.id.selected_tag).getVisibility());
    }

    @Test
    public void tappingAFeaturedThemeOpensItsStorePage() {
        start();

        tap(tab("Featured"), "Forest");

        assertStorePage("market://details?id=com.dorrelia.lockscreen.theme.forest");
    }

    @Test
    public void anInstalledThemeIsAppliedAndMovesTabsAndItsRemovalClearsIt() {
        // A stored lock style, so the kind of lock view before and after the theme can be
        // compared.
        PrefUtils.putIntRes(R.string.pref_key_lock_style_i, R.integer.pref_value_lock_style_isix);
        start();

        // Installed after start: only the broadcast makes the running activity list the theme and
        // apply it.
        install(OCEAN);
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, OCEAN);
        assertEquals(Arrays.asList("Ocean"), names(tab("Installed")));
        assertEquals(Arrays.asList("Forest", "Sunset"), names(tab("Featured")));
        assertEquals(OCEAN, PrefUtils.getString(R.string.pref_key_dynamic_theme_s, null));
        assertTrue(LockScreenUtils.createLockView(app) instanceof IsEvenLockView);

        // Removed from the package manager before the broadcast is sent; Ocean then returns to the
        // end of Featured, the dynamic theme is cleared and the lock view kind goes back.
        shadowOf(app.getPackageManager()).removePackage(OCEAN);
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, OCEAN);
        assertEquals(Arrays.asList(), names(tab("Installed")));
        assertEquals(Arrays.asList("Forest", "Sunset", "Ocean"), names(tab("Featured")));
        assertNull(PrefUtils.getString(R.string.pref_key_dynamic_theme_s, null));
        assertTrue(LockScreenUtils.createLockView(app) instanceof ISixLockView);
    }

    @Test
    public void theEmptyInstalledTabOpensThePublisherPage() {
        start();
        // The empty view is found through the grid's parent and shows while no theme is installed.
        View empty = ((View) tab("Installed").getParent()).findViewById(R.id.installed_empty_view);

        assertEquals(View.VISIBLE, empty.getVisibility());
        empty.performClick();

        // By default the shadow application records any started intent, so the store's publisher
        // search is what is seen.
        assertStorePage("market://search?q=pub:sampledeveloper");
    }

    @Test
    public void withNoStoreAppThePublisherPageOpensInTheBrowser() {
        String page = "https://play.google.com/store/apps/developer?id=sampledeveloper";
        // From here on only intents that resolve may start; nothing resolves the store link and
        // the browser resolves the web page, so the web page is opened.
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        start();

        ((View) tab("Installed").getParent()).findViewById(R.id.installed_empty_view).performClick();

        assertStorePage(page);
    }

    // A package removed while it is the dynamic theme: the lock view falls back to the app's own.
    @Test
    public void aRemovedDynamicThemeLocksWithTheAppsOwnResources() {
        // Stored as the dynamic theme but never installed, and with no resources in the shadow.
        PrefUtils.putString(R.string.pref_key_dynamic_theme_s, OCEAN);
        PrefUtils.putString(R.string.pref_key_security_pattern_s, "012");

        LockService.lockScreen(app);

        assertEquals(APP_SELECTED_DOT, drawPattern(relock())[1]);
    }

    private void install(String pkg) {
        // Holds only the package name; installPackage adds it to the shadow package manager's
        // installed list.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void packageBroadcast(String action, String pkg) {
        // The data URI takes the package: form the system uses; idling lets the activity's
        // receiver run before the caller checks.
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
        ShadowLooper.idleMainLooper();
    }

    /** The ocean theme's resources apk, built with aapt: the ocean preview as its dot, a red path. */
    private Resources themeResources() throws Exception {
        // Lays out a minimal aapt project in a fresh temporary folder: a manifest, one colour and
        // one drawable.
        File dir = tmp.newFolder();
        File values = new File(dir, "res/values");
        File drawable = new File(dir, "res/drawable");
        values.mkdirs();
        drawable.mkdirs();
        Files.write(new File(dir, "AndroidManifest.xml").toPath(), ("<manifest package=\"" + OCEAN + "\"/>").getBytes());
        Files.write(new File(values, "theme.xml").toPath(),
                "<resources><color name=\"pattern_path_color\">#ffd50000</color></resources>".getBytes());
        // The preview is copied as the theme's normal dot, which is why point 8 reads OCEAN_BLUE;
        // the relative path resolves against the working directory.
        Files.copy(new File("src/main/res/drawable/theme_preview_ocean.png").toPath(),
                new File(drawable, "pattern_dot_normal.png").toPath());
        File apk = new File(dir, "theme.apk");
        // aapt is found through the PATH and needs the framework apk at that path; a non-zero exit
        // fails the test here.
        Process aapt = new ProcessBuilder("aapt", "package", "-M", dir + "/AndroidManifest.xml", "-S", dir + "/res",
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        assertEquals(0, aapt.waitFor());
        // Resources over the built apk alone, sharing the app's display metrics and configuration
        // so density choices match.
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        return new Resources(assets, app.getResources().getDisplayMetrics(), app.getResources().getConfiguration());
    }

    private void start() {
        controller = Robolectric.buildActivity(ThemeActivity.class).setup();
    }

    /** Taps the tab's title and gives the grid on the page then shown. */
    private GridView tab(String title) {
        ViewGroup titles = controller.get().findViewById(R.id.indicator);
        // Every title is compared; clicking the match switches the pager, and no match leaves the
        // current page as it is.
        for (int i = 0; i < titles.getChildCount(); i++) {
            if (title.equals(((TextView) titles.getChildAt(i)).getText().toString())) {
                titles.getChildAt(i).performClick();
            }
        }
        ViewPager pager = controller.get().findViewById(R.id.theme_viewpager);
        // FragmentPagerAdapter gives the fragment for each pager position this tag, so the shown
        // page's fragment is found from the current item.
        return (GridView) controller.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.theme_viewpager + ":" + pager.getCurrentItem())
                .getView().findViewById(R.id.theme_grid);
    }

    private static List<String> names(GridView grid) {
        // Idles first so pending adapter changes reach the grid; only the laid-out children are
        // read.
        ShadowLooper.idleMainLooper();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.theme_name)).getText().toString());
        }
        return names;
    }

    private static View tap(GridView grid, String name) {
        int position = names(grid).indexOf(name);
        // Passes an id equal to the position; the returned child is read after the looper idles so
        // that it shows the new state.
        grid.performItemClick(grid.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper();
        return grid.getChildAt(position);
    }

    private void assertStorePage(String uri) {
        // Consumes the next started activity, so each call checks a different one.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }

    /** Runs LockService with the lock action that was sent, and gives the lock view it shows. */
    private View relock() {
        Intent lock = shadowOf(app).getNextStartedService();
        assertEquals("com.peltatec.lock.action_lock", lock.getAction());
        // Created and started by hand with flags 0 and start id 1; idling lets the service add its
        // view.
        Robolectric.buildService(LockService.class, lock).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        // The window manager shadow records the views added to it; the last one is the lock just
        // shown.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        List<View> views = windows.getViews();
        return views.get(views.size() - 1);
    }

    /**
     * Drags the lock's pattern from the first point along the top row and draws it: the pixels of
     * the path between points 0 and 1, of the selected point 0 and of the untouched point 8.
     */
    private static int[] drawPattern(View lockView) {
        View pattern = lockView.findViewById(R.id.page_pattern_view);
        // The 3x3 grid is a centred square on the shorter side. For 900 by 1200 this gives cell
        // 300, left 0 and top 150: down at (150, 300) on point 0, a move to (750, 300) over points
        // 1 and 2, and samples at (300, 300), (150, 300) and (750, 900).
        float cell = Math.min(pattern.getWidth(), pattern.getHeight()) / 3f;
        float left = (pattern.getWidth() - 3 * cell) / 2;
        float top = (pattern.getHeight() - 3 * cell) / 2;
        long now = SystemClock.uptimeMillis();
        pattern.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, left + cell / 2, top + cell / 2, 0));
        // No ACTION_UP is sent, so the drawing is taken mid-drag.
        pattern.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, left + cell * 2.5f, top + cell / 2, 0));
        Bitmap drawn = Bitmap.createBitmap(pattern.getWidth(), pattern.getHeight(), Bitmap.Config.ARGB_8888);
        pattern.draw(new Canvas(drawn));
        return new int[] { drawn.getPixel((int) (left + cell), (int) (top + cell / 2)),
                drawn.getPixel((int) (left + cell / 2), (int) (top + cell / 2)),
                drawn.getPixel((int) (left + cell * 2.5f), (int) (top + cell * 2.5f)) };
    }
}
