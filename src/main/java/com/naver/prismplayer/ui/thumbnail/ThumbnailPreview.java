/*
 * Thumbnail controller for live media. load picks the widest thumbnail track and seeks to the
 * current wall-clock time less that track's start offset. seekTo asks Picasso for a segment's
 * image only when the segment index changes, and thumbnailCallback then either passes the bitmap
 * to the view and marks the controller attached, or detaches it and reports the error. Position,
 * duration and end position are kept in local fields, and stop clears the remembered segment.
 */
package com.naver.prismplayer.ui.thumbnail;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.naver.prismplayer.Media;
import com.naver.prismplayer.ThumbnailTrack;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ThumbnailPreview extends ThumbnailController {

    /**
     * Set by load; it stays null when the media has no thumbnail tracks, and seekTo then loads
     * Uri.EMPTY.
     */
    private ThumbnailTrack currentTrack;
    /**
     * -1 stands for no segment requested, so the first seekTo after construction or stop issues a
     * request.
     */
    private int lastSegment = -1;
    /**
     * Reports Long.MAX_VALUE as the end position until setEndPosition is called.
     */
    private long maxPosition = Long.MAX_VALUE;
    /**
     * Reports 1000 as the duration until setDuration is called.
     */
    private long duration = 1000;
    private long position;

    @Override
    public void load(@Nullable Media media) {
        // Null media is ignored; non-live media only gets setMediaItem and never reaches
        // super.load.
        if (media != null) {
            setMediaItem(media);

            boolean isLive = media.isLive();
            if (isLive) {
                // Detached first; only a successful bitmap load sets attached back to true.
                setAttached(false);

                //get thumbnails info
                java.util.List<ThumbnailTrack> thumbnails = media.getMediaResource().getThumbnailTracks();

                ThumbnailTrack bestThumbTrack = null;


                // pick the widest thumbnail track
                Iterator<ThumbnailTrack> iterator = thumbnails.iterator();
                // Example: widths 160, 320 and 320 pick the first 320-wide track, because only a
                // strictly larger width replaces the current choice.
                if (!iterator.hasNext()) {
                    bestThumbTrack = null;
                } else {
                    ThumbnailTrack element = iterator.next();
                    if (!iterator.hasNext()) {
                        bestThumbTrack = element;
                    } else {
                        int maxSize = element.getWidth();
                        do {
                            ThumbnailTrack e = iterator.next();
                            int size = e.getWidth();
                            if (maxSize < size) {
                                element = e;
                                maxSize = size;
                            }
                        } while (iterator.hasNext());

                        bestThumbTrack = element;
                    }
                }


                currentTrack = bestThumbTrack;
                // With no track, the start offset is 0, so the seek uses the raw wall-clock time.
                long start = currentTrack != null ? currentTrack.getStartOffset() : 0;

                // Example: a clock of 1000000 and a start offset of 400000 give seekTo(600000).
                // currentTrack must be set first, because seekTo reads it.
                seekTo(System.currentTimeMillis()-start);

                super.load(media);

            }


        }
    }

    @NotNull
    private final Target thumbnailCallback = new Target() {
        @Override
        public void onBitmapLoaded(@Nullable Bitmap bitmap, @Nullable Picasso.LoadedFrom from) {
            ThumbnailListener view = ThumbnailPreview.this.getView();
            if(view != null) {
                view.onBitmap(bitmap, false);
            }
            // Marked attached only after the view has received the bitmap.
            ThumbnailPreview.this.setAttached(true);
        }

        @Override
        public void onBitmapFailed(@Nullable Exception e, @Nullable Drawable errorDrawable) {
            // Detached before the view hears of the error.
            ThumbnailPreview.this.setAttached(false);
            ThumbnailListener view = ThumbnailPreview.this.getView();
            if(view != null) {
                view.onError(e);
            }
        }

        @Override
        public void onPrepareLoad(@Nullable Drawable placeHolderDrawable) {

        }
    };

    @Override
    public void stop() {
        super.stop();
        // Clearing the segment makes the next seekTo load again, even for the same segment.
        this.lastSegment = -1;
    }

    @Override
    public void seekTo(long currentPosition) {
        //prepare thumbnail viewer

        if (lastSegment != toSegment(currentPosition)) {
            lastSegment = toSegment(currentPosition);

            getRequests().add(thumbnailCallback);

            // With no track, or when getUri returns null, Uri.EMPTY is passed to Picasso instead.
            Uri uri = currentTrack != null ? currentTrack.getUri(toSegment(currentPosition)) : null;
            if (uri == null) {
                uri = Uri.EMPTY;
            }

            getPicasso().load(uri).into(thumbnailCallback);
        }

        // The position is stored on every call, whether or not a new image was requested.
        this.position = currentPosition;
    }

    @Override
    public long getEndPosition() {
        return maxPosition;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public long getCurrentPosition() {
        return position;
    }

    @Override
    public void setEndPosition(long endPosition) {
        maxPosition = endPosition;
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration;
    }

    @NotNull
    public final Target getThumbnailCallback() {
        return thumbnailCallback;
    }
}
