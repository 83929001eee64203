/*
 * Feeds a horizontal spotlight row from one content set and makes it look endless: it reports a
 * huge item count and maps each row position back onto the set with a modulo. Focus changes and
 * setSelectedChild track one selected holder, move the scaled video preview onto it and ask the
 * owning widget for a preview. A player callback added in the constructor moves on to the next
 * video spotlight, or replays the current one, when playback completes. onDetachedFromWindow must
 * be called to remove that callback.
 */
package com.teltarix.firetv.tv.content.spotlights;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.commonlib.players.IPlayerFactory;
import com.teltarix.firetv.R;
import com.teltarix.firetv.tv.player.TVVideoProxy;
import com.teltarix.firetv.tv.player.TVVideoWidget;

public class TVSpotlightAdapter extends RecyclerView.Adapter<TVSpotlightViewHolder> implements View.OnFocusChangeListener {

    private TVSpotlightViewHolder selectedChild;
    private Category category;
    private ContentSet spotlights;
    private TVVideoProxy videoProxy;
    private TvSpotlightWidget tvSpotlightWidget;
    private final PlayerListener listener = new PlayerListener();
    private boolean hasStickySpotlights;

    protected TVSpotlightAdapter(Category category, ContentSet spotlights, boolean hasStickySpotlights,
                                 TvSpotlightWidget tvSpotlightWidget, TVVideoProxy videoProxy) {
        this.category = category;
        this.spotlights = spotlights;
        this.videoProxy = videoProxy;
        this.tvSpotlightWidget = tvSpotlightWidget;
        this.hasStickySpotlights = hasStickySpotlights;
        this.videoProxy.addListener(listener);
    }

    @Override
    public TVSpotlightViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_spotlight_widget_item, parent, false);
        TVSpotlightViewHolder holder = new TVSpotlightViewHolder(v, category, videoProxy);
        // New holders start dimmed; the dim is lifted only by setSelectedChild or by rebinding the
        // selected holder.
        holder.select(false);
        v.setOnFocusChangeListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(TVSpotlightViewHolder holder, int position) {
        final int itemCount = spotlights.count();
        // The modulo folds the virtual position onto the set: with 5 clips, position 12 shows item
        // 2. This relies on a non-zero count, which getItemCount ensures by reporting 0 for an
        // empty set.
        MovieClip clip = (MovieClip)spotlights.item(position % itemCount);
        holder.bind(clip, position, itemCount, tvSpotlightWidget.getRowHeight(), tvSpotlightWidget.getFocusedHeight());
        // Selecting again after bind refreshes the title visibility for the newly bound clip.
        if (holder == selectedChild) {
            holder.select(true);
        }
    }

    @Override
    public int getItemCount() {
        // Integer.MAX_VALUE lets the row scroll as if endless; a missing category or set, or an
        // empty set, gives an empty row.
        return category == null || spotlights == null || spotlights.count() == 0 ? 0 : Integer.MAX_VALUE;
    }

    /**
     * Takes an index into the set itself, not a row position; unlike onBindViewHolder it does not
     * reduce the index modulo the count.
     */
    public MovieClip getItem(int i) {
        return (MovieClip)spotlights.item(i);
    }

    public void setSelectedChild(TVSpotlightViewHolder vh) {
        // Switching to a different holder dims the old one and stops its video; passing the same
        // holder again neither dims it nor stops playback.
        if (selectedChild != null && !selectedChild.equals(vh)) {
            selectedChild.select(false);
            if (videoProxy != null) {
                videoProxy.stop();
            }
        }
        selectedChild = vh;
        if (selectedChild != null) {
            selectedChild.select(true);
            tvSpotlightWidget.sendVideoPreviewEvent();
        }
    }

    public TVSpotlightViewHolder getSelected() {
        return selectedChild;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Any item gaining or losing focus re-anchors the scaled video to the selected holder's
        // current screen rectangle.
        if (selectedChild != null) {
            selectedChild.resizeScaledVideo();
            if(hasFocus) {
                // A preview is requested only when the newly focused view is the selected holder's
                // own view.
                if (selectedChild.itemView == view) {
                    tvSpotlightWidget.sendVideoPreviewEvent();
                }
            }
        }
        if (hasFocus) {
            tvSpotlightWidget.expand();
        }
    }

    public void onDetachedFromWindow() {
        // Undoes the registration made in the constructor; without this call the proxy keeps
        // calling back into this adapter.
        videoProxy.removeListener(listener);
    }

    private void onPlayerCompleted() {
        // Acts only while video is scaled and an item is selected, and the finished playback
        // belonged to the selected item, or nothing is loaded.
        if (videoProxy.getState() == TVVideoWidget.SCALED_VIDEO_STATE.SCALED_VIDEO && selectedChild != null &&
                (selectedChild.isCurrentlyPlaying() || videoProxy.getCurrentPlaybackClip() == null) ) {
            if (selectedChild.getMovieClip().isLoopSpotlight()) {
                tvSpotlightWidget.sendVideoPreviewEvent();
            }
            else {
                // Scans forward for the next video spotlight. With 4 clips and the selection at
                // position 10 (item 2), it checks 11 (item 3), 12 (item 0) and 13 (item 1); if
                // none is a video spotlight, 14 is item 2 again and the current clip is replayed
                // instead.
                int position = selectedChild.getAdapterPosition();
                boolean selected = false;
                while (!selected) {
                    ++position;
                    if (position == getItemCount()) {
                        position = 0;
                    }
                    int normalizedPosition = position % spotlights.count();
                    MovieClip clip = (MovieClip) spotlights.item(normalizedPosition);
                    if (getSelected() != null && clip.equals(getSelected().getMovieClip())) {
                        // wrapped around to the current clip: replay it
                        tvSpotlightWidget.sendVideoPreviewEvent();
                        selected = true;
                        continue;
                    }
                    if (clip.isVideoSpotlight()) {
                        // Scrolls to the raw row position, not the normalized index, so the row
                        // keeps moving forward instead of jumping back.
                        tvSpotlightWidget.setSelectedPositionSmooth(position);
                        selected = true;
                    }
                }
            }
        }
    }

    /**
     * Only onCompleted reacts; every other player callback is a no-op.
     */
    private class PlayerListener implements IPlayerFactory.PlayerCallback {
        @Override
        public void playNext(boolean next) {

        }

        @Override
        public void onStop(int lastPosition) {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onError(int what, int extra, String errorMsg) {

        }

        @Override
        public void onSeek(int oldPosition, int newPosition) {

        }

        @Override
        public void onCompleted() {
            onPlayerCompleted();
        }

        @Override
        public void onLoad() {

        }

        @Override
        public void onPlay() {

        }

        @Override
        public void onText(String text, boolean isPreviewText) {

        }

        @Override
        public void onBufferingStart() {

        }

        @Override
        public void onBufferingEnd() {

        }

        @Override
        public void onAdStop() {

        }

        @Override
        public void onAdStart() {

        }

        @Override
        public void onSendBitrateInfo(int bitrate) {

        }
    }
}
