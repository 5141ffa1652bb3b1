/*
 * Plays a list of JSON-described stream sources for the web page hosted by MainActivity, one
 * source at a time. preparePlayer reads the entry at sourceIndex, builds a new player with fixed
 * buffer values and a video size limit, and attaches a WebPlayerListener. That listener records
 * each error in lastError, increments sourceIndex and passes this controller to a task run on the
 * UI thread. When sources is null or sourceIndex is past the end, the page's pvFail hook is called
 * with lastError instead. playerView must be set before preparePlayer runs, and releasePlayer
 * detaches and hides that view.
 */
package app.player;

import A.u0_2;

import E0.Y_2;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.ui.PlayerView;

import com.bookoo.flix.MainActivity;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NativePlayerController {
	public final MainActivity activity;
	public final FrameLayout container;
	public PlayerView playerView;
	public A.J player;
	public final WebView webView;
	public JSONArray sources;
	public int sourceIndex;
	public String lastError = "";
	public String currentId;

	public NativePlayerController(MainActivity activity, FrameLayout frameLayout, WebView webView) {
		this.activity = activity;
		this.container = frameLayout;
		this.webView = webView;
	}

	public final void preparePlayer() {
		JSONArray jSONArray = this.sources;
		// When either check fails, the method goes to the pvFail call at the end; with two sources
		// and sourceIndex 2, for example, no player is built.
		if (jSONArray != null && this.sourceIndex < jSONArray.length()) {
			JSONObject source = this.sources.optJSONObject(this.sourceIndex);
			k0.e_2 dataSourceFactory = new k0.e_2(1);
			// The user agent comes from the source's "ua" key, falling back to "Mozilla/5.0" when
			// the key is missing.
			dataSourceFactory.l = source.optString("ua", "Mozilla/5.0");
			dataSourceFactory.j = true;
			dataSourceFactory.h = 8000;
			dataSourceFactory.i = 10000;
			MainActivity mainActivity = this.activity;
			A.m_2 renderersFactory = new A.m_2(mainActivity);
			renderersFactory.d = true;
			renderersFactory.c = 1;
			A.J player = this.player;
			// Any existing player is handled here because the field is overwritten with the new
			// build below.
			if (player != null) {
				player.M();
			}
			A.s_2 playerBuilder = new A.s_2(mainActivity, renderersFactory);
			A.k_2.a(250, 0, "bufferForPlaybackMs", "0");
			A.k_2.a(1000, 0, "bufferForPlaybackAfterRebufferMs", "0");
			A.k_2.a(2000, 250, "minBufferMs", "bufferForPlaybackMs");
			A.k_2.a(2000, 1000, "minBufferMs", "bufferForPlaybackAfterRebufferMs");
			A.k_2.a(15000, 2000, "maxBufferMs", "minBufferMs");
			O.e_2 allocator = new O.e_2();
			// The values 2000, 15000, 250 and 1000 match those paired with minBufferMs,
			// maxBufferMs, bufferForPlaybackMs and bufferForPlaybackAfterRebufferMs in the calls
			// above.
			playerBuilder.b(new A.k_2(allocator, 2000, 15000, 250, 1000, false));
			A.J build = playerBuilder.a();
			this.player = build;
			N.j_2 parameters = build.G();
			N.i_2 parametersBuilder = new N.i_2(parameters);
			// Cap video at 854x480
			parametersBuilder.a = 854;
			parametersBuilder.b = 480;
			build.U(new N.j_2(parametersBuilder));
			String url = source.optString("u");
			A.J player2 = this.player;
			K.a_2 mediaSource;
			// Only a "t" of exactly "hls" takes the HLS path with an explicit MPEG-URL MIME type;
			// any other value, including a missing key, builds the other source type from the
			// plain URL.
			if ("hls".equals(source.optString("t"))) {
				HlsMediaSource.Factory mediaSourceFactory = new HlsMediaSource.Factory(dataSourceFactory);
				Q.u_2 clippingBuilder = new Q.u_2();
				List emptyList = Collections.emptyList();
				Y_2 emptyMap = Y_2.l;
				r.w_2 liveBuilder = new r.w_2();
				r.z_2 requestMetadata = r.z_2.a;
				Uri uri = Uri.parse(url);
				r.y_2 localConfiguration = uri != null ? new r.y_2(uri, "application/x-mpegURL", null, emptyList, null, emptyMap, -9223372036854775807L) : null;
				mediaSource = mediaSourceFactory.b(new r.C_2("", new r.v_2(clippingBuilder), localConfiguration, new r.x_2(liveBuilder), r.F_2.y, requestMetadata));
			} else {
				Q.o_2 extractorsFactory = new Q.o_2();
				A.w_2 extractorsFactoryProvider = new A.w_2(14, extractorsFactory);
				u0_2 loadErrorPolicy = new u0_2(11);
				r.C_2 mediaItem = r.C_2.a(url);
				D.h_2 drmSessionManagerProvider = D.j_2.a;
				mediaSource = new K.Q_2(mediaItem, dataSourceFactory, extractorsFactoryProvider, drmSessionManagerProvider, loadErrorPolicy, 1048576);
			}
			player2.c0();
			List mediaSources = Collections.singletonList(mediaSource);
			player2.c0();
			player2.c0();
			player2.Q(mediaSources, -1, -9223372036854775807L, true);
			A.J player3 = this.player;
			// Each call adds a new listener, attached to the player just built.
			WebPlayerListener webPlayerListener = new WebPlayerListener(this);
			player3.l.a(webPlayerListener);
			this.playerView.setPlayer(this.player);
			// The view starts fully transparent, and WebPlayerListener fades it in only once
			// playback reports playing.
			this.playerView.setAlpha(0.0f);
			this.player.S(true);
			this.player.L();
			return;
		}
		// JSONObject.quote makes lastError a valid JavaScript string literal, with quotes and
		// backslashes escaped.
		MainActivity.runJs("window.pvFail&&pvFail(" + JSONObject.quote(this.lastError) + ")");
	}

	public final void releasePlayer() {
		A.J player = this.player;
		if (player != null) {
			player.M();
			this.player = null;
		}
		PlayerView playerView = this.playerView;
		if (playerView != null) {
			playerView.setPlayer(null);
			this.playerView.setVisibility(View.GONE);
		}
		// Clearing lastError keeps an old message from reaching a later pvFail call.
		this.lastError = "";
	}
}
