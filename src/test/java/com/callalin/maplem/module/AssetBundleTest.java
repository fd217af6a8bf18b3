/*
 * Feeds MapleUnityActivity's download, unpack and patch entry points with packs, diffs and HTTP
 * servers built in the test, then checks the files left in cache and root and the messages sent to
 * UnityPlayer. start sets hasFocus, builds the activity and makes the cache and root folders under
 * its files dir, and waitFor polls the main looper until a given message appears. le, pack and
 * diff write the little-endian byte layouts the activity reads, while write and read move UTF-8
 * files.
 */
package com.callalin.maplem.module;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;

/** Bundles downloaded, packs unpacked and patched, as Unity starts them through the activity. */
@RunWith(RobolectricTestRunner.class)
public class AssetBundleTest {
    private MapleUnityActivity activity;
    /**
     * cache receives downloads and packs before unpacking; root receives the unpacked bundles and
     * the per-pack name lists.
     */
    private String cache;
    private String root;

    @Before
    public void start() {
        UnityPlayer.messages.clear();
        // hasFocus is static and set before every build, since one test turns it off to get the
        // notification path.
        MapleUnityActivity.hasFocus = true;
        activity = Robolectric.buildActivity(MapleUnityActivity.class).setup().get();
        cache = activity.getFilesDir() + "/cache/";
        root = activity.getFilesDir() + "/root/";
        new File(cache).mkdirs();
        new File(root).mkdirs();
    }

    private void waitFor(String message) throws InterruptedException {
        // Up to 500 rounds of idling the main looper and sleeping 20 ms, about ten seconds; the
        // assert lists the messages seen so far if the awaited one never came.
        for (int i = 0; i < 500 && !UnityPlayer.messages.contains(message); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(UnityPlayer.messages + " lacks " + message, UnityPlayer.messages.contains(message));
    }

    /**
     * Writes each value as a little-endian integer of size bytes, where 2 gives a short, 4 an int
     * and any other size a long; le(4, 5) gives 05 00 00 00.
     */
    private static byte[] le(int size, long... values) {
        ByteBuffer b = ByteBuffer.allocate(values.length * size).order(ByteOrder.LITTLE_ENDIAN);
        for (long v : values) if (size == 2) b.putShort((short) v); else if (size == 4) b.putInt((int) v); else b.putLong(v);
        return b.array();
    }

    /** A pack: per entry its name and data, each after its int32 length. */
    private static byte[] pack(String... namesAndData) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String s : namesAndData) {
            // The prefix is s.length(), which equals the UTF-8 byte count only for ASCII text, as
            // all of it is here; pack("map.bundle", "MAP") gives 10, map.bundle, 3, MAP.
            out.write(le(4, s.length()));
            out.write(s.getBytes(UTF_8));
        }
        return out.toByteArray();
    }

    /** A diff of the stand-in's format: keep the first 4 bytes of old, then append the given text. */
    private static byte[] diff(int oldSize, String append) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Starts with SDIF, then the old size and the new size as int64: diff(10, "+new") declares
        // a new size of 4 + 4 = 8.
        out.write("SDIF".getBytes(UTF_8));
        out.write(le(8, oldSize, 4 + append.length()));
        // 'C' followed by 0 and 4 keeps the first four bytes of the old file.
        out.write('C');
        out.write(le(8, 0, 4));
        // 'A' followed by the text's length and the text appends it, and 'E' ends the diff.
        out.write('A');
        out.write(le(8, append.length()));
        out.write(append.getBytes(UTF_8));
        out.write('E');
        return out.toByteArray();
    }

    private static File write(String path, byte[] data) throws IOException {
        File file = new File(path);
        // Makes the parent folders so nested paths such as Patch/diff.info can be written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    private static String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), UTF_8);
    }

    @Test
    public void downloadedPacksAreUnpacked() throws Exception {
        // Two entries; common.ui.bundle is expected to land in root as ui.bundle, so the common.
        // prefix is dropped on unpacking.
        byte[] pack = pack("common.ui.bundle", "UI", "map.bundle", "MAP");
        // Port 0 lets the system pick a free port, which is read back from getAddress to build the
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/packs/a.pack", exchange -> {
            exchange.sendResponseHeaders(200, pack.length);
            exchange.getResponseBody().write(pack);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/packs/a.pack";
            assertTrue(activity.StartDownload(new String[]{url}, cache, pack.length, new String[]{cache + "packs/a.pack"},
                    new long[]{pack.length}, root, "Title", "Failed", "Unpack", "Unpack failed", 0));
            waitFor("Main.OnDownloadCompleteCallback 1");
        } finally {
            server.stop(0);
        }
        // Besides completion 1, the test expects OnFinishCallback 0, OnDownloadCompleteCallback 2
        // and OnUnpackCallback 0, and the downloaded pack is removed from cache once its entries
        // are written.
        assertTrue(UnityPlayer.messages.containsAll(List.of("Main.OnFinishCallback 0", "Main.OnDownloadCompleteCallback 2",
                "Main.OnUnpackCallback 0")));
        assertEquals("UI", read(root + "ui.bundle"));
        assertEquals("MAP", read(root + "map.bundle"));
        // The .asset list holds each entry name as it was in the pack, one per line.
        assertEquals("common.ui.bundle\nmap.bundle\n", read(root + "a.pack.asset"));
        assertFalse(new File(cache + "packs/a.pack").exists());
    }

    @Test
    public void plainDownloadReportsErrorsAndRefusesASecondStartMeanwhile() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/b.bundle", exchange -> {
            exchange.sendResponseHeaders(200, 1);
            exchange.getResponseBody().write('B');
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // Three URLs: one that is served, one the server answers 404 for, and one whose path
            // contains .. and is refused.
            String[] urls = {base + "/b.bundle", base + "/missing.bundle", base + "/../evil.bundle"};
            assertTrue(activity.StartDownload(urls, cache, 1, "Title", "Failed", "Button", 0));
            // A second start while the first is still running returns false.
            assertFalse(activity.StartDownload(urls, cache, 1, "Title", "Failed", "Button", 0));
            // Completion reports 3 although only b.bundle was written; the other two show up as
            // OnErrorCallback messages.
            waitFor("Main.OnDownloadCompleteCallback 3");
        } finally {
            server.stop(0);
        }
        assertEquals("B", read(cache + "b.bundle"));
        assertTrue(UnityPlayer.messages.stream().anyMatch(m -> m.startsWith("Main.OnErrorCallback IOException java.io.FileNotFoundException")));
        assertTrue(UnityPlayer.messages.contains("Main.OnErrorCallback java.lang.IllegalArgumentException: Invalid path: /../evil.bundle"));
        // Nothing was written outside cache in the files dir.
        assertFalse(new File(activity.getFilesDir(), "evil.bundle").exists());
    }

    @Test
    public void unpackProgressOfTheUnfocusedGameShowsPackCounts() {
        // With the game unfocused, progress is shown as notification 7.
        MapleUnityActivity.hasFocus = false;
        // After one of three packs is done, the format fills {0} with 1 and {1} with 3, and the
        // bracketed part is split off as the text: title "1 / 3 ", text "[Unpacking]".
        BundleUnpackInfo info = new BundleUnpackInfo(activity).SetNotification(7, "Title", "Done", "{0:N0} / {1:N0} [Unpacking]", true)
                .SetPackFiles(new String[]{"a.pack", "b.pack", "c.pack"}, new long[]{1, 2, 3});
        info.EnableNotification();
        info.addDone(info.getPacks().get(0));
        info.SetProgress();
        android.os.Bundle extras = shadowOf(activity.getSystemService(android.app.NotificationManager.class)).getNotification(7).extras;
        assertEquals("1 / 3 ", extras.getString(android.app.Notification.EXTRA_TITLE));
        assertEquals("[Unpacking]", extras.getString(android.app.Notification.EXTRA_TEXT));
    }

    @Test
    public void packsWithAndWithoutHeaderAndBadNames() throws Exception {
        byte[] entries = pack("common.ui.bundle", "UI");
        ByteArrayOutputStream headed = new ByteArrayOutputStream();
        // The header is the six-byte marker, a version byte 1, then an int64 of 15 (6 + 1 + 8)
        // plus the entries' length, which marks where the entries end and the trailer begins.
        headed.write("mApLeM".getBytes(UTF_8));
        headed.write(1);
        headed.write(le(8, 15 + entries.length));
        headed.write(entries);
        headed.write("trailer".getBytes(UTF_8));
        File a = write(cache + "a.pack", headed.toByteArray());
        File b = write(cache + "b.pack", pack("map.bundle", "MAP"));
        // A name containing .. is refused with an OnErrorCallback naming the file and the entry,
        // and nothing is written outside the files dir.
        File c = write(cache + "c.pack", pack("../evil.bundle", "X"));

        // b is given as b.pack.table: its entries are still unpacked, its list is named
        // b.pack.table rather than b.pack.asset, and b.pack is removed.
        assertTrue(activity.StartUnpack(new String[]{a.getPath(), b.getPath() + ".table", c.getPath()},
                new long[]{a.length(), b.length(), c.length()}, cache, root, "Title", "Progress", "Action", false));
        waitFor("Main.OnDownloadCompleteCallback 1");
        assertEquals("UI", read(root + "ui.bundle"));
        assertEquals("common.ui.bundle\n", read(root + "a.pack.asset"));
        assertEquals("map.bundle\n", read(root + "b.pack.table"));
        assertTrue(UnityPlayer.messages.contains("Main.OnErrorCallback Invalid filename in file:c.pack name:../evil.bundle"));
        assertFalse(new File(activity.getFilesDir(), "evil.bundle").exists());
        // Both unpacked packs are deleted afterwards.
        assertFalse(a.exists() || b.exists());
    }

    @Test
    public void patchPacksPatchBundlesInPlace() throws Exception {
        // The existing 10-byte bundle, which the diff turns into its first four bytes plus +new.
        write(root + "ui.bundle", "OLD-bundle".getBytes(UTF_8));
        byte[] diff = diff(10, "+new");
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        // The info file holds a 2-byte count 1, a 1-byte name length 16 with the name
        // common.ui.bundle, another 2-byte count 1, then eight int32 values that include
        // diff.length.
        info.write(le(2, 1));
        info.write(16);
        info.write("common.ui.bundle".getBytes(UTF_8));
        info.write(le(2, 1));
        info.write(le(4, 5, diff.length, 10, 0, 0, 8, 0, 0));
        write(cache + "Patch/diff.info", info.toByteArray());
        // downList.patch lists Patch/diff.info and a line naming Patch_1.pak, the file that is
        // then passed to StartUnpack.
        write(cache + "Patch/downList.patch", "Patch/diff.info\n1,Patch_1.pak,0,0\n".getBytes(UTF_8));
        ByteArrayOutputStream pak = new ByteArrayOutputStream();
        pak.write("skip!".getBytes(UTF_8));
        // The diff sits after five leading bytes in the pak, and the patched result below shows it
        // was still found and applied.
        pak.write(diff);
        File patch = write(cache + "Patch_1.pak", pak.toByteArray());

        assertTrue(activity.StartUnpack(new String[]{patch.getPath()}, new long[]{patch.length()}, cache, root,
                "Title", "Progress", "Action", false));
        waitFor("Main.OnDownloadCompleteCallback 1");
        // Patched in place in root to OLD-+new; the pak's list names the patched bundle, and the
        // pak is deleted.
        assertEquals("OLD-+new", read(root + "ui.bundle"));
        assertEquals("common.ui.bundle\n", read(root + "Patch_1.pak.asset"));
        assertFalse(patch.exists());
    }

    @Test
    public void patchPackWithoutPackNumberLeavesBundlesAndStillCompletes() throws Exception {
        write(root + "ui.bundle", "OLD-bundle".getBytes(UTF_8));
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        info.write(le(2, 1));
        info.write(16);
        info.write("common.ui.bundle".getBytes(UTF_8));
        info.write(le(2, 1));
        info.write(le(4, 0, 0, 10, 0, 0, 8, 0, 0));
        write(cache + "Patch/diff.info", info.toByteArray());
        // This list names Patch_a.pak, with no number after the underscore; the bundle stays
        // OLD-bundle, yet completion is still reported.
        write(cache + "Patch/downList.patch", "Patch/diff.info\n1,Patch_a.pak,0,0\n".getBytes(UTF_8));
        File patch = write(cache + "Patch_a.pak", diff(10, "+new"));

        assertTrue(activity.StartUnpack(new String[]{patch.getPath()}, new long[]{patch.length()}, cache, root,
                "Title", "Progress", "Action", false));
        waitFor("Main.OnDownloadCompleteCallback 1");
        assertEquals("OLD-bundle", read(root + "ui.bundle"));
    }

    @Test
    public void unityPatchesAFileThroughHPatch() throws Exception {
        // With a 7-byte old file and a diff that keeps four bytes and appends 123, Patch returns 0
        // and writes ABCD123.
        File old = write(cache + "old.bin", "ABCDxyz".getBytes(UTF_8));
        File patch = write(cache + "p.diff", diff(7, "123"));
        assertEquals(0, activity.Patch(old.getPath(), patch.getPath(), cache + "new.bin", 7, patch.length(), 7));
        assertEquals("ABCD123", read(cache + "new.bin"));

        // Return code 2 comes for a file that is not a diff, which still leaves an empty output
        // file, and 1 for a missing old file.
        write(cache + "bad.diff", "not a diff".getBytes(UTF_8));
        assertEquals(2, activity.Patch(old.getPath(), cache + "bad.diff", cache + "new2.bin", 7, 10, 7));
        assertEquals(1, activity.Patch(cache + "missing", patch.getPath(), cache + "new3.bin", 0, patch.length(), 7));
        assertArrayEquals(new byte[0], Files.readAllBytes(new File(cache + "new2.bin").toPath()));
    }
}
