/*
 * Tests PlayerActivity as the page drives it through JsBridge: playing a JSON item, progress
 * reports, the pause panel, skip-intro and next-episode prompts, stats, error fallback, IPTV
 * channel switching and touch or key controls. A single HTTP server for the whole class builds HLS
 * playlists on request, returns a small PNG, answers 404 for /bad paths, and queues the report
 * requests in got. Each test calls playNative with a JSON item, catches the PlayerActivity start
 * that MainActivity requests, builds it from that intent and waits in ready() until the player is
 * in the state the tests expect. Time-based behaviour is advanced with idle(), which moves the
 * main looper's clock forward.
 */
package com.bookoo.flix;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.JsBridge;
import app.player.PlayerOverlay;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    /**
     * Set once by serve() and shared by all tests, because the server lives for the whole class
     * and is never stopped.
     */
    static String base;
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=";
    /**
     * Server threads add report requests here and request() takes them out.
     */
    static final BlockingQueue<String> got = new LinkedBlockingQueue<>();
    MainActivity main;
    JsBridge page;
    ActivityController<PlayerActivity> ctl;

    // /h.m3u8?n=N: an HLS VOD of N 10 s segments (n=0: live); &c=CODECS makes it a master playlist first.
    @BeforeClass public static void serve() throws Exception {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", x -> {
            // u is the full request path with its query, e.g.
            // "/h.m3u8?n=180&c=avc1.64001f,mp4a.40.2".
            String u = x.getRequestURI().toString(), q = x.getRequestURI().getQuery(), body = "";
            String in = new String(x.getRequestBody().readAllBytes());
            // Each report is queued as method, URI, token header and body, so tests can match on
            // any part of the text.
            if (u.startsWith("/emby")) got.add(x.getRequestMethod() + " " + u + " " + x.getRequestHeaders().getFirst("X-Emby-Token") + " " + in);
            else if (q != null && q.contains("&c=")) body = "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1,RESOLUTION=1280x720,CODECS=\"" + q.split("&c=")[1] + "\"\n/h.m3u8?" + q.split("&")[0] + "\n";
            else if (q != null) {
                // substring(2) skips "n=", so "n=180" gives 180.
                int n = Integer.parseInt(q.substring(2));
                // n=180 gives 180 ten-second segments, 30 min, closed by ENDLIST; n=0 still lists
                // one segment but has no ENDLIST, which makes the playlist live.
                body = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n" + "#EXTINF:10.0,\ns.ts\n".repeat(Math.max(n, 1)) + (n > 0 ? "#EXT-X-ENDLIST\n" : "");
            }
            byte[] out = u.endsWith(".png") ? Base64.getDecoder().decode(PNG) : body.getBytes();
            // /bad gets a 404, and an empty body is sent with length -1.
            x.sendResponseHeaders(u.startsWith("/bad") ? 404 : 200, out.length == 0 ? -1 : out.length);
            x.getResponseBody().write(out);
            x.close();
        });
        s.start();
        base = "http://127.0.0.1:" + s.getAddress().getPort();
    }

    @Before public void setUp() {
        got.clear();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A new bridge on the main activity, so the starts it asks for show up on main's shadow.
        page = new JsBridge(main);
    }

    String item(String more) {
        // durMs of 1800000 is 30 min, which matches the candidate's 180 segments × 10 s.
        return "{\"server\":\"" + base + "\",\"token\":\"tk\",\"auth\":\"au\",\"uid\":\"u1\",\"itemId\":\"i1\",\"durMs\":1800000,"
                + "\"cands\":[{\"u\":\"" + base + "/h.m3u8?n=180&c=avc1.64001f,mp4a.40.2\",\"t\":\"hls\"}]" + more + "}";
    }

    // The player the page's last playNative/playNativeOpen started, built from that intent.
    PlayerActivity started() {
        // Takes the most recent start-for-result request from main and keeps its controller in ctl
        // so tests can drive the lifecycle.
        Intent it = shadowOf(main).getNextStartedActivityForResult().intent;
        ctl = Robolectric.buildActivity(PlayerActivity.class, it).setup();
        return ctl.get();
    }

    PlayerActivity play(String json) throws Exception {
        page.playNative(json);
        return ready(started());
    }

    static PlayerActivity ready(PlayerActivity p) throws Exception {
        // Polls up to 300 times, idling the main looper and sleeping 10 ms each time, until the
        // player exists and E() returns 3, then asserts that state.
        for (int i = 0; i < 300 && (p.player == null || p.player.E() != 3); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(3, p.player.E());
        return p;
    }

    static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // the first request that contains part; the others stay for later calls (they come from several threads)
    static String request(String part) throws Exception {
        java.util.List<String> skipped = new java.util.ArrayList<>();
        try {
            // Each poll waits up to 5 s; requests that don't match are set aside and added back in
            // finally, behind whatever is still queued.
            for (String r; (r = got.poll(5, TimeUnit.SECONDS)) != null; skipped.add(r)) if (r.contains(part)) return r;
            throw new AssertionError("no " + part);
        } finally {
            got.addAll(skipped);
        }
    }

    static TextView find(View v, String text) {
        // Depth-first search; returns the first TextView whose text starts with the prefix, or
        // null.
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    static void touch(View v, int action, float x, float y) {
        // Both event times are 0, so only the action and the coordinates differ between calls.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test public void p1OpenEmptyThenPayloadPlays() throws Exception {
        page.playNativeOpen("Heat");
        PlayerActivity p = started();
        // The player opened with only a title shows that title before any item arrives.
        assertEquals("Heat", p.iptvOverlay.getText().toString());
        page.playNative(item(""));
        // The item goes to the player that is already open, and no second activity starts.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertTrue(ready(p).player.f());
    }

    @Test public void cancelClosesEmptyPlayer() {
        page.playNativeOpen("Heat");
        PlayerActivity p = started();
        page.playNativeCancel();
        assertTrue(p.isFinishing());
        // Cancelling an empty player closes it without leaving an exit pending.
        assertFalse(PlayerActivity.exitPending);
    }

    @Test public void p2ReportsAndStopsTranscode() throws Exception {
        // With transcode and both IDs set, the stop path is also expected to delete the active
        // encoding.
        PlayerActivity p = play(item(",\"transcode\":true,\"playSessionId\":\"ps\",\"deviceId\":\"d\""));
        String start = request("POST /emby/Sessions/Playing tk");
        assertTrue(start.contains("\"ItemId\":\"i1\"") && start.contains("\"IsPaused\":false"));
        p.player.S(false);
        // The pause shows up as a progress report carrying a Pause event.
        assertTrue(request("\"EventName\":\"Pause\"").startsWith("POST /emby/Sessions/Playing/Progress tk {"));
        ctl.pause().stop().destroy();
        request("POST /emby/Sessions/Playing/Stopped");
        // After destroy, the stop report and the encoding delete, built from the deviceId,
        // playSessionId and token, must both arrive.
        request("DELETE /emby/Videos/ActiveEncodings?DeviceId=d&PlaySessionId=ps&api_key=tk");
    }

    @Test public void p3PausedPanel() throws Exception {
        PlayerActivity p = play(item(",\"xray\":{\"title\":\"Heat\",\"cast\":[{\"id\":\"p9\",\"name\":\"Al\",\"img\":\"" + base + "/p.png\"}],"
                + "\"chapters\":[{\"name\":\"A\",\"ms\":0},{\"name\":\"B\",\"ms\":600000}]}"));
        p.player.S(false);
        idle(10);
        // A brief idle after the pause lets the player show the info control, which opens the
        // panel.
        find(p.panelView, "ⓘ").performClick();
        assertEquals(View.VISIBLE, p.panelView.getVisibility());
        assertNotNull(find(p.panelView, "PAUSED"));
        find(p.panelView, "+  My List").performClick();
        request("POST /emby/Users/u1/FavoriteItems/i1");
        find(p.panelView, "Chapters").performClick();
        ((View) find(p.panelView, "B").getParent()).performClick();
        // Chapter B's ms of 600000 is what x() must then return.
        assertEquals(600000, p.player.x());
        find(p.panelView, "Cast").performClick();
        ImageView photo = (ImageView) ((ViewGroup) find(p.panelView, "Al").getParent()).getChildAt(0);
        // The photo loads in the background; this waits up to 300 rounds of 10 ms for a drawable,
        // and the bitmap is then cached by its URL.
        for (int i = 0; i < 300 && photo.getDrawable() == null; i++) idle(10);
        assertNotNull(PlayerOverlay.bitmapCache.get(base + "/p.png"));
        ((View) photo.getParent()).performClick();
        assertTrue(p.isFinishing());
        // Clicking a cast member finishes the player and returns an action naming that person's
        // id.
        assertEquals("person:p9", shadowOf(p).getResultIntent().getStringExtra("action"));
    }

    @Test public void p4SkipIntro() throws Exception {
        PlayerActivity p = play(item(",\"introEndMs\":70000,\"offsetMs\":30000"));
        // 600 ms of looper time is enough for the skip button to show.
        idle(600);
        assertEquals("Skip Intro  ⏭", p.skipButton.getText().toString());
        p.skipButton.performClick();
        assertEquals(70000, p.currentPosition(), 100); // item time: the stream began at 30 s
        assertEquals(View.GONE, p.skipButton.getVisibility());
    }

    @Test public void p5NextEpisodePanel() throws Exception {
        PlayerActivity p = play(item(",\"hasNext\":true,\"creditsStartMs\":5000,\"nextInfo\":{\"title\":\"Ep 2\"}"));
        // creditsStartMs is 5000, so 5600 ms of idling passes the start of the credits.
        idle(5600);
        assertEquals(View.VISIBLE, p.nextPanel.getVisibility());
        assertNotNull(find(p.nextPanel, "Next: Ep 2"));
        assertNotNull(find(p.nextPanel, "Starts in "));
        find(p.nextPanel, "▶ Play now").performClick();
        // Choosing to play the next episode is saved in the preferences and returned as the next
        // extra.
        assertEquals("next", p.prefs.getString("credits", ""));
        assertTrue(shadowOf(p).getResultIntent().getBooleanExtra("next", false));
    }

    @Test public void p5CountdownEndsInAutoNext() throws Exception {
        PlayerActivity p = play(item(",\"hasNext\":true,\"creditsStartMs\":5000"));
        idle(5600);
        assertFalse(p.isFinishing());
        // At most 130 rounds of 100 ms sleep plus 100 ms idle, which gives the wall-clock
        // countdown about 13 s to finish.
        for (int i = 0; i < 130 && !p.isFinishing(); i++) { // the countdown runs on the wall clock
            Thread.sleep(100);
            idle(100);
        }
        assertTrue(p.isFinishing());
        assertTrue(shadowOf(p).getResultIntent().getBooleanExtra("autoNext", false));
    }

    @Test public void p6PauseInfoAndStats() throws Exception {
        PlayerActivity p = play(item(",\"stats\":true"));
        // The resolution and codecs come from the master playlist's stream entry.
        assertTrue(p.startedInLabel.getText().toString().contains("· Direct · 1280x720 avc · mp4a"));
        touch(p.playerView, MotionEvent.ACTION_DOWN, 10, 10);
        touch(p.playerView, MotionEvent.ACTION_UP, 10, 10);
        assertFalse(p.player.f());
        assertEquals("❚❚", p.playPauseIcon.getText().toString());
        // A tap down and up on the player view toggles play and brings up the controls.
        assertTrue(p.playerView.j.h());
        assertTrue(p.endsAtLabel.getText().toString().startsWith("Ends at"));
        idle(10);
        View bar = p.playerView.j.timeBar;
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 1);
        // Pressing at half the time bar's width previews half of the 30 min item, 15:00.
        assertEquals("15:00", p.seekPreview.getText().toString());
        assertEquals(View.VISIBLE, p.seekPreview.getVisibility());
    }

    @Test public void p7ErrorsMoveOnThenShow() throws Exception {
        // A /bad candidate goes first; its 404 sends playback on to the second, at index 1.
        PlayerActivity p = play(item("").replace("\"cands\":[", "\"cands\":[{\"u\":\"" + base + "/bad\",\"t\":\"hls\"},"));
        assertEquals(1, p.candidateIndex);
        // The same stream with the ac-3 audio codec is refused with a toast naming the audio
        // format.
        play(item("").replace("mp4a.40.2", "ac-3"));
        assertEquals("Can't play this: audio format", ShadowToast.getTextOfLatestToast());
    }

    @Test public void p8Iptv() throws Exception {
        String ch = "{\"id\":\"tv:%d\",\"num\":\"%d\",\"name\":\"Ch%d\",\"cands\":[{\"u\":\"" + base + "/h.m3u8?n=0\",\"t\":\"hls\"}]}";
        // Channel 3's URL points at /bad, so it cannot load; channels 1 and 2 play the live n=0
        // playlist.
        PlayerActivity p = play("{\"iptv\":true,\"maxConn\":3,\"itemId\":\"tv:1\",\"channels\":[" + String.format(ch, 1, 1, 1) + "," + String.format(ch, 2, 2, 2)
                + "," + String.format(ch, 3, 3, 3).replace("/h.m3u8", "/bad") + "]}");
        assertEquals(View.GONE, p.iptvOverlay.getVisibility());
        // One programme runs from 0 to 9000000000000 ms, which covers the current time, so the
        // banner shows it as Now.
        page.playerEpg("[{\"title\":\"News\",\"start\":0,\"end\":9000000000000}]", "1");
        page.playerTicker("[\"Goal!\"]");
        idle(10);
        assertTrue(p.infoBanner.getText().toString().startsWith("1  Ch1"));
        assertTrue(p.infoBanner.getText().toString().endsWith("Now: News"));
        assertEquals("Goal!", p.tickerView.getText().toString());
        p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2));
        // The digit is applied once 2100 ms have passed, selecting the second channel at index 1.
        idle(2100);
        assertEquals(1, p.channelIndex);
        // OK brings up the channel list; with it open, the activity does not handle up and leaves
        // it to the list.
        p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertFalse(p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP))); // left to the list
        assertEquals(1, p.channelIndex);
        find(p.channelListView, "1 ").performClick();
        assertEquals(0, p.channelIndex);
        // The list is 30% of the player view's width, e.g. 300 px for a 1000 px wide view.
        assertEquals(Math.round(p.playerView.getWidth() * 0.3f), p.channelListView.getLayoutParams().width);
        idle(3100); // the next channel is preloaded, and channel up takes it over
        A.J next = p.preloadPlayer;
        p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertSame(next, p.player);
        idle(3100); // channel 3's preload fails: channel up starts it anew and shows the error
        // Waits up to 300 rounds of 10 ms for the failed preload's E() to return 1.
        for (int i = 0; i < 300 && p.preloadPlayer.E() != 1; i++) { Thread.sleep(10); idle(10); }
        A.J failed = p.preloadPlayer;
        p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertNotSame(failed, p.player);
        for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) { Thread.sleep(10); idle(10); }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Can't play this: "));
    }

    @Test public void p9Controls() throws Exception {
        PlayerActivity p = play(item(""));
        AudioManager am = p.audioManager;
        // Setting the seek bar to 5 sets the stream volume to 5, and 5 of the maximum 15 (the
        // level the full swipe below reaches) shows as 33%.
        shadowOf(p.volumeSeek).getOnSeekBarChangeListener().onProgressChanged(p.volumeSeek, 5, true);
        assertEquals(5, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("33%", p.volumePercentLabel.getText().toString());
        assertEquals(View.VISIBLE, p.volumePercentLabel.getVisibility());
        // Three quarters of the width is the right-hand side; the vertical swipe goes from 90% of
        // the height up to 10%.
        float x = p.playerView.getWidth() * 0.75f, h = p.playerView.getHeight();
        View window = p.getWindow().getDecorView(); // hands its touches to the activity's dispatchTouchEvent
        touch(window, MotionEvent.ACTION_DOWN, x, h * 0.9f);
        touch(window, MotionEvent.ACTION_MOVE, x, h * 0.1f);
        touch(window, MotionEvent.ACTION_UP, x, h * 0.1f);
        // A swipe over most of the height takes the volume to its top value.
        assertEquals(15, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(1.0f, p.volumeIndicator.getAlpha(), 0.0f);
        assertTrue(p.player.f());
        long at = p.player.x();
        // The key-down, 300 ms of looper time and the key-up make a held right key.
        p.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, 1));
        idle(300);
        p.dispatchKeyEvent(new KeyEvent(0, 300, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT, 0));
        idle(300);
        assertEquals(0, p.repeatKeyCode);
        // The expected 30600 is 30000 from the held key plus 600 from the two 300 ms idles.
        assertEquals(at + 30000 + 600, p.player.x());
    }

    @Test public void p10EndReachesPage() throws Exception {
        // n=1 makes a single 10 s segment, so 10000 ms of idling reaches the end.
        PlayerActivity p = play(item("").replace("n=180", "n=1"));
        idle(10000);
        assertTrue(p.isFinishing());
        // Hands the player's result back to main, as the system would after a start-for-result, so
        // main can report it to the page.
        shadowOf(main).receiveResult(p.getIntent(), shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        idle(10);
        assertEquals("window.playerResult&&playerResult({\"action\":\"\",\"next\":false,\"autoNext\":false,\"ended\":true})",
                shadowOf(main.webView).getLastEvaluatedJavascript());
    }
}
