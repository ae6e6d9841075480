package app.equipment;
import model.Destination;
import state.GameState;
import draw.BorderDrawer;
import draw.Sprite;

import kairo.android.input.Element;
import kairo.android.input.InputEvent;
import kairo.android.ui.Graphics;
import kairo.android.ui.IApplication;
import kairo.android.util.Flags;

public final class CommandMenu extends Actor {
	private int[][][] pages;
	private GameState game;
	private Board board;
	public int mode;	
	public Destination destination;	
	public long touchTime;		
	private int scrollOffset;	
	private int cursor;
	private int paintFlag;
	private int middleIndex;
	private int baseX;
	private int baseY;		
	private int frameCount;
	private int page;			
	// outer top, right, bottom, left, then inner top, right, bottom, left
	private int[] frameRect;

	// the upper 16 bits of the key select the value, the lower bits are ignored
	@Override
	public final int getValue(int id, int num) {
		int value;
		// 327680 is 0x50000 (page), 131072 is 0x20000 (cursor), 262144 is 0x40000 (scroll offset).
		switch (id & -0x10000) {			
		case 327680: {
			value = page;
			break;
		}
		case 131072: {
			value = cursor;
			break;
		}
		case 262144: {
			value = scrollOffset;
			break;
		}
		default:
		    value = super.getValue(id & -0x10000, num);
		}
		
		return value;
	}
	
	@Override
	public final void paint(Graphics canvas) {
		paintFlag = 1;
		int x = baseX;
		int y = baseY;
		if (board.getView(0) == game.mainView)
			y += ICON_TABLE[mode][2];
		if (Stage.getWidth() > 240 || Stage.getHeight() > 240) {
			int arrow_type = board.getView(0).getArrowType();
			if (arrow_type == 2 && isSpecialMode() && mode != 43) {
				// stays at the base position
			} else if (arrow_type == 1 && Stage.getHeight() > 240) {
				y += 40;
			} else {
				// center the 240x240 layout on larger screens
				x += (Stage.getWidth() - 240) / 2;
				y += (Stage.getHeight() - 240) / 2;
			}
		}
		boolean android3 = IApplication.getProperty("Platform").indexOf("Android 3") != -1;
		boolean tablet = IApplication.getInstance().isTablet();
		if (!android3 && tablet && ICON_TABLE[this.mode][2] == 3) {		
			y -= 3;
		}
		canvas.setOrigin(x, y);
		try {
			paintContents(canvas);
		} finally {
			canvas.setOrigin(0, 0);
			// The origin is reset even if drawing throws; borders keep refreshing for 500 ms after
			// a touch.
			if (touchTime != 0 && System.currentTimeMillis() - touchTime < 500) {
				BorderDrawer.getInstance().refresh();
			}
		}
	}
	public final boolean isSpecialMode() {
		return mode == 2 || mode == 6 || mode == 16 || mode == 3 || mode == 4 || mode == 43 || mode == 5;
	}

	@Override
	public final boolean handleInput(InputEvent event) {
		boolean should_keep_cursor = true;
		int dir = 0;
		Element temp = event.element;
		// Only mode 17 switches pages; a handled switch returns false.
		if (mode == 17) {
			switch (temp.type) {				
			case 18:
				if (event.action == 5) {
					Sprite s = Stage.spawn(0, temp.x, temp.y, temp.id == 16 ? 2 : 3, temp);
					if (temp.id == 16) {
						dir = -1;
						s.dx = -10;
					} else {
						dir = 1;
						s.dx = 10;
					}
					should_keep_cursor = false;
				}
				break;
			case 3: 
				// page tabs carry their index in the lower 16 bits of the id
				if ((temp.id & -0x10000) == 0x00050000) {
					if (event.action == 1 || event.action == 2) {
						dir = (temp.id & 0xFFFF) - page;
					}
					should_keep_cursor = false;
					break;
				}
				break;
			}
		}
		if (dir != 0) {			
			int oldPage = page;
			// Adding 3 before the modulo keeps the sum non-negative, so moving left from page 0
			// wraps to page 2 and a tab jump from page 2 to 0 (dir -2) lands on 0.
			page = (page + dir + 3) % 3;
			// A page with 5 entries gives 2 and one with 4 gives 1; an empty page gives -1.
			middleIndex = (pages[page].length + 1) / 2 - 1;
			scrollOffset = 0;
			cursor = 0;
			if (oldPage != page) {
				// The cursor was just reset to 0, so this tests the first entry of the new page
				// and is skipped when the page is empty.
				if (cursor < pages[page].length && pages[page][cursor][0] != -1
						&& game.items[pages[page][cursor][1]].hasFlag(4))
					changePalette(GameState.palettes[0], GameState.palettes[ICON_TABLE[mode][1]]);
				else {
					changePalette(GameState.palettes[ICON_TABLE[mode][0]],
							GameState.palettes[ICON_TABLE[mode][1]]);
				}
			}
			// Tab ids are 0x50000 plus the page index, the same key getValue uses for the page.
			Element ev = Stage.findElement(3, 0x50000 | page);
			if (ev != null)
				Stage.spawn(1, ev.x, ev.y, -1, ev);
		}
		return should_keep_cursor;
	}

	@Override
	protected final int[] drawWindow(Graphics canvas, int width, int height, String title, int sideInset, int topInset, int bottomInset, int arrowSpread, int flags) {
		// The same array is returned and overwritten on every call.
		if (frameRect == null) {
			frameRect = new int[8];
		}
		game.drawFrame(canvas, width, height, 0, title);
		if (GameState.isActive(this)) {
			if (Flags.has(flags, 1)) {
				// frameCount % 20 / 5 steps 0 to 3 every 5 frames, pushing the arrows apart and
				// back.
				BorderDrawer.drawArrow(canvas, 1, 120 - arrowSpread - 6 - frameCount % 20 / 5, (240 - height) / 2 + 7, game.theme.colors[9], 3, 16);
			}
			if (Flags.has(flags, 2)) {
				BorderDrawer.drawArrow(canvas, 1, frameCount % 20 / 5 + (arrowSpread + 120 + 3), (240 - height) / 2 + 7, game.theme.colors[9], 1, 18);
			}
		}
		// Centered in 240x240: height 100 gives top 86 and bottom 170; width 200 gives left 20 and
		// right 220.
		frameRect[0] = 120 - height / 2 + 16;
		frameRect[3] = 120 - width / 2;
		frameRect[1] = frameRect[3] + width;
		frameRect[2] = frameRect[0] + height - 16;
		frameRect[7] = frameRect[3] + sideInset;
		frameRect[5] = frameRect[1] - sideInset;
		frameRect[4] = frameRect[0] + topInset;
		frameRect[6] = frameRect[2] - bottomInset;
		if (Flags.has(flags, 4)) {
			game.drawPanel(canvas, frameRect[7], frameRect[4], frameRect[5], frameRect[6]);
		}
		return frameRect;
	}

	@Override
	public final void setValue(int id, int value) {
		switch (id & -0x10000) {
		case 131072: {
			cursor = value;
			break;
		}
		case 262144: {
			scrollOffset = value;
			break;
		}
		case 327680: {
			page = value;
			break;
		}
		default:
		    super.setValue(id & -0x10000, value);
		}
	}
}
