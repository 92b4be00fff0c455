/*
 * Stand-in for the online wallpaper server, which can't be had. It answers the two lists the app
 * asks for and serves the images, all worked out from a folder of placeholder images: one
 * sub-folder per category, its files the wallpapers, PAGE_SIZE of them a page.
 *
 * Start: java stubs/wallpaperserver/WallpaperServer.java [port [folder]]
 * (port 8099 and folder stubs/wallpaperserver/images by default), then run the app with
 * -Dwallpaper.api.base=http://127.0.0.1:8099
 */
package wallpaperserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WallpaperServer {
    /**
     * Wallpapers per page: the category list rounds its page count up by it, and each list page
     * takes the next this many images in sorted order.
     */
    public static final int PAGE_SIZE = 10;

    private final File folder;
    /**
     * Not final, because start() replaces it with the port actually bound, so a port of 0 becomes
     * the one chosen.
     */
    private int port;
    private HttpServer server;

    /** Port 0 takes a free port on start; a restart keeps the port first taken. */
    public WallpaperServer(int port, File folder) {
        this.port = port;
        this.folder = folder;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        File folder = new File(args.length > 1 ? args[1] : "stubs/wallpaperserver/images");
        WallpaperServer server = new WallpaperServer(port, folder);
        server.start();
        System.out.println("Wallpaper stand-in server at " + server.getBaseUrl() + " serving " + folder);
    }

    /** Listens on this machine's loopback address only. */
    public void start() throws IOException {
        // Binds to the current port field; a backlog of 0 leaves the queue length to the system.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        // Read back after binding, so getBaseUrl reports the real port and a later start() reuses
        // it.
        port = server.getAddress().getPort();
    }

    public void stop() {
        // start() must have run first, or server is still null; 0 means open exchanges are not
        // waited for.
        server.stop(0);
    }

    /** The value for the app's wallpaper.api.base setting. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + port;
    }

    private void handle(HttpExchange exchange) throws IOException {
        // The query (the thumbnail size that the app adds to image urls) is ignored.
        String[] parts = exchange.getRequestURI().getPath().split("/");
        String host = exchange.getRequestHeaders().getFirst("Host");
        // List urls are built from the Host the client used, so they point back at the address it
        // reached; the bound port stands in when the header is missing.
        String base = "http://" + (host != null ? host : "127.0.0.1:" + port);
        if (parts.length == 3 && parts[1].equals("api") && parts[2].equals("wallpaper-sort-list.txt")) {
            send(exchange, "text/plain; charset=utf-8", categoryList().getBytes(StandardCharsets.UTF_8));
            return;
        }
        // Up to nine digits keep parseInt within int range; e.g.
        // "/api/nature/wallpaper-list-2.txt" asks for page 2.
        if (parts.length == 4 && parts[1].equals("api") && parts[3].matches("wallpaper-list-\\d{1,9}\\.txt")) {
            String list = wallpaperList(base, parts[2], Integer.parseInt(parts[3].replaceAll("\\D", "")));
            // An unknown category or page falls through to the 404 below, since the images check
            // needs parts[1] to be "images".
            if (list != null) {
                send(exchange, "text/plain; charset=utf-8", list.getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        if (parts.length == 4 && parts[1].equals("images")) {
            // Only a non-hidden file directly in a listed category matches, by exact name; an
            // unknown category gives an empty list, so image stays null.
            File image = find(images(find(categories(), parts[2])), parts[3]);
            if (image != null) {
                send(exchange, URLConnection.guessContentTypeFromName(image.getName()), Files.readAllBytes(image.toPath()));
                return;
            }
        }
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
        exchange.close();
    }

    /** [{sid, name, total, totalPage}], one entry per sub-folder: sid is the folder's name. */
    private String categoryList() {
        List<String> entries = new ArrayList<>();
        for (File category : categories()) {
            int total = images(category).size();
            // Upper-cases the first letter, e.g. "nature" gives "Nature".
            String name = category.getName().substring(0, 1).toUpperCase() + category.getName().substring(1);
            // totalPage rounds up: 25 images give (25 + 9) / 10 = 3 pages, and an empty folder
            // gives 0.
            entries.add("{\"sid\":" + quote(category.getName()) + ",\"name\":" + quote(name)
                    + ",\"total\":" + total + ",\"totalPage\":" + (total + PAGE_SIZE - 1) / PAGE_SIZE + "}");
        }
        return "[" + String.join(",", entries) + "]";
    }

    /** [{create_time, url, sort, wid}] of a zero-based page; null for an unknown category or page. */
    private String wallpaperList(String base, String sid, int page) {
        File category = find(categories(), sid);
        if (category == null) {
            return null;
        }
        List<File> images = images(category);
        // Pages count from 0: with 25 images, page 2 starts at 20 and holds the last five, and
        // page 3 starts at 30 and gives null; an empty category has no valid page.
        int from = page * PAGE_SIZE;
        if (from >= images.size()) {
            return null;
        }
        List<String> entries = new ArrayList<>();
        for (File image : images.subList(from, Math.min(from + PAGE_SIZE, images.size()))) {
            String name = image.getName();
            // create_time is lastModified in seconds; wid drops the last extension, so
            // nature/sunset.jpg gives "nature-sunset".
            entries.add("{\"create_time\":" + image.lastModified() / 1000
                    + ",\"url\":" + quote(base + "/images/" + sid + "/" + name)
                    + ",\"sort\":" + quote(sid)
                    + ",\"wid\":" + quote(sid + "-" + name.replaceFirst("\\.[^.]*$", "")) + "}");
        }
        return "[" + String.join(",", entries) + "]";
    }

    private List<File> categories() {
        return listSorted(folder, true);
    }

    private List<File> images(File category) {
        // A null category gives an empty list, so lookups can be chained without null checks.
        return category == null ? new ArrayList<File>() : listSorted(category, false);
    }

    private static List<File> listSorted(File dir, boolean dirs) {
        List<File> result = new ArrayList<>();
        // listFiles gives null for a missing folder or one that is not a directory, which yields
        // an empty list.
        File[] files = dir.listFiles();
        if (files != null) {
            // Sorting fixes which images fall on which page, so paging stays the same between
            // requests while the folder is unchanged.
            Arrays.sort(files);
            for (File file : files) {
                // Keeps only folders or only files as asked, leaving out names that start with a
                // dot.
                if (file.isDirectory() == dirs && !file.getName().startsWith(".")) {
                    result.add(file);
                }
            }
        }
        return result;
    }

    private static File find(List<File> files, String name) {
        for (File file : files) {
            if (file.getName().equals(name)) {
                return file;
            }
        }
        return null;
    }

    private static String quote(String text) {
        // Backslashes are escaped before quotes, so the backslashes added for quotes are not
        // doubled.
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
        // Closing the body stream ends the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
