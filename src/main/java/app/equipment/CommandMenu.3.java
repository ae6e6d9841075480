package app.equipment;

import data.Product;
import data.Technology;
import java.util.Vector;
import kairo.android.ui.InputListener;
import kairo.android.ui.SpriteSet;
import kairo.android.ui.TextStyle;

/**
 * One window class whose `mode` selects the screen to draw. Modes 1, 10 and 15 share the
 * message-with-choices layout at the end of drawWindow. Every other mode has its own branch, or is
 * handed to drawOtherScreens.
 */
public final class CommandMenu extends Actor {
    /**
     * Exclusive end row of each score page: page 0 covers rows 0 to 5 and page 1 covers rows 6 to
     * 11. The last row of each page is the total. Must stay in step with scoreLabels, scoreValues
     * and CLEAR_POINT_ROW_LINES.
     */
    private static final int[] CLEAR_POINT_PAGE_ENDS = {6, 12};
    /**
     * One entry per score row across both pages. A 2 puts the value on the line below its label. A
     * 1 keeps label and value on one line.
     */
    private static final int[] CLEAR_POINT_ROW_LINES = {2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 1};
    /**
     * The four setting tables are parallel and indexed by row 0 to 5, matching the fixed six-row
     * loop in mode 8.
     */
    private static String[] SETTING_LABELS = {"\u753b\u9762", "\uff7d\uff8b\uff9f\uff70\uff84\uff9e", "BGM", "\u52b9\u679c\u97f3",
            "\u901a\u8ca8\u5358\u4f4d", "\u753b\u9762\u56de\u8ee2"};
    /**
     * Rows 2 and 3 have no choice labels because they are drawn as a number with step buttons and
     * a slider.
     */
    private static String[][] SETTING_OPTIONS = {{"\u63cf\u753b\u512a\u5148", "\u901f\u5ea6\u512a\u5148"},
            {"\u9ad8\u901f", "\u666e\u901a"}, new String[0], new String[0], {"\u5186", "\u30c9\u30eb"},
            {"\u81ea\u52d5", "\u56fa\u5b9a"}};
    /**
     * Key passed to getOption and optionAction for each row, and used as the slider's action value
     * for rows 2 and 3.
     */
    private static int[] SETTING_KEYS = {393216, 458752, 524288, 589824, 655360, 720896};
    /**
     * For inverted rows the stored 0/1 value is flipped before display and flipped back on write,
     * so choice 0 corresponds to stored 1.
     */
    private static boolean[] SETTING_INVERTED = {true, true, false, false, false, false};
    private core.GameState game;
    private InputListener input;
    private WindowStack windows;
    private int scrollRow;
    private int animTick;
    private int tick;
    private int animFrame;
    private kairo.android.ui.TextBox textBox;
    private int[][] rows;
    private String[] choices;
    private int selection;
    private String message;
    private int category;
    private int[][][] buildLists;
    private String[] texts;
    private int pageCount;
    private int page;
    private int[] eventImages;
    private int[] eventAnims;
    private String[] eventTexts;
    private SpriteSet[] eventSprites;
    private int messageStep;
    private String[] scoreLabels;
    private long[] scoreValues;
    public int personIndex;
    public entity.Resident resident;
    public entity.Building building;
    public Product product;
    public data.Record record;
    public data.Person person;
    public entity.Squad squad;
    public data.ExploreSite site;
    public int[] indices;
    public Vector entries;
    public Vector results;
    public int delay;
    public long timestamp;
    private int animTimer = 0;
    private int animStep = 0;
    private boolean closing;
    public int mode;
    private int cursor;
    private int cursorMax;

    /**
     * Draws nothing while closing or while delay is still positive.
     */
    private void drawWindow(kairo.android.ui.Graphics graphics) {
        if (!closing && delay <= 0) {
            // Stay hidden while covered by anything other than overlay menus.
            if (!isOverlay() && !core.GameState.isActive(this)) {
                // A covering window only allows drawing if it is a CommandMenu (type 4) that is an
                // overlay or uses the same mode as this one.
                kairo.android.task.Task top = windows.top();
                if (top.getType() != 4) {
                    return;
                }
                CommandMenu topMenu = (CommandMenu) top;
                if (!topMenu.isOverlay() && topMenu.mode != mode) {
                    return;
                }
                // Starts at size - 2 because the top was already checked. Every window between the
                // top and this one must be an overlay CommandMenu.
                for (int index = windows.size() - 2; index >= 0; index--) {
                    kairo.android.task.Task below = windows.get(index);
                    if (below == this) {
                        break;
                    }
                    if (below.getType() != 4 || !((CommandMenu) below).isOverlay()) {
                        return;
                    }
                }
            }
            kairo.android.ui.Font font = graphics.getFont();
            // Modes 1, 10 and 15 fall through to the final else branch, the message window.
            if (mode != 1 && mode != 10 && mode != 15) {
                if (mode == 2) {
                    drawStatusPanel(graphics, 0);
                    int row = -1;
                    // No break, so the last row with id 15 wins.
                    for (int i = 0; i < rows.length; i++) {
                        if (rows[i][0] == 15) {
                            row = i;
                        }
                    }
                    // progress.values[20] holds a product index, or -1 for none. The row y is row
                    // * 25 + 10, so row 3 gives 85.
                    if (row != -1 && game.progress.values[20] != -1) {
                        int rowY = row * 25 + 10;
                        // On screens wider than 240 the bar width is -1; on 240-wide screens it is
                        // fixed at 148.
                        core.GameState.drawBar(graphics, 85, rowY - 4, game.uiSprites.sprites[31], 0, Screen.width() > 240 ? -1 : 148, -1);
                        Product featured = game.products[game.progress.values[20]];
                        graphics.setColor(kairo.android.ui.Graphics.rgb(255, 255, 255));
                        TextStyle textStyle = style("10,,+1");
                        String text = featured.name + " " + game.priceRate() + "%";
                        int x;
                        // The text x is 185 on wider screens and 170 otherwise.
                        if (Screen.width() > 240) {
                            x = 15;
                        } else {
                            x = 0;
                        }
                        x += 170;
                        graphics.drawString(textStyle, text, x, rowY, 2);
                    }
                    touch.TouchAreas.add(4, 22, kairo.android.input.TouchOptions.of(2));
                } else if (mode == 3) {
                    drawStatusPanel(graphics, 1);
                    touch.TouchAreas.add(4, 22, kairo.android.input.TouchOptions.of(2));
                } else if (mode == 4) {
                    drawStatusPanel(graphics, 1);
                    touch.TouchAreas.add(4, 22, kairo.android.input.TouchOptions.of(2));
                } else if (mode == 5) {
                    drawStatusPanel(graphics, 1);
                    touch.TouchAreas.add(4, 22, kairo.android.input.TouchOptions.of(2));
                } else if (mode == 6) {
                    drawStatusPanel(graphics, 1);
                    touch.TouchAreas.add(4, 22, kairo.android.input.TouchOptions.of(2));
                } else if (mode == 43) {
                    drawStatusPanel(graphics, 1);
                    touch.TouchAreas.add(4, 22, kairo.android.input.TouchOptions.of(2));
                } else if (mode == 16) {
                    drawStatusPanel(graphics, 1);
                    touch.TouchAreas.add(4, 22, kairo.android.input.TouchOptions.of(2));
                } else if (mode == 0) {
                    // personIndex must be a valid index into game.people.
                    data.Person speaker = game.people[personIndex];
                    game.drawTitleFrame(graphics, 204, 132, 0, "\u4f1a\u8a71\u30a6\u30a3\u30f3\u30c9\u30a6");
                    game.drawPanel(graphics, 26, 81, 213, 158);
                    game.uiSprites.sprites[7].draw(graphics, 170.0F, 155.0F, game.uiSprites.image);
                    textBox.draw(graphics, 36.0F, 90.0F);
                    // The continue marker appears only once the text box has finished showing its
                    // text.
                    if (textBox.isComplete()) {
                        game.uiSprites.sprites[8].draw(graphics, 201.0F, 151.0F, game.uiSprites.image);
                    }
                    graphics.setColor(kairo.android.ui.Graphics.rgb(28, 61, 25));
                    graphics.drawString(speaker.name, 104.0F, 166.0F, 2);
                    int attribute = speaker.attribute(2);
                    // A portrait of -1 draws a fixed placeholder sprite instead of the person.
                    if (speaker.portrait == -1) {
                        game.uiSprites.sprites[6].draw(graphics, 186.0F, 171.0F, game.uiSprites.image);
                    } else {
                        game.drawPerson(graphics, 186, 179, attribute, 0, 3, speaker);
                    }
                    touch.TouchAreas.addWholeScreen(2);
                } else if (mode == 7) {
                    if (core.GameState.isActive(this)) {
                        game.drawTitleFrame(graphics, 200, 170, 0, "\u30a4\u30d9\u30f3\u30c8");
                        game.drawPanel(graphics, 26, 54, 212, 199);
                        // page indexes eventImages and eventTexts together, and the image value
                        // indexes eventSprites.
                        int image = eventImages[page];
                        eventSprites[image].sprites[0].draw(graphics, 29.0F, 58.0F, eventSprites[image].image, animFrame);
                        // Wraps at the frame count of the current image's first sprite.
                        animFrame = (animFrame + 1) % eventSprites[image].sprites[0].frameCount();
                        tick++;
                        // The text reveals 3 px per frame and the clip is capped at 49. It is
                        // fully shown once tick reaches 17 (17 * 3 = 51), the same threshold as
                        // the marker below.
                        int textHeight = tick * 3;
                        graphics.clipRect(28.0F, 150.0F, 182.0F, textHeight >= 49 ? 49 : textHeight);
                        kairo.android.ui.TextBox.drawText(graphics, eventTexts[page], 28.0F, 150.0F, 182.0F, 49.0F,
                                kairo.android.ui.Graphics.rgb(37, 35, 54), 4, 2);
                        graphics.clipRect(30.0F, 59.0F, 178.0F, 79.0F);
                        // Only images 0 and 1 have the bouncing figures, each with its own offset
                        // table.
                        if (image == 0 || image == 1) {
                            int[] offsets;
                            if (image == 0) {
                                offsets = new int[]{10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 0, 0, 0, 0, 0, 1, 2, 3, 4, 4, 3, 2, 1,
                                        0};
                            } else {
                                offsets = new int[]{0, 0, 1, 1, 2, 2, 3, 4, 4, 5, 5, 6, 6, 7, 7, 6, 5, 4, 3, 2, 1, 1, 1, 2,
                                        3};
                            }
                            // Each table entry is held for two frames (eventAnims[i] / 2).
                            // Negative counters stay on offsets[0] as a start delay, and counters
                            // past the end hold the last entry. For example, a counter of 7 reads
                            // offsets[3].
                            for (int i = 0; i < eventAnims.length; i++) {
                                int offset = offsets[0];
                                if (eventAnims[i] >= 0) {
                                    if (offsets.length > eventAnims[i] / 2) {
                                        offset = offsets[eventAnims[i] / 2];
                                    } else {
                                        offset = offsets[offsets.length - 1];
                                    }
                                }
                                kairo.android.ui.Sprite sprite = eventSprites[image].sprites[1];
                                offset += 138;
                                // Figure i is drawn at x = 74 + 46 * i, y = 138 + offset, using
                                // frame i of sprite 1.
                                sprite.draw(graphics, i * 46 + 74, offset, eventSprites[image].image, i);
                                eventAnims[i]++;
                            }
                        }
                        graphics.resetClip();
                        // Shown at the same frame the clipped text reaches its full height.
                        if (tick >= 17) {
                            game.uiSprites.sprites[8].draw(graphics, 203.0F, 201.0F, game.uiSprites.image);
                        }
                        touch.TouchAreas.addWholeScreen(2);
                    }
                } else if (mode == 8) {
                    // Elsewhere in this method frame[7] and frame[5] serve as the left and right
                    // edges, and frame[4] and frame[6] as top and bottom.
                    int[] frame = drawFrame(graphics, 210, 210, "\u8a2d\u5b9a", 4, 4, 39, 80, 4);
                    int labelX = frame[7] + 10;
                    int rowY = frame[4] + 10;
                    int valueX = labelX + 65;
                    int rightX = frame[5] - 15;
                    int option = 0;
                    while (option < 6) {
                        // Highlight width is 36, 54 for rows 2 and 3, and 48 for rows 4 and 5.
                        // Japanese adds 2; other languages use a fixed 56.
                        int width = 36;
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
                        // Whole-row area tagged 0x20000 | option. The per-choice areas below carry
                        // the same id.
                        touch.TouchAreas.add(graphics, 6, -120, rowY - 6, touchX + 120, 24, 0x20000 | option);
                        graphics.setColor(30, 30, 30);
                        graphics.drawString(SETTING_LABELS[option], labelX, rowY);
                        int value = getOption(SETTING_KEYS[option], 0);
                        // Flips 0 and 1, so a stored 0 displays as choice 1.
                        if (SETTING_INVERTED[option]) {
                            value++;
                            value %= 2;
                        }
                        if (option != 2 && option != 3) {
                            for (int choice = 0; choice < SETTING_OPTIONS[option].length; choice++) {
                                int[] bounds = game.columnBounds(valueX, rightX, 2, choice, 2);
                                int highlighted = 0;
                                // Row 5 stores -1 for choice 0. Any other stored value means
                                // choice 1.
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
                                // flags.values[14] is 0.
                                if (option == 1 && choice == 0 && game.flags.values[14] == 0) {
                                    graphics.setColor(128, 128, 128);
                                }
                                graphics.drawString(SETTING_OPTIONS[option][choice], bounds[0] + (bounds[1] - bounds[0]) / 2, rowY, 2);
                                if (option != 1 || choice != 0 || game.flags.values[14] != 0) {
                                    int newValue;
                                    if (option == 5) {
                                        if (choice == 0) {
                                            newValue = -1;
                                        } else {
                                            // Choosing the second option on row 5 stores the
                                            // rotation current at the time of the tap.
                                            newValue = Rotation.current();
                                        }
                                    } else if (SETTING_INVERTED[option]) {
                                        // Same flip as on read, so tapping a choice stores the
                                        // value that will display as that choice.
                                        newValue = (choice + 1) % 2;
                                    } else {
                                        newValue = choice;
                                    }
                                    // The first choice's area runs from touchX to just past its
                                    // column. The second extends 240 px to the right so taps at
                                    // the far edge still hit it.
                                    if (choice == 0) {
                                        touch.TouchAreas.add(graphics, 6, touchX, rowY - 6, bounds[1] + 2 - touchX, 24,
                                                optionAction(SETTING_KEYS[option], newValue),
                                                kairo.android.input.TouchOptions.of().withId(0x20000 | option));
                                    } else {
                                        touch.TouchAreas.add(graphics, 6, bounds[0] - 2, rowY - 6, 240, 24,
                                                optionAction(SETTING_KEYS[option], newValue),
                                                kairo.android.input.TouchOptions.of().withId(0x20000 | option));
                                    }
                                }
                            }
                            // animTick % 20 / 5 steps 0 to 3, moving the two arrows outward and
                            // back every 20 ticks.
                            game.uiSprites.drawSprite(graphics, valueX - 7 - animTick % 20 / 5, rowY + 4, 9, 3);
                            game.uiSprites.drawSprite(graphics, rightX + 0 + animTick % 20 / 5, rowY + 4, 9, 1);
                        } else {
                            graphics.setColor(kairo.android.ui.Graphics.rgb(30, 30, 30));
                            // Rows 2 and 3 show the raw stored value as a number.
                            graphics.drawNumber((long) value, (float) (valueX - 12), (float) rowY, 4);
                            // Step areas on each side (ids 65552 and 65554), plus a slider between
                            // them with parameter 4.
                            touch.TouchAreas.add(graphics, 21, touchX, rowY - 6, valueX + 20 - touchX, 24, 0x20000 | option,
                                    kairo.android.input.TouchOptions.of().withId(65552));
                            touch.TouchAreas.add(graphics, 20, rightX - 20, rowY - 6, 240, 24, 0x20000 | option,
                                    kairo.android.input.TouchOptions.of().withId(65554));
                            touch.TouchAreas.add(graphics, 19, valueX + 25, rowY - 6, rightX - valueX - 50, 24, SETTING_KEYS[option],
                                    kairo.android.input.TouchOptions.of(graphics.getTranslateX() + valueX + 25,
                                            graphics.getTranslateY(), rightX - valueX - 50, 0, 6, 0).withParam(4)
                                    .withId(0x20000 | option));
                        }
                        option++;
                        rowY += 24;
                    }
                    // Help text follows the cursor row. Rows 2 and 3 share one text.
                    int textY = footerTextY(frame[6]);
                    if (cursor == 0) {
                        graphics.setColor(kairo.android.ui.Graphics.rgb(30, 30, 30));
                        graphics.drawString("\u901f\u5ea6\u512a\u5148\u306b\u3059\u308b\u3068\u4e00\u90e8\u306e\u6f14\u51fa\u3084",
                                frame[7] + 15, textY, 17);
                        float x = frame[7] + 15;
                        textY += 18;
                        graphics.drawString("\u8868\u793a\u304c\u524a\u9664\u3055\u308c\u307e\u3059", x, textY, 17);
                    } else if (cursor == 1) {
                        graphics.setColor(kairo.android.ui.Graphics.rgb(30, 30, 30));
                        graphics.drawString("\u30b2\u30fc\u30e0\u306e\u52d5\u4f5c\u901f\u5ea6\u3092\u5909\u66f4\u3057\u307e\u3059",
                                frame[7] + 15, textY, 17);
                        graphics.setColor(kairo.android.ui.Graphics.rgb(200, 0, 0));
                        float x = frame[7] + 15;
                        textY += 18;
                        graphics.drawString("\uff79\uff9e\uff70\uff91\u3092\uff78\uff98\uff71\u3059\u308b\u3068\u5909\u66f4\u3067\u304d\u307e\u3059",
                                x, textY);
                    } else if (cursor != 2 && cursor != 3) {
                        if (cursor == 4) {
                            graphics.setColor(kairo.android.ui.Graphics.rgb(30, 30, 30));
                            graphics.drawString("\u304a\u91d1\u306e\u8868\u8a18\u3092\u5909\u66f4\u3067\u304d\u307e\u3059", frame[7] + 15,
                                    textY, 17);
                            float x = frame[7] + 15;
                            textY += 18;
                            graphics.drawString("\\100 = $1\u3068\u3044\u3046\u30ec\u30fc\u30c8\u3067\u3059", x, textY, 17);
                        } else if (cursor == 5) {
                            graphics.setColor(kairo.android.ui.Graphics.rgb(30, 30, 30));
                            graphics.drawString("\u672c\u4f53\u306e\u5411\u304d\u306b\u5408\u308f\u305b\u3066", frame[7] + 15, textY, 17);
                            float x = frame[7] + 15;
                            textY += 18;
                            graphics.drawString("\u753b\u9762\u3092\u56de\u8ee2\u3059\u308b\u304b\u8a2d\u5b9a\u3057\u307e\u3059", x,
                                    textY, 17);
                        }
                    } else {
                        graphics.setColor(kairo.android.ui.Graphics.rgb(30, 30, 30));
                        graphics.drawString("\u30b2\u30fc\u30e0\u4e2d\u306e\u30dc\u30ea\u30e5\u30fc\u30e0\u3092", frame[7] + 15, textY, 17);
                        float x = frame[7] + 15;
                        textY += 18;
                        graphics.drawString("\u8a2d\u5b9a\u3057\u307e\u3059", x, textY, 17);
                    }
                } else if (mode == 9) {
                    int inset;
                    // Non-Japanese text gets a frame 40 px wider, so left-side positions shift by
                    // half that (20).
                    if (!isJapanese()) {
                        inset = 40;
                    } else {
                        inset = 0;
                    }
                    game.drawTitleFrame(graphics, inset + 180, 180, 0, localize("\u904a\u3073\u65b9 ") + (page + 1) + "/" + game.howToPages.length);
                    // Both page arrows bob by 0 to 3 px with tick.
                    touch.TouchAreas.add(graphics, 1, 44 - tick % 20 / 5 - inset / 2, 37, game.uiSprites.sprites[9], 3, 16);
                    int arrowX = tick % 20 / 5 + 193;
                    touch.TouchAreas.add(graphics, 1, inset / 2 + arrowX, 37, game.uiSprites.sprites[9], 1, 18);
                    game.drawPanel(graphics, 37 - inset / 2, 55, inset / 2 + 203, 202);
                    // The last page draws a fixed picture and caption instead of the text box.
                    if (page == game.howToPages.length - 1) {
                        graphics.setColor(kairo.android.ui.Graphics.rgb(30, 30, 30));
                        graphics.drawString("\u3053\u306e\u30b2\u30fc\u30e0\u306b\u3064\u3044\u3066", 120.0F, 70.0F, 2);
                        int spriteIndex = game.people[1].attribute(11);
                        int spriteFrame = animFrame % game.personSprites.sprites[spriteIndex].frameCount();
                        game.drawPerson(graphics, 113, 127, game.people[game.people.length - 3].attribute(2), 0, 3, game.people[game.people.length - 3]);
                        game.buildingSprites.drawSprite(graphics, 100.0F, 130.0F, game.buildingTypes[12].spriteId, 0);
                        game.drawPerson(graphics, 140, 152, game.people[1].attribute(11), spriteFrame, 0, game.people[1]);
                        game.drawPerson(graphics, 92, 135, game.people[game.people.length - 2].attribute(8),
                                animFrame % game.accessorySprites.sprites[game.people[game.people.length - 2].attribute(8)].frameCount(), 3,
                                game.people[game.people.length - 2]);
                        game.drawPerson(graphics, 90, 155, game.people[game.people.length - 1].attribute(2),
                                animFrame % game.people[game.people.length - 1].attribute(2), 3,
                                game.people[game.people.length - 1]);
                        graphics.drawString("" + localize("\u30a2\u30b9\u30c8\u30ed\u63a2\u691c\u968a"), 120.0F, 162.0F, 2);
                        graphics.drawString("(C)\u30b5\u30f3\u30d7\u30eb\u30b2\u30fc\u30e0\u30ba", 120.0F, 178.0F, 2);
                    } else {
                        textBox.draw(graphics, 48 - inset / 2, 70.0F);
                    }
                    touch.TouchAreas.addWholeScreen(2, kairo.android.input.TouchOptions.of(2));
                } else if (mode == 11) {
                    game.drawTitleFrame(graphics, 180, 180, 0,
                            new StringBuilder().append(localize("\u30a2\u30b9\u30c8\u30ed\u901a\u4fe1 "))
                            .append(isJapanese() ? "" : " ").append(page + 1).append("/").append(pageCount).append("").toString());
                    // Page arrows are added only when there is more than one page.
                    if (pageCount > 1) {
                        touch.TouchAreas.add(graphics, 1, 44 - tick % 20 / 5, 37, game.uiSprites.sprites[9], 3, 16);
                        touch.TouchAreas.add(graphics, 1, tick % 20 / 5 + 193, 37, game.uiSprites.sprites[9], 1, 18);
                    }
                    graphics.setColor(kairo.android.ui.Graphics.rgb(30, 30, 30));
                    // Arguments are tab-separated. progress.values[1] and [2] are zero-based and
                    // shown plus 1, so 0 and 3 display as 1 and 4.
                    String date = format("<0>\u6708 <1>\u9031", game.progress.values[1] + 1 + "\t" + (game.progress.values[2] + 1));
                    graphics.drawString(style("10,+3,+5"), date, 165.0F, 57.0F, 4);
                    game.drawPanel(graphics, 37, 73, 203, 202);
                    game.uiSprites.sprites[17].draw(graphics, 40.0F, 70.0F, game.uiSprites.image, 0);
                    game.uiSprites.sprites[17].draw(graphics, 175.0F, 72.0F, game.uiSprites.image, 1);
                    // Scrolls 108 px per page, i.e. six lines of 18 px.
                    textBox.draw(graphics, 47.0F, 85.0F, page * 18 * 6);
                    touch.TouchAreas.addWholeScreen(2, kairo.android.input.TouchOptions.of(2));
                } else if (mode != 12) {
                    if (mode == 13) {
                        // Mode 13 reveals score rows one at a time. Rows up to cursor are drawn,
                        // limited to the current page.
                        game.drawTitleFrame(graphics, 228, 166, 11, "\u30af\u30ea\u30a2\u30dd\u30a4\u30f3\u30c8");
                        game.drawPanel(graphics, 13, 85, 223, 195);
                        graphics.setColor(kairo.android.ui.Graphics.rgb(30, 30, 30));
                        graphics.drawString(localize("\uff78\uff98\uff71\uff8e\uff9f\uff72\uff9d\uff84\u306e\u8a08\u7b97") + " "
                                + (char) (page + 65), 120.0F, 70.0F, 2);
                        int line = 0;
                        int row = 0;
                        // A page starts where the previous one ended, so page 1 starts at row 6.
                        if (page > 0) {
                            row = CLEAR_POINT_PAGE_ENDS[page - 1];
                        }
                        for (; row <= cursor && row < CLEAR_POINT_PAGE_ENDS[page]; row++) {
                            // The last row of a page is the total. It is drawn centered at the
                            // bottom and ends the loop.
                            if (row == CLEAR_POINT_PAGE_ENDS[page] - 1) {
                                graphics.setColor(kairo.android.ui.Graphics.rgb(30, 30, 30));
                                graphics.drawString(scoreLabels[row], 120.0F, 198.0F, 2);
                                break;
                            }
                            graphics.setColor(kairo.android.ui.Graphics.rgb(60, 100, 200));
                            graphics.drawString(style(",-10"), scoreLabels[row], 26.0F, line * 16 + 94);
                            // A two-line row drops its value to the next line.
                            if (CLEAR_POINT_ROW_LINES[row] == 2) {
                                line++;
                            }
                            graphics.setColor(kairo.android.ui.Graphics.rgb(0, 0, 60));
                            // y is line * 16 + 94, so the third line sits at 126.
                            graphics.drawString(format("= + <0>P", core.GameState.formatNumber(scoreValues[row])), 214.0F, line * 16 + 94, 4);
                            line++;
                        }
                        // The next button and the whole-screen touch appear only when cursor
                        // equals the page end, one step after the total is revealed.
                        if (cursor == CLEAR_POINT_PAGE_ENDS[page]) {
                            drawButton(graphics, "\u6b21\u3078", 223, 198, 4, true, 1, false);
                            touch.TouchAreas.addWholeScreen(2);
                        }
                        return;
                    }
                    if (mode != 14) {
                        if (mode == 17) {
                            // Mode 17 opens over three frames: tick is clamped at 3 and every size
                            // scales by tick / 3. At tick 1 the outer rectangle is 51 by 62.
                            tick++;
                            if (tick > 3) {
                                tick = 3;
                            }
                            graphics.setColor(kairo.android.ui.Graphics.rgb(15, 31, 72));
                            graphics.drawRect(43.0F, 24.0F, (tick + 0) * 153 / 3, (tick + 0) * 188 / 3);
                            graphics.setColor(kairo.android.ui.Graphics.rgb(15, 31, 72));
                            graphics.drawRect(43.0F, 24.0F, (tick + 0) * 152 / 3, (tick + 0) * 187 / 3);
                            graphics.setColor(kairo.android.ui.Graphics.rgb(97, 169, 255));
                            graphics.drawRect(44.0F, 25.0F, (tick + 0) * 151 / 3, (tick + 0) * 186 / 3);
                            graphics.setColor(kairo.android.ui.Graphics.rgb(97, 169, 255));
                            graphics.drawRect(44.0F, 25.0F, (tick + 0) * 150 / 3, (tick + 0) * 185 / 3);
                            String[] categoryNames = {"\u74b0\u5883", "\u52b4\u50cd", "\u89b3\u5149"};
                            int[] categoryIds = {0, 1, 2};
                            for (int tab = 0; tab < 3; tab++) {
                                // Scale is in thousandths: 333, 666, then 1000.
                                int scale = tick * 1000 / 3;
                                int tabX = tab * 50 + 45;
                                game.drawScaled(graphics, tabX, 26, game.uiSprites.sprites[4], game.uiSprites.image, 2, scale, scale);
                                if (tab == category) {
                                    core.GameState.drawStretched(graphics, tabX + 2, 28, game.uiSprites.sprites[2], game.uiSprites.image, 0, scale, scale, 46, -1);
                                    graphics.setColor(kairo.android.ui.Graphics.rgb(0, 0, 0));
                                } else {
                                    graphics.setColor(kairo.android.ui.Graphics.rgb(102, 102, 102));
                                }
                                graphics.drawString(style("10,,+1"), categoryNames[tab], tabX + 25 + 1, 30.0F, 2);
                                int index = 0;
                                int hasNew;
                                // Sets hasNew if any new building type belongs to this tab's
                                // category. An empty isNew leaves it 0.
                                while (true) {
                                    if (index >= game.isNew.length) {
                                        hasNew = 0;
                                        break;
                                    }
                                    if (game.isNew[index] && game.buildingTypes[index].category == categoryIds[tab]) {
                                        hasNew = 1;
                                        break;
                                    }
                                    index++;
                                }
                                if (hasNew != 0) {
                                    game.uiSprites.drawSprite(graphics, tabX + 3, 24.0F, 99);
                                }
                            }
                            // Eight cells in 2 columns by 4 rows. Cell c shows list entry
                            // scrollRow * 2 + c.
                            for (int cell = 0; cell < 8; cell++) {
                                int column = cell % 2;
                                int row = cell / 2;
                                graphics.setColor(kairo.android.ui.Graphics.rgb(97, 169, 255));
                                graphics.fillRect(column * 72 + 45, row * 41 + 46, (tick + 0) * 73 / 3, (tick + 0) * 43 / 3);
                                graphics.setColor(kairo.android.ui.Graphics.rgb(52, 102, 255));
                                graphics.drawRect(column * 72 + 46, row * 41 + 47, (tick + 0) * 70 / 3, (tick + 0) * 40 / 3);
                                graphics.setColor(kairo.android.ui.Graphics.rgb(50, 85, 102));
                                graphics.drawRect(column * 72 + 47, row * 41 + 48, (tick + 0) * 68 / 3, (tick + 0) * 38 / 3);
                                graphics.setColor(kairo.android.ui.Graphics.rgb(24, 56, 79));
                                graphics.fillRect(column * 72 + 48, row * 41 + 49, (tick + 0) * 67 / 3, (tick + 0) * 37 / 3);
                                if (cursor == scrollRow * 2 + cell) {
                                    game.uiSprites.drawSprite(graphics, column * 72 + 48, row * 41 + 49, 92);
                                }
                                touch.TouchAreas.add(graphics, 11, column * 72 + 45, row * 41 + 46, (tick + 0) * 73 / 3, (tick + 0) * 43 / 3,
                                        scrollRow * 2 + cell | 0x20000, kairo.android.input.TouchOptions.of(16).withMargin(column == 0 ? 10 : 0, 0, 0, 0));
                                int entry = scrollRow * 2 + cell;
                                // Cells past the end of the list draw only their empty frame.
                                if (entry < buildLists[category].length) {
                                    graphics.clipRect((float) (column * 72 + 48), (float) (cell / 2 * 41 + 49), (float) ((tick + 0) * 67 / 3),
                                            (float) ((tick + 0) * 37 / 3));
                                    int iconX = column * 72 + 48 + 16 - 2;
                                    int iconY = row * 41 + 49 + 44 - 2 - 25;
                                    int[] item = buildLists[category][entry];
                                    // An item[0] of -1 marks the non-building entry. Otherwise
                                    // item[1] is the building type index, and item[0] is the
                                    // number drawn for types with flag 8.
                                    if (item[0] == -1) {
                                        game.iconSprites.sprites[2].draw(graphics, iconX, iconY, game.iconSprites.image);
                                    } else {
                                        data.BuildingType type = game.buildingTypes[item[1]];
                                        SpriteSet sheet = game.buildingSprites;
                                        // Sprite ids of 100 and above use the large sheet, and id
                                        // % 100 picks the sprite, so 103 draws sprite 3 of the
                                        // large sheet.
                                        if (type.spriteId >= 100) {
                                            sheet = game.largeBuildingSprites;
                                        }
                                        sheet.sprites[type.spriteId % 100].draw(graphics, iconX, iconY, sheet.image, type.frame);
                                        if (game.isNew[type.id]) {
                                            game.uiSprites.drawSprite(graphics, column * 72 + 48 + 2, cell / 2 * 41 + 49 + 3, 99);
                                        }
                                        if (type.hasFlag(8)) {
                                            int cellY = cell / 2 * 41 + 49;
                                            game.drawDigits(graphics, 93, "<" + item[0], column * 72 + 48 + 67 - 2, cellY + 3, 2, 4);
                                        }
                                    }
                                    graphics.resetClip();
                                }
                            }
                            for (int tab = 0; tab < 3; tab++) {
                                touch.TouchAreas.add(graphics, 3, tab * 50 + 45, 26, 54, 20, 0x50000 | tab,
                                        kairo.android.input.TouchOptions.of().withMargin(0, 0, 30, 0));
                            }
                            // The scrollbar is sized in rows of two, so 7 entries give (7 + 1) / 2
                            // = 4 rows.
                            touch.TouchAreas.add(graphics, 14, 190, 47, 3, 163, 262144,
                                    kairo.android.input.TouchOptions.of(new int[]{(buildLists[category].length + 1) / 2, 3, 131072}));
                            touch.TouchAreas.add(graphics, 18, 53 - animTick % 20 / 5 - 5, 35, game.uiSprites.sprites[9], 3, 16,
                                    kairo.android.input.TouchOptions.of().withMargin(20, 5, 20, 5));
                            touch.TouchAreas.add(graphics, 18, animTick % 20 / 5 + 186, 35, game.uiSprites.sprites[9], 1, 18,
                                    kairo.android.input.TouchOptions.of().withMargin(5, 20, 20, 5));
                            // Cursor cell relative to the visible window. The marker is placed
                            // from it.
                            int cursorColumn = (cursor - scrollRow * 2) % 2;
                            int cursorRow = (cursor - scrollRow * 2) / 2;
                            game.uiSprites.sprites[0].draw(graphics, cursorColumn * 72 + 114, cursorRow * 41 + 80 - 2, game.uiSprites.image);
                            // The bottom bar is drawn in screen coordinates, so the translation is
                            // cleared first.
                            graphics.setTranslate(0, 0);
                            int barX = 0;
                            if (DisplayMode.current() == 2) {
                                barX = Screen.marginX() + 0;
                            }
                            // The bar is at most 240 px plus both side margins, and never wider
                            // than the screen.
                            int barWidth = core.GameState.min(Screen.width(), Screen.marginX() * 2 + 240);
                            kairo.android.ui.Graphics overlay = game.overlayGraphics(graphics);
                            core.GameState.drawBar(overlay, barX, Screen.height() - 22 - LAYOUTS[mode][2], game.uiSprites.sprites[84], 0, barWidth - Screen.marginX() * 2, -1);
                            // The cursor can sit past the list end, for example on an empty cell.
                            // Then no name or cost is shown.
                            if (cursor < buildLists[category].length) {
                                int[] item = buildLists[category][cursor];
                                int buildCost = -1;
                                int upkeep = 0;
                                String name;
                                if (item[0] == -1) {
                                    name = "\u64a4\u53bb";
                                } else {
                                    name = game.buildingTypes[item[1]].name;
                                    buildCost = game.buildingTypes[item[1]].buildCost;
                                    upkeep = game.buildingTypes[item[1]].upkeep;
                                }
                                overlay.setColor(kairo.android.ui.Graphics.rgb(30, 30, 30));
                                overlay.drawString(style("10,,+1"), name, barX + 8, Screen.height() - 17 + 1 - LAYOUTS[mode][2]);
                                if (buildCost != -1) {
                                    int textY = Screen.height() - 17 + 1;
                                    if (isJapanese()) {
                                        overlay.drawString("\u7dad\u6301", barX + 88 + 6 - 12, textY);
                                        overlay.drawString(core.GameState.formatNumber((long) upkeep) + "\u4e07", 148.0F, textY, 4);
                                        overlay.drawString("\u5efa\u8a2d", barX + 160, textY);
                                        // The cost turns red when it exceeds funds[0], and blue
                                        // otherwise.
                                        if (buildCost > game.progress.funds[0]) {
                                            overlay.setColor(kairo.android.ui.Graphics.rgb(200, 0, 0));
                                        } else {
                                            overlay.setColor(kairo.android.ui.Graphics.rgb(0, 0, 200));
                                        }
                                        String cost = buildCost + "\u4e07";
                                        barX += 232;
                                        overlay.drawString(cost, barX, textY, 4);
                                    } else {
                                        // Other languages carry the same red or blue choice as
                                        // inline color tags in one formatted line.
                                        String color = buildCost > game.progress.funds[0] ? "<co=C80000>" : "<co=0000C8>";
                                        String line = localize("\u7dad\u6301") + "  " + localize("\u4e07", upkeep) + "   "
                                                + localize("\u5efa\u8a2d") + "  " + color + localize("\u4e07", buildCost) + "</co>";
                                        TextStyle textStyle = style("10,,+1");
                                        barX += 232;
                                        kairo.android.ui.TextBox.drawText(textStyle, overlay, line, barX, textY, -1.0F, -1.0F,
                                                kairo.android.ui.Graphics.rgb(30, 30, 30), 2, 4);
                                    }
                                }
                            }
                            game.drawOverlay(overlay, 30);
                        } else if (mode == 19) {
                            // Mode 19 stacks detail lines 16 px apart, and only the lines that
                            // apply are drawn.
                            data.BuildingType type = building.type();
                            int upkeep = building.upkeep();
                            int[] frame = drawFrame(graphics, 218, 174, "\u5efa\u7269\u60c5\u5831", 8, 24, 21, 0, 4);
                            graphics.setColor(kairo.android.ui.Graphics.rgb(30, 30, 30));
                            graphics.drawString(building.type().name, 120.0F, frame[4] - 14, 2);
                            int left = frame[7] + 10;
                            int top = frame[4] + 7;
                            int labelX = left + 70;
                            int firstY = top + 5;
                            int lineY;
                            // The appeal line shows when the base appeal is positive or the type
                            // has flag 4194304. That flag also switches to the building's own
                            // appeal value.
                            if (type.appeal <= 0 && !type.hasFlag(4194304)) {
                                lineY = firstY;
                            } else {
                                int baseAppeal = type.appeal;
                                int appeal = type.hasFlag(4194304) ? building.appeal() : baseAppeal;
                                graphics.setColor(kairo.android.ui.Graphics.rgb(60, 100, 200));
                                graphics.drawString(style("10,-16,+1"), "\u89b3\u5149\u5ea6", labelX, firstY);
                                graphics.setColor(kairo.android.ui.Graphics.rgb(30, 30, 30));
                                graphics.drawString(style("10,+5,+1"), kairo.android.util.Strings.replace(localize("<0>pt"), "<0>", String.valueOf(appeal)),
                                        frame[5] - 10, firstY, 4);
                                lineY = firstY + 16;
                            }
                            if (upkeep > 0) {
                                graphics.setColor(kairo.android.ui.Graphics.rgb(60, 100, 200));
                                graphics.drawString(style("10,-16,+1"), "\u7dad\u6301\u8cbb", labelX, lineY);
                                graphics.setColor(kairo.android.ui.Graphics.rgb(30, 30, 30));
                                String cost = kairo.android.util.Strings.replace(localize("<0>/\u6708"), "<0>", localize("\u4e07", upkeep));
                                graphics.drawString(style("10,+5,+1"), cost, frame[5] - 10, lineY, 4);
                                lineY += 16;
                            }
                            if (building.hasFlag(32768)) {
                                graphics.setColor(kairo.android.ui.Graphics.rgb(60, 100, 200));
                                graphics.drawString(style("10,-16,+1"), "\u4f4f\u6c11", labelX, lineY);
                                String residentName = building.residents.size() > 0 ? ((entity.Resident) building.residents.firstElement()).profile().name : "--------";
                                graphics.setColor(kairo.android.ui.Graphics.rgb(30, 30, 30));
                                graphics.drawString(style("10,+5,+1"), residentName, frame[5] - 10, lineY, 4);
                                lineY += 16;
                            }
                            // Checked as a mask before the more specific flags that choose the
                            // label.
                            if (building.hasFlag(50593920)) {
                                String label = "\u751f\u7523\u54c1";
                                int productIndex = building.productIndex();
                                if (building.hasFlag(33554432)) {
                                    label = "\u52a0\u5de5\u54c1";
                                } else if (building.hasFlag(262144)) {
                                    label = "\u88fd\u54c1";
                                }
                                graphics.setColor(kairo.android.ui.Graphics.rgb(60, 100, 200));
                                graphics.drawString(style("10,-16,+1"), label, labelX, lineY);
                                int productY = lineY + 16;
                                graphics.setColor(kairo.android.ui.Graphics.rgb(30, 30, 30));
                                if (productIndex != -1) {
                                    if (isJapanese()) {
                                        graphics.drawString(style("10,,+1"), game.products[productIndex].name, labelX + 12, productY);
                                        graphics.drawString(style("10,,+1"), localize("\u4e07", game.products[productIndex].price), frame[5] - 10, productY, 4);
                                    } else {
                                        kairo.android.ui.TextBox.drawText(style("10,+5,+1"), graphics,
                                                game.products[productIndex].name + "  " + localize("\u4e07", game.products[productIndex].price), frame[5] - 10, productY, -1.0F, -1.0F,
                                                kairo.android.ui.Graphics.rgb(30, 30, 30), 2, 4);
                                    }
                                } else {
                                    graphics.drawString(style("10,,+1"), "----------", labelX + 12, productY);
                                }
                                lineY = productY + 16;
                                // Without a product, stock shows as "--" next to the type's
                                // capacity.
                                String stock = productIndex != -1 ? String.valueOf(building.stock(productIndex)) : "--";
                                String amount = kairo.android.util.Strings.replace(kairo.android.util.Strings.replace(new StringBuilder()
                                        .append("<0>/<1>").append(isJapanese() ? "\u500b" : "").toString(), "<0>", stock), "<1>",
                                        "" + type.capacity);
                                graphics.drawString(style("10,+5,+1"), amount, frame[5] - 10, lineY, 4);
                                lineY += 16;
                            }
                            if (building.hasFlag(1048576)) {
                                data.ExploreSite destination = game.findSite(2, type.id);
                                graphics.setColor(kairo.android.ui.Graphics.rgb(60, 100, 200));
                                graphics.drawString(style("10,,+1"), "\u63a2\u7d22\u7387", labelX, lineY);
                                graphics.setColor(kairo.android.ui.Graphics.rgb(30, 30, 30));
                                graphics.drawString(style("10,+5,+1"), destination.explorationRate(destination.explored) + "% ", frame[5] - 10, lineY, 4);
                                lineY += 16;
                                data.Threat threat = destination.currentThreat();
                                // Skipped when maxPower is 0 because the value is divided by it.
                                // Otherwise half the power maps to 10 to 100: power 200 with
                                // maxPower 100 gives 100 * 90 / 100 + 10 = 100.
                                if (threat != null && threat.maxPower != 0) {
                                    graphics.setColor(kairo.android.ui.Graphics.rgb(60, 100, 200));
                                    graphics.drawString(style("10,,+1"), "\u5371\u967a\u5ea6", labelX, lineY);
                                    int power = threat.power / 2;
                                    graphics.setColor(kairo.android.ui.Graphics.rgb(30, 30, 30));
                                    graphics.drawString(style("10,+5,+1"), String.valueOf(power * 90 / threat.maxPower + 10) + "% ", frame[5] - 10, lineY, 4);
                                    lineY += 16;
                                }
                                graphics.setColor(kairo.android.ui.Graphics.rgb(60, 100, 200));
                                graphics.drawString(style("10,,+1"), "\u63a2\u7d22\u96e3\u5ea6", labelX, lineY);
                                // Draws difficulty + 1 stars, at most 5, from right to left.
                                for (int star = 0; star < 5 && star <= destination.difficulty; star++) {
                                    game.uiSprites.drawSprite(graphics, frame[5] - 10 - 12 - star * 14, lineY - 1, 36, 1);
                                }
                                lineY += 16;
                            }
                            if (building.hasFlag(2048)) {
                                graphics.setColor(kairo.android.ui.Graphics.rgb(60, 100, 200));
                                graphics.drawString(style("10,,+1"), "\u624b\u306b\u5165\u308b\u7814\u7a76\uff8e\uff9f\uff72\uff9d\uff84",
                                        labelX, lineY);
                                lineY += 16;
                                graphics.setColor(kairo.android.ui.Graphics.rgb(30, 30, 30));
                                // research[0] is in hundredths. A whole value shows alone (300
                                // gives 3); otherwise a range is shown (250 gives 2 to 3).
                                String points = type.research[0] % 100 == 0 ? "" + type.research[0] / 100
                                        : type.research[0] / 100 + "\uff0d" + (type.research[0] / 100 + 1);
                                graphics.drawString(style("10,+5,+1"), kairo.android.util.Strings.replace("<0>pt", "<0>", points), frame[5] - 10, lineY, 4);
                                lineY += 16;
                                graphics.setColor(kairo.android.ui.Graphics.rgb(60, 100, 200));
                                graphics.drawString(style("10,,+1"), "\u5229\u7528\u6599", labelX, lineY);
                                graphics.setColor(kairo.android.ui.Graphics.rgb(30, 30, 30));
                                graphics.drawString(style("10,+5,+1"), localize("\u4e07", type.research[1]), frame[5] - 10, lineY, 4);
                                lineY += 16;
                            }
                            int iconX = left + 10;
                            // Center the picture when no detail lines were drawn.
                            int spriteX = firstY == lineY ? frame[7] + (frame[5] - frame[7]) / 2 - 20 : iconX;
                            int spriteY = firstY - 5;
                            int buildingFrame = building.frame();
                            // Buildings with any of the flags in 262272 animate from animTimer /
                            // 100 instead of their fixed frame.
                            int spriteFrame = building.hasFlag(262272) ? animTimer / 100 : buildingFrame;
                            game.buildingSprites.sprites[type.spriteId % 100].draw(graphics, spriteX, spriteY + 35, game.buildingSprites.image, spriteFrame);
                            kairo.android.ui.TextBox.drawText(graphics, building.type().description, frame[7] + 8, frame[6] - 5 - 28, frame[5] - frame[7] - 16, 28.0F,
                                    kairo.android.ui.Graphics.rgb(30, 30, 30), 4);
                            int buttonY = frame[6] + 4;
                            // An unconnected building shows only the warning, with no button or
                            // touch area.
                            if (!game.map.connected[building.row][building.column]) {
                                graphics.setColor(kairo.android.ui.Graphics.rgb(200, 0, 0));
                                graphics.drawString("\u9678\u5730\u304c\u3064\u306a\u304c\u3063\u3066\u3044\u307e\u305b\u3093", 120.0F,
                                        buttonY, 2);
                            } else {
                                graphics.setColor(kairo.android.ui.Graphics.rgb(0, 0, 0));
                                if (building.hasFlag(32768)) {
                                    // Greyed when there are no residents, but the touch area is
                                    // still added.
                                    if (building.residents.size() == 0) {
                                        graphics.setColor(kairo.android.ui.Graphics.rgb(128, 128, 128));
                                    }
                                    int[] button = drawButton(graphics, "\u4f4f\u6c11\u306e\u60c5\u5831", 120, buttonY, 2, true, 10, true);
                                    touch.TouchAreas.add(graphics, 2, button[0] - 20, button[1] - 10, button[2] + 40, button[3] + 20);
                                } else if (building.hasFlag(1048576)) {
                                    graphics.setColor(kairo.android.ui.Graphics.rgb(0, 0, 0));
                                    // Greyed while any expedition is out or while progress flag 16
                                    // is not set. The touch area is still added.
                                    if (game.expeditions.size() > 0 || !kairo.android.util.Flags.has(game.progress.values[18], 16)) {
                                        graphics.setColor(kairo.android.ui.Graphics.rgb(128, 128, 128));
                                    }
                                    int[] button = drawButton(graphics, "\u63a2\u7d22\u968a\u3092\u5411\u304b\u308f\u305b\u308b", 120,
                                            buttonY, 2, true, 5, true);
                                    touch.TouchAreas.add(graphics, 2, button[0], button[1] - 10, button[2], button[3] + 20);
                                } else if (building.hasFlag(128)) {
                                    int[] button = drawButton(graphics, "\u751f\u7523\u54c1\u306e\u8a73\u7d30", 120, buttonY, 2, true, true);
                                    touch.TouchAreas.add(graphics, 2, button[0] - 20, button[1] - 10, button[2] + 40, button[3] + 20);
                                } else if (building.hasFlag(262144)) {
                                    int[] button = drawButton(graphics, "\u88fd\u54c1\u306e\u5909\u66f4", 120, buttonY, 2, true, true);
                                    touch.TouchAreas.add(graphics, 2, button[0] - 20, button[1] - 10, button[2] + 40, button[3] + 20);
                                } else if (building.hasFlag(16777216)) {
                                    int[] button = drawButton(graphics, "\u751f\u7523\u54c1\u306e\u5909\u66f4", 120, buttonY, 2, true, true);
                                    touch.TouchAreas.add(graphics, 2, button[0] - 20, button[1] - 10, button[2] + 40, button[3] + 20);
                                } else if (building.hasFlag(33554432)) {
                                    int[] button = drawButton(graphics, "\u52a0\u5de5\u54c1\u306e\u5909\u66f4", 120, buttonY, 2, true, true);
                                    touch.TouchAreas.add(graphics, 2, button[0] - 20, button[1] - 10, button[2] + 40, button[3] + 20);
                                } else {
                                    touch.TouchAreas.addWholeScreen(2);
                                }
                            }
                        } else if (mode != 18) {
                            if (mode == 22) {
                                // In other languages the frame and its header are 16 px taller to
                                // fit wrapped text.
                                int[] frame = drawFrame(graphics, 218, (isJapanese() ? 0 : 16) + 152, "\u6280\u8853\u60c5\u5831", 8, 24,
                                        (isJapanese() ? 0 : 16) + 21, 80, 4);
                                int left = frame[7] + 10;
                                drawScrollBar(graphics, frame, this.indices.length, 5, 0, 131072);
                                int rowY = frame[4] + 7;
                                // Shows five rows starting at scrollRow, 16 px apart, stopping at
                                // the end of indices.
                                for (int i = scrollRow; i < scrollRow + 5 && i < this.indices.length; i++) {
                                    int techIndex = this.indices[i];
                                    Technology tech = game.technologies[techIndex];
                                    if (cursor == i) {
                                        graphics.setColor(kairo.android.ui.Graphics.rgb(200, 200, 255));
                                        float x = left - 1 - (isJapanese() ? 0 : 3);
                                        int width = frame[5] - left - 5;
                                        graphics.fillRect(x, rowY - 1, (isJapanese() ? 0 : 3) + width, 14.0F);
                                    }
                                    touch.TouchAreas.add(graphics, 11, left - 1, rowY - 1, frame[5] - 5 - left + 1, 14, 0x20000 | i,
                                            kairo.android.input.TouchOptions.of(16));
                                    graphics.setColor(kairo.android.ui.Graphics.rgb(60, 100, 200));
                                    graphics.drawString(style("10,-3,+1"), tech.name, left, rowY);
                                    int shift;
                                    if (isJapanese()) {
                                        shift = 0;
                                    } else {
                                        shift = 20;
                                    }
                                    game.uiSprites.drawSprite(graphics, left + 34 + shift, rowY, 97);
                                    game.drawDigits(graphics, 24, String.valueOf(game.techLevels[techIndex]), left + 50 + shift, rowY);
                                    // One pip per level, filled below the current level.
                                    for (int level = 0; level < tech.levelCosts.length; level++) {
                                        int filled = 0;
                                        if (level < game.techLevels[techIndex]) {
                                            filled = 1;
                                        }
                                        game.uiSprites.drawSprite(graphics, left + 63 + level * 15 + shift, rowY - 1, 98, filled);
                                    }
                                    if (cursor == i) {
                                        game.uiSprites.sprites[0].draw(graphics, frame[5] - 5, rowY + 8, game.uiSprites.image);
                                    }
                                    rowY += 16;
                                }
                                int costY = headerTextY(frame[4]);
                                // cursor indexes indices directly, so it must stay within
                                // indices.length.
                                int selected = this.indices[cursor];
                                Technology current = game.technologies[selected];
                                graphics.setColor(kairo.android.ui.Graphics.rgb(60, 100, 200));
                                // The next-level cost is levelCosts[current level]. At the last
                                // level only the maximum-level text is drawn.
                                if (game.techLevels[selected] < current.levelCosts.length) {
                                    String cost = String.valueOf(current.levelCosts[game.techLevels[selected]]);
                                    // The icon sits 10 px per digit plus 20 left of the
                                    // right-aligned digits. A cost of 150 puts it at left + 50 -
                                    // 50.
                                    game.uiSprites.drawSprite(graphics, left + 50 - cost.length() * 10 - 20, costY - 3, 15, 6);
                                    game.drawDigits(graphics, 85, cost, left + 50, costY, 0, 4);
                                    graphics.drawString("\u6d88\u8cbb\u3057\u3066\u30ec\u30d9\u30eb\u30a2\u30c3\u30d7", left + 55, costY);
                                } else {
                                    graphics.drawString("\u6700\u5927\u30ec\u30d9\u30eb\u306b\u9054\u3057\u3066\u3044\u307e\u3059",
                                            120.0F, costY, 2);
                                }
                                int textY = footerTextY(frame[6]);
                                graphics.setColor(kairo.android.ui.Graphics.rgb(60, 100, 200));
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
                                    kairo.android.ui.TextBox.drawText(graphics, description, 16.0F, y, 202.0F, height,
                                            kairo.android.ui.Graphics.rgb(60, 100, 200), 2, 2);
                                }
                            } else if (mode == 23) {
                                int[] frame = drawFrame(graphics, 218, 120,
                                        localize("\u6226\u95d8\u6307\u63ee ") + (page + 1) + "/" + this.indices.length, 8, 24, 21, 80,
                                        7);
                                // One tactic per page. page indexes indices, and the title shows
                                // page + 1 out of indices.length.
                                data.Tactic tactic = game.tactics[this.indices[page]];
                                int left = frame[7] + 10;
                                int titleY = headerTextY(frame[4]);
                                graphics.setColor(kairo.android.ui.Graphics.rgb(30, 30, 30));
                                graphics.drawString(tactic.name, 120.0F, titleY, 2);
                                int top = frame[4] + 7;
                                kairo.android.ui.TextBox.drawText(graphics, tactic.description, frame[7] + 10, top, frame[5] - frame[7] - 20, 32.0F,
                                        kairo.android.ui.Graphics.rgb(30, 30, 30), 4);
                                int textY = footerTextY(frame[6]);
                                graphics.setColor(kairo.android.ui.Graphics.rgb(60, 100, 200));
                                graphics.drawString("\u6c17\u529b   \u6d88\u8cbb", left, textY);
                                graphics.setColor(kairo.android.ui.Graphics.rgb(0, 0, 0));
                                if (tactic.duration > 0) {
                                    graphics.setColor(kairo.android.ui.Graphics.rgb(60, 100, 200));
                                    graphics.drawString("\u6301\u7d9a\u6642\u9593", left + 60, frame[6] - 16);
                                    graphics.setColor(kairo.android.ui.Graphics.rgb(30, 30, 30));
                                    // The duration is divided by 20 for display, so 100 shows as
                                    // 5.
                                    graphics.drawString(tactic.duration / 20 + " \u79d2", frame[5] - 10, frame[6] - 16, 4);
                                }
                                int[] button = drawButton(graphics, "\u767a\u52d5", frame[5] - 20, textY, 4, true, 5, true);
                                touch.TouchAreas.add(graphics, 2, button[0], button[1], button[2], button[3]);
                            } else {
                                drawOtherScreens(graphics);
                            }
                        }
                    }
                }
            } else {
                game.drawTitleFrame(graphics, 210, 110, 0, "\u30e1\u30c3\u30bb\u30fc\u30b8");
                game.drawPanel(graphics, 26, 90, 213, 148);
                kairo.android.ui.TextBox.drawText(graphics, message, 26.0F, 105.0F, 187.0F, 32.0F, kairo.android.ui.Graphics.rgb(37, 35, 54), 6, 34);
                // Mode 10 shows its choices only once messageStep reaches 2. Modes 1 and 15 show
                // them at once.
                if (mode != 10 || messageStep == 2) {
                    float maxWidth = 0.0F;
                    for (int i = 0; i < choices.length; i++) {
                        float width = font.stringWidth(choices[i]);
                        if (maxWidth < width) {
                            maxWidth = width;
                        }
                    }
                    // Every choice uses the widest label's width plus 2, so the highlights match.
                    float buttonWidth = maxWidth + 2.0F;
                    for (int i = 0; i < choices.length; i++) {
                        // Choices are centered 65 px apart around x = 120. Three choices sit at
                        // 55, 120 and 185; two sit at 88 and 153.
                        int centerX = 120 - (choices.length - 1) * 65 / 2 + i * 65;
                        if (i == cursor) {
                            graphics.setColor(kairo.android.ui.Graphics.rgb(175, 175, 255));
                            graphics.fillRect(centerX - buttonWidth / 2.0F - 5.0F - 4.0F, 153.0F, 10.0F + buttonWidth + 8.0F, 16.0F);
                        }
                        graphics.setColor(kairo.android.ui.Graphics.rgb(37, 35, 54));
                        graphics.drawString(choices[i], centerX, 155.0F, 2);
                        // A single choice makes the whole screen its touch area. Otherwise each
                        // choice gets its own area tagged 0x20000 | i.
                        if (choices.length == 1) {
                            touch.TouchAreas.addWholeScreen(2);
                        } else {
                            touch.TouchAreas.add(graphics, 2, (int) (centerX - buttonWidth / 2.0F - 5.0F), 154, (int) (10.0F + buttonWidth), 14, 0x20000 | i);
                        }
                    }
                }
            }
        }
    }

    /**
     * Message window with an empty choice string.
     */
    public static CommandMenu createMessage(String message) {
        return createMessage(message, "");
    }

    /**
     * Builds a mode 1 message window. setMessage receives both the message and the choice string.
     */
    public static CommandMenu createMessage(String message, String choices) {
        CommandMenu menu = new CommandMenu();
        menu.mode = 1;
        menu.setMessage(message, choices);
        return menu;
    }
}
