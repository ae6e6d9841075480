package app.equipment;

import data.Area;
import data.Building;
import data.Crew;
import data.Item;
import data.ItemType;
import data.Planet;
import data.Threat;
import game.GameState;
import java.util.Vector;
import kairo.android.media.Sound;
import kairo.android.motion.Easing;
import kairo.android.text.StringUtil;
import kairo.android.ui.Font;
import kairo.android.ui.Graphics;
import kairo.android.ui.Sprite;
import kairo.android.ui.TextBox;
import touch.TouchArea;
import world.Resident;
import world.Tile;

public final class CommandMenu extends Actor {
    private GameState game;
    private int scrollTop;
    private int selectorState;
    private int animCounter;
    private int currentSkill;
    private int page;
    private int[] viewed;
    private int[] iconFrames;
    private Sprite[] iconSprites;
    private Sprite levelUpSprite;
    private int levelUpPhase;
    private int[] statGains;
    public int previousSkill;
    public Resident resident;
    public Tile tile;
    public Item selectedItem;
    public Area sourceArea;
    public Building building;
    public int[] ids;
    public Vector pageList;
    public Vector extraPages;
    public int equipSlot;
    public int selectedId;
    public long time;
    public int mode;
    private int cursor;

    // Draws the detail dialog of the current mode; other modes are drawn by drawRemainingDialogs.
    // Frame bounds returned by drawFrame: [4] top, [5] right, [6] bottom, [7] left.
    private void drawInfoDialog(Graphics graphics) {
        if (mode == 24) {
            int regionX = tile.x / 3;
            int regionY = tile.y / 3;
            int regionState = game.regionMap.states[regionY][regionX];
            // This runs on every draw while mode 24 is shown, not only once when the dialog opens.
            game.focusRegion(regionX, regionY);
            int[] box = drawFrame(graphics, 218, 174, "\u5730\u57df\u60c5\u5831", 8, 24, 21, 0, 4);
            int headY = headerY(box[4]);
            String regionName = game.regionMap.names[regionY][regionX];
            graphics.setColor(Graphics.rgb(30, 30, 30));
            graphics.drawString(regionName, 120.0F, headY, 2);
            int left = box[7] + 10;
            int top = box[4] + 7;
            graphics.setClip(left - 6, top, 122.0F, 87.0F);
            if (regionState == 1) {
                graphics.setTint(0, 128, 0);
            }
            // 3x3 isometric preview of the region's tiles
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 3; col++) {
                    // tile is treated as the top-left cell of a 3x3 block, so the map must have
                    // two more rows and columns beyond it. regionX and regionY above are that
                    // corner divided by 3.
                    Tile cell = game.regionMap.tiles[tile.y + row][tile.x + col];
                    // Isometric placement: each column step moves 20 right and 10 down, and each
                    // row step moves 20 left and 10 down. Cell (0,0) is at (left+35, top+10), cell
                    // (0,2) at (left+75, top+30), and cell (2,2) at (left+35, top+50).
                    int drawX = (col - row) * 20 + left + 35;
                    int drawY = (col + row) * 10 + top + 10;
                    // Only terrain.type % 100 is passed to the sprite, so terrain types that
                    // differ by a multiple of 100 draw with the same value.
                    cell.getSprite().draw(graphics, drawX, drawY, cell.getTerrain().type % 100, cell.getFrame());
                    // The extra map animation is overlaid only on the five cells in row 2 or
                    // column 2.
                    if (row == 2 || col == 2) {
                        game.mapSprite.animations[4].draw(graphics, drawX, drawY, game.mapSprite.tick, 0);
                    }
                }
            }
            if (regionState == 1) {
                graphics.setTint(0, 255, 0);
            }
            graphics.resetClip();
            Area area = game.getRegionArea(1, regionX, regionY);
            graphics.setColor(Graphics.rgb(60, 100, 200));
            graphics.drawString(font("10,-38,+1"), "\u63a2\u7d22\u7387", left + 120, top);
            graphics.setColor(Graphics.rgb(30, 30, 30));
            graphics.drawString(font("10,+4,+1"), area.getExploreRate() + "%", box[5] - 10, top, 4);
            int difficultyY = top + 16;
            graphics.setColor(Graphics.rgb(60, 100, 200));
            graphics.drawString(font("10,,+1"), "\u63a2\u7d22\u96e3\u5ea6", left + 120, difficultyY);
            int starY = difficultyY + 16;
            // Stars are drawn right to left, one more than area.difficulty and at most 5.
            // Difficulty 0 shows one star, difficulty 2 shows three, and a negative difficulty
            // shows none.
            for (int star = 0; star < 5 && star <= area.difficulty; star++) {
                game.icons.draw(graphics, box[5] - 10 - 12 - star * 13, starY - 1, 36, 1);
            }
            int dangerY = starY + 16;
            Threat threat = area.getThreat();
            if (threat != null && threat.maxStrength != 0) {
                graphics.setColor(Graphics.rgb(60, 100, 200));
                graphics.drawString(font("10,,+1"), "\u5371\u967a\u5ea6", left + 120, dangerY);
                graphics.setColor(Graphics.rgb(30, 30, 30));
                // maxStrength was checked non-zero above, so the division is guarded. The value is
                // min(strength * 90 / maxStrength, 100) + 10; for example, strength 50 of 100
                // gives 45 + 10 = 55%, and strength equal to the maximum gives 100%. The cap
                // applies before the +10, so the shown value never exceeds 110.
                graphics.drawString(font("10,+4,+1"),
                        String.valueOf(GameState.min(threat.strength * 90 / threat.maxStrength, 100) + 10) + "%",
                        box[5] - 10, dangerY, 4);
            }
            int buttonY = box[6] + 4;
            graphics.setColor(Graphics.rgb(0, 0, 0));
            // The text colour turns grey while any team is in activeTeams; the button call itself
            // is unchanged.
            if (game.activeTeams.size() > 0) {
                graphics.setColor(Graphics.rgb(128, 128, 128));
            }
            int[] button = drawButton(graphics, "\u63a2\u7d22\u968a\u3092\u5411\u304b\u308f\u305b\u308b", 120, buttonY, 2, true, 5, true);
            // The touch area starts 10 px above the drawn button and is 40 px taller.
            TouchArea.add(graphics, 2, button[0], button[1] - 10, button[2], button[3] + 40);
        } else if (mode == 30) {
            int titleFlags = this.ids.length > 1 ? 7 : 4;
            int[] box = drawFrame(graphics, 218, 137,
                    new StringBuilder().append(translate("\u60d1\u661f\u60c5\u5831 ")).append(useDefaultLayout() ? "" : " ")
                    .append(this.page + 1).append("/").append(this.ids.length).toString(), 8, 24, 21, 80, titleFlags);
            int headY = headerY(box[4]);
            Planet planet = game.planets[this.ids[this.page]];
            graphics.setColor(Graphics.rgb(30, 30, 30));
            graphics.drawString(planet.name, 120.0F, headY, 2);
            int left = box[7] + 10;
            int top = box[4] + 7;
            game.planetSprites.draw(graphics, left, top, 0, planet.image);
            if (game.newPlanets[planet.id]) {
                game.icons.draw(graphics, left + 2, top + 2, 99);
            }
            int lineY = top + 2;
            // Drawing this page marks the planet as viewed, so flipping to a page counts as seeing
            // it.
            viewed[planet.id] = 1;
            if (planet.status == 1) {
                graphics.setColor(Graphics.rgb(60, 100, 200));
                graphics.drawRichText(font("10,-16,+1"),
                        "\u6d77\u8cca\u9054\u304c\u3044\u308b\u305f\u3081\n\u4ea4\u6d41\u304c\u3042\u308a\u307e\u305b\u3093\n\n\u63a2\u7d22\u968a\u3067\u5012\u305b\u308c\u3070\n\u89b3\u5149\u5ba2\u304c\u6765\u308c\u307e\u3059",
                        left + 80, lineY);
            } else {
                int relation = planet.getRelationLevel();
                graphics.setColor(Graphics.rgb(60, 100, 200));
                graphics.drawString(font("10,-12,+1"), "\u89aa\u4ea4", left + 80, lineY);
                graphics.setColor(Planet.relationColors[relation]);
                graphics.drawString(Planet.relationNames[relation], box[5] - 10, lineY, 4);
                int barY = lineY + 16;
                graphics.setColor(Graphics.rgb(255, 128, 0));
                // Bar width is friendship scaled to 58 px; for example, friendship 50 of a maximum
                // of 100 gives 29 px. The bar sits one pixel inside the 60 px axis drawn below,
                // whose end ticks are at +0 and +59.
                graphics.fillRect(left + 80 + 1, barY + 6 - 2, planet.friendship * 58 / planet.getMaxFriendship(), 5.0F);
                graphics.setColor(Graphics.rgb(0, 0, 0));
                graphics.fillRect(left + 80, barY + 6, 60.0F, 1.0F);
                graphics.fillRect(left + 80, barY + 6 - 2, 1.0F, 5.0F);
                graphics.fillRect(left + 80 + 59, barY + 6 - 2, 1.0F, 5.0F);
                // Only the inner relation levels get a tick, skipping the first and last names.
                // Thresholds are read as percentages of the 59 px span, so a threshold of 50 lands
                // 29 px in.
                for (int level = 1; level < Planet.relationNames.length - 1; level++) {
                    graphics.fillRect(planet.getThreshold(level) * 59 / 100 + (left + 80), barY + 6 - 1, 1.0F, 3.0F);
                }
                graphics.setColor(Graphics.rgb(30, 30, 30));
                graphics.drawString(String.valueOf(planet.friendship), box[5] - 10, barY, 4);
                int rateY = barY + 16;
                Area area = game.getPlanetArea(0, planet.id);
                graphics.setColor(Graphics.rgb(60, 100, 200));
                graphics.drawString(font("10,-12,+1"), "\u63a2\u7d22\u7387", left + 80, rateY);
                graphics.setColor(Graphics.rgb(30, 30, 30));
                graphics.drawString(area.percentOf(area.progress) + "% ", box[5] - 10, rateY, 4);
                int recruitY = rateY + 16;
                int unrecruited = 0;
                for (int index = 0; index < area.children.size(); index++) {
                    Area child = (Area) area.children.elementAt(index);
                    if (child.occupant != -1 && child.recruitState == 0 && child.discovered) {
                        unrecruited++;
                    }
                }
                graphics.setColor(Graphics.rgb(60, 100, 200));
                graphics.drawString(font("10,-12,+1"), "\u672a\u52e7\u8a98", left + 80, recruitY);
                if (cursor == 0) {
                    graphics.setColor(Graphics.rgb(175, 175, 255));
                    graphics.fillRect(box[5] - 10 - 40 - 1, recruitY - 1, 42.0F, 14.0F);
                }
                graphics.setColor(Graphics.rgb(30, 30, 30));
                // The touch value carries the cursor index in its low bits: 131072 is 0x20000
                // (index 0, this recruit entry), and the button below uses 131073, which is
                // 0x20001 (index 1). The height comes from drawSelectable's fourth result plus 20.
                TouchArea.add(graphics, 3, left + 80, recruitY - 10, 120,
                        drawSelectable(graphics, StringUtil.replace(translate("<0>\u4eba"), "<0>", "" + unrecruited), box[5] - 10, recruitY, 4, false, cursor == 0)[3]
                        + 20, 131072);
            }
            int buttonY = box[6] + 4;
            graphics.setColor(Graphics.rgb(0, 0, 0));
            if (game.activeTeams.size() > 0) {
                graphics.setColor(Graphics.rgb(128, 128, 128));
            }
            boolean active;
            // The dispatch button is active whenever the planet has status 1. Otherwise it is
            // active only while the cursor is on it (cursor 1).
            if (planet.status != 1 && cursor != 1) {
                active = false;
            } else {
                active = true;
            }
            int[] button = drawButton(graphics, "\u63a2\u7d22\u968a\u3092\u5411\u304b\u308f\u305b\u308b", 120, buttonY, 2, active, 5, active);
            TouchArea.add(graphics, 3, button[0] - 20, button[1] - 10, button[2] + 40, button[3] + 50, 131073);
        } else if (mode != 25 && mode != 50 && mode != 35) {
            if (mode == 26) {
                int[] box = drawFrame(graphics, 218, 186, "\u88c5\u5099\u5909\u66f4", 8, 24, 21, 80, 4);
                int left = box[7] + 10;
                int headY = headerY(box[4]);
                Crew crew = resident.getCrew();
                int equipped;
                // equipSlot 3 compares against the weapon and 4 against the armor. Any other slot
                // yields -1, which no item id in ids matches, so no row gets the equipped mark.
                if (equipSlot == 3) {
                    equipped = crew.weapon;
                } else if (equipSlot == 4) {
                    equipped = crew.armor;
                } else {
                    equipped = -1;
                }
                drawScrollBar(graphics, box, this.ids.length, 5, 0, 131072);
                graphics.setColor(Graphics.rgb(60, 100, 200));
                graphics.drawString("\u6570\u91cf", box[5] - 10, headY, 4);
                if (equipSlot == 3) {
                    graphics.drawString("\u653b\u6483\u529b", box[5] - 46, headY, 4);
                } else if (equipSlot == 4) {
                    graphics.drawString("\u9632\u5fa1\u529b", box[5] - 46, headY, 4);
                }
                int rowY = box[4] + 7;
                int row = scrollTop;
                while (row < scrollTop + 5 && row < this.ids.length) {
                    int itemId = this.ids[row];
                    Item item = game.items[itemId];
                    if (cursor == row) {
                        graphics.setColor(Graphics.rgb(200, 200, 255));
                        graphics.fillRect(left - 1, rowY - 1, box[5] - 10 - left + 1, 14.0F);
                    }
                    // Row touches use id 11 with 0x20000 | row, so the absolute list index is
                    // recovered from the low bits; for example row 3 becomes 0x20003. The index
                    // counts from the start of ids, not from scrollTop.
                    TouchArea.add(graphics, 11, left - 1, rowY - 1, box[5] - 10 - left + 1, 14, 0x20000 | row, Sound.get(16));
                    if (equipped == itemId) {
                        graphics.setColor(Graphics.rgb(0, 0, 255));
                        graphics.drawString("E", left, rowY);
                    }
                    int owned = game.itemCounts[itemId];
                    game.drawItemIcon(graphics, left + 10, rowY - 2, item.icon);
                    graphics.setColor(Graphics.rgb(30, 30, 30));
                    // The grey set for an unowned item stays in effect for the stat and count
                    // drawn after the name on the same row.
                    if (owned == 0) {
                        graphics.setColor(Graphics.rgb(128, 128, 128));
                    }
                    graphics.drawString(item.name, left + 10 + 20, rowY);
                    if (equipSlot == 3) {
                        // Weapons list attack from stats[4] and armor lists defense from stats[1];
                        // mode 28 uses the same indices.
                        graphics.drawString(String.valueOf(item.stats[4]), box[5] - 46, rowY, 4);
                    } else if (equipSlot == 4) {
                        graphics.drawString(String.valueOf(item.stats[1]), box[5] - 46, rowY, 4);
                    }
                    graphics.drawString(StringUtil.replace(translate("<0>\u500b"), "<0>", "" + owned), box[5] - 10, rowY, 4);
                    if (cursor == row) {
                        game.icons.animations[1].draw(graphics, left - 10, rowY + 6, game.icons.tick);
                    }
                    row++;
                    rowY += 16;
                }
                int lineY = box[6] - 37;
                graphics.setColor(Graphics.rgb(128, 184, 255));
                graphics.drawLine(box[7] + 2, lineY, box[5] - 3, lineY);
                int infoY = lineY + 4;
                if (this.ids.length > 0) {
                    // Reads ids[cursor], so cursor must be a valid index whenever ids is
                    // non-empty.
                    Item item = game.items[this.ids[cursor]];
                    int[] stats = item.stats;
                    if (item.category == 3) {
                        graphics.setColor(Graphics.rgb(60, 100, 200));
                        graphics.drawString("\u5c04\u7a0b", left, infoY);
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        graphics.drawString(stats[5] == 1 ? "\u8fd1\u63a5" : "\u9060\u8ddd\u96e2", 115.0F, infoY, 4);
                        graphics.setColor(Graphics.rgb(60, 100, 200));
                        graphics.drawString("\u653b\u6483", 125.0F, infoY);
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        // The figure is the crew's attack with this item, not the item's raw
                        // stats[4].
                        graphics.drawString(String.valueOf(crew.attackWith(item.id)), box[5] - 10, infoY, 4);
                        int noteY = infoY + 16;
                        // stats[5] equal to 1 selects the first range label; values above 1 also
                        // add the note with icon 12.
                        if (stats[5] > 1) {
                            game.drawItemIcon(graphics, box[7] + 45 - 20, noteY - 3, 12);
                            graphics.setColor(Graphics.rgb(60, 100, 200));
                            graphics.drawString(font("10,,+1"), "2\u5217\u76ee\u304b\u3089\u3067\u3082\u653b\u6483\u53ef\u80fd",
                                    box[7] + 45, noteY);
                        }
                    } else {
                        graphics.setColor(Graphics.rgb(60, 100, 200));
                        graphics.drawString("\u9632\u5fa1", left, (useDefaultLayout() ? 0 : -3) + infoY);
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        graphics.drawString(String.valueOf(crew.defenseWith(item.id)), 110.0F, (useDefaultLayout() ? 0 : -3) + infoY, 4);
                        int noteY = infoY + 16;
                        // Only stats[3] values of 1 and 2 have a note; other positive values leave
                        // the line empty. The non-default layout wraps the text in a 24 px box
                        // starting 8 px higher.
                        if (stats[3] > 0) {
                            graphics.setColor(Graphics.rgb(60, 100, 200));
                            if (stats[3] == 1) {
                                if (useDefaultLayout()) {
                                    graphics.drawString("\u5c0f\u6575\u30921\u56de\u306e\u63a2\u7d22\u30671\u4f53\u8fd1\u63a5\u3067\u6355\u7372",
                                            120.0F, noteY, 2);
                                } else {
                                    TextBox.draw(font("10,,+1"), graphics,
                                            "\u5c0f\u6575\u30921\u56de\u306e\u63a2\u7d22\u30671\u4f53\u8fd1\u63a5\u3067\u6355\u7372",
                                            box[7] + 2, noteY - 8, box[5] - box[7] - 4, 24.0F,
                                            Graphics.rgb(60, 100, 200), 1, 2);
                                }
                            }
                            if (stats[3] == 2) {
                                if (useDefaultLayout()) {
                                    graphics.drawString("\u5168\u6575\u30921\u56de\u306e\u63a2\u7d22\u30671\u4f53\u8fd1\u63a5\u3067\u6355\u7372",
                                            120.0F, noteY, 2);
                                } else {
                                    Font noteFont = font("10,,+1");
                                    float noteX = box[7] + 2;
                                    noteY -= 8;
                                    TextBox.draw(noteFont, graphics,
                                            "\u5168\u6575\u30921\u56de\u306e\u63a2\u7d22\u30671\u4f53\u8fd1\u63a5\u3067\u6355\u7372",
                                            noteX, noteY, box[5] - box[7] - 4, 24.0F, Graphics.rgb(60, 100, 200), 1,
                                            2);
                                }
                            }
                        }
                    }
                }
                int footY = footerY(box[6]);
                graphics.setColor(Graphics.rgb(60, 100, 200));
                // Which footer hint is shown depends on whether the highlighted item is the one
                // already equipped.
                if (this.ids.length > 0 && equipped == this.ids[cursor]) {
                    graphics.drawString("\u30bf\u30c3\u30c1\u3067\u88c5\u5099\u3092\u5916\u3057\u307e\u3059", 120.0F, footY, 2);
                } else {
                    graphics.drawString("\u30bf\u30c3\u30c1\u3067\u88c5\u5099\u3057\u307e\u3059", 120.0F, footY, 2);
                }
            } else if (mode == 27) {
                Crew crew = resident.getCrew();
                int[] box = drawFrame(graphics, 218, 168, "\uff9a\uff8d\uff9e\uff99\uff71\uff6f\uff8c\uff9f", 8, 24, 21, 80, 4);
                int headY = headerY(box[4]);
                graphics.setColor(Graphics.rgb(0, 0, 0));
                graphics.drawString(font("10,,+1"), crew.name, 120.0F, headY, 2);
                int top = box[4] + 7;
                levelUpSprite.draw(graphics, 70.0F, top, 0);
                // Phase 0 shows pose 11 still, phase 1 cycles pose 13 on animCounter, and phase 2
                // returns to pose 11 with an extra map sprite above the head.
                if (levelUpPhase == 0) {
                    game.drawCrew(graphics, 65, top + 60, crew.spriteFor(11), 0, 0, crew);
                } else if (levelUpPhase == 1) {
                    game.drawCrew(graphics, 65, top + 60, crew.spriteFor(13), animCounter % game.crewSprites.animations[crew.spriteFor(13)].frameCount(), 0, crew);
                } else if (levelUpPhase == 2) {
                    game.drawCrew(graphics, 65, top + 60, crew.spriteFor(11), 0, 0, crew);
                    game.mapSprite.draw(graphics, 65.0F, top + 60 - 20, 8, 17);
                }
                graphics.setColor(Graphics.rgb(60, 100, 200));
                graphics.drawString(font("10,-6,+1"), "\u30ec\u30d9\u30eb", 120.0F, top);
                game.drawNumber(graphics, 24, String.valueOf(crew.level), box[5] - 34, top, 0, 4);
                String[] labels = {"\u4f53\u529b", "\u719f\u7df4", "\u52b4\u50cd", "\u63a2\u7d22"};
                String[] labelFonts = {"10,-6,+1", "10,-6,+1", "10,-6,+1", "10,-6,+1"};
                int[] values = {crew.getStamina(), crew.getProficiency(), crew.getLabor(), crew.getExploration()};
                int stat = 0;
                int rowY = top + 16;
                while (stat < labels.length) {
                    graphics.setColor(Graphics.rgb(60, 100, 200));
                    graphics.drawString(font(labelFonts[stat]), labels[stat], 120.0F, rowY);
                    int value = values[stat];
                    if (levelUpPhase == 1 || levelUpPhase == 2) {
                        int elapsed = animCounter;
                        if (levelUpPhase == 2) {
                            elapsed = 100;
                        }
                        graphics.setClip(0.0F, rowY, 240.0F, 14.0F);
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        if (statGains[stat] > 0) {
                            graphics.setColor(Graphics.rgb(0, 0, 200));
                        }
                        String gain = String.valueOf(statGains[stat]);
                        // A zero gain still shows as "+0"; only positive gains switch to blue.
                        if (statGains[stat] >= 0) {
                            gain = "+" + gain;
                        }
                        // gains slide in one after another
                        graphics.drawString(font(",+10"), gain, box[5] - 40 + 5, Easing.interpolate(rowY - 14, rowY, 8, elapsed - stat * 9 - 1, -50));
                        graphics.resetClip();
                    }
                    graphics.setColor(Graphics.rgb(30, 30, 30));
                    graphics.drawString(font(",+10"), String.valueOf(value), box[5] - 40, rowY, 4);
                    stat++;
                    rowY += 16;
                }
                if (levelUpPhase == 1 || levelUpPhase == 2) {
                    int elapsed = animCounter;
                    if (levelUpPhase == 2) {
                        elapsed = 100;
                    }
                    // With a newly learned skill, "<po=m>" is stripped from the translated
                    // template and "<0>" becomes the skill name. Otherwise a fixed text is used.
                    // The template keeps its <co=...> markup, which is why drawRichText is used.
                    String message = previousSkill != currentSkill
                            ? StringUtil.replace(StringUtil.replace(translate("<0> <co=000000>\u3092\u7fd2\u5f97\u3057\u307e\u3057\u305f!!</co>"),
                            "<po=m>", ""), "<0>", game.skills[currentSkill].name)
                            : "\u80fd\u529b\u5024\u304c\u4e0a\u6607\u3057\u307e\u3057\u305f!!";
                    graphics.setClip(0.0F, rowY, 240.0F, 14.0F);
                    graphics.setColor(Graphics.rgb(60, 100, 200));
                    // Subtracting 36 and then 1 gives elapsed - 37, which is the same start a
                    // fifth stat row would get (4 * 9 + 1). The message therefore slides in on the
                    // next slot after the last gain.
                    elapsed -= 36;
                    graphics.drawRichText(message, 120.0F, Easing.interpolate(rowY - 14, rowY, 8, elapsed - 1, -50), 2);
                    graphics.resetClip();
                }
                int footY = footerY(box[6]);
                // The confirm button waits for phase 2 and at least 5 ticks of animCounter.
                if (levelUpPhase == 2 && animCounter >= 5) {
                    drawButton(graphics, "\u4e86\u89e3", 120, footY, 2, true, 12, true);
                }
                TouchArea.finish(2);
            } else if (mode == 20) {
                int titleFlags = pageList.size() > 1 ? 7 : 4;
                int[] box = drawFrame(graphics, 218, 184, translate("\u6240\u6301\u54c1 ") + (this.page + 1) + "/" + pageList.size(), 8, 24, 21, 80, titleFlags);
                int left = box[7] + 10;
                int headY = headerY(box[4]);
                int[] itemIds = (int[]) pageList.elementAt(this.page);
                drawScrollBar(graphics, box, itemIds.length, 4, 0, 131072);
                // Only two headings exist, so page must be 0 or 1 in this mode.
                String[] headings = {"\u6b66\u5668", "\u30a2\u30fc\u30de\u30fc"};
                graphics.setColor(Graphics.rgb(60, 100, 200));
                graphics.drawString(headings[this.page], box[7] + 5, headY);
                graphics.drawString("\u6570\u91cf", box[5] - 5, headY, 4);
                int rowY = box[4] + 7;
                for (int row = scrollTop; row < scrollTop + 4 && row < itemIds.length; row++) {
                    int itemId = itemIds[row];
                    Item item = game.items[itemId];
                    if (cursor == row) {
                        graphics.setColor(Graphics.rgb(200, 200, 255));
                        graphics.fillRect(left - 1, rowY - 1, box[5] - 10 - left + 1, 14.0F);
                    }
                    graphics.setColor(Graphics.rgb(30, 30, 30));
                    graphics.drawString(item.name, left, rowY);
                    graphics.setColor(Graphics.rgb(30, 30, 30));
                    graphics.drawString(StringUtil.replace(translate("<0>\u500b"), "<0>", "" + game.itemCounts[itemId]), box[5] - 10, rowY, 4);
                    if (cursor == row) {
                        game.icons.animations[1].draw(graphics, left - 10, rowY + 6, game.icons.tick);
                    }
                    rowY += 16;
                }
                int lineY = box[6] - 52;
                graphics.setColor(Graphics.rgb(128, 184, 255));
                graphics.drawLine(box[7] + 2, lineY, box[5] - 3, lineY);
                graphics.setColor(Graphics.rgb(60, 100, 200));
                TouchArea.finish(2);
            } else if (mode == 28) {
                int titleFlags = pageList.size() > 1 ? 7 : 4;
                int[] box = drawFrame(graphics, 218, 184,
                        new StringBuilder().append(translate("\u958b\u767a ")).append(useDefaultLayout() ? "" : " ").append(this.page + 1)
                        .append("/").append(pageList.size()).toString(), 8, 24, 21, 80, titleFlags);
                int left = box[7] + 10;
                int headY = headerY(box[4]);
                int[] itemIds = (int[]) pageList.elementAt(this.page);
                drawScrollBar(graphics, box, itemIds.length, 5, 0, 131072);
                // Three tabs: page selects both the heading and the icon frame from {10, 11, 13}.
                String[] headings = {"\u7279\u6b8a", "\u6b66\u5668", "\u30a2\u30fc\u30de\u30fc"};
                graphics.setColor(Graphics.rgb(60, 100, 200));
                Sprite icons = game.icons;
                float iconX = box[7] + 10;
                int tab = this.page;
                icons.draw(graphics, iconX, headY - 2, 15, (new int[]{10, 11, 13})[tab]);
                graphics.drawString(headings[this.page], box[7] + 30, headY);
                graphics.drawString("\u8cbb\u7528", box[5] - 10, headY, 4);
                if (this.page == 1) {
                    graphics.drawString("\u653b\u6483", box[5] - 64, headY, 4);
                }
                if (this.page == 2) {
                    graphics.drawString("\u9632\u5fa1", box[5] - 64, headY, 4);
                }
                int rowY = box[4] + 7;
                int row = scrollTop;
                while (row < scrollTop + 5 && row < itemIds.length) {
                    int itemId = itemIds[row];
                    Item item = game.items[itemId];
                    if (cursor == row) {
                        graphics.setColor(Graphics.rgb(200, 200, 255));
                        graphics.fillRect(left - 1, rowY - 1, box[5] - 10 - left + 1, 14.0F);
                    }
                    graphics.setColor(Graphics.rgb(30, 30, 30));
                    graphics.drawString(font("10,-7,+1,"), item.getListName(), left + 10, rowY);
                    TouchArea.add(graphics, 11, left - 1, rowY - 1, box[5] - 10 - left + 1, 14, 0x20000 | row, Sound.get(16));
                    if (game.newItems[item.id]) {
                        game.icons.draw(graphics, (useDefaultLayout() ? 0 : -3) + (left - 14), rowY + 2, 99);
                    }
                    // Every row drawn in the visible window is marked viewed; rows scrolled out of
                    // view are not.
                    viewed[item.id] = 1;
                    graphics.setColor(Graphics.rgb(30, 30, 30));
                    // Cost turns red when the first wallet amount is below it.
                    if (game.wallet.amounts[0] < item.getCost()) {
                        graphics.setColor(Graphics.rgb(200, 0, 0));
                    }
                    graphics.drawString(font("10,+3,+1,"), withUnit("\u4e07", item.getCost()), box[5] - 10, rowY, 4);
                    graphics.setColor(Graphics.rgb(30, 30, 30));
                    if (this.page == 0) {
                        game.drawItemIcon(graphics, (useDefaultLayout() ? 0 : 14) + (box[5] - 90), rowY - 3, item.icon);
                    }
                    if (this.page == 1) {
                        if (item.stats[5] > 1) {
                            game.drawItemIcon(graphics, (useDefaultLayout() ? 0 : 10) + (box[5] - 110), rowY - 3, 12);
                        }
                        graphics.drawString(font("10,-1,+1,"), String.valueOf(item.stats[4]), box[5] - 64, rowY, 4);
                    }
                    if (this.page == 2) {
                        graphics.drawString(font("10,-1,+1,"), String.valueOf(item.stats[1]), box[5] - 64, rowY, 4);
                    }
                    if (cursor == row) {
                        game.icons.animations[1].draw(graphics, left - 10, rowY + 6, game.icons.tick);
                    }
                    row++;
                    rowY += 16;
                }
                // With no rows drawn, rowY is still the list top, so the message lands 32 px below
                // it.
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
                Item selected;
                // The cursor is bounds-checked here, so an empty page draws no detail section. A
                // non-null selected always has its type set.
                if (cursor < itemIds.length) {
                    selected = game.items[itemIds[cursor]];
                    type = selected.getType();
                } else {
                    selected = null;
                }
                if (selected != null) {
                    // Types with flag 1 show materials and price. Kind 3 shows attack from
                    // stats[4], kind 4 shows defense from stats[1], and anything else shows its
                    // description.
                    if (type.hasFlag(1)) {
                        graphics.setColor(Graphics.rgb(60, 100, 200));
                        graphics.drawString(font("10,-6,+1,"), "\u6750\u6599", left, infoY);
                        int textX = box[5] - 10;
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        // materials are listed right to left
                        for (int material = selected.materials.length - 1; material >= 0; material--) {
                            graphics.drawString(font("10,+8,+1,"), game.items[selected.materials[material][0]].name,
                                    textX - 24 - (!useDefaultLayout() && material == 0 && selected.materials.length > 1 ? 8 : 0), infoY, 4);
                            graphics.drawString(font("10,,+1,"), StringUtil.replace(translate("<0>\u500b"), "<0>", "" + selected.materials[material][1]),
                                    textX - (!useDefaultLayout() && material == 0 && selected.materials.length > 1 ? 8 : 0), infoY, 4);
                            textX = useDefaultLayout() ? textX - 84 : textX - 64;
                        }
                        int priceY = infoY + 16;
                        graphics.setColor(Graphics.rgb(60, 100, 200));
                        graphics.drawString(font("10,-6,+1,"), "\u4fa1\u683c", left, priceY);
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        graphics.drawString(font("10,,+1,"), withUnit("\u4e07\u5186", selected.price), box[5] - 10, priceY, 4);
                    } else if (type.kind == 3) {
                        int[] stats = selected.stats;
                        graphics.setColor(Graphics.rgb(60, 100, 200));
                        graphics.drawString("\u653b\u6483", left, infoY);
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        graphics.drawString(String.valueOf(stats[4]), 115.0F, infoY, 4);
                        graphics.setColor(Graphics.rgb(60, 100, 200));
                        graphics.drawString("\u6240\u6709", 125.0F, infoY);
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        graphics.drawString(StringUtil.replace(translate("<0>\u500b"), "<0>", "" + game.itemCounts[selected.id]), box[5] - 10, infoY, 4);
                        int noteY = infoY + 16;
                        if (stats[5] > 1) {
                            game.drawItemIcon(graphics, box[7] + 45 - 20 - (useDefaultLayout() ? 0 : 20), noteY - 3, 12);
                            graphics.setColor(Graphics.rgb(60, 100, 200));
                            graphics.drawString("2\u5217\u76ee\u304b\u3089\u3067\u3082\u653b\u6483\u53ef\u80fd",
                                    box[7] + 45 - (useDefaultLayout() ? 0 : 20), noteY);
                        }
                    } else if (type.kind == 4) {
                        int[] stats = selected.stats;
                        graphics.setColor(Graphics.rgb(60, 100, 200));
                        graphics.drawString("\u9632\u5fa1", left, infoY);
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        graphics.drawString(String.valueOf(stats[1]), 115.0F, infoY, 4);
                        graphics.setColor(Graphics.rgb(60, 100, 200));
                        graphics.drawString("\u6240\u6709", 125.0F, infoY);
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        graphics.drawString(StringUtil.replace(translate("<0>\u500b"), "<0>", "" + game.itemCounts[selected.id]), box[5] - 10, infoY, 4);
                    } else {
                        TextBox.draw(graphics, selected.description, box[7] + 10, infoY, box[5] - box[7] - 20, 32.0F,
                                Graphics.rgb(30, 30, 30), 4);
                    }
                }
                int footY = footerY(box[6]);
                graphics.setColor(Graphics.rgb(60, 100, 200));
                graphics.drawString("\u30bf\u30c3\u30c1\u3067\u958b\u767a\u3092\u958b\u59cb\u3057\u307e\u3059", 120.0F, footY, 2);
            } else if (mode == 29) {
                int[] box = drawFrame(graphics, 190, 116, "\u6226\u5229\u54c1", 8, 24, 21, 80, 4);
                int left = box[7] + 10;
                int headY = headerY(box[4]);
                graphics.setColor(Graphics.rgb(60, 100, 200));
                graphics.drawString(sourceArea.getName(), 120.0F, headY, 2);
                iconSprites[0].draw(graphics, 30.0F, headY + 15 - 65, 0, iconFrames[0]);
                // The frame advances once per draw and wraps at the animation's frame count, so
                // its speed follows the draw rate.
                iconFrames[0] = (iconFrames[0] + 1) % iconSprites[0].animations[0].frameCount();
                int rowY = box[4] + 7 + 6;
                if (this.page == 0) {
                    for (int index = 0; index < pageList.size(); index++) {
                        int[] reward = (int[]) pageList.elementAt(index);
                        int rewardId = reward[0];
                        String label;
                        String amount;
                        // Reward ids -1 and -2 are not items: -1 is an amount of money and -2 uses
                        // the "<0>pts" template. All other ids index game.items.
                        if (rewardId == -1) {
                            label = "\u304a\u91d1";
                            amount = withUnit("\u4e07\u5186", reward[1]);
                        } else if (rewardId == -2) {
                            label = "\u7814\u7a76\uff8e\uff9f\uff72\uff9d\uff84";
                            amount = StringUtil.replace(translate("<0>pts "), "<0>", "" + reward[1]);
                        } else {
                            label = game.items[rewardId].name;
                            amount = StringUtil.replace(translate("<0>\u500b"), "<0>", "" + reward[1]);
                        }
                        graphics.setClip(0.0F, rowY - 1, 240.0F, 14.0F);
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        // Row index slides up into place as animCounter rises, offset by max(index
                        // * 16 + 16 - animCounter, 0). Row 0 settles at 16 and row 2 at 48. The 14
                        // px clip hides each row until it reaches its slot.
                        graphics.drawString(label, left, GameState.max(index * 16 + 16 - animCounter, 0) + rowY);
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        graphics.drawString(amount, box[5] - 10, GameState.max(index * 16 + 16 - animCounter, 0) + rowY, 4);
                        graphics.resetClip();
                        rowY += 16;
                    }
                } else {
                    int[] reward = (int[]) extraPages.elementAt(this.page - 1);
                    Item item = game.items[reward[0]];
                    // This is an unlock reward when the item is category 2 and its first effect
                    // code is 17. effects[0][1] is then used as an index into game.buildings.
                    if (item.category == 2 && item.effects[0][0] == 17) {
                        Building unlocked = game.buildings[item.effects[0][1]];
                        graphics.setClip(0.0F, 0.0F, 240.0F, rowY + 32 - 5 + 2);
                        // Building unlock page: the sprite offset max(28 - 2 * animCounter, 0)
                        // settles at animCounter 14. The name lines below use 60 - 2 * animCounter
                        // and settle at 30, so the text arrives after the picture.
                        game.buildingSprites.draw(graphics, (useDefaultLayout() ? 0 : -8) + (left - 20 + 30), rowY - 19 + 32 - 8 + GameState.max(28 - animCounter * 2, 0), unlocked.image,
                                GameState.max(unlocked.frame, 0));
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        graphics.drawString(font("10,-16,-4"), unlocked.name, left + 68, GameState.max(60 - animCounter * 2, 0) + rowY);
                        graphics.drawString(font("10,-16,-4"), translate("\u304c\u958b\u767a\u51fa\u6765\u307e\u3059"), left + 68,
                                rowY + 16 + GameState.max(60 - animCounter * 2, 0));
                        graphics.resetClip();
                    } else {
                        graphics.setClip(0.0F, rowY - 1, 240.0F, 14.0F);
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        graphics.drawString(item.name, left, GameState.max(16 - animCounter, 0) + rowY);
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        graphics.drawString(StringUtil.replace(translate("<0>\u500b"), "<0>", "" + reward[1]), box[5] - 10, GameState.max(16 - animCounter, 0) + rowY,
                                4);
                        graphics.resetClip();
                    }
                }
                int footY = footerY(box[6]);
                int revealHeight;
                // revealHeight matches the slide-in distance of the content plus 6. Three rewards
                // on page 0 give 3 * 16 + 6 = 54, so the button appears once animCounter reaches
                // 54. A building page waits for 36, and a single item waits for 22.
                if (this.page == 0) {
                    revealHeight = pageList.size() * 16;
                } else {
                    int[] reward = (int[]) extraPages.elementAt(this.page - 1);
                    Item item = game.items[reward[0]];
                    if (item.category == 2 && item.effects[0][0] == 17) {
                        revealHeight = 30;
                    } else {
                        revealHeight = 16;
                    }
                }
                revealHeight += 6;
                // the button appears once all rows have slid in
                if (revealHeight <= animCounter) {
                    graphics.setColor(Graphics.rgb(0, 0, 0));
                    drawButton(graphics, "\u4e86\u89e3", 120, footY, 2, true, 20, true);
                }
                TouchArea.finish(2);
            } else {
                drawRemainingDialogs(graphics);
            }
        } else {
            // ids holds crew indices for this dialog, and page picks one, so page must stay within
            // ids. owner is dereferenced below only in modes 25 and 50.
            Crew crew = game.crews[this.ids[this.page]];
            Resident owner = game.findResident(crew.id);
            String title;
            if (mode == 35) {
                title = translate("\u4f4f\u6c11\u3092\u52e7\u8a98");
            } else if (mode == 50) {
                title = translate("\u4f4f\u6c11\u306e\u30ec\u30d9\u30eb\u30a2\u30c3\u30d7");
            } else {
                title = translate("\u4f4f\u6c11\u306e\u60c5\u5831");
            }
            int titleFlags = 4;
            // Page counter and flags 7 appear only in modes 25 and 50 with more than one id; mode
            // 35 never pages.
            if ((mode == 25 || mode == 50) && this.ids.length > 1) {
                titleFlags = 7;
                if (this.ids.length > 1) {
                    title = title + " " + (this.page + 1) + "/" + this.ids.length;
                }
            }
            int[] box = drawFrame(graphics, 218, mode == 50 || mode == 35 ? 168 : 200, title, 8, 10, 21, 80, titleFlags);
            int top = box[4] + 7;
            int portraitX = box[7] + 28;
            int portraitY = box[4] + 35;
            if (mode == 25 || mode == 50) {
                if (owner.house != null) {
                    Building home = owner.house.getBuilding();
                    game.buildingSprites.draw(graphics, portraitX - 20, portraitY - 19, home.image);
                } else {
                    graphics.setColor(Graphics.rgb(200, 60, 60));
                    graphics.drawString(font("10,-3,+1"), "\u91ce\u5bbf\u4e2d", portraitX, portraitY - 18, 2);
                }
            }
            int sprite = crew.getSprite();
            game.drawCrew(graphics, portraitX + 30, portraitY - 5, sprite, animCounter % game.crewSprites.animations[sprite].frameCount(), 0, crew);
            graphics.setColor(Graphics.rgb(30, 30, 30));
            graphics.drawString(font("10,+2,+1"), crew.name, 130.0F, top + 12, 2);
            game.icons.draw(graphics, box[5] - 50, top + 12 - 1, 97);
            // Levels of 100 and above are drawn 7 px further right than lower levels.
            if (crew.level >= 100) {
                game.drawNumber(graphics, 24, String.valueOf(crew.level), box[5] - 3, top + 12 - 1, 1, 4);
            } else {
                game.drawNumber(graphics, 24, String.valueOf(crew.level), box[5] - 10, top + 12 - 1, 1, 4);
            }
            graphics.setColor(Graphics.rgb(193, 230, 245));
            graphics.fillRect(box[7] + 6, box[4] + 39, 190.0F, 52.0F);
            graphics.setColor(Graphics.rgb(252, 253, 254));
            graphics.fillRect(box[7] + 7, box[4] + 40, 188.0F, 32.0F);
            graphics.fillRect(box[7] + 7, box[4] + 73, 188.0F, 17.0F);
            int statX = box[7] + 7;
            int statY = box[4] + 40 + 2;
            graphics.setColor(Graphics.rgb(60, 100, 200));
            graphics.drawString(font("10,-10,+1"), "\u4f53\u529b", statX + 25, statY);
            graphics.setColor(Graphics.rgb(30, 30, 30));
            graphics.drawString(String.valueOf(crew.stamina), statX + 25 + 60, statY, 4);
            graphics.setColor(Graphics.rgb(60, 100, 200));
            graphics.drawString(font("10,-10,+1"), "\u719f\u7df4", statX + 108, statY);
            graphics.setColor(Graphics.rgb(30, 30, 30));
            graphics.drawString(String.valueOf(crew.proficiency), (useDefaultLayout() ? 0 : 10) + (statX + 108 + 60), statY, 4);
            statY += 16;
            graphics.setColor(Graphics.rgb(60, 100, 200));
            graphics.drawString(font("10,-10,+1"), "\u52b4\u50cd", statX + 25, statY);
            graphics.setColor(Graphics.rgb(30, 30, 30));
            graphics.drawString(String.valueOf(crew.labor), statX + 25 + 60, statY, 4);
            graphics.setColor(Graphics.rgb(60, 100, 200));
            graphics.drawString(font("10,-10,+1"), "\u63a2\u7d22", statX + 108, statY);
            graphics.setColor(Graphics.rgb(30, 30, 30));
            graphics.drawString(String.valueOf(crew.exploration), (useDefaultLayout() ? 0 : 10) + (statX + 108 + 60), statY, 4);
            int battleY = box[4] + 73 + 3;
            graphics.setColor(Graphics.rgb(60, 100, 200));
            graphics.drawString(font("10,-10,+1"), "\u653b\u6483", statX + 25, battleY);
            game.drawNumber(graphics, 24, String.valueOf(crew.getAttack()), statX + 25 + 60, battleY - 1, 1, 4);
            graphics.setColor(Graphics.rgb(60, 100, 200));
            graphics.drawString(font("10,-10,+1"), "\u9632\u5fa1", statX + 108, battleY);
            game.drawNumber(graphics, 24, String.valueOf(crew.getDefense()), statX + 108 + 60 + (useDefaultLayout() ? 0 : 10), battleY - 1, 1, 4);
            int lineY = battleY + 24;
            if (mode == 25) {
                int labelX = box[7] + 45;
                graphics.setColor(Graphics.rgb(60, 100, 200));
                graphics.drawString(font(",-20"), "\u6b66\u5668", labelX, lineY);
                // Without flag 8 the slot shows a fixed grey text instead of the equipped item.
                if (!crew.hasFlag(8)) {
                    graphics.setColor(Graphics.rgb(128, 128, 128));
                    game.drawChoice(graphics, "\u4e0d\u53ef", labelX + 90, lineY, 70.0F, 2, cursor == 0, cursor == 0, this, selectorState);
                } else {
                    graphics.setColor(Graphics.rgb(30, 30, 30));
                    String equipName = crew.weapon == -1 ? "----------" : game.items[crew.weapon].name;
                    float choiceX = labelX + 90;
                    float choiceY = lineY;
                    int choiceWidth;
                    if (useDefaultLayout()) {
                        choiceWidth = 0;
                    } else {
                        choiceWidth = 32;
                    }
                    choiceWidth += 70;
                    game.drawChoice(graphics, equipName, choiceX, choiceY, choiceWidth, 2, cursor == 0, cursor == 0, this, selectorState);
                }
                // In the non-default layout the touch area widens by 32 px and shifts 16 px left,
                // matching the choice width of 102 instead of 70.
                int touchX = labelX + 45 + (useDefaultLayout() ? 0 : -16);
                int touchWidth = (useDefaultLayout() ? 0 : 32) + 90;
                // The weapon, armor and skill rows report 0x20000, 0x20001 and 0x20002. These
                // match the cursor values 0 to 2 that highlight them and pick the footer hint. The
                // area is registered even when the crew lacks flag 8.
                TouchArea.add(graphics, 3, touchX - 10, lineY - 1 - 5, touchWidth + 20, 24, 131072);
                lineY += 16;
                graphics.setColor(Graphics.rgb(60, 100, 200));
                graphics.drawString(font(",-20"), "\uff71\uff70\uff8f\uff70", labelX, lineY);
                if (!crew.hasFlag(8)) {
                    graphics.setColor(Graphics.rgb(128, 128, 128));
                    game.drawChoice(graphics, "\u4e0d\u53ef", labelX + 90, lineY, 70.0F, 2, cursor == 1, cursor == 1, this, selectorState);
                } else {
                    graphics.setColor(Graphics.rgb(30, 30, 30));
                    String equipName = crew.armor == -1 ? "----------" : game.items[crew.armor].name;
                    float choiceX = labelX + 90;
                    float choiceY = lineY;
                    int choiceWidth;
                    if (useDefaultLayout()) {
                        choiceWidth = 0;
                    } else {
                        choiceWidth = 32;
                    }
                    choiceWidth += 70;
                    game.drawChoice(graphics, equipName, choiceX, choiceY, choiceWidth, 2, cursor == 1, cursor == 1, this, selectorState);
                }
                TouchArea.add(graphics, 3, touchX - 10, lineY - 1 - 5, touchWidth + 20, 24, 131073);
                lineY += 16;
                graphics.setColor(Graphics.rgb(60, 100, 200));
                graphics.drawString(font(",-20"), "\uff7d\uff77\uff99", labelX, lineY);
                graphics.setColor(Graphics.rgb(30, 30, 30));
                String skillName = crew.getSkillId() == -1 ? "----------" : game.skills[crew.getSkillId()].name;
                float choiceX = labelX + 90;
                float choiceY = lineY;
                int choiceWidth;
                if (useDefaultLayout()) {
                    choiceWidth = 0;
                } else {
                    choiceWidth = 32;
                }
                choiceWidth += 70;
                game.drawChoice(graphics, skillName, choiceX, choiceY, choiceWidth, 2, cursor == 2, cursor == 2, this, selectorState);
                TouchArea.add(graphics, 3, touchX - 10, lineY - 1, touchWidth + 20, 24, 131074);
            } else if (mode == 50) {
                int cost = crew.getLevelUpCost();
                // getLevelUpCost returns -1 at the level cap; the footer button below checks
                // isMaxLevel instead.
                if (cost == -1) {
                    graphics.setColor(Graphics.rgb(60, 100, 200));
                    graphics.drawString("\u6700\u5927\u30ec\u30d9\u30eb\u306b\u9054\u3057\u3066\u3044\u307e\u3059", 120.0F, lineY, 2);
                } else {
                    graphics.setColor(Graphics.rgb(60, 100, 200));
                    graphics.drawString("\u8cbb\u7528", box[7] + 50, lineY);
                    if (game.wallet.amounts[0] < cost) {
                        graphics.setColor(Graphics.rgb(200, 0, 0));
                    }
                    graphics.drawString(withUnit("\u4e07\u5186", cost), box[5] - 50, lineY, 4);
                }
            } else if (mode == 35) {
                int costX = box[7] + 90;
                String costText = String.valueOf(crew.recruitCost);
                // The icon is placed left of the number assuming 10 px per digit plus 20. For
                // example, a cost of 150 puts it at costX - 5 - 30 - 20 = costX - 55.
                game.icons.draw(graphics, costX - 5 - costText.length() * 10 - 20, lineY - 3, 15, 6);
                game.drawNumber(graphics, 85, costText, costX - 5, lineY, 0, 4);
                graphics.drawString("\u6d88\u8cbb\u3057\u3066\u52e7\u8a98", costX, lineY);
            }
            int footY = footerY(box[6]);
            graphics.setColor(Graphics.rgb(60, 100, 200));
            if (mode == 25) {
                String hint = "";
                // Cursor values outside 0 to 2 leave the footer hint empty.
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
                // The recruit button's touch area extends 20 px past each side of the drawn button
                // and 10 px above it.
                TouchArea.add(graphics, 2, button[0] - 20, button[1] - 10, button[2] + 40, button[3] + 30);
            }
        }
    }
}
