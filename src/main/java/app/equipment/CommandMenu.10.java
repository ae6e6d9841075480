package app.equipment;

import data.Blueprint;
import data.Crew;
import data.Destination;
import data.Item;
import data.Job;
import data.Player;
import java.util.Vector;
import kairo.android.ui.Sprite;
import kairo.android.ui.TouchInput;
import state.GameState;
import town.Resident;
import town.Tile;

// 画面描画等のActorクラス
public final class CommandMenu extends Actor {
	// ステータス別の倍率
	private static final int[] ITEM_LIMITS = {1, 10, 10000, 800, 50, 1, 5000, 1000, 1000, 1000, 10, 1};

	// ゲーム状態保持クラス
	private GameState game;
	// タッチペンの入力状態を保持するクラス
	private TouchInput input;
	private Board assets;
	// プログラムの状態
	private int drawing;
	private int scrollCurrent;
	private int drawStage;
	private kairo.android.ui.Popup dialog;
	private int[][] rows;
	// 選択中の合計額
	private int totalCost;
	private int[][][] translateMap;
	private int choiceIndex;
	// 選択アイテム
	private int lastIndex;
	private int[] ptr;
	private int[] subIndex;
	private int[] itemDepositIndex;
	private boolean[] disabled;
	private int[] imageKinds;
	private int[] animFrames;
	private int pressedIndex;
	private Sprite[] image;
	private Sprite sprite;
	private String[] statusTexts;
	private long[] statusScores;
	private long[] displayScores;
	public int countdown;
	public Resident resident;
	public Tile card;
	public Item item;
	public Destination anchor;
	public Crew actor;
	public Player expedition;
	public int[] translateIndex;
	public Vector groups;
	public int index;
	public int category;
	// 最後にタッチされた時間
	public long lastTouch;
	private int scrollOffset2 = 0;
	private int depth = 0;
	// メニュー種別
	public int mode;
	private int drawStep;
	private int scrollPos;
	private int scrollLimit;

	/** 開始処理 */
	@Override
	public final boolean prepare() {
		// コール元の開始処理
		super.prepare();

		// プログラムの状態初期化
		drawing = 0;
		game = GameState.getInstance();
		input = TouchInput.getInstance();
		assets = Board.getInstance();
		input.reset();

		pressedIndex = -1;
		drawStage = 0;

		Vector contents = new Vector();

		// ヘッダ画像の設定
		int typeB = ICON_TABLE[mode][0];
		int typeC = ICON_TABLE[mode][1];
		setHeader(GameState.labels[typeB], GameState.labels[typeC]);

		if (mode == 2) {
			rows = null;
			addCommand(9, 1);
			// Command 13 appears only when entry list 12 holds something.
			if (game.inventory.entries[12].size() > 0) {
				addCommand(13, 1);
			}
			addCommand(10, 1);
			// Command 19 depends on bit 8 of stat 18.
			if (kairo.android.util.Bits.isSet(game.stats.values[18], 8)) {
				addCommand(19, 1);
			}
			addCommand(15, 1);
			addCommand(12, 1);
			addCommand(0, 1);
		} else if (mode == 3) {
			addCommand(20, 1);
			addCommand(30, 1);
			addCommand(21, 1);
		} else if (mode == 4) {

			// 名簿を生成する
			Vector[] lists = new Vector[3];
			for (int i = 0; i < lists.length; i++) {
				lists[i] = new Vector();
			}

			// items, primaryOwned and secondaryOwned must be at least as long as itemCounts.
			for (int i = 0; i < game.itemCounts.length; i++) {
				Job job = game.items[i].getJob();
				// Flag 1 is tested first, so such items go to list 0 whatever their type. Lists 0,
				// 1 and 2 need the primary, secondary and secondary ownership arrays respectively.
				if (job.hasFlag(1) && game.primaryOwned[i]) {
					lists[0].addElement(new Integer(i));
				} else if (job.type == 2 && game.primaryOwned[i]) {
					lists[0].addElement(new Integer(i));
				} else if (job.type == 3 && game.secondaryOwned[i]) {
					lists[1].addElement(new Integer(i));
				} else if (job.type == 4 && game.secondaryOwned[i]) {
					lists[2].addElement(new Integer(i));
				}
			}

			groups = new Vector();
			for (int i = 0; i < lists.length; i++) {
				groups.addElement(GameState.toIntArray(lists[i]));
			}

			// 空の一覧はコマンドを無効にする
			int[] typeList = {16, 17, 18};
			for (int i = 0; i < typeList.length; i++) {
				int type = typeList[i];

				// Group i matches typeList[i]. A count of 0 adds the command disabled.
				int num = ((int[])groups.elementAt(i)).length == 0 ? 0 : 1;
				addCommand(type, num);
			}
		} else if (mode == 6) {
			addCommand(1, 1);
			addCommand(2, 1);
			addCommand(3, 1);
			addCommand(4, 1);
			addCommand(5, 1);
		} else if (mode == 43) {
			addCommand(23, 1);
			addCommand(24, 1);
			addCommand(25, 1);
			addCommand(26, 1);
			addCommand(27, 1);
			addCommand(22, 1);

			scrollPos = 0;
			// 行の高さは25
			scrollLimit = Screen.getHeight() - (rows.length * 25 + 3);
			subIndex = new int[6];
		} else if (mode == 5) {
			addCommand(28, 1);
			addCommand(29, 1);
		} else if (mode == 9) {
			// ポップアップの作成
			dialog = new kairo.android.ui.Popup();
			boolean smallScreen = kairo.android.util.Platform.isSmallScreen();
			// Small screens get a narrower popup with 6 columns and default spacing.
			if (smallScreen) {
				dialog.setSize(146.0F, 124.0F);
				dialog.setColumns(6);
			} else {
				dialog.setSize(186.0F, 124.0F);
				dialog.setColumns(8);
				dialog.setSpacing(10);
			}
			dialog.setBackground(kairo.android.ui.Color.rgb(30, 30, 30));

			dialog.setContent(game.details[lastIndex]);
			dialog.layout();
		} else if (mode == 10) {
			showMessage("ゲームセーブ中", "");
		} else if (mode == 11) {
		} else if (mode == 13) {
			// ステータス情報画面をセット
			long[] data = new long[12];
			statusTexts = new String[12];
			statusScores = new long[12];
			displayScores = new long[12];
			data[0] = game.stats.amounts[0];
			data[1] = game.stats.values[19];
			for (int i = 0; i < game.buildings.length; i++) {
				if (game.buildings[i].state == 2) {
					data[2]++;
				}
			}
			data[3] = game.getTotalValue();

			for (int i = 0; i < game.buildings.length; i++) {
				if (game.buildings[i].state == 2) {
					data[4] += (long) game.buildings[i].amount;
				}
			}

			for (int i = 0; i < game.stockCounts.length; i++) {
				data[6] += (long) game.stockCounts[i];
			}

			for (int i = 0; i < game.crews.length; i++) {
				if (game.crews[i].isActive()) {
					data[7]++;
				}
			}

			for (int i = 0; i < game.items.length; i++) {
				if (game.unlocked[i] && game.items[i].getJob().hasFlag(1)) {
					data[8]++;
				}
			}

			for (int i = 0; i < game.items.length; i++) {
				if (game.unlocked[i] && game.items[i].kind == 2) {
					data[9]++;
				}
			}

			data[10] = game.stats.values[29];

			// 倍率を乗算
			for (int i = 0; i < data.length; i++) {
				statusScores[i] = data[i] * ITEM_LIMITS[i];
			}

			// Item 0 has a factor of 1, so this shows a tenth of it. For example, 12345 gives
			// 1234. Its display text still uses the raw data[0].
			statusScores[0] /= 10L;
			// Index 5 is the subtotal of scaled items 0 to 4, and index 11 adds items 6 to 10 to
			// it. Both are written to data too, so their texts show scaled values. At the multiply
			// step data[5] and data[11] were still 0.
			data[5] = statusScores[5] = statusScores[0] + statusScores[1] + statusScores[2] + statusScores[3] + statusScores[4];
			data[11] = statusScores[11] = data[5] + statusScores[6] + statusScores[7] + statusScores[8] + statusScores[9] + statusScores[10];

			// 項目ごとの表示文字列を設定
			for (int i = 0; i < statusScores.length; i++) {
				if (i == 0) {
					statusTexts[i] = kairo.android.util.Text.replace(kairo.android.util.Platform.getString(STATUS_FORMATS[i]), "<0>", formatAmount("万円", data[i]));
				} else if (i == 2) {
					statusTexts[i] = kairo.android.util.Text.replace(kairo.android.util.Platform.getString(STATUS_FORMATS[i]), "<0>", "" + data[i]);
				} else if (i == 7) {
					statusTexts[i] = kairo.android.util.Text.replace(kairo.android.util.Platform.getString(STATUS_FORMATS[i]), "<0>", "" + data[i]);
				} else if (i == 8) {
					statusTexts[i] = kairo.android.util.Text.replace(kairo.android.util.Platform.getString(STATUS_FORMATS[i]), "<0>", "" + data[i]);
				} else if (i == 9) {
					statusTexts[i] = kairo.android.util.Text.replace(kairo.android.util.Platform.getString(STATUS_FORMATS[i]), "<0>", "" + data[i]);
				} else if (i == 10) {
					statusTexts[i] = kairo.android.util.Text.replace(kairo.android.util.Platform.getString(STATUS_FORMATS[i]), "<0>", "" + data[i]);
				} else {
					statusTexts[i] = kairo.android.util.Text.replace(kairo.android.util.Platform.getString(STATUS_FORMATS[i]), "<0>", GameState.formatNumber(data[i]));
				}
			}
		} else if (mode == 7) {
			// 画像用領域の確保
			image = new Sprite[8];

			// 画像読み込み
			loadImages(0);
		} else if (mode == 16) {
			addCommand(6, 1);
			addCommand(7, 1);
			addCommand(8, 1);
		} else if (mode == 29) {
			image = new Sprite[1];
			image[0] = new Sprite();
			image[0] = new Sprite("img3.inf", "seb3.inf", null, null, null, null, null);
			image[0].setResource(kairo.android.resource.ResourceLoader.load(1, 3));

			animFrames = new int[1];
		}

		// This second chain handles modes the first one does not, so each mode runs at most one
		// branch.
		if (mode == 17) {
			Vector[] lists = new Vector[3];
			for (int i = 0; i < lists.length; i++) {
				lists[i] = new Vector();
			}

			for (int i = 0; i < game.blueprints.length; i++) {
				if (game.blueprintOwned[i]) {
					Blueprint blueprint = game.blueprints[i];
					if (blueprint.hasFlag(64)) {
						// A negative category is filed under 0.
						lists[GameState.max(blueprint.category, 0)].addElement(new Integer(i));
					}
				}
			}

			translateMap = new int[3][][];
			for (int type = 0; type < lists.length; type++) {
				int index;
				if (type == 0) {
					index = 1;
				} else {
					index = 0;
				}
				translateMap[type] = new int[lists[type].size() + index][];
				for (int i = 0; i < lists[type].size(); i++) {
					int id = (Integer)lists[type].elementAt(i);
					int max = game.blueprintCounts[id];
					if (game.blueprints[id].hasFlag(8)) {
						// Flag 8 subtracts the copies already held, floored at 0. For example, a
						// count of 3 with 5 entries gives 0.
						max = GameState.max(max - game.inventory.entries[id].size(), 0);
					}
					translateMap[type][i + index] = new int[]{max, id};
				}
			}

			// Category 0 was built with one spare slot at the front. This moves its first
			// blueprint into slot 0 and puts the marker {-1} in slot 1. For example, ids 5 and 9
			// give {null, {m5,5}, {m9,9}}, which becomes {{m5,5}, {-1}, {m9,9}}. It needs at least
			// one owned category-0 blueprint with flag 64, because with none the array has length
			// 1.
			translateMap[0][0] = translateMap[0][1];
			translateMap[0][1] = new int[]{-1};

			choiceIndex = 0;

			// Event 101 starts only the first time this menu opens.
			if (!game.isEventDone(101)) {
				game.startEvent(101, null);
			}
		} else if (mode == 19) {
			// The offset is 100 per blueprint level.
			scrollOffset2 = card.getBlueprint().level * 100;
			depth = 0;
		} else if (mode == 21) {
			if (translateIndex == null) {
				for (int i = 0; i < game.crews.length; i++) {
					if (game.crews[i].isActive()) {
						contents.addElement(new Integer(i));
					}
				}
				translateIndex = GameState.toIntArray(contents);
			}

			subIndex = new int[]{0, 2, 3, 4};
		} else if (mode == 49) {
			if (translateIndex == null) {
				for (int i = 0; i < game.crews.length; i++) {
					if (game.crews[i].isActive()) {
						contents.addElement(new Integer(i));
					}
				}
				translateIndex = GameState.toIntArray(contents);
			}

			subIndex = new int[]{6, 0, 2, 3, 4};
		} else if (mode == 23) {
			translateIndex = GameState.toIntArray(contents);
		} else if (mode == 30) {
			for (int i = 0; i < game.buildings.length; i++) {
				if (game.buildings[i].state != 0) {
					contents.addElement(new Integer(i));
				}
			}
			translateIndex = GameState.toIntArray(contents);
			itemDepositIndex = new int[game.facilities.length];

			// 選択位置を初期化する
			drawStep = 0;
		} else if (mode == 25 || mode == 50) {
			int depositionRate;
			if (resident != null) {
				depositionRate = resident.crewIndex;
			} else {
				depositionRate = -1;
			}

			if (translateIndex == null) {
				for (int i = 0; i < game.crews.length; i++) {
					if (Crew.SELECTABLE[game.crews[i].kind]) {
						if (i == depositionRate) {
							lastIndex = contents.size();
						}
						contents.addElement(new Integer(i));
					}
				}
				translateIndex = GameState.toIntArray(contents);
			}

			// This overrides the lastIndex found while building, and it also covers a
			// translateIndex passed in. If the crew is not listed, lastIndex keeps its earlier
			// value.
			for (int i = 0; i < translateIndex.length; i++) {
				if (translateIndex[i] == depositionRate) {
					lastIndex = i;
					// 選択位置はスクロールさせない
					return true;
				}
			}
			return true;
		} else if (mode == 26) {
			Crew crew = resident.getCrew();

			int depositionRate = crew.homeIndex;
			// Index 4 looks up the crew's second position instead of its home.
			if (index == 4) {
				depositionRate = crew.secondIndex;
			}

			for (int i = 0; i < translateIndex.length; i++) {
				if (translateIndex[i] == depositionRate) {
					drawStep = i;
					// This keeps the cursor inside the 5-row window
					// scrollCurrent..scrollCurrent+4. For example, drawStep 7 with scrollCurrent 0
					// sets it to 3.
					if (drawStep >= scrollCurrent + 5) {
						scrollCurrent = drawStep - 4;
					}
					if (drawStep < scrollCurrent) {
						scrollCurrent = drawStep;
					}
					// 選択位置が見えるようにスクロールさせる
					return true;
				}
			}
			return true;
		} else if (mode == 27) {
			sprite = new Sprite();
			sprite.setResource(kairo.android.resource.ResourceLoader.load(1, 10));
		} else if (mode == 20) {
			// 名簿を生成する
			Vector[] lists = new Vector[2];
			for (int i = 0; i < lists.length; i++) {
				lists[i] = new Vector();
			}

			for (int i = 0; i < game.itemCounts.length; i++) {
				if (game.unlocked[i]) {
					Job job = game.items[i].getJob();
					if (job.type == 3) {
						lists[0].addElement(new Integer(i));
					} else if (job.type == 4) {
						lists[1].addElement(new Integer(i));
					}
				}
			}

			groups = new Vector();
			for (int i = 0; i < lists.length; i++) {
				groups.addElement(GameState.toIntArray(lists[i]));
			}
		} else if (mode == 35) {
			translateIndex = new int[]{actor.id};
		} else if (mode == 31) {
			subIndex = new int[]{1, 0, 2, 3, 4};
		} else if (mode == 32) {
			subIndex = new int[]{1, 0, 2, 3, 4};
		} else if (mode == 36) {
			int weapon_type = card.getEquipped();

			// 名簿を生成する
			if (card.hasFlag(262144)) {
				// 無装備を有効にする
				contents.addElement(new Integer(-1));
				for (int i = 0; i < game.unlocked.length; i++) {
					if (game.unlocked[i] && game.items[i].getJob().hasFlag(1)) {
						if (weapon_type == i) {
							drawStep = contents.size();
						}
						contents.addElement(new Integer(i));
					}
				}
			} else if (card.hasFlag(128)) {
				Blueprint blueprint = card.getBlueprint();
				// Only the preset is offered here, with no empty option.
				contents.addElement(new Integer(blueprint.presets[0]));
			} else if (card.hasFlag(16777216)) {
				// The base comes from the first value of the last history entry, or else the
				// blueprint's baseIndex, or 0 when that is -1.
				int weapon_id = card.history.size() > 0 ? (int) ((short[]) card.history.lastElement())[0]
						: card.getBlueprint().baseIndex != -1 ? card.getBlueprint().baseIndex : 0;
				contents.addElement(new Integer(-1));

				Blueprint blueprint = game.blueprints[weapon_id];
				for (int i = 0; i < blueprint.options.length; i++) {
					int sheet = blueprint.options[i];
					if (game.unlocked[sheet]) {
						if (weapon_type == sheet) {
							drawStep = contents.size();
						}
						contents.addElement(new Integer(sheet));
					}
				}
				translateIndex = GameState.toIntArray(contents);
			} else if (card.hasFlag(33554432)) {
				// 無装備を有効にする
				contents.addElement(new Integer(-1));
				for (int i = 0; i < game.unlocked.length; i++) {
					if (game.unlocked[i]) {
						Item item = game.items[i];
						if (item.getJob().type == 1 && item.parts.length != 0) {
							if (weapon_type == i) {
								drawStep = contents.size();
							}
							contents.addElement(new Integer(i));
						}
					}
				}
			}

			translateIndex = GameState.toIntArray(contents);
		} else if (mode == 22) {
			for (int i = 0; i < game.stockCounts.length; i++) {
				if (game.stockCounts[i] != 0) {
					contents.addElement(new Integer(i));
				}
			}
			translateIndex = GameState.toIntArray(contents);
		} else if (mode == 37) {
			// Later checks win: ptr over card over anchor. At least one of the three must be set,
			// or expedition and list stay null.
			int[] list = null;
			if (anchor != null) {
				expedition = game.findExpedition(0, anchor.id);
				list = game.destinationSlots;
			}
			if (card != null) {
				expedition = game.findExpedition(2, card.getId());
				list = game.tileSlots;
			}
			if (ptr != null) {
				expedition = game.findExpeditionAt(1, ptr[0], ptr[1]);
				list = game.pointSlots;
			}
			// コマンドを設定する
			contents.addElement(new Integer(-1));
			for (int i = 0; i < expedition.members.size(); i++) {
				Player player = (Player)expedition.members.elementAt(i);
				if (player.position == -1) continue;
				if (player.wait > 0) continue;
				if (!player.available) continue;
				contents.addElement(new Integer(player.id));
			}
			// The -2 entry is added only while the expedition has started and is not yet at its
			// full duration.
			if (expedition.progress > 0L && expedition.progress < expedition.getDuration()) {
				contents.addElement(new Integer(-2));
			}

			translateIndex = GameState.toIntArray(contents);
			// 選択位置を設定する
			countdown = translateIndex.length - 1;

			// 選択アイテムを設定する
			subIndex = new int[0];
			Vector selected = new Vector();
			for (int i = 0; i < list.length; i++) {
				if (list[i] != 0) {
					// This keeps the indexes of non-zero slots in order and stops once the
					// expedition capacity is reached.
					if (selected.size() >= expedition.getCapacity()) break;
					selected.addElement(new Integer(i));
				}
			}

			subIndex = GameState.toIntArray(selected);
			return true;
		} else if (mode == 33) {
			subIndex = new int[]{5, 0, 2, 3, 4};

			// 値の大きい順にソートする
			for (int i = 0; i < translateIndex.length - 1; i++) {
				for (int j = translateIndex.length - 1; j > i; j--) {
					if (game.crews[translateIndex[j]].getPower() > game.crews[translateIndex[j - 1]].getPower()) {
						// 配列を入れ替える
						int id = translateIndex[j];
						// disabled is swapped together with translateIndex so each flag stays with
						// its crew. It must be at least as long as translateIndex.
						translateIndex[j] = translateIndex[j - 1];
						translateIndex[j - 1] = id;
						boolean power = disabled[j];
						disabled[j] = disabled[j - 1];
						disabled[j - 1] = power;
					}
				}
			}
		} else if (mode == 23) {
			translateIndex = GameState.toIntArray(contents);
		} else if (mode == 39) {
			boolean[] list = new boolean[game.areas.length];

			// Areas are gathered only without an actor. With an actor the list stays empty.
			if (actor == null) {
				for (int i = 0; i < game.crews.length; i++) {
					Crew crew = game.crews[i];
					int kind = crew.kind;
					if (kind == 2 || kind == 3 || kind == 4) {
						// -1 means no area. The boolean array removes duplicates and gives
						// ascending area order.
						int id = crew.getAreaIndex();
						if (id != -1) {
							list[id] = true;
						}
					}
				}
			}

			for (int i = 0; i < list.length; i++) {
				if (list[i]) {
					contents.addElement(new Integer(i));
				}
			}

			translateIndex = GameState.toIntArray(contents);
		} else if (mode == 28) {
			// groups must already be set, and both arrays get one slot per group.
			translateIndex = new int[groups.size()];
			subIndex = new int[groups.size()];
			itemDepositIndex = new int[game.goods.length];
		} else if (mode == 40 || mode == 41 || mode == 42) {
			// 画像用領域の確保
			image = new Sprite[8];

			// 画像読み込み
			imageKinds = new int[]{2};
			loadImages(0);
		} else if (mode == 46) {
			// 画像用領域の確保
			image = new Sprite[8];

			// 画像読み込み
			imageKinds = new int[]{2};
			loadImages(0);
		} else if (mode == 47) {
			for (int i = 0; i < game.items.length; i++) {
				if (game.items[i].kind == 5 && game.itemCounts[i] > 0) {
					contents.addElement(new Integer(i));
				}
			}
			translateIndex = GameState.toIntArray(contents);
		} else if (mode == 48) {
			int[] contentsArray = new int[game.blueprints.length];

			for (int i = 0; i < game.blueprints.length; i++) {
				if (game.blueprints[i] == null) continue;
				if (game.inventory.entries[i].size() == 0) continue;
				if (game.blueprints[i].price != 0) {
					if (game.blueprints[i].hasFlag(32768)) {
						// Blueprints with flag 32768 are counted under entry 7 and priced with
						// blueprint 7's price.
						contentsArray[7] += game.inventory.entries[i].size();
					} else {
						contentsArray[i] += game.inventory.entries[i].size();
					}
				}
			}

			groups = new Vector();
			for (int i = 0; i < contentsArray.length; i++) {
				if (contentsArray[i] != 0) {
					// countdown and totalCost add to their current values and are not reset here.
					// For example, 3 entries at price 200 add 3 and 600.
					countdown += contentsArray[i];
					totalCost += game.blueprints[i].price * contentsArray[i];
					groups.addElement(new int[]{i, contentsArray[i], game.blueprints[i].price * contentsArray[i]});
				}
			}

			// 並び順でソートする
			for (int i = 0; i < groups.size() - 1; i++) {
				for (int j = groups.size() - 1; j > i; j--) {
					int[] deplist1 = (int[])groups.elementAt(j - 1);
					int[] deplist2 = (int[])groups.elementAt(j);
					if (game.blueprints[deplist1[0]].order > game.blueprints[deplist2[0]].order) {
						// 入れ替える
						groups.setElementAt(deplist2, j - 1);
						groups.setElementAt(deplist1, j);
					}
				}
			}
		}

		return true;
	}

}
