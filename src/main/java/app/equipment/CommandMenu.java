/*
 * Draws and runs a family of game windows, picked by the mode field: command menus, message boxes
 * with choices, conversations, settings, help and news pages, the clear point tally, the building
 * picker, and detail dialogs for residents, items, planets, buildings and expeditions. Static
 * factories and public fields configure an instance. prepare fetches the shared GameState,
 * KeyInput and Board and fills the lists that mode needs. Each frame, update reads keys for its
 * mode and hands the remaining modes to handleUpdate. paint translates the canvas and calls
 * paintContents, which hands off to drawItems, drawDetail, drawInfoDialog and
 * drawRemainingDialogs. Child windows wait in pendingForm, and their answer and returnCode are
 * read on a later update; touch values drawn here carry keys that getValue and setValue decode
 * from their upper 16 bits.
 */
package app.equipment;

import core.GameState;
import data.Area;
import data.BuildingType;
import data.Crew;
import data.Item;
import data.ItemType;
import data.Planet;
import data.Skill;
import data.Tactic;
import data.Technology;
import data.Threat;
import draw.EffectSprite;
import entity.Resident;
import java.io.IOException;
import java.util.Vector;
import model.History;
import touch.TouchArea;
import world.ArrayStats;
import world.Tile;

import kairo.android.input.Element;
import kairo.android.input.InputEvent;
import kairo.android.input.TouchOptions;
import kairo.android.motion.Easing;
import kairo.android.resource.ResourceLoader;
import kairo.android.task.Task;
import kairo.android.ui.Font;
import kairo.android.ui.Graphics;
import kairo.android.ui.IApplication;
import kairo.android.ui.KeyInput;
import kairo.android.ui.Sprite;
import kairo.android.ui.SpriteSheet;
import kairo.android.ui.TextBox;
import kairo.android.ui.TextStyle;
import kairo.android.util.Bits;
import kairo.android.util.KeyTable;
import kairo.android.util.Lang;
import kairo.android.util.StringUtil;

/**
 * メニュー及びメッセージウィンドウ
 */
public final class CommandMenu extends Actor {
    /**
     * Layout row per mode, indexed by mode number (rows 0 to 50). Entries 0 and 1 pick the
     * GameState.labels that prepare passes to setLabels, as the left and right header labels.
     * Entry 2 is a vertical offset: paint adds it when the board's first view is the main view,
     * mode 17 lifts its bottom bar by it, and a value of 3 triggers the 3 px lift on large screens
     * that are not Android 3. A new mode number needs a row here, or prepare and paint index past
     * the end.
     */
    private static final int[][] MODE_LAYOUT =
        {
            {0,0,13},{0,3,13},{7,3,3},{0,3,3},{0,3,3},
            {0,3,3},{19,3,3},{0,0,13},{0,3,12},{0,3,13},
            {0,3,13},{0,3,13},{0,0,13},{0,0,0},{0,0,0},
            {0,0,13},{0,3,0},{0,3,0},{0,3,13},{0,3,13},
            {0,3,13},{41,3,13},{0,3,13},{0,3,13},{0,3,13},
            {0,3,13},{0,3,13},{0,0,13},{0,3,13},{0,0,13},
            {0,3,13},{41,3,13},{41,3,13},{41,1,13},
            {0,3,13},{0,3,13},{0,3,13},{43,3,13},
            {0,3,13},{0,3,13},{0,0,13},{0,0,13},
            {0,0,13},{3,3,0},{0,3,13},{0,3,13},
            {0,3,13},{0,3,13},{0,3,13},{41,3,13},
            {0,3,13}
        };
    /**
     * Captions of command rows, indexed by the first element of each row that addCommand stores.
     * drawItems prints LABELS[row[0]], and the update branches compare row[0] with these indexes
     * (9, 13, 10 and so on) to decide which menu to open. There are 31 entries, so addCommand must
     * not be given a label above 30.
     */
    private static final String[] LABELS =
        {
            "ｼｽﾃﾑ","セーブ","設定変更","遊び方",
            "ハイスコア","ｹﾞｰﾑ終了","続きから","最初から",
            "削除する","建築","住民","商品",
            "情報","惑星","ｱｲﾃﾑ","開発",
            "特殊","武器","ｱｰﾏｰ","技術",
            "ｽﾃｰﾀｽ","ｽｷﾙ","ｽｷﾙ","ﾚﾍﾞﾙ",
            "体力","熟練","労働","探索","惑星情報",
            "収支報告","ﾚﾍﾞﾙｱｯﾌﾟ"
        };
	/**
	 * Per-update increment for each score line in mode 13, indexed by cursor. A line with step 100
	 * and total 250 shows 100, then 200, then is clamped to 250. The twelve entries match the
	 * largest CLEAR_POINT_PAGE_ENDS value.
	 */
	private static final int[] SCORE_STEPS = { 100, 100, 500, 500, 100, 1000000, 400, 500, 200, 200, 200, 1000000 };
	// ステータス別の倍率
	private static final int[] SCORE_MULTIPLIERS = {1, 10, 10000, 800, 50, 1, 5000, 1000, 1000, 1000, 10, 1};
    /**
     * <0> is the placeholder for the value. The list has 12 entries, as CLEAR_POINT_ROW_LINES does.
     */
    private static final String[] STATUS_FORMATS =
        {
            "最終資金  <0>","研究ﾎﾟｲﾝﾄ <0>","交流惑星  <0>個",
            "開拓達成  <0>% ","親交度    <0>","小計 <0>P",
            "技術      <0>","住民      <0>人","商品      <0>種",
            "特殊開発  <0>回","来客      <0>人","合計 <0>P !!"
        };
    /**
     * Exclusive end row of each score page: page 0 covers rows 0 to 5 and page 1 covers rows 6 to
     * 11. The last row of each page is the total. Must stay in step with statusTexts, displayScores
     * and CLEAR_POINT_ROW_LINES.
     */
    private static final int[] CLEAR_POINT_PAGE_ENDS = {6, 12};
    /**
     * Lines taken by each score row in mode 13. A 2 makes paintContents move the value one 16 px
     * line below its label, so rows 0 and 10 take two lines. The other rows put label and value on
     * one line.
     */
    private static final int[] CLEAR_POINT_ROW_LINES = {2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 1};
    /**
     * The five settings arrays below (SETTING_LABELS, SETTING_OPTIONS, SETTING_KEYS, SETTING_INVERTED
     * and SETTING_VALUE_COUNTS) are parallel by index. Entries 2 and 3 have no option strings.
     */
    private static String[] SETTING_LABELS =
        {"画面","ｽﾋﾟｰﾄﾞ","BGM","効果音","通貨単位","画面回転"};
    /**
     * Two choice captions per settings row. Rows 2 and 3 are empty because paintContents draws
     * them as a number with minus, plus and slider touch areas. The choice index equals the stored
     * value, except on the inverted rows and on row 5, where -1 maps to choice 0.
     */
    private static String[][] SETTING_OPTIONS = {{"\u63cf\u753b\u512a\u5148", "\u901f\u5ea6\u512a\u5148"},
            {"\u9ad8\u901f", "\u666e\u901a"}, new String[0], new String[0], {"\u5186", "\u30c9\u30eb"},
            {"\u81ea\u52d5", "\u56fa\u5b9a"}};
    /**
     * Key passed to getValue and optionAction for each row, and used as the slider's action value
     * for rows 2 and 3.
     */
    private static int[] SETTING_KEYS = {393216, 458752, 524288, 589824, 655360, 720896};
    /**
     * Rows 0 and 1 store the opposite of the shown choice. Both paintContents and update map a
     * stored value v to (v + 1) % 2, so a stored 1 highlights choice 0, and picking choice 0
     * stores 1.
     */
    private static boolean[] SETTING_INVERTED = {true, true, false, false, false, false};
    /**
     * How many values left and right cycle through in update mode 8. Rows 2 and 3 wrap over 0 to
     * 5, so right at 5 gives 0 and left at 0 gives 5. The two-valued rows flip between 0 and 1.
     */
    private static int[] SETTING_VALUE_COUNTS = { 2, 2, 6, 6, 2, 2 };
	/**
	 * Margin of the mode 11 text box. createWindow also adds it to the laid-out height before
	 * counting pages.
	 */
	private static final int PADDING = 6;
	/**
	 * Height of one mode 11 text line. createWindow divides the text height by it to count lines,
	 * six lines make one page, and paintContents scrolls the box by selected * 18 * 6 to match.
	 */
	private static final int ROW_SPACING = 18; 
	/**
	 * Height given to the mode 11 text box before layout. The page count uses the height reported
	 * after layout, not this value.
	 */
	private static final int NEWSLETTER_TEXT_HEIGHT = 106;
	/**
	 * Named mode numbers used by trySelectRow, where modes 2 to 6 also take right as confirm and
	 * left as cancel. Elsewhere the class compares modes as bare numbers, so these names are not
	 * the only place a mode number appears.
	 */
	public static final int EVENT_MODE = 7;
	public static final int RESIDENTS_MENU_MODE = 3;
	public static final int SYSTEM_MENU_MODE = 6;
	public static final int INFO_MENU_MODE = 5;
	public static final int DEVELOPMENT_MENU_MODE = 4;
	public static final int MAIN_MENU_MODE = 2;
    /**
     * Fetched in prepare, together with input and board. No paint or update path may run before
     * prepare, or these are null.
     */
    private GameState game;
    private KeyInput input;
    private Board board;
    /**
     * Progress markers that only toString reads. prepare sets step to 0, paint to 1, update to 2
     * and drawDetail to 100. subStep records how far drawDetail or the roster branch got, and ends
     * at -1 when it finishes.
     */
    private int step;
    private int subStep;
    /**
     * Index of the last two-cell row of the current mode 17 tab, recomputed on each tab change as
     * (length + 1) / 2 - 1.
     */
    private int lastRow;
    /**
     * Index of the first visible list row (in mode 17, a row of two cells). getValue and setValue
     * expose it under key 262144, the value the scroll bar touch areas carry, so the bar and the
     * keys share one offset.
     */
    private int scrollOffset;
    /**
     * Counter bumped once per update. It bobs the cursor arrows through animTick / 4 % 2 and
     * animTick % 20 / 5, and in modes 1 and 15 a confirm is ignored until it passes 10.
     */
    private int animTick;
    /**
     * General counter whose meaning depends on mode. Command menus clamp it at 3 for the opening
     * animation. Event modes multiply it by 3 for the text reveal and show the marker from 17.
     * Modes 27 and 29 time their slides with it, and many modes wrap it at 20 to bob the page
     * arrows.
     */
    private int timer;
    /**
     * Frame index of the looping animation in modes 7, 9 and 40 to 46. Each advance wraps it at
     * the frame count of the sheet being shown.
     */
    private int animFrame;
    /**
     * Text box of the conversation (mode 0), help (mode 9) and news (mode 11) screens. Other modes
     * leave it null.
     */
    private TextBox dialog;
    /**
     * Command rows as {LABELS index, enabled}. addCommand builds them in prepare for the command
     * menu modes, and drawItems and trySelectRow both index them by cursor.
     */
    private int[][] rows;
    /**
     * Choices of the message modes, split on tabs by setMessage. Never empty: an empty option
     * string is replaced by one default choice.
     */
    private String[] choices;
    /**
     * Mode 27 keeps the skill the crew gets at its next level here. Mode 48 adds up the total
     * upkeep shown in its footer.
     */
    private int lastIndex;
    /**
     * Text of the message modes 1, 10 and 15, and the source text of a mode 11 window.
     */
    private String message;
    /**
     * Current building category tab (0 to 2) in mode 17, exposed to touch areas under key 327680,
     * which is 0x50000.
     */
    private int buildTab;
    /**
     * Entries of each mode 17 tab as {limit, building type index}, or {-1} for the removal entry
     * that only tab 0 has.
     */
    private int[][][] buildLists;
    private int[] settingValues;
    /**
     * Pages of the current conversation. lineIndex is the page shown; past the last page, update
     * loads the script named by nextScript, or closes when it is -1.
     */
    private String[] lines;
    private int lineIndex;
    /**
     * Number of six-line pages of the mode 11 text, computed once in createWindow.
     */
    private int pageCount;
    /**
     * Page or tab index, with a meaning per mode: help page, roster tab, planet, item group,
     * reward page, clear point page or event entry.
     */
    private int selected;
    /**
     * Child menu whose answer this menu is waiting for. While it is set, the owning update branch
     * reads its answer on a later frame and then clears it.
     */
    private CommandMenu pendingForm;
    /**
     * Tab-separated arguments that have already passed through expandManYen. They are kept so that
     * later scripts of the same conversation are formatted with the same values.
     */
    private String formatArgs;
    /**
     * Script table index that follows the current conversation, or -1 to close after the last
     * page.
     */
    private int nextScript;
    /**
     * Region coordinates {x, y} (tile coordinates divided by 3) for an expedition set up from the
     * region dialog of mode 24.
     */
    private int[] anchor;
    private Skill title;
    /**
     * Several per-mode arrays share this field. In the roster modes it holds tab layout codes read
     * by drawDetail. In mode 37 it holds the party's crew indices, in mode 43 one sort direction
     * per key, and in mode 28 the saved scroll offset per item group.
     */
    private int[] memberIndices;
    /**
     * Set to 1 for each planet or item id shown in modes 30 and 28. On leaving, every id marked 1
     * loses its new mark.
     */
    private int[] viewed;
    /**
     * One flag per unitIds entry, true when that crew is picked for the party. The sorts in modes
     * 33 and 43 swap it together with unitIds.
     */
    private boolean[] picked;
    /**
     * Animation sheet number of each event entry. loadSheet reads eventSheets[slot] to choose
     * which sheet to load.
     */
    private int[] eventSheets;
    /**
     * Frame counters of the four bouncing sprites in mode 7, or the single counter of the mode 29
     * animation.
     */
    private int[] animFrames;
    /**
     * Text of each event entry, parallel to eventSheets.
     */
    private String[] eventTexts;
    /**
     * Effect id queued by loadSheet. The next update plays it through game.playEffect and resets
     * it to -1.
     */
    private int pendingEffect;
    /**
     * Animation sheets indexed by sheet number. loadSheet keeps at most one loaded at a time, and
     * release frees whatever is left.
     */
    private SpriteSheet[] animations;
    /**
     * Sheet drawn behind the crew in the mode 27 level-up screen. prepare loads it and release
     * frees it.
     */
    private SpriteSheet levelUpSprite;
    /**
     * Stage of a multi-step screen. Mode 10 goes 0 to 2 (wait, save, show the result), and mode 27
     * goes 0 to 2 (still pose, gains rolling in, gains applied).
     */
    private int phase;
    /**
     * Stat increases rolled in mode 27, for stamina, proficiency, labor and exploration, in that
     * order.
     */
    private int[] statGains;
    private int scoreCount;
    /**
     * Label text of each clear point row, built in prepare from STATUS_FORMATS.
     */
    private String[] statusTexts;
    /**
     * Final points of each clear point row. Rows 5 and 11 hold the subtotal and the total.
     */
    private long[] statusScores;
    /**
     * Points currently shown on each row. Update counts each one up towards statusScores.
     */
    private long[] displayScores;
    /**
     * Per-mode counter or index: frames left in mode 12, the chosen start point's index into
     * unitIds in mode 37, the crew's current skill id in mode 27, and the building total in mode
     * 48.
     */
    public int countdown;
    /**
     * Index into game.crews of the current speaker in mode 0.
     */
    public int personIndex;
    /**
     * Inputs the opener sets before calling open. Each mode reads only the ones it needs, and a
     * mode that reads one left null throws.
     */
    public Resident resident;
    public Tile tile;
    public Item item;
    public Planet destination;
    public Crew crewMember;
    public Area expedition;
    public BuildingType building;
    public History history;
    public int[] unitIds;
    /**
     * Vector whose contents depend on mode: one int array per group in modes 4, 20 and 28, reward
     * entries {id, amount} in mode 29, and rows {type, count, cost} in mode 48.
     */
    public Vector entries;
    /**
     * Item rewards {item id, count}. Mode 29 shows one per page after the summary page.
     */
    public Vector rewardItems;
    /**
     * Equipment category of the mode 26 list (3 weapons, 4 armour). Mode 35 also uses it as an
     * index into game.startPoints when a recruit succeeds.
     */
    public int category;
    /**
     * Updates to skip before any input is handled. While it is positive, paintContents draws
     * nothing.
     */
    public int waitFrames;
    /**
     * Time in milliseconds of the last touch. While it is non-zero and under 500 ms old, paint
     * refreshes the touch areas after drawing.
     */
    public long lastTouch;
    /**
     * Mode 19 shows animated tiles at frame animTimer / 100. prepare sets it to the building level
     * times 100.
     */
    private int animTimer=0;
    private int depth=0;
    /**
     * Tag that the opener reads on a child form. Mode 35 sets 1 on its decline prompt, and mode 6
     * treats 99 as the exit request.
     */
    public int returnCode=-1;
    /**
     * Result the parent reads after this menu closes. -1 means it closed without a choice.
     */
    public int answer=-1;
    /**
     * True until the first update, so a menu opened this frame draws nothing until it has run
     * update once.
     */
    private boolean beforeFirstUpdate;
    /**
     * Selects the screen. Every prepare, update and draw branch tests it, and MODE_LAYOUT is
     * indexed by it.
     */
    public int mode;
    /**
     * Highlighted row, cell or choice. It is exposed under key 131072 so touch areas can set it.
     */
    private int cursor;
    /**
     * Top-left position added in paint. The main menu opens its submenus with it set beside the
     * chosen row.
     */
    private int baseX;
    private int baseY;
	// outer top, right, bottom, left, then inner top, right, bottom, left
	private int[] frameRect;

    /**
     * paintContents treats board entries whose getType() is 4 as CommandMenu, which matches the 4
     * passed to Actor here.
     */
    public CommandMenu()
    {
        super(4);
        beforeFirstUpdate=true;
    }

    /**
     * Mode-only constructor used for most child menus; the position stays at 0, 0 and the cursor
     * starts at 0.
     */
    public CommandMenu(int menuType)
    {
        super(4);
        this.mode = menuType;
        cursor=0;
        beforeFirstUpdate=true;
    }

    /**
     * Used for the submenus opened from mode 2, whose x and y place them next to the chosen main
     * menu row.
     */
    public CommandMenu(int menuType, int x, int y)
    {
        super(4);
        this.mode = menuType;
        this.baseX = x;
        this.baseY = y;
        cursor=0;
        beforeFirstUpdate=true;
    }

    /**
     * Builds an invisible mode 12 menu that holds input for a number of updates. update decrements
     * waitFrames and returns early while it stays positive. On the update where it reaches 0, mode
     * 12 decrements countdown from 0 and closes, so createWait(3) closes on its third update.
     */
    public static CommandMenu createWait(int frames)
    {
        CommandMenu form=new CommandMenu(12);
        form.waitFrames=frames;
        return form;
    }

    /**
     * The table string is tab-separated: speaker index, next script, then one or more dialog lines.
     * With fewer than three tokens, lines is empty and setText at index 0 throws.
     */
    public static CommandMenu fromTable(int tableId, String args)
    {
        GameState state=GameState.getInstance();
        // Amounts tagged <MANYEN> are expanded first, so the placeholders receive amounts already
        // formatted for the currency setting.
        String[] parts=expandManYen(GameState.scripts[tableId],args);
        String text=parts[0];
        String expandedArgs=parts[1];
        String[] tokens=StringUtil.split(expandedArgs!=null? StringUtil.format(text,expandedArgs) : text,"\t");
        int speaker=Integer.parseInt(tokens[0]);
        // -1 means the speaker stored in progress value 27. If that is also -1, the crew at index
        // 0 speaks.
        if (speaker==-1) speaker=state.progress.values[27];
        int speakerIndex = speaker==-1? 0 : speaker;
        CommandMenu form=new CommandMenu();
        form.formatArgs=expandedArgs;
        form.mode=0;
        form.baseX=0;
        form.baseY=0;
        form.cursor=0;
        form.personIndex=speakerIndex;
        form.nextScript=Integer.parseInt(tokens[1]);
        // Tokens 0 and 1 were used above, so the remaining tokens become the pages, one per
        // confirm.
        form.lines=new String[tokens.length-2];
        System.arraycopy(tokens,2,form.lines,0,tokens.length-2);
        form.lineIndex=0;
        // These dialog settings match fromText. The script chaining in update only calls setText
        // on this box, so they stay in effect for later scripts.
        form.dialog = new TextBox();
        form.dialog.setSize(172.0F, 60.0F);
        form.dialog.setInterval(3000);
        form.dialog.setTextColor(Graphics.rgb(0x25,0x23,0x36));
        form.dialog.setMaxLines(4);
        form.dialog.setText(form.lines[form.lineIndex]);
        return form;
    }

    /**
     * Builds a conversation from literal text. The formatted text is split on tabs into pages, and
     * nextScript is -1, so the menu closes after the last page.
     */
    public static CommandMenu fromText(int speakerIndex, String formatText, String args)
    {
        String[] parts=expandManYen(formatText,args);
        String text=parts[0];
        String expandedArgs=parts[1];
        String merged = expandedArgs!=null? StringUtil.format(text,expandedArgs) : text;
        CommandMenu form=new CommandMenu();
        form.formatArgs=expandedArgs;
        form.mode=0;
        form.baseX=0;
        form.baseY=0;
        form.cursor=0;
        form.personIndex=speakerIndex;
        form.nextScript=-1;
        form.lines=StringUtil.split(merged,"\t");
        form.lineIndex=0;
        form.dialog = new TextBox();
        form.dialog.setSize(172.0F, 60.0F);
        form.dialog.setInterval(3000);
        form.dialog.setTextColor(Graphics.rgb(0x25,0x23,0x36));
        form.dialog.setMaxLines(4);
        form.dialog.setText(form.lines[form.lineIndex]);
        return form;
    }

    /**
     * Same as createMessage, but the cursor starts on the second choice, so a quick confirm
     * answers 1 rather than 0.
     */
    private static CommandMenu createQuestionDefaultNo(String message, String choices, int limit)
    {
        CommandMenu form=CommandMenu.createMessage(message,choices);
        form.cursor=1;
        return form;
    }

    /**
     * Moves the cursor with wrap-around and then scrolls so it stays in view. The listSize>0 guard
     * keeps the modulo off a zero divisor. When keysFrozen is true, keys are ignored but the scroll
     * window is still corrected.
     */
    private void scrollCursor(int listSize,int visibleRows,boolean keysFrozen)
    {
        if (listSize>0)
        {
            if (!keysFrozen)
            {
                if (input.isPressed(KeyInput.UP))
                    cursor=(cursor-1+listSize)%listSize;
                else
                if (input.isPressed(KeyInput.DOWN))
                    cursor=(cursor+1)%listSize;
            }
            // Example: 6 visible rows, the cursor moved to 8 and scrollOffset 0 gives scrollOffset
            // 3, so rows 3 to 8 show. Moving the cursor back to 1 then sets scrollOffset to 1.
            if (cursor>= scrollOffset+visibleRows)
                scrollOffset =cursor-(visibleRows-1);
            if (cursor< scrollOffset)
                scrollOffset =cursor;
        }
    }

    /**
     * Draws the command row box of the menu modes and registers one touch area per row. style
     * picks the box width (83 for the main menu, 75 for submenus, 42) and the pair of row sprite
     * frames. The box grows with timer and is pushed left or up when it would leave the screen.
     */
    private void drawItems(Graphics g, int style)
    {
        // On Android 3 screens that are not large, rows shrink to 80 percent: lineHeight becomes
        // 20 instead of 25, the height getRowHeight reports.
        int android3 = IApplication.getProperty("Platform").indexOf("Android 3")!=-1? 1:0;
        boolean largeScreen = IApplication.getInstance().isLargeScreen();
        int scale;
        if (android3==1 && !largeScreen)
            scale = 80;
        else
            scale = 100;
        int lineHeight = scale * 25 / 100;
        int boxHeight = rows.length*lineHeight+3;
        int boxWidth = (new int[] {83,75,42})[style];
        int x;
        // x and y are local to the translated canvas. If the box would pass the screen edge it
        // moves back by the overflow; otherwise it starts at 0.
        if (g.getTranslateX()+boxWidth>Screen.getWidth())
            x=Screen.getWidth()-boxWidth-g.getTranslateX();
        else
            x=0;
        int y;
        if (g.getTranslateY()+boxHeight>Screen.getHeight())
            y=Screen.getHeight()-boxHeight-g.getTranslateY();
        else
            y=0;
        // The border and fill rectangles scale by timer / 3, so they appear at one third, two
        // thirds and full size over the first three updates, matching the clamp in trySelectRow.
        g.setColor(Graphics.rgb(0x1b,0x59,0x31));
        g.fillRect(x, y, timer*boxWidth/3, timer*boxHeight/3);
        g.setColor(Graphics.rgb(0x3c,0x8e,0x5c));
        g.fillRect(x, y, (boxWidth-1)*timer/3, (boxHeight-1)*timer/3);
        g.setColor(Graphics.rgb(0x84,0xe9,0x52));
        g.fillRect(x+1, y+1, (boxWidth-2)*timer/3, (boxHeight-2)*timer/3);
        g.setColor(Graphics.rgb(0x00,0x39,0x62));
        g.fillRect(x, y, timer*boxWidth/3, timer*boxHeight/3);
        g.setColor(Graphics.rgb(0x00,0x63,0xab));
        g.fillRect(x, y, (boxWidth-1)*timer/3, (boxHeight-1)*timer/3);
        g.setColor(Graphics.rgb(0x2a,0x61,0x89));
        float innerWidth = (boxWidth-2)*timer/3;
        boxHeight-=2;
        g.fillRect(x+1, y+1, innerWidth, boxHeight*timer/3);
        for (int i=0; i<rows.length; i++)
        {
            int[] row=rows[i];
            // openProgress is in thousandths, clamped to 0..1000 below. The row sprite's
            // destination and source rectangle shrink together, so the sprite is cropped rather
            // than squashed while opening.
            int openProgress=timer*1000/3;
            // Two frames per style: the even one for a normal row and the odd one for the row
            // under the cursor.
            int frame=style*2;
            if (i==cursor)
                frame++;
            short[] src=game.uiSprites.sprites[27].getRect(frame);
            GameState.drawStretched(g, x+1, y+2+lineHeight*i, GameState.clamp(openProgress,0,1000)*(boxWidth-2)/1000,
                          GameState.clamp(openProgress,0,1000)*lineHeight/1000, game.uiSprites.sprites[27],
                          frame, -1,-1, GameState.clamp(openProgress,0,1000)*src[2]/1000,
                          GameState.clamp(openProgress,0,1000)*src[3]/1000);
            int textX = x+10;
            if (style==0)
                textX+=10;
            int rowY=y+5+lineHeight*i;
            int textY=rowY+4;
            int labelX;
            // The main menu draws an icon, chosen by the row's label, left of the text and puts
            // the label in the right half of the box. Labels without a case keep icon 0.
            if (mode==2)
            {
                int icon=0;
                switch (row[0])
                {
                case 9: icon=0; break;
                case 13: icon=1; break;
                case 10: icon=2; break;
                case 19: icon=3; break;
                case 15: icon=4; break;
                case 0: icon=5; break;
                case 12: icon=19; break;
                }
                GameState.drawSprite(g, textX-16, rowY-(i==cursor? 1:0), game.uiSprites.sprites[15], icon, scale*19/100, scale*19/100);
                labelX=boxWidth/2+x+9;
                // The touch value carries 0x20000, the cursor key of getValue and setValue, with
                // the row index in its low 16 bits.
                TouchArea.add(g, 8, x, lineHeight*i+y+3, boxWidth, lineHeight, 0x20000|i);
            }
            else
            {
                if (mode==16)
                    labelX=textX-4;
                else if (mode==43)
                    labelX=textX-6;
                else
                    labelX=textX;
                TouchArea.add(g, 9, x, lineHeight*i+y+2, boxWidth, lineHeight, 0x20000|i);
            }
            // The row under the cursor has its text raised one pixel, as its icon is.
            if (i==cursor)
                textY--;
            // row[1] of zero draws the label in the dimmer colour.
            if (row[1]==0)
                g.setColor(Graphics.rgb(0x68,0x78,0x83));
            else
                g.setColor(Graphics.rgb(0x04,0x1e,0x30));
            if (mode==2)
            {
                g.drawString(LABELS[row[0]],labelX,textY+(scale!=100? -2:0),2);
            }
            else if (mode==43)
            {
                g.drawString(TextStyle.parse("10,+4,+1"),LABELS[row[0]],labelX,textY+(scale!=100? -2:0));
            }
            else if (mode==16)
            {
                g.drawString(TextStyle.parse(",-2"),LABELS[row[0]],labelX,textY+(scale!=100? -2:0));
            }
            else
            {
                g.drawString(TextStyle.parse(",-5"),LABELS[row[0]],labelX,textY+(scale!=100? -2:0));
            }
            // 新しい項目があれば印を付ける
            if (mode==2)
            {
                // The main menu marks the build, planet and development rows when any entry of the
                // matching new-flag array is set.
                boolean[] newFlags=null;
                switch (row[0])
                {
                case 9:  newFlags=game.newBuilds; break;
                case 13: newFlags=game.newPlanets; break;
                case 15: newFlags=game.newItems; break;
                }
                if (newFlags!=null)
                {
                    boolean hasNew=false;
                    for (int n=0; n<newFlags.length; ++n)
                        if (newFlags[n])
                        {
                            hasNew=true;
                            break;
                        }
                    if (hasNew)
                        game.uiSprites.draw(g, textX-19, rowY+6, 99);
                }
            }
            if (mode==4)
            {
                // Development rows map to item categories: label 17 checks category 3, label 18
                // category 4, and any other label (16) categories 0 and 2.
                int kind=-1;
                switch (row[0])
                {
                case 17: kind=3; break;
                case 18: kind=4; break;
                }
                boolean hasNew=false;
                for (int n=0; n<game.newItems.length; ++n)
                    if (game.newItems[n])
                    {
                        int devKind = game.items[n].category;
                        if (kind==-1 && (devKind==0||devKind==2) || kind==devKind)
                        {
                            hasNew=true;
                            break;
                        }
                    }
                if (hasNew)
                    game.uiSprites.draw(g, (Lang.isJapanese()? 0:9)+(textX+30), rowY+6, 99);
            }
            // カーソル矢印
            if (i==cursor && GameState.isActive(this))
            {
                int dx=0;
                if (style==2)
                    dx=3;
                // Menus on the left part of the screen get the arrow on their right side from
                // sprite 0, and others get it on their left from sprite 1. animTick/4%2*-2
                // bobs it: counts 0-3 give 0, and 4-7 give -2.
                if (x<120)
                    game.uiSprites.sprites[0].draw(g, dx+(x+1+boxWidth+1)+animTick/4%2*-2, y+5+lineHeight*i+8, game.uiSprites.image);
                else
                    game.uiSprites.sprites[1].draw(g, x-2+animTick/4%2*-2, y+5+lineHeight*i+8, game.uiSprites.image);
            }
        }
    }

    /**
     * Parses a text style spec such as "10,,+1": font size, then x and y adjustments.
     */
    private static TextStyle style(String spec)
    {
        return TextStyle.parse(spec);
    }

    /**
     * Chooses between the Japanese layout and the wider layout of other languages.
     */
    private static boolean isJapanese()
    {
        return Lang.isJapanese();
    }

    /**
     * Returns the text shown for a Japanese literal in the current language.
     */
    private static String localize(String s)
    {
        return Lang.translate(s);
    }

    /**
     * Formats an amount counted in units of 10000 yen. With the currency setting (SETTING_KEYS[4],
     * row 4 of mode 8) on ドル, it is shown in dollars at 100 yen to the dollar, so 15 becomes
     * "$1,500". Otherwise the unit follows the number, e.g. "1,500万円". Static, because
     * expandManYen calls it from the static factories.
     */
    static String formatAmount(String unit, long amount)
    {
        // The setting number is in the upper 16 bits of the key: 10<<16 is stored as system value 10.
        if (GameState.getInstance().system.values[SETTING_KEYS[4]>>16]==1)
            return "$"+GameState.formatNumber(amount*100);
        return GameState.formatNumber(amount)+localize(unit);
    }

    /**
     * Fills the placeholders <0>, <1>, ... of template with the tab-separated arguments.
     */
    private static String format(String template, String tabArgs)
    {
        return StringUtil.format(template, tabArgs);
    }

	/**
	 * Draws the column headings and up to six crew rows of a roster window inside frame. The
	 * layout code memberIndices[selected] picks the columns: 0 skill, 6 level-up cost, 2 the four
	 * stats, 3 weapon, 4 armour, 5 exploration and wage, 1 research point cost.
	 */
	private void drawDetail(Graphics g, int[] frame) {

		// 選択行のインデックスを取得
		step = 100;
		// subStep records the step reached and becomes -1 once every row is drawn.
		subStep = 0;
		// selected must index memberIndices. The value read is a layout code, not a crew index.
		int layout = memberIndices[selected];

		subStep = 1;
		// Every position in this method comes from entries 4 to 7 of frame.
		int lx = frame[7] + 10;
		int headerY = frame[4] - 20 + 4;
		int rx = frame[5] - 10;

		// 枠の表示
		subStep = 2;
		// Six visible rows, matching the row loop below, which stops at scrollOffset + 6.
		drawScrollBar(g, frame, unitIds.length, 6, 0, 131072);

		// チュートリアル表示
		subStep = 3;
		// The hint opens only when the list holds more rows than fit (over six) and bit 0x800 of
		// values[0x12] is clear.
		if (unitIds.length > 6 && !Bits.has(game.progress.values[0x12], 2048)) {
			// The hint opens from the draw path, which runs every frame, so the bit is set right
			// after opening; without it the hint would open again on the next frame.
			open(fromText(0, Lang.translate("住民が増えましたね!!<br>スクロールバーを下に移動して確認しましょう。"), ""));
			game.progress.values[0x12] |= 0x800;
		}

		// タイトル表示
		subStep = 4;
		g.setColor(Graphics.rgb(60, 100, 200));

		// Lv
		g.drawString(TextStyle.parse("10,,+1"), "Lv", lx + 20 + 12, headerY, 4);

		subStep = 5;
		if (layout == 0) {
			g.setColor(Graphics.rgb(60, 100, 200));
			g.drawString(TextStyle.parse("10,,+1"), "名前", lx + 20 + 20, headerY);
			g.drawString(TextStyle.parse("10,,+1"), "スキル", rx - 30, headerY, 2);
		} else if (layout == 6) {
			g.setColor(Graphics.rgb(60, 100, 200));
			g.drawString(TextStyle.parse("10,,+1"), "名前", lx + 20 + 20, headerY);
			g.drawString(TextStyle.parse("10,,+1"), "費用", rx, headerY, 4);
		} else if (layout == 2) {

			final String[] header = ("体力,熟練,労働,探索").split(",");
			final String[] headerStyles = { "10,-2,+1", "10,,+1", "10,-2,+1", "10,+7,+1", };

			g.setColor(Graphics.rgb(60, 100, 200));

			int x = lx + 155 + 8;
			// Headings go right to left, 35 px apart, with the last heading in the rightmost
			// column.
			for (int i = header.length - 1; i >= 0; i--) {
				g.drawString(TextStyle.parse(headerStyles[i]), header[i], x, headerY, 2);
				x -= 35;
			}
		} else if (layout == 3 || layout == 4) {

			g.drawString(TextStyle.parse("10,,+1"), (layout == 3) ? "武器" : "ｱｰﾏｰ", lx + 100, headerY, 2);
			g.drawString(TextStyle.parse("10,,+1"), (layout == 3) ? "攻撃" : "防御", lx + 155 + 8, headerY, 2);

		} else if (layout == 5) {
			g.setColor(Graphics.rgb(60, 100, 200));
			g.drawString(TextStyle.parse("10,,+1"), "名前", lx + 20 + 20, headerY);
			g.drawString(TextStyle.parse("10,+20,+1"), "探索", rx - 55 + 4, headerY, 4);
			g.drawString(TextStyle.parse("10,,+1"), "費用", rx, headerY, 4);
		} else if (layout == 1) {
			g.setColor(Graphics.rgb(60, 100, 200));
			g.drawString(TextStyle.parse("10,,+1"), "名前", lx + 20 + 20, headerY);
			g.drawString(TextStyle.parse("10,,+1"), "研究ﾎﾟｲﾝﾄ", rx, headerY, 4);
		}

		// 行表示
		subStep = 6;
		int y = 7 + frame[4];
		// Row i of unitIds is drawn at y = frame[4] + 7 + 16 * (i - scrollOffset).
		for (int i = scrollOffset; i < scrollOffset + 6 && i < unitIds.length; i++) {
			Crew c = game.crews[unitIds[i]];

			// カーソル表示
			if (cursor == i) {
				g.setColor(Graphics.rgb(200, 200, 255));
				g.fillRect(lx - 1, y - 1, rx - lx + 2 + 5, 14.0F);
			}
			// The touch value 0x20000 | i sets the cursor to the absolute index i, not to the
			// row's position on screen.
			TouchArea.add(g, 11, lx - 1, y - 1, frame[5] - 10 - lx + 1,
					14, 0x20000 | i);

			// Three-digit levels move the face 5 px left to make room.
			int faceShift = (c.level >= 100 ? -5 : 0);
			// 顔表示
			if (picked != null && picked[i]) {
				// Crews already picked for the party show a fixed mark instead of their face.
				game.uiSprites.draw(g, faceShift + (lx - 3), y - 1, 95, 0);
			} else {
				game.drawCrew(g, lx + 9 + faceShift, y + 10, c.spriteFor(10), 0,
						3, c);
			}

			// テキスト表示
			int textColor = Graphics.rgb(30, 30, 30);
			// With an expedition set (party selection), crews that are not available are drawn
			// grey. Outside party selection every name keeps the normal colour.
			if (expedition != null && !c.isAvailable()) {
				textColor = Graphics.rgb(128, 128, 128);
			}

			// Lv
			game.drawNumber(g, 90, "" + c.level, lx + 20 + 12, y + 1, 0, 4);

			// 名前
			if (layout == 0) {

				g.setColor(textColor);
				g.drawString(TextStyle.parse("10,,+1"), c.name, lx + 20 + 20, y);

				String skillName = "----------";
				// A skill id of -1 means none, so the dashed placeholder stays.
				if (c.getSkillId() != -1) {
					skillName = game.skills[c.getSkillId()].name;
				}

				// スキル
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawString(TextStyle.parse("10,,+1"), skillName, rx - 30, y, 2);
			} else if (layout == 6) {

				g.setColor(textColor);
				g.drawString(TextStyle.parse("10,,+1"), c.name, lx + 20 + 20, y);

				// 費用
				int cost = c.getLevelUpCost();
				// A cost of -1 means the crew cannot level further. Otherwise the amount turns red
				// when funds are below it.
				if (cost == -1) {
					g.setColor(Graphics.rgb(128, 128, 128));
					g.drawString(TextStyle.parse("10,,+1"), "-------", rx, y, 4);
				} else {
					g.setColor(Graphics.rgb(30, 30, 30));
					if (game.progress.funds[0] < cost) {
						g.setColor(Graphics.rgb(200, 0, 0));
					}
					g.drawString(TextStyle.parse("10,,+1"), formatAmount("万", cost), rx, y, 4);
				}
			} else if (layout == 2) {

				// Values go right to left, so exploration sits in the rightmost column and stamina
				// 105 px to its left.
				final int[] stats = { c.stamina, c.proficiency, c.labor, c.exploration, };

				g.setColor(Graphics.rgb(30, 30, 30));
				int x = lx + 155 + 5 + 3;
				for (int j = stats.length - 1; j >= 0; j--) {
					g.drawString(String.valueOf(stats[j]), x + 6, y, 4);
					x -= 35;
				}

			} else if (layout == 3 || layout == 4) {

				int id;
				int statValue;

				// Layout 3 shows the weapon and attack, layout 4 the armour and defence. A crew
				// without flag 8 shows the fixed grey text instead of an item name, but its stat
				// is still drawn.
				if (layout == 3) {
					id = c.weapon;
					statValue = c.getAttack();
				} else {
					id = c.armor;
					statValue = c.getDefense();
				}

				// 装備を変更できない住民
				if (!c.hasFlag(8)) {
					g.setColor(Graphics.rgb(128, 128, 128));
					g.drawString(TextStyle.parse("10,,+1"), "不可", lx + 100, y, 2);
				} else {

					String name = "----------";
					if (id == -1) {
						g.setColor(Graphics.rgb(128, 128, 128));
					} else {
						name = game.items[id].name;
						g.setColor(Graphics.rgb(30, 30, 30));
					}

					// 武器名
					g.drawString(TextStyle.parse("10,,+1"), name, lx + 100, y, 2);
				}

				// 攻撃力
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawString(TextStyle.parse("10,,+1"), String.valueOf(statValue), lx + 155 + 8 + 6, y, 4);

			} else if (layout == 5) {

				// 名前
				if (c.isAvailable()) {
					g.setColor(textColor);
				} else {
					g.setColor(Graphics.rgb(128, 128, 128));
				}
				// Layout 5 greys the names of crews that are not available even when no expedition
				// is set.
				g.drawString(TextStyle.parse("10,,+1"), c.name, lx + 20 + 20, y);

				// 探索
				g.drawString(TextStyle.parse("10,,+1"), String.valueOf(c.getPower()), rx - 55, y, 4);

				// 費用
				g.drawString(TextStyle.parse("10,,+1"), formatAmount("万", c.getWage()), rx - 5 + 10, y, 4);

			} else if (layout == 1) {

				// 名前
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawString(TextStyle.parse("10,,+1"), c.name, lx + 20 + 20, y);

				// 研究ポイント
				g.drawString(TextStyle.parse("10,,+1"), StringUtil.replace("<0>pt", "<0>", String.valueOf(c.recruitCost)), rx, y, 4);
			}

			// カーソル表示
			if (cursor == i && GameState.isActive(this)) {
				game.uiSprites.sprites[1].draw(g, lx - 10, y + 6, game.uiSprites.image);
			}
			y += 16;
		}
		subStep = -1;

	}

	// スクロールバーの表示
	private static void drawScrollBar(Graphics g, int[] frame, int totalRows, int visibleRows, int statusWidth, int statusX) {
		// Registers the scroll bar as touch type 12, 3 px wide just right of the panel and
		// spanning its height. Its value 262144 is the scrollOffset key, and the options pass the
		// total rows, the visible rows and the cursor key.
		int px = frame[5] + 2;
		int py = frame[4] + 1;

		// The bar spans from frame[4] to frame[6], less 2 px.
		int h = (frame[6] - frame[4]) - 2;

		TouchArea.add(g, 12, px, py, 3, h,
				262144,
				TouchOptions.of(new int[] { totalRows, visibleRows, 131072 }));
	}

	/**
	 * Opens the equipment list (mode 26) for one slot, or a message when the crew cannot change
	 * equipment or nothing unlocked has that category. The result is whatever open returns.
	 */
	private boolean chooseEquipment(int category, Resident resident) {
		if (!resident.getCrew().hasFlag(8)) {
			return open(createMessage("この住民の装備は\n変更出来ません"));
		}

		Vector v = new Vector();
		// Only owned items of the requested category are listed, by their index in game.items.
		for (int i = 0; i < game.items.length; i++) {
			if (game.items[i].category == category && game.unlocked[i]) {
				v.addElement(new Integer(i));
			}
		}
		if (v.size() == 0) {
			return open(createMessage("装備出来るものはありません"));
		}

		CommandMenu menu = new CommandMenu(26);
		menu.category = category;
		menu.unitIds = GameState.toIntArray(v);
		menu.resident = resident;
		return open(menu);
	}

	/**
	 * Both overloads forward to game.drawButton with this menu and animTick. Callers use the four
	 * returned values as the x, y, width and height of the button's touch area, often widened.
	 */
	private int[] drawButton(Graphics g, String text, int x, int y, int anchor, boolean enabled, int padding, boolean selected) {
		return game.drawButton(g, text, x, y, anchor, enabled, padding, selected, this, animTick);
	}

	private int[] drawButton(Graphics g, String text, int x, int y, int anchor, boolean enabled, boolean selected) {
		return drawButton(g, text, x, y, anchor, enabled, 1, selected);
	}

	/**
	 * Baseline of the hint or button line, 4 px below the panel bottom frame[6].
	 */
	public static int footerY(int value) {
		return value + 4;
	}

	// メッセージを指定してウィンドウを作成
	public static CommandMenu createWindow(int tableIndex, String args) {
		// Builds the mode 11 news window. Unlike fromTable, the arguments are formatted straight
		// in without <MANYEN> expansion.
		String message = StringUtil.format(GameState.getInstance().scripts[tableIndex], args);

		CommandMenu menu = new CommandMenu();

		// メンバ初期化
		menu.mode = 11;
		menu.baseX = 0;
		menu.baseY = 0;

		menu.cursor = 0;
		menu.message = message;
		menu.dialog = new TextBox(false);
		menu.dialog.setSize(146.0F, NEWSLETTER_TEXT_HEIGHT);
		menu.dialog.setTextColor(Graphics.rgb(0x25, 0x23, 0x36));
		menu.dialog.setMargin(PADDING);
		menu.dialog.setText(message);
		menu.dialog.layout();

		menu.selected = 0;
		// Pages of six lines, rounded up. A laid-out height of 230 gives (230 + 6) / 18 = 13 lines
		// and (13 + 5) / 6 = 3 pages.
		menu.pageCount = ((menu.dialog.getHeight() + PADDING) / ROW_SPACING + (6 - 1)) / 6;
		return menu;
	}

/**
 * One window class whose `mode` selects the screen to draw. Modes 1, 10 and 15 share the
 * message-with-choices layout at the end of paintContents. Every other mode has its own branch, or is
 * handed to drawInfoDialog.
 */

    /**
     * Draws nothing before the first update or while waitFrames is still positive.
     */
    private void paintContents(Graphics graphics) {
        if (!beforeFirstUpdate && waitFrames <= 0) {
            // Stay hidden while covered by anything other than overlay menus.
            if (!isSpecialMode() && !GameState.isActive(this)) {
                // The top task must be a CommandMenu that is an overlay menu or has this mode, and
                // every task between it and this one must be an overlay menu too. Otherwise this
                // menu skips drawing for the frame.
                Task top = board.top();
                if (top.getType() != 4) {
                    return;
                }
                CommandMenu topMenu = (CommandMenu) top;
                if (!topMenu.isSpecialMode() && topMenu.mode != mode) {
                    return;
                }
                for (int i = board.size() - 2; i >= 0; i--) {
                    Task below = board.get(i);
                    if (below == this) {
                        break;
                    }
                    if (below.getType() != 4 || !((CommandMenu) below).isSpecialMode()) {
                        return;
                    }
                }
            }
            // Font of the canvas, used only to measure the choice widths in the message branch at
            // the end.
            Font font = graphics.getFont();
            if (mode != 1 && mode != 10 && mode != 15) {
                // Main menu: the rows, then the development progress beside the development row.
                if (mode == 2) {
                    drawItems(graphics, 0);
                    int row = -1;
                    // Finds the row whose label is 15; the loop keeps the last match, or -1 when
                    // there is none.
                    for (int i = 0; i < rows.length; i++) {
                        if (rows[i][0] == 15) {
                            row = i;
                        }
                    }
                    if (row != -1 && game.progress.values[20] != -1) {
                        // Assumes 25 px rows, as drawItems uses outside the small Android 3 case,
                        // plus 10 to reach the text line.
                        int rowY = row * 25 + 10;
                        GameState.drawBar(graphics, 85, rowY - 4, game.uiSprites.sprites[31], 0, Screen.getWidth() > 240 ? -1 : 148, -1);
                        Item featured = game.items[game.progress.values[20]];
                        graphics.setColor(Graphics.rgb(255, 255, 255));
                        TextStyle textStyle = style("10,,+1");
                        // Name of the item in development and its percentage, drawn at x 170, or
                        // 185 on screens wider than 240.
                        String text = featured.name + " " + game.developmentProgress() + "%";
                        int x;
                        if (Screen.getWidth() > 240) {
                            x = 15;
                        } else {
                            x = 0;
                        }
                        x += 170;
                        graphics.drawString(textStyle, text, x, rowY, 2);
                    }
                    TouchArea.add(4, 22, TouchOptions.of(2));
                } else if (mode == 3) {
                    // The submenus share style 1. They differ only in drawItems' label offsets,
                    // which treat modes 16, 43 and the rest differently.
                    drawItems(graphics, 1);
                    TouchArea.add(4, 22, TouchOptions.of(2));
                } else if (mode == 4) {
                    drawItems(graphics, 1);
                    TouchArea.add(4, 22, TouchOptions.of(2));
                } else if (mode == 5) {
                    drawItems(graphics, 1);
                    TouchArea.add(4, 22, TouchOptions.of(2));
                } else if (mode == 6) {
                    drawItems(graphics, 1);
                    TouchArea.add(4, 22, TouchOptions.of(2));
                } else if (mode == 43) {
                    drawItems(graphics, 1);
                    TouchArea.add(4, 22, TouchOptions.of(2));
                } else if (mode == 16) {
                    drawItems(graphics, 1);
                    TouchArea.add(4, 22, TouchOptions.of(2));
                } else if (mode == 0) {
                    // personIndex must be a valid index into game.crews.
                    Crew speaker = game.crews[personIndex];
                    // Conversation window: panel, page text, the advance marker once the page is
                    // fully shown, the speaker's name and the portrait.
                    game.drawTitleFrame(graphics, 204, 132, 0, "\u4f1a\u8a71\u30a6\u30a3\u30f3\u30c9\u30a6");
                    game.drawPanel(graphics, 26, 81, 213, 158);
                    game.uiSprites.sprites[7].draw(graphics, 170.0F, 155.0F, game.uiSprites.image);
                    dialog.draw(graphics, 36.0F, 90.0F);
                    if (dialog.isFinished()) {
                        game.uiSprites.sprites[8].draw(graphics, 201.0F, 151.0F, game.uiSprites.image);
                    }
                    graphics.setColor(Graphics.rgb(28, 61, 25));
                    graphics.drawString(speaker.name, 104.0F, 166.0F, 2);
                    int spriteId = speaker.spriteFor(2);
                    // A crew without a portrait (-1) gets the generic sprite 6, which update steps
                    // every frame for this case.
                    if (speaker.portrait == -1) {
                        game.uiSprites.sprites[6].draw(graphics, 186.0F, 171.0F, game.uiSprites.image);
                    } else {
                        game.drawCrew(graphics, 186, 179, spriteId, 0, 3, speaker);
                    }
                    TouchArea.addWholeScreen(2);
                } else if (mode == 7) {
                    // The event screen is drawn only while this menu is the active one; when
                    // covered it draws nothing.
                    if (GameState.isActive(this)) {
                        game.drawTitleFrame(graphics, 200, 170, 0, "\u30a4\u30d9\u30f3\u30c8");
                        game.drawPanel(graphics, 26, 54, 212, 199);
                        // selected indexes eventSheets and eventTexts together, and the image value
                        // indexes animations.
                        int image = eventSheets[selected];
                        animations[image].sprites[0].draw(graphics, 29.0F, 58.0F, animations[image].image, animFrame);
                        // Advances one frame per paint and wraps at the frame count of the current
                        // sheet.
                        animFrame = (animFrame + 1) % animations[image].sprites[0].frameCount();
                        timer++;
                        // The text reveals 3 px per frame and the clip is capped at 49. It is
                        // fully shown once timer reaches 17 (17 * 3 = 51), the same threshold as
                        // the marker below.
                        int textHeight = timer * 3;
                        graphics.setClip(28.0F, 150.0F, 182.0F, textHeight >= 49 ? 49 : textHeight);
                        TextBox.drawText(graphics, eventTexts[selected], 28.0F, 150.0F, 182.0F, 49.0F,
                                Graphics.rgb(37, 35, 54), 4, 2);
                        graphics.setClip(30.0F, 59.0F, 178.0F, 79.0F);
                        // Sheets 0 and 1 also draw four sprites, one per animFrames entry, 46 px
                        // apart, each lifted by its offset table entry.
                        if (image == 0 || image == 1) {
                            int[] offsets;
                            if (image == 0) {
                                offsets = new int[]{10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 0, 0, 0, 0, 0, 1, 2, 3, 4, 4, 3, 2, 1,
                                        0};
                            } else {
                                offsets = new int[]{0, 0, 1, 1, 2, 2, 3, 4, 4, 5, 5, 6, 6, 7, 7, 6, 5, 4, 3, 2, 1, 1, 1, 2,
                                        3};
                            }
                            // Each table entry is held for two frames (animFrames[i] / 2).
                            // Negative counters stay on offsets[0] as a start delay, and counters
                            // past the end hold the last entry. For example, a counter of 7 reads
                            // offsets[3].
                            for (int i = 0; i < animFrames.length; i++) {
                                int offset = offsets[0];
                                if (animFrames[i] >= 0) {
                                    if (offsets.length > animFrames[i] / 2) {
                                        offset = offsets[animFrames[i] / 2];
                                    } else {
                                        offset = offsets[offsets.length - 1];
                                    }
                                }
                                Sprite sprite = animations[image].sprites[1];
                                offset += 138;
                                sprite.draw(graphics, i * 46 + 74, offset, animations[image].image, i);
                                animFrames[i]++;
                            }
                        }
                        graphics.resetClip();
                        if (timer >= 17) {
                            game.uiSprites.sprites[8].draw(graphics, 203.0F, 201.0F, game.uiSprites.image);
                        }
                        TouchArea.addWholeScreen(2);
                    }
                } else if (mode == 8) {
                    // Settings window: one 24 px row per setting with its label and either the
                    // choices or a number, then two hint lines for the row under the cursor.
                    int[] frame = drawWindow(graphics, 210, 210, "\u8a2d\u5b9a", 4, 4, 39, 80, 4);
                    int labelX = frame[7] + 10;
                    int rowY = frame[4] + 10;
                    int valueX = labelX + 65;
                    int rightX = frame[5] - 15;
                    int option = 0;
                    while (option < 6) {
                        int width = 36;
                        // Label highlight width: 36 px for rows 0 and 1, 54 for rows 2 and 3, 48
                        // for rows 4 and 5. Non-Japanese text uses a fixed 56.
                        if (option != 2 && option != 3) {
                            if (option == 4 || option == 5) {
                                width = 48;
                            }
                        } else {
                            width = 54;
                        }
                        if (cursor == option) {
                            graphics.setColor(159, 189, 255);
                            if (isJapanese()) {
                                width += 2;
                                graphics.fillRect(labelX - 1, rowY - 1, width, 14.0F);
                            } else {
                                graphics.fillRect(labelX - 1, rowY - 1, 56.0F, 14.0F);
                            }
                        }
                        int touchX = labelX + 30;
                        // A row-wide touch area starting at x -120, whose value only moves the
                        // cursor to this row.
                        TouchArea.add(graphics, 6, -120, rowY - 6, touchX + 120, 24, 0x20000 | option);
                        graphics.setColor(30, 30, 30);
                        graphics.drawString(SETTING_LABELS[option], labelX, rowY);
                        // The SETTING_KEYS values are none of the cursor, scroll or tab keys, so
                        // getValue passes them to super.getValue.
                        int value = getValue(SETTING_KEYS[option], 0);
                        if (SETTING_INVERTED[option]) {
                            value++;
                            value %= 2;
                        }
                        if (option != 2 && option != 3) {
                            for (int choice = 0; choice < SETTING_OPTIONS[option].length; choice++) {
                                int[] bounds = game.columnBounds(valueX, rightX, 2, choice, 2);
                                int highlighted = 0;
                                // Rotation stores -1 for automatic and the current rotation
                                // otherwise, so choice 0 lights on -1 and choice 1 on any other
                                // value.
                                if (option == 5) {
                                    if (choice == 0 && value == -1) {
                                        highlighted = 1;
                                    }
                                    if (choice == 1 && value != -1) {
                                        highlighted = 1;
                                    }
                                } else if (value == choice) {
                                    highlighted = 1;
                                }
                                if (highlighted != 0) {
                                    graphics.setColor(159, 189, 255);
                                    graphics.fillRect(bounds[0] + (bounds[1] - bounds[0]) / 2 - 26 - 1, rowY - 1, 54.0F, 14.0F);
                                }
                                graphics.setColor(30, 30, 30);
                                // Row 1's first choice is greyed, and gets no touch area, while
                                // system.values[14] is 0.
                                if (option == 1 && choice == 0 && game.system.values[14] == 0) {
                                    graphics.setColor(128, 128, 128);
                                }
                                graphics.drawString(SETTING_OPTIONS[option][choice], bounds[0] + (bounds[1] - bounds[0]) / 2, rowY, 2);
                                // Each choice gets a touch area whose value is optionAction(key,
                                // newValue), the value to store when tapped. Choice 0 spans from
                                // the label's touch x to its right bound, choice 1 from its left
                                // bound 240 px on.
                                if (option != 1 || choice != 0 || game.system.values[14] != 0) {
                                    int newValue;
                                    if (option == 5) {
                                        if (choice == 0) {
                                            newValue = -1;
                                        } else {
                                            newValue = Rotation.current();
                                        }
                                    } else if (SETTING_INVERTED[option]) {
                                        newValue = (choice + 1) % 2;
                                    } else {
                                        newValue = choice;
                                    }
                                    if (choice == 0) {
                                        TouchArea.add(graphics, 6, touchX, rowY - 6, bounds[1] + 2 - touchX, 24,
                                                optionAction(SETTING_KEYS[option], newValue),
                                                TouchOptions.of().withId(0x20000 | option));
                                    } else {
                                        TouchArea.add(graphics, 6, bounds[0] - 2, rowY - 6, 240, 24,
                                                optionAction(SETTING_KEYS[option], newValue),
                                                TouchOptions.of().withId(0x20000 | option));
                                    }
                                }
                            }
                            // Left and right arrows bob outward by 0 to 3 px on a 20-frame cycle.
                            game.uiSprites.draw(graphics, valueX - 7 - animTick % 20 / 5, rowY + 4, 9, 3);
                            game.uiSprites.draw(graphics, rightX + animTick % 20 / 5, rowY + 4, 9, 1);
                        } else {
                            // Rows 2 and 3: the number, a minus area (type 21), a plus area (type
                            // 20) and a slider (type 19) whose value is the setting key itself.
                            graphics.setColor(Graphics.rgb(30, 30, 30));
                            graphics.drawNumber(value, valueX - 12, rowY, 4);
                            TouchArea.add(graphics, 21, touchX, rowY - 6, valueX + 20 - touchX, 24, 0x20000 | option,
                                    TouchOptions.of().withId(65552));
                            TouchArea.add(graphics, 20, rightX - 20, rowY - 6, 240, 24, 0x20000 | option,
                                    TouchOptions.of().withId(65554));
                            TouchArea.add(graphics, 19, valueX + 25, rowY - 6, rightX - valueX - 50, 24, SETTING_KEYS[option],
                                    TouchOptions.of(graphics.getTranslateX() + valueX + 25,
                                            graphics.getTranslateY(), rightX - valueX - 50, 0, 6, 0).withParam(4)
                                    .withId(0x20000 | option));
                        }
                        option++;
                        rowY += 24;
                    }
                    // Hint text under the panel for the row under the cursor. Rows 2 and 3 share
                    // one hint, and row 1 adds a second line in red.
                    int textY = footerY(frame[6]);
                    if (cursor == 0) {
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        graphics.drawString("\u901f\u5ea6\u512a\u5148\u306b\u3059\u308b\u3068\u4e00\u90e8\u306e\u6f14\u51fa\u3084",
                                frame[7] + 15, textY, 17);
                        float x = frame[7] + 15;
                        textY += 18;
                        graphics.drawString("\u8868\u793a\u304c\u524a\u9664\u3055\u308c\u307e\u3059", x, textY, 17);
                    } else if (cursor == 1) {
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        graphics.drawString("\u30b2\u30fc\u30e0\u306e\u52d5\u4f5c\u901f\u5ea6\u3092\u5909\u66f4\u3057\u307e\u3059",
                                frame[7] + 15, textY, 17);
                        graphics.setColor(Graphics.rgb(200, 0, 0));
                        float x = frame[7] + 15;
                        textY += 18;
                        graphics.drawString("\uff79\uff9e\uff70\uff91\u3092\uff78\uff98\uff71\u3059\u308b\u3068\u5909\u66f4\u3067\u304d\u307e\u3059",
                                x, textY);
                    } else if (cursor != 2 && cursor != 3) {
                        if (cursor == 4) {
                            graphics.setColor(Graphics.rgb(30, 30, 30));
                            graphics.drawString("\u304a\u91d1\u306e\u8868\u8a18\u3092\u5909\u66f4\u3067\u304d\u307e\u3059", frame[7] + 15,
                                    textY, 17);
                            float x = frame[7] + 15;
                            textY += 18;
                            graphics.drawString("\\100 = $1\u3068\u3044\u3046\u30ec\u30fc\u30c8\u3067\u3059", x, textY, 17);
                        } else if (cursor == 5) {
                            graphics.setColor(Graphics.rgb(30, 30, 30));
                            graphics.drawString("\u672c\u4f53\u306e\u5411\u304d\u306b\u5408\u308f\u305b\u3066", frame[7] + 15, textY, 17);
                            float x = frame[7] + 15;
                            textY += 18;
                            graphics.drawString("\u753b\u9762\u3092\u56de\u8ee2\u3059\u308b\u304b\u8a2d\u5b9a\u3057\u307e\u3059", x,
                                    textY, 17);
                        }
                    } else {
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        graphics.drawString("\u30b2\u30fc\u30e0\u4e2d\u306e\u30dc\u30ea\u30e5\u30fc\u30e0\u3092", frame[7] + 15, textY, 17);
                        float x = frame[7] + 15;
                        textY += 18;
                        graphics.drawString("\u8a2d\u5b9a\u3057\u307e\u3059", x, textY, 17);
                    }
                } else if (mode == 9) {
                    int inset;
                    // Non-Japanese text needs a 40 px wider frame; the panel and arrows each move
                    // out by half of it.
                    if (!isJapanese()) {
                        inset = 40;
                    } else {
                        inset = 0;
                    }
                    game.drawTitleFrame(graphics, inset + 180, 180, 0, localize("\u904a\u3073\u65b9 ") + (selected + 1) + "/" + game.helpPages.length);
                    // Both page arrows bob by 0 to 3 px with timer.
                    TouchArea.add(graphics, 1, 44 - timer % 20 / 5 - inset / 2, 37, game.uiSprites.sprites[9], 3, 16);
                    TouchArea.add(graphics, 1, inset / 2 + timer % 20 / 5 + 193, 37, game.uiSprites.sprites[9], 1, 18);
                    game.drawPanel(graphics, 37 - inset / 2, 55, inset / 2 + 203, 202);
                    // The last help page is a credits page, drawn from fixed crews at the end of
                    // game.crews and a building sprite, instead of the text box.
                    if (selected == game.helpPages.length - 1) {
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        graphics.drawString("\u3053\u306e\u30b2\u30fc\u30e0\u306b\u3064\u3044\u3066", 120.0F, 70.0F, 2);
                        int spriteIndex = game.crews[1].spriteFor(11);
                        int spriteFrame = animFrame % game.crewSprites.sprites[spriteIndex].frameCount();
                        game.drawCrew(graphics, 113, 127, game.crews[game.crews.length - 3].spriteFor(2), 0, 3, game.crews[game.crews.length - 3]);
                        game.buildingSprites.draw(graphics, 100.0F, 130.0F, game.buildingTypes[12].spriteId, 0);
                        game.drawCrew(graphics, 140, 152, game.crews[1].spriteFor(11), spriteFrame, 0, game.crews[1]);
                        game.drawCrew(graphics, 92, 135, game.crews[game.crews.length - 2].spriteFor(8),
                                animFrame % game.accessorySprites.sprites[game.crews[game.crews.length - 2].spriteFor(8)].frameCount(), 3,
                                game.crews[game.crews.length - 2]);
                        game.drawCrew(graphics, 90, 155, game.crews[game.crews.length - 1].spriteFor(2),
                                animFrame % game.crewSprites.sprites[game.crews[game.crews.length - 1].spriteFor(2)].frameCount(), 3,
                                game.crews[game.crews.length - 1]);
                        graphics.drawString("" + localize("\u30a2\u30b9\u30c8\u30ed\u63a2\u691c\u968a"), 120.0F, 162.0F, 2);
                        graphics.drawString("(C)\u30b5\u30f3\u30d7\u30eb\u30b2\u30fc\u30e0\u30ba", 120.0F, 178.0F, 2);
                    } else {
                        dialog.draw(graphics, 48 - inset / 2, 70.0F);
                    }
                    TouchArea.addWholeScreen(2, TouchOptions.of(2));
                } else if (mode == 11) {
                    game.drawTitleFrame(graphics, 180, 180, 0,
                            new StringBuilder().append(localize("\u30a2\u30b9\u30c8\u30ed\u901a\u4fe1 "))
                            .append(isJapanese() ? "" : " ").append(selected + 1).append("/").append(pageCount).toString());
                    // Page arrows appear only when the text spans more than one page.
                    if (pageCount > 1) {
                        TouchArea.add(graphics, 1, 44 - timer % 20 / 5, 37, game.uiSprites.sprites[9], 3, 16);
                        TouchArea.add(graphics, 1, timer % 20 / 5 + 193, 37, game.uiSprites.sprites[9], 1, 18);
                    }
                    graphics.setColor(Graphics.rgb(30, 30, 30));
                    // Month and week come from progress values 1 and 2, both shown counted from 1.
                    String date = format("<0>\u6708 <1>\u9031", game.progress.values[1] + 1 + "\t" + (game.progress.values[2] + 1));
                    graphics.drawString(style("10,+3,+5"), date, 165.0F, 57.0F, 4);
                    game.drawPanel(graphics, 37, 73, 203, 202);
                    game.uiSprites.sprites[17].draw(graphics, 40.0F, 70.0F, game.uiSprites.image, 0);
                    game.uiSprites.sprites[17].draw(graphics, 175.0F, 72.0F, game.uiSprites.image, 1);
                    // Draws the text scrolled by whole pages: page 1 starts 108 px (six 18 px
                    // lines) down.
                    dialog.draw(graphics, 47.0F, 85.0F, selected * 18 * 6);
                    TouchArea.addWholeScreen(2, TouchOptions.of(2));
                } else if (mode != 12) {
                    // Clear point screen: page title with a letter, then each row once update
                    // starts counting it, and the total at the bottom.
                    if (mode == 13) {
                        game.drawTitleFrame(graphics, 228, 166, 11, "\u30af\u30ea\u30a2\u30dd\u30a4\u30f3\u30c8");
                        game.drawPanel(graphics, 13, 85, 223, 195);
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        // selected 0 gives the letter A and 1 gives B.
                        graphics.drawString(localize("\uff78\uff98\uff71\uff8e\uff9f\uff72\uff9d\uff84\u306e\u8a08\u7b97") + " "
                                + (char) (selected + 65), 120.0F, 70.0F, 2);
                        int line = 0;
                        int row = 0;
                        // Page 1 starts where page 0 ends, at row 6.
                        if (selected > 0) {
                            row = CLEAR_POINT_PAGE_ENDS[selected - 1];
                        }
                        // Only rows up to the cursor are drawn, so each appears when update begins
                        // counting it. The page's last row is its total: it is drawn once at the
                        // bottom and ends the loop.
                        for (; row <= cursor && row < CLEAR_POINT_PAGE_ENDS[selected]; row++) {
                            if (row == CLEAR_POINT_PAGE_ENDS[selected] - 1) {
                                graphics.setColor(Graphics.rgb(30, 30, 30));
                                graphics.drawString(statusTexts[row], 120.0F, 198.0F, 2);
                                break;
                            }
                            graphics.setColor(Graphics.rgb(60, 100, 200));
                            graphics.drawString(style(",-10"), statusTexts[row], 26.0F, line * 16 + 94);
                            if (CLEAR_POINT_ROW_LINES[row] == 2) {
                                line++;
                            }
                            graphics.setColor(Graphics.rgb(0, 0, 60));
                            graphics.drawString(format("= + <0>P", GameState.formatNumber(displayScores[row])), 214.0F, line * 16 + 94, 4);
                            line++;
                        }
                        // The next button appears once update has moved the cursor past the page's
                        // last row.
                        if (cursor == CLEAR_POINT_PAGE_ENDS[selected]) {
                            drawButton(graphics, "\u6b21\u3078", 223, 198, 4, true, 1, false);
                            TouchArea.addWholeScreen(2);
                        }
                        return;
                    }
                    if (mode != 14) {
                        if (mode == 17) {
                            // Mode 17 opens over three frames: timer is clamped at 3 and every size
                            // scales by timer / 3. At timer 1 the outer rectangle is 51 by 62.
                            timer++;
                            if (timer > 3) {
                                timer = 3;
                            }
                            graphics.setColor(Graphics.rgb(15, 31, 72));
                            graphics.drawRect(43.0F, 24.0F, timer * 153 / 3, timer * 188 / 3);
                            graphics.setColor(Graphics.rgb(15, 31, 72));
                            graphics.drawRect(43.0F, 24.0F, timer * 152 / 3, timer * 187 / 3);
                            graphics.setColor(Graphics.rgb(97, 169, 255));
                            graphics.drawRect(44.0F, 25.0F, timer * 151 / 3, timer * 186 / 3);
                            graphics.setColor(Graphics.rgb(97, 169, 255));
                            graphics.drawRect(44.0F, 25.0F, timer * 150 / 3, timer * 185 / 3);
                            // Tab names and the category each tab checks for new buildings; the
                            // tab index equals the category.
                            String[] categoryNames = {"\u74b0\u5883", "\u52b4\u50cd", "\u89b3\u5149"};
                            int[] categoryIds = {0, 1, 2};
                            for (int tab = 0; tab < 3; tab++) {
                                int scale = timer * 1000 / 3;
                                int tabX = tab * 50 + 45;
                                game.drawScaled(graphics, tabX, 26, game.uiSprites.sprites[4], game.uiSprites.image, 2, scale, scale);
                                // The selected tab gets an extra highlight sprite and black text;
                                // the others are grey.
                                if (tab == buildTab) {
                                    GameState.drawStretched(graphics, tabX + 2, 28, game.uiSprites.sprites[2], game.uiSprites.image, 0, scale, scale, 46, -1);
                                    graphics.setColor(Graphics.rgb(0, 0, 0));
                                } else {
                                    graphics.setColor(Graphics.rgb(102, 102, 102));
                                }
                                graphics.drawString(style("10,,+1"), categoryNames[tab], tabX + 25 + 1, 30.0F, 2);
                                int typeIndex = 0;
                                int hasNew;
                                // Sets hasNew if any new building type belongs to this tab's
                                // category. An empty newBuilds leaves it 0.
                                while (true) {
                                    if (typeIndex >= game.newBuilds.length) {
                                        hasNew = 0;
                                        break;
                                    }
                                    if (game.newBuilds[typeIndex] && game.buildingTypes[typeIndex].category == categoryIds[tab]) {
                                        hasNew = 1;
                                        break;
                                    }
                                    typeIndex++;
                                }
                                if (hasNew != 0) {
                                    game.uiSprites.draw(graphics, tabX + 3, 24.0F, 99);
                                }
                            }
                            // Eight cells in 2 columns by 4 rows. Cell c shows list entry
                            // scrollOffset * 2 + c.
                            for (int cell = 0; cell < 8; cell++) {
                                int column = cell % 2;
                                int row = cell / 2;
                                graphics.setColor(Graphics.rgb(97, 169, 255));
                                graphics.fillRect(column * 72 + 45, row * 41 + 46, timer * 73 / 3, timer * 43 / 3);
                                graphics.setColor(Graphics.rgb(52, 102, 255));
                                graphics.drawRect(column * 72 + 46, row * 41 + 47, timer * 70 / 3, timer * 40 / 3);
                                graphics.setColor(Graphics.rgb(50, 85, 102));
                                graphics.drawRect(column * 72 + 47, row * 41 + 48, timer * 68 / 3, timer * 38 / 3);
                                graphics.setColor(Graphics.rgb(24, 56, 79));
                                graphics.fillRect(column * 72 + 48, row * 41 + 49, timer * 67 / 3, timer * 37 / 3);
                                // Sprite 92 marks the cell whose list index equals the cursor.
                                if (cursor == scrollOffset * 2 + cell) {
                                    game.uiSprites.draw(graphics, column * 72 + 48, row * 41 + 49, 92);
                                }
                                // Cell touch values 0x20000 | index set the cursor. The left
                                // column gets 10 px extra margin on its left side.
                                TouchArea.add(graphics, 11, column * 72 + 45, row * 41 + 46, timer * 73 / 3, timer * 43 / 3,
                                        scrollOffset * 2 + cell | 0x20000, TouchOptions.of(16).withMargin(column == 0 ? 10 : 0, 0, 0, 0));
                                int entry = scrollOffset * 2 + cell;
                                if (entry < buildLists[buildTab].length) {
                                    graphics.setClip(column * 72 + 48, cell / 2 * 41 + 49, timer * 67 / 3,
                                            timer * 37 / 3);
                                    int iconX = column * 72 + 48 + 16 - 2;
                                    int iconY = row * 41 + 49 + 44 - 2 - 25;
                                    int[] buildEntry = buildLists[buildTab][entry];
                                    // A buildEntry[0] of -1 marks the non-building entry. Otherwise
                                    // buildEntry[1] is the building type index, and buildEntry[0] is the
                                    // number drawn for types with flag 8.
                                    if (buildEntry[0] == -1) {
                                        game.iconSprites.sprites[2].draw(graphics, iconX, iconY, game.iconSprites.image);
                                    } else {
                                        BuildingType type = game.buildingTypes[buildEntry[1]];
                                        SpriteSheet sheet = game.buildingSprites;
                                        // Sprite ids of 100 and above live in the large building
                                        // sheet, and the remainder is the index within it.
                                        if (type.spriteId >= 100) {
                                            sheet = game.largeBuildingSprites;
                                        }
                                        sheet.sprites[type.spriteId % 100].draw(graphics, iconX, iconY, sheet.image, type.frame);
                                        if (game.newBuilds[type.id]) {
                                            game.uiSprites.draw(graphics, column * 72 + 48 + 2, cell / 2 * 41 + 49 + 3, 99);
                                        }
                                        if (type.hasFlag(BuildingType.LIMITED)) {
                                            // Limited types show how many more can be built, the
                                            // count stored as buildEntry[0] in prepare.
                                            game.drawNumber(graphics, 93, "<" + buildEntry[0], column * 72 + 48 + 67 - 2, cell / 2 * 41 + 49 + 3, 2, 4);
                                        }
                                    }
                                    graphics.resetClip();
                                }
                            }
                            // Tab touch areas carry 0x50000 | tab, which handleInput turns into a
                            // tab change and setValue would store in buildTab.
                            for (int tab = 0; tab < 3; tab++) {
                                TouchArea.add(graphics, 3, tab * 50 + 45, 26, 54, 20, 0x50000 | tab,
                                        TouchOptions.of().withMargin(0, 0, 30, 0));
                            }
                            // The scroll bar counts rows of two cells: 9 entries make (9 + 1) / 2
                            // = 5 rows.
                            TouchArea.add(graphics, 14, 190, 47, 3, 163, 262144,
                                    TouchOptions.of(new int[]{(buildLists[buildTab].length + 1) / 2, 3, 131072}));
                            // Tab arrows of touch type 18. The last numbers, 16 and 18, match the
                            // element id that handleInput tests: 16 moves left, any other id moves
                            // right.
                            TouchArea.add(graphics, 18, 53 - animTick % 20 / 5 - 5, 35, game.uiSprites.sprites[9], 3, 16,
                                    TouchOptions.of().withMargin(20, 5, 20, 5));
                            TouchArea.add(graphics, 18, animTick % 20 / 5 + 186, 35, game.uiSprites.sprites[9], 1, 18,
                                    TouchOptions.of().withMargin(5, 20, 20, 5));
                            // Arrow position of the cursor cell within the scrolled grid: cursor 5
                            // with scrollOffset 1 is column 1, row 1.
                            int cursorColumn = (cursor - scrollOffset * 2) % 2;
                            int cursorRow = (cursor - scrollOffset * 2) / 2;
                            game.uiSprites.sprites[0].draw(graphics, cursorColumn * 72 + 114, cursorRow * 41 + 80 - 2, game.uiSprites.image);
                            // The translation is reset so the bottom bar is placed in screen
                            // coordinates, starting at the horizontal margin in display mode 2.
                            graphics.setTranslate(0, 0);
                            int barX = 0;
                            if (DisplayMode.current() == 2) {
                                barX = Screen.marginX();
                            }
                            int barWidth = GameState.min(Screen.getWidth(), Screen.marginX() * 2 + 240);
                            Graphics overlay = game.overlayGraphics(graphics);
                            // The bar sits 22 px plus this mode's MODE_LAYOUT offset above the
                            // screen bottom.
                            GameState.drawBar(overlay, barX, Screen.getHeight() - 22 - MODE_LAYOUT[mode][2], game.uiSprites.sprites[84], 0, barWidth - Screen.marginX() * 2, -1);
                            // Shows the name and costs of the entry under the cursor; on an empty
                            // cell past the end only the bar is drawn.
                            if (cursor < buildLists[buildTab].length) {
                                int[] buildEntry = buildLists[buildTab][cursor];
                                int buildCost = -1;
                                int upkeep = 0;
                                String name;
                                // The removal entry has no costs, so buildCost stays -1 and the
                                // cost line is skipped.
                                if (buildEntry[0] == -1) {
                                    name = "\u64a4\u53bb";
                                } else {
                                    name = game.buildingTypes[buildEntry[1]].name;
                                    buildCost = game.buildingTypes[buildEntry[1]].buildCost;
                                    upkeep = game.buildingTypes[buildEntry[1]].upkeep;
                                }
                                overlay.setColor(Graphics.rgb(30, 30, 30));
                                overlay.drawString(style("10,,+1"), name, barX + 8, Screen.getHeight() - 17 + 1 - MODE_LAYOUT[mode][2]);
                                if (buildCost != -1) {
                                    int textY = Screen.getHeight() - 17 + 1;
                                    if (isJapanese()) {
                                        overlay.drawString("\u7dad\u6301", barX + 88 + 6 - 12, textY);
                                        overlay.drawString(GameState.formatNumber(upkeep) + "\u4e07", 148.0F, textY, 4);
                                        overlay.drawString("\u5efa\u8a2d", barX + 160, textY);
                                        // The building cost is red above current funds and blue
                                        // otherwise. The non-Japanese line gets the same colours
                                        // through <co> tags.
                                        if (buildCost > game.progress.funds[0]) {
                                            overlay.setColor(Graphics.rgb(200, 0, 0));
                                        } else {
                                            overlay.setColor(Graphics.rgb(0, 0, 200));
                                        }
                                        String cost = buildCost + "\u4e07";
                                        barX += 232;
                                        overlay.drawString(cost, barX, textY, 4);
                                    } else {
                                        String color = buildCost > game.progress.funds[0] ? "<co=C80000>" : "<co=0000C8>";
                                        String line = localize("\u7dad\u6301") + "  " + formatAmount("\u4e07", upkeep) + "   "
                                                + localize("\u5efa\u8a2d") + "  " + color + formatAmount("\u4e07", buildCost) + "</co>";
                                        TextStyle textStyle = style("10,,+1");
                                        barX += 232;
                                        TextBox.drawText(textStyle, overlay, line, barX, textY, -1.0F, -1.0F,
                                                Graphics.rgb(30, 30, 30), 2, 4);
                                    }
                                }
                            }
                            game.endOverlay(overlay, 30);
                        } else if (mode == 19) {
                            // Building info: the name, optional lines (appeal, upkeep, resident,
                            // product and stock, exploration, research), the sprite, the
                            // description and one action button chosen by the tile's flags.
                            BuildingType type = tile.type();
                            int upkeep = tile.upkeep();
                            int[] frame = drawWindow(graphics, 218, 174, "\u5efa\u7269\u60c5\u5831", 8, 24, 21, 0, 4);
                            graphics.setColor(Graphics.rgb(30, 30, 30));
                            graphics.drawString(tile.type().name, 120.0F, frame[4] - 14, 2);
                            int left = frame[7] + 10;
                            int top = frame[4] + 7;
                            int labelX = left + 70;
                            int firstY = top + 5;
                            int lineY;
                            // The appeal line appears when the type has positive appeal or
                            // computes its own appeal per tile.
                            if (type.appeal <= 0 && !type.hasFlag(BuildingType.OWN_APPEAL)) {
                                lineY = firstY;
                            } else {
                                int appeal = type.hasFlag(BuildingType.OWN_APPEAL) ? tile.appeal() : type.appeal;
                                graphics.setColor(Graphics.rgb(60, 100, 200));
                                graphics.drawString(style("10,-16,+1"), "\u89b3\u5149\u5ea6", labelX, firstY);
                                graphics.setColor(Graphics.rgb(30, 30, 30));
                                graphics.drawString(style("10,+5,+1"), StringUtil.replace(localize("<0>pt"), "<0>", String.valueOf(appeal)),
                                        frame[5] - 10, firstY, 4);
                                lineY = firstY + 16;
                            }
                            // Only tiles with upkeep above 0 get the cost line.
                            if (upkeep > 0) {
                                graphics.setColor(Graphics.rgb(60, 100, 200));
                                graphics.drawString(style("10,-16,+1"), "\u7dad\u6301\u8cbb", labelX, lineY);
                                graphics.setColor(Graphics.rgb(30, 30, 30));
                                String cost = StringUtil.replace(localize("<0>/\u6708"), "<0>", formatAmount("\u4e07", upkeep));
                                graphics.drawString(style("10,+5,+1"), cost, frame[5] - 10, lineY, 4);
                                lineY += 16;
                            }
                            if (tile.hasFlag(BuildingType.HOUSE)) {
                                graphics.setColor(Graphics.rgb(60, 100, 200));
                                graphics.drawString(style("10,-16,+1"), "\u4f4f\u6c11", labelX, lineY);
                                String residentName = tile.residents.size() > 0 ? ((Resident) tile.residents.firstElement()).getCrew().name : "--------";
                                graphics.setColor(Graphics.rgb(30, 30, 30));
                                graphics.drawString(style("10,+5,+1"), residentName, frame[5] - 10, lineY, 4);
                                lineY += 16;
                            }
                            // Tiles with any product flag get a product section: label, product
                            // and price, then stock over capacity. Which flag is set chooses the
                            // label.
                            if (tile.hasFlag(50593920)) {
                                String label = "\u751f\u7523\u54c1";
                                int productIndex = tile.productIndex();
                                if (tile.hasFlag(33554432)) {
                                    label = "\u52a0\u5de5\u54c1";
                                } else if (tile.hasFlag(262144)) {
                                    label = "\u88fd\u54c1";
                                }
                                graphics.setColor(Graphics.rgb(60, 100, 200));
                                graphics.drawString(style("10,-16,+1"), label, labelX, lineY);
                                int productY = lineY + 16;
                                graphics.setColor(Graphics.rgb(30, 30, 30));
                                if (productIndex != -1) {
                                    if (isJapanese()) {
                                        graphics.drawString(style("10,,+1"), game.items[productIndex].name, labelX + 12, productY);
                                        graphics.drawString(style("10,,+1"), formatAmount("\u4e07", game.items[productIndex].price), frame[5] - 10, productY, 4);
                                    } else {
                                        TextBox.drawText(style("10,+5,+1"), graphics,
                                                game.items[productIndex].name + "  " + formatAmount("\u4e07", game.items[productIndex].price), frame[5] - 10, productY, -1.0F, -1.0F,
                                                Graphics.rgb(30, 30, 30), 2, 4);
                                    }
                                } else {
                                    graphics.drawString(style("10,,+1"), "----------", labelX + 12, productY);
                                }
                                lineY = productY + 16;
                                // Stock shows -- when no product is chosen, giving e.g. --/20.
                                String stock = productIndex != -1 ? String.valueOf(tile.stock(productIndex)) : "--";
                                String amount = StringUtil.replace(StringUtil.replace(new StringBuilder()
                                        .append("<0>/<1>").append(isJapanese() ? "\u500b" : "").toString(), "<0>", stock), "<1>",
                                        "" + type.capacity);
                                graphics.drawString(style("10,+5,+1"), amount, frame[5] - 10, lineY, 4);
                                lineY += 16;
                            }
                            // Tiles with flag 1048576 are exploration sites. Their rate, danger
                            // and difficulty come from the area that findSite(2, type id) returns.
                            if (tile.hasFlag(1048576)) {
                                Area site = game.findSite(2, type.id);
                                graphics.setColor(Graphics.rgb(60, 100, 200));
                                graphics.drawString(style("10,,+1"), "\u63a2\u7d22\u7387", labelX, lineY);
                                graphics.setColor(Graphics.rgb(30, 30, 30));
                                graphics.drawString(style("10,+5,+1"), site.percentOf(site.progress) + "% ", frame[5] - 10, lineY, 4);
                                lineY += 16;
                                Threat threat = site.getThreat();
                                // Skipped when maxStrength is 0 because the value is divided by it.
                                // Otherwise half the strength maps to 10 to 100: strength 200 with
                                // maxStrength 100 gives 100 * 90 / 100 + 10 = 100.
                                if (threat != null && threat.maxStrength != 0) {
                                    graphics.setColor(Graphics.rgb(60, 100, 200));
                                    graphics.drawString(style("10,,+1"), "\u5371\u967a\u5ea6", labelX, lineY);
                                    int halfStrength = threat.strength / 2;
                                    graphics.setColor(Graphics.rgb(30, 30, 30));
                                    graphics.drawString(style("10,+5,+1"), String.valueOf(halfStrength * 90 / threat.maxStrength + 10) + "% ", frame[5] - 10, lineY, 4);
                                    lineY += 16;
                                }
                                graphics.setColor(Graphics.rgb(60, 100, 200));
                                graphics.drawString(style("10,,+1"), "\u63a2\u7d22\u96e3\u5ea6", labelX, lineY);
                                // Difficulty d shows d + 1 stars, at most 5, placed right to left
                                // 14 px apart.
                                for (int star = 0; star < 5 && star <= site.difficulty; star++) {
                                    game.uiSprites.draw(graphics, frame[5] - 10 - 12 - star * 14, lineY - 1, 36, 1);
                                }
                                lineY += 16;
                            }
                            if (tile.hasFlag(2048)) {
                                graphics.setColor(Graphics.rgb(60, 100, 200));
                                graphics.drawString(style("10,,+1"), "\u624b\u306b\u5165\u308b\u7814\u7a76\uff8e\uff9f\uff72\uff9d\uff84",
                                        labelX, lineY);
                                lineY += 16;
                                graphics.setColor(Graphics.rgb(30, 30, 30));
                                // research[0] is in hundredths: 300 shows 3, and 250 shows the
                                // range from 2 to 3.
                                String points = type.research[0] % 100 == 0 ? "" + type.research[0] / 100
                                        : type.research[0] / 100 + "\uff0d" + (type.research[0] / 100 + 1);
                                graphics.drawString(style("10,+5,+1"), StringUtil.replace("<0>pt", "<0>", points), frame[5] - 10, lineY, 4);
                                lineY += 16;
                                graphics.setColor(Graphics.rgb(60, 100, 200));
                                graphics.drawString(style("10,,+1"), "\u5229\u7528\u6599", labelX, lineY);
                                graphics.setColor(Graphics.rgb(30, 30, 30));
                                graphics.drawString(style("10,+5,+1"), formatAmount("\u4e07", type.research[1]), frame[5] - 10, lineY, 4);
                                lineY += 16;
                            }
                            // Center the picture when no detail lines were drawn.
                            int spriteX = firstY == lineY ? frame[7] + (frame[5] - frame[7]) / 2 - 20 : left + 10;
                            int spriteY = firstY - 5;
                            // Tiles with flag 262272 animate through animTimer / 100; the others
                            // use the tile's own frame.
                            int spriteFrame = tile.hasFlag(262272) ? animTimer / 100 : tile.frame();
                            tile.sheet().draw(graphics, spriteX, spriteY + 35, type.spriteId % 100, spriteFrame);
                            TextBox.drawText(graphics, tile.type().description, frame[7] + 8, frame[6] - 5 - 28, frame[5] - frame[7] - 16, 28.0F,
                                    Graphics.rgb(30, 30, 30), 4);
                            int buttonY = frame[6] + 4;
                            // A tile not on the connected land gets a red warning instead of a
                            // button, and update only closes on confirm.
                            if (!game.map.connected[tile.y][tile.x]) {
                                graphics.setColor(Graphics.rgb(200, 0, 0));
                                graphics.drawString("\u9678\u5730\u304c\u3064\u306a\u304c\u3063\u3066\u3044\u307e\u305b\u3093", 120.0F,
                                        buttonY, 2);
                            } else {
                                graphics.setColor(Graphics.rgb(0, 0, 0));
                                // House buttons have grey text when nobody lives there, and the
                                // exploration button when an expedition is out or bit 16 of
                                // progress value 18 is clear. Update shows the matching message in
                                // those cases.
                                if (tile.hasFlag(BuildingType.HOUSE)) {
                                    if (tile.residents.size() == 0) {
                                        graphics.setColor(Graphics.rgb(128, 128, 128));
                                    }
                                    int[] button = drawButton(graphics, "\u4f4f\u6c11\u306e\u60c5\u5831", 120, buttonY, 2, true, 10, true);
                                    TouchArea.add(graphics, 2, button[0] - 20, button[1] - 10, button[2] + 40, button[3] + 20);
                                } else if (tile.hasFlag(1048576)) {
                                    graphics.setColor(Graphics.rgb(0, 0, 0));
                                    if (game.expeditions.size() > 0 || !Bits.has(game.progress.values[18], 16)) {
                                        graphics.setColor(Graphics.rgb(128, 128, 128));
                                    }
                                    int[] button = drawButton(graphics, "\u63a2\u7d22\u968a\u3092\u5411\u304b\u308f\u305b\u308b", 120,
                                            buttonY, 2, true, 5, true);
                                    TouchArea.add(graphics, 2, button[0], button[1] - 10, button[2], button[3] + 20);
                                } else if (tile.hasFlag(BuildingType.RESEARCH_PRODUCT)) {
                                    int[] button = drawButton(graphics, "\u751f\u7523\u54c1\u306e\u8a73\u7d30", 120, buttonY, 2, true, true);
                                    TouchArea.add(graphics, 2, button[0] - 20, button[1] - 10, button[2] + 40, button[3] + 20);
                                } else if (tile.hasFlag(262144)) {
                                    int[] button = drawButton(graphics, "\u88fd\u54c1\u306e\u5909\u66f4", 120, buttonY, 2, true, true);
                                    TouchArea.add(graphics, 2, button[0] - 20, button[1] - 10, button[2] + 40, button[3] + 20);
                                } else if (tile.hasFlag(16777216)) {
                                    int[] button = drawButton(graphics, "\u751f\u7523\u54c1\u306e\u5909\u66f4", 120, buttonY, 2, true, true);
                                    TouchArea.add(graphics, 2, button[0] - 20, button[1] - 10, button[2] + 40, button[3] + 20);
                                } else if (tile.hasFlag(33554432)) {
                                    int[] button = drawButton(graphics, "\u52a0\u5de5\u54c1\u306e\u5909\u66f4", 120, buttonY, 2, true, true);
                                    TouchArea.add(graphics, 2, button[0] - 20, button[1] - 10, button[2] + 40, button[3] + 20);
                                } else {
                                    TouchArea.addWholeScreen(2);
                                }
                            }
                        } else if (mode != 18) {
                            if (mode == 22) {
                                // Technology window: five rows per view with level pips, then the
                                // next level's cost for the row under the cursor and its
                                // description. The frame is 16 px taller for non-Japanese text.
                                int[] frame = drawWindow(graphics, 218, (isJapanese() ? 0 : 16) + 152, "\u6280\u8853\u60c5\u5831", 8, 24,
                                        (isJapanese() ? 0 : 16) + 21, 80, 4);
                                int left = frame[7] + 10;
                                drawScrollBar(graphics, frame, this.unitIds.length, 5, 0, 131072);
                                int rowY = frame[4] + 7;
                                // Shows five rows starting at scrollOffset, 16 px apart, stopping at
                                // the end of unitIds.
                                for (int i = scrollOffset; i < scrollOffset + 5 && i < this.unitIds.length; i++) {
                                    int techIndex = this.unitIds[i];
                                    Technology tech = game.technologies[techIndex];
                                    if (cursor == i) {
                                        graphics.setColor(Graphics.rgb(200, 200, 255));
                                        float x = left - 1 - (isJapanese() ? 0 : 3);
                                        int width = frame[5] - left - 5;
                                        graphics.fillRect(x, rowY - 1, (isJapanese() ? 0 : 3) + width, 14.0F);
                                    }
                                    TouchArea.add(graphics, 11, left - 1, rowY - 1, frame[5] - 5 - left + 1, 14, 0x20000 | i,
                                            TouchOptions.of(16));
                                    graphics.setColor(Graphics.rgb(60, 100, 200));
                                    graphics.drawString(style("10,-3,+1"), tech.name, left, rowY);
                                    int shift;
                                    if (isJapanese()) {
                                        shift = 0;
                                    } else {
                                        shift = 20;
                                    }
                                    game.uiSprites.draw(graphics, left + 34 + shift, rowY, 97);
                                    game.drawNumber(graphics, 24, String.valueOf(game.techLevels[techIndex]), left + 50 + shift, rowY);
                                    // One pip per level cost, filled for each level already
                                    // reached.
                                    for (int level = 0; level < tech.levelCosts.length; level++) {
                                        int filled = 0;
                                        if (level < game.techLevels[techIndex]) {
                                            filled = 1;
                                        }
                                        game.uiSprites.draw(graphics, left + 63 + level * 15 + shift, rowY - 1, 98, filled);
                                    }
                                    if (cursor == i) {
                                        game.uiSprites.sprites[0].draw(graphics, frame[5] - 5, rowY + 8, game.uiSprites.image);
                                    }
                                    rowY += 16;
                                }
                                int costY = headerY(frame[4]);
                                // cursor indexes unitIds directly, so it must stay within
                                // unitIds.length.
                                int techIndex = this.unitIds[cursor];
                                Technology current = game.technologies[techIndex];
                                graphics.setColor(Graphics.rgb(60, 100, 200));
                                // Below the top level the next cost is shown, the same entry
                                // update spends. At the top level the max message is shown
                                // instead.
                                if (game.techLevels[techIndex] < current.levelCosts.length) {
                                    String cost = String.valueOf(current.levelCosts[game.techLevels[techIndex]]);
                                    game.uiSprites.draw(graphics, left + 50 - cost.length() * 10 - 20, costY - 3, 15, 6);
                                    game.drawNumber(graphics, 85, cost, left + 50, costY, 0, 4);
                                    graphics.drawString("\u6d88\u8cbb\u3057\u3066\u30ec\u30d9\u30eb\u30a2\u30c3\u30d7", left + 55, costY);
                                } else {
                                    graphics.drawString("\u6700\u5927\u30ec\u30d9\u30eb\u306b\u9054\u3057\u3066\u3044\u307e\u3059",
                                            120.0F, costY, 2);
                                }
                                int textY = footerY(frame[6]);
                                graphics.setColor(Graphics.rgb(60, 100, 200));
                                // Japanese descriptions go on one line; others wrap in a box 37 px
                                // high.
                                if (isJapanese()) {
                                    graphics.drawString(current.description, 120.0F, textY, 2);
                                } else {
                                    String description = current.description;
                                    float y = textY;
                                    int height;
                                    if (isJapanese()) {
                                        height = 0;
                                    } else {
                                        height = 16;
                                    }
                                    height += 21;
                                    TextBox.drawText(graphics, description, 16.0F, y, 202.0F, height,
                                            Graphics.rgb(60, 100, 200), 2, 2);
                                }
                            } else if (mode == 23) {
                                // Tactic pages with arrows (flags 7), one tactic per page.
                                int[] frame = drawWindow(graphics, 218, 120,
                                        localize("\u6226\u95d8\u6307\u63ee ") + (selected + 1) + "/" + this.unitIds.length, 8, 24, 21, 80,
                                        7);
                                // One tactic per page. selected indexes unitIds, and the title shows
                                // selected + 1 out of unitIds.length.
                                Tactic tactic = game.tactics[this.unitIds[selected]];
                                int left = frame[7] + 10;
                                int titleY = headerY(frame[4]);
                                graphics.setColor(Graphics.rgb(30, 30, 30));
                                graphics.drawString(tactic.name, 120.0F, titleY, 2);
                                TextBox.drawText(graphics, tactic.description, frame[7] + 10, frame[4] + 7, frame[5] - frame[7] - 20, 32.0F,
                                        Graphics.rgb(30, 30, 30), 4);
                                int textY = footerY(frame[6]);
                                graphics.setColor(Graphics.rgb(60, 100, 200));
                                graphics.drawString("\u6c17\u529b   \u6d88\u8cbb", left, textY);
                                graphics.setColor(Graphics.rgb(0, 0, 0));
                                // The duration divided by 20 is shown, so 60 shows 3.
                                if (tactic.duration > 0) {
                                    graphics.setColor(Graphics.rgb(60, 100, 200));
                                    graphics.drawString("\u6301\u7d9a\u6642\u9593", left + 60, frame[6] - 16);
                                    graphics.setColor(Graphics.rgb(30, 30, 30));
                                    graphics.drawString(tactic.duration / 20 + " \u79d2", frame[5] - 10, frame[6] - 16, 4);
                                }
                                int[] button = drawButton(graphics, "\u767a\u52d5", frame[5] - 20, textY, 4, true, 5, true);
                                TouchArea.add(graphics, 2, button[0], button[1], button[2], button[3]);
                            } else {
                                drawInfoDialog(graphics);
                            }
                        }
                    }
                }
            } else {
                // Message window shared by modes 1, 10 and 15: title frame, panel, message, and
                // the choices in a row centred on x 120.
                game.drawTitleFrame(graphics, 210, 110, 0, "\u30e1\u30c3\u30bb\u30fc\u30b8");
                game.drawPanel(graphics, 26, 90, 213, 148);
                TextBox.drawText(graphics, message, 26.0F, 105.0F, 187.0F, 32.0F, Graphics.rgb(37, 35, 54), 6, 34);
                // Mode 10 shows its choices only once phase reaches 2. Modes 1 and 15 show
                // them at once.
                if (mode != 10 || phase == 2) {
                    float maxWidth = 0.0F;
                    // The widest choice sets one highlight width for all choices.
                    for (int i = 0; i < choices.length; i++) {
                        float width = font.stringWidth(choices[i]);
                        if (maxWidth < width) {
                            maxWidth = width;
                        }
                    }
                    float buttonWidth = maxWidth + 2.0F;
                    for (int i = 0; i < choices.length; i++) {
                        // Choices are 65 px apart around x 120: two give 88 and 153, three give
                        // 55, 120 and 185.
                        int centerX = 120 - (choices.length - 1) * 65 / 2 + i * 65;
                        if (i == cursor) {
                            graphics.setColor(Graphics.rgb(175, 175, 255));
                            graphics.fillRect(centerX - buttonWidth / 2.0F - 5.0F - 4.0F, 153.0F, 10.0F + buttonWidth + 8.0F, 16.0F);
                        }
                        graphics.setColor(Graphics.rgb(37, 35, 54));
                        graphics.drawString(choices[i], centerX, 155.0F, 2);
                        // With a single choice the whole screen is its touch area. Several choices
                        // each get a touch value 0x20000 | i that moves the cursor.
                        if (choices.length == 1) {
                            TouchArea.addWholeScreen(2);
                        } else {
                            TouchArea.add(graphics, 2, (int) (centerX - buttonWidth / 2.0F - 5.0F), 154, (int) (10.0F + buttonWidth), 14, 0x20000 | i);
                        }
                    }
                }
            }
        }
    }

    /**
     * The empty choice string makes setMessage use the single default choice.
     */
    public static CommandMenu createMessage(String message) {
        return createMessage(message, "");
    }

    /**
     * Plain message box (mode 1). Choices are tab-separated, and update stores the chosen index in
     * answer.
     */
    public static CommandMenu createMessage(String message, String choices) {
        CommandMenu menu = new CommandMenu();
        menu.mode = 1;
        menu.setMessage(message, choices);
        return menu;
    }

    /**
     * Touch action of one settings choice in mode 8: the setting key in the upper 16 bits and the
     * value to store in the lower 16 bits, the same layout as the 0x20000 | row cursor ids, so a
     * touch gives setValue(key, value). The value is read back as a signed 16-bit number, so the
     * -1 of automatic rotation survives.
     */
    private int optionAction(int key, int value) {
        // Example: key 655360 (10 << 16) with value 1 gives 0xA0001, and value -1 gives 0xAFFFF.
        return key & -0x10000 | value & 0xFFFF;
    }

    // Draws the detail dialog of the current mode; other modes are drawn by drawRemainingDialogs.
    // Frame bounds returned by drawWindow: [4] top, [5] right, [6] bottom, [7] left.
    private void drawInfoDialog(Graphics graphics) {
        // Region dialog: a 3x3 preview of tiles, the exploration rate, difficulty and danger, and
        // the expedition button.
        if (mode == 24) {
            // Regions are 3x3 tiles, so tile (7, 4) lies in region (2, 1).
            int regionX = tile.x / 3;
            int regionY = tile.y / 3;
            // Regions in state 1 are drawn with a blend of 128, restored to 255 after the preview.
            int regionState = game.map.states[regionY][regionX];
            game.focusRegion(regionX, regionY);
            int[] box = drawWindow(graphics, 218, 174, "\u5730\u57df\u60c5\u5831", 8, 24, 21, 0, 4);
            int headY = headerY(box[4]);
            String regionName = game.map.names[regionY][regionX];
            graphics.setColor(Graphics.rgb(30, 30, 30));
            graphics.drawString(regionName, 120.0F, headY, 2);
            int left = box[7] + 10;
            int top = box[4] + 7;
            graphics.setClip(left - 6, top, 122.0F, 87.0F);
            if (regionState == 1) {
                graphics.setBlend(0, 128, 0);
            }
            // 3x3 isometric preview of the region's tiles
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 3; col++) {
                    Tile cell = game.map.tiles[tile.y + row][tile.x + col];
                    // Isometric placement: each column moves 20 px right and 10 down, each row 20
                    // px left and 10 down.
                    int drawX = (col - row) * 20 + left + 35;
                    int drawY = (col + row) * 10 + top + 10;
                    // Only spriteId % 100 is passed: cell.sheet() picks the large sheet (when loaded)
                    // for ids of 100 and more, and the remainder is the part within the sheet.
                    cell.sheet().draw(graphics, drawX, drawY, cell.type().spriteId % 100, cell.frame());
                    // Cells on the last row or column get an extra edge sprite.
                    if (row == 2 || col == 2) {
                        game.mapSprites.sprites[4].draw(graphics, drawX, drawY, game.mapSprites.image, 0);
                    }
                }
            }
            if (regionState == 1) {
                graphics.setBlend(0, 255, 0);
            }
            graphics.resetClip();
            Area area = game.findSite(1, regionX, regionY);
            graphics.setColor(Graphics.rgb(60, 100, 200));
            graphics.drawString(style("10,-38,+1"), "\u63a2\u7d22\u7387", left + 120, top);
            graphics.setColor(Graphics.rgb(30, 30, 30));
            graphics.drawString(style("10,+4,+1"), area.getExploreRate() + "%", box[5] - 10, top, 4);
            int difficultyY = top + 16;
            graphics.setColor(Graphics.rgb(60, 100, 200));
            graphics.drawString(style("10,,+1"), "\u63a2\u7d22\u96e3\u5ea6", left + 120, difficultyY);
            int starY = difficultyY + 16;
            for (int star = 0; star < 5 && star <= area.difficulty; star++) {
                game.uiSprites.draw(graphics, box[5] - 10 - 12 - star * 13, starY - 1, 36, 1);
            }
            int dangerY = starY + 16;
            Threat threat = area.getThreat();
            if (threat != null && threat.maxStrength != 0) {
                graphics.setColor(Graphics.rgb(60, 100, 200));
                graphics.drawString(style("10,,+1"), "\u5371\u967a\u5ea6", left + 120, dangerY);
                graphics.setColor(Graphics.rgb(30, 30, 30));
                // Danger is strength * 90 / maxStrength, capped at 100, plus 10. Strength 50 of
                // 100 shows 55%, and strength 200 of 100 hits the cap and shows 110%.
                graphics.drawString(style("10,+4,+1"),
                        String.valueOf(GameState.min(threat.strength * 90 / threat.maxStrength, 100) + 10) + "%",
                        box[5] - 10, dangerY, 4);
            }
            int buttonY = box[6] + 4;
            graphics.setColor(Graphics.rgb(0, 0, 0));
            // The text colour turns grey while any team is in expeditions; the button call itself
            // is unchanged.
            if (game.expeditions.size() > 0) {
                graphics.setColor(Graphics.rgb(128, 128, 128));
            }
            int[] button = drawButton(graphics, "\u63a2\u7d22\u968a\u3092\u5411\u304b\u308f\u305b\u308b", 120, buttonY, 2, true, 5, true);
            // The touch area reaches 40 px below the button.
            TouchArea.add(graphics, 2, button[0], button[1] - 10, button[2], button[3] + 40);
        } else if (mode == 30) {
            // Arrows (flags 7) only when more than one planet is listed; prepare lists every
            // planet whose status is not 0.
            int titleFlags = this.unitIds.length > 1 ? 7 : 4;
            int[] box = drawWindow(graphics, 218, 137,
                    localize("\u60d1\u661f\u60c5\u5831 ") + (isJapanese() ? "" : " ")
                    + (this.selected + 1) + "/" + this.unitIds.length, 8, 24, 21, 80, titleFlags);
            int headY = headerY(box[4]);
            Planet planet = game.planets[this.unitIds[this.selected]];
            graphics.setColor(Graphics.rgb(30, 30, 30));
            graphics.drawString(planet.name, 120.0F, headY, 2);
            int left = box[7] + 10;
            int top = box[4] + 7;
            game.planetSprites.draw(graphics, left, top, 0, planet.imageId);
            if (game.newPlanets[planet.id]) {
                game.uiSprites.draw(graphics, left + 2, top + 2, 99);
            }
            int lineY = top + 2;
            // Marks the planet as seen so its new mark is cleared when the dialog closes.
            viewed[planet.id] = 1;
            // Planets with status 1 show a fixed text instead of relations, and their expedition
            // button is always active.
            if (planet.status == 1) {
                graphics.setColor(Graphics.rgb(60, 100, 200));
                graphics.drawRichText(style("10,-16,+1"),
                        "\u6d77\u8cca\u9054\u304c\u3044\u308b\u305f\u3081\n\u4ea4\u6d41\u304c\u3042\u308a\u307e\u305b\u3093\n\n\u63a2\u7d22\u968a\u3067\u5012\u305b\u308c\u3070\n\u89b3\u5149\u5ba2\u304c\u6765\u308c\u307e\u3059",
                        left + 80, lineY);
            } else {
                int relation = planet.getRelationLevel();
                graphics.setColor(Graphics.rgb(60, 100, 200));
                graphics.drawString(style("10,-12,+1"), "\u89aa\u4ea4", left + 80, lineY);
                graphics.setColor(Planet.relationColors[relation]);
                graphics.drawString(Planet.relationNames[relation], box[5] - 10, lineY, 4);
                int barY = lineY + 16;
                graphics.setColor(Graphics.rgb(255, 128, 0));
                // Friendship bar up to 58 px: friendship 30 with a maximum of 60 fills 29 px.
                graphics.fillRect(left + 80 + 1, barY + 6 - 2, planet.friendship * 58 / planet.getMaxFriendship(), 5.0F);
                graphics.setColor(Graphics.rgb(0, 0, 0));
                graphics.fillRect(left + 80, barY + 6, 60.0F, 1.0F);
                graphics.fillRect(left + 80, barY + 6 - 2, 1.0F, 5.0F);
                graphics.fillRect(left + 80 + 59, barY + 6 - 2, 1.0F, 5.0F);
                // Tick marks at the threshold of each middle relation level, as a percent of the
                // 59 px bar.
                for (int level = 1; level < Planet.relationNames.length - 1; level++) {
                    graphics.fillRect(planet.getThreshold(level) * 59 / 100 + (left + 80), barY + 6 - 1, 1.0F, 3.0F);
                }
                graphics.setColor(Graphics.rgb(30, 30, 30));
                graphics.drawString(String.valueOf(planet.friendship), box[5] - 10, barY, 4);
                int rateY = barY + 16;
                Area area = game.findSite(0, planet.id);
                graphics.setColor(Graphics.rgb(60, 100, 200));
                graphics.drawString(style("10,-12,+1"), "\u63a2\u7d22\u7387", left + 80, rateY);
                graphics.setColor(Graphics.rgb(30, 30, 30));
                graphics.drawString(area.percentOf(area.progress) + "% ", box[5] - 10, rateY, 4);
                int recruitY = rateY + 16;
                int unrecruited = 0;
                // Counts recruit candidates the way update does before opening mode 32: an
                // occupant, recruit state 0, and discovered.
                for (int index = 0; index < area.children.size(); index++) {
                    Area child = (Area) area.children.elementAt(index);
                    if (child.occupant != -1 && child.recruitState == 0 && child.discovered) {
                        unrecruited++;
                    }
                }
                graphics.setColor(Graphics.rgb(60, 100, 200));
                graphics.drawString(style("10,-12,+1"), "\u672a\u52e7\u8a98", left + 80, recruitY);
                if (cursor == 0) {
                    graphics.setColor(Graphics.rgb(175, 175, 255));
                    graphics.fillRect(box[5] - 10 - 40 - 1, recruitY - 1, 42.0F, 14.0F);
                }
                graphics.setColor(Graphics.rgb(30, 30, 30));
                // The touch value carries the cursor index in its low bits: 131072 is 0x20000
                // (index 0, this recruit entry), and the button below uses 131073, which is
                // 0x20001 (index 1). The height comes from drawButton's fourth result plus 20.
                TouchArea.add(graphics, 3, left + 80, recruitY - 10, 120,
                        drawButton(graphics, StringUtil.replace(localize("<0>\u4eba"), "<0>", "" + unrecruited), box[5] - 10, recruitY, 4, false, cursor == 0)[3]
                        + 20, 131072);
            }
            int buttonY = box[6] + 4;
            graphics.setColor(Graphics.rgb(0, 0, 0));
            if (game.expeditions.size() > 0) {
                graphics.setColor(Graphics.rgb(128, 128, 128));
            }
            boolean active;
            // The expedition button is active on status 1 planets or when the cursor is on it (1).
            // Otherwise the recruit entry (cursor 0) is the highlighted one.
            if (planet.status != 1 && cursor != 1) {
                active = false;
            } else {
                active = true;
            }
            int[] button = drawButton(graphics, "\u63a2\u7d22\u968a\u3092\u5411\u304b\u308f\u305b\u308b", 120, buttonY, 2, active, 5, active);
            // Touch value 131073 (0x20001) moves the cursor to the expedition button.
            TouchArea.add(graphics, 3, button[0] - 20, button[1] - 10, button[2] + 40, button[3] + 50, 131073);
        } else if (mode != 25 && mode != 50 && mode != 35) {
            if (mode == 26) {
                // Equipment list: five rows per view with equipped mark, icon, name, stat and
                // count, then details of the item under the cursor and a hint.
                int[] box = drawWindow(graphics, 218, 186, "\u88c5\u5099\u5909\u66f4", 8, 24, 21, 80, 4);
                int left = box[7] + 10;
                int headY = headerY(box[4]);
                Crew crew = resident.getCrew();
                int equipped;
                // category 3 compares against the weapon and 4 against the armor. Any other slot
                // yields -1, which no item id in unitIds matches, so no row gets the equipped mark.
                if (category == 3) {
                    equipped = crew.weapon;
                } else if (category == 4) {
                    equipped = crew.armor;
                } else {
                    equipped = -1;
                }
                drawScrollBar(graphics, box, this.unitIds.length, 5, 0, 131072);
                graphics.setColor(Graphics.rgb(60, 100, 200));
                graphics.drawString("\u6570\u91cf", box[5] - 10, headY, 4);
                if (category == 3) {
                    graphics.drawString("\u653b\u6483\u529b", box[5] - 46, headY, 4);
                } else if (category == 4) {
                    graphics.drawString("\u9632\u5fa1\u529b", box[5] - 46, headY, 4);
                }
                int rowY = box[4] + 7;
                int row = scrollOffset;
                while (row < scrollOffset + 5 && row < this.unitIds.length) {
                    int itemId = this.unitIds[row];
                    Item item = game.items[itemId];
                    if (cursor == row) {
                        graphics.setColor(Graphics.rgb(200, 200, 255));
                        graphics.fillRect(left - 1, rowY - 1, box[5] - 10 - left + 1, 14.0F);
                    }
                    // Row touches use id 11 with 0x20000 | row, so the absolute list index is
                    // recovered from the low bits; for example row 3 becomes 0x20003. The index
                    // counts from the start of unitIds, not from scrollOffset.
                    TouchArea.add(graphics, 11, left - 1, rowY - 1, box[5] - 10 - left + 1, 14, 0x20000 | row, TouchOptions.of(16));
                    if (equipped == itemId) {
                        graphics.setColor(Graphics.rgb(0, 0, 255));
                        graphics.drawString("E", left, rowY);
                    }
                    // Counts come from game.itemCounts; an item with none left is drawn grey.
                    int owned = game.itemCounts[itemId];
                    game.drawItemIcon(graphics, left + 10, rowY - 2, item.icon);
                    graphics.setColor(Graphics.rgb(30, 30, 30));
                    if (owned == 0) {
                        graphics.setColor(Graphics.rgb(128, 128, 128));
                    }
                    graphics.drawString(item.name, left + 10 + 20, rowY);
                    // Weapons show stats[4] and armour stats[1] in the stat column, the same
                    // indexes the development list uses.
                    if (category == 3) {
                        graphics.drawString(String.valueOf(item.stats[4]), box[5] - 46, rowY, 4);
                    } else if (category == 4) {
                        graphics.drawString(String.valueOf(item.stats[1]), box[5] - 46, rowY, 4);
                    }
                    graphics.drawString(StringUtil.replace(localize("<0>\u500b"), "<0>", "" + owned), box[5] - 10, rowY, 4);
                    if (cursor == row) {
                        game.uiSprites.sprites[1].draw(graphics, left - 10, rowY + 6, game.uiSprites.image);
                    }
                    row++;
                    rowY += 16;
                }
                int lineY = box[6] - 37;
                graphics.setColor(Graphics.rgb(128, 184, 255));
                graphics.drawLine(box[7] + 2, lineY, box[5] - 3, lineY);
                int infoY = lineY + 4;
                if (this.unitIds.length > 0) {
                    // Reads unitIds[cursor], so cursor must be a valid index whenever unitIds is
                    // non-empty.
                    Item item = game.items[this.unitIds[cursor]];
                    int[] stats = item.stats;
                    // Weapons show the range text from stats[5] and the crew's attack with this
                    // weapon, plus the second-row note when stats[5] > 1. Armour shows defence
                    // with it and a capture note for stats[3] of 1 or 2.
                    if (item.category == 3) {
                        graphics.setColor(Graphics.rgb(60, 100, 200));
                        graphics.drawString("\u5c04\u7a0b", left, infoY);
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        graphics.drawString(stats[5] == 1 ? "\u8fd1\u63a5" : "\u9060\u8ddd\u96e2", 115.0F, infoY, 4);
                        graphics.setColor(Graphics.rgb(60, 100, 200));
                        graphics.drawString("\u653b\u6483", 125.0F, infoY);
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        graphics.drawString(String.valueOf(crew.attackWith(item.id)), box[5] - 10, infoY, 4);
                        int noteY = infoY + 16;
                        if (stats[5] > 1) {
                            game.drawItemIcon(graphics, box[7] + 45 - 20, noteY - 3, 12);
                            graphics.setColor(Graphics.rgb(60, 100, 200));
                            graphics.drawString(style("10,,+1"), "2\u5217\u76ee\u304b\u3089\u3067\u3082\u653b\u6483\u53ef\u80fd",
                                    box[7] + 45, noteY);
                        }
                    } else {
                        graphics.setColor(Graphics.rgb(60, 100, 200));
                        graphics.drawString("\u9632\u5fa1", left, (isJapanese() ? 0 : -3) + infoY);
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        graphics.drawString(String.valueOf(crew.defenseWith(item.id)), 110.0F, (isJapanese() ? 0 : -3) + infoY, 4);
                        int noteY = infoY + 16;
                        if (stats[3] > 0) {
                            graphics.setColor(Graphics.rgb(60, 100, 200));
                            if (stats[3] == 1) {
                                if (isJapanese()) {
                                    graphics.drawString("\u5c0f\u6575\u30921\u56de\u306e\u63a2\u7d22\u30671\u4f53\u8fd1\u63a5\u3067\u6355\u7372",
                                            120.0F, noteY, 2);
                                } else {
                                    TextBox.drawText(style("10,,+1"), graphics,
                                            "\u5c0f\u6575\u30921\u56de\u306e\u63a2\u7d22\u30671\u4f53\u8fd1\u63a5\u3067\u6355\u7372",
                                            box[7] + 2, noteY - 8, box[5] - box[7] - 4, 24.0F,
                                            Graphics.rgb(60, 100, 200), 1, 2);
                                }
                            }
                            if (stats[3] == 2) {
                                if (isJapanese()) {
                                    graphics.drawString("\u5168\u6575\u30921\u56de\u306e\u63a2\u7d22\u30671\u4f53\u8fd1\u63a5\u3067\u6355\u7372",
                                            120.0F, noteY, 2);
                                } else {
                                    TextBox.drawText(style("10,,+1"), graphics,
                                            "\u5168\u6575\u30921\u56de\u306e\u63a2\u7d22\u30671\u4f53\u8fd1\u63a5\u3067\u6355\u7372",
                                            box[7] + 2, noteY - 8, box[5] - box[7] - 4, 24.0F, Graphics.rgb(60, 100, 200), 1,
                                            2);
                                }
                            }
                        }
                    }
                }
                int footY = footerY(box[6]);
                graphics.setColor(Graphics.rgb(60, 100, 200));
                // The hint depends on whether the item under the cursor is the equipped one, since
                // choosing it again unequips it.
                if (this.unitIds.length > 0 && equipped == this.unitIds[cursor]) {
                    graphics.drawString("\u30bf\u30c3\u30c1\u3067\u88c5\u5099\u3092\u5916\u3057\u307e\u3059", 120.0F, footY, 2);
                } else {
                    graphics.drawString("\u30bf\u30c3\u30c1\u3067\u88c5\u5099\u3057\u307e\u3059", 120.0F, footY, 2);
                }
            } else if (mode == 27) {
                // Level-up screen: the crew in the pose for the phase, the level, the four stats
                // with their gains sliding in one by one, and the result line.
                Crew crew = resident.getCrew();
                int[] box = drawWindow(graphics, 218, 168, "\uff9a\uff8d\uff9e\uff99\uff71\uff6f\uff8c\uff9f", 8, 24, 21, 80, 4);
                int headY = headerY(box[4]);
                graphics.setColor(Graphics.rgb(0, 0, 0));
                graphics.drawString(style("10,,+1"), crew.name, 120.0F, headY, 2);
                int top = box[4] + 7;
                levelUpSprite.draw(graphics, 70.0F, top, 0);
                // Phase 0 shows pose 11 still, phase 1 cycles pose 13 on timer, and phase 2
                // returns to pose 11 with an extra map sprite above the head.
                if (phase == 0) {
                    game.drawCrew(graphics, 65, top + 60, crew.spriteFor(11), 0, 0, crew);
                } else if (phase == 1) {
                    game.drawCrew(graphics, 65, top + 60, crew.spriteFor(13), timer % game.crewSprites.sprites[crew.spriteFor(13)].frameCount(), 0, crew);
                } else if (phase == 2) {
                    game.drawCrew(graphics, 65, top + 60, crew.spriteFor(11), 0, 0, crew);
                    game.mapSprites.draw(graphics, 65.0F, top + 60 - 20, 8, 17);
                }
                graphics.setColor(Graphics.rgb(60, 100, 200));
                graphics.drawString(style("10,-6,+1"), "\u30ec\u30d9\u30eb", 120.0F, top);
                game.drawNumber(graphics, 24, String.valueOf(crew.level), box[5] - 34, top, 0, 4);
                String[] labels = {"\u4f53\u529b", "\u719f\u7df4", "\u52b4\u50cd", "\u63a2\u7d22"};
                String[] labelFonts = {"10,-6,+1", "10,-6,+1", "10,-6,+1", "10,-6,+1"};
                // Values come from the getters. Update adds the gains to the fields on timer 2 of
                // phase 2.
                int[] values = {crew.getStamina(), crew.getProficiency(), crew.getLabor(), crew.getExploration()};
                int stat = 0;
                int rowY = top + 16;
                while (stat < labels.length) {
                    graphics.setColor(Graphics.rgb(60, 100, 200));
                    graphics.drawString(style(labelFonts[stat]), labels[stat], 120.0F, rowY);
                    int value = values[stat];
                    // Phase 2 pins elapsed at 100 so every slide has finished.
                    if (phase == 1 || phase == 2) {
                        int elapsed = timer;
                        if (phase == 2) {
                            elapsed = 100;
                        }
                        graphics.setClip(0.0F, rowY, 240.0F, 14.0F);
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        if (statGains[stat] > 0) {
                            graphics.setColor(Graphics.rgb(0, 0, 200));
                        }
                        String gain = String.valueOf(statGains[stat]);
                        // Zero and positive gains get a plus sign; only positive ones are blue.
                        if (statGains[stat] >= 0) {
                            gain = "+" + gain;
                        }
                        // gains slide in one after another
                        graphics.drawString(style(",+10"), gain, box[5] - 40 + 5, Easing.interpolate(rowY - 14, rowY, 8, elapsed - stat * 9 - 1, -50));
                        graphics.resetClip();
                    }
                    graphics.setColor(Graphics.rgb(30, 30, 30));
                    graphics.drawString(style(",+10"), String.valueOf(value), box[5] - 40, rowY, 4);
                    stat++;
                    rowY += 16;
                }
                if (phase == 1 || phase == 2) {
                    int elapsed = timer;
                    if (phase == 2) {
                        elapsed = 100;
                    }
                    // When the skill for the next level (lastIndex) differs from the current one
                    // (countdown), the line names the new skill; otherwise the generic line is
                    // shown.
                    String message = countdown != lastIndex
                            ? StringUtil.replace(StringUtil.replace(localize("<0> <co=000000>\u3092\u7fd2\u5f97\u3057\u307e\u3057\u305f!!</co>"),
                            "<po=m>", ""), "<0>", game.skills[lastIndex].name)
                            : "\u80fd\u529b\u5024\u304c\u4e0a\u6607\u3057\u307e\u3057\u305f!!";
                    graphics.setClip(0.0F, rowY, 240.0F, 14.0F);
                    graphics.setColor(Graphics.rgb(60, 100, 200));
                    // The result line starts 36 ticks after the stats, once the four 9-tick steps
                    // have passed.
                    elapsed -= 36;
                    graphics.drawRichText(message, 120.0F, Easing.interpolate(rowY - 14, rowY, 8, elapsed - 1, -50), 2);
                    graphics.resetClip();
                }
                int footY = footerY(box[6]);
                // The confirm button waits for phase 2 and at least 5 ticks of timer.
                if (phase == 2 && timer >= 5) {
                    drawButton(graphics, "\u4e86\u89e3", 120, footY, 2, true, 12, true);
                }
                TouchArea.addWholeScreen(2);
            } else if (mode == 20) {
                // Inventory pages (weapons, armour), with arrows when there is more than one
                // group.
                int titleFlags = entries.size() > 1 ? 7 : 4;
                int[] box = drawWindow(graphics, 218, 184, localize("\u6240\u6301\u54c1 ") + (this.selected + 1) + "/" + entries.size(), 8, 24, 21, 80, titleFlags);
                int left = box[7] + 10;
                int headY = headerY(box[4]);
                // Item ids of the current page; prepare builds one array per group in entries.
                int[] itemIds = (int[]) entries.elementAt(this.selected);
                drawScrollBar(graphics, box, itemIds.length, 4, 0, 131072);
                // Only two headings exist, so selected must be 0 or 1 in this mode.
                String[] headings = {"\u6b66\u5668", "\u30a2\u30fc\u30de\u30fc"};
                graphics.setColor(Graphics.rgb(60, 100, 200));
                graphics.drawString(headings[this.selected], box[7] + 5, headY);
                graphics.drawString("\u6570\u91cf", box[5] - 5, headY, 4);
                int rowY = box[4] + 7;
                // Four rows per view, matching the visible count given to drawScrollBar.
                for (int row = scrollOffset; row < scrollOffset + 4 && row < itemIds.length; row++) {
                    int itemId = itemIds[row];
                    Item item = game.items[itemId];
                    if (cursor == row) {
                        graphics.setColor(Graphics.rgb(200, 200, 255));
                        graphics.fillRect(left - 1, rowY - 1, box[5] - 10 - left + 1, 14.0F);
                    }
                    graphics.setColor(Graphics.rgb(30, 30, 30));
                    graphics.drawString(item.name, left, rowY);
                    graphics.setColor(Graphics.rgb(30, 30, 30));
                    graphics.drawString(StringUtil.replace(localize("<0>\u500b"), "<0>", "" + game.itemCounts[itemId]), box[5] - 10, rowY, 4);
                    if (cursor == row) {
                        game.uiSprites.sprites[1].draw(graphics, left - 10, rowY + 6, game.uiSprites.image);
                    }
                    rowY += 16;
                }
                int lineY = box[6] - 52;
                graphics.setColor(Graphics.rgb(128, 184, 255));
                graphics.drawLine(box[7] + 2, lineY, box[5] - 3, lineY);
                graphics.setColor(Graphics.rgb(60, 100, 200));
                TouchArea.addWholeScreen(2);
            } else if (mode == 28) {
                // Development list: the group heading and icon, five rows with cost and stat, the
                // details of the item under the cursor, and the hint.
                int titleFlags = entries.size() > 1 ? 7 : 4;
                int[] box = drawWindow(graphics, 218, 184,
                        localize("\u958b\u767a ") + (isJapanese() ? "" : " ") + (this.selected + 1)
                        + "/" + entries.size(), 8, 24, 21, 80, titleFlags);
                int left = box[7] + 10;
                int headY = headerY(box[4]);
                int[] itemIds = (int[]) entries.elementAt(this.selected);
                drawScrollBar(graphics, box, itemIds.length, 5, 0, 131072);
                // Three tabs: selected selects both the heading and the icon frame from {10, 11, 13}.
                String[] headings = {"\u7279\u6b8a", "\u6b66\u5668", "\u30a2\u30fc\u30de\u30fc"};
                graphics.setColor(Graphics.rgb(60, 100, 200));
                game.uiSprites.draw(graphics, box[7] + 10, headY - 2, 15, (new int[]{10, 11, 13})[this.selected]);
                graphics.drawString(headings[this.selected], box[7] + 30, headY);
                graphics.drawString("\u8cbb\u7528", box[5] - 10, headY, 4);
                if (this.selected == 1) {
                    graphics.drawString("\u653b\u6483", box[5] - 64, headY, 4);
                }
                if (this.selected == 2) {
                    graphics.drawString("\u9632\u5fa1", box[5] - 64, headY, 4);
                }
                int rowY = box[4] + 7;
                int row = scrollOffset;
                while (row < scrollOffset + 5 && row < itemIds.length) {
                    int itemId = itemIds[row];
                    Item item = game.items[itemId];
                    if (cursor == row) {
                        graphics.setColor(Graphics.rgb(200, 200, 255));
                        graphics.fillRect(left - 1, rowY - 1, box[5] - 10 - left + 1, 14.0F);
                    }
                    graphics.setColor(Graphics.rgb(30, 30, 30));
                    graphics.drawString(style("10,-7,+1,"), item.getListName(), left + 10, rowY);
                    TouchArea.add(graphics, 11, left - 1, rowY - 1, box[5] - 10 - left + 1, 14, 0x20000 | row, TouchOptions.of(16));
                    if (game.newItems[item.id]) {
                        game.uiSprites.draw(graphics, (isJapanese() ? 0 : -3) + (left - 14), rowY + 2, 99);
                    }
                    // Marks each drawn item as seen, so only items actually scrolled into view
                    // lose their new mark on leaving.
                    viewed[item.id] = 1;
                    graphics.setColor(Graphics.rgb(30, 30, 30));
                    // The cost is red when current funds are below it.
                    if (game.progress.funds[0] < item.getCost()) {
                        graphics.setColor(Graphics.rgb(200, 0, 0));
                    }
                    graphics.drawString(style("10,+3,+1,"), formatAmount("\u4e07", item.getCost()), box[5] - 10, rowY, 4);
                    graphics.setColor(Graphics.rgb(30, 30, 30));
                    if (this.selected == 0) {
                        game.drawItemIcon(graphics, (isJapanese() ? 0 : 14) + (box[5] - 90), rowY - 3, item.icon);
                    }
                    if (this.selected == 1) {
                        // Weapons that reach from the second row (stats[5] > 1) get icon 12 before
                        // their attack value.
                        if (item.stats[5] > 1) {
                            game.drawItemIcon(graphics, (isJapanese() ? 0 : 10) + (box[5] - 110), rowY - 3, 12);
                        }
                        graphics.drawString(style("10,-1,+1,"), String.valueOf(item.stats[4]), box[5] - 64, rowY, 4);
                    }
                    if (this.selected == 2) {
                        graphics.drawString(style("10,-1,+1,"), String.valueOf(item.stats[1]), box[5] - 64, rowY, 4);
                    }
                    if (cursor == row) {
                        game.uiSprites.sprites[1].draw(graphics, left - 10, rowY + 6, game.uiSprites.image);
                    }
                    row++;
                    rowY += 16;
                }
                // An empty group shows a fixed message in the list area.
                if (itemIds.length == 0) {
                    graphics.setColor(Graphics.rgb(30, 30, 30));
                    graphics.drawString("\u958b\u767a\u51fa\u6765\u308b\u7269\u306f\u3042\u308a\u307e\u305b\u3093", 120.0F, rowY + 32,
                            34);
                }
                int lineY = box[6] - 21 - 16;
                graphics.setColor(Graphics.rgb(128, 184, 255));
                graphics.drawLine(box[7] + 2, lineY, box[5] - 3, lineY);
                int infoY = lineY + 4;
                ItemType type = null;
                Item item;
                // The cursor is bounds-checked here, so an empty page draws no detail section. A
                // non-null item always has its type set.
                if (cursor < itemIds.length) {
                    item = game.items[itemIds[cursor]];
                    type = item.getType();
                } else {
                    item = null;
                }
                if (item != null) {
                    // Products (type flag 1) show their materials and sale price, weapons attack
                    // and count, armour defence and count, and anything else its description.
                    if (type.hasFlag(1)) {
                        graphics.setColor(Graphics.rgb(60, 100, 200));
                        graphics.drawString(style("10,-6,+1,"), "\u6750\u6599", left, infoY);
                        int textX = box[5] - 10;
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        // materials are listed right to left
                        for (int material = item.materials.length - 1; material >= 0; material--) {
                            graphics.drawString(style("10,+8,+1,"), game.items[item.materials[material][0]].name,
                                    textX - 24 - (!isJapanese() && material == 0 && item.materials.length > 1 ? 8 : 0), infoY, 4);
                            graphics.drawString(style("10,,+1,"), StringUtil.replace(localize("<0>\u500b"), "<0>", "" + item.materials[material][1]),
                                    textX - (!isJapanese() && material == 0 && item.materials.length > 1 ? 8 : 0), infoY, 4);
                            // Each material pair takes 84 px in Japanese and 64 px otherwise.
                            textX = isJapanese() ? textX - 84 : textX - 64;
                        }
                        int priceY = infoY + 16;
                        graphics.setColor(Graphics.rgb(60, 100, 200));
                        graphics.drawString(style("10,-6,+1,"), "\u4fa1\u683c", left, priceY);
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        graphics.drawString(style("10,,+1,"), formatAmount("\u4e07\u5186", item.price), box[5] - 10, priceY, 4);
                    } else if (type.kind == 3) {
                        int[] stats = item.stats;
                        graphics.setColor(Graphics.rgb(60, 100, 200));
                        graphics.drawString("\u653b\u6483", left, infoY);
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        graphics.drawString(String.valueOf(stats[4]), 115.0F, infoY, 4);
                        graphics.setColor(Graphics.rgb(60, 100, 200));
                        graphics.drawString("\u6240\u6709", 125.0F, infoY);
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        graphics.drawString(StringUtil.replace(localize("<0>\u500b"), "<0>", "" + game.itemCounts[item.id]), box[5] - 10, infoY, 4);
                        int noteY = infoY + 16;
                        if (stats[5] > 1) {
                            game.drawItemIcon(graphics, box[7] + 45 - 20 - (isJapanese() ? 0 : 20), noteY - 3, 12);
                            graphics.setColor(Graphics.rgb(60, 100, 200));
                            graphics.drawString("2\u5217\u76ee\u304b\u3089\u3067\u3082\u653b\u6483\u53ef\u80fd",
                                    box[7] + 45 - (isJapanese() ? 0 : 20), noteY);
                        }
                    } else if (type.kind == 4) {
                        int[] stats = item.stats;
                        graphics.setColor(Graphics.rgb(60, 100, 200));
                        graphics.drawString("\u9632\u5fa1", left, infoY);
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        graphics.drawString(String.valueOf(stats[1]), 115.0F, infoY, 4);
                        graphics.setColor(Graphics.rgb(60, 100, 200));
                        graphics.drawString("\u6240\u6709", 125.0F, infoY);
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        graphics.drawString(StringUtil.replace(localize("<0>\u500b"), "<0>", "" + game.itemCounts[item.id]), box[5] - 10, infoY, 4);
                    } else {
                        TextBox.drawText(graphics, item.description, box[7] + 10, infoY, box[5] - box[7] - 20, 32.0F,
                                Graphics.rgb(30, 30, 30), 4);
                    }
                }
                int footY = footerY(box[6]);
                graphics.setColor(Graphics.rgb(60, 100, 200));
                graphics.drawString("\u30bf\u30c3\u30c1\u3067\u958b\u767a\u3092\u958b\u59cb\u3057\u307e\u3059", 120.0F, footY, 2);
            } else if (mode == 29) {
                // Spoils window: page 0 lists money, research points and item rewards sliding up,
                // later pages show one item reward each, and the button appears once sliding ends.
                int[] box = drawWindow(graphics, 190, 116, "\u6226\u5229\u54c1", 8, 24, 21, 80, 4);
                int left = box[7] + 10;
                int headY = headerY(box[4]);
                graphics.setColor(Graphics.rgb(60, 100, 200));
                graphics.drawString(destination.getName(), 120.0F, headY, 2);
                // The single animation of this mode loops regardless of the page.
                animations[0].draw(graphics, 30.0F, headY + 15 - 65, 0, animFrames[0]);
                animFrames[0] = (animFrames[0] + 1) % animations[0].sprites[0].frameCount();
                int rowY = box[4] + 7 + 6;
                if (this.selected == 0) {
                    for (int index = 0; index < entries.size(); index++) {
                        int[] reward = (int[]) entries.elementAt(index);
                        int rewardId = reward[0];
                        String label;
                        String amount;
                        // Reward ids -1 and -2 are money and research points; any other id is an
                        // item index.
                        if (rewardId == -1) {
                            label = "\u304a\u91d1";
                            amount = formatAmount("\u4e07\u5186", reward[1]);
                        } else if (rewardId == -2) {
                            label = "\u7814\u7a76\uff8e\uff9f\uff72\uff9d\uff84";
                            amount = StringUtil.replace(localize("<0>pts "), "<0>", "" + reward[1]);
                        } else {
                            label = game.items[rewardId].name;
                            amount = StringUtil.replace(localize("<0>\u500b"), "<0>", "" + reward[1]);
                        }
                        graphics.setClip(0.0F, rowY - 1, 240.0F, 14.0F);
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        // Row index slides up into place as timer rises, offset by max(index
                        // * 16 + 16 - timer, 0). Row 0 settles at 16 and row 2 at 48. The 14
                        // px clip hides each row until it reaches its slot.
                        graphics.drawString(label, left, GameState.max(index * 16 + 16 - timer, 0) + rowY);
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        graphics.drawString(amount, box[5] - 10, GameState.max(index * 16 + 16 - timer, 0) + rowY, 4);
                        graphics.resetClip();
                        rowY += 16;
                    }
                } else {
                    // Page n (n of 1 or more) shows rewardItems entry n - 1.
                    int[] reward = (int[]) rewardItems.elementAt(this.selected - 1);
                    Item item = game.items[reward[0]];
                    // This is an unlock reward when the item is category 2 and its first effect
                    // code is 17. effects[0][1] is then used as an index into game.buildingTypes.
                    if (item.category == 2 && item.effects[0][0] == 17) {
                        BuildingType unlocked = game.buildingTypes[item.effects[0][1]];
                        graphics.setClip(0.0F, 0.0F, 240.0F, rowY + 32 - 5 + 2);
                        // Building unlock page: the sprite offset max(28 - 2 * timer, 0)
                        // settles at timer 14. The name lines below use 60 - 2 * timer
                        // and settle at 30, so the text arrives after the picture.
                        game.buildingSprites.draw(graphics, (isJapanese() ? 0 : -8) + (left - 20 + 30), rowY - 19 + 32 - 8 + GameState.max(28 - timer * 2, 0), unlocked.spriteId,
                                GameState.max(unlocked.frame, 0));
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        graphics.drawString(style("10,-16,-4"), unlocked.name, left + 68, GameState.max(60 - timer * 2, 0) + rowY);
                        graphics.drawString(style("10,-16,-4"), localize("\u304c\u958b\u767a\u51fa\u6765\u307e\u3059"), left + 68,
                                rowY + 16 + GameState.max(60 - timer * 2, 0));
                        graphics.resetClip();
                    } else {
                        graphics.setClip(0.0F, rowY - 1, 240.0F, 14.0F);
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        graphics.drawString(item.name, left, GameState.max(16 - timer, 0) + rowY);
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        graphics.drawString(StringUtil.replace(localize("<0>\u500b"), "<0>", "" + reward[1]), box[5] - 10, GameState.max(16 - timer, 0) + rowY,
                                4);
                        graphics.resetClip();
                    }
                }
                int footY = footerY(box[6]);
                int revealHeight;
                // revealHeight matches the slide-in distance of the content plus 6. Three rewards
                // on page 0 give 3 * 16 + 6 = 54, so the button appears once timer reaches
                // 54. A building page waits for 36, and a single item waits for 22.
                if (this.selected == 0) {
                    revealHeight = entries.size() * 16;
                } else {
                    int[] reward = (int[]) rewardItems.elementAt(this.selected - 1);
                    Item item = game.items[reward[0]];
                    if (item.category == 2 && item.effects[0][0] == 17) {
                        revealHeight = 30;
                    } else {
                        revealHeight = 16;
                    }
                }
                revealHeight += 6;
                // the button appears once all rows have slid in
                if (revealHeight <= timer) {
                    graphics.setColor(Graphics.rgb(0, 0, 0));
                    drawButton(graphics, "\u4e86\u89e3", 120, footY, 2, true, 20, true);
                }
                TouchArea.addWholeScreen(2);
            } else {
                drawRemainingDialogs(graphics);
            }
        } else {
            // unitIds holds crew indices for this dialog, and selected picks one, so selected must stay within
            // unitIds. owner is dereferenced below only in modes 25 and 50.
            Crew crew = game.crews[this.unitIds[this.selected]];
            Resident owner = game.findResident(crew.id);
            String title;
            // Title per mode: recruit for 35, level-up for 50, resident info for 25.
            if (mode == 35) {
                title = localize("\u4f4f\u6c11\u3092\u52e7\u8a98");
            } else if (mode == 50) {
                title = localize("\u4f4f\u6c11\u306e\u30ec\u30d9\u30eb\u30a2\u30c3\u30d7");
            } else {
                title = localize("\u4f4f\u6c11\u306e\u60c5\u5831");
            }
            int titleFlags = 4;
            // With several crews, modes 25 and 50 add page arrows and x/y to the title; mode 35
            // always has one crew.
            if ((mode == 25 || mode == 50) && this.unitIds.length > 1) {
                titleFlags = 7;
                if (this.unitIds.length > 1) {
                    title = title + " " + (this.selected + 1) + "/" + this.unitIds.length;
                }
            }
            // Modes 50 and 35 use a 168 px frame; mode 25 needs 200 for its three choice rows.
            int[] box = drawWindow(graphics, 218, mode == 50 || mode == 35 ? 168 : 200, title, 8, 10, 21, 80, titleFlags);
            int top = box[4] + 7;
            int portraitX = box[7] + 28;
            int portraitY = box[4] + 35;
            if (mode == 25 || mode == 50) {
                // A crew without a house shows red text instead of the house sprite.
                if (owner.house != null) {
                    BuildingType home = owner.house.type();
                    game.buildingSprites.draw(graphics, portraitX - 20, portraitY - 19, home.spriteId);
                } else {
                    graphics.setColor(Graphics.rgb(200, 60, 60));
                    graphics.drawString(style("10,-3,+1"), "\u91ce\u5bbf\u4e2d", portraitX, portraitY - 18, 2);
                }
            }
            int sprite = crew.getSprite();
            game.drawCrew(graphics, portraitX + 30, portraitY - 5, sprite, timer % game.crewSprites.sprites[sprite].frameCount(), 0, crew);
            graphics.setColor(Graphics.rgb(30, 30, 30));
            graphics.drawString(style("10,+2,+1"), crew.name, 130.0F, top + 12, 2);
            game.uiSprites.draw(graphics, box[5] - 50, top + 12 - 1, 97);
            // Three-digit levels are drawn 7 px further right.
            if (crew.level >= 100) {
                game.drawNumber(graphics, 24, String.valueOf(crew.level), box[5] - 3, top + 12 - 1, 1, 4);
            } else {
                game.drawNumber(graphics, 24, String.valueOf(crew.level), box[5] - 10, top + 12 - 1, 1, 4);
            }
            // Stat block: a light frame with two white boxes, the four stats in the upper one and
            // attack and defence in the lower one.
            graphics.setColor(Graphics.rgb(193, 230, 245));
            graphics.fillRect(box[7] + 6, box[4] + 39, 190.0F, 52.0F);
            graphics.setColor(Graphics.rgb(252, 253, 254));
            graphics.fillRect(box[7] + 7, box[4] + 40, 188.0F, 32.0F);
            graphics.fillRect(box[7] + 7, box[4] + 73, 188.0F, 17.0F);
            int statX = box[7] + 7;
            int statY = box[4] + 40 + 2;
            graphics.setColor(Graphics.rgb(60, 100, 200));
            graphics.drawString(style("10,-10,+1"), "\u4f53\u529b", statX + 25, statY);
            graphics.setColor(Graphics.rgb(30, 30, 30));
            graphics.drawString(String.valueOf(crew.stamina), statX + 25 + 60, statY, 4);
            graphics.setColor(Graphics.rgb(60, 100, 200));
            graphics.drawString(style("10,-10,+1"), "\u719f\u7df4", statX + 108, statY);
            graphics.setColor(Graphics.rgb(30, 30, 30));
            graphics.drawString(String.valueOf(crew.proficiency), (isJapanese() ? 0 : 10) + (statX + 108 + 60), statY, 4);
            statY += 16;
            graphics.setColor(Graphics.rgb(60, 100, 200));
            graphics.drawString(style("10,-10,+1"), "\u52b4\u50cd", statX + 25, statY);
            graphics.setColor(Graphics.rgb(30, 30, 30));
            graphics.drawString(String.valueOf(crew.labor), statX + 25 + 60, statY, 4);
            graphics.setColor(Graphics.rgb(60, 100, 200));
            graphics.drawString(style("10,-10,+1"), "\u63a2\u7d22", statX + 108, statY);
            graphics.setColor(Graphics.rgb(30, 30, 30));
            graphics.drawString(String.valueOf(crew.exploration), (isJapanese() ? 0 : 10) + (statX + 108 + 60), statY, 4);
            int battleY = box[4] + 73 + 3;
            graphics.setColor(Graphics.rgb(60, 100, 200));
            graphics.drawString(style("10,-10,+1"), "\u653b\u6483", statX + 25, battleY);
            game.drawNumber(graphics, 24, String.valueOf(crew.getAttack()), statX + 25 + 60, battleY - 1, 1, 4);
            graphics.setColor(Graphics.rgb(60, 100, 200));
            graphics.drawString(style("10,-10,+1"), "\u9632\u5fa1", statX + 108, battleY);
            game.drawNumber(graphics, 24, String.valueOf(crew.getDefense()), statX + 108 + 60 + (isJapanese() ? 0 : 10), battleY - 1, 1, 4);
            int lineY = battleY + 24;
            // Mode 25 rows: weapon, armour and skill, each a choice with touch value 0x20000,
            // 0x20001 or 0x20002 that moves the cursor. Update opens the equipment or skill menu
            // for the chosen row.
            if (mode == 25) {
                int labelX = box[7] + 45;
                graphics.setColor(Graphics.rgb(60, 100, 200));
                graphics.drawString(style(",-20"), "\u6b66\u5668", labelX, lineY);
                if (!crew.hasFlag(8)) {
                    graphics.setColor(Graphics.rgb(128, 128, 128));
                    game.drawChoice(graphics, "\u4e0d\u53ef", labelX + 90, lineY, 70.0F, 2, cursor == 0, cursor == 0, this, animTick);
                } else {
                    graphics.setColor(Graphics.rgb(30, 30, 30));
                    String equipName = crew.weapon == -1 ? "----------" : game.items[crew.weapon].name;
                    int choiceWidth;
                    if (isJapanese()) {
                        choiceWidth = 0;
                    } else {
                        choiceWidth = 32;
                    }
                    choiceWidth += 70;
                    game.drawChoice(graphics, equipName, labelX + 90, lineY, choiceWidth, 2, cursor == 0, cursor == 0, this, animTick);
                }
                int touchX = labelX + 45 + (isJapanese() ? 0 : -16);
                int touchWidth = (isJapanese() ? 0 : 32) + 90;
                TouchArea.add(graphics, 3, touchX - 10, lineY - 1 - 5, touchWidth + 20, 24, 131072);
                lineY += 16;
                graphics.setColor(Graphics.rgb(60, 100, 200));
                graphics.drawString(style(",-20"), "\uff71\uff70\uff8f\uff70", labelX, lineY);
                if (!crew.hasFlag(8)) {
                    graphics.setColor(Graphics.rgb(128, 128, 128));
                    game.drawChoice(graphics, "\u4e0d\u53ef", labelX + 90, lineY, 70.0F, 2, cursor == 1, cursor == 1, this, animTick);
                } else {
                    graphics.setColor(Graphics.rgb(30, 30, 30));
                    String equipName = crew.armor == -1 ? "----------" : game.items[crew.armor].name;
                    int choiceWidth;
                    if (isJapanese()) {
                        choiceWidth = 0;
                    } else {
                        choiceWidth = 32;
                    }
                    choiceWidth += 70;
                    game.drawChoice(graphics, equipName, labelX + 90, lineY, choiceWidth, 2, cursor == 1, cursor == 1, this, animTick);
                }
                TouchArea.add(graphics, 3, touchX - 10, lineY - 1 - 5, touchWidth + 20, 24, 131073);
                lineY += 16;
                graphics.setColor(Graphics.rgb(60, 100, 200));
                graphics.drawString(style(",-20"), "\uff7d\uff77\uff99", labelX, lineY);
                graphics.setColor(Graphics.rgb(30, 30, 30));
                String skillName = crew.getSkillId() == -1 ? "----------" : game.skills[crew.getSkillId()].name;
                int choiceWidth;
                if (isJapanese()) {
                    choiceWidth = 0;
                } else {
                    choiceWidth = 32;
                }
                choiceWidth += 70;
                game.drawChoice(graphics, skillName, labelX + 90, lineY, choiceWidth, 2, cursor == 2, cursor == 2, this, animTick);
                TouchArea.add(graphics, 3, touchX - 10, lineY - 1, touchWidth + 20, 24, 131074);
            } else if (mode == 50) {
                // A cost of -1 means the maximum level. Otherwise the cost is red when funds are
                // short.
                int cost = crew.getLevelUpCost();
                if (cost == -1) {
                    graphics.setColor(Graphics.rgb(60, 100, 200));
                    graphics.drawString("\u6700\u5927\u30ec\u30d9\u30eb\u306b\u9054\u3057\u3066\u3044\u307e\u3059", 120.0F, lineY, 2);
                } else {
                    graphics.setColor(Graphics.rgb(60, 100, 200));
                    graphics.drawString("\u8cbb\u7528", box[7] + 50, lineY);
                    if (game.progress.funds[0] < cost) {
                        graphics.setColor(Graphics.rgb(200, 0, 0));
                    }
                    graphics.drawString(formatAmount("\u4e07\u5186", cost), box[5] - 50, lineY, 4);
                }
            } else if (mode == 35) {
                // Recruit cost in research points, with icon 15 frame 6 left of the number, as the
                // technology window draws its cost.
                int costX = box[7] + 90;
                String costText = String.valueOf(crew.recruitCost);
                game.uiSprites.draw(graphics, costX - 5 - costText.length() * 10 - 20, lineY - 3, 15, 6);
                game.drawNumber(graphics, 85, costText, costX - 5, lineY, 0, 4);
                graphics.drawString("\u6d88\u8cbb\u3057\u3066\u52e7\u8a98", costX, lineY);
            }
            int footY = footerY(box[6]);
            graphics.setColor(Graphics.rgb(60, 100, 200));
            // Footer: a hint per cursor row in mode 25, the level-up button unless at max level in
            // mode 50, and the recruit button in mode 35.
            if (mode == 25) {
                String hint = "";
                if (cursor == 0) {
                    hint = "\u30bf\u30c3\u30c1\u3067\u6b66\u5668\u3092\u5909\u66f4\u3057\u307e\u3059";
                } else if (cursor == 1) {
                    hint = "\u30bf\u30c3\u30c1\u3067\uff71\uff70\uff8f\uff70\u3092\u5909\u66f4\u3057\u307e\u3059";
                } else if (cursor == 2) {
                    hint = "\u30bf\u30c3\u30c1\u3067\uff7d\uff77\uff99\u3092\u78ba\u8a8d\u3057\u307e\u3059";
                }
                graphics.drawString(hint, 120.0F, footY, 2);
            } else if (mode == 50) {
                if (!crew.isMaxLevel()) {
                    int[] button = drawButton(graphics, "\u30ec\u30d9\u30eb\u30a2\u30c3\u30d7\u3059\u308b", 120, footY, 2, true, 10, true);
                    TouchArea.add(graphics, 2, button[0], button[1] - 10, button[2], button[3] + 20);
                }
            } else if (mode == 35) {
                int[] button = drawButton(graphics, "\u52e7\u8a98\u3059\u308b", 120, footY, 2, true, 10, true);
                TouchArea.add(graphics, 2, button[0] - 20, button[1] - 10, button[2] + 40, button[3] + 30);
            }
        }
    }

	/**
	 * Moves the cursor over the command rows and returns the chosen row on confirm,
	 * or null while nothing is chosen; on cancel the given selection is stored.
	 */
	private int[] trySelectRow(int selection) {
		// Counts the opening animation up to 3; drawItems scales the box by timer / 3.
		timer++;
		if (timer > 3) timer = 3;
		board.update();

		int[] chosen = null;
		// Adding rows.length - 1 before the modulo steps back without going negative: with 4
		// rows, cursor 0 wraps to 3. An empty row table makes this modulo throw.
		if (input.isRepeated(KeyInput.UP)) cursor = (cursor + rows.length - 1) % rows.length;
		if (input.isRepeated(KeyInput.DOWN)) cursor = (cursor + 1) % rows.length;

		// In the command menu modes 2 to 6, right also confirms and left also cancels.
		if (input.isPressed(KeyInput.SELECT) || ((mode == MAIN_MENU_MODE || mode == SYSTEM_MENU_MODE || mode == DEVELOPMENT_MENU_MODE || mode == INFO_MENU_MODE || mode == RESIDENTS_MENU_MODE) && input.isPressed(KeyInput.RIGHT))) {
			// Confirm forces timer to 3, so a choice made during the opening leaves the box fully
			// drawn.
			chosen = rows[cursor];
			timer = 3;
		}
		else if (game.isCommand(3) || ((mode == MAIN_MENU_MODE || mode == SYSTEM_MENU_MODE || mode == DEVELOPMENT_MENU_MODE || mode == INFO_MENU_MODE || mode == RESIDENTS_MENU_MODE) && input.isPressed(KeyInput.LEFT))) {
			// Cancel stores the given selection as answer and closes. Parents test it: mode 2
			// calls GameState.closeMenus when a child's answer is -1.
			answer = selection;
			close();
		}
		return chosen;
	}

	/**
	 * Builds a menu from tab-separated "order&name" entries, transformed with the key
	 * derived from the second argument first when it is given.
	 */
	public static CommandMenu load(String text, String keyName) {
		// Lines are tab-separated, and each is split on & into a sheet number and its text.
		String source = keyName != null ? StringUtil.transform(text,
				KeyTable.toKey(keyName)) : text;
		String[] lines = StringUtil.split(source, "\t");
		CommandMenu instance = new CommandMenu();
		instance.eventSheets = new int[lines.length];
		instance.eventTexts = new String[lines.length];
		for (int i = 0; i < lines.length; i++) {
			String[] tokens = StringUtil.tokenize(lines[i], "&", false, false, false);
			instance.eventSheets[i] = Integer.parseInt(tokens[0]);
			instance.eventTexts[i] = tokens[1];
		}
		// Starts in EVENT_MODE, where only the main keys confirm.
		instance.mode = 7;
		instance.baseX = 0;
		instance.baseY = 0;
		instance.cursor = 0;
		instance.animFrames = new int[4];
		return instance;
	}

	/**
	 * Ensures the given slot's animation is loaded, releasing all other loaded sheets first.
	 */
	private void loadSheet(int slot) {
		// Runs when an entry is shown. Only when its sheet is not loaded yet does it release every
		// sheet and load the new one, which also restarts the reveal timer, resets the bounce
		// counters and queues an effect for the next update.
		int sheet = eventSheets[slot];
		if (animations[sheet] == null) {
			for (int j = 0; j < animations.length; j++) {
				if (animations[j] != null) animations[j].release();
				animations[j] = null;
			}

			// Sheet n uses img<n>.inf and seb<n>.inf, with the resource from
			// ResourceLoader.load(1, 3).
			animations[sheet] = new SpriteSheet("img" + sheet + ".inf", "seb" + sheet + ".inf",
					null, null, null, null, null);
			animations[sheet].setResource(ResourceLoader.load(1, 3));

			timer = 0;
			if (animFrames != null) {
				for (int i = 0; i < animFrames.length; i++)
					animFrames[i] = 0;
			}

			// Every order value from 0 to 7 except 1 gets effect 4, and 1 gets effect 5. Any other value
			// keeps the effect queued before.
			if (sheet == 0) pendingEffect = 4;
			if (sheet == 2) pendingEffect = 4;
			if (sheet == 3) pendingEffect = 4;
			if (sheet == 4) pendingEffect = 4;
			if (sheet == 5) pendingEffect = 4;
			if (sheet == 6) pendingEffect = 4;
			if (sheet == 7) pendingEffect = 4;
			if (sheet == 1) pendingEffect = 5;
		}
	}

	/**
	 * Appends a command row (LABELS index, enabled flag; 0 draws it dimmed) to the row table.
	 */
	private void addCommand(int label, int enabled) {
		// Copies the table into an array one longer and appends {label, enabled}. prepare clears
		// rows to null before the main menu rows, so they start empty.
		if (rows == null) rows = new int[0][];
		int[][] replacement = new int[rows.length + 1][];
		if (rows.length > 0) System.arraycopy(rows, 0, replacement, 0, rows.length);
		replacement[replacement.length - 1] = new int[] { label, enabled };
		rows = replacement;
	}


    /**
     * Draws the screen for the current mode, registering touch areas as it goes. Modes 21, 49, 33,
     * 31 and 32 share the roster layout at the bottom. Each branch expects the fields it reads
     * (tile, expedition, destination, unitIds, memberIndices and others) to be set for that mode.
     */
    private void drawRemainingDialogs(Graphics canvas) {
        if (mode != 21 && mode != 49 && mode != 33 && mode != 31 && mode != 32) {
            // Production menu: the tile's flags pick the title, then five rows of products (or the
            // stop entry for -1) with prices, the materials of the product under the cursor, and a
            // hint.
            if (mode == 36) {
                String title = "";
                if (tile.hasFlag(262144)) {
                    title = "\u88fd\u54c1\u306e\u5909\u66f4";
                } else if (tile.hasFlag(128)) {
                    title = "\u751f\u7523\u54c1\u306e\u8a73\u7d30";
                } else if (tile.hasFlag(16777216)) {
                    title = "\u751f\u7523\u54c1\u306e\u5909\u66f4";
                } else if (tile.hasFlag(33554432)) {
                    title = "\u52a0\u5de5\u54c1\u306e\u8a73\u7d30";
                }
                int[] dim = drawWindow(canvas, 218, 186, title, 8, 24, 21, 80, 4);
                drawScrollBar(canvas, dim, unitIds.length, 5, 0, 131072);
                int left = dim[7] + 10;
                canvas.setColor(Graphics.rgb(60, 100, 200));
                canvas.drawString("\u4fa1\u683c", dim[5] - 15, dim[4] - 14, 4);
                int y = dim[4] + 7;
                int index = scrollOffset;
                // At most 5 rows are drawn, starting at scrollOffset, matching the 5 visible rows
                // passed to drawScrollBar.
                while (index < scrollOffset + 5 && index < unitIds.length) {
                    Item entry = null;
                    // -1 is the stop entry, which prepare puts first for most producing tiles.
                    if (unitIds[index] != -1) {
                        entry = game.items[unitIds[index]];
                    }
                    if (cursor == index) {
                        canvas.setColor(Graphics.rgb(200, 200, 255));
                        canvas.fillRect(left - 1, y - 1, dim[5] - left - 5, 14.0F);
                    }
                    if (entry == null) {
                        canvas.setColor(Graphics.rgb(30, 30, 30));
                        canvas.drawString("[\u751f\u7523\u3092\u505c\u6b62\u3059\u308b]", left, y);
                    } else {
                        game.drawItemIcon(canvas, left, y - 3, entry.icon);
                        canvas.setColor(Graphics.rgb(30, 30, 30));
                        canvas.drawString(style("10,,+1"), entry.name, left + 20, y);
                        canvas.setColor(Graphics.rgb(30, 30, 30));
                        canvas.drawString(style("10,,+1"), formatAmount("\u4e07", entry.price), dim[5] - 15, y, 4);
                    }
                    // Row touch values 0x20000 | index move the cursor to the absolute list index.
                    TouchArea.add(canvas, 3, 0, y - 5, dim[5] - 15, 20, 0x20000 | index, TouchOptions.of(16));
                    if (cursor == index) {
                        game.uiSprites.sprites[0].draw(canvas, dim[5] - 5, y + 8, game.uiSprites.image);
                    }
                    index++;
                    y += 16;
                }
                int lineY = dim[6] - 21 - 16;
                canvas.setColor(Graphics.rgb(128, 184, 255));
                canvas.drawLine(dim[7] + 2, lineY, dim[5] - 3, lineY);
                int materialY = lineY + 4;
                Item selectedItem = null;
                // Reads the entry under the cursor for the materials and the hint; a -1 entry
                // leaves both empty and shows the stop hint.
                if (unitIds[cursor] != -1) {
                    selectedItem = game.items[unitIds[cursor]];
                }
                canvas.setColor(Graphics.rgb(60, 100, 200));
                canvas.drawString("\u6750\u6599", dim[7] + 10, materialY);
                if (selectedItem != null) {
                    canvas.setColor(Graphics.rgb(30, 30, 30));
                    for (int i = 0; i < selectedItem.materials.length; i++) {
                        canvas.drawString(game.items[selectedItem.materials[i][0]].name, dim[5] - 46, i * 16 + materialY, 4);
                        canvas.drawString(StringUtil.replace(localize("<0>\u500b"), "<0>", "" + selectedItem.materials[i][1]),
                                dim[5] - 10, i * 16 + materialY, 4);
                    }
                }
                int footerY = footerY(dim[6]);
                canvas.setColor(Graphics.rgb(60, 100, 200));
                if (selectedItem == null) {
                    canvas.drawString("\u30bf\u30c3\u30c1\u3067\u751f\u7523\u3092\u505c\u6b62\u3057\u307e\u3059", 120.0F, footerY, 2);
                } else {
                    canvas.drawString("\u30bf\u30c3\u30c1\u3067\u751f\u7523\u3092\u958b\u59cb\u3057\u307e\u3059", 120.0F, footerY, 2);
                }
            } else if (mode == 37) {
                boolean resumable;
                // Resuming is offered only when the expedition's state is 0 and it already has some
                // progress.
                if (expedition.state == 0 && expedition.progress > 0L) {
                    resumable = true;
                } else {
                    resumable = false;
                }
                // Touch ids of the buttons; the start point button only exists when resuming
                int departId;
                int membersId;
                int startId;
                if (resumable) {
                    departId = 2;
                    membersId = 1;
                    startId = 0;
                } else {
                    departId = 1;
                    membersId = 0;
                    startId = -1;
                }
                // Expedition setup: a map panel with the target, a panel with the destination,
                // expected days and cost, a panel with the start point or progress, party size and
                // member slots, and the depart button.
                int[] dim = drawWindow(canvas, 218, 186, "\u63a2\u7d22\u968a\u306e\u7de8\u6210", 8, 10, 21, 80, 0);
                int left = dim[7];
                int mapRight = left + 60;
                int top = dim[4];
                int mapBottom = top + 60;
                game.drawPanel(canvas, left, top, mapRight, mapBottom);
                canvas.setClip(left + 4, top + 4, mapRight - left - 8, mapBottom - top - 8);
                // The preview draws whichever target is set: the planet, the building tile, or the
                // tinted 3x3 region from anchor.
                if (destination != null) {
                    game.planetSprites.draw(canvas, (mapRight - left) / 2 + left - 30, (mapBottom - top) / 2 + top - 30, 0, destination.imageId);
                }
                if (tile != null) {
                    game.buildingSprites.draw(canvas, (mapRight - left) / 2 + left - 20, (mapBottom - top) / 2 + top - 9,
                            tile.type().spriteId, tile.frame());
                }
                if (anchor != null) {
                    int originX = (mapRight - left) / 2 + left - 20;
                    int originY = (mapBottom - top) / 2 + top - 9 - 19 - 5;
                    Tile corner = game.map.tileAt(anchor[0], anchor[1]);
                    canvas.setBlend(0, 128, 0);
                    for (int row = 0; row < 3; row++) {
                        for (int col = 0; col < 3; col++) {
                            // The 3x3 block starts at the anchor tile, so corner.y + 2 and
                            // corner.x + 2 must still be inside game.map.tiles.
                            Tile cell = game.map.tiles[corner.y + row][corner.x + col];
                            int cellX = originX + (col - row) * 20;
                            int cellY = originY + (col + row) * 10;
                            cell.sheet().draw(canvas, cellX, cellY, cell.type().spriteId % 100, cell.frame());
                            if (row == 2 || col == 2) {
                                game.mapSprites.sprites[4].draw(canvas, cellX, cellY, game.mapSprites.image, 0);
                            }
                        }
                    }
                    canvas.setBlend(0, 255, 0);
                }
                canvas.resetClip();
                int right = dim[5];
                game.drawPanel(canvas, mapRight, top, right, mapBottom);
                int labelX = mapRight + 10;
                top += 7;
                int totalCost = 0;
                // Total wage of the party; it is red when above current funds.
                for (int i = 0; i < memberIndices.length; i++) {
                    totalCost += game.crews[memberIndices[i]].getWage();
                }
                // Long totals widen the panel: an 8-character total has overflow 2 and moves the
                // label 6 px left and the right edge 6 px right.
                if (GameState.formatNumber(totalCost).length() > 6) {
                    int overflow = GameState.formatNumber(totalCost).length() - 6;
                    labelX -= overflow * 6 / 2;
                    right += overflow * 6 / 2;
                }
                canvas.setColor(Graphics.rgb(60, 100, 200));
                if (isJapanese()) {
                    canvas.drawString("\u884c\u304d\u5148", labelX + 34, top, 2);
                } else {
                    canvas.drawString("\u884c\u304d\u5148", labelX + 34, top - 4, 2);
                }
                canvas.setColor(Graphics.rgb(30, 30, 30));
                if (isJapanese()) {
                    canvas.drawString(expedition.getName(), right - 20, top, 4);
                } else {
                    canvas.drawString(expedition.getName(), right - 12, top + 8, 4);
                }
                int periodY = top + 16;
                long startProgress;
                if (resumable) {
                    // countdown indexes unitIds to pick the start point. -1 starts from zero
                    // progress, -2 continues from expedition.progress, and any other value indexes
                    // game.startPoints.
                    int choice = unitIds[countdown];
                    if (choice == -1) {
                        startProgress = 0L;
                    } else if (choice == -2) {
                        startProgress = expedition.progress;
                    } else {
                        startProgress = expedition.progressAt(game.startPoints[choice].percent);
                    }
                } else {
                    startProgress = expedition.progress;
                }
                canvas.setColor(Graphics.rgb(60, 100, 200));
                if (isJapanese()) {
                    canvas.drawString("\u4e88\u60f3\u671f\u9593", labelX + 34, periodY, 2);
                } else {
                    canvas.drawString("\u4e88\u60f3\u671f\u9593", labelX + 34, periodY + 6, 2);
                }
                int power = ArrayStats.totalPower(memberIndices);
                canvas.setColor(Graphics.rgb(30, 30, 30));
                if (isJapanese()) {
                    // Expected days are (duration - start) / (power * 86400 / 7) + 1, or -- with
                    // no power. With power 7 the divisor is 86400, so 172800 remaining shows 3
                    // days.
                    canvas.drawString(power == 0 ? "--"
                            : StringUtil.replace(localize("<0>\u65e5"), "<0>",
                            String.valueOf((expedition.getDuration() - startProgress) / (power * 24 * 60 * 60 / 7) + 1L)), right - 20, periodY, 4);
                } else {
                    canvas.drawString(power == 0 ? "--"
                            : StringUtil.replace(localize("<0>\u65e5"), "<0>",
                            String.valueOf((expedition.getDuration() - startProgress) / (power * 24 * 60 * 60 / 7) + 1L)), right - 12, periodY + 6, 4);
                }
                int costY = periodY + 16;
                canvas.setColor(Graphics.rgb(60, 100, 200));
                if (isJapanese()) {
                    labelX += 34;
                    canvas.drawString("\u51fa\u767a\u8cbb\u7528", labelX, costY, 2);
                } else {
                    labelX += 34;
                    canvas.drawString("\u51fa\u767a\u8cbb\u7528", labelX, costY + 6, 2);
                }
                canvas.setColor(Graphics.rgb(30, 30, 30));
                if (totalCost > game.progress.funds[0]) {
                    canvas.setColor(Graphics.rgb(200, 0, 0));
                }
                if (isJapanese()) {
                    canvas.drawString(formatAmount("\u4e07", totalCost), right - 20, costY, 4);
                } else {
                    costY += 6;
                    canvas.drawString(formatAmount("\u4e07", totalCost), right - 12, costY, 4);
                }
                int frameLeft = dim[7];
                int frameRight = dim[5];
                int frameBottom = dim[6];
                game.drawPanel(canvas, frameLeft, mapBottom, frameRight, frameBottom);
                int statusY = mapBottom + 8;
                // When resuming, a button shows the chosen start point; otherwise the text shows a
                // first try or the percent reached, at least 1%.
                if (resumable) {
                    int choice = unitIds[countdown];
                    String message;
                    if (choice == -1) {
                        message = "\u6700\u521d\u304b\u3089\u63a2\u7d22\u3092\u958b\u59cb";
                    } else if (choice == -2) {
                        message = "\u7d9a\u304d\u304b\u3089\u63a2\u7d22\u3092\u958b\u59cb";
                        expedition.percentOf(expedition.progress);
                    } else {
                        message = StringUtil.replace(localize("<0>\u304b\u3089\u63a2\u7d22\u3092\u958b\u59cb"), "<0>",
                                game.startPoints[choice].name);
                    }
                    canvas.setColor(Graphics.rgb(30, 30, 30));
                    int[] rect = game.drawButton(canvas, message, 120.0F, statusY, 2, cursor == startId, 4, cursor == startId, this, animTick, style("10,,+1"));
                    TouchArea.add(canvas, 3, rect[0], rect[1] - 10, rect[2], rect[3] + 20, 0x20000 | startId);
                } else {
                    canvas.setColor(Graphics.rgb(30, 30, 30));
                    long progress = expedition.progress;
                    if (progress == 0L) {
                        canvas.drawString("\u521d\u6311\u6226", 120.0F, statusY, 2);
                    } else {
                        canvas.drawString(StringUtil.replace(localize("<0>%\u307e\u3067\u63a2\u7d22\u304c\u5b8c\u4e86"), "<0>",
                                String.valueOf(GameState.max(expedition.percentOf(progress), 1))), 120.0F, statusY, 2);
                    }
                }
                int membersY = statusY + 20;
                canvas.setColor(Graphics.rgb(60, 100, 200));
                canvas.drawString("\u968a\u54e1\u6570", 100.0F, membersY, 4);
                canvas.setColor(Graphics.rgb(30, 30, 30));
                // Party size over capacity, with touch value 0x20000 | membersId.
                int[] memberRect = drawButton(canvas,
                        StringUtil.replace(StringUtil.replace(localize("<0>/<1>\u4eba"), "<0>", "" + memberIndices.length), "<1>",
                        "" + expedition.getCapacity()), dim[5] - 50, membersY, 4, cursor == membersId, 1, cursor == membersId);
                TouchArea.add(canvas, 3, memberRect[0] - 40, memberRect[1] - 10, memberRect[2] + 60, memberRect[3] + 30, 0x20000 | membersId);
                int slotX = frameLeft + 4 + 8;
                int slotY = frameBottom - 5;
                // One slot shadow per place of capacity, 16 px apart, with a crew drawn on each
                // filled one.
                for (int i = 0; i < expedition.getCapacity(); i++) {
                    canvas.setColor(Graphics.rgb(255, 169, 67));
                    canvas.fillEllipse(slotX - 6, slotY - 3, 11.0F, 4.0F);
                    canvas.setColor(Graphics.rgb(220, 72, 33));
                    canvas.fillEllipse(slotX - 6 + 1, slotY - 3 + 1, 9.0F, 2.0F);
                    if (i < memberIndices.length) {
                        Crew member = game.crews[memberIndices[i]];
                        int sprite = member.spriteFor(1);
                        game.drawCrew(canvas, slotX, slotY, sprite, 0, 3, member);
                    }
                    slotX += 16;
                }
                int footerY = footerY(dim[6]);
                canvas.setColor(Graphics.rgb(0, 0, 0));
                // Depart button, highlighted when the cursor is on departId.
                int[] departRect = drawButton(canvas, "\u51fa\u767a\u3059\u308b", 120, footerY, 2, cursor == departId, 10, cursor == departId);
                TouchArea.add(canvas, 3, departRect[0] - 30, departRect[1] - 10, departRect[2] + 60, departRect[3] + 40, 0x20000 | departId);
            } else if (mode == 38) {
                // Start point list: seven rows per view with percent and name; mode 37 takes the
                // chosen index from this menu's cursor.
                int[] dim = drawWindow(canvas, 218, 186, "\u63a2\u7d22\u958b\u59cb\u5730\u70b9\u306e\u9078\u629e", 8, 24, 21, 80, 4);
                int left = dim[7] + 10;
                int headerY = headerY(dim[4]);
                drawScrollBar(canvas, dim, unitIds.length, 7, 0, 131072);
                canvas.setColor(Graphics.rgb(60, 100, 200));
                int placeX = dim[7] + 32;
                canvas.drawString("\u5834\u6240", (isJapanese() ? 0 : 20) + placeX, headerY, 4);
                int y = dim[4] + 7;
                // Up to 7 start points are listed from scrollOffset. -1 and -2 rows show 0% and
                // the expedition's current percent.
                for (int i = scrollOffset; i < scrollOffset + 7 && i < unitIds.length; i++) {
                    String name;
                    int percent;
                    if (unitIds[i] == -1) {
                        name = "\u6700\u521d\u304b\u3089 ";
                        percent = 0;
                    } else if (unitIds[i] == -2) {
                        name = "\u7d9a\u304d\u304b\u3089";
                        percent = expedition.percentOf(expedition.progress);
                    } else {
                        name = game.startPoints[unitIds[i]].name;
                        percent = game.startPoints[unitIds[i]].percent;
                    }
                    if (cursor == i) {
                        canvas.setColor(Graphics.rgb(200, 200, 255));
                        canvas.fillRect(left - 1, y - 1, dim[5] - 10 - left + 1, 14.0F);
                    }
                    canvas.setColor(Graphics.rgb(30, 30, 30));
                    canvas.drawString(String.valueOf(percent) + "%", left + 32, y, 4);
                    canvas.setColor(Graphics.rgb(30, 30, 30));
                    canvas.drawString(name, left + 32 + 12, y);
                    TouchArea.add(canvas, 11, left, y, dim[5] - 5 - left + 1, 14, 0x20000 | i, TouchOptions.of(16));
                    if (cursor == i) {
                        game.uiSprites.sprites[0].draw(canvas, dim[5] - 5, y + 6, game.uiSprites.image);
                    }
                    y += 16;
                }
                int footerY = footerY(dim[6]);
                canvas.setColor(Graphics.rgb(60, 100, 200));
                canvas.drawString("\u63a2\u7d22\u306e\u958b\u59cb\u5730\u70b9\u3092\u9078\u629e\u3057\u3066\u304f\u3060\u3055\u3044",
                        120.0F, footerY, 2);
            } else if (mode != 39 && mode != 47) {
                if (mode != 40 && mode != 41 && mode != 42) {
                    if (mode == 46) {
                        // Planet level reward: the event screen layout with the reward item's icon
                        // or building sprite and a message naming it.
                        if (GameState.isActive(this)) {
                            game.drawTitleFrame(canvas, 200, 170, 0, "\u60d1\u661f\u30ec\u30d9\u30eb\u30a2\u30c3\u30d7\u5831\u916c");
                            game.drawPanel(canvas, 26, 54, 212, 199);
                            int animIndex = eventSheets[selected];
                            animations[animIndex].sprites[0].draw(canvas, 29.0F, 58.0F, animations[animIndex].image, animFrame);
                            // animFrame wraps at the frame count of the selected animation, so
                            // switching eventSheets[selected] to a shorter animation is safe from
                            // the next frame on.
                            animFrame = (animFrame + 1) % animations[animIndex].sprites[0].frameCount();
                            timer++;
                            // The message area is revealed a few pixels per frame
                            int reveal = timer * 3;
                            int clipHeight = reveal >= 49 ? 49 : reveal;
                            if (item != null) {
                                game.uiSprites.draw(canvas, 112.0F, 108.0F, 15, item.icon);
                            } else if (building != null) {
                                game.buildingSprites.draw(canvas, 100.0F, 112.0F, building.spriteId, GameState.max(building.frame, 0));
                            }
                            canvas.setClip(28.0F, 150.0F, 182.0F, clipHeight);
                            String message = null;
                            if (item != null) {
                                message = StringUtil.replace(localize("<co=3c64c8><0></co>\u3092\n\u5831\u916c\u306b\u8cb0\u3044\u307e\u3057\u305f!!"),
                                        "<0>", item.name);
                            } else if (building != null) {
                                message = StringUtil.replace(localize("<co=3c64c8><0></co>\u3092\n\u5831\u916c\u306b\u8cb0\u3044\u307e\u3057\u305f!!"),
                                        "<0>", building.name);
                            }
                            TextBox.drawText(canvas, message, 28.0F, 150.0F, 182.0F, 49.0F,
                                    Graphics.rgb(37, 35, 54), 4, 2);
                            canvas.resetClip();
                            if (timer >= 17) {
                                game.uiSprites.sprites[8].draw(canvas, 203.0F, 201.0F, game.uiSprites.image);
                            }
                            TouchArea.addWholeScreen(2);
                        }
                    } else if (mode == 45) {
                        String[] periods = {"\u9031\u9593", "\u6708\u9593", "\u5e74\u9593"};
                        // Income and expense report for the week, month or year page (selected 0
                        // to 2), with arrows on both sides.
                        int[] dim = drawWindow(canvas, 218, 202, localize("\u53ce\u652f\u5831\u544a(") + localize(periods[selected]) + ") " + (selected + 1) + "/3",
                                8, 24, 21, 80, 7);
                        int left = dim[7];
                        int headerY = headerY(dim[4]);
                        canvas.setColor(Graphics.rgb(60, 100, 200));
                        canvas.drawString("\u53ce\u5165", left + 78, headerY);
                        canvas.drawString("\u652f\u51fa", left + 156, headerY);
                        int top = dim[4];
                        long income = 0L;
                        long[][] ledger = game.ledgers[selected];
                        int row = 0;
                        long expense = 0L;
                        // Rows 0..6 show each account and add it to the sums; row 7 shows the sums
                        while (row <= 7) {
                            int rowY = top + 9 + row * 16;
                            String label;
                            long expenseSum;
                            long incomeSum;
                            if (row == 7) {
                                label = "\u5408\u8a08";
                                expenseSum = expense;
                                incomeSum = income;
                            } else {
                                label = GameState.accountNames[row];
                                long rowIncome = ledger[0][row];
                                long rowExpense = ledger[1][row];
                                expenseSum = expense + rowExpense;
                                incomeSum = income + rowIncome;
                                // income and expense hold the running sums between rows. For an
                                // account row they are set to that row's own values just for
                                // drawing, and incomeSum and expenseSum are written back at the
                                // end of the loop. Incomes 10 and 20 draw 10 and 20, and row 7
                                // draws 30.
                                income = rowIncome;
                                expense = rowExpense;
                            }
                            canvas.setColor(Graphics.rgb(60, 100, 200));
                            canvas.drawString(style("10,-40,+1,1"), label, left + 43, rowY, 4);
                            // GameState.accountFlags decides per row whether the income (bit 1)
                            // and expense (bit 2) columns are drawn.
                            if (Bits.has(GameState.accountFlags[row], 1)) {
                                canvas.setColor(Graphics.rgb(30, 30, 230));
                                canvas.drawString(style("10,+20,+1"), formatAmount("\u4e07", income), left + 114, rowY, 4);
                            }
                            if (Bits.has(GameState.accountFlags[row], 2)) {
                                canvas.setColor(Graphics.rgb(230, 30, 30));
                                canvas.drawString(style("10,,+1"), formatAmount("\u4e07", expense), left + 197, rowY, 4);
                            }
                            canvas.setColor(Graphics.rgb(240, 240, 255));
                            canvas.drawLine(left + 24, rowY + 12, dim[5] - 6, rowY + 12);
                            row++;
                            income = incomeSum;
                            expense = expenseSum;
                        }
                        int footerY = footerY(dim[6]);
                        // The research total ledger[0][8] appears only once bit 32 of progress
                        // value 18 is set; visitors, ledger[0][7], are always shown.
                        if (Bits.has(game.progress.values[18], 32)) {
                            canvas.setColor(Graphics.rgb(30, 30, 30));
                            canvas.drawString(style("10,-16,+1"), "\u7814\u7a76", left + 19, footerY);
                            canvas.setColor(Graphics.rgb(30, 30, 230));
                            canvas.drawString(style("10,+14,+1"), String.valueOf(ledger[0][8]), left + 84, footerY, 4);
                        }
                        canvas.setColor(Graphics.rgb(30, 30, 30));
                        canvas.drawString(style("10,+10,+1"), "\u6765\u5ba2", left + 109, footerY);
                        canvas.drawString(style("10,+10,+1"), "\u4eba", left + 184 + 3, footerY);
                        canvas.setColor(Graphics.rgb(30, 30, 230));
                        canvas.drawString(style("10,+10,+1"), String.valueOf(ledger[0][7]), left + 184, footerY, 4);
                    } else if (mode == 44) {
                        // Colony overview: planet level stars, development rate bar, monthly
                        // maintenance on the highlighted row that update opens as mode 48 on
                        // confirm, residents, products, visitors and special developments.
                        int[] dim = drawWindow(canvas, 218, 154, "\u60d1\u661f\u60c5\u5831", 8, 24, 21, 80, 4);
                        int left = dim[7] + 10 - 2;
                        int headerY = headerY(dim[4]);
                        canvas.setColor(Graphics.rgb(30, 30, 30));
                        canvas.drawString(game.progress.names[0], 120.0F, headerY, 2);
                        int levelY = dim[4] + 7;
                        canvas.setColor(Graphics.rgb(60, 100, 200));
                        canvas.drawString(style("10,,+1"), "\u60d1\u661fLv", left, levelY);
                        int starX = dim[5] - 10 - 13;
                        // Ten stars drawn right to left. Star i is lit when i is below progress
                        // value 30, so level 3 lights the three leftmost stars.
                        int star = 9;
                        while (star >= 0) {
                            int lit = 0;
                            if (star < game.progress.values[30]) {
                                lit = 1;
                            }
                            game.uiSprites.draw(canvas, starX, levelY - 1, 36, lit);
                            star--;
                            starX -= 13;
                        }
                        int rateY = levelY + 16;
                        canvas.setColor(Graphics.rgb(60, 100, 200));
                        canvas.drawString(style("10,,+1"), "\u958b\u62d3\u7387", left, rateY);
                        int barX = left + 54;
                        canvas.setColor(Graphics.rgb(255, 128, 0));
                        // A rate of 50 fills 47 px of the 94 px bar.
                        canvas.fillRect(barX + 1, rateY + 6 - 2, game.developmentRate() * 94 / 100, 5.0F);
                        canvas.setColor(Graphics.rgb(0, 0, 0));
                        canvas.fillRect(barX, rateY + 6, 96.0F, 1.0F);
                        canvas.fillRect(barX, rateY + 6 - 2, 1.0F, 5.0F);
                        canvas.fillRect(barX + 96 - 1, rateY + 6 - 2, 1.0F, 5.0F);
                        // Tick marks every 10 percent along the bar.
                        for (int tick = 1; tick < 10; tick++) {
                            canvas.fillRect(tick * 10 * 95 / 100 + barX, rateY + 6 - 1, 1.0F, 3.0F);
                        }
                        canvas.setColor(Graphics.rgb(30, 30, 30));
                        canvas.drawString(String.valueOf(game.developmentRate()) + "%", dim[5] - 10, rateY, 4);
                        int costY = rateY + 16;
                        canvas.setColor(Graphics.rgb(60, 100, 200));
                        canvas.drawString(style("10,,+1"), "\u7dad\u6301\u8cbb", left, costY);
                        canvas.setColor(Graphics.rgb(175, 175, 255));
                        canvas.fillRect(90.0F, costY - 1, 122.0F, 14.0F);
                        canvas.setColor(Graphics.rgb(30, 30, 30));
                        canvas.drawString(style("10,,+1"), StringUtil.replace(localize("<0>/\u6708"), "<0>", formatAmount("\u4e07\u5186", game.maintenanceCost())), 150.0F,
                                costY, 2);
                        game.uiSprites.sprites[0].draw(canvas, 220.0F, costY + 6, game.uiSprites.image);
                        int countY = costY + 16;
                        canvas.setColor(Graphics.rgb(60, 100, 200));
                        canvas.drawString(style("10,,+1"), "\u4f4f\u6c11", left, countY);
                        int residents = 0;
                        // These counts use the same rules as the clear point screen's resident,
                        // product and special counts in prepare.
                        for (int i = 0; i < game.crews.length; i++) {
                            if (game.crews[i].isResident()) {
                                residents++;
                            }
                        }
                        canvas.setColor(Graphics.rgb(30, 30, 30));
                        canvas.drawString(style("10,,+1"), StringUtil.replace(localize("<0>\u4eba"), "<0>", "" + residents), 95.0F, countY, 4);
                        canvas.setColor(Graphics.rgb(60, 100, 200));
                        canvas.drawString(style("10,,+1"), "\u5546\u54c1", 105.0F, countY);
                        int products = 0;
                        for (int i = 0; i < game.items.length; i++) {
                            if (game.unlocked[i] && game.items[i].getType().hasFlag(1)) {
                                products++;
                            }
                        }
                        canvas.setColor(Graphics.rgb(30, 30, 30));
                        canvas.drawString(style("10,,+1"), StringUtil.replace(localize("<0>\u7a2e\u985e"), "<0>", "" + products), dim[5] - 10, countY, 4);
                        countY += 16;
                        canvas.setColor(Graphics.rgb(60, 100, 200));
                        canvas.drawString(style("10,,+1"), "\u6765\u5ba2", left, countY);
                        canvas.setColor(Graphics.rgb(30, 30, 30));
                        canvas.drawString(style("10,,+1"), StringUtil.replace(localize("<0>\u4eba"), "<0>", "" + game.progress.values[29]), 95.0F, countY, 4);
                        canvas.setColor(Graphics.rgb(60, 100, 200));
                        canvas.drawString(style("10,,+1"), "\u7279\u6b8a\u958b\u767a", 105.0F, countY);
                        int specials = 0;
                        for (int i = 0; i < game.items.length; i++) {
                            if (game.unlocked[i] && game.items[i].category == 2) {
                                specials++;
                            }
                        }
                        canvas.setColor(Graphics.rgb(30, 30, 30));
                        canvas.drawString(style("10,,+1"), StringUtil.replace(localize("<0>\u7a2e\u985e"), "<0>", "" + specials), dim[5] - 10, countY, 4);
                        TouchArea.addWholeScreen(2);
                    } else if (mode == 48) {
                        // Maintenance breakdown: seven rows per view with building name, count and
                        // cost, then the totals held in countdown and lastIndex.
                        int[] dim = drawWindow(canvas, 218, 186, "\u7dad\u6301\u8cbb\u306e\u8a73\u7d30", 8, 24, 21, 80, 4);
                        int left = dim[7] + 10;
                        int headerY = headerY(dim[4]);
                        drawScrollBar(canvas, dim, entries.size(), 7, 0, 131072);
                        canvas.setColor(Graphics.rgb(60, 100, 200));
                        canvas.drawString("\u65bd\u8a2d", dim[7] + 10, headerY);
                        canvas.drawString("\u500b\u6570", dim[5] - 70, headerY, 4);
                        canvas.drawString("\u8cbb\u7528", dim[5] - 10, headerY, 4);
                        int y = dim[4] + 7;
                        // Rows past the end of the list are skipped without moving y.
                        for (int row = 0; row < 7; row++) {
                            int index = scrollOffset + row;
                            if (index < entries.size()) {
                                int[] entry = (int[]) entries.elementAt(index);
                                canvas.setColor(Graphics.rgb(30, 30, 30));
                                canvas.drawString(game.buildingTypes[entry[0]].name, left, y);
                                canvas.setColor(Graphics.rgb(30, 30, 30));
                                canvas.drawString(String.valueOf(entry[1]), dim[5] - 70, y, 4);
                                canvas.setColor(Graphics.rgb(30, 30, 30));
                                canvas.drawString(formatAmount("\u4e07", entry[2]), dim[5] - 10, y, 4);
                                y += 16;
                            }
                        }
                        int footerY = footerY(dim[6]);
                        canvas.setColor(Graphics.rgb(0, 0, 0));
                        canvas.drawString("\u5408\u8a08", dim[7] + 10, footerY);
                        canvas.drawString(String.valueOf(countdown), dim[5] - 70, footerY, 4);
                        canvas.drawString(formatAmount("\u4e07", lastIndex), dim[5] - 10, footerY, 4);
                    }
                } else if (GameState.isActive(this)) {
                    // New resident, facility or planet announcement: the event screen frame with
                    // the crew, building or planet picture and a message naming it.
                    String title = "";
                    if (mode == 40) {
                        title = "\u65b0\u3057\u3044\u4f4f\u6c11";
                    } else if (mode == 41) {
                        title = "\u65b0\u3057\u3044\u65bd\u8a2d";
                    } else if (mode == 42) {
                        title = "\u65b0\u3057\u3044\u60d1\u661f";
                    }
                    game.drawTitleFrame(canvas, 200, 170, 0, title);
                    game.drawPanel(canvas, 26, 54, 212, 199);
                    int animIndex = eventSheets[selected];
                    animations[animIndex].sprites[0].draw(canvas, 29.0F, 58.0F, animations[animIndex].image, animFrame);
                    animFrame = (animFrame + 1) % animations[animIndex].sprites[0].frameCount();
                    timer++;
                    int reveal = timer * 3;
                    int clipHeight = reveal >= 49 ? 49 : reveal;
                    if (mode == 40) {
                        int sprite = crewMember.spriteFor(1);
                        game.drawCrew(canvas, 120, 123, sprite, timer % game.crewSprites.sprites[sprite].frameCount(), 3, crewMember);
                        // personality % 3 picks the mood icon: 0 gives 18, 1 gives 15 and 2 gives
                        // 4.
                        int mood = crewMember.personality % 3;
                        int iconId = 18;
                        if (mood == 1) {
                            iconId = 15;
                        } else if (mood == 2) {
                            iconId = 4;
                        }
                        game.mapSprites.draw(canvas, 120.0F, 103.0F, 8, iconId);
                    } else if (mode == 41) {
                        game.buildingSprites.draw(canvas, 100.0F, 112.0F, building.spriteId, GameState.max(building.frame, 0));
                    } else if (mode == 42) {
                        game.planetSprites.draw(canvas, 90.0F, 70.0F, 0, destination.imageId);
                    }
                    canvas.setClip(28.0F, 150.0F, 182.0F, clipHeight);
                    String message = null;
                    if (mode == 40) {
                        message = StringUtil.replace(localize("\u65b0\u305f\u306b<co=3c64c8><0></co>\u3055\u3093\u304c\n\u4f4f\u6c11\u306b\u52a0\u308f\u308a\u307e\u3057\u305f!!"),
                                "<0>", crewMember.name);
                    } else if (mode == 41) {
                        // A build limit of 1 or less uses a different wording.
                        message = game.buildLimits[building.id] <= 1
                                ? StringUtil.replace(localize("\u65b0\u305f\u306b<co=3c64c8><0></co>\u304c\n\u5efa\u7bc9\u51fa\u6765\u308b\u3088\u3046\u306b\u306a\u308a\u307e\u3057\u305f!!"),
                                "<0>", building.name)
                                : StringUtil.replace(localize("<co=3c64c8><0></co>\u304c\n\u5efa\u7bc9\u51fa\u6765\u308b\u3088\u3046\u306b\u306a\u308a\u307e\u3057\u305f!!"),
                                "<0>", building.name);
                    } else if (mode == 42) {
                        message = StringUtil.replace(localize("\u65b0\u305f\u306b<co=3c64c8><0></co>\u304c\n\u63a2\u7d22\u51fa\u6765\u308b\u3088\u3046\u306b\u306a\u308a\u307e\u3057\u305f!!"),
                                "<0>", destination.name);
                    }
                    TextBox.drawText(canvas, message, 28.0F, 150.0F, 182.0F, 49.0F, Graphics.rgb(37, 35, 54), 4,
                            2);
                    canvas.resetClip();
                    if (timer >= 17) {
                        game.uiSprites.sprites[8].draw(canvas, 203.0F, 201.0F, game.uiSprites.image);
                    }
                    TouchArea.addWholeScreen(2);
                }
            } else {
                // Skill window for modes 39 and 47: skill name, description, uses and duration,
                // and the change button.
                int rows = 4;
                Skill skill;
                String title;
                if (mode == 39) {
                    // With no crewMember, unitIds lists skill indices and selected picks one. An
                    // empty list leaves skill null and shows the not-learned text.
                    if (crewMember == null) {
                        title = localize("\u30b9\u30ad\u30eb\u306e\u4e00\u89a7");
                        if (unitIds.length > 1) {
                            rows = 7;
                            title = title + " " + (selected + 1) + "/" + unitIds.length;
                        }
                        if (unitIds.length > 0) {
                            skill = game.skills[unitIds[selected]];
                        } else {
                            skill = null;
                        }
                    } else {
                        title = localize("\u7fd2\u5f97\u30b9\u30ad\u30eb");
                        // A getSkillId() of -1 means no learned skill.
                        if (crewMember.getSkillId() != -1) {
                            skill = game.skills[crewMember.getSkillId()];
                            rows = 4;
                        } else {
                            skill = null;
                            rows = 4;
                        }
                    }
                } else {
                    // Mode 47 pages through the skill books in unitIds; the skill shown is the
                    // book's first skill.
                    title = localize("\u30b9\u30ad\u30eb\u306e\u5909\u66f4");
                    if (unitIds.length > 1) {
                        rows = 7;
                        title = title + " " + (selected + 1) + "/" + unitIds.length;
                    }
                    skill = game.skills[game.items[unitIds[selected]].skills[0]];
                }
                // rows is passed as drawWindow's flags: 4 draws only the panel, 7 adds both
                // arrows.
                int[] dim = drawWindow(canvas, 218, 136, title, 8, 24, 21, 80, rows);
                int left = dim[7] + 10;
                int headerY = headerY(dim[4]);
                canvas.setColor(Graphics.rgb(30, 30, 30));
                if (skill != null) {
                    canvas.drawString(skill.name, 120.0F, headerY, 2);
                }
                int y = dim[4] + 7;
                if (skill == null) {
                    canvas.setColor(Graphics.rgb(30, 30, 30));
                    canvas.drawString("\u30b9\u30ad\u30eb\u3092\u7fd2\u5f97\u3057\u3066\u3044\u307e\u305b\u3093", 120.0F,
                            dim[4] + (dim[6] - dim[4]) / 2 - 6, 2);
                } else {
                    TextBox.drawText(canvas, skill.description, dim[7] + 10, y, dim[5] - dim[7] - 20, 48.0F,
                            Graphics.rgb(30, 30, 30), 4);
                }
                int infoY = y + 48;
                if (skill != null) {
                    canvas.setColor(Graphics.rgb(60, 100, 200));
                    canvas.drawString(style("10,,+1"), "\u4f7f\u7528\u56de\u6570", left, infoY);
                    canvas.setColor(Graphics.rgb(30, 30, 30));
                    // Uses of 0 or less show a symbol instead of a count, and the duration then
                    // shows --.
                    String usesText = skill.uses <= 0 ? "\u221e" : String.valueOf(skill.uses);
                    canvas.drawString(StringUtil.replace(localize("<0> \u56de"), "<0>", usesText), 115.0F, infoY, 4);
                    canvas.setColor(Graphics.rgb(60, 100, 200));
                    canvas.drawString(style("10,,+1"), "\u6301\u7d9a\u6642\u9593", 125.0F, infoY);
                    String durationText = skill.uses <= 0 ? "--" : String.valueOf(skill.duration / 20);
                    canvas.setColor(Graphics.rgb(30, 30, 30));
                    canvas.drawString(StringUtil.replace(localize("<0> \u79d2"), "<0>", durationText), dim[5] - 10, infoY, 4);
                }
                int footerY = footerY(dim[6]);
                // For a crew's own skill, the change button appears only when skill books are
                // unlocked, and it is grey when none is in stock.
                if (mode == 39) {
                    if (crewMember != null) {
                        boolean hasBook = false;
                        boolean hasStock = false;
                        for (int i = 0; i < game.items.length; i++) {
                            if (game.items[i].category == 5 && game.unlocked[i]) {
                                hasBook = true;
                                if (game.itemCounts[i] > 0) {
                                    hasStock = true;
                                }
                            }
                        }
                        if (hasBook) {
                            if (hasStock) {
                                canvas.setColor(Graphics.rgb(0, 0, 0));
                            } else {
                                canvas.setColor(Graphics.rgb(128, 128, 128));
                            }
                            int[] rect = drawButton(canvas, "\u30b9\u30ad\u30eb\u306e\u5909\u66f4", 120, footerY, 2, true, 5, true);
                            TouchArea.add(canvas, 2, rect[0], rect[1], rect[2], rect[3]);
                        }
                    }
                } else {
                    canvas.setColor(Graphics.rgb(0, 0, 0));
                    // Mode 47 footer: count of the current book and the change button.
                    canvas.drawString("\u672c\u306e\u6570", dim[7] + 5, footerY);
                    canvas.setColor(Graphics.rgb(30, 30, 30));
                    canvas.drawString(StringUtil.replace(localize("1 / <0>\u518a"), "<0>", String.valueOf(game.itemCounts[unitIds[selected]])), 115.0F, footerY, 4);
                    canvas.setColor(Graphics.rgb(0, 0, 0));
                    int[] rect = drawButton(canvas, "\u30b9\u30ad\u30eb\u306e\u5909\u66f4", 120, footerY, 2, true, 5, true);
                    TouchArea.add(canvas, 2, rect[0], rect[1], rect[2], rect[3]);
                }
            }
        } else {
            // subStep records how far drawing of the roster got
            subStep = 0;
            String title = "";
            if (mode == 21) {
                title = localize("\u4f4f\u6c11\u306e\u4e00\u89a7");
            } else if (mode == 49) {
                title = localize("\u4f4f\u6c11\u306e\u4e00\u89a7");
            } else if (mode == 33) {
                title = localize("\u968a\u54e1\u306e\u9078\u629e");
            } else if (mode == 31) {
                title = localize("\u52e7\u8a98\u6e08\u307f\u306e\u4f4f\u6c11");
            } else if (mode == 32) {
                title = localize("\u672a\u52e7\u8a98\u306e\u4f4f\u6c11");
            }
            subStep = 1;
            // With an expedition, the frame is 16 taller to make room for the totals line above the
            // footer.
            int height = expedition != null ? 184 : 168;
            subStep = 2;
            // A single tab gets a 4-row frame. Several tabs get 7 rows.
            int rows = memberIndices.length > 1 ? 7 : 4;
            int[] dim = drawWindow(canvas, 218, height, title + " " + (selected + 1) + "/" + memberIndices.length, 8, 24, 21, 80, rows);
            subStep = 3;
            // drawDetail draws the table into the frame just returned.
            drawDetail(canvas, dim);
            subStep = 4;
            // Totals line for party selection: members over capacity, total power and total wage,
            // red when above funds.
            if (expedition != null) {
                int textX = dim[7] + 5;
                int lineY = dim[6] - 21;
                canvas.setColor(Graphics.rgb(128, 184, 255));
                canvas.drawLine(dim[7] + 2, lineY, dim[5] - 3, lineY);
                int textY = lineY + 4;
                int chosen = 0;
                int totalCost = 0;
                // picked runs parallel to unitIds. Entries with the flag set are counted as
                // chosen, and their crew cost is summed.
                for (int i = 0; i < picked.length; i++) {
                    if (picked[i]) {
                        totalCost = game.crews[unitIds[i]].getWage() + totalCost;
                        chosen++;
                    }
                }
                int rightX = dim[5] - 10;
                int power = ArrayStats.selectedPower(unitIds, picked);
                canvas.setColor(Graphics.rgb(60, 100, 200));
                canvas.drawString(style("10,,+1"), "\u8a08", textX, textY);
                canvas.setColor(Graphics.rgb(128, 184, 255));
                if (isJapanese()) {
                    canvas.drawLine(textX + 14, textY - 4, textX + 14, textY - 4 + 18);
                } else {
                    canvas.drawLine(textX + 42, textY - 4, textX + 42, textY - 4 + 18);
                }
                // Totals longer than 7 characters move both columns 6 px left per extra character.
                if (GameState.formatNumber(totalCost).length() > 7) {
                    int overflow = GameState.formatNumber(totalCost).length() - 7;
                    textX -= overflow * 6;
                    rightX -= overflow * 6;
                }
                canvas.setColor(Graphics.rgb(30, 30, 30));
                String countText = StringUtil.replace(StringUtil.replace(localize("<0>/<1>\u4eba"), "<0>", "" + chosen), "<1>",
                        "" + expedition.getCapacity());
                canvas.drawString(style("10,,+1"), countText, (isJapanese() ? 0 : -20) + (textX + 102 - 3), textY, 4);
                canvas.setColor(Graphics.rgb(128, 184, 255));
                canvas.drawLine((isJapanese() ? 0 : -20) + (textX + 102 + 3), textY - 4, (isJapanese() ? 0 : -20) + (textX + 102 + 3), textY - 4 + 18);
                canvas.setColor(Graphics.rgb(30, 30, 30));
                canvas.drawString(style("10,,+1"), String.valueOf(power), (isJapanese() ? 0 : -20) + (rightX - 55), textY, 4);
                canvas.setColor(Graphics.rgb(128, 184, 255));
                canvas.drawLine((isJapanese() ? 0 : -20) + (rightX - 55 + 3 + 1), textY - 4, (isJapanese() ? 0 : -20) + (rightX - 55 + 3 + 1), textY - 4 + 18);
                canvas.setColor(Graphics.rgb(30, 30, 30));
                if (totalCost > game.progress.funds[0]) {
                    canvas.setColor(Graphics.rgb(200, 0, 0));
                }
                canvas.drawString(style("10,,+1"), formatAmount("\u4e07", totalCost), dim[5] - 5, textY, 4);
            }
            subStep = 5;
            // Footer hint chosen by mode, or by the tab layout code in the resident lists.
            int tab = memberIndices[selected];
            subStep = 6;
            int footerY = footerY(dim[6]);
            subStep = 7;
            canvas.setColor(Graphics.rgb(60, 100, 200));
            if (mode == 33) {
                canvas.drawString("\u63a2\u7d22\u968a\u306b\u53c2\u52a0\u3059\u308b\u968a\u54e1\u3092\u9078\u629e\u3057\u307e\u3059",
                        120.0F, footerY, 2);
            } else if (mode == 32) {
                canvas.drawString("\u307e\u3060\u52e7\u8a98\u3092\u3057\u3066\u3044\u306a\u3044\u4f4f\u6c11\u3067\u3059", 120.0F, footerY,
                        2);
            } else if (tab == 0) {
                canvas.drawString("\u30bf\u30c3\u30c1\u3067\u8a73\u7d30\u3092\u898b\u307e\u3059", 120.0F, footerY, 2);
            } else if (tab == 6) {
                canvas.drawString("\u30bf\u30c3\u30c1\u3067\u8a73\u7d30\u3092\u898b\u307e\u3059", 120.0F, footerY, 2);
            } else if (tab == 2) {
                canvas.drawString("\u30bf\u30c3\u30c1\u3067\u8a73\u7d30\u3092\u898b\u307e\u3059", 120.0F, footerY, 2);
            } else if (tab == 3) {
                canvas.drawString("\u30bf\u30c3\u30c1\u3067\u88c5\u5099\u3092\u5909\u66f4\u3057\u307e\u3059", 120.0F, footerY, 2);
            } else if (tab == 4) {
                canvas.drawString("\u30bf\u30c3\u30c1\u3067\u88c5\u5099\u3092\u5909\u66f4\u3057\u307e\u3059", 120.0F, footerY, 2);
            }
            subStep = -1;
        }
    }

    /**
     * Returns value - 16.
     * 
     * @param value Incoming value.
     * @return "value - 16"
     */
    private static int headerY(int value) {
        // Callers pass frame[4], so headings sit 16 px above the panel.
        return value - 16;
    }
    
    /**
     * Sets this menu's content.
     * 
     * @param message Message to display above menu.
     * @param options Choices, separated by tabs.
     */
    private void setMessage(String message, String options) {
        // Resets position and cursor, so the first choice is selected unless the caller changes it
        // afterwards, as createQuestionDefaultNo does.
        baseX = 0;
        baseY = 0;
        cursor = 0;
       
        this.message = message;
        choices = StringUtil.split((options.length() == 0) ? "了解" : options, "\t");
    }
    
    /**
     * Expands the amounts marked with &lt;MANYEN&gt; into yen text and removes the tags.
     * 
     * @param message The message to process.
     * @param options The tab separated options to process.
     * @return The processed message and options.
     */
    private static String[] expandManYen(String message, String options) {
        // Messages without the tag pass through unchanged, options included even when null.
        if (message.indexOf("<MANYEN>") == -1) {
            return new String[]{message, options};
        }
        
        if ((options != null) && (options.length() > 0)) {
            // each marked part of the message names the option whose amount gets expanded
            String[] opts = StringUtil.tokenize(options, "\t", false, false, false);
            String[] msgs = StringUtil.tokenize(message, "<MANYEN>", false, false, false);
            
            // the first part comes before any tag, so it is skipped
            for (int i = 1; i < msgs.length; i++) {
                // search for a "<" followed by a digit or by the end of the part
                int j = 0;
                // j ends one past the first < followed by a digit or by the end of the part. If
                // there is none, j reaches the end and no index is read.
                while (j < msgs[i].length()) {
                    if ((msgs[i].substring(j, j + 1).compareTo("<") == 0)
                            && (((j + 1) >= msgs[i].length())
                            || (Character.isDigit(msgs[i].charAt(j + 1))))) {
                        j++;
                        break;
                    }
                    
                    // we have not found it, so move j further, and keep searching
                    j++;
                }
                
                // now, read in each digit (if any), until we get to a ">"
                String indexText = "";
                while ((j < msgs[i].length()) &&
                        (msgs[i].substring(j, j + 1).compareTo(">") != 0)) {
                    indexText = indexText + msgs[i].substring(j, j + 1);
                    j++;
                }
                
                // if indexText is "", then the number was not there
                if (indexText.length() > 0) {
                    // index must be a valid option position, or opts[index] throws.
                    int index = Integer.parseInt(indexText);
                    String amount = StringUtil.replace(opts[index], ",", "");
                    amount = formatAmount("万円", Integer.parseInt(amount));
                    
                    opts[index] = amount;
                }
            }
            
            // build the options array to a String
            String joinedOptions = "";
            for (int i = 0; i < opts.length; i++) {
                joinedOptions += opts[i];
                if (i != opts.length - 1) {
                    joinedOptions += "\t";
                }
            }
            
            // update options
            options = joinedOptions;
        } else {    // options was not supplied, so the amounts are in the message itself
            // Without options, the digits right after each tag are the amount:
            // <MANYEN>300</MANYEN> becomes the formatted 300 followed by the closing tag, which is
            // removed below.
            String[] msgs = StringUtil.tokenize(message, "<MANYEN>", false, false, false);
            int amount = 0;
            
            // the first part comes before any tag, so it is skipped
            for (int i = 1; i < msgs.length; i++) {
                // read characters up to the next "<"
                String amountText = "";
                int j = 0;
                while ((j < msgs[i].length()) &&
                        (msgs[i].substring(j, j + 1).compareTo("<") != 0)) {
                    amountText = amountText + msgs[i].substring(j, j + 1);
                    j++;
                }
                
                if (amountText.length() > 0) {
                    amount = Integer.parseInt(amountText);
                    
                    msgs[i] = StringUtil.combine(formatAmount("万円", amount), msgs[i].substring(j));
                }
            }
            
            // let's prepare for building a new message
            String joinedMessage = "";
            
            // process the array of strings so we can complete a string
            for (int i = 0; i < msgs.length; i++) {
                joinedMessage += msgs[i];
            }
            
            // update the message
            message = joinedMessage;
        }
        
        // now, return our message and options in an array and leave
        String[] result = new String[2];
        
        // remove the <MANYEN> and </MANYEN> tags
        message = StringUtil.replace(message, "<MANYEN>", "");
        message = StringUtil.replace(message, "</MANYEN>", "");
        
        result[0] = message;
        result[1] = options;
        
        return result;
    }
    
    /**
     * @return 25% of 80 on "Android 3" platforms when isLargeScreen() is false, else 25% of 100.
     */
    private static int getRowHeight() {
        boolean isAndroid3 = IApplication.getProperty("Platform").indexOf("Android 3") != -1;
        boolean largeScreen = IApplication.getInstance().isLargeScreen();
        int scalePercent = (isAndroid3 && !largeScreen) ? 80 : 100;
        
        // Matches drawItems' lineHeight, so update can open a submenu next to the chosen main menu
        // row at row height times cursor.
        return (25 * scalePercent) / 100;
    }

// 汎用色々メニュー。

    private boolean handleUpdate() {
      // Handles the modes update leaves to it and returns the result of the action taken, or true
      // when nothing happened. keepPicked stays false and feeds the mode 33 toggle.
      boolean handled = true;
      boolean keepPicked = false;
      if (mode == 21) {
        // A child that closed with answer 0 also closes this menu. Any other close just
        // drops the child.
        if (pendingForm != null) {
          if (pendingForm.answer == 0) {
            return close();
          }
          pendingForm = null;
        }
        // Wraps at 20 to drive the bobbing page arrows.
        timer = (timer + 1) % 20;
        game.screen.scrollers[1].update();
        scrollCursor(unitIds.length, 6, false);
        // Left and right cycle the tab, and with it the layout code, with wrap-around.
        if (input.isRepeated(KeyInput.LEFT)) {
          selected = (selected - 1 + memberIndices.length) % memberIndices.length;
        } else if (input.isRepeated(KeyInput.RIGHT)) {
          selected = (selected + 1 + memberIndices.length) % memberIndices.length;
        }
        if (input.isPressed(KeyInput.SELECT)) {
          // The tab value is taken from memberIndices. 3 and 4 go to equipment choice, and any
          // other value opens the detail menu.
          int tab = memberIndices[selected];
          // The crew under the cursor, looked up as a resident.
          Resident member = game.findResident(unitIds[cursor]);
          if (tab == 3) {
            handled = chooseEquipment(3, member);
          } else if (tab == 4) {
            handled = chooseEquipment(4, member);
          } else {
            // Opens the info dialog (mode 25) over the same list and keeps it in pendingForm, so
            // its answer is checked next update.
            pendingForm = new CommandMenu(25);
            pendingForm.unitIds = unitIds;
            pendingForm.resident = member;
            handled = open(pendingForm);
          }
        } else if (game.isCommand(3)) {
          handled = close();
        } else if (game.isCommand(41)) {
          // The sort menu (mode 43) gets the same unitIds and picked arrays, so its sort reorders
          // this list in place.
          CommandMenu c = new CommandMenu(43);
          c.unitIds = unitIds;
          c.picked = picked;
          handled = open(c);
        }
      } else if (mode == 49) {
        // Same flow as mode 21, but confirm opens the level-up dialog (mode 50), and the level-up
        // cost is one of the tabs.
        if (pendingForm != null) {
          if (pendingForm.answer == 0) {
            return close();
          }
          pendingForm = null;
        }
        timer = (timer + 1) % 20;
        game.screen.scrollers[1].update();
        scrollCursor(unitIds.length, 6, false);
        if (input.isRepeated(KeyInput.LEFT)) {
          selected = (selected - 1 + memberIndices.length) % memberIndices.length;
        } else if (input.isRepeated(KeyInput.RIGHT)) {
          selected = (selected + 1 + memberIndices.length) % memberIndices.length;
        }
        if (input.isPressed(KeyInput.SELECT)) {
          int tab = memberIndices[selected];
          Resident member = game.findResident(unitIds[cursor]);
          if (tab == 3) {
            handled = chooseEquipment(3, member);
          } else if (tab == 4) {
            handled = chooseEquipment(4, member);
          } else {
            pendingForm = new CommandMenu(50);
            pendingForm.unitIds = unitIds;
            pendingForm.resident = member;
            handled = open(pendingForm);
          }
        } else if (game.isCommand(3)) {
          handled = close();
        } else if (game.isCommand(41)) {
          CommandMenu c = new CommandMenu(43);
          c.unitIds = unitIds;
          c.picked = picked;
          handled = open(c);
        }
      } else if (mode == 25 || mode == 50 || mode == 35) {
        // The crew of the current page.
        Crew member = game.crews[unitIds[selected]];
        if (pendingForm != null) {
          int frame = pendingForm.answer;
          int choice = pendingForm.returnCode;
          pendingForm = null;
          // Only mode 35 acts on a confirmed prompt. In every mode a prompt answered otherwise is
          // just dropped. choice 1 marks the decline prompt made below, so confirming it
          // records 0 and closes without spending.
          if (frame == 0 && mode == 35) {
            if (choice == 1) {
              history.add(expedition.id, 0);
              open(fromText(member.id, member.declineLine, game.progress.names[0]));
              return close();
            }
            int cost = member.recruitCost;
            if (cost > 0) {
              game.spendResearch(cost);
            }
            open(fromText(member.id, member.acceptLine, game.progress.names[0]));
            CommandMenu c = new CommandMenu(40);
            c.crewMember = member;
            open(c);
            game.showEvent(
              109,
              game.progress.names[0] + "\t" + member.name
            );
            history.add(expedition.id, 1);
            member.setState(2);
            game.startPoints[category].recruitCount++;
            answer = 0;
            return close();
          }
        }
        timer = (timer + 1) % Integer.MAX_VALUE;
        game.screen.scrollers[0].update();
        game.screen.scrollers[1].update();
        // Left and right page through the crews of unitIds.
        if (input.isRepeated(KeyInput.LEFT)) {
          selected = (selected - 1 + unitIds.length) % unitIds.length;
        }
        if (input.isRepeated(KeyInput.RIGHT)) {
          selected = (selected + 1) % unitIds.length;
        }
        Crew current = game.crews[unitIds[selected]];
        if (mode == 25) {
          // Mode 25 moves the cursor over its three rows: weapon, armour, skill.
          if (input.isRepeated(KeyInput.UP)) {
            cursor = (cursor - 1 + 3) % 3;
          }
          if (input.isRepeated(KeyInput.DOWN)) {
            cursor = (cursor + 1) % 3;
          }
          Resident resident = game.findResident(current.id);
          // The left label becomes label 42 when the camera is in mode 0 and the crew has a map
          // sprite, matching the follow command handled below.
          if (game.camera.mode == 0 && resident != null && resident.sprite != null) {
            setLabels(GameState.labels[42], GameState.labels[MODE_LAYOUT[mode][1]]);
          } else {
            setLabels(GameState.labels[MODE_LAYOUT[mode][0]], GameState.labels[MODE_LAYOUT[mode][1]]);
          }
        }
        if (input.isPressed(KeyInput.SELECT)) {
          Resident resident = game.findResident(current.id);
          if (mode == 25) {
            if (cursor == 0 || cursor == 1) {
              // slot is the equipment slot to choose: cursor
              // 0 picks 3 and cursor 1 picks 4.
              int slot = -1;
              if (cursor == 0) {
                slot = 3;
              } else if (cursor == 1) {
                slot = 4;
              }
              handled = chooseEquipment(slot, resident);
            } else if (cursor == 2) {
              // Skill window for this crew, with title set to its learned skill when it has one.
              CommandMenu c = new CommandMenu(39);
              c.crewMember = current;
              if (current.getSkillId() != -1) {
                c.title = game.skills[current.getSkillId()];
              }
              handled = open(c);
            }
          } else if (mode == 50) {
            int cost = current.getLevelUpCost();
            // A cost of -1 (max level) does nothing. Otherwise the cost is paid and logged before
            // the level-up screen (mode 27) opens.
            if (cost != -1) {
              if (game.progress.funds[0] < cost) {
                handled = open(createMessage("\u8cc7\u91d1\u304c\u8db3\u308a\u307e\u305b\u3093"));
              } else {
                game.pay(cost);
                game.addLog(1, 4, cost);
                CommandMenu c = new CommandMenu(27);
                c.resident = game.findResident(current.id);
                handled = open(c);
              }
            }
          } else if (mode == 35) {
            int cost = current.recruitCost;
            // Research points are progress value 19. A zero cost asks without naming an amount.
            if (cost > 0 && game.progress.values[19] < cost) {
              handled = open(createMessage("\u7814\u7a76\u30dd\u30a4\u30f3\u30c8\u304c\u8db3\u308a\u307e\u305b\u3093"));
            } else if (cost == 0) {
              String prompt = Lang.translate(
                "<0>\u3092\u52e7\u8a98\u3057\u307e\u3059");
              String suffix = Lang.usesHonorific() ? "\u3055\u3093" : "";
              // Either prompt waits in pendingForm with returnCode -1, so a yes runs the recruit
              // branch at the top.
              pendingForm = createMessage(
                  StringUtil.replace(prompt, "<0>", current.name + suffix),
                  "\u306f\u3044\t\u3044\u3044\u3048"
              );
              handled = open(pendingForm);
            } else {
              String prompt = StringUtil.replace(
                Lang.translate("\u7814\u7a76\uff8e\uff9f\uff72\uff9d\uff84\u3092 <0> \u6e21\u3057\n<1>\u3092\u52e7\u8a98\u3057\u307e\u3059"),
                "<0>",
                String.valueOf(cost)
              );
              String suffix = Lang.usesHonorific() ? "\u3055\u3093" : "";
              pendingForm = createMessage(
                  StringUtil.replace(prompt, "<1>", current.name + suffix),
                  "\u306f\u3044\t\u3044\u3044\u3048"
              );
              handled = open(pendingForm);
            }
          }
        } else if (game.isCommand(42)) {
          if (game.camera.mode == 0) {
            Resident resident = game.findResident(current.id);
            // Follows the crew's map sprite and closes with answer 0.
            if (resident.sprite != null) {
              game.camera.follow(resident.sprite);
              answer = 0;
              handled = close();
            }
          }
        } else if (game.isCommand(3)) {
          if (mode == 35) {
            // Cancel in mode 35 asks to confirm declining instead of closing.
            pendingForm = createMessage("\u4eca\u56de\u306f\u52e7\u8a98\u3057\u307e\u305b\u3093", "\u306f\u3044\t\u3044\u3044\u3048");
            // returnCode 1 marks this prompt as the decline, which is handled above.
            pendingForm.returnCode = 1;
            handled = open(pendingForm);
          } else {
            handled = close();
          }
        }
      } else if (mode == 26) {
        // Mode 26 equipment list, acting on the resident set by chooseEquipment.
        Crew member = resident.getCrew();
        timer = (timer + 1) % Integer.MAX_VALUE;
        game.screen.scrollers[0].update();
        game.screen.scrollers[1].update();
        scrollCursor(unitIds.length, 5, false);
        if (input.isRepeated(KeyInput.LEFT)) {
          selected = (selected - 1 + 7) % 7;
        } else if (input.isRepeated(KeyInput.RIGHT)) {
          selected = (selected + 1 + 7) % 7;
        }
        if (input.isPressed(KeyInput.SELECT)) {
          // Here itemId is the item under the cursor and stock its count. An item
          // the member already wears counts as one more in stock, so
          // choosing it again always unequips it. Example: stock 0 with the item equipped gives 1,
          // the item goes back to stock, and the slot becomes -1.
          int itemId = unitIds[cursor];
          int stock = game.itemCounts[itemId];
          if (category == 3) {
            if (member.weapon == itemId) {
              stock++;
            }
            if (stock > 0) {
              if (member.weapon != -1) {
                game.itemCounts[member.weapon]++;
              }
              if (member.weapon == itemId) {
                member.weapon = -1;
              } else {
                member.weapon = itemId;
                game.itemCounts[itemId]--;
              }
            }
          }
          if (category == 4) {
            if (member.armor == itemId) {
              stock++;
            }
            if (stock > 0) {
              if (member.armor != -1) {
                game.itemCounts[member.armor]++;
              }
              if (member.armor == itemId) {
                member.armor = -1;
              } else {
                member.armor = itemId;
                game.itemCounts[itemId]--;
              }
            }
          }
        } else if (game.isCommand(3)) {
          handled = close();
        }
      } else if (mode == 27) {
        timer = (timer + 1) % Integer.MAX_VALUE;
        Crew member = resident.getCrew();
        if (phase == 0) {
          if (timer >= 4) {
            phase = 1;
            timer = 0;
            statGains = new int[4];
            // Each gain is random(base) + range, where range = min(gap / 5, cap) and base =
            // max((range + 1) / 2, 1), then range - 1 and base + 1 when range > 0. For stamina
            // with a gap of 50, range 10 becomes 9 and base 5 becomes 6, so the gain is random(6)
            // + 9, at least 5. The other stats use cap 4 and a floor of 0.
            int range = GameState.min((member.staminaLimit - member.stamina) / 5, 20);
            int base = GameState.max((range + 1) / 2, 1);
            if (range > 0) {
              range--;
              base++;
            }
            statGains[0] = GameState.max(GameState.random(base) + range, 5);
            range = GameState.min((member.proficiencyLimit - member.proficiency) / 5, 4);
            base = GameState.max((range + 1) / 2, 1);
            if (range > 0) {
              range--;
              base++;
            }
            statGains[1] = GameState.max(GameState.random(base) + range, 0);
            range = GameState.min((member.laborLimit - member.labor) / 5, 4);
            base = GameState.max((range + 1) / 2, 1);
            if (range > 0) {
              range--;
              base++;
            }
            statGains[2] = GameState.max(GameState.random(base) + range, 0);
            range = GameState.min((member.explorationLimit - member.exploration) / 5, 4);
            base = GameState.max((range + 1) / 2, 1);
            if (range > 0) {
              range--;
              base++;
            }
            statGains[3] = GameState.max(GameState.random(base) + range, 0);
            // Keeps the current skill and the skill for the next level, which the level-up screen
            // compares to choose its line.
            countdown = member.getSkillId();
            lastIndex = member.skillForLevel(member.level + 1);
          }
        } else if (phase == 1) {
          // Phase 1 lasts 45 updates.
          if (timer >= 45) {
            phase = 2;
            timer = 0;
          }
        } else if (phase == 2) {
          // Gains are applied once, on the second update of phase 2.
          if (timer == 2) {
            member.level++;
            member.stamina += statGains[0];
            member.proficiency += statGains[1];
            member.labor += statGains[2];
            member.exploration += statGains[3];
          }
          if (timer >= 5 && input.isPressed(KeyInput.SELECT)) {
            handled = close();
          }
        }
      } else if (mode == 20) {
        timer = (timer + 1) % 20;
        game.screen.scrollers[0].update();
        // Four rows per view of the current group.
        scrollCursor(((int[]) entries.elementAt(selected)).length, 4, false);
        int before = selected;
        if (input.isRepeated(KeyInput.RIGHT)) {
          selected = (selected + 1) % entries.size();
        }
        if (input.isRepeated(KeyInput.LEFT)) {
          selected = (selected - 1 + entries.size()) % entries.size();
        }
        // Switching group starts the new one at its top.
        if (selected != before) {
          cursor = 0;
          scrollOffset = 0;
        }
        // Cancel closes only when confirm is not pressed on the same frame.
        if (!input.isPressed(KeyInput.SELECT) && game.isCommand(3)) {
          handled = close();
        }
      } else if (mode == 28) {
        if (pendingForm != null) {
          if (pendingForm.answer == 0) {
            // Purchase confirmed: the item loses its new mark, and its cost is paid and logged.
            int[] itemIds = (int[]) entries.elementAt(selected);
            Item item = game.items[itemIds[cursor]];
            game.newItems[item.id] = false;
            game.pay(item.getCost());
            game.addLog(1, 5, item.getCost());
            // Kinds 3 and 4 go into stock and keep this menu open. Any other kind is stored in
            // stats[20] with stats[21] reset to 0, and this menu closes with answer 0.
            if (item.category != 3 && item.category != 4) {
              game.progress.values[20] = item.id;
              game.progress.values[21] = 0;
              answer = 0;
              // Leaving either way clears the new flags of the entries that viewed marks with 1.
              for (int i = 0; i < viewed.length; i++) {
                if (viewed[i] == 1) {
                  game.newItems[i] = false;
                }
              }
              return close();
            } else {
              // The menu stays open: the count goes up and a result message opens.
              pendingForm = null;
              game.itemCounts[item.id]++;
              return open(createMessage(
                StringUtil.replace(Lang.translate("<0>\u3092\u958b\u767a\u3057\u307e\u3057\u305f"), "<0>", item.name)
              ));
            }
          } else {
            pendingForm = null;
          }
        }
        timer = (timer + 1) % 20;
        game.screen.scrollers[1].update();
        int[] itemIds = (int[]) entries.elementAt(selected);
        if (itemIds.length > 0) {
          scrollCursor(itemIds.length, 5, false);
        }
        // Saves this group's cursor and scroll before a group change and restores the target
        // group's afterwards, so each group keeps its place.
        unitIds[selected] = cursor;
        memberIndices[selected] = scrollOffset;
        if (input.isRepeated(KeyInput.LEFT)) {
          selected = (selected - 1 + entries.size()) % entries.size();
        } else if (input.isRepeated(KeyInput.RIGHT)) {
          selected = (selected + 1 + entries.size()) % entries.size();
        }
        cursor = unitIds[selected];
        scrollOffset = memberIndices[selected];
        if (input.isPressed(KeyInput.SELECT)) {
          int[] currentInfo = (int[]) entries.elementAt(selected);
          // An empty group ignores confirm.
          if (currentInfo.length > 0) {
            Item item = game.items[currentInfo[cursor]];
            if (game.progress.funds[0] < item.getCost()) {
              handled = open(createMessage("\u8cc7\u91d1\u304c\u8db3\u308a\u307e\u305b\u3093"));
            } else {
              pendingForm = createMessage(
                StringUtil.replace(
                  StringUtil.replace(
                    Lang.translate(
                      "<0>\u3092\u652f\u6255\u3044\n<1>\u3092\u958b\u767a\u3057\u307e\u3059"
                    ),
                    "<0>",
                    formatAmount("\u4e07\u5186", item.getCost())
                  ),
                  "<1>",
                  item.name
                ),
                "\u306f\u3044\t\u3044\u3044\u3048"
              );
              handled = open(pendingForm);
            }
          }
        } else if (game.isCommand(3)) {
          for (int i = 0; i < viewed.length; i++) {
            if (viewed[i] == 1) {
              game.newItems[i] = false;
            }
          }
          handled = close();
        }
      } else if (mode == 29) {
        timer = (timer + 1) % Integer.MAX_VALUE;
        game.screen.scrollers[1].update();
        if (input.isPressed(KeyInput.SELECT)) {
          int delay;
          // delay is the slide-in length plus 6. The first confirm jumps the animation to its end,
          // and the next one moves to the next page.
          if (selected == 0) {
            delay = entries.size() * 16;
          } else {
            int[] reward = (int[]) rewardItems
              .elementAt(selected - 1);
            Item item = game.items[reward[0]];
            if (item.category == 2 && item.effects[0][0] == 17) {
              delay = 32;
            } else {
              delay = 16;
            }
          }
          delay += 6;
          if (timer < delay) {
            timer = delay;
          } else {
            // Leaving an item page registers the item if it is not unlocked yet: categories 3 and
            // 4 as equipment, the rest as items.
            if (selected > 0) {
              int[] reward = (int[]) rewardItems
                .elementAt(selected - 1);
              Item item = game.items[reward[0]];
              if (!game.unlocked[item.id]) {
                int kind = game.items[item.id].category;
                if (kind != 4 && kind != 3) {
                  game.registerItem(item.id, true);
                } else {
                  game.registerEquipment(item.id, true);
                }
              }
            }
            selected++;
            timer = 0;
          }
          // After the last page every reward is applied: money is earned and logged, research
          // points added, and item counts raised or items registered.
          if (selected >= rewardItems.size() + 1) {
            for (int i = 0; i < entries.size(); i++) {
              int[] reward = (int[]) entries.elementAt(i);
              if (reward[0] == -1) {
                game.earn(reward[1]);
                game.addLog(0, 1, reward[1]);
              } else if (reward[0] == -2) {
                game.addPoints(reward[1]);
              }
            }
            for (int i = 0; i < rewardItems.size(); i++) {
              int[] reward = (int[]) rewardItems.elementAt(i);
              Item item = game.items[reward[0]];
              int kind = item.category;
              if (kind != 4 && kind != 3) {
                // Category 5 items stack like equipment: the count grows, and they are registered
                // the first time.
                if (kind == 5) {
                  game.itemCounts[item.id] = game.itemCounts[item.id]
                    + reward[1];
                  if (!game.unlocked[item.id]) {
                    game.registerEquipment(item.id, false);
                  }
                } else {
                  game.registerItem(item.id, true);
                }
              } else {
                game.itemCounts[item.id] = game.itemCounts[item.id]
                  + reward[1];
                if (!game.unlocked[item.id]) {
                  game.registerEquipment(item.id, false);
                }
              }
            }
            handled = close();
          }
        }
      } else if (mode == 33) {
        timer = (timer + 1) % 20;
        game.screen.scrollers[1].update();
        scrollCursor(unitIds.length, 6, false);
        if (input.isRepeated(KeyInput.LEFT)) {
          selected = (selected - 1 + memberIndices.length) % memberIndices.length;
        } else if (input.isRepeated(KeyInput.RIGHT)) {
          selected = (selected + 1 + memberIndices.length) % memberIndices.length;
        }
        if (input.isPressed(KeyInput.SELECT)) {
          // Current party cost and size from the picked flags.
          int deployCount = 0;
          int cost = 0;
          for (int i = 0; i < picked.length; i++) {
            if (picked[i]) {
              cost += game.crews[unitIds[i]].getWage();
              deployCount++;
            }
          }
          // The checks run in order: busy, then party full for a new pick, then funds for a new
          // pick.
          if (!game.crews[unitIds[cursor]].isIdle()) {
            String suffix = Lang.usesHonorific() ? "\u3055\u3093" : "";
            handled = open(createMessage(StringUtil.replace(
              "<0>\u306f\n\u73fe\u5728\u4ed6\u306e\u4f5c\u696d\u3092\u3057\u3066\u3044\u307e\u3059",
              "<0>",
              game.crews[unitIds[cursor]].name + suffix
            )));
          } else if (deployCount == expedition.getCapacity() && !picked[cursor]) {
            handled = open(
              createMessage("\u53c2\u52a0\u51fa\u6765\u308b\u6700\u5927\u4eba\u6570\u306b\n\u9054\u3057\u3066\u3044\u307e\u3059")
            );
          } else if (!picked[cursor]
            && game.crews[unitIds[cursor]].getWage() + cost > 0
            && game.progress.funds[0] < game.crews[unitIds[cursor]].getWage()
              + cost) {
            handled = open(createMessage("\u8cc7\u91d1\u304c\u8db3\u308a\u307e\u305b\u3093"));
          } else {
            // As keepPicked stays false, this toggles the pick: an unpicked member
            // becomes picked and a picked one is dropped. The three checks above only guard
            // adding, except the busy check, which comes first and so also blocks dropping a
            // member who is not idle.
            picked[cursor] = !picked[cursor] ? true : keepPicked;
          }
        } else if (game.isCommand(1)) {
          handled = close();
        } else if (game.isCommand(41)) {
          CommandMenu c = new CommandMenu(43);
          c.unitIds = unitIds;
          c.picked = picked;
          handled = open(c);
        }
      } else if (mode == 31 || mode == 32) {
        timer = (timer + 1) % 20;
        game.screen.scrollers[1].update();
        scrollCursor(unitIds.length, 6, false);
        if (input.isRepeated(KeyInput.LEFT)) {
          selected = (selected - 1 + memberIndices.length) % memberIndices.length;
        } else if (input.isRepeated(KeyInput.RIGHT)) {
          selected = (selected + 1 + memberIndices.length) % memberIndices.length;
        }
        if (game.isCommand(3)) {
          handled = close();
        } else if (game.isCommand(41)) {
          CommandMenu c = new CommandMenu(43);
          c.unitIds = unitIds;
          c.picked = picked;
          handled = open(c);
        }
      } else if (mode == 36) {
        // A yes sets the tile's product, -1 stopping it, and closes.
        if (pendingForm != null) {
          if (pendingForm.answer == 0) {
            // unitIds[cursor] may be -1, which the prompt below treats as stopping the work.
            tile.setProductIndex(unitIds[cursor]);
            return close();
          } else {
            pendingForm = null;
          }
        }
        timer = (timer + 1) % 20;
        game.screen.scrollers[0].update();
        scrollCursor(unitIds.length, 5, false);
        if (input.isPressed(KeyInput.SELECT)) {
          String type;
          if (tile.hasFlag(262144)) {
            type = Lang.translate("\u88fd\u54c1");
          } else if (tile.hasFlag(16777216)) {
            type = Lang.translate("\u63a1\u6398");
          } else if (tile.hasFlag(33554432)) {
            type = Lang.translate("\u6750\u6599\u52a0\u5de5");
          } else {
            type = Lang.translate("\u6750\u6599\u7814\u7a76");
          }
          // Tiles with flag 128 only show details, so confirm closes.
          if (tile.hasFlag(128)) {
            handled = close();
          } else {
            if (unitIds[cursor] == -1) {
              pendingForm = createMessage(
                StringUtil
                  .replace(Lang.translate("<0>\u3092\u505c\u6b62\u3057\u307e\u3059"), "<0>", type),
                "\u306f\u3044\t\u3044\u3044\u3048"
              );
            } else {
              Item item = game.items[unitIds[cursor]];
              pendingForm = createMessage(
                StringUtil.replace(
                  StringUtil.replace(
                    Lang.translate("<0>\u306e\n<1>\u3092\u958b\u59cb\u3057\u307e\u3059"),
                    "<0>",
                    item.name
                  ),
                  "<1>",
                  type
                ),
                "\u306f\u3044\t\u3044\u3044\u3048"
              );
            }
            handled = open(pendingForm);
          }
        } else if (game.isCommand(3)) {
          handled = close();
        }
      } else if (mode == 37) {
        if (pendingForm != null) {
          // Start point list: a yes keeps its cursor as the new start point index.
          if (pendingForm.mode == 38) {
            if (pendingForm.answer == 0) {
              countdown = pendingForm.cursor;
            }
          } else if (pendingForm.mode == 33) {
            // Party list: the picked crews become the party, whatever the child answered.
            Vector units = new Vector();
            for (int i = 0; i < pendingForm.unitIds.length; i++) {
              if (pendingForm.picked[i]) {
                units.addElement(
                  new Integer(pendingForm.unitIds[i])
                );
              }
            }
            memberIndices = GameState.toIntArray(units);
          } else if (pendingForm.answer == 0) {
            long startProgress;
            // unitIds[countdown] is the chosen start point. -1 starts from zero progress, -2
            // continues from the progress so far, and any other value indexes game.startPoints.
            long startPoint = unitIds[countdown];
            // Same start progress rules as the setup window: -1 from zero, -2 from current
            // progress, any other value from that start point's percent.
            if (startPoint == -1) {
              startProgress = 0;
            } else if (startPoint == -2) {
              startProgress = expedition.progress;
            } else {
              startProgress = expedition.progressAt(game.startPoints[(int) startPoint].percent);
            }
            // The party is sent to destination, else to tile, else to anchor. If all three are
            // null, nothing is sent, but the menu still closes.
            if (destination != null) {
              game.sendExpedition(destination, memberIndices, startProgress);
            } else if (tile != null) {
              game.sendExpeditionToBuilding(tile.x, tile.y, memberIndices, startProgress);
            } else if (anchor != null) {
              game.sendExpeditionToRegion(anchor[0], anchor[1], memberIndices, startProgress);
            }
            answer = 0;
            return close();
          }
          pendingForm = null;
        }
        // Shows event 120 the first time this setup is used.
        if (!game.isEventShown(
          120
        )) {
          game.showEvent(120, null);
        }
        timer = (timer + 1) % Integer.MAX_VALUE;
        // 開始地点の選択肢は続きから探索できるときだけ出す。
        int startOption = -1;

        // When resumable the options are start point 0, members 1 and depart 2. Otherwise,
        // startOption stays -1 so the cursor never reaches it.
        boolean resumable = expedition.state == 0
          && expedition.progress > 0;
        int departOption;
        int membersOption;
        int optionCount;
        if (resumable) {
          departOption = 2;
          membersOption = 1;
          optionCount = 3;
          startOption = 0;
        } else {
          membersOption = 0;
          optionCount = 2;
          departOption = 1;
        }
        if (input.isRepeated(KeyInput.UP)) {
          cursor = (cursor - 1 + optionCount) % optionCount;
        }
        if (input.isRepeated(KeyInput.DOWN)) {
          cursor = (cursor + 1 + optionCount) % optionCount;
        }
        if (input.isPressed(KeyInput.SELECT)) {
          if (cursor == membersOption) {
            // Party list (mode 33) of every available crew, with the current party pre-picked.
            pendingForm = new CommandMenu(33);
            pendingForm.expedition = expedition;
            Vector units = new Vector();
            for (int i = 0; i < game.crews.length; i++) {
              if (game.crews[i].isAvailable()) {
                units.addElement(new Integer(i));
              }
            }
            pendingForm.unitIds = GameState.toIntArray(units);
            pendingForm.picked = new boolean[pendingForm.unitIds.length];
            for (int i = 0; i < memberIndices.length; i++) {
              int unit = memberIndices[i];
              for (int j = 0; j < pendingForm.picked.length; j++) {
                if (pendingForm.unitIds[j] == unit) {
                  pendingForm.picked[j] = true;
                }
              }
            }
            handled = open(pendingForm);
          } else if (cursor == startOption) {
            // Start point list opened at the current start point; scrollCursor with keys frozen
            // only scrolls it into view.
            pendingForm = new CommandMenu(38);
            pendingForm.expedition = expedition;
            pendingForm.unitIds = unitIds;
            pendingForm.cursor = countdown;
            pendingForm.scrollCursor(pendingForm.unitIds.length, 7, true);
            handled = open(pendingForm);
          } else if (cursor == departOption) {
            int cost = 0;
            for (int i = 0; i < memberIndices.length; i++) {
              cost += game.crews[memberIndices[i]]
                .getWage();
            }
            // The funds check runs before the empty-party check, and it counts wages only. The
            // wages are paid when the party is sent.
            if (cost > 0 && game.progress.funds[0] < cost) {
              handled = open(createMessage("\u8cc7\u91d1\u304c\u8db3\u308a\u307e\u305b\u3093"));
            } else if (memberIndices.length == 0) {
              handled = open(
                createMessage("\u968a\u54e1\u3092\u6700\u4f4e\u4e00\u4eba\u306f\n\u52a0\u3048\u3066\u304f\u3060\u3055\u3044")
              );
            } else {
              pendingForm = createMessage(
                StringUtil.replace(
                  Lang.translate(
                    "<0>\u3092\u652f\u6255\u3044\n\u63a2\u7d22\u968a\u3092\u51fa\u767a\u3055\u305b\u307e\u3059"
                  ),
                  "<0>",
                  formatAmount("\u4e07\u5186", cost)
                ),
                "\u306f\u3044\t\u3044\u3044\u3048"
              );
              handled = open(pendingForm);
            }
          }
        } else if (game.isCommand(43)) {
          // Command 43 empties the party.
          memberIndices = new int[0];
        } else if (game.isCommand(3)) {
          handled = close();
        }
      } else if (mode == 38) {
        timer = (timer + 1) % Integer.MAX_VALUE;
        game.screen.scrollers[0].update();
        scrollCursor(unitIds.length, 7, false);
        // Confirm closes with answer 0, and mode 37 then reads this menu's cursor.
        if (input.isPressed(KeyInput.SELECT)) {
          answer = 0;
          handled = close();
        } else if (game.isCommand(3)) {
          handled = close();
        }
      } else if (mode == 45) {
        timer = (timer + 1) % 20;
        // Left and right cycle the three report periods.
        if (input.isRepeated(KeyInput.LEFT)) {
          selected = (selected - 1 + 3) % 3;
        }
        if (input.isRepeated(KeyInput.RIGHT)) {
          selected = (selected + 1) % 3;
        }
        if (game.isCommand(3)) {
          handled = close();
        }
      } else if (mode == 44) {
        timer = (timer + 1) % 20;
        game.screen.scrollers[0].update();
        if (input.isPressed(KeyInput.SELECT)) {
          // Opens the maintenance breakdown.
          handled = open(new CommandMenu(48));
        } else if (game.isCommand(3)) {
          handled = close();
        }
      } else if (mode == 48) {
        timer = (timer + 1) % 20;
        if (input.isRepeated(KeyInput.UP)) {
          // The offset is clamped to 0 .. entries.size() - 7, where the last seven entries fill
          // the view.
          scrollOffset = GameState.clamp(
            scrollOffset - 1, 0, entries.size() - 7
          );
        } else if (input.isRepeated(KeyInput.DOWN)) {
          scrollOffset = GameState.clamp(
            scrollOffset + 1, 0, entries.size() - 7
          );
        } else if (game.isCommand(3)) {
          handled = close();
        }
      }
      return handled;
    }


	// the upper 16 bits of the key select the value, the lower bits are ignored
	@Override
	public final int getValue(int id, int def) {
		int value;
		// Example: 0x20003 and 0x20000 both read the cursor. Keys other than these three go to the
		// Actor with the low bits cleared.
		switch (id & -0x10000) {			
		case 327680: {
			value = buildTab;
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
		    value = super.getValue(id & -0x10000, def);
		}
		
		return value;
	}
	
	@Override
	public final void paint(Graphics canvas) {
		// Places the 240x240 layout, draws it translated and always resets the translation.
		step = 1;
		int x = baseX;
		int y = baseY;
		// The main view adds the mode's MODE_LAYOUT offset.
		if (board.getView(0) == game.mainView)
			y += MODE_LAYOUT[mode][2];
		// On larger screens, arrow type 2 keeps overlay menus other than 43 in place, arrow type 1
		// on tall screens moves down 40, and anything else centres the layout: a 480x320 screen
		// adds 120 and 40.
		if (Screen.getWidth() > 240 || Screen.getHeight() > 240) {
			int arrowType = board.getView(0).getArrowType();
			if (arrowType == 2 && isSpecialMode() && mode != 43) {
				// stays at the base position
			} else if (arrowType == 1 && Screen.getHeight() > 240) {
				y += 40;
			} else {
				// center the 240x240 layout on larger screens
				x += (Screen.getWidth() - 240) / 2;
				y += (Screen.getHeight() - 240) / 2;
			}
		}
		boolean android3 = IApplication.getProperty("Platform").indexOf("Android 3") != -1;
		boolean tablet = IApplication.getInstance().isLargeScreen();
		// Large-screen devices other than Android 3 lift modes with offset 3 by 3 px.
		if (!android3 && tablet && MODE_LAYOUT[mode][2] == 3) {		
			y -= 3;
		}
		canvas.setTranslate(x, y);
		try {
			// The finally block resets the translation even if drawing throws.
			paintContents(canvas);
		} finally {
			canvas.setTranslate(0, 0);
			// Touch areas are refreshed for half a second after a touch.
			if (lastTouch != 0 && System.currentTimeMillis() - lastTouch < 500) {
				TouchArea.getInstance().refresh();
			}
		}
	}
	public final boolean isSpecialMode() {
		// The seven command row menus drawn by drawItems. paintContents keeps drawing other menus
		// under them, and paint leaves them at their base position when the view's arrow type is
		// 2.
		return mode == 2 || mode == 6 || mode == 16 || mode == 3 || mode == 4 || mode == 43 || mode == 5;
	}

	@Override
	public final boolean handleInput(InputEvent event) {
		// Only mode 17 reacts, turning arrow taps and tab touches into a tab change. It returns
		// false for the events it used and true otherwise.
		boolean letThrough = true;
		int dir = 0;
		Element element = event.element;
		if (mode == 17) {
			switch (element.type) {				
			case 18:
				if (event.action == InputEvent.TAP) {
					// A tapped arrow spawns an effect that moves 10 px left or right with it.
					EffectSprite effect = Screen.spawn(0, element.x, element.y, element.id == 16 ? 2 : 3, element);
					if (element.id == 16) {
						dir = -1;
						effect.dx = -10;
					} else {
						dir = 1;
						effect.dx = 10;
					}
					letThrough = false;
				}
				break;
			case 3: 
				// page tabs carry their index in the lower 16 bits of the id
				if ((element.id & -0x10000) == 0x00050000) {
					if (event.action == InputEvent.PRESS || event.action == InputEvent.RELEASE) {
						// dir is the distance to the touched tab: touching tab 2 from tab 0 gives
						// 2, and the wrap below lands on 2.
						dir = (element.id & 0xFFFF) - buildTab;
					}
					letThrough = false;
					break;
				}
				break;
			}
		}
		if (dir != 0) {			
			int oldPage = buildTab;
			// Wraps in both directions: tab 0 with dir -1 gives 2.
			buildTab = (buildTab + dir + 3) % 3;
			lastRow = (buildLists[buildTab].length + 1) / 2 - 1;
			scrollOffset = 0;
			cursor = 0;
			if (oldPage != buildTab) {
				// The left label depends on whether the new tab's first entry is a building type
				// with flag 4.
				if (cursor < buildLists[buildTab].length && buildLists[buildTab][cursor][0] != -1
						&& game.buildingTypes[buildLists[buildTab][cursor][1]].hasFlag(4))
					setLabels(GameState.labels[0], GameState.labels[MODE_LAYOUT[mode][1]]);
				else {
					setLabels(GameState.labels[MODE_LAYOUT[mode][0]],
							GameState.labels[MODE_LAYOUT[mode][1]]);
				}
			}
			Element tab = Screen.findElement(3, 0x50000 | buildTab);
			if (tab != null)
				Screen.spawn(1, tab.x, tab.y, -1, tab);
		}
		return letThrough;
	}

	@Override
	protected final int[] drawWindow(Graphics canvas, int width, int height, String title, int sideInset, int topInset, int bottomInset, int arrowSpread, int flags) {
		// One frameRect is reused, so each call overwrites the array returned by the one before.
		if (frameRect == null) {
			frameRect = new int[8];
		}
		game.drawTitleFrame(canvas, width, height, 0, title);
		if (GameState.isActive(this)) {
			// Flags: 1 left arrow, 2 right arrow, 4 panel; 7 draws all three.
			if (Bits.has(flags, 1)) {
				// timer % 20 / 5 steps 0 to 3 every 5 frames, pushing the arrows apart and
				// back.
				TouchArea.add(canvas, 1, 120 - arrowSpread - 6 - timer % 20 / 5, (240 - height) / 2 + 7, game.uiSprites.sprites[9], 3, 16);
			}
			if (Bits.has(flags, 2)) {
				TouchArea.add(canvas, 1, timer % 20 / 5 + (arrowSpread + 120 + 3), (240 - height) / 2 + 7, game.uiSprites.sprites[9], 1, 18);
			}
		}
		// Centred on 240x240 below a 16 px title. Width 218 and height 186 give outer top 43, left
		// 11, right 229 and bottom 213, and insets 8, 24 and 21 give a panel from 19 to 221 across
		// and 67 to 192 down.
		frameRect[0] = 120 - height / 2 + 16;
		frameRect[3] = 120 - width / 2;
		frameRect[1] = frameRect[3] + width;
		frameRect[2] = frameRect[0] + height - 16;
		frameRect[7] = frameRect[3] + sideInset;
		frameRect[5] = frameRect[1] - sideInset;
		frameRect[4] = frameRect[0] + topInset;
		frameRect[6] = frameRect[2] - bottomInset;
		if (Bits.has(flags, 4)) {
			game.drawPanel(canvas, frameRect[7], frameRect[4], frameRect[5], frameRect[6]);
		}
		return frameRect;
	}

	@Override
	public final void setValue(int id, int value) {
		// Stores touch values: 0x20000 keys set the cursor, 0x40000 scrollOffset and 0x50000
		// buildTab. Others go to the Actor with the low bits cleared.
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
			buildTab = value;
			break;
		}
		default:
		    super.setValue(id & -0x10000, value);
		}
	}

// 画面描画等のActorクラス

	/** 開始処理 */
	@Override
	public final boolean prepare() {
		// コール元の開始処理
		super.prepare();

		// プログラムの状態初期化
		step = 0;
		game = GameState.getInstance();
		input = KeyInput.getInstance();
		board = Board.getInstance();
		input.reset();

		// No effect is queued until loadSheet queues one.
		pendingEffect = -1;
		animTick = 0;

		Vector contents = new Vector();

		// ヘッダ画像の設定
		int leftLabel = MODE_LAYOUT[mode][0];
		int rightLabel = MODE_LAYOUT[mode][1];
		// Header labels for this mode, taken from MODE_LAYOUT.
		setLabels(GameState.labels[leftLabel], GameState.labels[rightLabel]);

		if (mode == 2) {
			// Main menu rows. The planet row needs at least one building of type 12, and the
			// technology row needs bit 8 of progress value 18.
			rows = null;
			addCommand(9, 1);
			if (game.map.buildings[12].size() > 0) {
				addCommand(13, 1);
			}
			addCommand(10, 1);
			if (Bits.has(game.progress.values[18], 8)) {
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

			// items, developableProducts and developableEquipment must be at least as long as itemCounts.
			for (int i = 0; i < game.itemCounts.length; i++) {
				ItemType type = game.items[i].getType();
				// Group 0 takes developable products and kind 2 items, group 1 weapons and group 2
				// armour.
				if (type.hasFlag(1) && game.developableProducts[i]) {
					lists[0].addElement(new Integer(i));
				} else if (type.kind == 2 && game.developableProducts[i]) {
					lists[0].addElement(new Integer(i));
				} else if (type.kind == 3 && game.developableEquipment[i]) {
					lists[1].addElement(new Integer(i));
				} else if (type.kind == 4 && game.developableEquipment[i]) {
					lists[2].addElement(new Integer(i));
				}
			}

			entries = new Vector();
			for (int i = 0; i < lists.length; i++) {
				entries.addElement(GameState.toIntArray(lists[i]));
			}

			// 空の一覧はコマンドを無効にする
			int[] commandIds = {16, 17, 18};
			for (int i = 0; i < commandIds.length; i++) {
				int command = commandIds[i];

				// Group i matches commandIds[i]. A count of 0 adds the command disabled.
				int enabled = ((int[])entries.elementAt(i)).length == 0 ? 0 : 1;
				addCommand(command, enabled);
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

			// The sort menu sits at the bottom left: six rows of 25 px plus 3.
			baseX = 0;
			// 行の高さは25
			baseY = Screen.getHeight() - (rows.length * 25 + 3);
			// One sort direction per key, all starting at 0 (descending).
			memberIndices = new int[6];
		} else if (mode == 5) {
			addCommand(28, 1);
			addCommand(29, 1);
		} else if (mode == 9) {
			// ポップアップの作成
			dialog = new TextBox();
			boolean japanese = Lang.isJapanese();
			// Japanese text gets a narrower popup with a margin of 6 and the default spacing.
			if (japanese) {
				dialog.setSize(146.0F, 124.0F);
				dialog.setMargin(6);
			} else {
				dialog.setSize(186.0F, 124.0F);
				dialog.setMargin(8);
				dialog.setSpacing(10);
			}
			dialog.setTextColor(Graphics.rgb(30, 30, 30));

			dialog.setText(game.helpPages[selected]);
			dialog.layout();
		} else if (mode == 10) {
			// Mode 10 opens with the saving message and the default single choice, which is shown
			// once phase reaches 2; update saves on the second frame and swaps the message.
			setMessage("ゲームセーブ中", "");
		} else if (mode == 11) {
		} else if (mode == 13) {
			// ステータス情報画面をセット
			long[] data = new long[12];
			// Twelve rows: data holds raw values, statusScores the points.
			statusTexts = new String[12];
			statusScores = new long[12];
			displayScores = new long[12];
			data[0] = game.progress.funds[0];
			data[1] = game.progress.values[19];
			// Planets with status 2 are counted in row 2, and their friendship is summed in row 4.
			for (int i = 0; i < game.planets.length; i++) {
				if (game.planets[i].status == 2) {
					data[2]++;
				}
			}
			data[3] = game.developmentRate();

			for (int i = 0; i < game.planets.length; i++) {
				if (game.planets[i].status == 2) {
					data[4] += game.planets[i].friendship;
				}
			}

			for (int i = 0; i < game.techLevels.length; i++) {
				data[6] += game.techLevels[i];
			}

			for (int i = 0; i < game.crews.length; i++) {
				if (game.crews[i].isResident()) {
					data[7]++;
				}
			}

			for (int i = 0; i < game.items.length; i++) {
				if (game.unlocked[i] && game.items[i].getType().hasFlag(1)) {
					data[8]++;
				}
			}

			for (int i = 0; i < game.items.length; i++) {
				if (game.unlocked[i] && game.items[i].category == 2) {
					data[9]++;
				}
			}

			data[10] = game.progress.values[29];

			// 倍率を乗算
			for (int i = 0; i < data.length; i++) {
				// Points are raw value times multiplier. Funds of 5000 give 5000 here, then 500
				// after the division below, and 3 planets give 30000.
				statusScores[i] = data[i] * SCORE_MULTIPLIERS[i];
			}

			statusScores[0] /= 10L;
			// Row 5 is the subtotal of rows 0 to 4, and row 11 the total of the subtotal and rows
			// 6 to 10; both rows also show the points as their value.
			data[5] = statusScores[5] = statusScores[0] + statusScores[1] + statusScores[2] + statusScores[3] + statusScores[4];
			data[11] = statusScores[11] = data[5] + statusScores[6] + statusScores[7] + statusScores[8] + statusScores[9] + statusScores[10];

			// 項目ごとの表示文字列を設定
			for (int i = 0; i < statusScores.length; i++) {
				// Row 0 shows funds as an amount, count rows show plain numbers, and the rest show
				// formatted numbers.
				if (i == 0) {
					statusTexts[i] = StringUtil.replace(Lang.translate(STATUS_FORMATS[i]), "<0>", formatAmount("万円", data[i]));
				} else if (i == 2) {
					statusTexts[i] = StringUtil.replace(Lang.translate(STATUS_FORMATS[i]), "<0>", "" + data[i]);
				} else if (i == 7) {
					statusTexts[i] = StringUtil.replace(Lang.translate(STATUS_FORMATS[i]), "<0>", "" + data[i]);
				} else if (i == 8) {
					statusTexts[i] = StringUtil.replace(Lang.translate(STATUS_FORMATS[i]), "<0>", "" + data[i]);
				} else if (i == 9) {
					statusTexts[i] = StringUtil.replace(Lang.translate(STATUS_FORMATS[i]), "<0>", "" + data[i]);
				} else if (i == 10) {
					statusTexts[i] = StringUtil.replace(Lang.translate(STATUS_FORMATS[i]), "<0>", "" + data[i]);
				} else {
					statusTexts[i] = StringUtil.replace(Lang.translate(STATUS_FORMATS[i]), "<0>", GameState.formatNumber(data[i]));
				}
			}
		} else if (mode == 7) {
			// 画像用領域の確保
			animations = new SpriteSheet[8];

			// 画像読み込み
			loadSheet(0);
		} else if (mode == 16) {
			addCommand(6, 1);
			addCommand(7, 1);
			addCommand(8, 1);
		} else if (mode == 29) {
			animations = new SpriteSheet[1];
			animations[0] = new SpriteSheet();
			animations[0] = new SpriteSheet("img3.inf", "seb3.inf", null, null, null, null, null);
			animations[0].setResource(ResourceLoader.load(1, 3));

			// One frame counter for the single animation.
			animFrames = new int[1];
		}

		if (mode == 17) {
			Vector[] lists = new Vector[3];
			for (int i = 0; i < lists.length; i++) {
				lists[i] = new Vector();
			}

			// Only owned blueprints with flag 64 are listed, grouped by category; negative
			// categories go to tab 0.
			for (int i = 0; i < game.buildingTypes.length; i++) {
				if (game.blueprintOwned[i]) {
					BuildingType blueprint = game.buildingTypes[i];
					if (blueprint.hasFlag(64)) {
						lists[GameState.max(blueprint.category, 0)].addElement(new Integer(i));
					}
				}
			}

			buildLists = new int[3][][];
			for (int group = 0; group < lists.length; group++) {
				int offset;
				if (group == 0) {
					offset = 1;
				} else {
					offset = 0;
				}
				// Tab 0 reserves one extra slot for the removal entry.
				buildLists[group] = new int[lists[group].size() + offset][];
				for (int i = 0; i < lists[group].size(); i++) {
					int id = (Integer)lists[group].elementAt(i);
					int max = game.buildLimits[id];
					// Types with flag 8 show the remaining count, limit minus built, at least 0.
					if (game.buildingTypes[id].hasFlag(8)) {
						max = GameState.max(max - game.map.buildings[id].size(), 0);
					}
					buildLists[group][i + offset] = new int[]{max, id};
				}
			}

			// Moves tab 0's first building into slot 0 and puts the removal entry {-1} second:
			// buildings A and B give [A, {-1}, B].
			buildLists[0][0] = buildLists[0][1];
			buildLists[0][1] = new int[]{-1};

			buildTab = 0;

			// Event 101 plays the first time the building list opens.
			if (!game.isEventShown(101)) {
				game.showEvent(101, null);
			}
		} else if (mode == 19) {
			// Animated tiles start at a frame equal to their level: level 2 starts at frame 2.
			animTimer = tile.type().level * 100;
			depth = 0;
		} else if (mode == 21) {
			// Openers may pass their own list; otherwise every resident is listed.
			if (unitIds == null) {
				for (int i = 0; i < game.crews.length; i++) {
					if (game.crews[i].isResident()) {
						contents.addElement(new Integer(i));
					}
				}
				unitIds = GameState.toIntArray(contents);
			}

			// Tabs of the resident list: skill, stats, weapon and armour layouts.
			memberIndices = new int[]{0, 2, 3, 4};
		} else if (mode == 49) {
			if (unitIds == null) {
				for (int i = 0; i < game.crews.length; i++) {
					if (game.crews[i].isResident()) {
						contents.addElement(new Integer(i));
					}
				}
				unitIds = GameState.toIntArray(contents);
			}

			// The level-up list puts the cost layout (6) first.
			memberIndices = new int[]{6, 0, 2, 3, 4};
		} else if (mode == 23) {
			// The opener hands the tactics in unitIds.
			if (unitIds == null) {
				unitIds = GameState.toIntArray(contents);
			}
		} else if (mode == 30) {
			for (int i = 0; i < game.planets.length; i++) {
				if (game.planets[i].status != 0) {
					contents.addElement(new Integer(i));
				}
			}
			unitIds = GameState.toIntArray(contents);
			viewed = new int[game.planets.length];

			// 選択位置を初期化する
			cursor = 0;
		} else if (mode == 25 || mode == 50) {
			// The opening resident's crew is preselected; -1 matches no entry.
			int crewId;
			if (resident != null) {
				crewId = resident.crewIndex;
			} else {
				crewId = -1;
			}

			if (unitIds == null) {
				for (int i = 0; i < game.crews.length; i++) {
					// Only crews whose state is marked in Crew.SELECTABLE are paged through.
					if (Crew.SELECTABLE[game.crews[i].state]) {
						if (i == crewId) {
							selected = contents.size();
						}
						contents.addElement(new Integer(i));
					}
				}
				unitIds = GameState.toIntArray(contents);
			}

			// This overrides the selected found while building, and it also covers a
			// unitIds passed in. If the crew is not listed, selected keeps its earlier
			// value.
			for (int i = 0; i < unitIds.length; i++) {
				if (unitIds[i] == crewId) {
					selected = i;
					// 選択位置はスクロールさせない
					return true;
				}
			}
			return true;
		} else if (mode == 26) {
			Crew crew = resident.getCrew();

			// Starts the cursor on the item currently equipped in this slot.
			int equipped = crew.weapon;
			// Category 4 (armour) looks up the crew's armour instead of its weapon.
			if (category == 4) {
				equipped = crew.armor;
			}

			for (int i = 0; i < unitIds.length; i++) {
				if (unitIds[i] == equipped) {
					cursor = i;
					// This keeps the cursor inside the 5-row window
					// scrollOffset..scrollOffset+4. For example, cursor 7 with scrollOffset 0
					// sets it to 3.
					if (cursor >= scrollOffset + 5) {
						scrollOffset = cursor - 4;
					}
					if (cursor < scrollOffset) {
						scrollOffset = cursor;
					}
					// 選択位置が見えるようにスクロールさせる
					return true;
				}
			}
			return true;
		} else if (mode == 27) {
			levelUpSprite = new SpriteSheet();
			levelUpSprite.setResource(ResourceLoader.load(1, 10));
		} else if (mode == 20) {
			// 名簿を生成する
			Vector[] lists = new Vector[2];
			for (int i = 0; i < lists.length; i++) {
				lists[i] = new Vector();
			}

			for (int i = 0; i < game.itemCounts.length; i++) {
				if (game.unlocked[i]) {
					ItemType type = game.items[i].getType();
					if (type.kind == 3) {
						lists[0].addElement(new Integer(i));
					} else if (type.kind == 4) {
						lists[1].addElement(new Integer(i));
					}
				}
			}

			entries = new Vector();
			for (int i = 0; i < lists.length; i++) {
				entries.addElement(GameState.toIntArray(lists[i]));
			}
		} else if (mode == 35) {
			// The recruit dialog pages over just the one crew.
			unitIds = new int[]{crewMember.id};
		} else if (mode == 31) {
			// The recruited and candidate lists start on the research cost layout (1).
			memberIndices = new int[]{1, 0, 2, 3, 4};
		} else if (mode == 32) {
			memberIndices = new int[]{1, 0, 2, 3, 4};
		} else if (mode == 36) {
			// The cursor starts on the current product when it is in the list.
			int product = tile.productIndex();

			// 名簿を生成する
			if (tile.hasFlag(262144)) {
				// 無装備を有効にする
				contents.addElement(new Integer(-1));
				for (int i = 0; i < game.unlocked.length; i++) {
					if (game.unlocked[i] && game.items[i].getType().hasFlag(1)) {
						if (product == i) {
							cursor = contents.size();
						}
						contents.addElement(new Integer(i));
					}
				}
			} else if (tile.hasFlag(128)) {
				BuildingType blueprint = tile.type();
				// Tiles with flag 128 list only the type's first preset.
				contents.addElement(new Integer(blueprint.presets[0]));
			} else if (tile.hasFlag(16777216)) {
				// The base type is the first value of the tile's last history entry, else the
				// type's baseIndex, else 0.
				int baseId = tile.history.size() > 0 ? (int) ((short[]) tile.history.lastElement())[0]
						: tile.type().baseIndex != -1 ? tile.type().baseIndex : 0;
				contents.addElement(new Integer(-1));

				BuildingType blueprint = game.buildingTypes[baseId];
				for (int i = 0; i < blueprint.options.length; i++) {
					int itemId = blueprint.options[i];
					if (game.unlocked[itemId]) {
						if (product == itemId) {
							cursor = contents.size();
						}
						contents.addElement(new Integer(itemId));
					}
				}
				unitIds = GameState.toIntArray(contents);
			} else if (tile.hasFlag(33554432)) {
				// 無装備を有効にする
				contents.addElement(new Integer(-1));
				for (int i = 0; i < game.unlocked.length; i++) {
					if (game.unlocked[i]) {
						Item item = game.items[i];
						if (item.getType().kind == 1 && item.materials.length != 0) {
							if (product == i) {
								cursor = contents.size();
							}
							contents.addElement(new Integer(i));
						}
					}
				}
			}

			// Every branch ends here, so unitIds holds the collected list, empty when no flag
			// branch matched.
			unitIds = GameState.toIntArray(contents);
		} else if (mode == 22) {
			// Only technologies at level 1 or above are listed.
			for (int i = 0; i < game.techLevels.length; i++) {
				if (game.techLevels[i] != 0) {
					contents.addElement(new Integer(i));
				}
			}
			unitIds = GameState.toIntArray(contents);
		} else if (mode == 37) {
			// Later checks win: anchor over tile over destination. At least one of the three must be set,
			// or expedition and slots stay null.
			int[] slots = null;
			if (destination != null) {
				expedition = game.findSite(0, destination.id);
				slots = game.destinationSlots;
			}
			if (tile != null) {
				expedition = game.findSite(2, tile.getId());
				slots = game.tileSlots;
			}
			if (anchor != null) {
				expedition = game.findSite(1, anchor[0], anchor[1]);
				slots = game.pointSlots;
			}
			// コマンドを設定する
			contents.addElement(new Integer(-1));
			// Start options: -1 first, then each discovered child area with an occupant and a
			// recruit state not above 0, then -2 when the expedition is partway. countdown starts
			// on the last option.
			for (int i = 0; i < expedition.children.size(); i++) {
				Area area = (Area)expedition.children.elementAt(i);
				if (area.occupant == -1) continue;
				if (area.recruitState > 0) continue;
				if (!area.discovered) continue;
				contents.addElement(new Integer(area.id));
			}
			if (expedition.progress > 0L && expedition.progress < expedition.getDuration()) {
				contents.addElement(new Integer(-2));
			}

			unitIds = GameState.toIntArray(contents);
			// 選択位置を設定する
			countdown = unitIds.length - 1;

			// 選択アイテムを設定する
			memberIndices = new int[0];
			Vector chosen = new Vector();
			// Preselects the crews whose slot entry is non-zero, up to the capacity.
			for (int i = 0; i < slots.length; i++) {
				if (slots[i] != 0) {
					if (chosen.size() >= expedition.getCapacity()) break;
					chosen.addElement(new Integer(i));
				}
			}

			memberIndices = GameState.toIntArray(chosen);
			return true;
		} else if (mode == 33) {
			// Tabs of the party list: the power layout (5) first.
			memberIndices = new int[]{5, 0, 2, 3, 4};

			// 値の大きい順にソートする
			for (int i = 0; i < unitIds.length - 1; i++) {
				// Bubble sort, highest power first.
				for (int j = unitIds.length - 1; j > i; j--) {
					if (game.crews[unitIds[j]].getPower() > game.crews[unitIds[j - 1]].getPower()) {
						// 配列を入れ替える
						int id = unitIds[j];
						// picked is swapped together with unitIds so each flag stays with
						// its crew. It must be at least as long as unitIds.
						unitIds[j] = unitIds[j - 1];
						unitIds[j - 1] = id;
						boolean flag = picked[j];
						picked[j] = picked[j - 1];
						picked[j - 1] = flag;
					}
				}
			}
		} else if (mode == 23) {
			unitIds = GameState.toIntArray(contents);
		} else if (mode == 39) {
			// Collects each skill held by crews in states 2, 3 or 4 once.
			boolean[] hasSkill = new boolean[game.skills.length];

			// Skills are gathered only without a crewMember. With a crewMember the list stays empty.
			if (crewMember == null) {
				for (int i = 0; i < game.crews.length; i++) {
					Crew crew = game.crews[i];
					int state = crew.state;
					if (state == 2 || state == 3 || state == 4) {
						// -1 means no skill. The boolean array removes duplicates and gives
						// ascending skill order.
						int id = crew.getSkillId();
						if (id != -1) {
							hasSkill[id] = true;
						}
					}
				}
			}

			for (int i = 0; i < hasSkill.length; i++) {
				if (hasSkill[i]) {
					contents.addElement(new Integer(i));
				}
			}

			unitIds = GameState.toIntArray(contents);
		} else if (mode == 28) {
			// entries must already be set, and both arrays get one slot per group.
			unitIds = new int[entries.size()];
			memberIndices = new int[entries.size()];
			viewed = new int[game.items.length];
		} else if (mode == 40 || mode == 41 || mode == 42) {
			// 画像用領域の確保
			animations = new SpriteSheet[8];

			// 画像読み込み
			eventSheets = new int[]{2};
			loadSheet(0);
		} else if (mode == 46) {
			// 画像用領域の確保
			animations = new SpriteSheet[8];

			// 画像読み込み
			eventSheets = new int[]{2};
			loadSheet(0);
		} else if (mode == 47) {
			for (int i = 0; i < game.items.length; i++) {
				// Skill books with at least one in stock.
				if (game.items[i].category == 5 && game.itemCounts[i] > 0) {
					contents.addElement(new Integer(i));
				}
			}
			unitIds = GameState.toIntArray(contents);
		} else if (mode == 48) {
			// Counts buildings with upkeep per type; types with flag 32768 are pooled into type
			// 7's row.
			int[] counts = new int[game.buildingTypes.length];

			for (int i = 0; i < game.buildingTypes.length; i++) {
				if (game.buildingTypes[i] == null) continue;
				if (game.map.buildings[i].size() == 0) continue;
				if (game.buildingTypes[i].upkeep != 0) {
					if (game.buildingTypes[i].hasFlag(32768)) {
						counts[7] += game.map.buildings[i].size();
					} else {
						counts[i] += game.map.buildings[i].size();
					}
				}
			}

			entries = new Vector();
			for (int i = 0; i < counts.length; i++) {
				if (counts[i] != 0) {
					// countdown and lastIndex add to their current values and are not reset here.
					// For example, 3 entries at price 200 add 3 and 600.
					countdown += counts[i];
					lastIndex += game.buildingTypes[i].upkeep * counts[i];
					entries.addElement(new int[]{i, counts[i], game.buildingTypes[i].upkeep * counts[i]});
				}
			}

			// 並び順でソートする
			for (int i = 0; i < entries.size() - 1; i++) {
				// Bubble sort by building order.
				for (int j = entries.size() - 1; j > i; j--) {
					int[] earlier = (int[])entries.elementAt(j - 1);
					int[] later = (int[])entries.elementAt(j);
					if (game.buildingTypes[earlier[0]].order > game.buildingTypes[later[0]].order) {
						// 入れ替える
						entries.setElementAt(later, j - 1);
						entries.setElementAt(earlier, j);
					}
				}
			}
		}

		return true;
	}

/**
 * One form class whose behaviour is chosen by mode. Child menus are kept in pendingForm, and their
 * answer is read back from their answer field on a later update, where -1 means no choice was
 * made.
 */

	@Override
	public final boolean update() throws IOException, InterruptedException {
        super.update();
        this.step = 2;
        Board manager = Board.getInstance();
        this.beforeFirstUpdate = false;
        // Wait a number of frames before handling input.
        if (this.waitFrames > 0) {
            this.board.repaint();
            --this.waitFrames;
            // When waitFrames reaches exactly 0 on this update, input is handled in the same update
            // instead of waiting one more.
            if (this.waitFrames > 0) {
                return true;
            }
        }
        // Holding more than one direction key resets the input.
        int pressed = 0;
        if (this.input.isDown(KeyInput.UP)) {
            ++pressed;
        }
        if (this.input.isDown(KeyInput.DOWN)) {
            ++pressed;
        }
        if (this.input.isDown(KeyInput.LEFT)) {
            ++pressed;
        }
        if (this.input.isDown(KeyInput.RIGHT)) {
            ++pressed;
        }
        if (pressed > 1) {
            this.input.reset();
        }
        this.animTick = (this.animTick + 1) % Integer.MAX_VALUE;
        // pendingEffect holds an effect queued for this update. It plays once and is then cleared.
        if (this.pendingEffect != -1) {
            this.game.playEffect(this.pendingEffect);
        }
        this.pendingEffect = -1;
        // Message modes: left and right pick a choice, confirm stores it as answer and closes the
        // top task, and cancel closes without an answer.
        if (this.mode == 1 || this.mode == 15) {
            if (this.input.isRepeated(KeyInput.RIGHT)) {
                this.cursor = (this.cursor + 1) % this.choices.length;
            } else if (this.input.isRepeated(KeyInput.LEFT)) {
                this.cursor = (this.cursor - 1 + this.choices.length) % this.choices.length;
            } else if (this.input.isPressed(KeyInput.SELECT)) {
                // Confirm is ignored until animTick passes 10, the first ten updates after
                // opening.
                if (this.animTick > 10) {
                    this.answer = this.cursor;
                    manager.closeTop();
                    // Mode 15 with the first choice also dispatches GameState.exitEvent.
                    if (this.mode == 15 && this.answer == 0) {
                        KeyInput.dispatch(GameState.exitEvent);
                    }
                }
            } else if (this.game.isCommand(3)) {
                manager.closeTop();
            }
        } else if (this.mode == 2) {
            // A child that closed without a choice (-1) closes every menu; any other answer just
            // returns here.
            if (this.pendingForm != null) {
                int answer = this.pendingForm.answer;
                this.pendingForm = null;
                if (answer == -1) {
                    return GameState.closeMenus();
                }
            }
            // Each row label opens its own menu; submenus 3, 4, 5 and 6 open beside the chosen
            // row.
            int[] entry = this.trySelectRow(-1);
            if (entry != null) {
                if (entry[0] == 9) {
                    this.open(new CommandMenu(17, 0, 0));
                } else if (entry[0] == 13) {
                    this.open(new CommandMenu(30, 0, 0));
                } else if (entry[0] == 10) {
                    // Submenus start at x 83, the main menu's width, and at the chosen row's y.
                    return this.open(new CommandMenu(3, 83 + this.baseX, getRowHeight() * this.cursor + this.baseY + 1));
                } else if (entry[0] == 15) {
                    // While an item is in development (progress value 20 not -1), an event shows
                    // its progress instead of the menu.
                    if (this.game.progress.values[20] != -1) {
                        Item developing = this.game.items[this.game.progress.values[20]];
                        String text = Lang.translate("<0>\t\u958b\u767a\t<1>");
                        text = StringUtil.replace(StringUtil.replace(text, "<0>", developing.name), "<1>", this.game.developmentProgress() + "");
                        this.game.showEvent(115, text);
                        return false;
                    }
                    this.pendingForm = new CommandMenu(4, 83 + this.baseX, getRowHeight() * this.cursor + this.baseY + 1);
                    return this.open(this.pendingForm);
                } else if (entry[0] == 19) {
                    this.open(new CommandMenu(22));
                } else if (entry[0] == 12) {
                    return this.open(new CommandMenu(5, 83 + this.baseX, getRowHeight() * this.cursor + this.baseY + 1));
                } else if (entry[0] == 0) {
                    return this.open(new CommandMenu(6, 83 + this.baseX, getRowHeight() * this.cursor + this.baseY + 1));
                }
                // The rows handled without return above fall through to GameState.closeMenus after
                // opening their menu.
                return GameState.closeMenus();
            }
            // Command 7 opens the save screen, and command 19 the shortcut form.
            if (this.game.isCommand(7)) {
                return this.open(new CommandMenu(10));
            }
            if (this.game.isCommand(19)) {
                return this.board.open(null, new ShortcutForm());
            }
        } else if (this.mode == 3) {
            // A child answering 0 closes this submenu too.
            if (this.pendingForm != null) {
                if (this.pendingForm.answer == 0) {
                    this.close();
                }
                this.pendingForm = null;
                return false;
            }
            int[] entry = this.trySelectRow(-1);
            if (entry != null) {
                if (entry[0] == 20) {
                    this.open(new CommandMenu(21));
                } else if (entry[0] == 30) {
                    this.open(new CommandMenu(49));
                } else if (entry[0] == 21) {
                    this.open(new CommandMenu(39));
                }
                return GameState.closeMenus();
            }
        } else if (this.mode == 4) {
            // The development list's answer is passed up and this submenu closes.
            if (this.pendingForm != null) {
                this.answer = this.pendingForm.answer;
                return this.close();
            }
            int[] entry = this.trySelectRow(0);
            if (entry != null) {
            	// entry[1] of 0 is a disabled row, one whose group is empty.
            	if (entry[1] == 0) {
                	return this.open(this.createMessage("\u958b\u767a\u51fa\u6765\u308b\u7269\u304c\u3042\u308a\u307e\u305b\u3093"));
    			}
                // Rows 16, 17 and 18 open the development list on groups 0, 1 and 2.
                int kind = 0;
                if (entry[0] == 17) {
                    kind = 1;
                } else if (entry[0] == 18) {
                    kind = 2;
                }
                this.pendingForm = new CommandMenu(28);
                this.pendingForm.entries = this.entries;
                this.pendingForm.selected = kind;
                this.open(this.pendingForm);
            }
        } else if (this.mode == 5) {
            if (this.pendingForm != null) {
                if (this.pendingForm.answer == 0) {
                    this.close();
                }
                this.pendingForm = null;
                return false;
            }
            int[] entry = this.trySelectRow(-1);
            if (entry != null) {
            	if (entry[0] == 28) {
                    this.open(new CommandMenu(44));
    			} else if (entry[0] == 29) {
                    this.open(new CommandMenu(45));
        		}
                return GameState.closeMenus();
            }
        } else if (this.mode == 6) {
            if (this.pendingForm != null) {
                if (this.pendingForm.answer == 0) {
                    // A confirmed child with returnCode 99 dispatches the exit event; any other
                    // confirmed child quits the board.
                    if (this.pendingForm.returnCode == 99) {
                        this.pendingForm = null;
                        KeyInput.dispatch(GameState.exitEvent);
                    } else {
                        return this.board.quit();
                    }
                }
                this.pendingForm = null;
            }
            int[] entry = this.trySelectRow(-1);
            if (entry != null) {
            	if (entry[0] == 1) {
                    this.open(new CommandMenu(10));
    			} else if (entry[0] == 2) {
                    this.open(new CommandMenu(8));
    			} else if (entry[0] == 3) {
                    this.open(new CommandMenu(9));
    			} else if (entry[0] == 4) {
                    this.open(new ExtraForm());
      			} else if (entry[0] == 5) {
                    // Quitting asks with the cursor on the second choice.
                    this.pendingForm = CommandMenu.createQuestionDefaultNo("\u30b2\u30fc\u30e0\u3092\u7d42\u4e86\u3057\u307e\u3059", "\u306f\u3044\t\u3044\u3044\u3048", 1);
                    return this.open(this.pendingForm);
      			}
                return GameState.closeMenus();
            }
            if (this.game.isCommand(19)) {
                return this.board.open(null, new ShortcutForm());
            }
        }
		else if (this.mode == 43) {
            // Sort keys 0 to 5: level, stamina, proficiency, labor, exploration, rating.
            int key = 0;
            int[] entry = this.trySelectRow(-1);
            if (entry != null) {
				if (entry[0] == 23) {
					key = 0;
				} else if (entry[0] == 24) {
					key = 1;
				} else if (entry[0] == 25) {
					key = 2;
				} else if (entry[0] == 26) {
					key = 3;
				} else if (entry[0] == 27) {
					key = 4;
				} else if (entry[0] == 22) {
					key = 5;
				}
				// Bubble sort by the chosen key; choosing the same key again reverses the order.
				for (int i = 0; i < (this.unitIds.length - 1); i++) {
					for (int j = this.unitIds.length - 1; j > i; j--) {
						Crew first = this.game.crews[this.unitIds[j - 1]];
						Crew second = this.game.crews[this.unitIds[j]];
						int firstValue, secondValue;
						if (key == 0) { firstValue = first.level; secondValue = second.level; }
						else if (key == 1) { firstValue = first.getStamina(); secondValue = second.getStamina(); }
						else if (key == 2) { firstValue = first.getProficiency(); secondValue = second.getProficiency(); }
						else if (key == 3) { firstValue = first.getLabor(); secondValue = second.getLabor(); }
						else if (key == 4) { firstValue = first.getExploration(); secondValue = second.getExploration(); }
						else if (key == 5) { firstValue = first.rating(); secondValue = second.rating(); }
						else { firstValue = 0; secondValue = 0; }
						// memberIndices[key] 0 sorts descending and 1 sorts ascending.
						if ((this.memberIndices[key] == 0 && firstValue < secondValue) || (this.memberIndices[key] == 1 && firstValue > secondValue)) {
							int swap = this.unitIds[j - 1];
							this.unitIds[j - 1] = this.unitIds[j];
							this.unitIds[j] = swap;
							// picked, when present, is swapped in step so it stays aligned with
							// unitIds.
							if (this.picked != null) {
								boolean swapFlag = this.picked[j - 1];
								this.picked[j - 1] = this.picked[j];
								this.picked[j] = swapFlag;
							}
						}
					}
				}
				// The chosen key flips its direction for next time, and every other key returns to
				// descending.
				for (int i = 0; i < this.memberIndices.length; i++) {
					if (i == key) this.memberIndices[i] = (this.memberIndices[key] + 1) % 2;
					else this.memberIndices[i] = 0;
				}
                this.board.repaint();
            }
        }
		else if (this.mode == 16) {
            if (this.pendingForm != null) {
                if (this.pendingForm.answer == 0) {
                    return this.close();
                }
                this.pendingForm = null;
            }
            int[] entry = this.trySelectRow(-1);
            if (entry != null) {
            	if (entry[0] == 6) {
                    // Answers: 0 for row 6 at once, 1 for row 7 and 2 for row 8 after their
                    // prompts are confirmed.
                    this.answer = 0;
                    return this.close();
    			}
                if (entry[0] == 7) { // overwrite
                    this.answer = 1;
                    this.pendingForm = CommandMenu.createQuestionDefaultNo("\u4eca\u306e\u30bb\u30fc\u30d6\u30c7\u30fc\u30bf\u306b\n\u4e0a\u66f8\u304d\u3055\u308c\u307e\u3059", "\u306f\u3044\t\u3044\u3044\u3048", 1);
                    return this.open(this.pendingForm);
                }
				if (entry[0] == 8) { // delete
                    this.answer = 2;
                    this.pendingForm = CommandMenu.createQuestionDefaultNo("\u4eca\u306e\u30bb\u30fc\u30d6\u30c7\u30fc\u30bf\u306f\n\u6d88\u3048\u3066\u3057\u307e\u3044\u307e\u3059", "\u306f\u3044\t\u3044\u3044\u3048", 1);
                    return this.open(this.pendingForm);
                }
            }
        }
		else if (this.mode == 0) {
			// Scripted conversation: each script line holds the speaker, the next script and the text pages.
			Crew speaker = this.game.crews[this.personIndex];
            // Advances the text reveal and steps the marker sprite.
            this.dialog.update();
			this.game.uiSprites.sprites[8].step();
            if (speaker.portrait == -1) this.game.uiSprites.sprites[6].step();
			if (this.input.isPressed(KeyInput.SELECT)) {
				// Confirm first completes the page; on a complete page it moves to the next page
				// or script.
				if (this.dialog.isFinished()) {
					++this.lineIndex;
					if (this.lineIndex < this.lines.length) {
						this.dialog.setText(this.lines[this.lineIndex]);
					} else {
						if (this.nextScript == -1) {
                            return this.close();
                        }
						// The next script is parsed as in fromTable, keeping formatArgs.
						String script = GameState.scripts[this.nextScript];
						// formatArgs is formatted into the script before it is split on tabs.
						String[] parts = StringUtil.split(this.formatArgs != null ? StringUtil.format(script, this.formatArgs) : script, "\t");
						int speakerIndex = Integer.parseInt(parts[0]);
						if (speakerIndex == -1) {
							speakerIndex = this.game.progress.values[27];
						}
						this.personIndex = speakerIndex == -1 ? 0 : speakerIndex;
						this.nextScript = Integer.parseInt(parts[1]);
						this.lines = new String[parts.length - 2];
						System.arraycopy(parts, 2, this.lines, 0, parts.length - 2);
						this.lineIndex = 0;
						this.dialog.setText(this.lines[this.lineIndex]);
					}
				} else {
					this.dialog.showAll();
				}
			}
		}
		else if (this.mode == 7) {
            // Input waits for the text reveal to finish (timer 17).
            if (this.timer >= 17) {
				this.game.uiSprites.sprites[8].step();
				if (this.input.isPressed(KeyInput.SELECT)) {
					++this.selected;
					// The form closes after the last entry in eventSheets.
					if (this.selected >= this.eventSheets.length) {
                        return this.close();
                    }
					try {
						// Loads the next entry's sheet; any failure closes the screen.
						this.loadSheet(this.selected);
					}
					catch (Exception e) {
                        return this.close();
                    }
				}
			}
		}
        else if (this.mode == 40 || this.mode == 41 || this.mode == 42) {
			if (this.timer >= 17) {
				this.game.uiSprites.sprites[8].step();
				if (this.input.isPressed(KeyInput.SELECT)) {
                    return this.close();
                }
			}
        }
		else if (this.mode == 46) {
            if (this.timer >= 17) {
                this.game.uiSprites.sprites[8].step();
                if (this.input.isPressed(KeyInput.SELECT)) {
                    return close();
                }
            }
        }
		else if (this.mode == 8) {
            // Settings: up/down picks the entry, left/right changes its value.
			this.timer = (this.timer + 1) % 20;
			// Up and down wrap over the six rows.
			if (this.input.isRepeated(KeyInput.UP)) {
				this.cursor = (this.cursor - 1 + SETTING_LABELS.length) % SETTING_LABELS.length;
			}
			if (this.input.isRepeated(KeyInput.DOWN)) {
				this.cursor = (this.cursor + 1) % SETTING_LABELS.length;
			}
			// With SETTING_INVERTED set, a stored 1 is shown as 0.
			int value = this.getValue(SETTING_KEYS[this.cursor], 0);
			if (SETTING_INVERTED[this.cursor]) {
				value = (value + 1) % 2;
			}
			// Screen rotation is stored as -1 when off.
			if (this.cursor == 5) {
                value = value != -1 ? 1 : 0;
			}
			int newValue = value;
			// Row 1 cannot change while system value 14 is 0, as its grey drawing shows.
			if (this.cursor == 1 && this.game.system.values[14] == 0) {} else {
				if (this.input.isRepeated(KeyInput.LEFT)) newValue = (newValue - 1 + SETTING_VALUE_COUNTS[this.cursor]) % SETTING_VALUE_COUNTS[this.cursor];
				if (this.input.isRepeated(KeyInput.RIGHT)) newValue = (newValue + 1) % SETTING_VALUE_COUNTS[this.cursor];
			}
			if (value != newValue) {
				// Converts back to the stored form: inverted rows flip, and rotation stores -1 or
				// the current rotation.
				if (SETTING_INVERTED[this.cursor]) newValue = (newValue + 1) % 2;
				if (this.cursor == 5) newValue = newValue == 0 ? -1 : Rotation.current();
				this.setValue(SETTING_KEYS[this.cursor], newValue);
			}
			// Leaving saves the system settings; a failed save still closes.
			if (this.game.isCommand(3)) {
				try {
					this.game.saveSystem();
				}
				catch (Exception e) {}
				return this.close();
			}
		}
		else if (this.mode == 9) {
			this.timer = (this.timer + 1) % 20;
			this.animFrame = (this.animFrame + 1) % Integer.MAX_VALUE;
			int previous = this.selected;
			// Confirm and right go to the next page with wrap; a changed page shows its text at
			// once.
			if (this.input.isPressed(KeyInput.SELECT) || this.input.isRepeated(KeyInput.RIGHT)) {
				this.selected = (this.selected + 1) % this.game.helpPages.length;
			}
			if (this.input.isRepeated(KeyInput.LEFT)) {
				this.selected = (this.selected - 1 + this.game.helpPages.length) % this.game.helpPages.length;
			}
			if (previous != this.selected) {
				this.dialog.setText(this.game.helpPages[this.selected]);
				this.dialog.showAll();
			}
			if (this.game.isCommand(3)) {
                return this.close();
            }
		}
		else if (this.mode == 10) {
			// Saves on the frame after opening, then waits for a key.
            if (this.phase == 0) {
                // Phase 0 only advances, so the saving message is drawn at least once before
                // saveGame runs.
                this.phase = 1;
            } else if (this.phase == 1) {
                try {
                    this.game.saveGame();
                    this.message = "\u30b2\u30fc\u30e0\u30bb\u30fc\u30d6\u5b8c\u4e86";
                }
                catch (Exception e) {
                    // On failure the message shows the error together with the save slot.
                    this.message = Lang.translate("\u30bb\u30fc\u30d6\u306b\u5931\u6557\u3057\u307e\u3057\u305f") + "\u3010" + this.game.saveSlot + "\u3011" + e;
                }
                this.phase = 2;
            } else if (this.phase == 2) {
                // Phase 2 closes on a key.
                if (GameState.isAnyKeyPressed(3, KeyInput.SELECT)) {
                    return this.close();
                }
			}
        }
		else if (this.mode == 11) {
            this.timer = (this.timer + 1) % 20;
			if (this.input.isRepeated(KeyInput.LEFT)) {
				this.selected = (this.selected - 1 + this.pageCount) % this.pageCount;
			}
			if (this.input.isRepeated(KeyInput.RIGHT)) {
				this.selected = (this.selected + 1 + this.pageCount) % this.pageCount;
			}
			// Confirm moves to the next page and closes after the last one; left and right wrap.
			if (this.input.isPressed(KeyInput.SELECT)) {
				++this.selected;
				if (this.selected >= this.pageCount) return this.close();
			}
			if (this.game.isCommand(3)) {
                return this.close();
            }
		}
		else if (this.mode == 12) {
            // countdown starts at 0 unless the opener sets it, so this closes on the first update
            // that reaches it.
            if (--this.countdown <= 0) {
                return this.close();
            }
		}
		else if (this.mode == 13) {
			// Counts each score line up to its total, then shows the result.
            if (this.cursor < CLEAR_POINT_PAGE_ENDS[this.selected]) {
                // Counts the row under the cursor up by SCORE_STEPS; reaching the total, or
                // confirm, fills it and moves to the next row.
                this.displayScores[this.cursor] = GameState.min(this.displayScores[this.cursor] + SCORE_STEPS[this.cursor], this.statusScores[this.cursor]);
                if (this.displayScores[this.cursor] >= this.statusScores[this.cursor] || this.input.isPressed(KeyInput.SELECT)) {
                    this.displayScores[this.cursor] = this.statusScores[this.cursor];
                    ++this.cursor;
                }
            } else if (this.input.isPressed(KeyInput.SELECT)) {
                ++this.selected;
                // After page B, residents are flagged in system flags 1, the high score is
                // checked, and the system data is saved.
                if (this.selected >= 2) {
                    for (int i = 0; i < this.game.crews.length; ++i) {
                        if (!this.game.crews[i].isResident()) continue;
                        this.game.system.flags[1][i] = 1;
                    }
                    // Progress value 37 of 0 updates the high score and shows event 153 for a new
                    // record or 154 otherwise; any other value shows two messages instead.
                    if (this.game.progress.values[37] == 0) {
                        int eventId = 154;
						// new high score
                        if (this.game.getHighScore() < this.statusScores[11]) {
                            this.game.setHighScore(this.statusScores[11]);
                            this.game.system.labels[0] = this.game.progress.names[0];
                            eventId = 153;
                        }
                        this.game.showEvent(eventId, this.game.progress.names[0] + "\t" + GameState.formatNumber(this.statusScores[11]));
                    } else {
                        String text = StringUtil.replace(Lang.translate("\u5408\u8a08\u30af\u30ea\u30a2\u30dd\u30a4\u30f3\u30c8\u306f\n<0>P\u3067\u3057\u305f\u3002"), "<0>", GameState.formatNumber(this.statusScores[11]));
                        this.open(this.fromText(0, text, null));
                        this.open(this.fromText(0, "\u304a\u307e\u3051\u30e2\u30fc\u30c9\u3067\u3059\u306e\u3067\u3001\u30cf\u30a4\u30b9\u30b3\u30a2\u306f\u66f4\u65b0\u3055\u308c\u307e\u305b\u3093\u3002", null));
                    }
                    // Saved after the high score and its name are set, so both reach system.sav.
                    this.game.saveSystem();
                    return this.close();
                }
            }
		}
		else if (this.mode == 17) {
			// Building list in two columns; left/right past a column edge switches the category.
            this.board.repaint();
			// Input waits for the three-frame opening.
			if (this.timer >= 3) {
				// maxCursor is the last cell of a full grid: at least 7 and odd, so 9 entries give
				// 8, raised to 9.
				int maxCursor = 7;
				if (this.buildLists[this.buildTab].length - 1 > maxCursor) {
					maxCursor = this.buildLists[this.buildTab].length - 1;
				}
				if (maxCursor % 2 == 0) {
					++maxCursor;
				}
				int pageStep = 0;
				// Up and down move by one row of two cells, within 0..maxCursor.
				if (this.cursor - 2 >= 0 && this.input.isRepeated(KeyInput.UP)) {
					this.cursor -= 2;
				}
				if (this.cursor + 2 <= maxCursor && this.input.isRepeated(KeyInput.DOWN)) {
					this.cursor += 2;
				}
				// Left from the left column and right from the right column change the tab.
				if (this.input.isRepeated(KeyInput.LEFT)) {
					if (this.cursor % 2 == 1) {
						--this.cursor;
					} else {
						pageStep = -1;
					}
				}
				if (this.input.isRepeated(KeyInput.RIGHT)) {
					if (this.cursor % 2 == 0) {
						++this.cursor;
					} else {
						pageStep = 1;
					}
				}
				if (pageStep != 0) {
					this.buildTab = (this.buildTab + pageStep + 3) % 3;
					// lastRow is the last row index. For example, 5 entries make 3 rows, so
					// lastRow is 2.
					this.lastRow = (this.buildLists[this.buildTab].length + 1) / 2 - 1;
					this.scrollOffset = 0;
					this.cursor = 0;
					// Moving left lands on the right column of the new tab's first row.
					if (pageStep == -1) {
						++this.cursor;
					}
				}
				// Four rows per view: row 5 with scrollOffset 0 sets it to 2.
				int row = this.cursor / 2;
				if (row >= this.scrollOffset + 4) {
					this.scrollOffset = row - 3;
				}
				if (row < this.scrollOffset) {
					this.scrollOffset = row;
				}
				if (this.input.isPressed(KeyInput.SELECT)) {
					// Cells past the end of the list do nothing.
					if (this.cursor < this.buildLists[this.buildTab].length) {
						int[] entry = this.buildLists[this.buildTab][this.cursor];
						// The removal entry opens the placement form after a reset.
						if (entry[0] == -1) {
							this.game.placementForm.reset();
                            return this.board.open(this.game.placementForm);
                        }
						BuildingType blueprint = this.game.buildingTypes[entry[1]];
						int cost = blueprint.buildCost;
						// Limited types refuse once the built count reaches the limit; a positive
						// cost above funds also refuses.
						if (blueprint.hasFlag(8) && this.game.buildLimits[blueprint.id] <= this.game.map.buildings[blueprint.id].size()) {
							return this.open(this.createMessage("\u3053\u308c\u4ee5\u4e0a\u5efa\u3066\u3089\u308c\u307e\u305b\u3093\n\u65e2\u5b58\u306e\u5efa\u7269\u3092\u64a4\u53bb\u3057\u3066\u304f\u3060\u3055\u3044"));
                        }
						if (cost > 0 && cost > this.game.progress.funds[0]) {
                            return this.open(this.createMessage("\u8cc7\u91d1\u304c\u8db3\u308a\u307e\u305b\u3093"));
                        }
						// Otherwise the placement form opens for the type, and its first use in
						// form modes 1 and 4 shows a one-time tutorial.
						this.game.placementForm.select(entry[1]);
						this.game.placementForm.step = 0;
						this.board.open(this.game.placementForm);
						if (this.game.placementForm.mode == 1 && !Bits.has(this.game.progress.values[18], 256)) {
							this.open(this.fromText(0, "\u753b\u9762\u3092\u30b9\u30af\u30ed\u30fc\u30eb\u3057\u306a\u304c\u3089\u5efa\u3066\u308b\u5834\u6240\u3092\u9078\u3073\u307e\u3059\u3002\u5efa\u7269\u3092\u30bf\u30c3\u30c1\u3057\u306a\u304c\u3089\u52d5\u304b\u305b\u3070\u7d30\u304b\u3044\u8abf\u6574\u3082\u3067\u304d\u307e\u3059\u3002", ""));
                            this.game.progress.values[18] |= 256;
						} else if (this.game.placementForm.mode == 4 && !Bits.has(this.game.progress.values[18], 512)) {
							this.open(this.fromText(0, "\u3053\u308c\u304b\u3089\u6b69\u9053\u3092\u6577\u304d\u307e\u3059!!<br>\u6577\u304d\u59cb\u3081\u305f\u3044\u5834\u6240\u3092\u30bf\u30c3\u30c1\u3067\u6c7a\u3081\u308b\u3068\u3001\u305d\u306e\u307e\u307e\u30c9\u30e9\u30c3\u30b0\u3067\u6b69\u9053\u3092\u4f38\u3070\u305b\u307e\u3059\u3002", ""));
                            this.game.progress.values[18] |= 512;
						}
						return true;
					}
				}
			}
			if (this.game.isCommand(3)) {
                return this.close();
            }
		}
        else if (this.mode == 19) {
            if (this.pendingForm != null) {
                // Any answer from the child (resident info or expedition setup) closes this
                // window.
                if (this.pendingForm.answer != -1) {
                    return this.close();
                }
                this.pendingForm = null;
            }
            this.timer = (this.timer + 1) % 20;
            if (this.input.isPressed(KeyInput.SELECT)) {
                // Confirming on a tile not connected to the headquarters only closes the form.
                if (!this.game.map.connected[this.tile.y][this.tile.x]) {
                    return this.close();
                }
                // Tiles with flag 32768 open the first resident's info, or a message when nobody
                // lives there.
                if (this.tile.hasFlag(32768)) {
                    if (this.tile.residents.size() == 0) {
                        return this.open(this.createMessage("\u4f4f\u6c11\u304c\u3044\u307e\u305b\u3093"));
                    }
                    this.pendingForm = new CommandMenu(25);
                    this.pendingForm.resident = (Resident)this.tile.residents.firstElement();
                    return this.open(this.pendingForm);
                }
                if (this.tile.hasFlag(1048576)) {
                    if (this.game.expeditions.size() > 0) {
                        return this.open(this.createMessage("\u63a2\u7d22\u968a\u306f\u4e00\u968a\u3060\u3051\u7d44\u7e54\u51fa\u6765\u307e\u3059"));
                    }
                    if (!Bits.has(this.game.progress.values[18], 16)) {
                        return this.open(this.createMessage("\u307e\u3060\u63a2\u7d22\u968a\u306f\u7d44\u7e54\u51fa\u6765\u307e\u305b\u3093"));
                    }
                    if (!this.game.isEventShown(129)) {
                        // The first expedition is sent with the strongest resident.
                        Resident best = null;
                        int i = 0;
                        while (i < this.game.residents.size()) {
                            Resident candidate = (Resident)this.game.residents.elementAt(i);
                            if (best == null || candidate.getStats().total() > best.getStats().total()) {
                                best = candidate;
                            }
                            ++i;
                        }
                        this.game.progress.values[27] = best.crewIndex;
                        this.game.sendExpeditionToBuilding(this.tile.x, this.tile.y, new int[] { best.crewIndex }, 0L);
                        this.game.showEvent(129, this.tile.getSite().id);
                        return this.close();
                    }
                    this.pendingForm = new CommandMenu(37);
                    this.pendingForm.tile = this.tile;
                    return this.open(this.pendingForm);
                }
                // Production tiles open the production menu.
                if (this.tile.hasFlag(50593920)) {
                    CommandMenu next = new CommandMenu(36);
                    next.tile = this.tile;
                    return this.open(next);
                }
                return this.close();
            } else if (this.game.isCommand(3)) {
                return this.close();
            }
        }
		else if (this.mode == 22) {
            // Research: spends research points to raise a level.
            if (this.pendingForm != null) {
                // A yes spends the level cost, raises the level and shows event 114.
                if (this.pendingForm.answer == 0) {
                    int targetIndex = this.unitIds[this.cursor];
                    Technology target = this.game.technologies[targetIndex];
                    this.game.spendResearch(target.levelCosts[this.game.techLevels[targetIndex]]);
                    ++this.game.techLevels[targetIndex];
                    this.game.showEvent(114, target.name + "\t" + this.game.techLevels[targetIndex]);
                }
                this.pendingForm = null;
            }
            this.timer = (this.timer + 1) % 20;
			this.game.uiSprites.sprites[1].step();
			this.scrollCursor(this.unitIds.length, 5, false);
            if (this.input.isPressed(KeyInput.SELECT)) {
                int targetIndex = this.unitIds[this.cursor];
                Technology target = this.game.technologies[targetIndex];
                // At the last level, which equals levelCosts.length, confirm does nothing.
                if (this.game.techLevels[targetIndex] < target.levelCosts.length) {
                    int cost = target.levelCosts[this.game.techLevels[targetIndex]];
                    if (this.game.progress.values[19] < cost) {
                        return this.open(this.createMessage("\u7814\u7a76\u30dd\u30a4\u30f3\u30c8\u304c\u8db3\u308a\u307e\u305b\u3093"));
                    }
                    this.pendingForm = this.createMessage(StringUtil.replace(StringUtil.replace(Lang.translate("\u7814\u7a76\u30dd\u30a4\u30f3\u30c8\u3092 <0> \u4f7f\u3044\u3001\n<1>\u306e\u6280\u8853\u3092\uff9a\uff8d\uff9e\uff99\uff71\uff6f\uff8c\uff9f\u3057\u307e\u3059"), "<0>", String.valueOf(cost)), "<1>", target.name), "\u306f\u3044\t\u3044\u3044\u3048");
                    return this.open(this.pendingForm);
                }
            } else if (this.game.isCommand(3)) {
                return this.close();
            }
        }
		else if (this.mode == 23) {
            this.timer = (this.timer + 1) % 20;
			this.game.uiSprites.sprites[1].step();
			if (this.input.isRepeated(KeyInput.LEFT)) {
				this.selected = (this.selected - 1 + this.unitIds.length) % this.unitIds.length;
			}
			if (this.input.isRepeated(KeyInput.RIGHT)) {
				this.selected = (this.selected + 1) % this.unitIds.length;
			}
			// Confirm and cancel both close.
			if (this.input.isPressed(KeyInput.SELECT)) {
                return this.close();
            }
			if (this.game.isCommand(3)) {
                return this.close();
            }
		}
		else if (this.mode == 24) {
            if (this.pendingForm != null) {
                // Either answer from the setup closes this window.
                if (this.pendingForm.answer == 1 || this.pendingForm.answer == 0) {
                    return this.close();
                }
                this.pendingForm = null;
            }
            this.timer = (this.timer + 1) % 20;
            if (this.input.isPressed(KeyInput.SELECT)) {
                if (this.game.expeditions.size() > 0) {
                    return this.open(this.createMessage("\u63a2\u7d22\u968a\u306f\u4e00\u968a\u3060\u3051\u7d44\u7e54\u51fa\u6765\u307e\u3059"));
                }
                // The expedition target is the tile's region.
                int areaX = this.tile.x / 3;
                int areaY = this.tile.y / 3;
                this.pendingForm = new CommandMenu(37);
                this.pendingForm.anchor = new int[] { areaX, areaY };
                return this.open(this.pendingForm);
            }
            if (this.game.isCommand(3)) return this.close();
        }
		else if (this.mode == 30) {
			if (this.pendingForm != null) {
				if (this.pendingForm.answer == 0) {
					// On a 0 answer, as on cancel, every planet marked 1 in viewed loses
					// its new mark.
					for (int i = 0; i < this.viewed.length; ++i) {
						if (this.viewed[i] == 1) {
							this.game.newPlanets[i] = false;
						}
					}
                    return this.close();
                }
				this.pendingForm = null;
			}
			this.timer = (this.timer + 1) % 20;
			if (this.input.isRepeated(KeyInput.LEFT)) {
				this.selected = (this.selected - 1 + this.unitIds.length) % this.unitIds.length;
			}
			if (this.input.isRepeated(KeyInput.RIGHT)) {
				this.selected = (this.selected + 1) % this.unitIds.length;
			}
			if (this.input.isRepeated(KeyInput.UP)) {
				this.cursor = (this.cursor - 1 + 2) % 2;
			}
			if (this.input.isRepeated(KeyInput.DOWN)) {
				this.cursor = (this.cursor + 1) % 2;
			}
			if (this.input.isPressed(KeyInput.SELECT)) {
				Planet destination = this.game.planets[this.unitIds[this.selected]];
				// Column 0 on a status 2 destination recruits. Column 1, or a status 1 destination,
				// sends an expedition. Other combinations do nothing.
				if (this.cursor == 0 && destination.status == 2) {
					Area site = this.game.findSite(Area.PLANET, destination.id);
					Vector<Integer> occupants = new Vector<Integer>();
					int i = 0;
					while (i < site.children.size()) {
						Area member;
						// Only members with a person, state 0 and discovered are offered.
						if ((member = (Area)site.children.elementAt(i)).occupant != -1 && member.recruitState == 0 && member.discovered) {
							occupants.addElement(new Integer(member.occupant));
						}
						++i;
					}
					if (occupants.size() == 0) {
                        return this.open(this.createMessage("\u672a\u52e7\u8a98\u306e\u4eba\u306f\u3044\u307e\u305b\u3093"));
                    }
					// Candidate list (mode 32) of the occupants found.
					CommandMenu next = new CommandMenu(32);
					next.destination = destination;
					next.unitIds = GameState.toIntArray(occupants);
                    return this.open(next);
				} else if (this.cursor == 1 || destination.status == 1) {
					// One expedition at a time, and a building of type 12 is required.
					if (this.game.expeditions.size() > 0) {
                        return this.open(this.createMessage("\u63a2\u7d22\u968a\u306f\u4e00\u968a\u3060\u3051\u7d44\u7e54\u51fa\u6765\u307e\u3059"));
                    }
					if (this.game.map.buildings[12].size() == 0) {
                        return this.open(this.createMessage(StringUtil.replace("<0>\u304c\u5fc5\u8981\u3067\u3059", "<0>", this.game.buildingTypes[12].name)));
                    }
					this.pendingForm = new CommandMenu(37);
					this.pendingForm.destination = destination;
                    return this.open(this.pendingForm);
				}
			} else if (this.game.isCommand(3)) {
				for (int i = 0; i < this.viewed.length; ++i) {
					if (this.viewed[i] != 1) continue;
					this.game.newPlanets[i] = false;
				}
                return this.close();
            }
		}
		else if (this.mode == 39) {
			if (this.pendingForm != null) {
				if (this.pendingForm.answer == 0) {
					return this.close();
				}
				this.pendingForm = null;
			}
			this.timer = (this.timer + 1) % 20;
			this.game.uiSprites.sprites[1].step();
			if (this.unitIds.length > 0) {
				if (this.input.isRepeated(KeyInput.LEFT)) {
					this.selected = (this.selected - 1 + this.unitIds.length) % this.unitIds.length;
				}
				if (this.input.isRepeated(KeyInput.RIGHT)) {
					this.selected = (this.selected + 1) % this.unitIds.length;
				}
			}
			if (this.input.isPressed(KeyInput.SELECT)) {
				// Confirm acts only for a crew's own skill and only when skill books are unlocked.
				if (this.crewMember != null) {
					// Skill books are items of category 5.
					boolean available = false;
					boolean owned = false;
					int i = 0;
					while (i < this.game.items.length) {
						if (this.game.items[i].category == 5 && this.game.unlocked[i]) {
							owned = true;
                            if (this.game.itemCounts[i] > 0) {
                                available = true;
                            }
						}
						++i;
					}
					if (owned) {
						if (available) {
							this.pendingForm = new CommandMenu(47);
							this.pendingForm.crewMember = this.crewMember;
                            return this.open(this.pendingForm);
						} else {
                            return this.open(this.createMessage("\u30b9\u30ad\u30eb\u306e\u672c\u304c\u3042\u308a\u307e\u305b\u3093"));
                        }
                    }
                }
            } else if (this.game.isCommand(3)) {
                return this.close();
            }
        }
		else if (this.mode == 47) {
            // Learning a skill from a skill book.
			if (this.pendingForm != null) {
				if (this.pendingForm.answer == 0) {
					// A yes uses one book, sets the crew's learned skill and skill level, records
					// the crew in progress value 27 and shows event 178.
					Item book = this.game.items[this.unitIds[this.selected]];
					--this.game.itemCounts[book.id];
					this.crewMember.learnedSkill = book.skills[0];
					this.crewMember.skillLevel = this.crewMember.level;
					this.game.progress.values[27] = this.crewMember.id;
					this.game.showEvent(178, this.game.skills[book.skills[0]].name);
					this.answer = 0;
                    return this.close();
				}
				this.pendingForm = null;
			}
			this.timer = (this.timer + 1) % 20;
			this.game.uiSprites.sprites[1].step();
			if (this.input.isRepeated(KeyInput.LEFT)) {
				this.selected = (this.selected - 1 + this.unitIds.length) % this.unitIds.length;
			}
			if (this.input.isRepeated(KeyInput.RIGHT)) {
				this.selected = (this.selected + 1) % this.unitIds.length;
			}
			if (this.input.isPressed(KeyInput.SELECT)) {
				Item book = this.game.items[this.unitIds[this.selected]];
                String text = this.game.skills[book.skills[0]].name;
				text = StringUtil.replace(StringUtil.replace(Lang.translate("<0>\u3092\u4f7f\u3044\u3001\n<1>\u3092\u7fd2\u5f97\u3057\u307e\u3059"), "<0>", book.name), "<1>", text);
				this.pendingForm = this.createMessage(text, "\u306f\u3044\t\u3044\u3044\u3048");
				return this.open(this.pendingForm);
			}
			if (this.game.isCommand(3)) {
                return this.close();
                }
		}
		// Modes handled above that did not return also reach handleUpdate; it has no branch for
		// them and returns true.
		return this.handleUpdate();
	}

	@Override
	public final boolean draw() {
		return super.draw();
	}

	@Override
	public final boolean release() {
		// Frees every loaded animation sheet and the level-up sprite.
		super.release();
		if (this.animations != null) {
			int i = this.animations.length - 1;
			while (i >= 0) {
				if (this.animations[i] != null) {
					this.animations[i].release();
				}
				this.animations[i] = null;
				--i;
			}
			this.animations = null;
		}
		if (this.levelUpSprite != null) {
			this.levelUpSprite.release();
			this.levelUpSprite = null;
		}
		return true;
	}

	@Override
	public final String toString() {
		// Mode and the step markers, for diagnostics.
		return "SubForm:" + this.mode + "," + this.step + "," + this.subStep;
	}
}
