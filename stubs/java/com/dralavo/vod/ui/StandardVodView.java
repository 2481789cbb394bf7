// Stand-in for the video view of the vod player library (com.dralavo.vod), which no registry serves.
// It lays out the subclass's layout, a parent for the player's video view and a cover on top; the
// stand-in player shows no frames, so the cover stays.
package com.dralavo.vod.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import playercallback.PlayerCallback;

public class StandardVodView extends RelativeLayout implements View.OnClickListener, PlayerCallback {

    /** What the view asks of its player. */
    public interface ViewAction {
        void onStartClick(View view);

        void onErrorClick(View view);
    }

    protected ViewAction viewAction;
    /** The start button and the error image; the stand-in's have no picture. */
    protected final View startView;
    protected final View errorImageView;
    private final RelativeLayout textureParent;
    private View coverView;

    public StandardVodView(Context context) {
        this(context, null);
    }

    public StandardVodView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StandardVodView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            inflate(context, layoutId, this);
        }
        textureParent = new RelativeLayout(context);
        textureParent.setOnClickListener(this);
        addView(textureParent, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        startView = new View(context);
        startView.setOnClickListener(this);
        addView(startView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        errorImageView = new View(context);
        errorImageView.setVisibility(GONE);
        errorImageView.setOnClickListener(this);
        addView(errorImageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** The subclass's layout; 0 for none. */
    protected int getLayoutId() {
        return 0;
    }

    /** Where the player puts its video view. */
    public ViewGroup getTextureParent() {
        return textureParent;
    }

    /** Shows the view above the video until playback shows frames; it replaces the previous cover. */
    public void addCoverView(View cover) {
        if (coverView != null) {
            removeView(coverView);
        }
        coverView = cover;
        if (cover != null) {
            addView(cover, indexOfChild(textureParent) + 1);
        }
    }

    public void setViewAction(ViewAction viewAction) {
        this.viewAction = viewAction;
    }

    /** The player goes on with the url it already plays; the view holds no playback state to reset. */
    public void onChangeToSameUrl() {
    }

    /** Told by the player when playback pauses. */
    public void onVideoPause() {
    }

    @Override
    public void onClick(View v) {
        if (viewAction == null) {
            return;
        }
        if (v == errorImageView) {
            viewAction.onErrorClick(v);
        } else if (v == startView || v == textureParent) {
            viewAction.onStartClick(v);
        }
    }
}
