// Stands in for media3 ExoPlayer: opens the item's url, reports what it declares, and keeps a clock instead of rendering.
package A;

// The stand-in device decodes avc1, hvc1/hev1 video and mp4a audio; it cannot decode ac-3, ec-3 or dts.
// Tracks come from an HLS master playlist's CODECS (RESOLUTION for the video size), else from the
// response's Content-Type (video/* or audio/*). An HLS playlist with #EXT-X-ENDLIST lasts the sum of its
// #EXTINF; any other media has an unknown duration (C.TIME_UNSET) and never ends.

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.media3.exoplayer.hls.HlsMediaSource;

import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class J implements playback.PlaybackSession {
    /** Codec (or Content-Type), mime, track type; the first DECODABLE rows are what the device decodes. */
    static final String[][] FORMATS = {{"avc1", "video/avc", "2"}, {"hvc1", "video/hevc", "2"}, {"hev1", "video/hevc", "2"},
            {"mp4a", "audio/mp4a-latm", "1"}, {"ac-3", "audio/ac3", "1"}, {"ec-3", "audio/eac3", "1"}, {"dts", "audio/vnd.dts", "1"}};
    static final int DECODABLE = 4;

    public final Listeners l = new Listeners();
    public r.r_2 O;
    public r.r_2 P;
    public boolean playWhenReady;
    public float volume = 1f;
    final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable endCheck = this::end;
    N.j_2 params = new N.j_2(null);
    K.a_2 source;
    int state = 1;
    boolean playing;
    boolean released;
    long duration = -9223372036854775807L;
    long position;
    long since;

    public static final class Listeners extends ArrayList<r.O_2> {
        public void a(r.O_2 listener) {
            add(listener);
        }
    }

    public N.j_2 G() {
        return params;
    }

    public void U(N.j_2 parameters) {
        params = parameters;
    }

    public void c0() {
    }

    public void Q(List mediaSources, int startIndex, long startPositionMs, boolean resetPosition) {
        source = (K.a_2) mediaSources.get(0);
        position = Math.max(0, startPositionMs);
    }

    /** Prepares: reads the media on a background thread, then reports tracks and READY, or the error. */
    public void L() {
        K.a_2 media = source;
        setState(2);
        new Thread(() -> {
            try {
                r.d0_2 tracks = read(media);
                handler.post(() -> {
                    if (released) {
                        return;
                    }
                    each(o -> o.x(tracks));
                    setState(3);
                    update();
                });
            } catch (Exception e) {
                r.K_2 error = e instanceof r.K_2 ? (r.K_2) e : new r.K_2(e, 2000);
                handler.post(() -> {
                    each(o -> o.F(error));
                    setState(1);
                });
            }
        }).start();
    }

    public void M() {
        released = true;
        playing = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void S(boolean play) {
        playWhenReady = play;
        update();
    }

    @Override
    public void play() {
        S(true);
    }

    @Override
    public void seek(int command, long positionMs) {
        position = Math.max(0, positionMs);
        since = SystemClock.elapsedRealtime();
        if (state == 4) {
            setState(3);
        }
        update();
    }

    @Override
    public boolean hasCommand(int command) {
        return true;
    }

    public void W(float volume) {
        this.volume = volume;
    }

    public int E() {
        return state;
    }

    public long C() {
        return duration;
    }

    public long x() {
        long p = playing ? position + SystemClock.elapsedRealtime() - since : position;
        return duration >= 0 ? Math.min(p, duration) : p;
    }

    public boolean f() {
        return playing;
    }

    void each(Consumer<r.O_2> call) {
        for (r.O_2 o : new ArrayList<>(l)) {
            if (!released) {
                call.accept(o);
            }
        }
    }

    /** The new state, playing included, is in place before any listener hears of it. */
    void setState(int s) {
        if (state != s) {
            state = s;
            boolean changed = apply();
            boolean now = playing;
            each(o -> o.f(s));
            if (changed) {
                each(o -> o.G(now));
            }
        }
    }

    void update() {
        if (apply()) {
            boolean now = playing;
            each(o -> o.G(now));
        }
    }

    /** Plays while ready with play-when-ready, and schedules the end of a known duration; true when playing changed. */
    boolean apply() {
        boolean now = playWhenReady && state == 3 && !released;
        boolean changed = now != playing;
        handler.removeCallbacks(endCheck);
        if (changed) {
            position = x();
            since = SystemClock.elapsedRealtime();
            playing = now;
        }
        if (playing && duration >= 0) {
            handler.postDelayed(endCheck, Math.max(0, duration - x()));
        }
        return changed;
    }

    void end() {
        if (x() >= duration) {
            setState(4);
        }
        update();
    }

    /** Opens the media (a master playlist: its first variant too) and returns the tracks it declares. */
    r.d0_2 read(K.a_2 media) throws Exception {
        String url = media.item.b.a.toString();
        String[] type = new String[1];
        InputStream in = media.source.a(url, type);
        List<r.c0_2> groups = new ArrayList<>();
        if (!(media instanceof HlsMediaSource)) {
            in.close();
            track(groups, type[0] == null ? "" : type[0].split(";")[0].trim(), null);
            return new r.d0_2(groups);
        }
        String text = text(in);
        Matcher variant = Pattern.compile("#EXT-X-STREAM-INF:(.*)\\s+([^#\\s]\\S*)").matcher(text);
        if (variant.find()) {
            for (String codec : attr(variant.group(1), "CODECS").split(",")) {
                track(groups, codec.trim(), attr(variant.group(1), "RESOLUTION"));
            }
            text = text(media.source.a(URI.create(url).resolve(variant.group(2)).toString(), type));
        }
        if (text.contains("#EXT-X-ENDLIST")) {
            double seconds = 0;
            for (Matcher inf = Pattern.compile("#EXTINF:([\\d.]+)").matcher(text); inf.find(); ) {
                seconds += Double.parseDouble(inf.group(1));
            }
            duration = Math.round(seconds * 1000);
        }
        return new r.d0_2(groups);
    }

    /** Adds the track a codec or Content-Type declares; a decodable codec's format (size from res) becomes O or P. */
    void track(List<r.c0_2> groups, String codec, String res) {
        int type = codec.startsWith("video/") ? 2 : codec.startsWith("audio/") ? 1 : 0;
        String mime = null;
        boolean supported = true;
        for (int k = 0; k < FORMATS.length; k++) {
            if (codec.startsWith(FORMATS[k][0]) || codec.equals(FORMATS[k][1])) {
                mime = FORMATS[k][1];
                type = Integer.parseInt(FORMATS[k][2]);
                supported = k < DECODABLE;
            }
        }
        if (type == 0) {
            return;
        }
        groups.add(new r.c0_2(new r.b0_2(type), supported));
        if (supported && res != null && mime != null) {
            String[] size = res.split("x");
            if (type == 1) {
                P = new r.r_2(mime, -1, -1);
            } else {
                O = size.length == 2 ? new r.r_2(mime, Integer.parseInt(size[0]), Integer.parseInt(size[1])) : new r.r_2(mime, -1, -1);
            }
        }
    }

    static String attr(String attributes, String name) {
        Matcher m = Pattern.compile("(?:^|,)" + name + "=(\"[^\"]*\"|[^,]*)").matcher(attributes);
        return m.find() ? m.group(1).replace("\"", "").trim() : "";
    }

    static String text(InputStream in) throws java.io.IOException {
        try (InputStream s = in) {
            return new String(s.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
