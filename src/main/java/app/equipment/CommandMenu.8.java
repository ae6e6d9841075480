package app.equipment;

import core.GameState;
import data.Building;
import data.Expedition;
import data.Explorer;
import data.ItemTemplate;
import data.Member;
import data.Title;
import java.util.Vector;
import kairo.android.ui.KeyInput;
import kairo.android.util.Lang;
import kairo.android.util.Strings;
import model.History;
import model.Resident;
import model.Tile;

// 汎用色々メニュー。
public final class CommandMenu extends Actor {

    private GameState game;

    private KeyInput input;

    // 設定値。
    public int mode;

    private boolean[] disabled;

    public int[] unitIds;
    public Vector entries;

    public ItemTemplate item;
    public Tile card;

    public Resident detail;

    private Title title;
    public Member actor;
    public Building building;
    public Expedition expedition;
    public Explorer explorer;
    public int index;
    public History history;

    public int category;
    public int itemIndex;

    public long lastTouch;

    private int timer;
    private int depth = 0;
    private int cursor;
    private int scrollOffset;
    public int returnCode = -1;
    private int[] memberIndices;
    private int selected;
    public int pendingFrame = -1;

    private CommandMenu pendingForm;
    public int countdown;
    private int[] bonus;

    private int phase;
    public Vector buildingList;
    private int lastIndex;

    private int lineIndex;
    private int[] counts;
    private int[] anchor;

    private int animTick;
    private int baseX;
    private int baseY;

    private boolean handleUpdate() {
      boolean handled = true;
      boolean flag = false;
      if (mode == 21) {
        // A child that closed with pendingFrame 0 also closes this menu. Any other close just
        // drops the child.
        if (pendingForm != null) {
          if (pendingForm.pendingFrame == 0) {
            return complete();
          }
          pendingForm = null;
        }
        timer = (timer + 1) % 20;
        game.screen.scrollers[1].update();
        scrollCursor(unitIds.length, 6, false);
        if (input.isRepeated(65536)) {
          selected = (selected - 1 + memberIndices.length) % memberIndices.length;
        } else if (input.isRepeated(262144)) {
          selected = (selected + 1 + memberIndices.length) % memberIndices.length;
        }
        if (input.isPressed(1048576)) {
          // This local mode is the tab value taken from memberIndices, not the menu's own mode
          // field. 3 and 4 go to equipment choice, and any other value opens the detail menu.
          int mode = memberIndices[selected];
          Resident member = game.findResident(unitIds[cursor]);
          if (mode == 3) {
            handled = chooseEquipment(3, member);
          } else if (mode == 4) {
            handled = chooseEquipment(4, member);
          } else {
            pendingForm = new CommandMenu(25);
            pendingForm.unitIds = unitIds;
            pendingForm.detail = member;
            handled = open(pendingForm);
          }
        } else if (game.isCommand(3)) {
          handled = complete();
        } else if (game.isCommand(41)) {
          CommandMenu c = new CommandMenu(43);
          c.unitIds = unitIds;
          c.disabled = disabled;
          handled = open(c);
        }
      } else if (mode == 49) {
        if (pendingForm != null) {
          if (pendingForm.pendingFrame == 0) {
            return complete();
          }
          pendingForm = null;
        }
        timer = (timer + 1) % 20;
        game.screen.scrollers[1].update();
        scrollCursor(unitIds.length, 6, false);
        if (input.isRepeated(65536)) {
          selected = (selected - 1 + memberIndices.length) % memberIndices.length;
        } else if (input.isRepeated(262144)) {
          selected = (selected + 1 + memberIndices.length) % memberIndices.length;
        }
        if (input.isPressed(1048576)) {
          int mode = memberIndices[selected];
          Resident member = game.findResident(unitIds[cursor]);
          if (mode == 3) {
            handled = chooseEquipment(3, member);
          } else if (mode == 4) {
            handled = chooseEquipment(4, member);
          } else {
            pendingForm = new CommandMenu(50);
            pendingForm.unitIds = unitIds;
            pendingForm.detail = member;
            handled = open(pendingForm);
          }
        } else if (game.isCommand(3)) {
          handled = complete();
        } else if (game.isCommand(41)) {
          CommandMenu c = new CommandMenu(43);
          c.unitIds = unitIds;
          c.disabled = disabled;
          handled = open(c);
        }
      } else if (mode == 25 || mode == 50 || mode == 35) {
        // This uses selected before this frame's key handling, so it is the member the prompt was
        // opened for.
        Member member = game.members[unitIds[selected]];
        if (pendingForm != null) {
          int frame = pendingForm.pendingFrame;
          int choice = pendingForm.returnCode;
          pendingForm = null;
          // Only mode 35 acts on a confirmed prompt. In every mode a prompt answered otherwise is
          // just dropped. choice 1 marks the decline prompt made at line 277, so confirming it
          // records 0 and closes without spending.
          if (frame == 0 && mode == 35) {
            if (choice == 1) {
              history.add(expedition.id, 0);
              open(fromItem(member.id, member.declineLine, game.company.names[0]));
              return complete();
            }
            // The cost is spent only on acceptance. The check against stats[19] happened when the
            // prompt was opened.
            int rank = member.researchCost;
            if (rank > 0) {
              game.usePoints(rank);
            }
            open(fromItem(member.id, member.acceptLine, game.company.names[0]));
            CommandMenu c = new CommandMenu(40);
            c.actor = member;
            open(c);
            game.showEvent(
              109,
              game.company.names[0] + "\t" + member.name
            );
            history.add(expedition.id, 1);
            member.setState(2);
            game.areas[category].recruitCount++;
            pendingFrame = 0;
            return complete();
          }
        }
        // Taking the remainder by Integer.MAX_VALUE wraps to 0 instead of overflowing to a
        // negative value.
        timer = (timer + 1) % Integer.MAX_VALUE;
        game.screen.scrollers[0].update();
        game.screen.scrollers[1].update();
        if (input.isRepeated(65536)) {
          selected = (selected - 1 + unitIds.length) % unitIds.length;
        }
        if (input.isRepeated(262144)) {
          selected = (selected + 1) % unitIds.length;
        }
        Member current = game.members[unitIds[selected]];
        if (mode == 25) {
          if (input.isRepeated(131072)) {
            cursor = (cursor - 1 + 3) % 3;
          }
          if (input.isRepeated(524288)) {
            cursor = (cursor + 1) % 3;
          }
          Resident resident = game.findResident(current.id);
          // The first soft key label changes only when command 42 below can act, which needs
          // camera mode 0 and a resident with a sprite.
          if (game.camera.mode == 0 && resident != null && resident.sprite != null) {
            setLabels(GameState.texts[42], GameState.texts[softKeyLabels[mode][1]]);
          } else {
            setLabels(GameState.texts[softKeyLabels[mode][0]], GameState.texts[softKeyLabels[mode][1]]);
          }
        }
        if (input.isPressed(1048576)) {
          Resident resident = game.findResident(current.id);
          if (mode == 25) {
            if (cursor == 0 || cursor == 1) {
              // This local category shadows the field and only chooses the equipment slot: cursor
              // 0 picks 3 and cursor 1 picks 4.
              int category = -1;
              if (cursor == 0) {
                category = 3;
              } else if (cursor == 1) {
                category = 4;
              }
              handled = chooseEquipment(category, resident);
            } else if (cursor == 2) {
              CommandMenu c = new CommandMenu(39);
              c.actor = current;
              if (current.currentTitle() != -1) {
                c.title = game.titles[current.currentTitle()];
              }
              handled = open(c);
            }
          } else if (mode == 50) {
            // -1 means no training is offered. Otherwise the value is the price checked against
            // funds, paid and logged, and then the level-up menu opens.
            int itemId = current.trainingCost();
            if (itemId != -1) {
              if (game.company.funds[0] < itemId) {
                handled = open(create("\u8cc7\u91d1\u304c\u8db3\u308a\u307e\u305b\u3093"));
              } else {
                game.pay(itemId);
                game.addLog(1, 4, itemId);
                CommandMenu c = new CommandMenu(27);
                c.detail = game.findResident(current.id);
                handled = open(c);
              }
            }
          } else if (mode == 35) {
            int rank = current.researchCost;
            // Points are checked only when the cost is above 0. A cost of 0 opens the prompt
            // without a point amount.
            if (rank > 0 && game.company.stats[19] < rank) {
              handled = open(create("\u7814\u7a76\u30dd\u30a4\u30f3\u30c8\u304c\u8db3\u308a\u307e\u305b\u3093"));
            } else if (rank == 0) {
              String areaName = Lang.translate(
                "<0>\u3092\u52e7\u8a98\u3057\u307e\u3059");
              String suffix = Lang.usesHonorific() ? "\u3055\u3093" : "";
              pendingForm = createWithText(
                  Strings.replace(areaName, "<0>", current.name + suffix),
                  "\u306f\u3044\t\u3044\u3044\u3048"
              );
              handled = open(pendingForm);
            } else {
              String areaName = Strings.replace(
                Lang.translate("\u7814\u7a76\uff8e\uff9f\uff72\uff9d\uff84\u3092 <0> \u6e21\u3057\n<1>\u3092\u52e7\u8a98\u3057\u307e\u3059"),
                "<0>",
                String.valueOf(rank)
              );
              String suffix = Lang.usesHonorific() ? "\u3055\u3093" : "";
              pendingForm = createWithText(
                  Strings.replace(areaName, "<1>", current.name + suffix),
                  "\u306f\u3044\t\u3044\u3044\u3048"
              );
              handled = open(pendingForm);
            }
          }
        } else if (game.isCommand(42)) {
          if (game.camera.mode == 0) {
            Resident resident = game.findResident(current.id);
            if (resident.sprite != null) {
              game.camera.follow(resident.sprite);
              pendingFrame = 0;
              handled = complete();
            }
          }
        } else if (game.isCommand(3)) {
          if (mode == 35) {
            pendingForm = createWithText("\u4eca\u56de\u306f\u52e7\u8a98\u3057\u307e\u305b\u3093", "\u306f\u3044\t\u3044\u3044\u3048");
            // returnCode 1 marks this prompt as the decline, which is handled at line 159.
            pendingForm.returnCode = 1;
            handled = open(pendingForm);
          } else {
            handled = complete();
          }
        }
      } else if (mode == 26) {
        Member member = detail.member();
        timer = (timer + 1) % Integer.MAX_VALUE;
        game.screen.scrollers[0].update();
        game.screen.scrollers[1].update();
        scrollCursor(unitIds.length, 5, false);
        if (input.isRepeated(65536)) {
          selected = (selected - 1 + 7) % 7;
        } else if (input.isRepeated(262144)) {
          selected = (selected + 1 + 7) % 7;
        }
        if (input.isPressed(1048576)) {
          // Here mode is the item id under the cursor and index is its stock count, not the fields
          // of the same names. An item the member already wears counts as one more in stock, so
          // choosing it again always unequips it. Example: stock 0 with the item equipped gives 1,
          // the item goes back to stock, and the slot becomes -1.
          int mode = unitIds[cursor];
          int index = game.stock[mode];
          if (category == 3) {
            if (member.primaryEquip == mode) {
              index++;
            }
            if (index > 0) {
              // The old item returns to stock before the new one is taken, so swapping never needs
              // a spare of the old item.
              if (member.primaryEquip != -1) {
                game.stock[member.primaryEquip]++;
              }
              if (member.primaryEquip == mode) {
                member.primaryEquip = -1;
              } else {
                member.primaryEquip = mode;
                game.stock[mode]--;
              }
            }
          }
          if (category == 4) {
            if (member.secondaryEquip == mode) {
              index++;
            }
            if (index > 0) {
              if (member.secondaryEquip != -1) {
                game.stock[member.secondaryEquip]++;
              }
              if (member.secondaryEquip == mode) {
                member.secondaryEquip = -1;
              } else {
                member.secondaryEquip = mode;
                game.stock[mode]--;
              }
            }
          }
        } else if (game.isCommand(3)) {
          handled = complete();
        }
      } else if (mode == 27) {
        timer = (timer + 1) % Integer.MAX_VALUE;
        Member member = detail.member();
        if (phase == 0) {
          if (timer >= 4) {
            phase = 1;
            timer = 0;
            bonus = new int[4];
            // A stat's gain grows with the room left below its limit. Example: a gap of 47 gives
            // range 9 and base 5, then range 8 and base 6, so the gain is random(6) + 8. Power is
            // floored at 5 and the other stats at 0. A gap under 5 gives range 0 and base 1.
            int range = GameState.min((member.powerLimit - member.power) / 5, 20);
            int base = GameState.max((range + 1) / 2, 1);
            if (range > 0) {
              range--;
              base++;
            }
            bonus[0] = GameState.max(GameState.random(base) + range, 5);
            range = GameState.min((member.skillLimit - member.skill) / 5, 4);
            base = GameState.max((range + 1) / 2, 1);
            if (range > 0) {
              range--;
              base++;
            }
            bonus[1] = GameState.max(GameState.random(base) + range, 0);
            range = GameState.min((member.speedLimit - member.speed) / 5, 4);
            base = GameState.max((range + 1) / 2, 1);
            if (range > 0) {
              range--;
              base++;
            }
            bonus[2] = GameState.max(GameState.random(base) + range, 0);
            range = GameState.min((member.luckLimit - member.luck) / 5, 4);
            base = GameState.max((range + 1) / 2, 1);
            if (range > 0) {
              range--;
              base++;
            }
            bonus[3] = GameState.max(GameState.random(base) + range, 0);
            // These record the title before and at the next level. They must be read here, before
            // level is raised in phase 2.
            countdown = member.currentTitle();
            lastIndex = member.titleForLevel(member.level + 1);
          }
        } else if (phase == 1) {
          if (timer >= 45) {
            phase = 2;
            timer = 0;
          }
        } else if (phase == 2) {
          // timer only rises in this mode and wraps only at Integer.MAX_VALUE, so the stat gains
          // are applied exactly once.
          if (timer == 2) {
            member.level++;
            member.power += bonus[0];
            member.skill += bonus[1];
            member.speed += bonus[2];
            member.luck += bonus[3];
          }
          if (timer >= 5 && input.isPressed(1048576)) {
            handled = complete();
          }
        }
      } else if (mode == 20) {
        timer = (timer + 1) % 20;
        game.screen.scrollers[0].update();
        scrollCursor(((int[]) entries.elementAt(selected)).length, 4, false);
        int before = selected;
        if (input.isRepeated(262144)) {
          selected = (selected + 1) % entries.size();
        }
        if (input.isRepeated(65536)) {
          selected = (selected - 1 + entries.size()) % entries.size();
        }
        // The cursor and scroll reset on a tab change so they cannot point past a shorter list.
        if (selected != before) {
          cursor = 0;
          scrollOffset = 0;
        }
        // This closes only when the confirm key was not pressed in the same frame.
        if (!input.isPressed(1048576) && game.isCommand(3)) {
          handled = complete();
        }
      } else if (mode == 28) {
        if (pendingForm != null) {
          if (pendingForm.pendingFrame == 0) {
            int[] buildingInfo = (int[]) entries.elementAt(selected);
            ItemTemplate template = game.templates[buildingInfo[cursor]];
            game.newFlags[template.id] = false;
            game.pay(template.price());
            game.addLog(1, 5, template.price());
            // Kinds 3 and 4 go into stock and keep this menu open. Any other kind is stored in
            // stats[20] with stats[21] reset to 0, and this menu closes with pendingFrame 0.
            if (template.kind != 3 && template.kind != 4) {
              game.company.stats[20] = template.id;
              game.company.stats[21] = 0;
              pendingFrame = 0;
              // Leaving either way clears the new flags of the entries that counts marks with 1.
              for (int i = 0; i < counts.length; i++) {
                if (counts[i] == 1) {
                  game.newFlags[i] = false;
                }
              }
              return complete();
            } else {
              pendingForm = null;
              game.stock[template.id]++;
              return open(create(
                Strings.replace(Lang.translate("<0>\u3092\u958b\u767a\u3057\u307e\u3057\u305f"), "<0>", template.name)
              ));
            }
          } else {
            pendingForm = null;
          }
        }
        timer = (timer + 1) % 20;
        game.screen.scrollers[1].update();
        int[] buildingInfo = (int[]) entries.elementAt(selected);
        if (buildingInfo.length > 0) {
          scrollCursor(buildingInfo.length, 5, false);
        }
        // In this mode unitIds and memberIndices hold, for each tab, the cursor and scroll offset
        // last used there. They are saved before the tab changes and restored after it, so each
        // tab keeps its own position.
        unitIds[selected] = cursor;
        memberIndices[selected] = scrollOffset;
        if (input.isRepeated(65536)) {
          selected = (selected - 1 + entries.size()) % entries.size();
        } else if (input.isRepeated(262144)) {
          selected = (selected + 1 + entries.size()) % entries.size();
        }
        cursor = unitIds[selected];
        scrollOffset = memberIndices[selected];
        if (input.isPressed(1048576)) {
          int[] currentInfo = (int[]) entries.elementAt(selected);
          if (currentInfo.length > 0) {
            ItemTemplate template = game.templates[currentInfo[cursor]];
            if (game.company.funds[0] < template.price()) {
              handled = open(create("\u8cc7\u91d1\u304c\u8db3\u308a\u307e\u305b\u3093"));
            } else {
              pendingForm = createWithText(
                Strings.replace(
                  Strings.replace(
                    Lang.translate(
                      "<0>\u3092\u652f\u6255\u3044\n<1>\u3092\u958b\u767a\u3057\u307e\u3059"
                    ),
                    "<0>",
                    formatMoney("\u4e07\u5186", template.price())
                  ),
                  "<1>",
                  template.name
                ),
                "\u306f\u3044\t\u3044\u3044\u3048"
              );
              handled = open(pendingForm);
            }
          }
        } else if (game.isCommand(3)) {
          for (int i = 0; i < counts.length; i++) {
            if (counts[i] == 1) {
              game.newFlags[i] = false;
            }
          }
          handled = complete();
        }
      } else if (mode == 29) {
        timer = (timer + 1) % Integer.MAX_VALUE;
        game.screen.scrollers[1].update();
        if (input.isPressed(1048576)) {
          int delay;
          // Step 0 shows all entries and waits 16 frames per entry. Each later step shows one
          // building and waits 16 frames, or 32 for a kind 2 item whose first effect is 17, always
          // plus 6.
          if (selected == 0) {
            delay = entries.size() * 16;
          } else {
            int[] buildingInfo = (int[]) buildingList
              .elementAt(selected - 1);
            ItemTemplate template = game.templates[buildingInfo[0]];
            if (template.kind == 2 && template.effects[0][0] == 17) {
              delay = 32;
            } else {
              delay = 16;
            }
          }
          delay += 6;
          // Pressing before the wait ends skips to its end. Pressing after it registers the shown
          // item and moves to the next step.
          if (timer < delay) {
            timer = delay;
          } else {
            if (selected > 0) {
              int[] buildingInfo = (int[]) buildingList
                .elementAt(selected - 1);
              ItemTemplate template = game.templates[buildingInfo[0]];
              if (!game.registered[template.id]) {
                int bh = game.templates[template.id].kind;
                if (bh != 4 && bh != 3) {
                  game.registerItem(template.id, true);
                } else {
                  game.registerEquipment(template.id, true);
                }
              }
            }
            selected++;
            timer = 0;
          }
          // The rewards are applied only once every step has been shown. Entries with -1 add money
          // and a log line, and -2 adds points. Kinds 3, 4 and 5 add to stock, and other kinds are
          // registered.
          if (selected >= buildingList.size() + 1) {
            for (int i = 0; i < entries.size(); i++) {
              int[] buildingInfo = (int[]) entries.elementAt(i);
              if (buildingInfo[0] == -1) {
                game.earn(buildingInfo[1]);
                game.addLog(0, 1, buildingInfo[1]);
              } else if (buildingInfo[0] == -2) {
                game.addPoints(buildingInfo[1]);
              }
            }
            for (int i = 0; i < buildingList.size(); i++) {
              int[] buildingInfo = (int[]) buildingList.elementAt(i);
              ItemTemplate template = game.templates[buildingInfo[0]];
              int bh = template.kind;
              if (bh != 4 && bh != 3) {
                if (bh == 5) {
                  game.stock[template.id] = game.stock[template.id]
                    + buildingInfo[1];
                  if (!game.registered[template.id]) {
                    game.registerEquipment(template.id, false);
                  }
                } else {
                  game.registerItem(template.id, true);
                }
              } else {
                game.stock[template.id] = game.stock[template.id]
                  + buildingInfo[1];
                if (!game.registered[template.id]) {
                  game.registerEquipment(template.id, false);
                }
              }
            }
            handled = complete();
          }
        }
      } else if (mode == 33) {
        timer = (timer + 1) % 20;
        game.screen.scrollers[1].update();
        scrollCursor(unitIds.length, 6, false);
        if (input.isRepeated(65536)) {
          selected = (selected - 1 + memberIndices.length) % memberIndices.length;
        } else if (input.isRepeated(262144)) {
          selected = (selected + 1 + memberIndices.length) % memberIndices.length;
        }
        if (input.isPressed(1048576)) {
          int deployCount = 0;
          int cost = 0;
          for (int i = 0; i < disabled.length; i++) {
            if (disabled[i]) {
              cost += game.members[unitIds[i]].wage();
              deployCount++;
            }
          }
          // The cost sums the wages of members already picked, so the funds check below covers the
          // whole party plus this member.
          if (!game.members[unitIds[cursor]].isIdle()) {
            String suffix = Lang.usesHonorific() ? "\u3055\u3093" : "";
            handled = open(create(Strings.replace(
              "<0>\u306f\n\u73fe\u5728\u4ed6\u306e\u4f5c\u696d\u3092\u3057\u3066\u3044\u307e\u3059",
              "<0>",
              game.members[unitIds[cursor]].name + suffix
            )));
          } else if (deployCount == expedition.maxMembers() && !disabled[cursor]) {
            handled = open(
              create("\u53c2\u52a0\u51fa\u6765\u308b\u6700\u5927\u4eba\u6570\u306b\n\u9054\u3057\u3066\u3044\u307e\u3059")
            );
          } else if (!disabled[cursor]
            && game.members[unitIds[cursor]].wage() + cost > 0
            && game.company.funds[0] < game.members[unitIds[cursor]].wage()
              + cost) {
            handled = open(create("\u8cc7\u91d1\u304c\u8db3\u308a\u307e\u305b\u3093"));
          } else {
            // Since flag is never set in this method, this toggles the pick: an unpicked member
            // becomes picked and a picked one is dropped. The three checks above only guard
            // adding, except the busy check, which comes first and so also blocks dropping a
            // member who is not idle.
            disabled[cursor] = !disabled[cursor] ? true : flag;
          }
        } else if (game.isCommand(1)) {
          handled = complete();
        } else if (game.isCommand(41)) {
          CommandMenu c = new CommandMenu(43);
          c.unitIds = unitIds;
          c.disabled = disabled;
          handled = open(c);
        }
      } else if (mode == 31 || mode == 32) {
        timer = (timer + 1) % 20;
        game.screen.scrollers[1].update();
        scrollCursor(unitIds.length, 6, false);
        if (input.isRepeated(65536)) {
          selected = (selected - 1 + memberIndices.length) % memberIndices.length;
        } else if (input.isRepeated(262144)) {
          selected = (selected + 1 + memberIndices.length) % memberIndices.length;
        }
        if (game.isCommand(3)) {
          handled = complete();
        } else if (game.isCommand(41)) {
          CommandMenu c = new CommandMenu(43);
          c.unitIds = unitIds;
          c.disabled = disabled;
          handled = open(c);
        }
      } else if (mode == 36) {
        if (pendingForm != null) {
          if (pendingForm.pendingFrame == 0) {
            // unitIds[cursor] may be -1, which the prompt above treats as stopping the work.
            card.setWork(unitIds[cursor]);
            return complete();
          } else {
            pendingForm = null;
          }
        }
        timer = (timer + 1) % 20;
        game.screen.scrollers[0].update();
        scrollCursor(unitIds.length, 5, false);
        if (input.isPressed(1048576)) {
          String type;
          // The first matching flag sets the label, so the order of these checks decides it.
          if (card.hasFlag(262144)) {
            type = Lang.translate("\u88fd\u54c1");
          } else if (card.hasFlag(16777216)) {
            type = Lang.translate("\u63a1\u6398");
          } else if (card.hasFlag(33554432)) {
            type = Lang.translate("\u6750\u6599\u52a0\u5de5");
          } else {
            type = Lang.translate("\u6750\u6599\u7814\u7a76");
          }
          // A tile with flag 128 closes without a prompt.
          if (card.hasFlag(128)) {
            handled = complete();
          } else {
            if (unitIds[cursor] == -1) {
              pendingForm = createWithText(
                Strings
                  .replace(Lang.translate("<0>\u3092\u505c\u6b62\u3057\u307e\u3059"), "<0>", type),
                "\u306f\u3044\t\u3044\u3044\u3048"
              );
            } else {
              ItemTemplate template = game.templates[unitIds[cursor]];
              pendingForm = createWithText(
                Strings.replace(
                  Strings.replace(
                    Lang.translate("<0>\u306e\n<1>\u3092\u958b\u59cb\u3057\u307e\u3059"),
                    "<0>",
                    template.name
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
          handled = complete();
        }
      } else if (mode == 37) {
        // What the closed child means depends on its mode. A mode 38 result is kept only when
        // confirmed. A mode 33 result always replaces the party, however it was closed. Any other
        // child is the departure prompt.
        if (pendingForm != null) {
          if (pendingForm.mode == 38) {
            if (pendingForm.pendingFrame == 0) {
              countdown = pendingForm.cursor;
            }
          } else if (pendingForm.mode == 33) {
            Vector units = new Vector();
            for (int i = 0; i < pendingForm.unitIds.length; i++) {
              if (pendingForm.disabled[i]) {
                units.addElement(
                  new Integer(pendingForm.unitIds[i])
                );
              }
            }
            // From here memberIndices holds indices into game.members, not positions in the
            // picker.
            memberIndices = GameState.toIntArray(units);
          } else if (pendingForm.pendingFrame == 0) {
            long cost;
            // unitIds[countdown] is the chosen destination. -1 costs nothing, -2 costs the flat
            // fee, and any other value is an area index whose distance sets the fee.
            long unitId = unitIds[countdown];
            if (unitId == -1) {
              cost = 0;
            } else if (unitId == -2) {
              cost = expedition.fee;
            } else {
              cost = expedition.feeFor(game.areas[(int) unitId].distance);
            }
            // The departure point is taken from explorer, then card, then anchor. If all three are
            // null, nothing is sent, but the menu still closes.
            if (explorer != null) {
              game.sendExpedition(explorer, memberIndices, cost);
            } else if (card != null) {
              game.sendExpeditionFromTile(card.x, card.y, memberIndices, cost);
            } else if (anchor != null) {
              game.sendExpeditionFrom(anchor[0], anchor[1], memberIndices, cost);
            }
            pendingFrame = 0;
            return complete();
          }
          pendingForm = null;
        }
        if (!game.hasEvent(
          120
        )) {
          game.showEvent(120, null);
        }
        timer = (timer + 1) % Integer.MAX_VALUE;
        // 行き先の選択肢は有料の探索のときだけ出す。
        int destinationOption = -1;

        // With a fee the options are destination 0, members 1 and depart 2. Without one,
        // destinationOption stays -1 so the cursor never reaches it.
        boolean hasFee = expedition.state == 0
          && expedition.fee > 0;
        int departOption;
        int membersOption;
        int optionCount;
        if (hasFee) {
          departOption = 2;
          membersOption = 1;
          optionCount = 3;
          destinationOption = 0;
        } else {
          membersOption = 0;
          optionCount = 2;
          departOption = 1;
        }
        if (input.isRepeated(131072)) {
          cursor = (cursor - 1 + optionCount) % optionCount;
        }
        if (input.isRepeated(524288)) {
          cursor = (cursor + 1 + optionCount) % optionCount;
        }
        if (input.isPressed(1048576)) {
          if (cursor == membersOption) {
            pendingForm = new CommandMenu(33);
            pendingForm.expedition = expedition;
            Vector units = new Vector();
            for (int i = 0; i < game.members.length; i++) {
              if (game.members[i].isAvailable()) {
                units.addElement(new Integer(i));
              }
            }
            pendingForm.unitIds = GameState.toIntArray(units);
            pendingForm.disabled = new boolean[pendingForm.unitIds.length];
            // Members already in the party start out picked in the picker.
            for (int i = 0; i < memberIndices.length; i++) {
              int unit = memberIndices[i];
              for (int j = 0; j < pendingForm.disabled.length; j++) {
                if (pendingForm.unitIds[j] == unit) {
                  pendingForm.disabled[j] = true;
                }
              }
            }
            handled = open(pendingForm);
          } else if (cursor == destinationOption) {
            pendingForm = new CommandMenu(38);
            pendingForm.expedition = expedition;
            pendingForm.unitIds = unitIds;
            pendingForm.cursor = countdown;
            // The destination list opens with its cursor on the current choice.
            pendingForm.scrollCursor(pendingForm.unitIds.length, 7, true);
            handled = open(pendingForm);
          } else if (cursor == departOption) {
            int cost = 0;
            for (int i = 0; i < memberIndices.length; i++) {
              cost += game.members[memberIndices[i]]
                .wage();
            }
            // The funds check runs before the empty-party check, and it counts wages only. The
            // destination cost is added when the party is sent.
            if (cost > 0 && game.company.funds[0] < cost) {
              handled = open(create("\u8cc7\u91d1\u304c\u8db3\u308a\u307e\u305b\u3093"));
            } else if (memberIndices.length == 0) {
              handled = open(
                create("\u968a\u54e1\u3092\u6700\u4f4e\u4e00\u4eba\u306f\n\u52a0\u3048\u3066\u304f\u3060\u3055\u3044")
              );
            } else {
              pendingForm = createWithText(
                Strings.replace(
                  Lang.translate(
                    "<0>\u3092\u652f\u6255\u3044\n\u63a2\u7d22\u968a\u3092\u51fa\u767a\u3055\u305b\u307e\u3059"
                  ),
                  "<0>",
                  formatMoney("\u4e07\u5186", cost)
                ),
                "\u306f\u3044\t\u3044\u3044\u3048"
              );
              handled = open(pendingForm);
            }
          }
        } else if (game.isCommand(43)) {
          // This empties the party without closing the menu.
          memberIndices = new int[0];
        } else if (game.isCommand(3)) {
          handled = complete();
        }
      } else if (mode == 38) {
        timer = (timer + 1) % Integer.MAX_VALUE;
        game.screen.scrollers[0].update();
        scrollCursor(unitIds.length, 7, false);
        if (input.isPressed(1048576)) {
          pendingFrame = 0;
          handled = complete();
        } else if (game.isCommand(3)) {
          handled = complete();
        }
      } else if (mode == 45) {
        timer = (timer + 1) % 20;
        if (input.isRepeated(65536)) {
          selected = (selected - 1 + 3) % 3;
        }
        if (input.isRepeated(262144)) {
          selected = (selected + 1) % 3;
        }
        if (game.isCommand(3)) {
          handled = complete();
        }
      } else if (mode == 44) {
        timer = (timer + 1) % 20;
        game.screen.scrollers[0].update();
        if (input.isPressed(1048576)) {
          handled = open(new CommandMenu(48));
        } else if (game.isCommand(3)) {
          handled = complete();
        }
      } else if (mode == 48) {
        timer = (timer + 1) % 20;
        if (input.isRepeated(131072)) {
          scrollOffset = GameState.clamp(
            scrollOffset - 1, 0, entries.size() - 7
          );
        } else if (input.isRepeated(524288)) {
          scrollOffset = GameState.clamp(
            scrollOffset + 1, 0, entries.size() - 7
          );
        } else if (game.isCommand(3)) {
          handled = complete();
        }
      }
      return handled;
    }
}
