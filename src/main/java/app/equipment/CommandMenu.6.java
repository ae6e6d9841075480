package app.equipment;

import core.GameState;
import input.TouchArea;
import java.util.Vector;
import kairo.android.media.Sound;
import kairo.android.ui.Animation;
import kairo.android.ui.Graphics;
import kairo.android.ui.TextBox;
import kairo.android.util.Bits;
import kairo.android.util.Strings;
import model.Assignment;
import model.Building;
import model.Crew;
import model.Explorer;
import model.Item;
import model.Planet;
import world.ArrayStats;
import world.Tile;

/**
 * Dialog screen actor whose layout, text and touch areas are chosen by mode. The public fields
 * carry the subject of the current screen.
 */
public final class CommandMenu extends Actor {
    private GameState game;
    private int drawStage;
    private int scrollOffset;
    private int animTick;
    private int timer;
    private int animFrame;
    private int lastIndex;
    private int selected;
    private int[] anchor;
    private int[] memberIndices;
    private boolean[] disabled;
    private int[] animOrder;
    private Animation[] animations;
    public int countdown;
    public Tile tile;
    public Item item;
    public Planet planet;
    public Crew explorer;
    public Explorer actor;
    public Building building;
    public int[] unitIds;
    public Vector entries;
    public int mode;
    private int cursor;

    /**
     * Draws the screen for the current mode, registering touch areas as it goes. Modes 21, 49, 33,
     * 31 and 32 share the roster layout at the bottom. Each branch expects the fields it reads
     * (tile, actor, planet, unitIds, memberIndices and others) to be set for that mode.
     */
    private void drawScreen2(Graphics canvas) {
        if (mode != 21 && mode != 49 && mode != 33 && mode != 31 && mode != 32) {
            if (mode == 36) {
                String title = "";
                // The first matching flag wins, so a tile with several of these flags gets the
                // earliest title. A tile with none keeps the empty title.
                if (tile.hasFlag(262144)) {
                    title = "\u88fd\u54c1\u306e\u5909\u66f4";
                } else if (tile.hasFlag(128)) {
                    title = "\u751f\u7523\u54c1\u306e\u8a73\u7d30";
                } else if (tile.hasFlag(16777216)) {
                    title = "\u751f\u7523\u54c1\u306e\u5909\u66f4";
                } else if (tile.hasFlag(33554432)) {
                    title = "\u52a0\u5de5\u54c1\u306e\u8a73\u7d30";
                }
                int[] dim = layoutFrame(canvas, 218, 186, title, 8, 24, 21, 80, 4);
                drawFrame(canvas, dim, unitIds.length, 5, 0, 131072);
                int left = dim[7] + 10;
                canvas.setColor(Graphics.rgb(60, 100, 200));
                canvas.drawString("\u4fa1\u683c", dim[5] - 15, dim[4] - 14, 4);
                int y = dim[4] + 7;
                int index = scrollOffset;
                // At most 5 rows are drawn, starting at scrollOffset, matching the 5 visible rows
                // passed to drawFrame.
                while (index < scrollOffset + 5 && index < unitIds.length) {
                    Item entry = null;
                    // An id of -1 is the entry that stops production. It has no item, so its row
                    // draws a fixed label instead of an icon and price.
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
                        game.drawItemIcon(canvas, left, y - 3, entry.iconId);
                        canvas.setColor(Graphics.rgb(30, 30, 30));
                        canvas.drawString(font("10,,+1"), entry.name, left + 20, y);
                        canvas.setColor(Graphics.rgb(30, 30, 30));
                        canvas.drawString(font("10,,+1"), formatAmount("\u4e07", entry.price), dim[5] - 15, y, 4);
                    }
                    // Each row's touch id is 0x20000 combined with its unitIds index, so the
                    // handler can recover the row from the id.
                    TouchArea.add(canvas, 3, 0, y - 5, dim[5] - 15, 20, 0x20000 | index, Sound.get(16));
                    if (cursor == index) {
                        game.icons.parts[0].draw(canvas, dim[5] - 5, y + 8, game.icons.image);
                    }
                    index++;
                    y += 16;
                }
                int lineY = dim[6] - 21 - 16;
                canvas.setColor(Graphics.rgb(128, 184, 255));
                canvas.drawLine(dim[7] + 2, lineY, dim[5] - 3, lineY);
                int materialY = lineY + 4;
                Item selectedItem = null;
                // cursor must be a valid index into unitIds. A -1 entry leaves selectedItem null,
                // which hides the materials and switches the footer hint.
                if (unitIds[cursor] != -1) {
                    selectedItem = game.items[unitIds[cursor]];
                }
                canvas.setColor(Graphics.rgb(60, 100, 200));
                canvas.drawString("\u6750\u6599", dim[7] + 10, materialY);
                if (selectedItem != null) {
                    canvas.setColor(Graphics.rgb(30, 30, 30));
                    // Each material is a pair: element 0 is an item index and element 1 the
                    // required count.
                    for (int i = 0; i < selectedItem.materials.length; i++) {
                        canvas.drawString(game.items[selectedItem.materials[i][0]].name, dim[5] - 46, i * 16 + materialY, 4);
                        canvas.drawString(Strings.replace(localize("<0>\u500b"), "<0>", "" + selectedItem.materials[i][1]),
                                dim[5] - 10, i * 16 + materialY, 4);
                    }
                }
                int footerY = addFour(dim[6]);
                canvas.setColor(Graphics.rgb(60, 100, 200));
                if (selectedItem == null) {
                    canvas.drawString("\u30bf\u30c3\u30c1\u3067\u751f\u7523\u3092\u505c\u6b62\u3057\u307e\u3059", 120.0F, footerY, 2);
                } else {
                    canvas.drawString("\u30bf\u30c3\u30c1\u3067\u751f\u7523\u3092\u958b\u59cb\u3057\u307e\u3059", 120.0F, footerY, 2);
                }
            } else if (mode == 37) {
                boolean resumable;
                // Resuming is offered only when the actor's state is 0 and it already has some
                // progress.
                if (actor.state == 0 && actor.progress > 0L) {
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
                int[] dim = layoutFrame(canvas, 218, 186, "\u63a2\u7d22\u968a\u306e\u7de8\u6210", 8, 10, 21, 80, 0);
                int left = dim[7];
                int mapRight = left + 60;
                int top = dim[4];
                int mapBottom = top + 60;
                game.drawPanel(canvas, left, top, mapRight, mapBottom);
                // The clip is the map panel inset by 4 on every side, so the planet, building and
                // grid cannot spill over the frame.
                canvas.setClip((float) (left + 4), (float) (top + 4), (float) (mapRight - left - 8), (float) (mapBottom - top - 8));
                if (planet != null) {
                    game.planetRenderer.draw(canvas, (mapRight - left) / 2 + left - 30, (mapBottom - top) / 2 + top - 30, 0, planet.imageId);
                }
                if (tile != null) {
                    game.buildingRenderer.draw(canvas, (mapRight - left) / 2 + left - 20, (mapBottom - top) / 2 + top - 9,
                            tile.building().spriteId, tile.frame());
                }
                if (anchor != null) {
                    int originX = (mapRight - left) / 2 + left - 20;
                    int originY = (mapBottom - top) / 2 + top - 9 - 19 - 5;
                    Tile corner = game.map.tileAt(anchor[0], anchor[1]);
                    // The block is drawn at blend 128 and reset to 255 afterwards, so later
                    // drawing is not faded.
                    canvas.setBlend(0, 128, 0);
                    for (int row = 0; row < 3; row++) {
                        for (int col = 0; col < 3; col++) {
                            // The 3x3 block starts at the anchor tile, so corner.row + 2 and
                            // corner.column + 2 must still be inside game.map.tiles.
                            Tile cell = game.map.tiles[corner.row + row][corner.column + col];
                            // Isometric placement: each column step moves 20 right and 10 down,
                            // and each row step moves 20 left and 10 down. Row 1, column 2 lands
                            // at originX + 20, originY + 30.
                            int cellX = originX + (col - row) * 20;
                            int cellY = originY + (col + row) * 10;
                            cell.renderer().draw(canvas, cellX, cellY, cell.building().spriteId % 100, cell.frame());
                            // Only cells on the far row or far column get the edge overlay.
                            if (row == 2 || col == 2) {
                                game.effects.parts[4].draw(canvas, cellX, cellY, game.effects.image, 0);
                            }
                        }
                    }
                    canvas.setBlend(0, 255, 0);
                }
                canvas.clearClip();
                int right = dim[5];
                game.drawPanel(canvas, mapRight, top, right, mapBottom);
                int labelX = mapRight + 10;
                top += 7;
                int totalCost = 0;
                // The cost sums every member in memberIndices. If it exceeds funds[0], the cost is
                // drawn in red.
                for (int i = 0; i < memberIndices.length; i++) {
                    totalCost += game.crew[memberIndices[i]].cost();
                }
                // When the formatted cost is longer than 6 characters, each extra character widens
                // the panel by 3 pixels on each side. 8 characters moves labelX left by 6 and
                // right by 6.
                if (GameState.formatNumber((long) totalCost).length() > 6) {
                    int overflow = GameState.formatNumber((long) totalCost).length() - 6;
                    labelX -= overflow * 6 / 2;
                    right += overflow * 6 / 2;
                }
                canvas.setColor(Graphics.rgb(60, 100, 200));
                if (isDefaultLayout()) {
                    canvas.drawString("\u884c\u304d\u5148", labelX + 34, top, 2);
                } else {
                    canvas.drawString("\u884c\u304d\u5148", labelX + 34, top - 4, 2);
                }
                canvas.setColor(Graphics.rgb(30, 30, 30));
                if (isDefaultLayout()) {
                    canvas.drawString(actor.destinationName(), right - 20, top, 4);
                } else {
                    canvas.drawString(actor.destinationName(), right - 12, top + 8, 4);
                }
                int periodY = top + 16;
                long startProgress;
                if (resumable) {
                    // countdown indexes unitIds to pick the start point. -1 starts from zero
                    // progress, -2 continues from actor.progress, and any other value indexes
                    // game.startPoints.
                    int choice = unitIds[countdown];
                    if (choice == -1) {
                        startProgress = 0L;
                    } else if (choice == -2) {
                        startProgress = actor.progress;
                    } else {
                        startProgress = actor.progressAt(game.startPoints[choice].percent);
                    }
                } else {
                    startProgress = actor.progress;
                }
                canvas.setColor(Graphics.rgb(60, 100, 200));
                if (isDefaultLayout()) {
                    canvas.drawString("\u4e88\u60f3\u671f\u9593", labelX + 34, periodY, 2);
                } else {
                    canvas.drawString("\u4e88\u60f3\u671f\u9593", labelX + 34, periodY + 6, 2);
                }
                int power = ArrayStats.totalPower(memberIndices);
                canvas.setColor(Graphics.rgb(30, 30, 30));
                if (isDefaultLayout()) {
                    canvas.drawString(power == 0 ? "--"
                            : Strings.replace(localize("<0>\u65e5"), "<0>",
                            String.valueOf((actor.totalProgress() - startProgress) / (power * 24 * 60 * 60 / 7) + 1L)), right - 20, periodY, 4);
                } else {
                    canvas.drawString(power == 0 ? "--"
                            : Strings.replace(localize("<0>\u65e5"), "<0>",
                            String.valueOf((actor.totalProgress() - startProgress) / (power * 24 * 60 * 60 / 7) + 1L)), right - 12, periodY + 6, 4);
                }
                int costY = periodY + 16;
                canvas.setColor(Graphics.rgb(60, 100, 200));
                if (isDefaultLayout()) {
                    labelX += 34;
                    canvas.drawString("\u51fa\u767a\u8cbb\u7528", labelX, costY, 2);
                } else {
                    labelX += 34;
                    canvas.drawString("\u51fa\u767a\u8cbb\u7528", labelX, costY + 6, 2);
                }
                canvas.setColor(Graphics.rgb(30, 30, 30));
                if (totalCost > game.stats.funds[0]) {
                    canvas.setColor(Graphics.rgb(200, 0, 0));
                }
                if (isDefaultLayout()) {
                    canvas.drawString(formatAmount("\u4e07", totalCost), right - 20, costY, 4);
                } else {
                    String costText = formatAmount("\u4e07", totalCost);
                    costY += 6;
                    canvas.drawString(costText, right - 12, costY, 4);
                }
                int frameLeft = dim[7];
                int frameRight = dim[5];
                int frameBottom = dim[6];
                game.drawPanel(canvas, frameLeft, mapBottom, frameRight, frameBottom);
                int statusY = mapBottom + 8;
                if (resumable) {
                    int choice = unitIds[countdown];
                    String message;
                    if (choice == -1) {
                        message = "\u6700\u521d\u304b\u3089\u63a2\u7d22\u3092\u958b\u59cb";
                    } else if (choice == -2) {
                        message = "\u7d9a\u304d\u304b\u3089\u63a2\u7d22\u3092\u958b\u59cb";
                        actor.percent(actor.progress);
                    } else {
                        message = Strings.replace(localize("<0>\u304b\u3089\u63a2\u7d22\u3092\u958b\u59cb"), "<0>",
                                game.startPoints[choice].name);
                    }
                    canvas.setColor(Graphics.rgb(30, 30, 30));
                    int[] rect = game.layoutScrollingText(canvas, message, 120.0F, statusY, 2, cursor == startId, 4, cursor == startId, this, animTick, font("10,,+1"));
                    // startId is 0 whenever this branch runs, so cursor == startId highlights the
                    // start point line.
                    TouchArea.add(canvas, 3, rect[0], rect[1] - 10, rect[2], rect[3] + 20, 0x20000 | startId);
                } else {
                    canvas.setColor(Graphics.rgb(30, 30, 30));
                    long progress = actor.progress;
                    if (progress == 0L) {
                        canvas.drawString("\u521d\u6311\u6226", 120.0F, statusY, 2);
                    } else {
                        canvas.drawString(Strings.replace(localize("<0>%\u307e\u3067\u63a2\u7d22\u304c\u5b8c\u4e86"), "<0>",
                                String.valueOf(GameState.digit(actor.percent(progress), 1))), 120.0F, statusY, 2);
                    }
                }
                int membersY = statusY + 20;
                canvas.setColor(Graphics.rgb(60, 100, 200));
                canvas.drawString("\u968a\u54e1\u6570", 100.0F, membersY, 4);
                canvas.setColor(Graphics.rgb(30, 30, 30));
                int[] memberRect = layoutText(canvas,
                        Strings.replace(Strings.replace(localize("<0>/<1>\u4eba"), "<0>", "" + memberIndices.length), "<1>",
                        "" + actor.capacity()), dim[5] - 50, membersY, 4, cursor == membersId, 1, cursor == membersId);
                TouchArea.add(canvas, 3, memberRect[0] - 40, memberRect[1] - 10, memberRect[2] + 60, memberRect[3] + 30, 0x20000 | membersId);
                int slotX = frameLeft + 4 + 8;
                int slotY = frameBottom - 5;
                // One slot is drawn per unit of capacity, 16 pixels apart. Members fill the first
                // memberIndices.length slots and the rest stay empty.
                for (int i = 0; i < actor.capacity(); i++) {
                    canvas.setColor(Graphics.rgb(255, 169, 67));
                    canvas.fillEllipse(slotX - 6, slotY - 3, 11.0F, 4.0F);
                    canvas.setColor(Graphics.rgb(220, 72, 33));
                    canvas.fillEllipse(slotX - 6 + 1, slotY - 3 + 1, 9.0F, 2.0F);
                    if (i < memberIndices.length) {
                        Crew member = game.crew[memberIndices[i]];
                        int sprite = member.spriteIndex(1);
                        game.drawCrew(canvas, slotX, slotY, sprite, 0, 3, member);
                    }
                    slotX += 16;
                }
                int footerY = addFour(dim[6]);
                canvas.setColor(Graphics.rgb(0, 0, 0));
                int[] departRect = layoutText(canvas, "\u51fa\u767a\u3059\u308b", 120, footerY, 2, cursor == departId, 10, cursor == departId);
                TouchArea.add(canvas, 3, departRect[0] - 30, departRect[1] - 10, departRect[2] + 60, departRect[3] + 40, 0x20000 | departId);
            } else if (mode == 38) {
                int[] dim = layoutFrame(canvas, 218, 186, "\u63a2\u7d22\u958b\u59cb\u5730\u70b9\u306e\u9078\u629e", 8, 24, 21, 80, 4);
                int left = dim[7] + 10;
                int headerY = subtractPadding(dim[4]);
                drawFrame(canvas, dim, unitIds.length, 7, 0, 131072);
                canvas.setColor(Graphics.rgb(60, 100, 200));
                int placeX = dim[7] + 32;
                canvas.drawString("\u5834\u6240", (isDefaultLayout() ? 0 : 20) + placeX, headerY, 4);
                int y = dim[4] + 7;
                // Up to 7 start points are listed from scrollOffset. -1 and -2 rows show 0% and
                // the actor's current percent.
                for (int i = scrollOffset; i < scrollOffset + 7 && i < unitIds.length; i++) {
                    String name;
                    int percent;
                    if (unitIds[i] == -1) {
                        name = "\u6700\u521d\u304b\u3089 ";
                        percent = 0;
                    } else if (unitIds[i] == -2) {
                        name = "\u7d9a\u304d\u304b\u3089";
                        percent = actor.percent(actor.progress);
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
                    // These rows register with touch type 11 rather than 3, with ids of 0x20000
                    // combined with the row index.
                    TouchArea.add(canvas, 11, left, y, dim[5] - 5 - left + 1, 14, 0x20000 | i, Sound.get(16));
                    if (cursor == i) {
                        game.icons.parts[0].draw(canvas, dim[5] - 5, y + 6, game.icons.image);
                    }
                    y += 16;
                }
                int footerY = addFour(dim[6]);
                canvas.setColor(Graphics.rgb(60, 100, 200));
                canvas.drawString("\u63a2\u7d22\u306e\u958b\u59cb\u5730\u70b9\u3092\u9078\u629e\u3057\u3066\u304f\u3060\u3055\u3044",
                        120.0F, footerY, 2);
            } else if (mode != 39 && mode != 47) {
                if (mode != 40 && mode != 41 && mode != 42) {
                    if (mode == 46) {
                        // The reward popup is drawn only while this menu is open. timer and
                        // animFrame advance only here, so the reveal pauses while it is closed.
                        if (GameState.isOpen(this)) {
                            game.drawPopup(canvas, 200, 170, 0, "\u60d1\u661f\u30ec\u30d9\u30eb\u30a2\u30c3\u30d7\u5831\u916c");
                            game.drawPanel(canvas, 26, 54, 212, 199);
                            int animIndex = animOrder[selected];
                            animations[animIndex].parts[0].draw(canvas, 29.0F, 58.0F, animations[animIndex].image, animFrame);
                            // animFrame wraps at the frame count of the selected animation, so
                            // switching animOrder[selected] to a shorter animation is safe from
                            // the next frame on.
                            animFrame = (animFrame + 1) % animations[animIndex].parts[0].frameCount();
                            timer++;
                            // The message area is revealed a few pixels per frame
                            int reveal = timer * 3;
                            // The message is revealed 3 pixels per frame and stops at the 49-pixel
                            // text box height. It is fully shown from timer 17 on (51 pixels), the
                            // same frame the continue icon appears.
                            int clipHeight = reveal >= 49 ? 49 : reveal;
                            if (item != null) {
                                game.icons.drawIcon(canvas, 112.0F, 108.0F, 15, item.iconId);
                            } else if (building != null) {
                                game.buildingRenderer.draw(canvas, 100.0F, 112.0F, building.spriteId, GameState.digit(building.frameCode, 0));
                            }
                            canvas.setClip(28.0F, 150.0F, 182.0F, clipHeight);
                            String message = null;
                            if (item != null) {
                                message = Strings.replace(localize("<co=3c64c8><0></co>\u3092\n\u5831\u916c\u306b\u8cb0\u3044\u307e\u3057\u305f!!"),
                                        "<0>", item.name);
                            } else if (building != null) {
                                message = Strings.replace(localize("<co=3c64c8><0></co>\u3092\n\u5831\u916c\u306b\u8cb0\u3044\u307e\u3057\u305f!!"),
                                        "<0>", building.name);
                            }
                            TextBox.draw(canvas, message, 28.0F, 150.0F, 182.0F, 49.0F,
                                    Graphics.rgb(37, 35, 54), 4, 2);
                            canvas.clearClip();
                            if (timer >= 17) {
                                game.icons.parts[8].draw(canvas, 203.0F, 201.0F, game.icons.image);
                            }
                            // Touch mode 2 is set after the popup is drawn, and only while the
                            // menu is open.
                            TouchArea.setMode(2);
                        }
                    } else if (mode == 45) {
                        String[] periods = {"\u9031\u9593", "\u6708\u9593", "\u5e74\u9593"};
                        int[] dim = layoutFrame(canvas, 218, 202, localize("\u53ce\u652f\u5831\u544a(") + localize(periods[selected]) + ") " + (selected + 1) + "/3",
                                8, 24, 21, 80, 7);
                        int left = dim[7];
                        int headerY = subtractPadding(dim[4]);
                        canvas.setColor(Graphics.rgb(60, 100, 200));
                        canvas.drawString("\u53ce\u5165", left + 78, headerY);
                        canvas.drawString("\u652f\u51fa", left + 156, headerY);
                        int top = dim[4];
                        long income = 0L;
                        // selected (0 to 2) picks both the period label and the ledger. ledger[0]
                        // holds income and ledger[1] holds expense, indexed by account row.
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
                                income = rowIncome;
                                expense = rowExpense;
                            }
                            canvas.setColor(Graphics.rgb(60, 100, 200));
                            canvas.drawString(font("10,-40,+1,1"), label, left + 43, rowY, 4);
                            // Flag bit 1 shows the income column and bit 2 shows the expense
                            // column. accountFlags therefore needs an entry for the total row 7,
                            // though accountNames is read only for rows 0 to 6.
                            if (Bits.has(GameState.accountFlags[row], 1)) {
                                canvas.setColor(Graphics.rgb(30, 30, 230));
                                canvas.drawString(font("10,+20,+1"), formatAmount("\u4e07", income), left + 114, rowY, 4);
                            }
                            if (Bits.has(GameState.accountFlags[row], 2)) {
                                canvas.setColor(Graphics.rgb(230, 30, 30));
                                canvas.drawString(font("10,,+1"), formatAmount("\u4e07", expense), left + 197, rowY, 4);
                            }
                            canvas.setColor(Graphics.rgb(240, 240, 255));
                            canvas.drawLine(left + 24, rowY + 12, dim[5] - 6, rowY + 12);
                            row++;
                            income = incomeSum;
                            expense = expenseSum;
                        }
                        int footerY = addFour(dim[6]);
                        // The ledger[0][8] figure is shown only when bit 32 of stats value 18 is
                        // set. ledger[0][7] is always shown.
                        if (Bits.has(game.stats.values[18], 32)) {
                            canvas.setColor(Graphics.rgb(30, 30, 30));
                            canvas.drawString(font("10,-16,+1"), "\u7814\u7a76", left + 19, footerY);
                            canvas.setColor(Graphics.rgb(30, 30, 230));
                            canvas.drawString(font("10,+14,+1"), String.valueOf(ledger[0][8]), left + 84, footerY, 4);
                        }
                        canvas.setColor(Graphics.rgb(30, 30, 30));
                        canvas.drawString(font("10,+10,+1"), "\u6765\u5ba2", left + 109, footerY);
                        canvas.drawString(font("10,+10,+1"), "\u4eba", left + 184 + 3, footerY);
                        canvas.setColor(Graphics.rgb(30, 30, 230));
                        canvas.drawString(font("10,+10,+1"), String.valueOf(ledger[0][7]), left + 184, footerY, 4);
                    } else if (mode == 44) {
                        int[] dim = layoutFrame(canvas, 218, 154, "\u60d1\u661f\u60c5\u5831", 8, 24, 21, 80, 4);
                        int left = dim[7] + 10 - 2;
                        int headerY = subtractPadding(dim[4]);
                        canvas.setColor(Graphics.rgb(30, 30, 30));
                        canvas.drawString(game.stats.names[0], 120.0F, headerY, 2);
                        int levelY = dim[4] + 7;
                        canvas.setColor(Graphics.rgb(60, 100, 200));
                        canvas.drawString(font("10,,+1"), "\u60d1\u661fLv", left, levelY);
                        int starX = dim[5] - 10 - 13;
                        int star = 9;
                        // Ten star icons are drawn from right to left, 13 pixels apart, so star 0
                        // is leftmost. A level of 3 lights the three leftmost stars.
                        while (star >= 0) {
                            int lit = 0;
                            if (star < game.stats.values[30]) {
                                lit = 1;
                            }
                            game.icons.drawIcon(canvas, starX, levelY - 1, 36, lit);
                            star--;
                            starX -= 13;
                        }
                        int rateY = levelY + 16;
                        canvas.setColor(Graphics.rgb(60, 100, 200));
                        canvas.drawString(font("10,,+1"), "\u958b\u62d3\u7387", left, rateY);
                        int barX = left + 54;
                        canvas.setColor(Graphics.rgb(255, 128, 0));
                        // The fill is scaled to 94 of the 96-pixel bar. 50% fills 47 pixels.
                        canvas.fillRect(barX + 1, rateY + 6 - 2, game.developmentRate() * 94 / 100, 5.0F);
                        canvas.setColor(Graphics.rgb(0, 0, 0));
                        canvas.fillRect(barX, rateY + 6, 96.0F, 1.0F);
                        canvas.fillRect(barX, rateY + 6 - 2, 1.0F, 5.0F);
                        canvas.fillRect(barX + 96 - 1, rateY + 6 - 2, 1.0F, 5.0F);
                        for (int tick = 1; tick < 10; tick++) {
                            // Ticks fall at every 10% on a 95-pixel scale: tick 5 sits 47 pixels
                            // in.
                            canvas.fillRect(tick * 10 * 95 / 100 + barX, rateY + 6 - 1, 1.0F, 3.0F);
                        }
                        canvas.setColor(Graphics.rgb(30, 30, 30));
                        canvas.drawString(String.valueOf(game.developmentRate()) + "%", dim[5] - 10, rateY, 4);
                        int costY = rateY + 16;
                        canvas.setColor(Graphics.rgb(60, 100, 200));
                        canvas.drawString(font("10,,+1"), "\u7dad\u6301\u8cbb", left, costY);
                        canvas.setColor(Graphics.rgb(175, 175, 255));
                        canvas.fillRect(90.0F, costY - 1, 122.0F, 14.0F);
                        canvas.setColor(Graphics.rgb(30, 30, 30));
                        canvas.drawString(font("10,,+1"), Strings.replace(localize("<0>/\u6708"), "<0>", formatAmount("\u4e07\u5186", game.maintenanceCost())), 150.0F,
                                costY, 2);
                        game.icons.parts[0].draw(canvas, 220.0F, costY + 6, game.icons.image);
                        int countY = costY + 16;
                        canvas.setColor(Graphics.rgb(60, 100, 200));
                        canvas.drawString(font("10,,+1"), "\u4f4f\u6c11", left, countY);
                        int residents = 0;
                        for (int i = 0; i < game.crew.length; i++) {
                            if (game.crew[i].isResident()) {
                                residents++;
                            }
                        }
                        canvas.setColor(Graphics.rgb(30, 30, 30));
                        canvas.drawString(font("10,,+1"), Strings.replace(localize("<0>\u4eba"), "<0>", "" + residents), 95.0F, countY, 4);
                        canvas.setColor(Graphics.rgb(60, 100, 200));
                        canvas.drawString(font("10,,+1"), "\u5546\u54c1", 105.0F, countY);
                        int products = 0;
                        for (int i = 0; i < game.items.length; i++) {
                            // Only unlocked items whose info carries flag 1 count as products.
                            if (game.unlocked[i] && game.items[i].info().hasFlag(1)) {
                                products++;
                            }
                        }
                        canvas.setColor(Graphics.rgb(30, 30, 30));
                        canvas.drawString(font("10,,+1"), Strings.replace(localize("<0>\u7a2e\u985e"), "<0>", "" + products), dim[5] - 10, countY, 4);
                        countY += 16;
                        canvas.setColor(Graphics.rgb(60, 100, 200));
                        canvas.drawString(font("10,,+1"), "\u6765\u5ba2", left, countY);
                        canvas.setColor(Graphics.rgb(30, 30, 30));
                        canvas.drawString(font("10,,+1"), Strings.replace(localize("<0>\u4eba"), "<0>", "" + game.stats.values[29]), 95.0F, countY, 4);
                        canvas.setColor(Graphics.rgb(60, 100, 200));
                        canvas.drawString(font("10,,+1"), "\u7279\u6b8a\u958b\u767a", 105.0F, countY);
                        int specials = 0;
                        for (int i = 0; i < game.items.length; i++) {
                            // Only unlocked category-2 items are counted here.
                            if (game.unlocked[i] && game.items[i].category == 2) {
                                specials++;
                            }
                        }
                        canvas.setColor(Graphics.rgb(30, 30, 30));
                        canvas.drawString(font("10,,+1"), Strings.replace(localize("<0>\u7a2e\u985e"), "<0>", "" + specials), dim[5] - 10, countY, 4);
                        TouchArea.setMode(2);
                    } else if (mode == 48) {
                        int[] dim = layoutFrame(canvas, 218, 186, "\u7dad\u6301\u8cbb\u306e\u8a73\u7d30", 8, 24, 21, 80, 4);
                        int left = dim[7] + 10;
                        int headerY = subtractPadding(dim[4]);
                        drawFrame(canvas, dim, entries.size(), 7, 0, 131072);
                        canvas.setColor(Graphics.rgb(60, 100, 200));
                        canvas.drawString("\u65bd\u8a2d", dim[7] + 10, headerY);
                        canvas.drawString("\u500b\u6570", dim[5] - 70, headerY, 4);
                        canvas.drawString("\u8cbb\u7528", dim[5] - 10, headerY, 4);
                        int y = dim[4] + 7;
                        for (int row = 0; row < 7; row++) {
                            int index = scrollOffset + row;
                            if (index < entries.size()) {
                                // Each entry is an int[] of building type index, count and cost.
                                // Rows past the end of entries are skipped without advancing y.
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
                        int footerY = addFour(dim[6]);
                        canvas.setColor(Graphics.rgb(0, 0, 0));
                        canvas.drawString("\u5408\u8a08", dim[7] + 10, footerY);
                        // The footer totals come from countdown (count) and lastIndex (cost), not
                        // from summing the entries drawn above.
                        canvas.drawString(String.valueOf(countdown), dim[5] - 70, footerY, 4);
                        canvas.drawString(formatAmount("\u4e07", lastIndex), dim[5] - 10, footerY, 4);
                    }
                } else if (GameState.isOpen(this)) {
                    String title = "";
                    if (mode == 40) {
                        title = "\u65b0\u3057\u3044\u4f4f\u6c11";
                    } else if (mode == 41) {
                        title = "\u65b0\u3057\u3044\u65bd\u8a2d";
                    } else if (mode == 42) {
                        title = "\u65b0\u3057\u3044\u60d1\u661f";
                    }
                    game.drawPopup(canvas, 200, 170, 0, title);
                    game.drawPanel(canvas, 26, 54, 212, 199);
                    int animIndex = animOrder[selected];
                    animations[animIndex].parts[0].draw(canvas, 29.0F, 58.0F, animations[animIndex].image, animFrame);
                    animFrame = (animFrame + 1) % animations[animIndex].parts[0].frameCount();
                    timer++;
                    int reveal = timer * 3;
                    int clipHeight = reveal >= 49 ? 49 : reveal;
                    if (mode == 40) {
                        int sprite = explorer.spriteIndex(1);
                        game.drawCrew(canvas, 120, 123, sprite, timer % game.crewSprites.parts[sprite].frameCount(), 3, explorer);
                        // Java's remainder keeps the sign, so a negative personality gives a
                        // negative mood and falls back to icon 18.
                        int mood = explorer.personality % 3;
                        int iconId = 18;
                        if (mood == 1) {
                            iconId = 15;
                        } else if (mood == 2) {
                            iconId = 4;
                        }
                        game.effects.drawIcon(canvas, 120.0F, 103.0F, 8, iconId);
                    } else if (mode == 41) {
                        game.buildingRenderer.draw(canvas, 100.0F, 112.0F, building.spriteId, GameState.digit(building.frameCode, 0));
                    } else if (mode == 42) {
                        game.planetRenderer.draw(canvas, 90.0F, 70.0F, 0, planet.imageId);
                    }
                    canvas.setClip(28.0F, 150.0F, 182.0F, clipHeight);
                    String message = null;
                    if (mode == 40) {
                        message = Strings.replace(localize("\u65b0\u305f\u306b<co=3c64c8><0></co>\u3055\u3093\u304c\n\u4f4f\u6c11\u306b\u52a0\u308f\u308a\u307e\u3057\u305f!!"),
                                "<0>", explorer.name);
                    } else if (mode == 41) {
                        // A build count of 1 or less selects the first message. Higher counts
                        // select the second.
                        message = game.buildCounts[building.typeIndex] <= 1
                                ? Strings.replace(localize("\u65b0\u305f\u306b<co=3c64c8><0></co>\u304c\n\u5efa\u7bc9\u51fa\u6765\u308b\u3088\u3046\u306b\u306a\u308a\u307e\u3057\u305f!!"),
                                "<0>", building.name)
                                : Strings.replace(localize("<co=3c64c8><0></co>\u304c\n\u5efa\u7bc9\u51fa\u6765\u308b\u3088\u3046\u306b\u306a\u308a\u307e\u3057\u305f!!"),
                                "<0>", building.name);
                    } else if (mode == 42) {
                        message = Strings.replace(localize("\u65b0\u305f\u306b<co=3c64c8><0></co>\u304c\n\u63a2\u7d22\u51fa\u6765\u308b\u3088\u3046\u306b\u306a\u308a\u307e\u3057\u305f!!"),
                                "<0>", planet.name);
                    }
                    TextBox.draw(canvas, message, 28.0F, 150.0F, 182.0F, 49.0F, Graphics.rgb(37, 35, 54), 4,
                            2);
                    canvas.clearClip();
                    if (timer >= 17) {
                        game.icons.parts[8].draw(canvas, 203.0F, 201.0F, game.icons.image);
                    }
                    TouchArea.setMode(2);
                }
            } else {
                int rows = 4;
                Assignment skill;
                String title;
                if (mode == 39) {
                    // With no explorer, unitIds lists skill indices and selected picks one. An
                    // empty list leaves skill null and shows the not-learned text.
                    if (explorer == null) {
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
                        // A skillIndex of -1 means no learned skill.
                        if (explorer.skillIndex() != -1) {
                            skill = game.skills[explorer.skillIndex()];
                            rows = 4;
                        } else {
                            skill = null;
                            rows = 4;
                        }
                    }
                } else {
                    title = localize("\u30b9\u30ad\u30eb\u306e\u5909\u66f4");
                    if (unitIds.length > 1) {
                        rows = 7;
                        title = title + " " + (selected + 1) + "/" + unitIds.length;
                    }
                    // Mode 47 reads the first skill of the selected item, so unitIds must be
                    // non-empty and that item must have at least one skill.
                    skill = game.skills[game.items[unitIds[selected]].skills[0]];
                }
                int[] dim = layoutFrame(canvas, 218, 136, title, 8, 24, 21, 80, rows);
                int left = dim[7] + 10;
                int headerY = subtractPadding(dim[4]);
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
                    TextBox.draw(canvas, skill.description, dim[7] + 10, y, dim[5] - dim[7] - 20, 48.0F,
                            Graphics.rgb(30, 30, 30), 4);
                }
                int infoY = y + 48;
                if (skill != null) {
                    canvas.setColor(Graphics.rgb(60, 100, 200));
                    canvas.drawString(font("10,,+1"), "\u4f7f\u7528\u56de\u6570", left, infoY);
                    canvas.setColor(Graphics.rgb(30, 30, 30));
                    // Zero or negative uses are shown as unlimited, and the duration as "--".
                    String usesText = skill.uses <= 0 ? "\u221e" : String.valueOf(skill.uses);
                    canvas.drawString(Strings.replace(localize("<0> \u56de"), "<0>", usesText), 115.0F, infoY, 4);
                    canvas.setColor(Graphics.rgb(60, 100, 200));
                    canvas.drawString(font("10,,+1"), "\u6301\u7d9a\u6642\u9593", 125.0F, infoY);
                    // The stored duration is divided by 20 for display: 100 shows as 5.
                    String durationText = skill.uses <= 0 ? "--" : String.valueOf(skill.duration / 20);
                    canvas.setColor(Graphics.rgb(30, 30, 30));
                    canvas.drawString(Strings.replace(localize("<0> \u79d2"), "<0>", durationText), dim[5] - 10, infoY, 4);
                }
                int footerY = addFour(dim[6]);
                if (mode == 39) {
                    if (explorer != null) {
                        boolean hasBook = false;
                        boolean hasStock = false;
                        for (int i = 0; i < game.items.length; i++) {
                            // The button appears if any unlocked category-5 item exists. It is
                            // greyed when none of them is in stock, but stays touchable.
                            if (game.items[i].category == 5 && game.unlocked[i]) {
                                hasBook = true;
                                if (game.stock[i] > 0) {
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
                            int[] rect = layoutText(canvas, "\u30b9\u30ad\u30eb\u306e\u5909\u66f4", 120, footerY, 2, true, 5, true);
                            TouchArea.add(canvas, 2, rect[0], rect[1], rect[2], rect[3]);
                        }
                    }
                } else {
                    canvas.setColor(Graphics.rgb(0, 0, 0));
                    canvas.drawString("\u672c\u306e\u6570", dim[7] + 5, footerY);
                    canvas.setColor(Graphics.rgb(30, 30, 30));
                    // The stock shown is that of the item at unitIds[selected].
                    canvas.drawString(Strings.replace(localize("1 / <0>\u518a"), "<0>", String.valueOf(game.stock[unitIds[selected]])), 115.0F, footerY, 4);
                    canvas.setColor(Graphics.rgb(0, 0, 0));
                    int[] rect = layoutText(canvas, "\u30b9\u30ad\u30eb\u306e\u5909\u66f4", 120, footerY, 2, true, 5, true);
                    TouchArea.add(canvas, 2, rect[0], rect[1], rect[2], rect[3]);
                }
            }
        } else {
            // drawStage records how far drawing of the roster got
            drawStage = 0;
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
            drawStage = 1;
            // With an actor, the frame is 16 taller to make room for the totals line above the
            // footer.
            int height = actor != null ? 184 : 168;
            drawStage = 2;
            // A single member gets a 4-row frame. Several members get 7 rows and the page counter.
            int rows = memberIndices.length > 1 ? 7 : 4;
            int[] dim = layoutFrame(canvas, 218, height, title + " " + (selected + 1) + "/" + memberIndices.length, 8, 24, 21, 80, rows);
            drawStage = 3;
            drawDetail(canvas, dim);
            drawStage = 4;
            if (actor != null) {
                int textX = dim[7] + 5;
                int lineY = dim[6] - 21;
                canvas.setColor(Graphics.rgb(128, 184, 255));
                canvas.drawLine(dim[7] + 2, lineY, dim[5] - 3, lineY);
                int textY = lineY + 4;
                int chosen = 0;
                int totalCost = 0;
                // disabled runs parallel to unitIds. Entries with the flag set are counted as
                // chosen, and their crew cost is summed.
                for (int i = 0; i < disabled.length; i++) {
                    if (disabled[i]) {
                        totalCost = game.crew[unitIds[i]].cost() + totalCost;
                        chosen++;
                    }
                }
                int rightX = dim[5] - 10;
                int power = ArrayStats.selectedPower(unitIds, disabled);
                canvas.setColor(Graphics.rgb(60, 100, 200));
                canvas.drawString(font("10,,+1"), "\u8a08", textX, textY);
                canvas.setColor(Graphics.rgb(128, 184, 255));
                if (isDefaultLayout()) {
                    canvas.drawLine(textX + 14, textY - 4, textX + 14, textY - 4 + 18);
                } else {
                    canvas.drawLine(textX + 42, textY - 4, textX + 42, textY - 4 + 18);
                }
                // Here the whole totals row shifts left by 6 pixels for each character over 7.
                // Nine characters moves both textX and rightX 12 to the left.
                if (GameState.formatNumber((long) totalCost).length() > 7) {
                    int overflow = GameState.formatNumber((long) totalCost).length() - 7;
                    textX -= overflow * 6;
                    rightX -= overflow * 6;
                }
                canvas.setColor(Graphics.rgb(30, 30, 30));
                String countText = Strings.replace(Strings.replace(localize("<0>/<1>\u4eba"), "<0>", "" + chosen), "<1>",
                        "" + actor.capacity());
                canvas.drawString(font("10,,+1"), countText, (isDefaultLayout() ? 0 : -20) + (textX + 102 - 3), textY, 4);
                canvas.setColor(Graphics.rgb(128, 184, 255));
                canvas.drawLine((isDefaultLayout() ? 0 : -20) + (textX + 102 + 3), textY - 4, (isDefaultLayout() ? 0 : -20) + (textX + 102 + 3), textY - 4 + 18);
                canvas.setColor(Graphics.rgb(30, 30, 30));
                canvas.drawString(font("10,,+1"), String.valueOf(power), (isDefaultLayout() ? 0 : -20) + (rightX - 55), textY, 4);
                canvas.setColor(Graphics.rgb(128, 184, 255));
                canvas.drawLine((isDefaultLayout() ? 0 : -20) + (rightX - 55 + 3 + 1), textY - 4, (isDefaultLayout() ? 0 : -20) + (rightX - 55 + 3 + 1), textY - 4 + 18);
                canvas.setColor(Graphics.rgb(30, 30, 30));
                if (totalCost > game.stats.funds[0]) {
                    canvas.setColor(Graphics.rgb(200, 0, 0));
                }
                canvas.drawString(font("10,,+1"), formatAmount("\u4e07", totalCost), dim[5] - 5, textY, 4);
            }
            drawStage = 5;
            int memberId = memberIndices[selected];
            drawStage = 6;
            int footerY = addFour(dim[6]);
            drawStage = 7;
            canvas.setColor(Graphics.rgb(60, 100, 200));
            if (mode == 33) {
                canvas.drawString("\u63a2\u7d22\u968a\u306b\u53c2\u52a0\u3059\u308b\u968a\u54e1\u3092\u9078\u629e\u3057\u307e\u3059",
                        120.0F, footerY, 2);
            } else if (mode == 32) {
                canvas.drawString("\u307e\u3060\u52e7\u8a98\u3092\u3057\u3066\u3044\u306a\u3044\u4f4f\u6c11\u3067\u3059", 120.0F, footerY,
                        2);
            } else if (memberId == 0) {
                canvas.drawString("\u30bf\u30c3\u30c1\u3067\u8a73\u7d30\u3092\u898b\u307e\u3059", 120.0F, footerY, 2);
            } else if (memberId == 6) {
                canvas.drawString("\u30bf\u30c3\u30c1\u3067\u8a73\u7d30\u3092\u898b\u307e\u3059", 120.0F, footerY, 2);
            } else if (memberId == 2) {
                canvas.drawString("\u30bf\u30c3\u30c1\u3067\u8a73\u7d30\u3092\u898b\u307e\u3059", 120.0F, footerY, 2);
            } else if (memberId == 3) {
                canvas.drawString("\u30bf\u30c3\u30c1\u3067\u88c5\u5099\u3092\u5909\u66f4\u3057\u307e\u3059", 120.0F, footerY, 2);
            } else if (memberId == 4) {
                canvas.drawString("\u30bf\u30c3\u30c1\u3067\u88c5\u5099\u3092\u5909\u66f4\u3057\u307e\u3059", 120.0F, footerY, 2);
            }
            drawStage = -1;
        }
    }
}
