/*
 * Handles playback callbacks for PlayerActivity. It turns a numeric error code into a name for
 * showPlaybackError, and it animates the play/pause icon and shows or hides the controls when
 * playing changes. It also marks the first start and the end of playback on state changes, and
 * checks whether the tracks found can be played. Most branches read the activity's config JSON,
 * whose "iptv" flag skips the icon and controls handling and lets state 3 hide the channel
 * overlay. It reads and writes fields shared with the activity, such as playbackStarted,
 * exitRequested and serverTranscode.
 */
package app.player;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.ui.PlayerView;

import com.bookoo.flix.PlayerActivity;
import com.bookoo.flix.R;

import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import r.K_2;
import r.O_2;
import r.c0_2;
import r.d0_2;
import r.r_2;

public final class PlayerEventListener implements O_2 {
	public final PlayerActivity activity;

	public PlayerEventListener(PlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void F(K_2 error) {
		// Codes are grouped by thousands, and the nested switches try each group in turn; 7000 and
		// 7001 are matched in the outer switch. An unlisted code such as 2500 reaches the
		// innermost default and becomes "invalid error code", while any code of 1000000 or more
		// becomes "custom error code".
		int errorCode = error.h;
		String str;
		switch (errorCode) {
			case 1000:
				str = "ERROR_CODE_UNSPECIFIED";
				break;
			case 1001:
				str = "ERROR_CODE_REMOTE_ERROR";
				break;
			case 1002:
				str = "ERROR_CODE_BEHIND_LIVE_WINDOW";
				break;
			case 1003:
				str = "ERROR_CODE_TIMEOUT";
				break;
			case 1004:
				str = "ERROR_CODE_FAILED_RUNTIME_CHECK";
				break;
			default:
				switch (errorCode) {
					case 2000:
						str = "ERROR_CODE_IO_UNSPECIFIED";
						break;
					case 2001:
						str = "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED";
						break;
					case 2002:
						str = "ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT";
						break;
					case 2003:
						str = "ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE";
						break;
					case 2004:
						str = "ERROR_CODE_IO_BAD_HTTP_STATUS";
						break;
					case 2005:
						str = "ERROR_CODE_IO_FILE_NOT_FOUND";
						break;
					case 2006:
						str = "ERROR_CODE_IO_NO_PERMISSION";
						break;
					case 2007:
						str = "ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED";
						break;
					case 2008:
						str = "ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE";
						break;
					default:
						switch (errorCode) {
							case 3001:
								str = "ERROR_CODE_PARSING_CONTAINER_MALFORMED";
								break;
							case 3002:
								str = "ERROR_CODE_PARSING_MANIFEST_MALFORMED";
								break;
							case 3003:
								str = "ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED";
								break;
							case 3004:
								str = "ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED";
								break;
							default:
								switch (errorCode) {
									case 4001:
										str = "ERROR_CODE_DECODER_INIT_FAILED";
										break;
									case 4002:
										str = "ERROR_CODE_DECODER_QUERY_FAILED";
										break;
									case 4003:
										str = "ERROR_CODE_DECODING_FAILED";
										break;
									case 4004:
										str = "ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES";
										break;
									case 4005:
										str = "ERROR_CODE_DECODING_FORMAT_UNSUPPORTED";
										break;
									default:
										switch (errorCode) {
											case 5001:
												str = "ERROR_CODE_AUDIO_TRACK_INIT_FAILED";
												break;
											case 5002:
												str = "ERROR_CODE_AUDIO_TRACK_WRITE_FAILED";
												break;
											case 5003:
												str = "ERROR_CODE_AUDIO_TRACK_OFFLOAD_WRITE_FAILED";
												break;
											case 5004:
												str = "ERROR_CODE_AUDIO_TRACK_OFFLOAD_INIT_FAILED";
												break;
											default:
												switch (errorCode) {
													case 6000:
														str = "ERROR_CODE_DRM_UNSPECIFIED";
														break;
													case 6001:
														str = "ERROR_CODE_DRM_SCHEME_UNSUPPORTED";
														break;
													case 6002:
														str = "ERROR_CODE_DRM_PROVISIONING_FAILED";
														break;
													case 6003:
														str = "ERROR_CODE_DRM_CONTENT_ERROR";
														break;
													case 6004:
														str = "ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED";
														break;
													case 6005:
														str = "ERROR_CODE_DRM_DISALLOWED_OPERATION";
														break;
													case 6006:
														str = "ERROR_CODE_DRM_SYSTEM_ERROR";
														break;
													case 6007:
														str = "ERROR_CODE_DRM_DEVICE_REVOKED";
														break;
													case 6008:
														str = "ERROR_CODE_DRM_LICENSE_EXPIRED";
														break;
													default:
														str = errorCode >= 1000000 ? "custom error code" : "invalid error code";
														break;
												}
										}
								}
						}
				}
				break;
			case 7000:
				str = "ERROR_CODE_VIDEO_FRAME_PROCESSOR_INIT_FAILED";
				break;
			case 7001:
				str = "ERROR_CODE_VIDEO_FRAME_PROCESSING_FAILED";
				break;
		}
		PlayerActivity.showPlaybackError(this.activity, str);
	}

	@Override
	public final void G(boolean isPlaying) {
		PlayerActivity activity = this.activity;
		// Pause and unpause are reported only after playbackStarted is set, so toggles before the
		// first start send nothing.
		if (activity.playbackStarted) {
			PlayerActivity.reportEvent(activity, "/Progress", isPlaying ? "Unpause" : "Pause");
		}
		JSONObject config = activity.config;
		// A null config is treated like a non-IPTV config here.
		if (config == null || !config.optBoolean("iptv")) {
			TextView textView = activity.playPauseIcon;
			if (textView != null) {
				// The icon shows ▶ when playing starts and ❚❚ when it stops. It then grows from
				// 0.7 to 1.15 while fading out, over 450 ms after a 250 ms delay.
				textView.setText(isPlaying ? "▶" : "❚❚");
				activity.playPauseIcon.animate().cancel();
				activity.playPauseIcon.setScaleX(0.7f);
				activity.playPauseIcon.setScaleY(0.7f);
				activity.playPauseIcon.setAlpha(1.0f);
				activity.playPauseIcon.animate().scaleX(1.15f).scaleY(1.15f).alpha(0.0f).setStartDelay(250L).setDuration(450L).start();
			}
			if (!isPlaying) {
				A.J player = activity.player;
				// When not playing, the controls and end time appear only if the player is in
				// state 3; otherwise the method returns right after the icon animation.
				if (player == null || player.E() != 3) {
					return;
				}
				PlayerView playerView = activity.playerView;
				playerView.f(playerView.e());
				activity.setControlsVisible(true);
				A.J player2 = activity.player;
				if (player2 != null && activity.endsAtLabel != null) {
					// The difference of the two player values is added to the current time. A
					// difference of 600000 at 20:00 shows "Ends at 20:10" in the device's time
					// format, and zero or less leaves the label as it was.
					long duration = player2.C() - activity.player.x();
					if (duration > 0) {
						activity.endsAtLabel.setText("Ends at " + DateFormat.getTimeFormat(activity).format(new Date(System.currentTimeMillis() + duration)));
						activity.endsAtLabel.setVisibility(View.VISIBLE);
					}
				}
				// When the layout has a play/pause button, focus moves to it.
				View playPauseButton = activity.playerView.findViewById(R.id.exo_play_pause);
				if (playPauseButton != null) {
					playPauseButton.requestFocus();
					return;
				}
				return;
			}
			y0.q_2 controller = activity.playerView.j;
			if (controller != null) {
				controller.g();
			}
			activity.setControlsVisible(false);
			// This path expects endsAtLabel to be set, since it is used without the null check
			// made above.
			activity.endsAtLabel.setVisibility(View.GONE);
		}
	}

	@Override
	public final void f(int state) {
		PlayerActivity activity = this.activity;
		// Only the first entry into state 3 counts as the start; playbackStarted stays set, so
		// later entries into state 3 report nothing.
		if (state == 3 && !activity.playbackStarted) {
			activity.playbackStarted = true;
			String formats = "";
			PlayerActivity.reportEvent(activity, "", null);
			if (!activity.config.optBoolean("iptv") && activity.config.optBoolean("stats")) {
				// tClick is compared with System.currentTimeMillis, so it is an epoch millisecond
				// time; 0 or a missing key prints 0.0s, and a tClick 2340 ms ago prints "Started
				// in 2.3s".
				long clickTime = activity.config.optLong("tClick");
				try {
					A.J player = activity.player;
					player.c0();
					r_2 videoFormat = player.O;
					A.J player2 = activity.player;
					player2.c0();
					r_2 audioFormat = player2.P;
					// Either part is left out when its format is null, and any exception while
					// reading the formats leaves formats empty so the label still shows.
					formats = (videoFormat != null ? videoFormat.r_3 + "x" + videoFormat.s + " " + videoFormat.m.replace("video/", "") : "")
							+ (audioFormat != null ? " · " + audioFormat.m.replace("audio/", "") : "");
				} catch (Exception ignored) {
				}
				activity.startedInLabel.setText(String.format(Locale.US, "Started in %.1fs · %s · %s", Double.valueOf(clickTime > 0 ? (System.currentTimeMillis() - clickTime) / 1000.0d : 0.0d), activity.serverTranscode ? "Converted by server" : "Direct", formats));
				activity.startedInLabel.setVisibility(View.VISIBLE);
				activity.handler.postDelayed(new PlayerTask(activity, 5), 8000L);
			}
		}
		// In IPTV mode, state 3 with a visible overlay hides the overlay. Otherwise only state 4
		// acts, setting exitRequested before finishing the activity.
		if (state != 3 || !activity.config.optBoolean("iptv") || activity.iptvOverlay == null || activity.iptvOverlay.getVisibility() != View.VISIBLE) {
			if (state != 4) {
				return;
			}
			activity.exitRequested = true;
			activity.finish();
			return;
		}
		activity.hideIptvOverlay();
	}

	@Override
	public final void x(d0_2 tracks) {
		PlayerActivity activity = this.activity;
		// With server transcoding, the track check is skipped entirely.
		if (activity.serverTranscode) {
			return;
		}
		boolean hasVideo = false;
		boolean videoSupported = false;
		boolean hasAudio = false;
		boolean audioSupported = false;
		// A track type counts as supported if b() is true for any one of its entries, so one
		// playable audio entry among several is enough.
		for (int i = 0; i < tracks.a.size(); i++) {
			c0_2 entry = (c0_2) tracks.a.get(i);
			// Track type 1 is audio, 2 is video
			if (entry.b.c == 1) {
				hasAudio = true;
				if (entry.b()) {
					audioSupported = true;
				}
			}
			if (entry.b.c == 2) {
				hasVideo = true;
				if (entry.b()) {
					videoSupported = true;
				}
			}
		}
		JSONObject config = activity.config;
		// Items whose itemId starts with "tv:" fail only on unsupported video; unsupported audio
		// just shows a toast and returns.
		if (config != null && config.optString("itemId").startsWith("tv:")) {
			if (hasVideo && !videoSupported) {
				PlayerActivity.showPlaybackError(activity, "video format");
				return;
			} else if (!hasAudio || audioSupported) {
				return;
			} else {
				Toast.makeText(activity, "This channel's sound format isn't supported on this box", Toast.LENGTH_LONG).show();
				return;
			}
		}
		// For other items, failing either kind is an error: audio unsupported with video fine
		// gives "audio format", and both unsupported gives "video format".
		if ((hasAudio && !audioSupported) || (hasVideo && !videoSupported)) {
			String str = "video format";
			// The message names video unless video is supported or absent.
			if (!hasVideo || videoSupported) {
				str = "audio format";
			}
			PlayerActivity.showPlaybackError(activity, str);
		}
	}
}
