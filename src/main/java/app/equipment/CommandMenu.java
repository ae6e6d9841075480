package app.equipment;

import core.GameState;
import entity.Explorer;
import java.util.Vector;

import kairo.android.ui.IApplication;
import kairo.android.ui.Image;
import kairo.android.ui.KeyInput;
import kairo.android.ui.TextStyle;
import kairo.android.util.Lang;
import kairo.android.util.StringUtil;

/**
 * メニュー及びメッセージウィンドウ
 */
public final class CommandMenu extends Actor {
    private static final int[][] ICON_TABLE =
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
     * ITEM_PRICES and ITEM_LIMITS are parallel, 12 entries each.
     */
    private static final int[] ITEM_PRICES =
        {
            100, 100, 500, 500, 100, 1000000,
            400, 500,
            200, 200, 200,
            1000000
        };
    private static final int[] ITEM_LIMITS =
        {
            1, 10, 10000, 800, 50, 1,
            5000, 1000,
            1000, 1000, 10,
            1
        };
    /**
     * <0> is the placeholder for the value. The list has 12 entries, as ROW_SPANS does.
     */
    private static final String[] STATUS_FORMATS =
        {
            "最終資金  <0>","研究ﾎﾟｲﾝﾄ <0>","交流惑星  <0>個",
            "開拓達成  <0>% ","親交度    <0>","小計 <0>P",
            "技術      <0>","住民      <0>人","商品      <0>種",
            "特殊開発  <0>回","来客      <0>人","合計 <0>P !!"
        };
    private static final int[] CURSOR_SIZES = {6,12};
    private static final int[] ROW_SPANS =
        {2,1,1,1,1,1,1,1,1,1,2,1};
    /**
     * The six settings arrays below are parallel by index. Entries 2 and 3 have no option strings.
     */
    private static String[] CATEGORY_NAMES =
        {"画面","ｽﾋﾟｰﾄﾞ","BGM","効果音","通貨単位","画面回転"};
    private static String[][] OPTION_PAIRS = {{"描画優先","速度優先"},{"高速","普通"},new String[0],new String[0],{"円","ドル"},{"自動","固定"}};
    /**
     * Each id carries the setting number in the upper 16 bits, e.g. 6<<16 = 393216.
     */
    private static int[] optionIds = {6<<16,7<<16,8<<16,9<<16,10<<16,11<<16};
    private static boolean[] FLAG_DEFAULTS = {true,true,false,false,false,false};
    private static int[] LEVEL_CODES = {2,2,6,6,2,2};
    private GameState game;
    private KeyInput input;
    private Window window;
    private int step;
    private int subStep;
    private int selected;
    private int scrollOffset;
    private int analogCountdown;
    private int timer;
    private int itemCount;
    private kairo.android.ui.TextBox dialog;
    private int[][] frames;
    private String[] messages;
    private int messageIndex;
    private String title;
    private int pageCount;
    private int[][][] layouts;
    private int[] settingValues;
    private String[] lines;
    private int lineIndex;
    private int lineCount;
    private int lineWait;
    private CommandMenu subMenu;
    private String keyPrefix;
    private int nextScript;
    private int[] choices;
    private entity.Planet planet;
    private int[] costs;
    private int[] amounts;
    private boolean[] enabled;
    private int[] itemIds;
    private int[] counts;
    private String[] names;
    private int listSize;
    private Image[] images;
    private Image image;
    private int imageIndex;
    private int[] scores;
    private int scoreCount;
    private String[] scoreNames;
    private long[] scoreValues;
    private long[] scoreTimes;
    public int selectedId;
    public int itemIndex;
    public model.Event event;
    public model.EventTable eventTable;
    public Explorer explorer;
    public entity.Building building;
    public entity.Resident resident;
    public model.Scenario scenario;
    public entity.Product product;
    public entity.Weapon weapon;
    public int[] params;
    public Vector entries;
    public Vector results;
    public int targetId;
    public int index;
    public long time;
    private int scrollOffset2=0;
    private int depth=0;
    public int returnCode=-1;
    public int pendingFrame=-1;
    private boolean dirty;
    public int mode;
    private int cursor;
    private int baseX;
    private int baseY;

    public CommandMenu()
    {
        super(4);
        dirty=true;
    }

    public CommandMenu(int menuType)
    {
        super(4);
        this.mode = menuType;
        cursor=0;
        dirty=true;
    }

    public CommandMenu(int menuType, int x, int y)
    {
        super(4);
        this.mode = menuType;
        this.baseX = x;
        this.baseY = y;
        cursor=0;
        dirty=true;
    }

    public static CommandMenu withY(int index)
    {
        CommandMenu form=new CommandMenu(12);
        form.index=index;
        return form;
    }

    /**
     * The table string is tab-separated: item index, next script, then one or more dialog lines.
     * With fewer than three tokens, lines is empty and setText at index 0 throws.
     */
    public static CommandMenu fromTable(int tableId, String key)
    {
        GameState state=GameState.getInstance();
        String[] parts=expandManYen(GameState.strings[tableId],key);
        String text=parts[0];
        String newKey=parts[1];
        String[] tokens=StringUtil.split(newKey!=null? StringUtil.merge(text,newKey) : text,"\t");
        int value=Integer.parseInt(tokens[0]);
        // An index of -1 falls back to status value 27. If that is also -1, index 0 is used.
        if (value==-1) value=state.status.values[27];
        int item = value==-1? 0 : value;
        CommandMenu form=new CommandMenu();
        form.keyPrefix=newKey;
        form.mode=0;
        form.baseX=0;
        form.baseY=0;
        form.cursor=0;
        form.itemIndex=item;
        form.nextScript=Integer.parseInt(tokens[1]);
        form.lines=new String[tokens.length-2];
        System.arraycopy(tokens,2,form.lines,0,tokens.length-2);
        form.lineIndex=0;
        form.dialog = new kairo.android.ui.TextBox();
        form.dialog.setSize(172.0F, 60.0F);
        form.dialog.setInterval(3000);
        form.dialog.setTextColor(kairo.android.ui.Graphics.rgb(0x25,0x23,0x36));
        form.dialog.setMaxLines(4);
        form.dialog.setText(form.lines[form.lineIndex]);
        return form;
    }

    /**
     * Unlike fromTable, every tab-separated token here is a dialog line and nextScript is -1. At
     * least one line must result for setText.
     */
    public static CommandMenu fromText(int index, String formatText, String key)
    {
        String[] parts=expandManYen(formatText,key);
        String text=parts[0];
        String newKey=parts[1];
        String merged = newKey!=null? StringUtil.merge(text,newKey) : text;
        CommandMenu form=new CommandMenu();
        form.keyPrefix=newKey;
        form.mode=0;
        form.baseX=0;
        form.baseY=0;
        form.cursor=0;
        form.itemIndex=index;
        form.nextScript=-1;
        form.lines=StringUtil.split(merged,"\t");
        form.lineIndex=0;
        form.dialog = new kairo.android.ui.TextBox();
        form.dialog.setSize(172.0F, 60.0F);
        form.dialog.setInterval(3000);
        form.dialog.setTextColor(kairo.android.ui.Graphics.rgb(0x25,0x23,0x36));
        form.dialog.setMaxLines(4);
        form.dialog.setText(form.lines[form.lineIndex]);
        return form;
    }

    private static CommandMenu fromNamed(String key, String formatText, int limit)
    {
        CommandMenu form=CommandMenu.createWithText(key,formatText);
        form.cursor=1;
        return form;
    }

    /**
     * Moves the cursor with wrap-around and then scrolls so it stays in view. The listSize>0 guard
     * keeps the modulo off a zero divisor. When mode is true, keys are ignored but the scroll
     * window is still corrected.
     */
    private void scrollCursor(int listSize,int visibleRows,boolean mode)
    {
        if (listSize>0)
        {
            if (!mode)
            {
                // Adding listSize before the modulo keeps the result non-negative. With 5 items,
                // cursor 0 stepping back becomes 4, and 4 stepping forward becomes 0.
                if (input.isPressed(131072))
                    cursor=(cursor-1+listSize)%listSize;
                else
                if (input.isPressed(524288))
                    cursor=(cursor+1)%listSize;
            }
            // Keeps the cursor inside rows scrollOffset to scrollOffset+visibleRows-1. With 4
            // visible rows and the cursor at 6, scrollOffset becomes 3.
            if (cursor>= scrollOffset+visibleRows)
                scrollOffset =cursor-(visibleRows-1);
            if (cursor< scrollOffset)
                scrollOffset =cursor;
        }
    }

    private void drawItems(kairo.android.ui.Graphics g, int style)
    {
        int android3 = IApplication.getProperty("Platform").indexOf("Android 3")!=-1? 1:0;
        boolean largeScreen = IApplication.getInstance().isLargeScreen();
        int scale;
        // On Android 3 with a small screen, rows shrink to 80 percent. lineHeight is then 20
        // instead of 25, and a 4-row box is 4*20+3 = 83 high.
        if (android3==1 && !largeScreen)
            scale = 80;
        else
            scale = 100;
        int lineHeight = scale * 25 / 100;
        int boxHeight = frames.length*lineHeight+3;
        // style must be 0, 1 or 2; any other value overruns this width table.
        int boxWidth = (new int[] {83,75,42})[style];
        int x;
        // If the translated box would pass the right or bottom screen edge, it is shifted back so
        // it ends exactly at the edge. Otherwise it sits at the origin.
        if (g.getTranslateX()+boxWidth>Screen.getWidth())
            x=Screen.getWidth()-boxWidth-g.getTranslateX();
        else
            x=0;
        int y;
        if (g.getTranslateY()+boxHeight>Screen.getHeight())
            y=Screen.getHeight()-boxHeight-g.getTranslateY();
        else
            y=0;
        g.setColor(kairo.android.ui.Graphics.rgb(0x1b,0x59,0x31));
        // timer from 0 to 3 grows the window from the corner. With timer 1, the outer fill is 83/3
        // = 27 wide in style 0, and timer 3 gives full size.
        g.fillRect(x, y, (timer+0)*boxWidth/3, (timer+0)*boxHeight/3);
        g.setColor(kairo.android.ui.Graphics.rgb(0x3c,0x8e,0x5c));
        g.fillRect(x, y, (boxWidth-1)*(timer+0)/3, (boxHeight-1)*(timer+0)/3);
        g.setColor(kairo.android.ui.Graphics.rgb(0x84,0xe9,0x52));
        g.fillRect(x+1, y+1, (boxWidth-2)*(timer+0)/3, (boxHeight-2)*(timer+0)/3);
        g.setColor(kairo.android.ui.Graphics.rgb(0x00,0x39,0x62));
        g.fillRect(x, y, (timer+0)*boxWidth/3, (timer+0)*boxHeight/3);
        g.setColor(kairo.android.ui.Graphics.rgb(0x00,0x63,0xab));
        g.fillRect(x, y, (boxWidth-1)*(timer+0)/3, (boxHeight-1)*(timer+0)/3);
        g.setColor(kairo.android.ui.Graphics.rgb(0x2a,0x61,0x89));
        float innerWidth = (boxWidth-2)*(timer+0)/3;
        boxHeight-=2;
        g.fillRect(x+1, y+1, innerWidth, boxHeight*(timer+0)/3);
        for (int i=0; i<frames.length; i++)
        {
            int[] item=frames[i];
            // t0 is progress in thousandths, clamped to 0..1000 below. The row sprite's
            // destination and source rectangle shrink together, so the sprite is cropped rather
            // than squashed while opening.
            int t0=timer*1000/3;
            // Each style owns two frames in sprite 27: the even one for plain rows and the odd one
            // for the cursor row.
            int frame=style*2;
            if (i==cursor)
                frame++;
            short[] src=game.resources.sprites[27].getRect(frame);
            GameState.drawStretched(g, x+1, y+2+lineHeight*i, GameState.clamp(t0,0,1000)*(boxWidth-2)/1000,
                          GameState.clamp(t0,0,1000)*lineHeight/1000, game.resources.sprites[27],
                          frame, -1,-1, GameState.clamp(t0,0,1000)*src[2]/1000,
                          GameState.clamp(t0,0,1000)*src[3]/1000);
            int textX = x+10;
            if (style==0)
                textX+=10;
            int rowY=y+5+lineHeight*i;
            int textY=rowY+4;
            int labelX;
            if (mode==2)
            {
                int icon=0;
                switch (item[0])
                {
                case 9: icon=0; break;
                case 13: icon=1; break;
                case 10: icon=2; break;
                case 19: icon=3; break;
                case 15: icon=4; break;
                case 0: icon=5; break;
                case 12: icon=19; break;
                }
                GameState.drawSprite(g, textX-16, rowY-(i==cursor? 1:0), game.resources.sprites[15], icon, scale*19/100, scale*19/100);
                labelX=boxWidth/2+x+9;
                widget.BorderDrawer.draw(g, 8, x, lineHeight*i+y+3, boxWidth, lineHeight, 0x20000|i);
            }
            else
            {
                if (mode==16)
                    labelX=textX-4;
                else if (mode==43)
                    labelX=textX-6;
                else
                    labelX=textX;
                widget.BorderDrawer.draw(g, 9, x, lineHeight*i+y+2, boxWidth, lineHeight, 0x20000|i);
            }
            // Raised one pixel to match the icon, which is also lifted by one on the cursor row.
            if (i==cursor)
                textY--;
            // item[1] of zero draws the label in the dimmer colour.
            if (item[1]==0)
                g.setColor(kairo.android.ui.Graphics.rgb(0x68,0x78,0x83));
            else
                g.setColor(kairo.android.ui.Graphics.rgb(0x04,0x1e,0x30));
            if (mode==2)
            {
                // On scaled-down rows the text moves up 2 pixels to fit the 20-pixel line.
                g.drawString(LABELS[item[0]],labelX,textY+(scale!=100? -2:0),2);
            }
            else if (mode==43)
            {
                g.drawString(TextStyle.parse("10,+4,+1"),LABELS[item[0]],labelX,textY+(scale!=100? -2:0));
            }
            else if (mode==16)
            {
                g.drawString(TextStyle.parse(",-2"),LABELS[item[0]],labelX,textY+(scale!=100? -2:0));
            }
            else
            {
                g.drawString(TextStyle.parse(",-5"),LABELS[item[0]],labelX,textY+(scale!=100? -2:0));
            }
            // 新しい項目があれば印を付ける
            if (mode==2)
            {
                // Only labels 9, 13 and 15 have a new-item flag array. A single true entry is
                // enough to show mark 99.
                boolean[] flag=null;
                switch (item[0])
                {
                case 9:  flag=game.newBuilds; break;
                case 13: flag=game.newPlanets; break;
                case 15: flag=game.newDevelopments; break;
                }
                if (flag!=null)
                {
                    boolean hasNew=false;
                    for (int n=0; n<flag.length; ++n)
                        if (flag[n])
                        {
                            hasNew=true;
                            break;
                        }
                    if (hasNew)
                        game.resources.drawIcon(g, textX-19, rowY+6, 99);
                }
            }
            if (mode==4)
            {
                int kind=-1;
                switch (item[0])
                {
                case 17: kind=3; break;
                case 18: kind=4; break;
                }
                boolean hasNew=false;
                for (int n=0; n<game.newDevelopments.length; ++n)
                    if (game.newDevelopments[n])
                    {
                        int devKind = game.developments[n].kind;
                        // && binds tighter than ||. Items other than 17 and 18 therefore count
                        // developments of kind 0 or 2, while 17 and 18 count only kind 3 or 4.
                        if (kind==-1 && (devKind==0||devKind==2) || kind==devKind)
                        {
                            hasNew=true;
                            break;
                        }
                    }
                if (hasNew)
                    game.resources.drawIcon(g, (Lang.isJapanese()? 0:9)+(textX+30), rowY+6, 99);
            }
            // カーソル矢印
            if (i==cursor && GameState.isFocused(this))
            {
                int dx=0;
                if (style==2)
                    dx=3;
                // Menus on the left part of the screen get the arrow on their right side from
                // sprite 0, and others get it on their left from sprite 1. analogCountdown/4%2*-2
                // bobs it: counts 0-3 give 0, and 4-7 give -2.
                if (x<120)
                    game.resources.sprites[0].draw(g, dx+(x+1+boxWidth+1)+analogCountdown/4%2*-2, y+5+lineHeight*i+8, game.resources.frame);
                else
                    game.resources.sprites[1].draw(g, x-2+analogCountdown/4%2*-2, y+5+lineHeight*i+8, game.resources.frame);
            }
        }
    }

}
