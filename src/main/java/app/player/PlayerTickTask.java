/*
 * Repeating callbacks for a PlayerActivity, chosen by the action code, that reschedule themselves
 * on the activity's handler. Action 0 refreshes the info banner every 15 s while the banner is
 * visible. Action 1 is a 500 ms playback tick: it shows or hides the skip button, opens the
 * next-episode panel with a 10 s countdown, and reports progress every 20 ticks. Other codes
 * replay a held key every 120 ms. The banner and key loops stop once their condition fails; the
 * playback tick keeps rescheduling even with no active player.
 */
package app.player;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bookoo.flix.PlayerActivity;

import org.json.JSONObject;

public final class PlayerTickTask implements Runnable {
    public final int action;
    public final PlayerActivity player;

    public PlayerTickTask(PlayerActivity playerActivity, int i) {
        this.action = i;
        this.player = playerActivity;
    }

    @Override
    public final void run() {
        PlayerActivity player = this.player;
        switch (this.action) {
            case 0:
                View view = player.infoBanner;
                if (view != null && view.getVisibility() == View.VISIBLE) {
                    player.refreshInfoBanner();
                    // Posting this same instance again keeps a single loop running. Once the
                    // banner is hidden the loop ends, and it has to be posted again to start.
                    player.handler.postDelayed(this, 15000);
                    return;
                }
                return;
            case 1:
                A.J activePlayer = player.player;
                Handler handler = player.handler;
                if (activePlayer != null) {
                    long position = player.currentPosition();
                    boolean showSkip = true;
                    long introEnd = player.introEndMs;
                    // The intro window ends 2 s before introEndMs: with a start of 5000 and an end
                    // of 65000, positions 5000 to 62999 count as intro.
                    boolean inIntro = introEnd > 0 && position >= player.introStartMs && position < introEnd - 2000;
                    long creditsStart = player.creditsStartMs;
                    // The credits window applies only when there is no next episode, and it ends 3
                    // s before durMs.
                    boolean inCredits = !player.config.optBoolean("hasNext") && creditsStart > 0 && position >= creditsStart && position < player.config.optLong("durMs") - 3000;
                    if (!inIntro && !inCredits) {
                        showSkip = false;
                    }
                    // The intro wins: skipCredits is true only inside the credits and outside the
                    // intro. PlaybackClickListener reads it to choose between finishing and
                    // seeking.
                    player.skipCredits = !inIntro && inCredits;
                    if (showSkip) {
                        // The label and the entry animation are set only when the button changes
                        // to visible, so it is not animated again on every tick.
                        if (player.skipButton.getVisibility() != View.VISIBLE) {
                            player.skipButton.setText(player.skipCredits ? "Skip Credits  ⏭" : "Skip Intro  ⏭");
                            player.skipButton.setVisibility(View.VISIBLE);
                            player.animateIn(player.skipButton);
                        }
                    } else if (player.skipButton.getVisibility() == View.VISIBLE) {
                        player.skipButton.setVisibility(View.GONE);
                    }
                    long durationMs = player.config.optLong("durMs");
                    long nextAt = player.creditsStartMs;
                    // With no credits marker, items longer than 5 minutes trigger 30 s before the
                    // end: 1,800,000 ms gives 1,770,000. Shorter items get 0, and the panel never
                    // opens.
                    if (nextAt <= 0) {
                        nextAt = durationMs > 300000 ? durationMs - 30000 : 0;
                    }
                    // A saved "watch" choice moves the trigger to 8 s before the end, replacing
                    // the credits marker.
                    if ("watch".equals(player.prefs.getString("credits", ""))) {
                        if (durationMs > 0) {
                            nextAt = durationMs - 8000;
                        }
                    }
                    // nextShown makes the panel build only once per playback. watchCredits stops
                    // it after the viewer chose to watch the credits.
                    if (player.config.optBoolean("hasNext") && nextAt > 0 && position >= nextAt && !player.watchCredits && !player.nextShown) {
                        JSONObject nextInfo = player.config.optJSONObject("nextInfo");
                        player.nextShown = true;
                        // The panel is cleared and rebuilt in order: artwork and title if nextInfo
                        // is present, then a row with a progress ring and countdown text, then a
                        // row with the Play now and Watch credits buttons.
                        player.nextPanel.removeAllViews();
                        player.nextPanel.setOrientation(LinearLayout.VERTICAL);
                        player.nextPanel.setPadding(player.ui.dpToPx(18.0f), player.ui.dpToPx(18.0f), player.ui.dpToPx(18.0f), player.ui.dpToPx(18.0f));
                        if (nextInfo != null) {
                            ImageView imageView = new ImageView(player);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            imageView.setBackgroundColor(-14013910);
                            player.nextPanel.addView(imageView, new LinearLayout.LayoutParams(player.ui.dpToPx(340.0f), player.ui.dpToPx(191.0f)));
                            player.ui.loadImage(imageView, nextInfo.optString("img"));
                            TextView titleView = player.ui.createTextView("Next: " + nextInfo.optString("title"), 19.0f, Color.WHITE, true);
                            titleView.setMaxWidth(player.ui.dpToPx(340.0f));
                            titleView.setMaxLines(2);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                            layoutParams.topMargin = player.ui.dpToPx(6.0f);
                            player.nextPanel.addView(titleView, layoutParams);
                        }
                        TextView countdownView = player.ui.createTextView("", 15.0f, -4473925, false);
                        ProgressRingView progressRingView = new ProgressRingView(player);
                        LinearLayout linearLayout = new LinearLayout(player);
                        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(player.ui.dpToPx(30.0f), player.ui.dpToPx(30.0f));
                        layoutParams2.setMarginEnd(player.ui.dpToPx(10.0f));
                        linearLayout.addView(progressRingView, layoutParams2);
                        linearLayout.addView(countdownView);
                        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                        layoutParams3.topMargin = player.ui.dpToPx(6.0f);
                        player.nextPanel.addView(linearLayout, layoutParams3);
                        LinearLayout linearLayout2 = new LinearLayout(player);
                        linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
                        TextView playNowButton = player.ui.createActionButton("▶ Play now", new PlaybackClickListener(player, 1), false);
                        TextView watchCreditsButton = player.ui.createActionButton("Watch credits", new PlaybackClickListener(player, 2), false);
                        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                        layoutParams4.setMarginEnd(player.ui.dpToPx(8.0f));
                        linearLayout2.addView(playNowButton, layoutParams4);
                        linearLayout2.addView(watchCreditsButton, new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
                        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                        layoutParams5.topMargin = player.ui.dpToPx(8.0f);
                        player.nextPanel.addView(linearLayout2, layoutParams5);
                        player.nextPanel.setVisibility(View.VISIBLE);
                        player.animateIn(player.nextPanel);
                        y0.q_2 controller = player.playerView.j;
                        // Play now takes focus unless the player view's controller exists and h()
                        // returns true.
                        if (controller == null || !controller.h()) {
                            playNowButton.requestFocus();
                        }
                        // The countdown receives an absolute deadline, the current time plus 10
                        // 000 ms, along with the text and ring views it works with.
                        handler.post(new NextEpisodeCountdown(player, 10000 + System.currentTimeMillis(), countdownView, progressRingView));
                    }
                    // At 500 ms per tick, every 20th tick comes about 10 s after the last one.
                    int ticks = player.tickCount + 1;
                    player.tickCount = ticks;
                    if (ticks % 20 == 0 && player.player.f()) {
                        PlayerActivity.reportEvent(player, "/Progress", "TimeUpdate");
                    }
                }
                // The tick is rescheduled even when no player exists, so it keeps checking.
                handler.postDelayed(this, 500);
                return;
            default:
                int keyCode = player.repeatKeyCode;
                // A repeatKeyCode of 0 means no key is being repeated, and the loop ends.
                if (keyCode != 0) {
                    long uptimeMillis = SystemClock.uptimeMillis();
                    // Each pass sends a full down and up pair with the same timestamp, so handlers
                    // see a separate press every 120 ms.
                    player.dispatchKeyEvent(new KeyEvent(uptimeMillis, uptimeMillis, KeyEvent.ACTION_DOWN, keyCode, 0));
                    player.dispatchKeyEvent(new KeyEvent(uptimeMillis, uptimeMillis, KeyEvent.ACTION_UP, keyCode, 0));
                    player.handler.postDelayed(this, 120);
                    return;
                }
                return;
        }
    }
}
