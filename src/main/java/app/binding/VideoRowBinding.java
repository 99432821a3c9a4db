/*
 * Binds a video feed row: a StyledPlayerView with thumbnail, play, sound and share images, a
 * loading bar, a type strip, and news, type, time and read-article texts. bind checks eleven ids
 * in the listed order and stops at the first gap. Only a complete set reaches the private
 * constructor, which stores each view as a public final field. inflate builds the row, attaches it
 * only when asked, then defers to bind, and getRoot returns the RelativeLayout root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.lanlatec.R;
import com.lanlatec.customviews.TextViewCustom;

import androidx.viewbinding.ViewBindings;

/**
 * View binding for {@code R.layout.row_video}.
 */
public final class VideoRowBinding {
    private final RelativeLayout rootView;

    /**
     * Each image field is a plain ImageView, so its lookup accepts any ImageView subclass found
     * under that id.
     */
    public final ImageView playImage;

    public final ImageView shareImage;

    public final ImageView soundImage;

    public final ImageView thumbImage;

    public final LinearLayout typeLayout;

    public final ProgressBar loadingProgress;

    /**
     * StyledPlayerView is ExoPlayer's player UI view; the binding only holds it and sets no player
     * on it.
     */
    public final StyledPlayerView playerView;

    public final TextViewCustom newsText;

    public final TextViewCustom newsTypeText;

    public final TextViewCustom readArticleText;

    /**
     * Declared as a plain TextView, unlike the other texts, so the lookup at tvTime accepts any
     * TextView.
     */
    public final TextView timeText;

    private VideoRowBinding(RelativeLayout rootView, ImageView playImage, ImageView shareImage,
            ImageView soundImage, ImageView thumbImage, LinearLayout typeLayout,
            ProgressBar loadingProgress, StyledPlayerView playerView, TextViewCustom newsText,
            TextViewCustom newsTypeText, TextViewCustom readArticleText, TextView timeText) {
        this.rootView = rootView;
        this.playImage = playImage;
        this.shareImage = shareImage;
        this.soundImage = soundImage;
        this.thumbImage = thumbImage;
        this.typeLayout = typeLayout;
        this.loadingProgress = loadingProgress;
        this.playerView = playerView;
        this.newsText = newsText;
        this.newsTypeText = newsTypeText;
        this.readArticleText = readArticleText;
        this.timeText = timeText;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static VideoRowBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot false makes inflate return the row's own root for bind instead of parent;
        // parent still supplies layout params and must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.row_video, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static VideoRowBinding bind(View rootView) {
        // Looks up every required child view; the first one missing aborts with its resource name.
        int id;
        // The id variable records each lookup before it runs. For example, if playerView is
        // absent, the first six lookups succeed, id becomes R.id.playerView, and the break skips
        // the remaining four before the throw.
        missingId: {
            id = R.id.imgPlay;
            // The generic lookup is cast to ImageView on assignment, so a view of another class
            // under this id throws ClassCastException rather than breaking out.
            ImageView playImage = ViewBindings.findChildViewById(rootView, id);
            if (playImage == null) {
                break missingId;
            }

            id = R.id.imgShare;
            ImageView shareImage = ViewBindings.findChildViewById(rootView, id);
            if (shareImage == null) {
                break missingId;
            }

            id = R.id.imgSound;
            ImageView soundImage = ViewBindings.findChildViewById(rootView, id);
            if (soundImage == null) {
                break missingId;
            }

            id = R.id.imgThumb;
            ImageView thumbImage = ViewBindings.findChildViewById(rootView, id);
            if (thumbImage == null) {
                break missingId;
            }

            id = R.id.llType;
            LinearLayout typeLayout = ViewBindings.findChildViewById(rootView, id);
            if (typeLayout == null) {
                break missingId;
            }

            id = R.id.pbLoading;
            ProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
            if (loadingProgress == null) {
                break missingId;
            }

            id = R.id.playerView;
            StyledPlayerView playerView = ViewBindings.findChildViewById(rootView, id);
            if (playerView == null) {
                break missingId;
            }

            id = R.id.tvNews;
            TextViewCustom newsText = ViewBindings.findChildViewById(rootView, id);
            if (newsText == null) {
                break missingId;
            }

            id = R.id.tvNewsType;
            TextViewCustom newsTypeText = ViewBindings.findChildViewById(rootView, id);
            if (newsTypeText == null) {
                break missingId;
            }

            id = R.id.tvReadArticle;
            TextViewCustom readArticleText = ViewBindings.findChildViewById(rootView, id);
            if (readArticleText == null) {
                break missingId;
            }

            id = R.id.tvTime;
            TextView timeText = ViewBindings.findChildViewById(rootView, id);
            if (timeText == null) {
                break missingId;
            }

            // Reached only when all eleven lookups returned non-null; the cast throws
            // ClassCastException if the layout's root is not a RelativeLayout.
            return new VideoRowBinding((RelativeLayout) rootView, playImage, shareImage, soundImage, thumbImage, typeLayout, loadingProgress, playerView, newsText, newsTypeText, readArticleText, timeText);
        }
        // Resolves the failed id to its package:type/entry name through the root's Resources, for
        // the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
