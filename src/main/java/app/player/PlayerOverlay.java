/*
 * Builds the paused-playback details panel of a PlayerActivity inside root from a JSON object.
 * showDetails clears root and lays out a heading, title, metadata line, overview, director, four
 * action buttons, a tab row and sectionContainer; each list in details that has entries (chapters
 * needs two) gets a tab from addSectionButton with a RowPopulateTask as its loader, and the first
 * tab is clicked at once. sectionRow and sectionContainer exist only after showDetails has run
 * with non-null details, so addSectionButton and addHorizontalRow depend on that call. Images go
 * through loadImage, with a thread pool and bitmap cache shared by every instance.
 */
package app.player;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import tasks.Task;
import app.playback.PlaybackController;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bookoo.flix.PlayerActivity;
import com.bookoo.flix.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PlayerOverlay {
    /**
     * Static, so all overlays share these four threads for poster downloads.
     */
    public static final ExecutorService imageExecutor = Executors.newFixedThreadPool(4);
    /**
     * Keyed by image URL; loadImage checks it before queuing a download.
     */
    public static final BitmapCache bitmapCache = new BitmapCache(16 * 1024 * 1024);
    public static final Typeface mediumTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
    public final PlayerActivity activity;
    public final LinearLayout root;
    public final PlaybackController playbackControl;
    /**
     * Tab views in the order they were added; showDetails clears this list and clicks index 0.
     */
    public final ArrayList<TextView> sectionViews = new ArrayList<>();
    /**
     * primaryRow and secondaryRow are reset to null by each showDetails call.
     */
    public LinearLayout primaryRow;
    public LinearLayout secondaryRow;
    public LinearLayout sectionRow;
    public LinearLayout sectionContainer;

    public PlayerOverlay(PlayerActivity activity, LinearLayout root, PlaybackController playbackControl) {
        this.activity = activity;
        this.root = root;
        this.playbackControl = playbackControl;
    }

    /**
     * Integer division truncates to whole seconds. Example: 3,725,000 ms is 3725 s and gives
     * 1:02:05; 125,000 ms gives 2:05, with no hour field below 3600 s.
     */
    public static String formatDuration(long ms) {
        long s = ms / 1000;
        return s >= 3600L ? String.format(Locale.US, "%d:%02d:%02d", s / 3600L, (s / 60) % 60, s % 60) : String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }

    /**
     * Adds a tab to sectionRow and records it in sectionViews; sectionRow must already have been
     * built by showDetails.
     */
    public final void addSectionButton(String label, Runnable rowLoader) {
        TextView b = createTextView(label, 16.0f, -4473925, false);
        b.setTypeface(mediumTypeface);
        b.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
        b.setBackgroundResource(R.drawable.B_drdown);
        b.setPadding(dpToPx(14.0f), dpToPx(8.0f), dpToPx(14.0f), dpToPx(10.0f));
        b.setFocusable(true);
        b.setClickable(true);
        // One TabSelectListener receives both the tab's clicks and, through FocusChangeHandler
        // mode 1, its focus changes.
        TabSelectListener tab = new TabSelectListener(this, b, rowLoader);
        b.setOnClickListener(tab);
        b.setOnFocusChangeListener(new FocusChangeHandler(1, tab));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        lp.setMarginEnd(dpToPx(6.0f));
        this.sectionRow.addView(b, lp);
        this.sectionViews.add(b);
    }

    public final void showDetails(JSONObject details) {
        // Old views and tabs are dropped first so that repeated calls do not stack; with null
        // details, root is left empty and keeps its previous background and padding.
        this.root.removeAllViews();
        this.sectionViews.clear();
        this.primaryRow = null;
        this.secondaryRow = null;
        if (details == null) {
            return;
        }
        // The panel's own background is removed and its sides are padded by 56 dp.
        this.root.setBackground(null);
        this.root.setPadding(dpToPx(56.0f), dpToPx(8.0f), dpToPx(56.0f), dpToPx(8.0f));
        TextView label = createTextView("PAUSED", 12.0f, -6645094, true);
        label.setLetterSpacing(0.25f);
        label.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
        this.root.addView(label);
        TextView title = createTextView(details.optString("title"), 34.0f, Color.WHITE, true);
        title.setMaxLines(2);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setMaxWidth(dpToPx(760.0f));
        title.setLineSpacing(0.0f, 1.05f);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        titleParams.topMargin = dpToPx(4.0f);
        this.root.addView(title, titleParams);
        LinearLayout meta = new LinearLayout(activity);
        meta.setOrientation(LinearLayout.HORIZONTAL);
        meta.setGravity(Gravity.CENTER_VERTICAL);
        ArrayList<String> metaParts = new ArrayList<>();
        // optInt and optDouble yield 0 for a missing key, so an absent or zero year, rating or
        // critic score is left out.
        if (details.optInt("year") > 0) {
            metaParts.add(String.valueOf(details.optInt("year")));
        }
        if (details.optDouble("rating", 0.0d) > 0.0d) {
            metaParts.add(String.format(Locale.US, "★ %.1f", details.optDouble("rating")));
        }
        if (details.optInt("critic") > 0) {
            metaParts.add("Critics " + details.optInt("critic") + "%");
        }
        for (int i = 0; i < metaParts.size(); i++) {
            // Only a rating in second place gets the other colour. Example: year 2019 and rating
            // 7.8 give the items 2019 and ★ 7.8, and the second is highlighted; with no year the
            // rating comes first and keeps the plain colour.
            TextView part = createTextView(metaParts.get(i), 15.0f, (i == 1 && metaParts.get(1).startsWith("★")) ? -670440 : -2236963, false);
            part.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
            LinearLayout.LayoutParams partParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            partParams.setMarginEnd(dpToPx(16.0f));
            meta.addView(part, partParams);
        }
        // optString gives an empty string for a missing key, so the length test skips absent
        // fields.
        if (details.optString("rated").length() > 0) {
            TextView rated = createTextView(details.optString("rated"), 12.0f, -1118482, true);
            rated.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
            rated.setBackgroundResource(R.drawable.B_16_box);
            rated.setPadding(dpToPx(7.0f), dpToPx(1.0f), dpToPx(7.0f), dpToPx(2.0f));
            LinearLayout.LayoutParams ratedParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            ratedParams.setMarginEnd(dpToPx(16.0f));
            meta.addView(rated, ratedParams);
        }
        JSONArray genres = details.optJSONArray("genres");
        if (genres != null && genres.length() > 0) {
            StringBuilder g = new StringBuilder();
            // At most three genres are shown, joined with a middle dot: Drama, Crime, Thriller,
            // War gives Drama · Crime · Thriller.
            for (int i = 0; i < Math.min(3, genres.length()); i++) {
                g.append(i > 0 ? " · " : "");
                g.append(genres.optString(i));
            }
            TextView genreText = createTextView(g.toString(), 15.0f, -6645094, false);
            genreText.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
            meta.addView(genreText);
        }
        LinearLayout.LayoutParams metaParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        metaParams.topMargin = dpToPx(8.0f);
        this.root.addView(meta, metaParams);
        if (details.optString("overview").length() > 0) {
            TextView overview = createTextView(details.optString("overview"), 15.0f, -3092272, false);
            overview.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
            overview.setMaxLines(3);
            overview.setEllipsize(TextUtils.TruncateAt.END);
            overview.setMaxWidth(dpToPx(680.0f));
            overview.setLineSpacing(0.0f, 1.25f);
            overview.setFocusable(true);
            overview.setOnClickListener(new ActionClickListener(0, overview));
            overview.setBackgroundResource(R.drawable.comic_yellow);
            overview.setPadding(dpToPx(6.0f), dpToPx(4.0f), dpToPx(6.0f), dpToPx(4.0f));
            LinearLayout.LayoutParams overviewParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            overviewParams.topMargin = dpToPx(10.0f);
            // The negative 6 dp start margin cancels the 6 dp start padding, so the text lines up
            // with the title.
            overviewParams.setMarginStart(-dpToPx(6.0f));
            this.root.addView(overview, overviewParams);
        }
        if (details.optString("director").length() > 0) {
            TextView director = createTextView("Director: " + details.optString("director"), 14.0f, -6645094, false);
            director.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
            LinearLayout.LayoutParams directorParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            directorParams.topMargin = dpToPx(6.0f);
            this.root.addView(director, directorParams);
        }
        LinearLayout actionRow = new LinearLayout(activity);
        actionRow.setOrientation(LinearLayout.HORIZONTAL);
        actionRow.setClipChildren(false);
        actionRow.setClipToPadding(false);
        actionRow.setPadding(0, dpToPx(4.0f), 0, dpToPx(4.0f));
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        buttonParams.setMarginEnd(dpToPx(12.0f));
        // PlayerActionListener modes 0 to 3 go to Resume, the list button, the like button and
        // Start Over, in that order.
        actionRow.addView(createActionButton("▶  Resume", new PlayerActionListener(this, 0), true), buttonParams);
        String listName = details.optString("listName", "My List");
        // The labels show inList and liked as they were when the panel was built; listName
        // defaults to My List.
        View listButton = createActionButton((details.optBoolean("inList") ? "✓  " : "+  ") + listName, null, false);
        listButton.setOnClickListener(new PlayerActionListener(this, 1));
        // Each button gets its own copy of buttonParams, which keeps the 12 dp end margin.
        actionRow.addView(listButton, new LinearLayout.LayoutParams(buttonParams));
        View likeButton = createActionButton(details.optBoolean("liked") ? "♥  Liked" : "♡  Like", null, false);
        likeButton.setOnClickListener(new PlayerActionListener(this, 2));
        actionRow.addView(likeButton, new LinearLayout.LayoutParams(buttonParams));
        actionRow.addView(createActionButton("↺  Start Over", new PlayerActionListener(this, 3), false), new LinearLayout.LayoutParams(buttonParams));
        LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        actionParams.topMargin = dpToPx(18.0f);
        this.root.addView(actionRow, actionParams);
        this.sectionRow = new LinearLayout(activity);
        this.sectionRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams sectionParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        sectionParams.topMargin = dpToPx(26.0f);
        // The negative 14 dp start margin cancels the tabs' 14 dp start padding, so the tab text
        // aligns with the content above.
        sectionParams.setMarginStart(-dpToPx(14.0f));
        this.root.addView(this.sectionRow, sectionParams);
        View divider = new View(activity);
        divider.setBackgroundColor(872415231);
        // A full-width line, 1 dp high, between the tabs and the section content.
        this.root.addView(divider, new LinearLayout.LayoutParams(MATCH_PARENT, dpToPx(1.0f)));
        this.sectionContainer = new LinearLayout(activity);
        this.sectionContainer.setOrientation(LinearLayout.VERTICAL);
        this.sectionContainer.setClipChildren(false);
        this.sectionContainer.setPadding(0, dpToPx(12.0f), 0, dpToPx(6.0f));
        this.root.addView(this.sectionContainer, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        JSONArray cast = details.optJSONArray("cast");
        JSONArray chapters = details.optJSONArray("chapters");
        JSONArray extras = details.optJSONArray("extras");
        JSONArray related = details.optJSONArray("related");
        if (cast != null && cast.length() > 0) {
            // The RowPopulateTask mode, 0 to 3, matches the section: cast, chapters, extras,
            // related.
            addSectionButton("Cast", new RowPopulateTask(this, cast, 0));
        }
        // Chapters need at least two entries; the other lists need only one.
        if (chapters != null && chapters.length() > 1) {
            addSectionButton("Chapters", new RowPopulateTask(this, chapters, 1));
        }
        if (extras != null && extras.length() > 0) {
            addSectionButton("Extras", new RowPopulateTask(this, extras, 2));
        }
        if (related != null && related.length() > 0) {
            addSectionButton("More Like This", new RowPopulateTask(this, related, 3));
        }
        // With no tabs, the tab row and divider are hidden and sectionContainer stays
        // empty.
        if (this.sectionViews.isEmpty()) {
            this.sectionRow.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            return;
        }
        // Clicking the first tab selects it as soon as the panel is built.
        this.sectionViews.get(0).performClick();
    }

    public final TextView createActionButton(String label, View.OnClickListener click, boolean primary) {
        TextView b = createTextView(label, 15.0f, primary ? Color.BLACK : Color.WHITE, true);
        b.setBackgroundResource(primary ? R.drawable.pill_btn_yellow : R.drawable.pill_btn_white);
        b.setPadding(dpToPx(22.0f), dpToPx(10.0f), dpToPx(22.0f), dpToPx(10.0f));
        b.setFocusable(true);
        b.setClickable(true);
        b.setOnClickListener(click);
        b.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
        b.setTypeface(mediumTypeface);
        b.setGravity(Gravity.CENTER);
        b.setOnFocusChangeListener(new FocusTextColorListener(primary));
        return b;
    }

    /**
     * Dips, rounded to the nearest pixel. At density 2.0, 14 dp gives 28 px.
     */
    public final int dpToPx(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.activity.getResources().getDisplayMetrics()));
    }

    public final void loadImage(ImageView view, String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        // A cached bitmap is set at once; otherwise the view's tag is set to the URL and a Task in
        // mode 3 runs on imageExecutor. A null or empty URL leaves the view as it is.
        Bitmap cached = bitmapCache.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
        } else {
            view.setTag(url);
            imageExecutor.execute(new Task(this, url, view, 3));
        }
    }

    /**
     * Appends a horizontally scrolling row at the bottom of sectionContainer and returns the inner
     * LinearLayout for the caller to fill; sectionContainer must already exist.
     */
    public final LinearLayout addHorizontalRow() {
        HorizontalScrollView scroller = new HorizontalScrollView(this.activity);
        scroller.setHorizontalScrollBarEnabled(false);
        scroller.setClipToPadding(false);
        LinearLayout row = new LinearLayout(this.activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        scroller.addView(row);
        this.sectionContainer.addView(scroller, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        return row;
    }

    public final TextView createTextView(String text, float size, int color, boolean bold) {
        TextView v = new TextView(this.activity);
        v.setText(text);
        v.setTextSize(size);
        v.setTextColor(color);
        if (bold) {
            v.setTypeface(Typeface.DEFAULT_BOLD);
        }
        // Every text view starts with a black shadow of 4 px radius; callers that want flat text
        // clear it with setShadowLayer(0, 0, 0, 0).
        v.setShadowLayer(4.0f, 0.0f, 0.0f, Color.BLACK);
        return v;
    }

    /**
     * Builds a focusable card with a poster and one or two single-line captions; width and height
     * are in dp.
     */
    public final LinearLayout createPosterCard(String imageUrl, String title, String subtitle, int width, int height, boolean rounded, View.OnClickListener click) {
        LinearLayout card = new LinearLayout(this.activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        card.setPadding(dpToPx(6.0f), dpToPx(6.0f), dpToPx(6.0f), dpToPx(6.0f));
        card.setBackgroundResource(R.drawable.comic_yellow);
        card.setFocusable(true);
        card.setClickable(true);
        card.setOnClickListener(click);
        card.setOnFocusChangeListener(new FocusScaleListener());
        ImageView poster = new ImageView(this.activity);
        poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
        poster.setBackgroundColor(-14737633);
        // The poster is clipped to the outline from CornerOutlineProvider, which is given the
        // rounded flag.
        poster.setOutlineProvider(new CornerOutlineProvider(this, rounded));
        poster.setClipToOutline(true);
        card.addView(poster, new LinearLayout.LayoutParams(dpToPx(width), dpToPx(height)));
        loadImage(poster, imageUrl);
        TextView titleView = createTextView(title, 13.0f, Color.WHITE, false);
        titleView.setTypeface(mediumTypeface);
        titleView.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
        titleView.setPadding(0, dpToPx(6.0f), 0, 0);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        // Captions are 6 dp wider than the poster: a width of 120 gives a 120 dp poster and 126 dp
        // captions.
        card.addView(titleView, new LinearLayout.LayoutParams(dpToPx(width + 6), WRAP_CONTENT));
        // The subtitle line is added only for a non-empty subtitle.
        if (subtitle != null && !subtitle.isEmpty()) {
            TextView subtitleView = createTextView(subtitle, 12.0f, -6645094, false);
            subtitleView.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
            subtitleView.setMaxLines(1);
            subtitleView.setEllipsize(TextUtils.TruncateAt.END);
            subtitleView.setGravity(Gravity.CENTER);
            card.addView(subtitleView, new LinearLayout.LayoutParams(dpToPx(width + 6), WRAP_CONTENT));
        }
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        cardParams.setMarginEnd(dpToPx(10.0f));
        // The card carries its own params with a 10 dp end margin, so it can be added to a row
        // without further setup.
        card.setLayoutParams(cardParams);
        return card;
    }
}
