package app.equipment;

import java.util.Vector;
import kairo.android.ui.KeyInput;
import kairo.android.ui.SpriteSheet;

public final class CommandMenu extends Actor {
	private state.GameState game;

	public static final int GENERIC_TYPE = 7;

	public static final int DEADEYE_TYPE = 3;

	public static final int CHALLENGE_TYPE = 6;

	public static final int DELTA_TYPE = 5;

	public static final int BRAVERY_TYPE = 4;

	public static final int HALO_TYPE = 2;

	private int animOrder[], delay, timer;

	public int pendingFrame = -1;

	private Board board;

	private KeyInput input;

	private int[][] frames;

	public Vector items;

	private SpriteSheet anims[];

	private int baseX, baseY, cursor;

	private String eventName[];

	private int columnOffsets[];

	public int mode;

	/**
	 * Moves the cursor over the frame table and returns the chosen frame on confirm,
	 * or null while nothing is chosen; on cancel the given selection is stored.
	 */
	private int[] trySelectFrame(int selection) {
		timer++;
		if (timer > 3) timer = 3;
		board.update();

		int[] out = null;
		// Adding frames.length - 1 before the modulo steps back without going negative: with 4
		// frames, cursor 0 wraps to 3. An empty frame table makes this modulo throw.
		if (input.isRepeated(131072)) cursor = (cursor + frames.length - 1) % frames.length;
		if (input.isRepeated(524288)) cursor = (cursor + 1) % frames.length;

		// In every mode but GENERIC_TYPE, a second key also confirms.
		if ((input.isPressed(1048576)) || ((mode == HALO_TYPE || mode == CHALLENGE_TYPE || mode == BRAVERY_TYPE || mode == DELTA_TYPE || mode == DEADEYE_TYPE) && input.isPressed(262144))) {
			out = frames[cursor];
			timer = 3;
		}
		else if (game.isSet(3) || ((mode == HALO_TYPE || mode == CHALLENGE_TYPE || mode == BRAVERY_TYPE || mode == DELTA_TYPE || mode == DEADEYE_TYPE) && input.isPressed(65536))) {
			// Cancelling stores the given selection and still returns null.
			pendingFrame = selection;
			finish();
		}
		return out;
	}

	/**
	 * Builds a menu from tab-separated "order&name" entries, transformed with the key
	 * derived from the second argument first when it is given.
	 */
	public static CommandMenu load(String encFileName, String infFileName) {
		String enc = infFileName != null ? kairo.android.util.TextUtil.transform(encFileName,
				kairo.android.util.KeyTable.toKey(infFileName)) : encFileName;
		String lines[] = kairo.android.util.TextUtil.split(enc, "\t");
		CommandMenu instance = new CommandMenu();
		instance.animOrder = new int[lines.length];
		instance.eventName = new String[lines.length];
		for (int i = 0; i < lines.length; i++) {
			String[] tokens = kairo.android.util.TextUtil.tokenize(lines[i], "&", false, false, false);
			// A line without a numeric order or without "&" throws here.
			instance.animOrder[i] = Integer.parseInt(tokens[0]);
			instance.eventName[i] = tokens[1];
		}
		// Starts in GENERIC_TYPE, where only the main keys confirm.
		instance.mode = 7;
		instance.baseX = 0;
		instance.baseY = 0;
		instance.cursor = 0;
		instance.columnOffsets = new int[4];
		return instance;
	}

	/**
	 * Ensures the given slot's animation is loaded, releasing all other loaded sheets first.
	 */
	private void loadSheet(int slot) {
		int k = animOrder[slot];
		// Only one sheet stays loaded at a time, so every other sheet is released before the new
		// one is created.
		if (anims[k] == null) {
			for (int j = 0; j < anims.length; j++) {
				if (anims[j] != null) anims[j].release();
				anims[j] = null;
			}

			anims[k] = new SpriteSheet("img" + k + ".inf", "seb" + k + ".inf",
					null, null, null, null, null);
			anims[k].setOption(kairo.android.graphics.ImageOption.create(1, 3));

			timer = 0;
			if (columnOffsets != null) {
				for (int i = 0; i < columnOffsets.length; i++)
					columnOffsets[i] = 0;
			}

			// Every order value from 0 to 7 except 1 gets delay 4, and 1 gets 5. Any other value
			// keeps the previous delay.
			if (k == 0) delay = 4;
			if (k == HALO_TYPE) delay = 4;
			if (k == 3) delay = 4;
			if (k == BRAVERY_TYPE) delay = 4;
			if (k == DELTA_TYPE) delay = 4;
			if (k == CHALLENGE_TYPE) delay = 4;
			if (k == GENERIC_TYPE) delay = 4;
			if (k == 1) delay = 5;
		}
	}

	/**
	 * Appends a frame descriptor pair to the frame table.
	 */
	private void addFrame(int a, int b) {
		if (frames == null) frames = new int[0][];
		// Each append copies the whole table, growing it by exactly one.
		int[][] replacement = new int[frames.length + 1][];
		if (frames.length > 0) System.arraycopy(frames, 0, replacement, 0, frames.length);
		replacement[replacement.length - 1] = new int[] { a, b };
		frames = replacement;
	}

}
