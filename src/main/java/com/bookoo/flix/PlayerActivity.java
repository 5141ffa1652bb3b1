/*
 * Plays one item or an IPTV channel list natively, with config, the parsed payload, driving
 * everything after it arrives. The payload comes before launch through launchPayload or
 * pendingPayload, or later through load. The view tree is built once in code; panels, labels and
 * the channel list stay hidden until PlayerTask and PlayerTickTask instances posted on the
 * main-thread handler show or hide them. Playback walks a list of candidates: createPlayer builds
 * a player for one, restartPlayback swaps it in, and showPlaybackError steps to the next. Server
 * reports run on their own threads, and finish packs the outcome into the result extras.
 */
package com.bookoo.flix;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.ui.PlayerView;

import app.playback.PlaybackController;
import app.player.AddViewTask;
import app.player.FocusChangeHandler;
import app.player.HttpRequestTask;
import app.player.IndexClickListener;
import app.player.PlaybackClickListener;
import app.player.PlayerCacheFactory;
import app.player.PlayerControlsListener;
import app.player.PlayerEventListener;
import app.player.PlayerOverlay;
import app.player.PlayerTask;
import app.player.PlayerTickTask;
import app.player.PlayerTouchListener;
import app.player.SeekVolumeListener;
import app.player.VolumeBrightnessGestureListener;
import app.player.WebCallbackTask;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The native player: one payload (config) from the page, its views built in code, its outcome
 * handed back to MainActivity (request 77) as the result extras action/next/autoNext/ended.
 */
public final class PlayerActivity extends Activity {
    /**
     * Weak like MainActivity.instanceRef; onDestroy clears it only while it still points at this
     * instance, so a newer player is not forgotten.
     */
    public static WeakReference<PlayerActivity> current;
    /** An empty player (playNativeOpen) waits for its payload; exitTask closes it if none comes. */
    public static boolean exitPending;
    public static Runnable exitTask;
    /**
     * Payloads handed over before the activity exists; onCreate prefers launchPayload and clears
     * both, so each payload is consumed once.
     */
    public static String pendingPayload;
    public static boolean openRequested;
    public static String launchPayload;

    public JSONObject config;
    public A.J player;
    public A.J preloadPlayer;
    /**
     * -1 means no preload; set with preloadPlayer by PlayerTask 10 and compared by playChannel
     * before it takes the preload over.
     */
    public int preloadIndex = -1;
    public JSONArray candidates;
    /**
     * Index into candidates of the one playing; reset to 0 for each item or channel and advanced
     * only by showPlaybackError.
     */
    public int candidateIndex;
    public Handler handler;
    public SharedPreferences prefs;
    public AudioManager audioManager;
    public PlayerOverlay ui;
    public PlayerView playerView;
    public TextView skipButton;
    public TextView nextButton;
    public LinearLayout nextPanel;
    public LinearLayout panelView;
    public FrameLayout panelShade;
    public TextView seekPreview;
    public SeekBar volumeSeek;
    public TextView infoBanner;
    public TextView tickerView;
    public TextView iptvOverlay;
    public ScrollView channelListView;
    public TextView channelInputView;
    public TextView playPauseIcon;
    public TextView endsAtLabel;
    public TextView startedInLabel;
    public FrameLayout volumeIndicator;
    public View volumeBar;
    public TextView volumePercentLabel;
    public PlayerTask hideRunnable;
    public PlayerTask hideControlsTask;
    public PlayerTask hideLabelTask;
    public PlayerTask hideVolumeTask;
    public PlayerTask channelNumberTask;
    public PlayerTickTask tickTask;
    public PlayerTickTask bannerTick;
    public PlayerTask bannerHide;
    public String pendingAction;
    public String channelInput = "";
    /**
     * -1 until the first channel plays; refreshInfoBanner and the channel keys use it as an index
     * into getChannels.
     */
    public int channelIndex = -1;
    /**
     * The arrow being held, or 0; set on the first system repeat in dispatchKeyEvent and cleared
     * on that key's release.
     */
    public int repeatKeyCode;
    public int tickCount;
    public long introStartMs;
    public long introEndMs;
    public long creditsStartMs;
    /**
     * Milliseconds added to the stream position to give the item time, from the payload's
     * offsetMs.
     */
    public long timeOffset;
    public boolean serverTranscode;
    public boolean playbackStarted;
    public boolean playNext;
    public boolean autoNextRequested;
    public boolean exitRequested;
    public boolean watchCredits;
    public boolean nextShown;
    public boolean skipCredits;
    public boolean gestureActive;
    public boolean released;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so code reaching the player through current finds it during the rest of
        // setup.
        current = new WeakReference<>(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        handler = new Handler(Looper.getMainLooper());
        prefs = getSharedPreferences("player", MODE_PRIVATE);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        hideRunnable = new PlayerTask(this, 6);
        // Same action as hideRunnable but a separate instance; removeCallbacks matches by
        // instance, so removing one leaves a posting of the other in place.
        hideControlsTask = new PlayerTask(this, 6);
        hideLabelTask = new PlayerTask(this, 1);
        hideVolumeTask = new PlayerTask(this, 8);
        channelNumberTask = new PlayerTask(this, 9);
        tickTask = new PlayerTickTask(this, 1);
        bannerTick = new PlayerTickTask(this, 0);
        bannerHide = new PlayerTask(this, 11);
        buildViews();
        // launchPayload wins when both are set.
        String json = launchPayload != null ? launchPayload : pendingPayload;
        launchPayload = null;
        pendingPayload = null;
        openRequested = false;
        if (json != null) {
            load(json);
            return;
        }
        // Opened empty (playNativeOpen): the title shows until load() brings the payload.
        iptvOverlay.setText(getIntent().getStringExtra("title"));
        exitPending = true;
        Runnable exit = () -> {
            if (exitPending && config == null) finish();
        };
        exitTask = exit;
        // A 30 s grace period for the payload; load removes this callback when the payload comes.
        handler.postDelayed(exit, 30000);
    }

    /**
     * Z-order follows addView order: player, shade, panel, skip button, next panel, labels, volume
     * bar, banner, ticker, channel input, then iptvOverlay over everything. Needs audioManager
     * already set, since the volume seek bar reads its maximum.
     */
    private void buildViews() {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xFF000000);
        LinearLayout details = new LinearLayout(this);
        details.setOrientation(LinearLayout.VERTICAL);
        // ui must exist before any label or frame call, since both use its dpToPx and
        // createTextView.
        ui = new PlayerOverlay(this, details, new PlaybackController(this));

        playerView = new PlayerView(this, null);
        playerView.setShutterBackgroundColor(0xFF000000);
        root.addView(playerView, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        GestureDetector detector = new GestureDetector(this, new VolumeBrightnessGestureListener(this, audioManager));
        // Touches on the video go to PlayerTouchListener together with a detector built on the
        // volume and brightness listener.
        playerView.setOnTouchListener(new PlayerTouchListener(this, detector));

        // The shade darkens the bottom under the panel and holds the seek preview while scrubbing.
        panelShade = new FrameLayout(this);
        panelShade.setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0xE6000000, 0x00000000}));
        panelShade.setVisibility(View.GONE);
        seekPreview = ui.createTextView("", 16.0f, Color.WHITE, true);
        seekPreview.setVisibility(View.INVISIBLE);
        // frame uses the larger of its 32 dp margin and the 96 dp given here for the bottom.
        panelShade.addView(seekPreview, frame(WRAP_CONTENT, WRAP_CONTENT, Gravity.BOTTOM | Gravity.START, ui.dpToPx(96.0f)));
        root.addView(panelShade, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        // Scrubbing on the time bar is reported to PlayerControlsListener, which is handed
        // seekPreview.
        playerView.j.timeBar.addListener(new PlayerControlsListener(this, seekPreview));

        // The panel: the details (showOverlay) above a row of controls shown while paused.
        panelView = new LinearLayout(this);
        panelView.setOrientation(LinearLayout.VERTICAL);
        panelView.setGravity(Gravity.BOTTOM);
        panelView.setPadding(0, 0, 0, ui.dpToPx(24.0f));
        panelView.setVisibility(View.GONE);
        panelView.addView(details, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        LinearLayout controls = new LinearLayout(this);
        controls.setGravity(Gravity.CENTER_VERTICAL);
        controls.setPadding(ui.dpToPx(56.0f), ui.dpToPx(12.0f), ui.dpToPx(56.0f), 0);
        TextView info = ui.createActionButton("ⓘ  Details", new PlaybackClickListener(this, 0), true);
        nextButton = ui.createActionButton("Next episode  ⏭", new PlaybackClickListener(this, 4), true);
        volumeSeek = new SeekBar(this);
        // The seek bar's range equals the music stream's index range, so its progress maps one to
        // one onto volume steps.
        volumeSeek.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeek.setOnSeekBarChangeListener(new SeekVolumeListener(this));
        for (View v : new View[]{info, nextButton, volumeSeek}) {
            // Every control reports focus to FocusChangeHandler 0; only the seek bar gets a fixed
            // width, 220 dp.
            v.setOnFocusChangeListener(new FocusChangeHandler(0, this));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(v == volumeSeek ? ui.dpToPx(220.0f) : WRAP_CONTENT, WRAP_CONTENT);
            lp.setMarginEnd(ui.dpToPx(12.0f));
            controls.addView(v, lp);
        }
        panelView.addView(controls);
        root.addView(panelView, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        // Starts with empty text; PlaybackClickListener 3 handles its clicks.
        skipButton = ui.createActionButton("", new PlaybackClickListener(this, 3), true);
        skipButton.setVisibility(View.GONE);
        root.addView(skipButton, frame(WRAP_CONTENT, WRAP_CONTENT, Gravity.BOTTOM | Gravity.END, ui.dpToPx(64.0f)));
        nextPanel = new LinearLayout(this);
        nextPanel.setBackgroundColor(0xE6141414);
        nextPanel.setVisibility(View.GONE);
        root.addView(nextPanel, frame(WRAP_CONTENT, WRAP_CONTENT, Gravity.BOTTOM | Gravity.END, ui.dpToPx(64.0f)));

        playPauseIcon = label(root, 64.0f, false, WRAP_CONTENT, Gravity.CENTER);
        playPauseIcon.setAlpha(0.0f);
        // Kept VISIBLE at alpha 0, so showing and hiding it need only alpha changes.
        playPauseIcon.setVisibility(View.VISIBLE);
        endsAtLabel = label(root, 16.0f, false, WRAP_CONTENT, Gravity.TOP | Gravity.END);
        startedInLabel = label(root, 13.0f, false, WRAP_CONTENT, Gravity.TOP | Gravity.START);
        volumePercentLabel = label(root, 22.0f, true, WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        // The drag volume bar at the right edge: volumeBar fills it from the bottom.
        volumeIndicator = new FrameLayout(this);
        volumeIndicator.setBackgroundColor(0x55FFFFFF);
        volumeIndicator.setAlpha(0.0f);
        volumeBar = new View(this);
        // -1 is opaque white as an ARGB int.
        volumeBar.setBackgroundColor(-1);
        // Height 0 at first; the fill grows up from the bottom as its height is set.
        volumeIndicator.addView(volumeBar, new FrameLayout.LayoutParams(MATCH_PARENT, 0, Gravity.BOTTOM));
        FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(ui.dpToPx(8.0f), ui.dpToPx(180.0f), Gravity.END | Gravity.CENTER_VERTICAL);
        barParams.setMarginEnd(ui.dpToPx(32.0f));
        root.addView(volumeIndicator, barParams);

        infoBanner = label(root, 18.0f, false, MATCH_PARENT, Gravity.BOTTOM);
        infoBanner.setBackgroundColor(0xE6101010);
        infoBanner.setPadding(ui.dpToPx(56.0f), ui.dpToPx(16.0f), ui.dpToPx(56.0f), ui.dpToPx(16.0f));
        tickerView = label(root, 16.0f, false, MATCH_PARENT, Gravity.BOTTOM);
        tickerView.setBackgroundColor(0xCC000000);
        tickerView.setSingleLine(true);
        tickerView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee without end.
        tickerView.setMarqueeRepeatLimit(-1);
        channelInputView = label(root, 40.0f, true, WRAP_CONTENT, Gravity.TOP | Gravity.END);
        iptvOverlay = ui.createTextView("", 24.0f, Color.WHITE, true);
        iptvOverlay.setGravity(Gravity.CENTER);
        iptvOverlay.setBackgroundColor(0xFF000000);
        // Added last, so it lies over every other view while a channel tunes.
        root.addView(iptvOverlay, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        setContentView(root);
    }

    /** A hidden white label on the root. */
    private TextView label(FrameLayout root, float size, boolean bold, int width, int gravity) {
        TextView v = ui.createTextView("", size, Color.WHITE, bold);
        v.setVisibility(View.GONE);
        root.addView(v, frame(width, WRAP_CONTENT, gravity, 0));
        return v;
    }

    private FrameLayout.LayoutParams frame(int w, int h, int gravity, int bottom) {
        // Full-width views get no margin; others get 32 dp on each side, the bottom raised to the
        // given minimum when that is larger.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h, gravity);
        int m = w == MATCH_PARENT ? 0 : ui.dpToPx(32.0f);
        lp.setMargins(m, m, m, Math.max(m, bottom));
        return lp;
    }

    /** Takes the payload: an item to play, or an IPTV channel list. */
    public void load(String json) {
        exitPending = false;
        // The empty-open timeout is cancelled before parsing, so a late payload is not closed by a
        // pending exitTask.
        if (exitTask != null) handler.removeCallbacks(exitTask);
        exitTask = null;
        try {
            config = new JSONObject(json);
        } catch (JSONException e) {
            // An unparseable payload closes the player; finish still sets a result from the fields
            // as they stand.
            finish();
            return;
        }
        // Missing keys read as 0 or false through optLong and optBoolean.
        introStartMs = config.optLong("introStartMs");
        introEndMs = config.optLong("introEndMs");
        creditsStartMs = config.optLong("creditsStartMs");
        timeOffset = config.optLong("offsetMs");
        serverTranscode = config.optBoolean("transcode");
        nextButton.setVisibility(config.optBoolean("hasNext") ? View.VISIBLE : View.GONE);
        JSONArray channels = getChannels();
        // The IPTV path needs both the flag and a channels array; otherwise the payload plays as
        // one item from its own cands.
        if (config.optBoolean("iptv") && channels != null) {
            buildChannelList(channels);
            // The start channel is clamped into the list: channel 9 with 5 channels plays index 4,
            // a negative one plays 0.
            playChannel(Math.max(0, Math.min(channels.length() - 1, config.optInt("channel"))));
        } else {
            iptvOverlay.setVisibility(View.GONE);
            candidates = config.optJSONArray("cands");
            candidateIndex = 0;
            // startMs resumes the item; without it playback starts at 0.
            restartPlayback(config.optLong("startMs"));
        }
        // Removed first, so a second load leaves only one tick loop running.
        handler.removeCallbacks(tickTask);
        handler.post(tickTask);
    }

    /**
     * One focusable row per channel in array order, so row i is child i of rows; onKeyDown relies
     * on that to focus the current channel.
     */
    private void buildChannelList(JSONArray channels) {
        LinearLayout rows = new LinearLayout(this);
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setBackgroundColor(0xF0101010);
        for (int i = 0; i < channels.length(); i++) {
            JSONObject c = channels.optJSONObject(i);
            TextView row = ui.createTextView(c.optString("num") + "   " + c.optString("name"), 18.0f, Color.WHITE, false);
            row.setPadding(ui.dpToPx(24.0f), ui.dpToPx(10.0f), ui.dpToPx(24.0f), ui.dpToPx(10.0f));
            row.setBackgroundResource(R.drawable.comic_yellow);
            row.setFocusable(true);
            row.setClickable(true);
            // Kind 0 with this activity as target: the row's click hides the list and plays
            // channel i unless it is already playing.
            row.setOnClickListener(new IndexClickListener(i, 0, this));
            rows.addView(row);
        }
        channelListView = new ScrollView(this);
        channelListView.addView(rows);
        channelListView.setVisibility(View.GONE);
        // The list takes 30% of the width, known only once the root is laid out.
        FrameLayout root = (FrameLayout) playerView.getParent();
        root.post(new AddViewTask(root, channelListView, 0.3f));
    }

    public JSONArray getChannels() {
        return config == null ? null : config.optJSONArray("channels");
    }

    public void playChannel(int index) {
        // Needs a channel list and an index in range. Each call sets the channel's candidates,
        // then takes over a matching preload or starts candidate 0 from 0, shows the banner, and
        // schedules a preload of the next channel 3 s later.
        JSONObject channel = getChannels().optJSONObject(index);
        channelIndex = index;
        candidates = channel.optJSONArray("cands");
        candidateIndex = 0;
        // iptvOverlay covers the screen with the channel number and name until hideIptvOverlay
        // runs.
        iptvOverlay.setText(channel.optString("num") + "  " + channel.optString("name"));
        iptvOverlay.setVisibility(View.VISIBLE);
        if (preloadPlayer != null && preloadIndex == index && preloadPlayer.E() == 1) {
            // A preload that failed is dropped: the channel starts as usual and shows its error.
            preloadPlayer.M();
            preloadPlayer = null;
        }
        if (preloadPlayer != null && preloadIndex == index) {
            // The next channel was preloaded (PlayerTask 10): it takes over at once.
            if (player != null) player.M();
            // The preloaded player becomes current as it is, with no new player built.
            player = preloadPlayer;
            preloadPlayer = null;
            attach();
            // W(1.0f) on the player taken over; PlayerTask 10 called W(0.0f) on it when
            // preloading.
            player.W(1.0f);
            if (player.E() == 3) hideIptvOverlay();
        } else {
            restartPlayback(0L);
        }
        // A running fade-out is cancelled and alpha and offset reset, since PlayerTask 11 leaves
        // the banner faded and 24 dp lower.
        infoBanner.animate().cancel();
        infoBanner.setAlpha(1.0f);
        infoBanner.setTranslationY(0.0f);
        infoBanner.setVisibility(View.VISIBLE);
        refreshInfoBanner();
        // Both banner timers are removed before reposting, so quick zapping restarts the 15 s and
        // 5 s delays instead of stacking them.
        handler.removeCallbacks(bannerTick);
        handler.postDelayed(bannerTick, 15000);
        handler.removeCallbacks(bannerHide);
        handler.postDelayed(bannerHide, 5000);
        handler.postDelayed(new PlayerTask(this, 10), 3000);
    }

    /** A new player on the current candidate, started at positionMs. */
    public void restartPlayback(long positionMs) {
        // Any old player gets M() and is cleared first; with no candidates or an index past the
        // end, player stays null and nothing plays.
        if (player != null) player.M();
        player = null;
        if (candidates == null || candidateIndex >= candidates.length()) return;
        player = createPlayer(candidates.optJSONObject(candidateIndex), positionMs);
        attach();
        player.L();
    }

    /** The current candidate again, from where it was. */
    public void refreshPlayback() {
        // x() of the old player is read before restartPlayback clears it; with no player the
        // restart begins at 0.
        restartPlayback(player == null ? 0 : player.x());
    }

    private void attach() {
        // Each new player gets its own PlayerEventListener on player.l, then is shown in
        // playerView and given S(true).
        player.l.a(new PlayerEventListener(this));
        playerView.setPlayer(player);
        player.S(true);
    }

    /** Builds a player as the preview does, its data read through the shared disk cache. */
    public A.J createPlayer(JSONObject cand, long positionMs) {
        u.q_2 dataSource = PlayerCacheFactory.createCacheConfig(this);
        // A candidate's ua replaces the data source's value; without one the existing value is
        // kept.
        dataSource.k.l = cand.optString("ua", dataSource.k.l);
        A.m_2 renderers = new A.m_2(this);
        renderers.d = true;
        renderers.c = 1;
        A.s_2 builder = new A.s_2(this, renderers);
        builder.b(new A.k_2(new O.e_2(), 2000, 15000, 250, 1000, false));
        A.J p = builder.a();
        r.C_2 item = r.C_2.a(cand.optString("u"));
        // A t of "hls" selects HlsMediaSource; any other value, or none, builds the other source
        // on the same data source.
        K.a_2 source = "hls".equals(cand.optString("t"))
                ? new HlsMediaSource.Factory(dataSource).b(item)
                : new K.Q_2(item, dataSource, new A.w_2(14, new Q.o_2()), D.j_2.a, new A.u0_2(11), 1048576);
        // One source at index 0 starting at positionMs; callers attach the player and call L()
        // themselves.
        p.Q(Collections.singletonList(source), 0, positionMs, false);
        return p;
    }

    /** The item's time: the stream's position plus where a server-cut stream begins. */
    public long currentPosition() {
        // Example: offsetMs 600000 and a stream position of 5000 give 605000.
        return player == null ? 0 : timeOffset + player.x();
    }

    /** An error moves to the next candidate; with none left it is shown. */
    public static void showPlaybackError(PlayerActivity a, String error) {
        // Example: three candidates with index 1 failing moves to index 2 and posts PlayerTask 3,
        // which restarts at the failed player's position; a failure at index 2 shows the toast.
        if (a.candidates != null && a.candidateIndex + 1 < a.candidates.length()) {
            // Posted: the failed player is released outside its own callback.
            a.candidateIndex++;
            a.handler.post(new PlayerTask(a, 3));
            return;
        }
        Toast.makeText(a, "Can't play this: " + error, Toast.LENGTH_LONG).show();
    }

    /** POSTs a playback report ("" start, "/Progress", "/Stopped") to the media server. */
    public static void reportEvent(PlayerActivity a, String path, String event) {
        // Needs config; missing payload fields are sent as "".
        JSONObject c = a.config;
        JSONObject body = new JSONObject();
        try {
            body.put("ItemId", c.optString("itemId"));
            body.put("MediaSourceId", c.optString("mediaSourceId"));
            body.put("PlaySessionId", c.optString("playSessionId"));
            body.put("PlayMethod", a.serverTranscode ? "Transcode" : "DirectStream");
            // Milliseconds times 10000 gives units of 100 ns: 90000 ms becomes 900000000.
            body.put("PositionTicks", a.currentPosition() * 10000);
            // IsPaused is the negation of f() on the current player; with no player it is false.
            body.put("IsPaused", a.player != null && !a.player.f());
            if (event != null) body.put("EventName", event);
        } catch (JSONException ignored) {
        }
        // The path suffix is appended, so "" posts to /Sessions/Playing and "/Stopped" to
        // /Sessions/Playing/Stopped.
        a.sendRequest("POST", "/Sessions/Playing" + path, body.toString());
    }

    public void sendRequest(String method, String path, String body) {
        // Each request runs on its own new thread, with server, token and auth taken from the
        // payload.
        new Thread(new HttpRequestTask(config.optString("server"), path, method, config.optString("token"), config.optString("auth"), body)).start();
    }

    /** Scrubbing: the time under the thumb, placed along the bottom. */
    public static void updateSeekPreview(PlayerActivity a, View view, long position) {
        TextView label = (TextView) view;
        label.setText(PlayerOverlay.formatDuration(position + a.timeOffset));
        long duration = a.player == null ? 0 : a.player.C();
        // The position's share of the duration, capped at 1, moves the label across the width less
        // 128 dp. Example: 1920 px wide at 2x density, halfway gives (1920 - 256) * 0.5 = 832 px.
        if (duration > 0) label.setTranslationX((a.playerView.getWidth() - a.ui.dpToPx(128.0f)) * Math.min(1.0f, position / (float) duration));
        label.setVisibility(View.VISIBLE);
        a.panelShade.setVisibility(View.VISIBLE);
        // The pending hide is removed so the panel stays up while scrubbing.
        a.handler.removeCallbacks(a.hideControlsTask);
    }

    /** The paused details (payload "xray") in the panel. */
    public void showOverlay() {
        // A payload without xray passes null to showDetails.
        ui.showDetails(config == null ? null : config.optJSONObject("xray"));
        panelShade.setVisibility(View.VISIBLE);
        panelView.setVisibility(View.VISIBLE);
        animateIn(panelView);
    }

    /** The panel's controls come with a pause and go with play. */
    public void setControlsVisible(boolean visible) {
        // The pending hideRunnable is cancelled whether the controls show or hide.
        handler.removeCallbacks(hideRunnable);
        seekPreview.setVisibility(View.INVISIBLE);
        if (visible) {
            ui.showDetails(null);
            // The seek bar is synced to the current music volume each time the controls show.
            volumeSeek.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            animateIn(panelView);
        }
        panelShade.setVisibility(visible ? View.VISIBLE : View.GONE);
        panelView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void hideIptvOverlay() {
        iptvOverlay.setVisibility(View.GONE);
    }

    /** Channel, the programme on now and the next one (from playerEpg), and the clock. */
    public void refreshInfoBanner() {
        // Needs a channel list and channelIndex in range.
        JSONObject channel = getChannels().optJSONObject(channelIndex);
        StringBuilder text = new StringBuilder(channel.optString("num") + "  " + channel.optString("name"));
        text.append("     ").append(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date()));
        JSONArray epg = channel.optJSONArray("epg");
        long now = System.currentTimeMillis();
        // Read in array order: shows already ended are skipped, one already started is labelled
        // Now, and the loop stops after the first that starts later. Example: at 10:30 with shows
        // 9-10, 10-11 and 11-12 the banner gets Now for 10-11 and Next for 11-12.
        for (int i = 0; epg != null && i < epg.length(); i++) {
            JSONObject show = epg.optJSONObject(i);
            if (show.optLong("end") > now) {
                text.append(show.optLong("start") <= now ? "\nNow: " : "\nNext: ").append(show.optString("title"));
                if (show.optLong("start") > now) break;
            }
        }
        infoBanner.setText(text);
    }

    public void animateIn(View view) {
        view.setAlpha(0.0f);
        // Starts 16 dp lower and transparent, then slides up and fades in over 250 ms.
        view.setTranslationY(ui.dpToPx(16.0f));
        view.animate().alpha(1.0f).translationY(0.0f).setDuration(250).start();
    }

    public void showOsd(String text) {
        // The volume label is reused for any short text; each call restarts the 1.5 s hide.
        volumePercentLabel.setText(text);
        volumePercentLabel.setVisibility(View.VISIBLE);
        handler.removeCallbacks(hideLabelTask);
        handler.postDelayed(hideLabelTask, 1500);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int code = event.getKeyCode();
        if (code == KeyEvent.KEYCODE_DPAD_LEFT || code == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // A held arrow repeats at the app's own pace (PlayerTickTask): the system's repeats are
            // dropped, and releasing the key, an up event with a duration, ends the loop.
            if (event.getRepeatCount() > 0) {
                if (repeatKeyCode == 0) {
                    repeatKeyCode = code;
                    // Posted only once per hold, since repeatKeyCode stays set until the key is
                    // released.
                    handler.post(new PlayerTickTask(this, 2));
                }
                return true;
            }
            if (event.getAction() == KeyEvent.ACTION_UP && event.getEventTime() > event.getDownTime()) repeatKeyCode = 0;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int code, KeyEvent event) {
        // Before a payload arrives every key gets the default handling.
        if (config == null) return super.onKeyDown(code, event);
        if (config.optBoolean("iptv") && getChannels() != null) {
            int count = getChannels().length();
            if (code >= KeyEvent.KEYCODE_0 && code <= KeyEvent.KEYCODE_9) {
                // Digits build a channel number, tuned 2 s after the last one (PlayerTask 9).
                channelInput += (char) ('0' + code - KeyEvent.KEYCODE_0);
                channelInputView.setText(channelInput);
                channelInputView.setVisibility(View.VISIBLE);
                handler.removeCallbacks(channelNumberTask);
                handler.postDelayed(channelNumberTask, 2000);
                return true;
            }
            // While the channel list is shown, its rows take the D-pad's up and down.
            if ((code == KeyEvent.KEYCODE_DPAD_UP || code == KeyEvent.KEYCODE_DPAD_DOWN) && channelListView.getVisibility() == View.VISIBLE) {
                return super.onKeyDown(code, event);
            }
            if (code == KeyEvent.KEYCODE_DPAD_UP || code == KeyEvent.KEYCODE_CHANNEL_UP) {
                // Up wraps from the last channel to 0.
                playChannel((channelIndex + 1) % count);
                return true;
            }
            if (code == KeyEvent.KEYCODE_DPAD_DOWN || code == KeyEvent.KEYCODE_CHANNEL_DOWN) {
                // count is added before the modulo so index 0 goes to count - 1 rather than a
                // negative index: with 5 channels, 0 goes to 4.
                playChannel((channelIndex + count - 1) % count);
                return true;
            }
            if (code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER || code == KeyEvent.KEYCODE_DPAD_LEFT) {
                channelListView.setVisibility(View.VISIBLE);
                ((LinearLayout) channelListView.getChildAt(0)).getChildAt(channelIndex).requestFocus();
                return true;
            }
            return super.onKeyDown(code, event);
        }
        if (code == KeyEvent.KEYCODE_MENU || code == KeyEvent.KEYCODE_INFO) {
            showOverlay();
            panelView.requestFocus();
            return true;
        }
        // Keys the focused controls left alone: arrows seek 10 s, OK pauses or plays.
        if (player != null && panelView.getVisibility() != View.VISIBLE) {
            if (code == KeyEvent.KEYCODE_DPAD_LEFT || code == KeyEvent.KEYCODE_DPAD_RIGHT) {
                long step = code == KeyEvent.KEYCODE_DPAD_LEFT ? -10000 : 10000;
                // The target is clamped at 0, so seeking back near the start lands on 0.
                player.seek(5, Math.max(0, player.x() + step));
                playerView.f(false);
                return true;
            }
            if (code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER) {
                player.S(!player.f());
                return true;
            }
        }
        return super.onKeyDown(code, event);
    }

    @Override
    public void onBackPressed() {
        // Back closes the topmost shown layer first: the channel list, then the panel, and only
        // then the activity.
        if (channelListView != null && channelListView.getVisibility() == View.VISIBLE) {
            channelListView.setVisibility(View.GONE);
        } else if (panelView.getVisibility() == View.VISIBLE) {
            panelView.setVisibility(View.GONE);
            panelShade.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving for elsewhere pauses; a closing player is released in onDestroy.
        if (player != null && !isFinishing()) player.S(false);
    }

    /** The outcome for the page (MainActivity, request 77). */
    @Override
    public void finish() {
        Intent result = new Intent();
        result.putExtra("action", pendingAction);
        // next is true for a user next or an auto next, and autoNext tells which; a null action
        // becomes "" in MainActivity.onActivityResult.
        result.putExtra("next", playNext || autoNextRequested);
        result.putExtra("autoNext", autoNextRequested);
        result.putExtra("ended", exitRequested);
        setResult(RESULT_OK, result);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // released is set before teardown, and removeCallbacksAndMessages(null) drops every
        // pending task on this handler, the exit timeout included.
        released = true;
        handler.removeCallbacksAndMessages(null);
        // The stop report reads currentPosition, so it has to run before player is cleared below.
        if (config != null && playbackStarted) reportEvent(this, "/Stopped", null);
        // A stream the server converts has its encoding stopped.
        if (config != null && serverTranscode) {
            // Sent through WebCallbackTask kind 3 on its own thread, with device, session and
            // token in the query string.
            new Thread(new WebCallbackTask(3, config.optString("server"), "/Videos/ActiveEncodings?DeviceId="
                    + config.optString("deviceId") + "&PlaySessionId=" + config.optString("playSessionId") + "&api_key=" + config.optString("token"))).start();
        }
        if (player != null) player.M();
        if (preloadPlayer != null) preloadPlayer.M();
        player = null;
        preloadPlayer = null;
        // Cleared only if no newer player has replaced this reference.
        if (current != null && current.get() == this) current = null;
    }
}
