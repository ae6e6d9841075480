package app.equipment;
import java.util.Vector;
import entity.Resident;
import unit.Player;
import unit.Crew;
import draw.BorderDrawer;
import core.GameState;
import kairo.android.data.Params;
import kairo.android.util.Bits;
import kairo.android.util.TextUtil;
import kairo.android.util.StringUtil;
import kairo.android.ui.Font;
import kairo.android.ui.TextBox;
import kairo.android.ui.Graphics;

public final class CommandMenu extends Actor {
	private static final int PADDING = 6;
	private static final int ROW_SPACING = 18; 

	private static final int SAVE_WINDOW_HEIGHT = 106;

	private GameState game; 

	public int mode; 
	public int index; 
	public int category; 
	private int cursor; 
	private int commCount; 
	private TextBox dialog; 

	public int[] unitIds; 
	public Resident detail; 
	private String message; 
	private int scrollOffset; 
	public Player expedition; 

	private int animTick; 
	private int selected; 
	private int[] memberIndices; 
	private boolean[] disabled;

	private int baseX;
	private int baseY;

	// 描画の進行状況
	private int drawing, drawStage;

	private void drawDetail(Graphics g, int[] lrtb) {

		// 選択行のインデックスを取得
		drawing = 100;
		// drawStage records the step reached and becomes -1 once every row is drawn.
		drawStage = 0;
		// The value picked by the selected entry chooses which column layout the header and every
		// row use (0 to 6).
		int idx = memberIndices[selected];

		drawStage = 1;
		// Every position in this method comes from entries 4 to 7 of lrtb.
		int lx = lrtb[7] + 10;
		int ry = lrtb[4] - 20 + 4;
		int rx = lrtb[5] - 10;

		// 枠の表示
		drawStage = 2;
		drawFrame(g, lrtb, unitIds.length, 6, 0, 131072);

		// チュートリアル表示
		drawStage = 3;
		// The hint opens only when the list holds more rows than fit (over six) and bit 0x800 of
		// flags[0x12] is clear.
		if (unitIds.length > 6 && !Bits.test(game.progress.flags[0x12], 2048)) {
			openMenu(fromText(0, TextUtil.convert("住民が増えましたね!!<br>スクロールバーを下に移動して確認しましょう。"), ""));
			// Setting the bit makes the hint show once; without it every redraw would open it
			// again.
			game.progress.flags[0x12] |= 0x800;
		}

		// タイトル表示
		drawStage = 4;
		g.setColor(Graphics.rgb(60, 100, 200));

		// Lv
		g.drawString(Font.of("10,,+1"), "Lv", lx + 20 + 12, ry, 4);

		drawStage = 5;
		if (idx == 0) {
			g.setColor(Graphics.rgb(60, 100, 200));
			g.drawString(Font.of("10,,+1"), "名前", lx + 20 + 20, ry);
			g.drawString(Font.of("10,,+1"), "スキル", rx - 30, ry, 2);
		} else if (idx == 6) {
			g.setColor(Graphics.rgb(60, 100, 200));
			g.drawString(Font.of("10,,+1"), "名前", lx + 20 + 20, ry);
			g.drawString(Font.of("10,,+1"), "費用", rx, ry, 4);
		} else if (idx == 2) {

			final String[] header = ("体力,熟練,労働,探索").split(",");
			final String[] lrtbs = { "10,-2,+1", "10,,+1", "10,-2,+1", "10,+7,+1", };

			g.setColor(Graphics.rgb(60, 100, 200));

			int x = lx + 155 + 8;
			// Columns are laid out right to left, 35 px apart from lx + 163, so the last header
			// gets the fixed right edge.
			for (int i = header.length - 1; i >= 0; i--) {
				g.drawString(Font.of(lrtbs[i]), header[i], x, ry, 2);
				x -= 35;
			}
		} else if (idx == 3 || idx == 4) {

			g.drawString(Font.of("10,,+1"), (idx == 3) ? "武器" : "ｱｰﾏｰ", lx + 100, ry, 2);
			g.drawString(Font.of("10,,+1"), (idx == 3) ? "攻撃" : "防御", lx + 155 + 8, ry, 2);

		} else if (idx == 5) {
			g.setColor(Graphics.rgb(60, 100, 200));
			g.drawString(Font.of("10,,+1"), "名前", lx + 20 + 20, ry);
			g.drawString(Font.of("10,+20,+1"), "探索", rx - 55 + 4, ry, 4);
			g.drawString(Font.of("10,,+1"), "費用", rx, ry, 4);
		} else if (idx == 1) {
			g.setColor(Graphics.rgb(60, 100, 200));
			g.drawString(Font.of("10,,+1"), "名前", lx + 20 + 20, ry);
			g.drawString(Font.of("10,,+1"), "研究ﾎﾟｲﾝﾄ", rx, ry, 4);
		}

		// 行表示
		drawStage = 6;
		int y = 7 + lrtb[4];
		// Only six rows fit, so this draws rows scrollOffset to scrollOffset+5 and stops early
		// when the list is shorter.
		for (int i = scrollOffset; i < scrollOffset + 6 && i < unitIds.length; i++) {
			Crew c = game.crews[unitIds[i]];

			// カーソル表示
			if (cursor == i) {
				g.setColor(Graphics.rgb(200, 200, 255));
				g.fillRect(lx - 1, y - 1, rx - lx + 2 + 5, 14.0F);
			}
			BorderDrawer.draw(g, 11, lx - 1, y - 1, lrtb[5] - 10 - lx + 1,
					14, 0x20000 | i);

			// A level of 100 or more moves the portrait 5 px left.
			int mva = (c.level >= 100 ? -5 : 0);
			// 顔表示
			if (disabled != null && disabled[i]) {
				game.images.draw(g, mva + (lx - 3), y - 1, 95, 0);
			} else {
				game.drawCrew(g, lx + 9 + mva, y + 10, c.getPortrait(10), 0,
						3, c);
			}

			// テキスト表示
			int col = Graphics.rgb(30, 30, 30);
			// Unavailable residents are greyed here only while an expedition is set.
			if (expedition != null && !c.isAvailable()) {
				col = Graphics.rgb(128, 128, 128);
			}

			// Lv
			game.drawText(g, 90, "" + c.level, lx + 20 + 12, y + 1, 0, 4);

			// 名前
			if (idx == 0) {

				g.setColor(col);
				g.drawString(Font.of("10,,+1"), c.name, lx + 20 + 20, y);

				String st = "----------";
				// A status index of -1 means none, so the dashed placeholder stays.
				if (c.getStatusIndex() != -1) {
					st = game.statusNames[c.getStatusIndex()].label;
				}

				// スキル
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawString(Font.of("10,,+1"), st, rx - 30, y, 2);
			} else if (idx == 6) {

				g.setColor(col);
				g.drawString(Font.of("10,,+1"), c.name, lx + 20 + 20, y);

				// 費用
				int cost = c.getCost();
				// A cost of -1 shows dashes; otherwise the amount turns red when funds[0] is below
				// it.
				if (cost == -1) {
					g.setColor(Graphics.rgb(128, 128, 128));
					g.drawString(Font.of("10,,+1"), "-------", rx, y, 4);
				} else {
					g.setColor(Graphics.rgb(30, 30, 30));
					if (game.progress.funds[0] < cost) {
						g.setColor(Graphics.rgb(200, 0, 0));
					}
					g.drawString(Font.of("10,,+1"), formatAmount("万", cost), rx, y, 4);
				}
			} else if (idx == 2) {

				final int[] params = { c.stamina, c.skill, c.effort, c.exploration, };

				g.setColor(Graphics.rgb(30, 30, 30));
				int x = lx + 155 + 5 + 3;
				for (int j = params.length - 1; j >= 0; j--) {
					g.drawString(String.valueOf(params[j]), x + 6, y, 4);
					x -= 35;
				}

			} else if (idx == 3 || idx == 4) {

				int id;
				int dmg;

				if (idx == 3) {
					id = c.weaponIndex;
					dmg = c.getAttack();
				} else {
					id = c.armorIndex;
					dmg = c.getDefense();
				}

				// 装備を変更できない住民
				if (!c.hasFlag(8)) {
					g.setColor(Graphics.rgb(128, 128, 128));
					g.drawString(Font.of("10,,+1"), "不可", lx + 100, y, 2);
				} else {

					String name = "----------";
					// An id of -1 means nothing is equipped, so the dashes are drawn in grey.
					if (id == -1) {
						g.setColor(Graphics.rgb(128, 128, 128));
					} else {
						name = game.equipment[id].name;
						g.setColor(Graphics.rgb(30, 30, 30));
					}

					// 武器名
					g.drawString(Font.of("10,,+1"), name, lx + 100, y, 2);
				}

				// 攻撃力
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawString(Font.of("10,,+1"), String.valueOf(dmg), lx + 155 + 8 + 6, y, 4);

			} else if (idx == 5) {

				// 名前
				if (c.isAvailable()) {
					g.setColor(col);
				} else {
					g.setColor(Graphics.rgb(128, 128, 128));
				}
				g.drawString(Font.of("10,,+1"), c.name, lx + 20 + 20, y);

				// 探索
				g.drawString(Font.of("10,,+1"), String.valueOf(c.getPower()), rx - 55, y, 4);

				// 費用
				g.drawString(Font.of("10,,+1"), formatAmount("万", c.getPrice()), rx - 5 + 10, y, 4);

			} else if (idx == 1) {

				// 名前
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawString(Font.of("10,,+1"), c.name, lx + 20 + 20, y);

				// 研究ポイント
				g.drawString(Font.of("10,,+1"), StringUtil.replace("<0>pt", "<0>", String.valueOf(c.points)), rx, y, 4);
			}

			// カーソル表示
			if (cursor == i && GameState.isFocused(this)) {
				// The arrow is drawn only while this menu has focus; the row highlight shows
				// either way.
				game.images.frames[1].draw(g, lx - 10, y + 6, game.images.animFrame);
			}
			// Row pitch is 16 px; the 14 px highlight leaves a 2 px gap.
			y += 16;
		}
		drawStage = -1;

	}

	// スクロールバーの表示
	private static void drawFrame(Graphics g, int[] lrtb, int numberOfUnit, int maxLines, int statusWidth, int statusX) {
		int px = lrtb[5] + 2;
		int py = lrtb[4] + 1;

		// The bar spans from lrtb[4] to lrtb[6], less 2 px.
		int h = (lrtb[6] - lrtb[4]) - 2 + 0;

		BorderDrawer.draw(g, 12, px, py, 3, h,
				262144,
				Params.of(new int[] { numberOfUnit, maxLines, 131072 }));
	}

	private boolean chooseEquipment(int category, Resident detail) {
		if (!detail.getCrew().hasFlag(8)) {
			CommandMenu menu = create("この住民の装備は\n変更出来ません");
			return openMenu(menu);
		}

		Vector v = new Vector();
		// Only owned items of the requested category are listed, by their index in game.equipment.
		for (int i = 0; i < game.equipment.length; i++) {
			if (game.equipment[i].category == category && game.owned[i]) {
				v.addElement(new Integer(i));
			}
		}
		// With no matching item, a message window opens instead of an empty list.
		if (v.size() == 0) {
			CommandMenu menu = create("装備出来るものはありません");
			return openMenu(menu);
		}

		CommandMenu menu = new CommandMenu(26);
		menu.category = category;
		menu.unitIds = GameState.toIndexArray(v);
		menu.detail = detail;
		return openMenu(menu);
	}

	private int[] layoutText(Graphics g, String text, int x, int y, int width, boolean center, int spacing, boolean doDraw) {
		return game.layoutText(g, text, x, y, width, center, spacing, doDraw, this, animTick);
	}

	private int[] layoutText(Graphics g, String text, int x, int y, int width, boolean center, boolean doDraw) {
		return layoutText(g, text, x, y, width, center, 1, doDraw);
	}

	public static int addFour(int value) {
		return value + 4;
	}

	// メッセージを指定してウィンドウを作成
	public static CommandMenu createWindow(int tableIndex, String text) {
		String message = StringUtil.format(GameState.current().texts[tableIndex], text);

		CommandMenu menu = new CommandMenu();

		// メンバ初期化
		menu.mode = 11;
		menu.baseX = 0;
		menu.baseY = 0;

		menu.cursor = 0;
		menu.message = message;
		menu.dialog = new TextBox(false);
		menu.dialog.setSize(146.0F, SAVE_WINDOW_HEIGHT);
		menu.dialog.setColor(Graphics.rgb(0x25, 0x23, 0x36));
		menu.dialog.setMargin(PADDING);
		menu.dialog.setText(message);
		menu.dialog.layout();

		menu.selected = 0;
		// Rounds up to whole groups of six rows, e.g. a height of 200 gives 206 / 18 = 11, then
		// (11 + 5) / 6 = 2.
		menu.commCount = ((menu.dialog.getHeight() + PADDING) / (ROW_SPACING) + (6 - 1)) / 6;
		return menu;
	}

}
