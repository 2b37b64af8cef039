/*
 * Loads an animated sprite description from a resource stream and maps a time to the frame to
 * draw. The constructor reads, in order: a flags byte, the frame count, cyclic and time-mode
 * flags, origin and cell size, one unused byte, per-frame share references and durations. Then
 * come an optional clip rectangle with six keyframe tracks and the data of frames that own theirs.
 * Frames referencing another frame are linked to its data after the stream is closed. renderAt
 * wraps the time by the total duration and hands local or raw time to the chosen frame.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SpriteSet {
    private int originX;
    private int originY;
    private int cellWidth;
    private int cellHeight;
    private SpriteData[] frames;
    private int[] frameDurations;
    private int[] frameStarts;
    private int[] frameRefs;
    /**
     * Sum of all frame durations, or Integer.MAX_VALUE if any frame lasts forever, in which case
     * renderAt never wraps.
     */
    private int totalDuration = Integer.MAX_VALUE;
    private boolean cyclic;
    /**
     * When set, frames receive the time as passed to renderAt instead of the time since their own
     * start.
     */
    private boolean absoluteTime;
    private KeyframeTrack[] tracks;
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;
    private boolean cacheable = true;
    /**
     * Tables for the placeholder set built with resourceId -1: one frame that starts at 0 and
     * never ends.
     */
    private static final int[] zeroOffsets = new int[1];
    private static final int[] maxDurations = new int[]{Integer.MAX_VALUE};
    private static SpriteData[] sharedFrames;

    public SpriteSet(int resourceId, boolean immediate) throws IOException {
        // Id -1 builds a placeholder without reading anything; all such sets share one SpriteData,
        // created on first use.
        if (resourceId == -1) {
            if (SpriteSet.sharedFrames == null) SpriteSet.sharedFrames = new SpriteData[] {new SpriteData(true, this)};
            this.frames = SpriteSet.sharedFrames;
            this.frameDurations = SpriteSet.maxDurations;
            this.frameRefs = SpriteSet.zeroOffsets;
            this.frameStarts = SpriteSet.zeroOffsets;
            return;
        } else {
            // Non-immediate loads reset the image cache queue position first; the flag is also
            // passed to each frame's load.
            if (immediate == false) ImageCache.resetQueuePos();
            DataInputStream in;
            int flags = (in = GameScreen.openResourceStream(resourceId)).read();
            // Flag bit 0 clear reads geometry as bytes (signed origin, unsigned size), and set
            // reads 16-bit shorts; bit 1 clear reads durations as single bytes, and set reads
            // unsigned shorts.
            boolean compact = (flags & 1) == 0;
            boolean byteEnc = (flags & 2) == 0;
            int frameCount = in.read();
            this.frameDurations = new int[frameCount];
            this.frameStarts = new int[frameCount];
            // References are kept only for multi-frame sets; a single frame always owns its data.
            if (frameCount > 1) this.frameRefs = new int[frameCount];
            this.frames = new SpriteData[frameCount];
            this.cyclic = (in.read() == 1);
            this.absoluteTime = (in.read() == 1);
            if (compact) {
                this.originX = in.readByte();
                this.originY = in.readByte();
                this.cellWidth = in.read();
                this.cellHeight = in.read();
            } else {
                this.originX = in.readShort();
                this.originY = in.readShort();
                this.cellWidth = in.readShort();
                this.cellHeight = in.readShort();
            }
            // This byte's value is not used.
            in.read();
            for (int fi = 0; fi < frameCount; ++fi) {
                // A reference of 255 means the frame owns its data; any other value is the index
                // of the frame whose data it reuses.
                int ref = in.read();
                if (frameCount > 1) this.frameRefs[fi] = ref;

                // Only frames that own data get a SpriteData now; the others are linked after
                // loading.
                if (!this.isSharedFrame(fi)) {
                    this.frames[fi] = new SpriteData(false, this);
                }
            }

            // a duration of 0 means the frame lasts forever
            boolean indefinite = false;
            int acc = 0;
            for (int idx = 0; idx < frameCount; ++idx) {
                int dur;
                if (byteEnc) {
                    dur = in.read();
                } else {
                    dur = in.readShort() & 0xFFFF;
                }
                if (dur == 0) {
                    dur = Integer.MAX_VALUE;
                    indefinite = true;
                }
                this.frameDurations[idx] = dur;
                // Starts accumulate: byte durations {100, 50, 150} give starts {0, 100, 150} and a
                // total of 300.
                this.frameStarts[idx] = acc;
                acc += dur;
            }
            if (!indefinite) this.totalDuration = this.frameStarts[frameCount - 1] + this.frameDurations[frameCount - 1];
            // Without the clip flag, the clip equals the origin and cell size and no tracks are
            // read.
            boolean hasClip = in.read() == 1;
            this.clipX = this.originX;
            this.clipY = this.originY;
            this.clipWidth = this.cellWidth;
            this.clipHeight = this.cellHeight;
            if (hasClip) {
                if (compact) {
                    this.clipX = in.readByte();
                    this.clipY = in.readByte();
                    this.clipWidth = in.read();
                    this.clipHeight = in.read();
                } else {
                    this.clipX = in.readShort();
                    this.clipY = in.readShort();
                    this.clipWidth = in.readShort();
                    this.clipHeight = in.readShort();
                }

                this.tracks = new KeyframeTrack[6];

                // Six tracks are read, each given the total duration.
                for (int t = 0; t < 6; ++t) {
                    this.tracks[t] = new KeyframeTrack(t, this.totalDuration);
                    this.tracks[t].load(in, compact);
                }
            }

            // Frame data follows the header in frame order and is read only for frames that own
            // it.
            for (int t = 0; t < frameCount; ++t) {
                if (!this.isSharedFrame(t)) {
                    this.frames[t].load(in, compact, immediate);
                }
            }

            in.close();
            // frames that reference another frame share its data
            if (frameCount > 1) {
                for (int t = 0; t < frameCount; ++t) {
                    int ref = this.frameRefs[t];
                    if (this.isSharedFrame(t)) {
                        this.frames[t] = this.frames[ref];
                    }
                }
            }
        }
    }

    public final int getOriginX() {
        return this.originX;
    }

    public final int getOriginY() {
        return this.originY;
    }

    public final int getCellWidth() {
        return this.cellWidth;
    }

    public final int getCellHeight() {
        return this.cellHeight;
    }

    public final int getClipX() {
        return this.clipX;
    }

    public final int getClipY() {
        return this.clipY;
    }

    public final int getClipWidth() {
        return this.clipWidth;
    }

    public final int getClipHeight() {
        return this.clipHeight;
    }

    public final int getFrameCount() {
        return frames.length;
    }

    public final boolean isCyclic() {
        return this.cyclic;
    }

    public final int getTotalDuration() {
        return this.totalDuration;
    }

    public final int getFrameStart(int idx) {
        return this.frameStarts[idx];
    }

    public final int getFrameDuration(int idx) {
        return this.frameDurations[idx];
    }

    /**
     * Picks the last frame whose start is at or below the wrapped time: with starts {0, 100, 150}
     * and total 300, time 420 wraps to 120 and selects frame 1 with local time 20, while an
     * absolute-time set passes 420 instead.
     */
    public final void renderAt(int x, int y, int time) {
        int wrapped = time;
        int total = this.totalDuration;
        if (time >= total) wrapped = time % total;
        int t = wrapped;
        int length = frameDurations.length;
        int found;
        while (true) {
            if (--length < 0) {
                found = -1;
                break;
            } else {
                if (t >= this.frameStarts[length]) {
                    found = length;
                    break;
                }
            }
        }

        int idx = found;
        if (absoluteTime == false) {
            time = wrapped - frameStarts[idx];
        }
        frames[idx].draw(x, y, time);
    }

    public final SpriteData getFrame(int idx) {
        return this.frames[idx];
    }

    /**
     * Single-frame sets have no reference array and never share.
     */
    private boolean isSharedFrame(int idx) {
        if (frames.length > 1) {
            if (frameRefs[idx] != 255) return true;
        }
        return false;
    }

    public final int getTrackValue(int track, int time, boolean loop) {
        return this.tracks[track].evaluate(time, loop);
    }

    /**
     * True only when the clip section was read and at least one of its six tracks has keys.
     */
    public final boolean hasTracks() {
        if (this.tracks != null) {
            int idx = 6;

            while (--idx >= 0) {
                if (this.tracks[idx].size() > 0) return true;
            }
        }

        return false;
    }

    /**
     * Calls releaseBuffer on every frame slot, so a shared SpriteData is reached once for each
     * slot that references it.
     */
    public final void reset() {
        int length = frames.length;

        while (--length >= 0) {
            this.frames[length].releaseBuffer();
        }
    }

    public final boolean isCacheable() {
        return this.cacheable;
    }
}
