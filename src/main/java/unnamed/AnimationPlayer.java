/*
 * Plays one of several sprite sequences over time: a caller selects a sequence, advances it by
 * elapsed time and draws the current frame. Elapsed time builds up as fixed-point time inside the
 * current frame. That time steps frames forward or backward and counts down the remaining passes
 * until the sequence finishes or wraps. Drawing reads the shared render state from GameScreen and
 * folds in per-sequence track values for position, colour, rotation and scale. It then renders
 * directly or, when the state is not neutral, through an off-screen buffer that is drawn
 * afterwards. Buffers for non-cacheable sequences come from a static pool shared by every player.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class AnimationPlayer
{
    /**
     * All sequences this player can select; select indexes into it, and releaseFrames resets each
     * one and drops the array.
     */
    private SpriteSet[] sequences;
    
    /**
     * Sequence now playing; it is only ever assigned from an element of sequences, which
     * getSequenceIndex relies on.
     */
    private SpriteSet sequence;
    
    private int frameIndex;
    
    /**
     * Time spent in the current frame in fixed point; forward play counts up from 0 toward the
     * frame duration, reverse play counts down toward 0.
     */
    private int frameTime;
    
    /**
     * -2 takes the pass count from the sequence (endless if cyclic, else one pass), -1 loops
     * forever, and a positive value is a number of passes; setFrame copies it into loopsLeft.
     */
    private int loopMode;
    
    /**
     * When set, a frame change drops the leftover time, so one advance moves at most one frame
     * unless a frame has zero duration.
     */
    private boolean noFrameSkip;
    
    /**
     * Passes still to play: -1 never reaches zero, and 0 means finished, which makes advance park
     * at the end.
     */
    private int loopsLeft;
    
    private boolean reversed;
    
    /**
     * Lets drawAt render cacheable sequences through each frame's own buffer instead of the shared
     * pool.
     */
    private static boolean cacheEnabled;
    
    /**
     * Pooled buffers in use during a draw; both vectors are created together on the first pooled
     * draw.
     */
    private static Vector activeBuffers;
    
    /**
     * Idle off-screen buffers that any player may reuse; a buffer leaves the pool while drawn into
     * and returns right after.
     */
    private static Vector bufferPool;

    private static int fixedPointShift;
    private static int fixedOne;
    /**
     * Speed multiplier in fixed point where fixedOne (1024) is normal speed; every constructor
     * starts it there.
     */
    private int scaleFactor;
    /**
     * Completed passes since the last setFrame, used to turn time within a pass into absolute time
     * for rendering.
     */
    private int cycleCount;
    
    static {
        AnimationPlayer.cacheEnabled = true;
        AnimationPlayer.fixedPointShift = 10;
        // Ten fractional bits make fixedOne 1024, so one whole time unit is 1024 fixed-point
        // units.
        AnimationPlayer.fixedOne = 1 << AnimationPlayer.fixedPointShift;
    }
    
    public AnimationPlayer(final SpriteSet[] sequences) {
        this.scaleFactor = AnimationPlayer.fixedOne;
        // -2 lets each sequence's own cyclic flag decide whether it loops.
        this.setSequences(sequences, -2);
    }
    
    public AnimationPlayer(final SpriteSet set) {
        this(new SpriteSet[] { set });
    }
    
    public AnimationPlayer(final SpriteSet[] sequences, final boolean loop) {
        this.scaleFactor = AnimationPlayer.fixedOne;
        // true maps to -1 (endless) and false to a single pass.
        this.setSequences(sequences, loop ? -1 : 1);
    }
    
    public AnimationPlayer(final SpriteSet set, final boolean loop) {
        this(new SpriteSet[] { set }, loop);
    }
    
    public AnimationPlayer() {
        this.scaleFactor = AnimationPlayer.fixedOne;
    }
    
    /**
     * The new player shares the same sequences array and loop mode but starts at frame 0 of the
     * first sequence, without position, reversal or cycle count.
     */
    public final AnimationPlayer copy() {
        if (this.loopMode == -2) {
            return new AnimationPlayer(this.sequences);
        }
        return new AnimationPlayer(this.sequences, this.loopMode == -1);
    }
    
    private void setSequences(final SpriteSet[] sequences, final int loopMode) {
        // Frames of the previous array are reset before it is replaced; the first sequence then
        // starts with noFrameSkip on.
        if (this.sequences != null) {
            this.releaseFrames();
        }
        this.sequences = sequences;
        this.select(0, loopMode, true);
    }
    
    public final int getSequenceLength() {
        return this.sequence.getTotalDuration();
    }
    
    public final int getCurrentTime() {
        // Whole units only: the frame's start plus its fractional time shifted down, so 30720
        // fixed units into a frame read as 30 past its start.
        return this.sequence.getFrameStart(this.frameIndex) + (this.frameTime >> AnimationPlayer.fixedPointShift);
    }
    
    public final SpriteSet getSequence() {
        return this.sequence;
    }
    
    public final Frame getFrame(final int id) {
        // Looks up a sub-frame by id inside the current frame; LayeredBackground treats a null
        // result as absent.
        return this.sequence.getFrame(this.frameIndex).findFrame(id);
    }
    
    public final void seekFrame(final int currentTime) {
        // Rewinds to frame 0 and replays up to the target at unit speed with frame skipping
        // allowed, then restores both settings. When looping, the target wraps into one pass and
        // cycleCount is rebuilt from the quotient because setFrame cleared it: seeking 750 in a
        // 300-long loop replays 150 and sets cycleCount to 2. Otherwise a time past the end is
        // clamped to the last unit.
        final int totalDuration = this.sequence.getTotalDuration();
        int target = currentTime;
        boolean looping;
        if (looping = this.isLooping()) {
            target = currentTime % totalDuration;
        }
        else if (currentTime >= totalDuration) {
            target = totalDuration - 1;
        }
        this.setFrame(0);
        final boolean noFrameSkip = this.noFrameSkip;
        final int scaleFactor = this.scaleFactor;
        // Frame skipping must be allowed here, or a target spanning several frames would stop at
        // the first frame change.
        this.noFrameSkip = false;
        this.scaleFactor = AnimationPlayer.fixedOne;
        this.advance(target);
        this.scaleFactor = scaleFactor;
        this.noFrameSkip = noFrameSkip;
        if (looping) {
            this.cycleCount = currentTime / totalDuration;
        }
    }
    
    // Frame time is kept in fixed point with fixedPointShift fractional bits.
    public final void advance(final int time) {
        // Moves the play position by time scaled by scaleFactor. Going forward, leftover time
        // spills into the following frames: with durations 100 and 50, advance(130) leaves frame 1
        // with 30 units elapsed. Passing the last frame uses up a pass. When none remain, play
        // parks on the last unit of the last frame; otherwise it wraps to frame 0 and counts a
        // cycle. Reverse play mirrors this, running down to frame 0.
        int delta;
        if ((delta = time) > 0) {
            // At normal speed this equals time << 10; a scale of 512 plays at half speed.
            delta *= this.scaleFactor;
            if (delta == 0 && this.scaleFactor > 0) {
                delta = 1;
            }
        }
        if (!this.reversed) {
            int duration = this.sequence.getFrameDuration(this.frameIndex);
            int durationFixed = duration << AnimationPlayer.fixedPointShift;
            this.frameTime += delta;
            while (this.frameTime >> AnimationPlayer.fixedPointShift >= duration) {
                this.frameTime -= durationFixed;
                if (this.noFrameSkip) {
                    this.frameTime = 0;
                }
                final int frameCount = this.sequence.getFrameCount();
                ++this.frameIndex;
                if (this.frameIndex >= frameCount) {
                    if (this.loopsLeft > 0) {
                        --this.loopsLeft;
                    }
                    if (this.loopsLeft == 0) {
                        this.frameIndex = frameCount - 1;
                        // Parking one fixed unit short of the duration keeps the loop condition
                        // false and getCurrentTime on the frame's final unit.
                        this.frameTime = durationFixed - 1;
                        return;
                    }
                    this.frameIndex = 0;
                    ++this.cycleCount;
                }
                duration = this.sequence.getFrameDuration(this.frameIndex);
                durationFixed = duration << AnimationPlayer.fixedPointShift;
            }
            return;
        }
        // Reverse play subtracts the time, and while the result is negative it steps back a frame
        // and adds that frame's duration to the remainder.
        this.frameTime -= delta;
        while (this.frameTime < 0) {
            --this.frameIndex;
            if (this.frameIndex == -1) {
                if (this.loopsLeft > 0) {
                    --this.loopsLeft;
                }
                if (this.loopsLeft == 0) {
                    this.frameIndex = 0;
                    this.frameTime = 0;
                    return;
                }
                this.frameIndex = this.sequence.getFrameCount() - 1;
                ++this.cycleCount;
            }
            int duration;
            // A duration of Integer.MAX_VALUE is added unshifted, since shifting it left would
            // overflow into a negative value.
            if ((duration = this.sequence.getFrameDuration(this.frameIndex)) != Integer.MAX_VALUE) {
                duration <<= AnimationPlayer.fixedPointShift;
            }
            this.frameTime += duration;
            if (this.noFrameSkip) {
                // With noFrameSkip the remainder is discarded and play restarts at the frame's
                // last fixed unit.
                this.frameTime = duration - 1;
            }
        }
    }
    
    public final void drawAt(int x, int y) {
        // Draws the current frame with the sequence origin placed at x, y; an empty frame or a
        // colour whose alpha byte is zero draws nothing.
        final SpriteSet sequence = this.sequence;
        final SpriteData frame = sequence.getFrame(this.frameIndex);
        if (frame.getOps().length == 0) {
            return;
        }
        final Widget renderState = GameScreen.getRenderState();
        int color = renderState.getModulation();
        int rotation = renderState.getRotation();
        int scaleX = renderState.getScaleX();
        int scaleY = renderState.getScaleY();
        final int currentTime = this.getCurrentTime();
        final boolean hasTracks;
        if (hasTracks = this.sequence.hasTracks()) {
            // Tracks 1 and 2 shift the position, 5 adds rotation, and 3 and 4 scale; track 0
            // supplies colour only when the state's colour is neutral.
            x += (this.sequence.hasTracks() ? this.sequence.getTrackValue(1, this.getCurrentTime(), this.isLooping()) : 0);
            y += (this.sequence.hasTracks() ? this.sequence.getTrackValue(2, this.getCurrentTime(), this.isLooping()) : 0);
            final boolean looping = this.isLooping();
            final int trackRotation = sequence.getTrackValue(5, currentTime, looping);
            if (color == DefaultSettings.NEUTRAL) {
                color = sequence.getTrackValue(0, currentTime, looping);
            }
            final int trackScaleX = sequence.getTrackValue(3, currentTime, looping);
            final int trackScaleY = sequence.getTrackValue(4, currentTime, looping);
            rotation += trackRotation;
            // Scales are fixed point with 1024 as 1.0: a track value of 512 on a state scale of
            // 1024 gives 512, which is half size.
            scaleX = trackScaleX * scaleX >> 10;
            scaleY = trackScaleY * scaleY >> 10;
        }
        if ((color & 0xFF000000) == 0) {
            return;
        }
        if (hasTracks) {
            // The track-adjusted settings are pushed here and popped on each later return path.
            renderState.save();
            renderState.setModulation(color);
            renderState.setRotation(rotation);
            renderState.setScale(scaleX, scaleY);
        }
        final int originX = sequence.getOriginX();
        final int originY = sequence.getOriginY();
        boolean needsBuffer = false;
        boolean cached = false;
        // Non-default settings are rendered through an off-screen buffer.
        if (renderState.getModulation() != DefaultSettings.NEUTRAL || renderState.getScaleX() != 1024 || renderState.getScaleY() != 1024 || renderState.getRotation() != 0 || renderState.getFocus() != 0 || renderState.getValue() > 1 || renderState.getMax() > 1) {
            needsBuffer = true;
        }
        if (color != DefaultSettings.NEUTRAL) {
            needsBuffer = true;
        }
        // Absolute time across passes: 50 units into the third pass of a 300-long sequence gives
        // 650.
        final int totalTime = currentTime + this.cycleCount * sequence.getTotalDuration();
        if (!needsBuffer) {
            sequence.renderAt(x, y, totalTime);
            if (hasTracks) {
                renderState.restore();
            }
            return;
        }
        final boolean useFrameCache = AnimationPlayer.cacheEnabled && sequence.isCacheable();
        final int cellWidth = sequence.getCellWidth();
        final int cellHeight = sequence.getCellHeight();
        Menu buffer;
        if (!useFrameCache) {
            final int bufferHeight = cellHeight;
            final int bufferWidth = cellWidth;
            if (AnimationPlayer.activeBuffers == null) {
                AnimationPlayer.activeBuffers = new Vector();
                AnimationPlayer.bufferPool = new Vector();
            }
            boolean reused = false;
            Menu candidate = null;
            int index = AnimationPlayer.bufferPool.size();
            // Scans the pool from the end for the first buffer at least as large as the cell,
            // clearing the region set by an earlier use before its size is compared.
            while (--index >= 0) {
                candidate = (Menu)AnimationPlayer.bufferPool.elementAt(index);
                candidate.setRegion(0, 0, 0, 0);
                if (bufferWidth <= candidate.getWidth() && bufferHeight <= candidate.getHeight()) {
                    AnimationPlayer.bufferPool.removeElementAt(index);
                    reused = true;
                    break;
                }
            }
            if (!reused) {
                // New buffers get 20% headroom so slightly larger cells can reuse them; a 50x40
                // cell creates a 60x48 buffer.
                candidate = new Menu(bufferWidth * 12 / 10, bufferHeight * 12 / 10);
            }
            if (bufferWidth != candidate.getWidth() || bufferHeight != candidate.getHeight()) {
                // A larger buffer is narrowed to the cell's exact region.
                candidate.setRegion(0, 0, bufferWidth, bufferHeight);
            }
            AnimationPlayer.activeBuffers.addElement(candidate);
            buffer = candidate;
        }
        else {
            buffer = frame.getBuffer();
            if (!frame.hasAnimationOp()) {
                // Frames without an animation op can reuse an already rendered buffer when the
                // render state reports it as cached.
                cached = renderState.hasCached(buffer);
            }
        }
        if (!cached) {
            // The frame goes into the buffer under a reset state that keeps only the flags, so it
            // lands untransformed and the current settings apply once when the buffer is drawn
            // below.
            renderState.save();
            final int flags = renderState.getFlags();
            renderState.reset();
            renderState.setFlags(flags);
            renderState.clearBuffer(buffer, cellWidth, cellHeight);
            renderState.setTranslation(0, 0);
            renderState.setTarget(buffer);
            sequence.renderAt(originX, originY, totalTime);
            renderState.restore();
        }
        final int savedX = renderState.getTranslateX();
        final int savedY = renderState.getTranslateY();
        renderState.setTranslation(x, y);
        // The buffer holds the origin at (originX, originY), so drawing it at minus the origin
        // puts the origin on x, y.
        renderState.drawImage(buffer, -originX, -originY, 0, 20);
        renderState.setTranslation(savedX, savedY);
        if (!useFrameCache) {
            // Returning the buffer at once lets the next pooled draw reuse it.
            AnimationPlayer.activeBuffers.removeElement(buffer);
            AnimationPlayer.bufferPool.addElement(buffer);
        }
        if (hasTracks) {
            renderState.restore();
        }
    }
    
    public final void draw(final Graphics graphics, final int x, final int y) {
        GameScreen.getRenderState().setGraphics(graphics);
        this.drawAt(x, y);
    }
    
    public final void select(final int index, final int loopMode, final boolean noFrameSkip) {
        // Switches sequence and rewinds; if reversed was set beforehand, play starts from the last
        // frame.
        this.sequence = this.sequences[index];
        this.loopMode = loopMode;
        this.noFrameSkip = noFrameSkip;
        if (!this.reversed) {
            this.setFrame(0);
            return;
        }
        this.setFrame(this.sequence.getFrameCount() - 1);
    }
    
    public final int getSequenceIndex() {
        int i = 0;
        while (this.sequence != this.sequences[i]) {
            ++i;
        }
        return i;
    }
    
    public final int getSequenceCount() {
        return this.sequences.length;
    }
    
    public final void setFrame(final int frameIndex) {
        // Rewinding clears cycleCount and refills loopsLeft from loopMode, so each select, seek or
        // drawFrame starts a fresh pass count.
        this.frameIndex = frameIndex;
        this.cycleCount = 0;
        if (this.loopMode == -2) {
            if (this.sequence.isCyclic()) {
                this.loopsLeft = -1;
            }
            else {
                this.loopsLeft = 1;
            }
        }
        else {
            this.loopsLeft = this.loopMode;
        }
        if (!this.reversed) {
            this.frameTime = 0;
            return;
        }
        // Reverse play starts at the frame's last fixed unit so that advance counts down through
        // the whole frame.
        this.frameTime = (this.sequence.getFrameDuration(frameIndex) << AnimationPlayer.fixedPointShift) - 1;
    }
    
    public final int getFrameIndex() {
        return this.frameIndex;
    }
    
    public final boolean isFinished() {
        // True once the last pass ends; never true while loopsLeft is -1.
        return this.loopsLeft == 0;
    }
    
    public final int getClipX() {
        return this.sequence.getClipX();
    }
    
    public final int getClipY() {
        return this.sequence.getClipY();
    }
    
    public final int getClipWidth() {
        return this.sequence.getClipWidth();
    }
    
    public final int getClipHeight() {
        return this.sequence.getClipHeight();
    }
    
    public final void releaseFrames() {
        // After this the player holds no sequence array until setSequences runs again.
        if (this.sequences != null) {
            for (int i = this.sequences.length; --i >= 0; this.sequences[i].reset()) {}
            this.sequences = null;
        }
    }
    
    public static void setCacheFlag(final boolean on) {
        // Sets flag 3 on the shared render state; drawAt keeps the flags across its reset when
        // rendering into a buffer.
        GameScreen.getRenderState().setFlag(3, on);
    }
    
    public final void setReversed(final boolean reversed) {
        // Takes effect on the next select or setFrame, which pick the start frame and frame time
        // for the direction.
        this.reversed = reversed;
    }
    
    private boolean isLooping() {
        // False on the final pass, so track lookups and seekFrame clamp instead of wrapping during
        // it.
        return this.loopsLeft == -1 || this.loopsLeft > 1;
    }
    
    public final void drawFrame(final Graphics graphics, final int x, final int y, final int time) {
        // Rewinds and replays from frame 0 by time before drawing, so the frame shown depends only
        // on time and not on earlier play.
        GameScreen.getRenderState().setGraphics(graphics);
        this.setFrame(0);
        this.advance(time);
        this.draw(graphics, x, y);
    }
}
