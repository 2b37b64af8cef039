/*
 * A scrollable menu widget that lays out, paints and drives a list of items in one of three layout
 * modes: mode 0 draws one fixed-height row per item, mode 1 word-wraps labels into lines and
 * scrolls by pixels, and mode 3 holds child menus and shows one selected child at a time. Callers
 * fill items after configure, call placeAt or resize to run layoutContent and layoutItems, then
 * each frame call handleKey for input, update to advance animation and collect an event, and paint
 * to draw. The fonts, the arrow sprite sources and the arrow copies are static, so every instance
 * shares them and the most recent configure call decides which arrow copies all menus draw. Events
 * go into a two-int array that update hands back once: element 0 is the event type and element 1
 * is an item value or a key code.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Paintable; paint draws at the origin that placeAt stores, and a parent container
 * calls paintAt with its own coordinates instead.
 */
public final class MenuList implements Paintable {
	/**
	 * Stores the default fonts in static fields; configure copies them into the instance through
	 * setLocalFonts, so calling this later leaves menus that are already configured unchanged.
	 */
	public static void setFonts(OutlinedFont caption, OutlinedFont label, OutlinedFont item) {
		primaryFont = caption;
		secondaryFont = label;
		tertiaryFont = item;
	}

	/**
	 * Selects each sequence in turn to measure its clip height plus a 2 px gap and keeps the
	 * tallest; layoutItems reserves these heights above and below the viewport when scroll arrows
	 * are shown. Must run before configure, which copies these sources, and it leaves each source
	 * selected at its last sequence.
	 */
	public static void initUpDownArrows(AnimationPlayer up, AnimationPlayer down) {
		upArrowSource = up;
		downArrowSource = down;
		maxUpHeight = 0;
		for (int i = 0; i < up.getSequenceCount(); i++) {
			up.select(i, -1, true);
			maxUpHeight = Math.max(maxUpHeight, up.getClipHeight() + 2);
		}
		maxDownHeight = 0;
		for (int i = 0; i < down.getSequenceCount(); i++) {
			down.select(i, -1, true);
			maxDownHeight = Math.max(maxDownHeight, down.getClipHeight() + 2);
		}
	}

	/**
	 * Measures the widest sequence of each sprite, plus 2 px, to reserve side bands for the
	 * child-switching arrows in mode 3. The sprites themselves are stored, not copied, so every
	 * container animates the same two instances.
	 */
	public static void initLeftRightArrows(AnimationPlayer left, AnimationPlayer right) {
		maxLeftWidth = 0;
		maxRightWidth = 0;
		for (int i = 0; i < left.getSequenceCount(); i++) {
			left.select(i, -1, true);
			maxLeftWidth = Math.max(maxLeftWidth, left.getClipWidth() + 2);
		}
		for (int i = 0; i < right.getSequenceCount(); i++) {
			right.select(i, -1, true);
			maxRightWidth = Math.max(maxRightWidth, right.getClipWidth() + 2);
		}
		childLeftSprite = left;
		childRightSprite = right;
	}

	/**
	 * Rebuilds every per-item array for the new count with all types set to -1, which marks a slot
	 * empty and unselectable, and applies style 2 and the default fonts. The child area defaults
	 * to the whole screen and one screen line, and a parent container overwrites it in
	 * layoutItems.
	 */
	public final void configure(int layoutMode, int itemCount, int alignFlags) {
		this.layoutMode = layoutMode;
		// -1 means no selection yet; layoutContent later moves it onto the first selectable item.
		selectedItem = -1;
		scrollOffset = 0;
		scrollDir = 0;
		this.alignFlags = alignFlags;
		scrollRemainder = 0;
		titleAlign = alignFlags;
		itemTypes = new int[itemCount];
		for (int i = 0; i < itemCount; i++)
			itemTypes[i] = -1;
		itemLabels = new String[itemCount];
		itemWrapped = new String[itemCount][];
		itemValues = new int[itemCount];
		itemDisabled = new int[itemCount];
		itemImages = new Image[itemCount][];
		itemSprites = new AnimationPlayer[itemCount];
		// The copies land in static fields, so configuring another menu replaces the arrows that
		// every menu draws.
		upArrow = upArrowSource.copy();
		downArrow = downArrowSource.copy();
		this.itemCount = itemCount;
		savedTitleDir = 1;
		hasTitle = false;
		savedBounceDir = 1;
		// Only mode 3 allocates the children array, so setChild and the container code work only
		// in that mode.
		if (layoutMode == 3)
			children = new MenuList[itemCount];
		// -1 means unbound: slot 0 is the activation key and slot 1 a second key that handleKey
		// reports as a type 0 event.
		keyBindings[0] = -1;
		keyBindings[1] = -1;
		setLocalFonts(primaryFont, secondaryFont, tertiaryFont);
		setStyle(2);
		childWidth = GameScreen.getScreenWidth();
		childHeight = GameScreen.getScreenHeight();
		childRowHeight = GameScreen.getLineHeight();
		showSelection = true;
	}

	/**
	 * Index must be 0 or 1; resetState registers the bound keys as soft keys the next time the
	 * selection changes.
	 */
	public final void setKeyBinding(int key, int index) {
		keyBindings[index] = key;
	}

	/**
	 * Each case sets the background, title bar, inline title, border and scroll flags; a field
	 * that a case leaves out keeps its earlier value, such as backColor under style 2 or
	 * titleBarColor under style 5. Any other value changes only the padding below.
	 */
	public final void setStyle(int style) {
		switch (style) {
			case 1:
				hasBackground = true;
				backColor = 16777215;
				backEdgeColor = 16777215;
				inlineTitle = false;
				hasTitleBar = false;
				highlightColor = 9486550;
				bordered = false;
				scrollable = true;
				break;
			case 2:
				hasBackground = false;
				inlineTitle = true;
				highlightColor = 9951520;
				bordered = false;
				scrollable = true;
				break;
			case 3:
				hasBackground = true;
				backColor = 13434828;
				backEdgeColor = 10092441;
				inlineTitle = false;
				hasTitleBar = true;
				titleBarColor = 13421823;
				titleBarEdgeColor = 10066431;
				highlightColor = 9951520;
				bordered = false;
				scrollable = true;
				break;
			case 4:
				hasBackground = true;
				backColor = 13434828;
				backEdgeColor = 10092441;
				inlineTitle = true;
				hasTitleBar = true;
				titleBarColor = 13421823;
				titleBarEdgeColor = 10066431;
				highlightColor = 9951520;
				bordered = true;
				scrollable = false;
				break;
			case 5:
				hasBackground = true;
				backColor = 13434828;
				backEdgeColor = 10092441;
				inlineTitle = false;
				hasTitleBar = true;
				highlightColor = 9951520;
				bordered = true;
				scrollable = false;
				break;
			case 6:
				hasBackground = false;
				inlineTitle = false;
				hasTitleBar = true;
				titleBarColor = 13421823;
				titleBarEdgeColor = 10066431;
				highlightColor = 9951520;
				bordered = false;
				scrollable = false;
				break;
			case 7:
				hasBackground = false;
				inlineTitle = false;
				hasTitleBar = true;
				titleBarColor = 13421823;
				titleBarEdgeColor = 10066431;
				highlightColor = 9951520;
				bordered = true;
				scrollable = false;
				break;
		}
		// Bordered menus use tight padding because layoutContent and paintAt also reserve a 4 px
		// frame on every side, which is the 8 subtracted from each dimension.
		if (bordered) {
			padX = 1;
			padY = 1;
		}
		else {
			padX = 7;
			padY = 5;
		}
		this.style = style;
	}

	public final int getStyle() {
		return style;
	}

	/**
	 * A text-only title also builds a marquee when the tile lookup succeeds; the marquee is placed
	 * at half the screen width with a width of three quarters of the screen, and paintAt draws it
	 * instead of the plain title text. A later call with an icon leaves any existing marquee in
	 * place.
	 */
	public final void setTitle(String title, Image icon, int align) {
		hasTitle = title != null || icon != null;
		this.title = title;
		this.titleIcon = icon;
		this.titleAlign = align;
		if (icon == null && title != null && TileTable.getTile(589849) != null)
			marquee = new TitleBar(title, GameScreen.getScreenWidth() >> 1, 5, 17, GameScreen.getScreenWidth() * 3 / 4);
	}

	/**
	 * Passes a null icon so the text can still get a marquee, then counts the sprite alone as
	 * enough to show a title.
	 */
	public final void setTitleSprite(String title, AnimationPlayer sprite, int align) {
		setTitle(title, null, align);
		hasTitle = hasTitle || sprite != null;
		this.titleSprite = sprite;
	}

	/**
	 * An occupied slot goes through clearItem first so its sprites and child are released;
	 * clearing can move the selection away from this index. The label is stored raw and
	 * layoutItems wraps it.
	 */
	public final void setItem(int index, int type, String label, Image[] images, int value) {
		if (itemTypes[index] != -1)
			clearItem(index);
		itemTypes[index] = type;
		itemValues[index] = value;
		itemImages[index] = images;
		itemLabels[index] = label;
	}

	/**
	 * The sprite is stored after setItem, so clearItem releases only the previous sprite and not
	 * the new one.
	 */
	public final void setItemSprite(int index, int type, String label, AnimationPlayer sprite, int value) {
		setItem(index, type, label, null, value);
		itemSprites[index] = sprite;
	}

	/**
	 * Makes a type 5 item that cycles through values; valueCount is the larger of the label and
	 * image array lengths, and the value arrays are allocated for all items when the first value
	 * item arrives. defaultValue goes into itemValues, which is the number reported in events,
	 * while the shown value starts at index 0.
	 */
	public final void setValueItem(int index, String label, Image[] images, String[] valueLabels, Image[] valueImages, int defaultValue) {
		setItem(index, 5, label, images, defaultValue);
		if (valueIndex == null) {
			valueIndex = new int[itemCount];
			valueCount = new int[itemCount];
		}
		valueIndex[index] = 0;
		valueCount[index] = valueLabels != null ? valueLabels.length : 0;
		if (this.valueLabels == null)
			this.valueLabels = new String[itemCount][];
		this.valueLabels[index] = valueLabels;
		valueCount[index] = Math.max(valueCount[index], valueImages != null ? valueImages.length : 0);
		if (this.valueImages == null)
			this.valueImages = new Image[itemCount][];
		this.valueImages[index] = valueImages;
		if (valueSprites == null)
			valueSprites = new AnimationPlayer[itemCount];
	}

	/**
	 * Raises the value count to the sprite's sequence count when that is larger, because painting
	 * selects the sprite sequence by value index.
	 */
	public final void setValueSpriteItem(int index, String label, AnimationPlayer labelSprite, String[] valueLabels, AnimationPlayer valSprite, int defaultValue) {
		setValueItem(index, label, null, valueLabels, null, defaultValue);
		valueCount[index] = Math.max(valueCount[index], valSprite != null ? valSprite.getSequenceCount() : 0);
		itemSprites[index] = labelSprite;
		valueSprites[index] = valSprite;
	}

	/**
	 * Type 7 marks a child slot as selectable; passing null empties the slot. The children array
	 * exists only in mode 3.
	 */
	public final void setChild(int index, MenuList child) {
		if (itemTypes[index] != -1)
			clearItem(index);
		if (child != null)
			itemTypes[index] = 7;
		else
			itemTypes[index] = -1;
		children[index] = child;
	}

	/**
	 * When the removed item is selected, the search runs before its type is reset, so it can
	 * return this index itself when nothing else qualifies. If the next match wraps to a lower
	 * index, the previous selectable item is used instead; for example, clearing selected item 4
	 * of 5 where the search wraps to 0 selects item 3.
	 */
	private void clearItem(int i) {
		if (itemTypes[i] != -1 && selectedItem == i) {
			selectedItem = findNextSelectable(i);
			if (selectedItem < i)
				selectedItem = findPrevSelectable(i);
		}
		if (itemImages != null)
			itemImages[i] = null;
		if (valueImages != null)
			valueImages[i] = null;
		if (itemSprites != null && itemSprites[i] != null) {
			itemSprites[i].releaseFrames();
			itemSprites[i] = null;
		}
		if (valueSprites != null && valueSprites[i] != null) {
			valueSprites[i].releaseFrames();
			valueSprites[i] = null;
		}
		itemLabels[i] = null;
		itemWrapped[i] = null;
		itemTypes[i] = -1;
		if (valueLabels != null)
			valueLabels[i] = null;
		// Children are disposed recursively, which releases their own sprites and grandchildren.
		if (children != null && children[i] != null) {
			children[i].dispose();
			children[i] = null;
		}
	}

	/**
	 * A null argument leaves that font unchanged; line heights are cached because layout and
	 * painting read them often.
	 */
	public final void setLocalFonts(OutlinedFont caption, OutlinedFont label, OutlinedFont item) {
		if (caption != null) {
			captionFont = caption;
			captionFontHeight = caption.lineHeight();
		}
		if (label != null) {
			labelFont = label;
			labelFontHeight = label.lineHeight();
		}
		if (item != null) {
			defaultFont = item;
			defaultFontHeight = item.lineHeight();
		}
	}

	/**
	 * Runs a measure-only layout with unbounded height, which wraps labels without consuming them.
	 * Rows report the layout width minus the content width the widest item left unused: with width
	 * 200, padding 7 (content 186) and a widest item of 120, the result is 200 - 66 = 134. A title
	 * that is not inline can widen the result.
	 */
	public final int getPreferredWidth(int maxWidth) {
		layoutContent(maxWidth, 2147483647, true);
		int titleWidth = 0;
		if (!inlineTitle)
			titleWidth = Math.max(0, titleTextWidth + titleIconWidth);
		int result;
		// Containers take the widest child and add padding plus both arrow bands when more than
		// one child exists.
		if (layoutMode == 3) {
			if (bordered)
				maxWidth -= 8;
			int arrowsWidth = hasMultipleChildren ? (maxLeftWidth + maxRightWidth) : 0;
			int sideWidth = arrowsWidth + (padX << 1);
			int childMax = 0;
			for (int k = 0; k < itemCount; k++) {
				MenuList child;
				if ((child = children[k]) != null)
					childMax = Math.max(childMax, child.getPreferredWidth(maxWidth - sideWidth));
			}
			result = Math.max(titleWidth, childMax + sideWidth);
		}
		else {
			int itemMax = 0;
			for (int k = 0; k < itemCount; k++)
				itemMax = Math.max(itemMax, itemBounds[(k << 2) + 2]);
			result = Math.max(titleWidth, this.width - (contentWidth - itemMax));
		}
		// Adds back the 8 px frame that layoutContent subtracted.
		if (bordered)
			result += 8;
		return result;
	}

	/**
	 * Runs a measure-only layout, then reports the layout height minus the part of the viewport
	 * the content does not need.
	 */
	public final int getPreferredHeight(int maxWidth, int maxHeight) {
		layoutContent(maxWidth, maxHeight, true);
		int result;
		if (layoutMode == 3) {
			if (bordered) {
				maxWidth -= 8;
				maxHeight -= 8;
			}
			int arrowsWidth = hasMultipleChildren ? (maxLeftWidth + maxRightWidth) : 0;
			int sideWidth = arrowsWidth + (padX << 1);
			int titleHeight = titleBarHeight;
			int childMax = 0;
			for (int k = 0; k < itemCount; k++) {
				MenuList child;
				if ((child = children[k]) != null)
					childMax = Math.max(childMax, child.getPreferredHeight(maxWidth - sideWidth, maxHeight - titleHeight));
			}
			result = childMax + titleHeight;
		}
		else {
			int visible = Math.min(viewportHeight, contentHeight);
			// With wrapped text, the visible height rounds up to whole lines: with 11 px labels
			// (12 px advance) and 50 px visible, the result is 60.
			if (layoutMode == 1) {
				boolean anyWrapped = false;
				int i = itemCount;
				while (--i >= 0)
					anyWrapped = anyWrapped || itemWrapped[i] != null;
				if (anyWrapped) {
					int lineAdvance = labelFontHeight + 1;
					int rounded;
					if ((rounded = visible / lineAdvance * lineAdvance) < visible)
						rounded += lineAdvance;
					visible = rounded;
				}
			}
			else
				if (layoutMode == 0) {
					// Rows round down to whole rows: 50 px with 16 px rows gives 48.
					int rowSize = rowHeight;
					visible = visible / rowSize * rowSize;
				}
			result = height - (viewportHeight - visible);
		}
		if (bordered)
			result += 8;
		return result;
	}

	public final void resize(int maxWidth, int maxHeight) {
		layoutContent(maxWidth, maxHeight, false);
	}

	/**
	 * Computes the frame size, content column and title geometry, lays out items, and in a real
	 * layout also fixes the row count and selection. Measure-only calls stop after the items so
	 * that selection, scroll and the stored labels stay untouched.
	 */
	private void layoutContent(int maxWidth, int maxHeight, boolean measureOnly) {
		if (bordered) {
			maxWidth -= 8;
			maxHeight -= 8;
		}
		width = maxWidth;
		height = maxHeight;
		if (layoutMode == 3) {
			int childCount = 0;
			for (int i = 0; i < children.length; i++)
				childCount += children[i] != null ? 1 : 0;
			hasMultipleChildren = childCount > 1;
		}
		contentX = padX;
		contentWidth = maxWidth - (padX << 1);
		// Containers with more than one child narrow the content column to leave room for the left
		// and right arrows.
		if (layoutMode == 3 && hasMultipleChildren) {
			contentWidth -= (maxLeftWidth + maxRightWidth);
			contentX += maxLeftWidth;
		}
		layout_title:
		{
			if (!hasTitle) {
				titleBarHeight = 0;
				break layout_title;
			}
			int iconWidth = 0;
			int iconHeight = 0;
			// The icon and the sprite each add a 10 px gap after them; when both are set, the
			// sprite's size wins.
			if (titleIcon != null) {
				iconWidth = titleIcon.getWidth() + 10;
				iconHeight = titleIcon.getHeight();
			}
			if (titleSprite != null) {
				iconWidth = titleSprite.getClipWidth() + 10;
				iconHeight = titleSprite.getClipHeight();
			}
			titleIconWidth = iconWidth;
			titleBarHeight = Math.max(captionFontHeight, iconHeight) + 2;
			int usedWidth = iconWidth;
			// An inline title spans the child area that a parent assigned, which defaults to the
			// screen width; otherwise it spans the menu width.
			int availWidth = inlineTitle ? childWidth : width;
			if (title != null)
				titleLines = new String[]{title};
			int textWidth = 0;
			boolean hasLines = false;
			if (titleLines != null) {
				for (int j = 0; j < titleLines.length; j++)
					textWidth = Math.max(textWidth, captionFont.textWidth(titleLines[j]));
				hasLines = true;
				// A real layout consumes the title string after copying it into titleLines, so
				// later layouts reuse titleLines until setTitle supplies new text.
				if (!measureOnly)
					title = null;
			}
			if (hasLines) {
				// Text width is capped to the space left and then gets a 10 px margin: with 176 px
				// available, a 26 px icon and 200 px of text, this gives min(200, 140) + 10 = 150.
				titleTextWidth = Math.min(textWidth, availWidth - usedWidth - 10) + 10;
				usedWidth += titleTextWidth;
			}
			else
				titleTextWidth = 0;
			titleX = 0;
			// Bit 1 of the title alignment centres the title and bit 4 right-aligns it; any other
			// value leaves it at the left.
			if ((titleAlign & 1) != 0)
				titleX = availWidth - usedWidth >> 1;
			else
				if ((titleAlign & 4) != 0)
					titleX = availWidth - usedWidth;
		}
		layoutItems(measureOnly);
		if (measureOnly)
			return;
		// When rows overflow, half the leftover pixels move the content down to centre the whole
		// rows: a 100 px viewport with 16 px rows shows 6 rows and shifts down by 2.
		if (layoutMode == 0) {
			visibleRows = viewportHeight / rowHeight;
			if (viewportHeight < contentHeight)
				contentY += viewportHeight - visibleRows * rowHeight >> 1;
		}
		// The next/previous pair keeps the current item when it is still selectable and otherwise
		// lands on the nearest selectable item before it, wrapping; for types [-1,0,-1,0] and
		// selection 2, next gives 3 and previous gives 1. The result is -1 when no item is
		// selectable.
		if (selectedItem == -1)
			selectedItem = 0;
		selectedItem = findNextSelectable(selectedItem);
		if (selectedItem != -1)
			selectedItem = findPrevSelectable(selectedItem);
		scrollOffset = 0;
		if (selectedItem != -1)
			selectItem(selectedItem);
	}

	/**
	 * Layout is relative to 0,0; the origin is stored afterwards for paint and getCursorY.
	 */
	public final void placeAt(int x, int y, int w, int h) {
		originX = 0;
		originY = 0;
		layoutContent(w, h, false);
		originX = x;
		originY = y;
	}

	/**
	 * Stops manual scrolling and rewinds every arrow sprite to sequence 0. The 2000 ms title
	 * remainder must drain in updateBounce before the title text starts to move. The child arrow
	 * sprites must exist through initLeftRightArrows even for menus that are not containers.
	 */
	public final void reset() {
		resetState();
		scrollDir = 0;
		savedTitleRemainder = 2000;
		savedTitleScroll = 0;
		blinkTick = 0;
		upArrow.select(0, -1, true);
		downArrow.select(0, -1, true);
		childRightSprite.select(0, -1, true);
		childLeftSprite.select(0, -1, true);
	}

	/**
	 * Advances all time-based state by timeDelta milliseconds and returns a pending event at most
	 * once, or the selected child's result for a container.
	 */
	public final int[] update(int timeDelta) {
		// Auto-scroll moves one line advance per 2500 ms and keeps the remainder so that slow
		// frames do not lose movement. With 11 px labels and a 300 ms frame: dy = 300*12/2500 = 1,
		// and 300 - 2500/12 = 92 ms carries over. At each end the direction flips.
		if (contentHeight > viewportHeight && autoScroll) {
			scrollRemainder += timeDelta;
			int dy = scrollRemainder * (labelFontHeight + 1) / 2500;
			scrollRemainder -= dy * 2500 / (labelFontHeight + 1);
			if (scrollingDown) {
				scrollOffset += dy;
				if (scrollOffset >= contentHeight - viewportHeight) {
					scrollingDown = false;
					scrollingUp = true;
				}
			}
			if (scrollingUp) {
				scrollOffset -= dy;
				if (scrollOffset <= 0) {
					scrollingDown = true;
					scrollingUp = false;
				}
			}
		}
		if (marquee != null)
			OutlinedFont.tick(timeDelta);
		// The tick is masked to 28 bits so it stays non-negative for the modulo in paintItemBox.
		blinkTick = (blinkTick + timeDelta) & 268435455;
		// Manual scrolling runs at one line per 300 ms and shares scrollRemainder with
		// auto-scroll. scrollPhase works with the key release: phase 1 means a frame has already
		// moved, and phase 2 means the key was released before any frame ran, so this frame moves
		// once and then stops; a quick tap still scrolls.
		if (scrollDir != 0 && contentHeight > viewportHeight) {
			scrollRemainder += timeDelta;
			int delta = scrollRemainder * (labelFontHeight + 1) / 300;
			scrollRemainder -= delta * 300 / (labelFontHeight + 1);
			if (scrollDir == 2)
				scrollOffset -= delta;
			else
				if (scrollDir == 1)
					scrollOffset += delta;
			if (scrollPhase == 2)
				scrollDir = 0;
			else
				scrollPhase = 1;
			// Keeps the offset between 0 and the last full viewport.
			scrollOffset = Math.max(scrollOffset, 0);
			scrollOffset = Math.min(scrollOffset, contentHeight - viewportHeight);
		}
		if (hasTitle) {
			if (titleSprite != null)
				titleSprite.advance(timeDelta);
			String[] text = null;
			if (titleLines != null)
				text = titleLines;
			if (text != null) {
				// The bounce scratch fields are shared between the title and the selected item, so
				// each loads its saved state, steps it, and stores it back.
				bounceRemainder = savedTitleRemainder;
				bounceOffset = savedTitleScroll;
				bounceDir = savedTitleDir;
				updateBounce(timeDelta, captionFont.textWidth(text[0]), titleTextWidth - 10);
				savedTitleScroll = bounceOffset;
				savedTitleDir = bounceDir;
				savedTitleRemainder = bounceRemainder;
			}
		}
		for (int i = 0; i < itemCount; i++) {
			if (itemSprites[i] != null)
				itemSprites[i].advance(timeDelta);
			if (valueSprites != null && valueSprites[i] != null)
				valueSprites[i].advance(timeDelta);
			// Only the selected item's first wrapped line bounces; selectItem resets this saved
			// state when the selection moves.
			if (i == selectedItem && itemWrapped[i] != null) {
				bounceRemainder = savedBounceRemainder;
				String[] text;
				if ((text = itemWrapped[i]) != null) {
					bounceOffset = savedBounce;
					bounceDir = savedBounceDir;
					updateBounce(timeDelta, getItemFont(i).textWidth(text[0]), itemTextWidths[i] - 10);
					savedBounce = bounceOffset;
					savedBounceDir = bounceDir;
				}
				savedBounceRemainder = bounceRemainder;
			}
		}
		// The arrow sprites are static and shared, so a nested child update skips them to avoid
		// advancing them twice in one frame.
		if (!inChildUpdate) {
			upArrow.advance(timeDelta);
			downArrow.advance(timeDelta);
		}
		// Wrapped text shows sequence 2 on the arrow of the active scroll direction and sequence 0
		// otherwise; the other modes play sequence 1 once after a step and fall back to 0 when it
		// finishes.
		if (layoutMode == 1) {
			int upFrame;
			if ((upFrame = scrollDir == 2 ? 2 : 0) != upArrow.getSequenceIndex())
				upArrow.select(upFrame, -1, true);
			int downFrame;
			if ((downFrame = scrollDir == 1 ? 2 : 0) != downArrow.getSequenceIndex())
				downArrow.select(downFrame, -1, true);
		}
		else {
			if (upArrow.isFinished())
				upArrow.select(0, -1, true);
			if (downArrow.isFinished())
				downArrow.select(0, -1, true);
		}
		if (layoutMode == 3 && hasMultipleChildren && childLeftSprite != null) {
			if (!inChildUpdate) {
				childLeftSprite.advance(timeDelta);
				childRightSprite.advance(timeDelta);
			}
			if (childLeftSprite.isFinished())
				childLeftSprite.select(0, -1, true);
			if (childRightSprite.isFinished())
				childRightSprite.select(0, -1, true);
		}
		// Containers forward the update to the selected child and return its event; handleKey
		// stores events in that innermost menu, so the container's own event slot stays unused.
		if (layoutMode == 3 && selectedItem != -1) {
			MenuList child = children[selectedItem];
			inChildUpdate = true;
			int[] event = child.update(timeDelta);
			inChildUpdate = false;
			return event;
		}
		// The same two-int array is returned each time, so the caller must read it before the next
		// event overwrites it.
		if (hasPendingEvent) {
			hasPendingEvent = false;
			return pendingEvent;
		}
		return null;
	}

	/**
	 * Hidden during auto-scroll. It stays true at the top while the up arrow plays sequence 1, so
	 * that sequence is still drawn after the last step up.
	 */
	private boolean canScrollUp() {
		if (!autoScroll && contentHeight > viewportHeight)
			return scrollOffset > 0 || upArrow.getSequenceIndex() == 1;
		return false;
	}

	private boolean canScrollDown() {
		if (!autoScroll && contentHeight > viewportHeight)
			return (scrollOffset + viewportHeight < contentHeight) || downArrow.getSequenceIndex() == 1;
		return false;
	}

	/**
	 * Paints in this order: title bar gradient, background gradient, border, title, items clipped
	 * to the viewport, then the scroll arrows with the caller's clip restored.
	 */
	public final void paintAt(Graphics g, int ox, int oy) {
		// The 4 px shift matches the frame that layoutContent took from each side.
		if (bordered) {
			ox += 4;
			oy += 4;
		}
		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipW = g.getClipWidth();
		int oldClipH = g.getClipHeight();
		int bx = 0, by = 0, bw = 0, bh = 0;
		int bgx = ox, bgy = oy, bgw = width, bgh = height;
		if (hasTitle) {
			// An inline title is drawn across the child area rectangle instead of this menu's own
			// bounds.
			if (inlineTitle) {
				bx = childX;
				by = childY;
				bw = childWidth;
			}
			else {
				bx = ox;
				by = oy;
				bw = width;
			}
			bh = titleBarHeight;
		}
		// The title bar takes its height out of the background rectangle so the two gradients do
		// not overlap.
		if (hasTitle && hasTitleBar) {
			g.setClip(bx, by, bw, bh);
			fillGradient(g, bx, by, bw, bh, titleBarColor, titleBarEdgeColor, 2);
			bgy += bh;
			bgh -= bh;
		}
		if (hasBackground) {
			g.setClip(bgx, bgy, bgw, bgh);
			fillGradient(g, bgx, bgy, bgw, bgh, backColor, backEdgeColor, 1);
		}
		if (bordered) {
			// A title bar outside the content is added back into the frame rectangle so the border
			// encloses it.
			if (!inlineTitle) {
				if (hasTitleBar) {
					bgy -= bh;
					bgh += bh;
				}
			}
			int rx = bgx - 4;
			int ry = bgy - 4;
			int rw = bgw + 8;
			int rh = bgh + 8;
			int oldCX = g.getClipX();
			int oldCY = g.getClipY();
			int oldCW = g.getClipWidth();
			int oldCH = g.getClipHeight();
			// Draws four nested one-pixel rings in the 4 px margin, three in one colour and the
			// third-innermost in the background colour.
			g.setClip(rx, ry, rw, rh);
			g.setColor(255);
			g.drawRect(rx, ry, rw - 1, rh - 1);
			g.drawRect(rx + 1, ry + 1, rw - 3, rh - 3);
			g.drawRect(rx + 3, ry + 3, rw - 7, rh - 7);
			g.setColor(backColor);
			g.drawRect(rx + 2, ry + 2, rw - 5, rh - 5);
			g.setClip(oldCX, oldCY, oldCW, oldCH);
		}
		int contentStartY = oy;
		if (hasTitle) {
			int textX = bx + titleX;
			g.setClip(textX, by, bw, titleBarHeight);
			int dx = textX;
			int dy = by;
			int h = bh;
			int textWidth = titleTextWidth;
			int iconWidth = titleIconWidth;
			paintItemIcon(g, -2, dx, dy, iconWidth, h);
			// The marquee draws itself with the clip opened to the whole screen instead of drawing
			// plain title text.
			if (marquee != null) {
				g.setClip(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
				marquee.drawBar(g);
			}
			else
				paintItemText(g, -2, textX + iconWidth, dy, textWidth, h);
			contentStartY += titleBarHeight;
		}
		g.setClip(ox, contentStartY, width, height - titleBarHeight);
		// Content shorter than the viewport is aligned vertically: alignFlags bit 2 centres it and
		// bit 8 puts it at the bottom. A 100 px viewport with 60 px of content moves down by 20
		// when centred.
		if (contentHeight < viewportHeight && layoutMode != 3) {
			if ((alignFlags & 2) != 0)
				oy += viewportHeight - contentHeight >> 1;
			else
				if ((alignFlags & 8) != 0)
					oy += viewportHeight - contentHeight;
		}
		if (layoutMode == 0) {
			for (int i = 0; i < itemCount; i++) {
				int dx = ox + contentX + itemBounds[i << 2];
				int dy = itemBounds[(i << 2) + 1] - scrollOffset;
				int w = itemBounds[(i << 2) + 2];
				int h = itemBounds[(i << 2) + 3];
				// Rows are drawn only when they lie wholly inside the viewport; the test uses
				// viewport-relative y before the origin is added.
				if (dy < 0 || dy + h > viewportHeight)
					continue;
				dy += (oy + contentY);
				g.setClip(ox + contentX, oy + contentY, contentWidth, viewportHeight);
				paintItemBox(g, i, dx, dy, w, h, ox);
			}
		}
		else
			if (layoutMode == 1) {
				for (int i = 0; i < itemCount; i++) {
					int dx = contentX + itemBounds[i << 2];
					int dy = contentY + itemBounds[(i << 2) + 1] - scrollOffset;
					int w = itemBounds[(i << 2) + 2];
					int h = itemBounds[(i << 2) + 3];
					// Wrapped items are drawn when they are even partly visible; the clip trims
					// them, and paintItemText skips lines outside it.
					if (dy + h < contentY || dy >= contentY + viewportHeight)
						continue;
					g.setClip(ox + contentX, oy + contentY, contentWidth, viewportHeight);
					paintItemBox(g, i, ox + dx, oy + dy, w, h, ox);
				}
			}
			else
				if (layoutMode == 3) {
					// Only the selected child is painted, at the content origin, inside the
					// content clip.
					if (selectedItem != -1) {
						MenuList child = children[selectedItem];
						g.setClip(ox + contentX, oy + contentY, contentWidth, viewportHeight);
						child.paintAt(g, ox + contentX, oy + contentY);
					}
					if (hasMultipleChildren) {
						g.setClip(ox + contentX - maxLeftWidth, oy + contentY, contentWidth + maxLeftWidth + maxRightWidth, viewportHeight);
						int off = maxLeftWidth >> 1;
						int lx = ox + contentX - maxLeftWidth + off;
						int rx = ox + contentX + contentWidth + maxRightWidth - maxLeftWidth + off;
						// Both child-switching arrows are centred vertically on the viewport in
						// their side bands.
						int cy = oy + contentY + (viewportHeight >> 1);
						int spriteX = lx - (childLeftSprite.getClipWidth() >> 1);
						int spriteY = cy - (childLeftSprite.getClipHeight() >> 1);
						childLeftSprite.draw(g, spriteX + childLeftSprite.getClipX(), spriteY + childLeftSprite.getClipY());
						spriteX = rx - (childRightSprite.getClipWidth() >> 1);
						spriteY = cy - (childRightSprite.getClipHeight() >> 1);
						childRightSprite.draw(g, spriteX + childRightSprite.getClipX(), spriteY + childRightSprite.getClipY());
					}
				}
		int frameX;
		int frameY;
		if (canScrollUp()) {
			frameX = ox + arrowX;
			frameY = oy + upArrowY;
			frameX -= (upArrow.getClipWidth() >> 1);
			frameY -= (upArrow.getClipHeight() >> 1);
			// The arrows lie in the bands outside the viewport, so the caller's original clip is
			// restored before drawing them.
			g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
			upArrow.draw(g, frameX + upArrow.getClipX(), frameY + upArrow.getClipY());
		}
		if (canScrollDown()) {
			frameX = ox + arrowX;
			frameY = oy + downArrowY;
			frameX -= (downArrow.getClipWidth() >> 1);
			frameY -= (downArrow.getClipHeight() >> 1);
			g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
			downArrow.draw(g, frameX + downArrow.getClipX(), frameY + downArrow.getClipY());
		}
		g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
	}

	public final void paint(Graphics g) {
		paintAt(g, originX, originY);
	}

	/**
	 * Descends from this menu through mode-3 containers to the innermost selected child; on action
	 * 0, a container with several children takes keys 52 and 54 to switch to the previous or next
	 * child, resets it and plays the matching arrow. The key still reaches the innermost menu, and
	 * the descent stops at a container with no selection.
	 */
	public final void handleKey(int keyCode, int action) {
		MenuList menu;
		for (menu = this; menu.layoutMode == 3; menu = menu.children[menu.selectedItem]) {
			if (menu.hasMultipleChildren && action == 0) {
				int key = GameScreen.mapKeyCode(keyCode);
				if (key == 52) {
					int prev;
					if ((prev = menu.findPrevSelectable(menu.selectedItem)) != -1) {
						menu.selectItem(prev);
						menu.resetState();
					}
					childLeftSprite.select(1, 1, true);
				}
				else
					if (key == 54) {
						int next;
						if ((next = menu.findNextSelectable(menu.selectedItem)) != -1) {
							menu.selectItem(next);
							menu.resetState();
						}
						childRightSprite.select(1, 1, true);
					}
			}
			if (menu.selectedItem == -1)
				break;
		}
		int eventType = -1;
		// New input is ignored while the previous event waits to be collected by update.
		if (!menu.hasPendingEvent)
			switch (action) {
				case 0:
					int key = GameScreen.mapKeyCode(keyCode);
					// On a value row, key 52 steps the value back and 54 steps it forward; adding
					// the count before the modulo wraps -1 to the last value, so with 3 values
					// index 0 goes to 2. An event fires only when the index actually changed.
					if (menu.layoutMode == 0 && menu.selectedItem != -1) {
						if (menu.itemTypes[menu.selectedItem] == 5 && menu.itemDisabled[menu.selectedItem] != 1) {
							int previous = menu.valueIndex[menu.selectedItem];
							if (key == 52)
								menu.valueIndex[menu.selectedItem]--;
							else
								if (key == 54)
									menu.valueIndex[menu.selectedItem]++;
							menu.valueIndex[menu.selectedItem] = (menu.valueIndex[menu.selectedItem] + menu.valueCount[menu.selectedItem]) % menu.valueCount[menu.selectedItem];
							if (menu.valueIndex[menu.selectedItem] != previous)
								eventType = 1;
						}
					}
					// Key 53 activates a type 0 row or advances a value row in mode 0. In other
					// modes it stands for binding 0 and reports a type 0 event carrying the bound
					// key code.
					if (key == 53) {
						if (menu.layoutMode == 0) {
							if (menu.selectedItem != -1 && menu.itemDisabled[menu.selectedItem] != 1)
								if (menu.itemTypes[menu.selectedItem] == 0)
									eventType = 1;
								else {
									if (menu.itemTypes[menu.selectedItem] == 5) {
										menu.valueIndex[menu.selectedItem] = (menu.valueIndex[menu.selectedItem] + 1) % menu.valueCount[menu.selectedItem];
										eventType = 1;
									}
								}
						}
						else
							if (menu.keyBindings[0] != -1) {
								eventType = 0;
								keyCode = menu.keyBindings[0];
							}
					}
					else
						if (key == 50) {
							// Key 50 moves the selection up in rows and plays the arrow's sequence
							// 1 if more remains above; for wrapped text it starts an upward scroll
							// that update runs until release.
							if (menu.layoutMode == 0) {
								int prev;
								if ((prev = menu.findPrevSelectable(menu.selectedItem)) != -1) {
									menu.selectItem(prev);
									if (menu.canScrollUp())
										upArrow.select(1, 2, true);
									menu.resetState();
								}
							}
							else
								if (menu.layoutMode == 1) {
									menu.scrollDir = 2;
									menu.scrollPhase = 0;
								}
						}
						else
							if (key == 56)
								if (menu.layoutMode == 0) {
									int next;
									if ((next = menu.findNextSelectable(menu.selectedItem)) != -1) {
										menu.selectItem(next);
										if (menu.canScrollDown())
											downArrow.select(1, 2, true);
										menu.resetState();
									}
								}
								else
									if (menu.layoutMode == 1) {
										menu.scrollDir = 1;
										menu.scrollPhase = 0;
									}
					break;
				// Action 1 ends manual scrolling: at once if a frame has already moved, otherwise
				// it flags phase 2 so the next update moves once and then stops.
				case 1:
					if (menu.scrollPhase == 1)
						menu.scrollDir = 0;
					else
						menu.scrollPhase = 2;
					break;
				// Action 3 compares the raw key code with the bindings: in rows, binding 1 gives a
				// type 0 event, and binding 0 on an enabled selection gives a type 1 event,
				// advancing a value row first. When both match, binding 0 wins. Other modes turn
				// any action 3 key into a type 0 event.
				case 3:
					if (menu.layoutMode == 0) {
						if (keyCode == menu.keyBindings[1])
							eventType = 0;
						if (menu.selectedItem != -1 && menu.itemDisabled[menu.selectedItem] != 1) {
							if (keyCode == menu.keyBindings[0]) {
								if (menu.itemTypes[menu.selectedItem] == 5)
									menu.valueIndex[menu.selectedItem] = (menu.valueIndex[menu.selectedItem] + 1) % menu.valueCount[menu.selectedItem];
								eventType = 1;
							}
						}
					}
					else
						eventType = 0;
					break;
			}
		// Type 1 events carry the selected item's stored value; type 0 events carry the key code,
		// which for key 53 outside rows has already been replaced by binding 0.
		if (eventType != -1) {
			menu.hasPendingEvent = true;
			menu.pendingEvent[0] = eventType;
			if (eventType == 1)
				menu.pendingEvent[1] = menu.itemValues[menu.selectedItem];
			else
				menu.pendingEvent[1] = keyCode;
		}
	}

	/**
	 * The selection becomes the first selectable item at or after index. The scroll is computed in
	 * whole rows so the item sits in the middle: with 5 visible rows, item row 7 and 20 rows in
	 * total, the first row becomes 5. The result is clamped to the top and bottom rows.
	 */
	public final void selectItem(int index) {
		selectedItem = findNextSelectable(index - 1);
		if (selectedItem == -1)
			return;
		savedBounceRemainder = 0;
		savedBounce = 0;
		savedBounceDir = 0;
		if (contentHeight > viewportHeight) {
			int firstRow = scrollOffset / rowHeight;
			int totalRows = contentHeight / rowHeight;
			int itemRow = itemBounds[(index << 2) + 1] / rowHeight;
			scrollOffset = Math.min(Math.max(Math.min(Math.max(firstRow, itemRow - (visibleRows >> 1)), itemRow - (visibleRows - 1 >> 1)), 0), totalRows - visibleRows) * rowHeight;
		}
		else
			scrollOffset = 0;
		// A bounce direction of 0 first drives the offset down to -25 and back, which
		// paintItemText shows as unshifted text, so a newly selected long label waits 50 steps (2
		// s) before it moves.
		savedBounceDir = 0;
		savedBounce = 0;
	}

	public final int getSelectedItem() {
		return selectedItem;
	}

	/**
	 * State 1 blocks activation and hides the activation soft key; any nonzero state draws icon
	 * frame 2.
	 */
	public final void disableItem(int index, int state) {
		itemDisabled[index] = state;
	}

	/**
	 * The value must stay below the item's value count, because painting indexes the value arrays
	 * with it directly.
	 */
	public final void setValueIndex(int index, int value) {
		valueIndex[index] = value;
	}

	public final int getValueIndex(int index) {
		return valueIndex[index];
	}

	public final void setHighlightColor(int color) {
		highlightColor = color;
	}

	/**
	 * Interpolates each 8-bit channel linearly from top to bottom in bands stepSize rows tall,
	 * shortening the last band to fit. With red going from 0 to 255 over 11 rows in 2-row bands,
	 * the band at row 4 gets 4*255/10 = 102.
	 */
	public static void fillGradient(Graphics g, int x, int y, int width, int height, int topColor, int bottomColor, int stepSize) {
		if (topColor != bottomColor) {
			int r1 = topColor >> 16 & 255;
			int g1 = topColor >> 8 & 255;
			int b1 = topColor & 255;
			int rDiff = (bottomColor >> 16 & 255) - r1;
			int gDiff = (bottomColor >> 8 & 255) - g1;
			int bDiff = (bottomColor & 255) - b1;
			for (int offset = 0; offset < height; offset += stepSize) {
				if (offset + stepSize > height)
					stepSize = height - offset;
				g.setColor(r1 + offset * rDiff / (height - 1), g1 + offset * gDiff / (height - 1), b1 + offset * bDiff / (height - 1));
				g.fillRect(x, y + offset, width, stepSize);
			}
		}
		else {
			g.setColor(topColor);
			g.fillRect(x, y, width, height);
		}
	}

	/**
	 * Measures every item, assigns its bounds, and then sizes the viewport, first without and then
	 * if needed with arrow bands. The text and title widths it stores are read again by painting
	 * and bouncing.
	 */
	private void layoutItems(boolean measureOnly) {
		int contentStartY;
		// Content starts below the title, with extra padding when the title is inline; without a
		// title only the padding applies.
		if (hasTitle) {
			contentStartY = titleBarHeight;
			if (inlineTitle)
				contentStartY += padY;
		}
		else
			contentStartY = padY;
		contentY = contentStartY;
		// The viewport also stops one child row above the bottom of the child area; the arrow
		// variant also removes both arrow band heights.
		int bottom = childY + childHeight - childRowHeight;
		int plainViewportHeight = Math.min(height - contentY - padY, bottom - contentY);
		int arrowViewportHeight = Math.min(height - padY - maxDownHeight, bottom) - contentY - maxUpHeight;
		int iconWidth = 0;
		int iconHeight = 0;
		boolean hasAnyValueItem = false;
		// Rows share one icon slot sized to the largest image, sprite sequence or value graphic of
		// any item, so text and values line up in columns. Measuring leaves each sprite on its
		// last sequence.
		if (layoutMode == 0) {
			for (int i = 0; i < itemCount; i++) {
				Image[] images;
				if ((images = itemImages[i]) != null)
					for (int j = 0; j < images.length; j++)
						if (images[j] != null) {
							iconWidth = Math.max(iconWidth, images[j].getWidth() + 10);
							iconHeight = Math.max(iconHeight, images[j].getHeight() + 2);
						}
				AnimationPlayer sprite;
				if ((sprite = itemSprites[i]) != null)
					for (int j = 0; j < sprite.getSequenceCount(); j++) {
						sprite.select(j, -2, true);
						iconWidth = Math.max(iconWidth, sprite.getClipWidth() + 10);
						iconHeight = Math.max(iconHeight, sprite.getClipHeight() + 2);
					}
				hasAnyValueItem = hasAnyValueItem || itemTypes[i] == 5;
				if (itemTypes[i] == 5) {
					if ((images = valueImages[i]) != null)
						for (int j = 0; j < images.length; j++)
							if (images[j] != null)
								iconHeight = Math.max(iconHeight, images[j].getHeight() + 2);
					AnimationPlayer valSprite;
					if ((valSprite = valueSprites[i]) != null)
						for (int j = 0; j < valSprite.getSequenceCount(); j++) {
							valSprite.select(j, -2, true);
							iconHeight = Math.max(iconHeight, valSprite.getClipHeight() + 2);
						}
				}
			}
		}
		itemBounds = new int[itemCount << 2];
		itemIconWidths = new int[itemCount];
		itemTextWidths = new int[itemCount];
		if (layoutMode == 1)
			itemIconLines = new int[itemCount];
		if (hasAnyValueItem) {
			valueWidths = new int[itemCount];
			valueLabelWidths = new int[itemCount];
		}
		if (layoutMode == 0) {
			// The row height fits the tallest icon and the tallest font, default or per-item, plus
			// 2 px.
			rowHeight = Math.max(iconHeight, defaultFontHeight + 2);
			if (itemFonts != null)
				for (int i = 0; i < itemCount; i++)
					if (itemFonts[i] != null)
						rowHeight = Math.max(rowHeight, itemFonts[i].lineHeight() + 2);
		}
		else
			if (layoutMode == 3) {
				// Containers lay each child out in the content width and the viewport height minus
				// one screen line, passing the child area for inline titles. Containers skip item
				// rows entirely, and a measure-only call does not touch the children.
				if (!measureOnly) {
					contentY = titleBarHeight;
					viewportHeight = height - titleBarHeight;
					int childLeft = 0;
					int childTop = contentY;
					int childAreaWidth = width;
					int childAreaHeight = viewportHeight - GameScreen.getLineHeight();
					if (bordered) {
						childLeft += 4;
						childTop += 4;
					}
					for (int i = 0; i < itemCount; i++) {
						MenuList child;
						if ((child = children[i]) != null) {
							child.childX = childLeft;
							child.childY = childTop;
							child.childWidth = childAreaWidth;
							child.childHeight = childAreaHeight;
							child.childRowHeight = childRowHeight;
							child.layoutContent(contentWidth, childAreaHeight, false);
						}
					}
				}
				return;
			}
		for (int i = 0; i < itemCount; i++) {
			OutlinedFont itemFont;
			int fontHeight = (itemFont = getItemFont(i)).lineHeight();
			int slotWidth = 0;
			int slotHeight = 0;
			// Outside rows, each item's icon slot comes from its own first image or sprite, plus a
			// 10 px gap.
			if (layoutMode == 0) {
				slotWidth = iconWidth;
				slotHeight = iconHeight;
			}
			else
				if (itemImages[i] != null) {
					slotWidth = itemImages[i][0].getWidth() + 10;
					slotHeight = itemImages[i][0].getHeight();
				}
				else
					if (itemSprites[i] != null) {
						slotWidth = itemSprites[i].getClipWidth() + 10;
						slotHeight = itemSprites[i].getClipHeight();
					}
			itemIconWidths[i] = slotWidth;
			int rowWidth = 0;
			int itemHeight = slotHeight;
			// A value item reserves its widest value graphic and its widest value label, each with
			// a 10 px gap, ahead of the text width.
			if (itemTypes[i] == 5) {
				int valueSpriteWidth = 0;
				Image[] images;
				if ((images = valueImages[i]) != null)
					for (int j = 0; j < images.length; j++)
						if (images[j] != null)
							valueSpriteWidth = Math.max(valueSpriteWidth, images[j].getWidth() + 10);
				AnimationPlayer valueSprite;
				if ((valueSprite = valueSprites[i]) != null)
					for (int j = 0; j < valueSprite.getSequenceCount(); j++) {
						valueSprite.select(j, -2, true);
						valueSpriteWidth = Math.max(valueSpriteWidth, valueSprite.getClipWidth() + 10);
					}
				valueWidths[i] = valueSpriteWidth;
				int valueLabelWidth = 0;
				if (valueLabels[i] != null) {
					for (int j = 0; j < valueLabels[i].length; j++) {
						String valueLabel;
						if ((valueLabel = valueLabels[i][j]) != null)
							valueLabelWidth = Math.max(valueLabelWidth, itemFont.textWidth(valueLabel));
					}
					valueLabelWidth += 10;
				}
				valueLabelWidths[i] = valueLabelWidth;
				rowWidth = valueSpriteWidth + valueLabelWidth;
			}
			int inlineIconWidth = 0;
			int wrapLineCount = 0;
			// The icon of a wrapped item fills the first ceil(height / line advance) lines, and
			// those lines are narrowed by the icon width: a 30 px icon with 12 px lines takes 3
			// lines.
			if (layoutMode == 1) {
				if (itemImages[i] != null) {
					inlineIconWidth = itemImages[i][0].getWidth() + 10;
					wrapLineCount = (itemImages[i][0].getHeight() - 1) / (labelFontHeight + 1) + 1;
				}
				else
					if (itemSprites[i] != null) {
						inlineIconWidth = itemSprites[i].getClipWidth() + 10;
						wrapLineCount = (itemSprites[i].getClipHeight() - 1) / (labelFontHeight + 1) + 1;
					}
				itemIconLines[i] = wrapLineCount;
			}
			else
				if (layoutMode == 0)
					rowWidth += slotWidth;
			// Lines wrapped earlier are reused when no new label is waiting, because a real layout
			// consumes labels.
			String[] text = itemWrapped[i];
			String label;
			if ((label = itemLabels[i]) != null) {
				if (layoutMode == 0)
					text = new String[]{label};
				else {
					// Word-wrap the label; lines break at spaces, '.' or '/', and at "\n" markers
					measureFont = layoutMode == 0 ? itemFont : labelFont;
					// The wrap width excludes the 10 px text margin, the value columns and the
					// font's outline inset.
					int maxWidth = contentWidth - 10 - rowWidth;
					char[] delimiters = new char[]{'.', '/'};
					int limit = maxWidth - measureFont.outlineInset();
					int lineStart = 0;
					int segmentEnd = 0;
					int length = label.length();
					Vector wrappedLines = new Vector();
					int lineCount = 0;
					// An empty label still yields one empty line, because the loop below does not
					// run for zero length.
					if (label.length() == 0)
						wrappedLines.addElement(label);
					while (segmentEnd < length) {
						// The marker is the two-character sequence backslash followed by n in the
						// string, not a newline character; each segment between markers is wrapped
						// on its own.
						if ((segmentEnd = label.indexOf("\\n", lineStart)) == -1)
							segmentEnd = length;
						boolean done = false;
						while (!done) {
							int endIdx = lineStart;
							int lineWidth = 0;
							int lastBreakIdx = -1;
							int lineLimit = limit;
							if (lineCount < wrapLineCount)
								lineLimit = limit - inlineIconWidth;
							// Adds character widths until the line exceeds the limit, so it stops
							// one character past the fit, and remembers the position just after
							// the last space.
							while (lineWidth <= lineLimit && endIdx < segmentEnd) {
								char ch = label.charAt(endIdx);
								lineWidth += measureFont.charWidth(ch);
								endIdx++;
								if (ch == ' ')
									lastBreakIdx = endIdx;
							}
							// When the rest of the segment fits, the line ends there. Otherwise it
							// breaks before the last space; for example, when "hello wor" fits but
							// the next character does not, the line becomes "hello" and the next
							// line starts at "wor". With no space, it drops the overflowing
							// character and looks back for '.' or '/', breaking just after it, or
							// else breaks mid-word.
							if (endIdx == segmentEnd && lineWidth <= lineLimit)
								done = true;
							else
								if (lastBreakIdx != -1)
									endIdx = lastBreakIdx - 1;
								else {
									endIdx--;
									boolean found = false;
									for (int k = endIdx; k > lineStart && !found; k--) {
										char ch = label.charAt(k);
										int d = delimiters.length;
										while (--d >= 0 && !found)
											if (ch == delimiters[d]) {
												endIdx = k + 1;
												found = true;
											}
									}
								}
							wrappedLines.addElement(label.substring(lineStart, endIdx));
							lineCount++;
							// The next line skips the two marker characters after a finished
							// segment, or the space at a word break.
							if (done && endIdx < length)
								endIdx += 2;
							else
								if (lastBreakIdx != -1)
									endIdx++;
							lineStart = endIdx;
						}
					}
					String[] lines = new String[wrappedLines.size()];
					for (int k = 0; k < lines.length; k++)
						lines[k] = (String) wrappedLines.elementAt(k);
					measureFont = null;
					text = lines;
				}
			}
			// The text width is the widest line, counting the icon on icon lines, capped to the
			// room left and given a 10 px margin. Wrapped text is one label line plus 1 px per
			// line tall, and a row is its font plus 2.
			if (text != null) {
				OutlinedFont textFont = labelFont;
				if (layoutMode == 0)
					textFont = itemFont;
				int maxLineWidth = 0;
				for (int j = 0; j < text.length; j++) {
					int lineWidth = textFont.textWidth(text[j]);
					if (j < wrapLineCount)
						lineWidth += inlineIconWidth;
					maxLineWidth = Math.max(maxLineWidth, lineWidth);
				}
				maxLineWidth = Math.min(maxLineWidth, contentWidth - rowWidth - 10);
				itemTextWidths[i] = maxLineWidth + 10;
				rowWidth += itemTextWidths[i];
				int labelHeight;
				if (layoutMode == 0)
					labelHeight = fontHeight + 2;
				else
					labelHeight = labelFontHeight * text.length + text.length;
				itemHeight = Math.max(itemHeight, labelHeight);
				// Only a real layout consumes the label, so measuring calls can be repeated.
				if (!measureOnly)
					itemLabels[i] = null;
				itemWrapped[i] = text;
			}
			else
				if (itemImages[i] == null && itemSprites[i] == null)
					itemHeight = 0;
			if (layoutMode == 1 && text == null)
				rowWidth += slotWidth;
			// Value items stretch to the full content width so their value sits at the right edge.
			if (!measureOnly && itemTypes[i] == 5)
				rowWidth = contentWidth;
			if (layoutMode == 0 && itemHeight > 0)
				itemHeight = rowHeight;
			itemBounds[(i << 2) + 2] = rowWidth;
			itemBounds[(i << 2) + 3] = itemHeight;
		}
		// alignFlags bit 1 centres each item in the content column and bit 4 right-aligns it;
		// otherwise x stays 0.
		for (int i = 0; i < itemCount; i++)
			if ((alignFlags & 1) != 0)
				itemBounds[i << 2] = contentWidth - itemBounds[(i << 2) + 2] >> 1;
			else
				if ((alignFlags & 4) != 0)
					itemBounds[i << 2] = contentWidth - itemBounds[(i << 2) + 2];
		// The first pass uses the plain viewport. A second pass reserves arrow bands and places
		// the arrows when content overflows, or when the menu is scrollable and at least 3 rows or
		// lines still fit with the bands. The loop runs at most twice.
		boolean recompute = false;
		do {
			if (recompute) {
				contentY = contentStartY + maxUpHeight;
				viewportHeight = arrowViewportHeight;
				arrowX = width >> 1;
				upArrowY = contentY - maxUpHeight + (maxUpHeight >> 1);
				downArrowY = contentY + viewportHeight + (maxDownHeight >> 1);
			}
			else {
				viewportHeight = plainViewportHeight;
			}
			// Wrapped text keeps a 1 px inset and, once laid out, snaps the viewport to whole
			// lines while centring the leftover: 100 px with 12 px lines leaves 4 px, so contentY
			// moves down 2 and the viewport becomes 96.
			if (layoutMode == 1) {
				contentY++;
				viewportHeight -= 2;
				if (!measureOnly) {
					boolean anyWrapped = false;
					int i = itemCount;
					while (--i >= 0)
						anyWrapped = anyWrapped || itemWrapped[i] != null;
					if (anyWrapped) {
						int lineHeight = labelFontHeight + 1;
						int excessSpace = viewportHeight % lineHeight;
						contentY += (excessSpace >> 1);
						viewportHeight = viewportHeight / lineHeight * lineHeight;
					}
				}
			}
			// Stacks items top to bottom; in wrapped mode each running bottom rounds up to a whole
			// line so the next item starts on a line boundary, such as 30 px becoming 36 with 12
			// px lines.
			int rowY = 0;
			for (int i = 0; i < itemCount; i++) {
				itemBounds[(i << 2) + 1] = rowY;
				rowY += itemBounds[(i << 2) + 3];
				if (layoutMode == 1 && rowY != 0) {
					int lineCount = ((rowY - 1) / (labelFontHeight + 1) + 1);
					rowY = lineCount * (labelFontHeight + 1);
				}
			}
			// With no items, contentHeight keeps its previous value.
			if (itemCount > 0)
				contentHeight = itemBounds[(itemCount - 1 << 2) + 1] + itemBounds[(itemCount - 1 << 2) + 3];
			if (recompute)
				recompute = false;
			else
				if (contentHeight > viewportHeight)
					recompute = true;
				else
					if (scrollable)
						if (layoutMode == 0 && arrowViewportHeight / rowHeight >= 3)
							recompute = true;
						else
							if (layoutMode == 1 && arrowViewportHeight / (labelFontHeight + 1) >= 3)
								recompute = true;
		}
		while (recompute);
	}

	private OutlinedFont getItemFont(int index) {
		if (itemFonts != null && itemFonts[index] != null)
			return itemFonts[index];
		return defaultFont;
	}

	public final void setItemFont(int index, OutlinedFont font) {
		if (itemFonts == null)
			itemFonts = new OutlinedFont[itemCount];
		itemFonts[index] = font;
	}

	/**
	 * Moves the offset 1 px every 40 ms between -25 and the overflow plus 25, reversing at each
	 * end; painting ignores negative offsets and caps the shift at the overflow, so both ends
	 * pause. With 30 px of overflow the range is -25..55, and the 25 steps past 30 hold the text
	 * still for 1 s. Text that fits resets the offset to 0.
	 */
	private void updateBounce(int deltaTime, int actualTextWidth, int maxWidth) {
		actualTextWidth -= maxWidth;
		if (actualTextWidth <= 0)
			bounceOffset = 0;
		else {
			actualTextWidth += 25;
			bounceRemainder -= deltaTime;
			while (bounceRemainder < 0) {
				if (bounceDir == 1)
					bounceOffset++;
				else
					bounceOffset--;
				if (bounceOffset > actualTextWidth) {
					bounceOffset = actualTextWidth;
					bounceDir = 0;
				}
				else {
					if (bounceOffset < -25) {
						bounceOffset = -25;
						bounceDir = 1;
					}
				}
				bounceRemainder += 40;
			}
		}
	}

	/**
	 * Wrapped items draw their icon through paintItemText's indent, so the icon width here drops
	 * to 0 when text exists. A selected row gets a filled highlight itemHeight - 2 tall with lines
	 * along its top and bottom edges.
	 */
	private void paintItemBox(Graphics g, int i, int x, int y, int width, int itemHeight, int menuX) {
		int textWidth = itemTextWidths[i];
		int iconWidth = itemIconWidths[i];
		if (layoutMode == 1 && textWidth > 0)
			iconWidth = 0;
		else
			if (layoutMode == 0 && i == selectedItem && showSelection) {
				int h;
				g.setColor(highlightColor);
				g.fillRect(menuX + contentX, y, contentWidth, h = itemHeight - 2);
				g.setColor(255, 255, 255);
				g.drawLine(menuX + contentX, y, menuX + contentX + contentWidth, y);
				g.drawLine(menuX + contentX, y + h, menuX + contentX + contentWidth, y + h);
			}
		boolean hidden = false;
		blink_check:
		{
			int[] blinkPattern;
			if (itemBlinkPatterns == null || (blinkPattern = itemBlinkPatterns[i]) == null) {
				break blink_check;
			}
			int totalDuration = 0;
			for (int j = 0; j < blinkPattern.length; j++) {
				totalDuration += blinkPattern[j];
			}
			int phase = blinkTick % totalDuration;
			int accumulated = 0;
			for (int j = 0; j < blinkPattern.length; j++) {
				accumulated += blinkPattern[j];
				if (phase < accumulated) {
					hidden = (j & 1) == 1;
					break blink_check;
				}
			}
		}
		if (hidden)
			return;
		int iconX = x;
		int textX = x + iconWidth;
		// With right alignment, a row puts its icon after the text at the right edge, while a
		// wrapped item keeps its text at x and moves the icon to the right edge.
		if ((alignFlags & 4) != 0)
			if (layoutMode == 0) {
				textX = x + width - textWidth - iconWidth;
				iconX = textX + textWidth;
			}
			else {
				textX = x;
				iconX = x + width - itemIconWidths[i];
			}
		paintItemIcon(g, i, iconX, y, itemIconWidths[i], itemHeight);
		paintItemText(g, i, textX, y, textWidth, itemHeight);
		// The value graphic and label go at the right end of the item, or at the left when
		// right-aligned. Anchor 3 centres the image on its point, and the label starts 5 px after
		// the graphic.
		if (itemTypes[i] == 5) {
			int valueLabelWidth = valueLabelWidths[i];
			int valueWidth = valueWidths[i];
			int valueX = x + width - valueLabelWidth - valueWidth;
			if ((alignFlags & 4) != 0)
				valueX = x;
			int valIdx = valueIndex[i];
			Image img;
			if (valueImages[i] != null) {
				if ((img = valueImages[i][valIdx]) != null)
					g.drawImage(img, valueX + (valueWidth >> 1), y + (itemHeight >> 1), 3);
			}
			else
				if (valueSprites[i] != null) {
					AnimationPlayer valSprite = valueSprites[i];
					if (valIdx != valSprite.getSequenceIndex())
						valSprite.select(valIdx, -2, true);
					int frameX = valueX + valSprite.getClipX() + (valueWidth - valSprite.getClipWidth() >> 1);
					int frameY = y + valSprite.getClipY() + (itemHeight - valSprite.getClipHeight() >> 1);
					valSprite.draw(g, frameX, frameY);
				}
			if (valueLabels[i] != null) {
				OutlinedFont font;
				int valueLabelHeight = (font = getItemFont(i)).lineHeight();
				String label;
				if ((label = valueLabels[i][valIdx]) != null)
					font.draw(g, label, valueX + valueWidth + 5, y + (itemHeight - valueLabelHeight >> 1), 20);
			}
		}
	}

	private void paintItemIcon(Graphics g, int i, int x, int y, int itemWidth, int itemHeight) {
		// Index -2 stands for the title; its icon is drawn with the clip opened to the full screen
		// and restored afterwards.
		boolean clipChanged = i == -2;
		int oldClipX = 0, oldClipY = 0, oldClipW = 0, oldClipH = 0;
		if (clipChanged) {
			oldClipX = g.getClipX();
			oldClipY = g.getClipY();
			oldClipW = g.getClipWidth();
			oldClipH = g.getClipHeight();
			g.setClip(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
		}
		// Frame: 0 normal, 1 selected, 2 disabled, 3 value item at its first value
		int frame;
		// Wrapped items and the title always use frame 0, and image arrays are indexed by frame,
		// so each row's array needs an entry for every frame that can be chosen.
		if (i != -2 && layoutMode != 1) {
			if (itemDisabled[i] == 0)
				frame = selectedItem == i ? 1 : 0;
			else
				frame = 2;
			if (itemTypes[i] == 5 && valueIndex[i] == 0)
				frame = 3;
		}
		else
			frame = 0;
		Image icon = null;
		if (i == -2)
			icon = titleIcon;
		else
			if (itemImages[i] != null)
				icon = itemImages[i][frame];
		if (icon != null) {
			int frameWidth = icon.getWidth();
			int drawX = x + (itemWidth - frameWidth >> 1);
			int drawY = y;
			// The title and rows centre the icon vertically; a wrapped item is top-aligned unless
			// its text runs past the icon lines, and then it is centred within those lines.
			if (i == -2 || layoutMode == 0)
				drawY = y + (itemHeight - icon.getHeight() >> 1);
			else
				if (itemWrapped[i] != null && itemWrapped[i].length > itemIconLines[i]) {
					int totalHeight = itemIconLines[i] * (labelFontHeight + 1) - 1;
					if (icon.getHeight() > totalHeight)
						totalHeight++;
					drawY = y + (totalHeight - icon.getHeight() >> 1);
				}
			g.drawImage(icon, drawX, drawY, 20);
		}
		AnimationPlayer sprite;
		if (i == -2)
			sprite = titleSprite;
		else
			sprite = itemSprites[i];
		if (sprite != null) {
			if (frame != sprite.getSequenceIndex())
				sprite.select(frame, -2, true);
			int spriteWidth = sprite.getClipWidth();
			int spriteX = x + (itemWidth - spriteWidth >> 1);
			int spriteY = y;
			if (i == -2 || layoutMode == 0)
				spriteY = y + (itemHeight - sprite.getClipHeight() >> 1);
			else
				if (itemWrapped[i] != null && itemWrapped[i].length > itemIconLines[i]) {
					int totalHeight = itemIconLines[i] * (labelFontHeight + 1) - 1;
					if (sprite.getClipHeight() > totalHeight)
						totalHeight++;
					spriteY = y + (totalHeight - sprite.getClipHeight() >> 1);
				}
			sprite.draw(g, spriteX + sprite.getClipX(), spriteY + sprite.getClipY());
			if (i == -2)
				if (Assets.fallbackImage != null)
					g.drawImage(Assets.fallbackImage, 0, -90, 20);
		}
		if (clipChanged)
			g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
	}

	/**
	 * The title uses the caption font, a row uses its own font, and wrapped items use the label
	 * font on many lines; text starts 5 px inside its box.
	 */
	private void paintItemText(Graphics g, int i, int textX, int itemY, int maxTextWidth, int itemHeight) {
		String lines[] = null;
		if (i == -2)
			lines = titleLines;
		else
			lines = itemWrapped[i];
		if (lines == null)
			return;
		textX += 5;
		OutlinedFont font = labelFont;
		int lineHeight = labelFontHeight;
		if (i == -2) {
			lineHeight = captionFontHeight;
			font = captionFont;
		}
		else
			if (layoutMode == 0) {
				font = getItemFont(i);
				lineHeight = font.lineHeight();
			}
		if (i != -2 && layoutMode == 1) {
			int lineAdvance = lineHeight + 1;
			int clipY = g.getClipY();
			int clipH = g.getClipHeight();
			int startLine = 0;
			if (itemY < clipY)
				startLine = (clipY - itemY) / lineAdvance;
			int remainingHeight = clipY + clipH - (itemY + startLine * lineAdvance);
			int endLine = Math.min(startLine + (remainingHeight == 0 ? 0 : ((remainingHeight - 1) / lineAdvance + 1)), itemWrapped[i].length);
			int iconWidth = 0;
			int iconLines = 0;
			if (layoutMode == 1) {
				iconWidth = itemIconWidths[i];
				iconLines = itemIconLines[i];
			}
			int itemAlign = alignFlags;
			for (int line = startLine; line < endLine; line++) {
				String lineText = itemWrapped[i][line];
				int dx = textX;
				int dy = itemY + line * lineAdvance;
				// Lines beside the icon start after it, or end before it when right-aligned; other
				// lines follow alignFlags bit 1 to centre or bit 4 to align right.
				if (line < iconLines) {
					if ((itemAlign & 4) != 0)
						dx = textX + (maxTextWidth - font.textWidth(lineText) - 5 - iconWidth);
					else
						dx = textX + iconWidth;
				}
				else
					if ((itemAlign & 1) != 0)
						dx = textX + ((maxTextWidth - font.textWidth(lineText) >> 1) - 5);
					else
						if ((itemAlign & 4) != 0)
							dx = textX + (maxTextWidth - font.textWidth(lineText) - 5);
				font.draw(g, lineText, dx, dy, 20);
			}
			return;
		}
		// A single line is centred vertically; when it is wider than the box minus 10, it is
		// clipped to the box and slid left by the bounce offset, capped at its overflow.
		int dy = itemY + (itemHeight - lineHeight >> 1);
		int textWidth = font.textWidth(lines[0]);
		boolean fitsInBox = textWidth <= maxTextWidth - 10;
		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipW = g.getClipWidth();
		int oldClipH = g.getClipHeight();
		if (!fitsInBox) {
			int clipRight = oldClipX + oldClipW;
			int clipBottom = oldClipY + oldClipH;
			int newClipX = Math.max(oldClipX, textX);
			int newClipY = Math.max(oldClipY, itemY);
			g.setClip(newClipX, newClipY, Math.max(newClipX, Math.min(clipRight, textX + (maxTextWidth - 10))) - newClipX,
					Math.max(newClipY, Math.min(clipBottom, itemY + itemHeight)) - newClipY);
			if (i == -2) {
				if (savedTitleScroll >= 0)
					textX -= Math.min(textWidth - (titleTextWidth - 10), savedTitleScroll);
			}
			else
				if (i == selectedItem && savedBounce >= 0)
					textX -= Math.min(textWidth - (itemTextWidths[i] - 10), savedBounce);
		}
		font.draw(g, lines[0], textX, dy, 20);
		g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
	}

	/**
	 * Clears the soft keys and registers the bindings again, hiding the activation key for an item
	 * in disabled state 1; a container resets its selected child instead, and that child registers
	 * its own keys. Wrapped text returns to the top.
	 */
	private void resetState() {
		GameScreen.clearSoftKeys();
		if (layoutMode == 3) {
			if (selectedItem != -1) {
				children[selectedItem].reset();
			}
		}
		else {
			int itemState = 0;
			if (itemDisabled != null && selectedItem < itemDisabled.length && selectedItem != -1)
				itemState = itemDisabled[selectedItem];
			if (keyBindings[0] != -1 && itemState != 1)
				GameScreen.setSoftKey(keyBindings[0], 0);
			if (keyBindings[1] != -1)
				GameScreen.setSoftKey(keyBindings[1], 0);
			if (layoutMode == 1)
				scrollOffset = 0;
			savedBounceRemainder = 0;
		}
		if (layoutMode == 3 && hasMultipleChildren) {
			childLeftSprite.select(0, -1, true);
			childRightSprite.select(0, -1, true);
		}
	}

	/**
	 * Checks up to itemCount positions after i, wrapping, and can land on i itself; it returns -1
	 * when none is selectable. Passing -1 starts the search at item 0.
	 */
	private int findNextSelectable(int i) {
		if (itemCount == 0)
			return -1;
		int tries = itemCount;
		do {
			i = (i + 1) % itemCount;
			if (tries-- <= 0)
				return -1;
		} while (!isSelectable(i));
		return i;
	}

	/**
	 * Treating -1 as 0 makes the search start from the last item.
	 */
	private int findPrevSelectable(int i) {
		if (itemCount == 0)
			return -1;
		if (i == -1)
			i = 0;
		int tries = itemCount;
		do {
			i = (i + itemCount - 1) % itemCount;
			if (tries-- <= 0)
				return -1;
		} while (!isSelectable(i));
		return i;
	}

	/**
	 * Only types 0, 5 and 7 can be selected; any other type is skipped.
	 */
	private boolean isSelectable(int i) {
		return itemTypes[i] == 0 || itemTypes[i] == 5 || itemTypes[i] == 7;
	}

	/**
	 * Clears every slot, which also disposes children recursively, and releases the title sprite.
	 */
	public final void dispose() {
		if (itemTypes != null) {
			for (int i = 0; i < itemCount; i++)
				clearItem(i);
		}
		if (titleSprite != null)
			titleSprite.releaseFrames();
	}

	/**
	 * Durations use the same units as the timeDelta passed to update.
	 */
	public final void setItemBlink(int index, int[] blinkPattern) {
		if (itemBlinkPatterns == null)
			itemBlinkPatterns = new int[itemCount][];
		itemBlinkPatterns[index] = blinkPattern;
	}

	public final void stopScroll() {
		scrollDir = 0;
	}

	public final int getItemCount() {
		return itemCount;
	}

	/**
	 * Needs a selection. Rows add the placed origin, while other modes return a position relative
	 * to the menu.
	 */
	public final int getCursorY() {
		if (layoutMode == 0)
			return originY + contentY + itemBounds[(selectedItem << 2) + 1] - scrollOffset;
		return contentY + itemBounds[(selectedItem << 2) + 1] - scrollOffset;
	}

	public final int getSelectedItemHeight() {
		return itemBounds[(selectedItem << 2) + 3];
	}

	/**
	 * Lays out the items again without touching the title or the selection, and scrolls back to
	 * the top.
	 */
	public final void setLabelAndReset(int i, String label) {
		scrollOffset = 0;
		itemLabels[i] = label;
		layoutItems(false);
	}

	public final void setLabel(int i, String label) {
		itemLabels[i] = label;
		layoutItems(false);
	}

	private static OutlinedFont primaryFont;
	private static OutlinedFont secondaryFont;
	private static OutlinedFont tertiaryFont;

	private static AnimationPlayer upArrowSource;
	private static AnimationPlayer downArrowSource;
	/**
	 * Shared copies of the arrow sprites; the most recent configure sets them.
	 */
	private static AnimationPlayer upArrow;
	private static AnimationPlayer downArrow;
	/**
	 * Set while a container runs its child's update so that the shared sprites advance only once
	 * per frame.
	 */
	private static boolean inChildUpdate;

	private static AnimationPlayer childLeftSprite;
	private static AnimationPlayer childRightSprite;

	private OutlinedFont captionFont;
	private int captionFontHeight;
	private OutlinedFont labelFont;
	private int labelFontHeight;
	private OutlinedFont defaultFont;
	private int defaultFontHeight;
	/**
	 * Scratch font used only while wrapping a label, and cleared afterwards.
	 */
	private static OutlinedFont measureFont;
	private OutlinedFont[] itemFonts;
	private int style;
	private boolean hasBackground;
	private boolean bordered;
	private boolean inlineTitle;
	private boolean hasTitleBar;
	private int backColor;
	private int backEdgeColor;
	private int titleBarColor;
	private int titleBarEdgeColor;
	private int highlightColor;
	private boolean scrollable;
	private int padX;
	private int padY;
	private int childX;
	private int childY;
	private int childWidth;
	private int childHeight;
	private int childRowHeight;
	/**
	 * When set, overflowing content scrolls back and forth by itself and the scroll arrows are
	 * hidden.
	 */
	public boolean autoScroll;
	private int layoutMode;
	private int originX;
	private int originY;
	private int width;
	private int height;
	private int itemCount;
	private boolean hasPendingEvent;
	/**
	 * Event type and payload: 1 with an item value, 0 with a key code.
	 */
	private final int[] pendingEvent = new int[2];
	private final int[] keyBindings = new int[2];
	private boolean hasTitle;
	private int titleAlign;
	private int savedTitleScroll;
	private int savedTitleDir;
	/**
	 * Milliseconds left before the title's next bounce step; reset starts it at 2000.
	 */
	private int savedTitleRemainder;
	private String title;
	private String[] titleLines;
	private Image titleIcon;
	private AnimationPlayer titleSprite;
	private int titleX;
	private int titleBarHeight;
	private int titleTextWidth;
	private int titleIconWidth;
	private int contentX;
	private int contentY;
	private int contentWidth;
	private int viewportHeight;
	private int contentHeight;
	private int scrollOffset;
	/**
	 * 0 idle, 1 scrolling down, 2 scrolling up.
	 */
	private int scrollDir;
	/**
	 * Key handshake for manual scrolling: 0 just pressed, 1 moved at least once, 2 released before
	 * moving.
	 */
	private int scrollPhase;
	private int scrollRemainder;
	private int arrowX;
	private int upArrowY;
	private int downArrowY;
	private static int maxUpHeight;
	private static int maxDownHeight;
	private static int maxLeftWidth;
	private static int maxRightWidth;
	/**
	 * Bit 1 centres and bit 4 right-aligns horizontally; bit 2 centres and bit 8 bottom-aligns
	 * short content vertically.
	 */
	private int alignFlags;
	/**
	 * -1 empty, 0 action, 5 value, 7 child; other values are shown but cannot be selected.
	 */
	private int[] itemTypes;
	/**
	 * Four ints per item: x from contentX, y from the content top before scrolling, width, and
	 * height.
	 */
	private int[] itemBounds;
	private int[] itemIconLines;
	private int[] itemTextWidths;
	private int[] itemIconWidths;
	private Image[][] itemImages;
	private String[] itemLabels;
	private String[][] itemWrapped;
	private boolean showSelection;
	private int selectedItem;
	private int[] itemDisabled;
	private int[] itemValues;
	private int visibleRows;
	private int rowHeight;
	/**
	 * Scratch bounce state that the title and the selected item each load before and store after
	 * updateBounce.
	 */
	private int bounceRemainder;
	private int bounceOffset;
	private int bounceDir;
	private int savedBounce;
	private int savedBounceDir;
	private int savedBounceRemainder;
	private int[] valueLabelWidths;
	private int[] valueWidths;
	private int[] valueIndex;
	private int[] valueCount;
	private String[][] valueLabels;
	private Image[][] valueImages;
	private AnimationPlayer[] valueSprites;
	private AnimationPlayer[] itemSprites;
	private MenuList[] children;
	private boolean hasMultipleChildren;
	/**
	 * Per-item blink durations; a null entry means the item never blinks.
	 */
	private int[][] itemBlinkPatterns;
	private int blinkTick;
	/**
	 * Auto-scroll direction flags; update flips them at the top and bottom limits.
	 */
	private boolean scrollingDown = true;
	private boolean scrollingUp = false;
	private TitleBar marquee;

}
