/*
 * Builds store and share intents. The store helpers build a market-scheme path and a web address
 * for the same page, and openStore tries the market scheme first, then falls back to the web
 * address when no app handles it.
 */
package com.peltatec.common.market;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Store and share intents. A store page opens in the store app, or in the browser where no store
 * app is installed.
 */
public class MarketUtils {
    public static void rateApp(Context context) {
        // This opens the store page of this app's own package.
        openAppPage(context, context.getPackageName());
    }

    public static void openAppPage(Context context, String packageName) {
        openStore(context, "details?id=" + packageName, "https://play.google.com/store/apps/details?id=" + packageName);
    }

    public static void showPublisherApps(Context context, String publisher) {
        // The market path searches by publisher, and the web fallback opens the developer page.
        openStore(context, "search?q=pub:" + publisher, "https://play.google.com/store/apps/developer?id=" + publisher);
    }

    public static void shareText(Context context, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser shows the title and lets the user pick the receiving app each time.
        context.startActivity(Intent.createChooser(intent, title));
    }

    private static void openStore(Context context, String marketPath, String webUrl) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + marketPath)));
        } catch (ActivityNotFoundException e) {
            // If no browser handles the address either, this call throws.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
        }
    }
}
