package app.equipment;

import core.GameState;
import data.Blueprint;
import data.Crew;
import data.Destination;
import data.Explorer;
import data.Item;
import data.Player;

import java.io.IOException;
import java.util.Vector;
import kairo.android.ui.Input;
import kairo.android.ui.MessageWindow;
import kairo.android.ui.Sprite;
import kairo.android.util.Bits;
import kairo.android.util.Strings;
import kairo.android.util.Texts;
import world.Resident;
import world.Tile;

/**
 * One form class whose behaviour is chosen by mode. Child menus are kept in pendingForm, and their
 * answer is read back from their pendingFrame on a later update, where -1 means no choice was
 * made.
 */
public final class CommandMenu extends Form {
	/**
	 * Per-update increment for each score line in mode 13, indexed by cursor. A line with step 100
	 * and total 250 shows 100, then 200, then is clamped to 250. The twelve entries match the
	 * largest CURSOR_SIZES value.
	 */
	private static final int[] ITEM_PRICES = { 100, 100, 500, 500, 100, 1000000, 400, 500, 200, 200, 200, 1000000 };
	/**
	 * Score lines counted in each mode 13 stage. cursor is not reset between stages, so stage 0
	 * counts lines 0 to 5 and stage 1 continues with lines 6 to 11.
	 */
	private static final int[] CURSOR_SIZES = { 6, 12 };
    /**
     * CATEGORY_NAMES, optionIds, FLAG_DEFAULTS and LEVEL_CODES are parallel arrays indexed by the
     * mode 8 cursor, so they must keep the same length.
     */
    private static String[] CATEGORY_NAMES = { "\u753b\u9762", "\uff7d\uff8b\uff9f\uff70\uff84\uff9e", "BGM", "\u52b9\u679c\u97f3", "\u901a\u8ca8\u5358\u4f4d", "\u753b\u9762\u56de\u8ee2" };
    private static int[] optionIds = { 393216, 458752, 524288, 589824, 655360, 720896 };
    /**
     * When true, the stored value is the inverse of the shown one. The inversion is applied both
     * on read and on write.
     */
    private static boolean[] FLAG_DEFAULTS = { true, true, false, false, false, false };
    /**
     * Number of values each setting cycles through. A 6 wraps 5 to 0 and 0 to 5.
     */
    private static int[] LEVEL_CODES = { 2, 2, 6, 6, 2, 2 };
	private GameState game;
	private Input input;
    private FormManager assets;
	private int drawStage;
	private int subState;
	private int maxFrame;
    private int scrollOffset;
	private int animTick;
	private int timer;
    private int animFrame;
	private MessageWindow dialog;
	private String[] choices;
	private int lastIndex;
	private String message;
	private int choiceIndex;
	private int[][][] frames2;
	private String[] lines;
    private int lineIndex;
	private int commCount;
	private int selected;
	private CommandMenu pendingForm;
	private String keyPrefix;
	private int nextScript;
    private int[] anchor;
    private int[] sortOrders;
    private int[] memberIndices;
	private boolean[] disabled;
	private int[] animOrder;
	private int delay;
	private Sprite[] animations;
    private Sprite animation;
    private int phase2;
    private long[] amounts;
    private long[] extras;
    public int countdown;
    public int itemIndex;
    public Resident detail;
    public Tile card;
    public Item item;
    public Destination explorer;
    public Crew actor;
    public Blueprint building;
    public int[] unitIds;
    public Vector entries;
	public Vector buildingList;
	public int index;
	public long lastTouch;
    private int depth = 0;
    public int returnCode = -1;
    public int pendingFrame = -1;
    private boolean dirty;
    public int mode;
	private int cursor;
	private int baseX;
    private int baseY;

	@Override
	public final boolean update() throws IOException, InterruptedException {
        boolean result = false;
        super.update();
        this.drawStage = 2;
        FormManager manager = FormManager.getInstance();
        this.dirty = false;
        // Wait a number of frames before handling input.
        if (this.index > 0) {
            this.assets.repaint();
            --this.index;
            // When index reaches exactly 0 on this update, input is handled in the same update
            // instead of waiting one more.
            if (this.index > 0) {
                return true;
            }
        }
        // Holding more than one direction key resets the input.
        int pressed = 0;
        if (this.input.isDown(131072)) {
            ++pressed;
        }
        if (this.input.isDown(524288)) {
            ++pressed;
        }
        if (this.input.isDown(65536)) {
            ++pressed;
        }
        if (this.input.isDown(262144)) {
            ++pressed;
        }
        if (pressed > 1) {
            this.input.reset();
        }
        // The modulo keeps animTick non-negative. Without it, an overflow would go negative and
        // the animTick > 10 check below would fail again.
        this.animTick = (this.animTick + 1) % Integer.MAX_VALUE;
        // delay holds an effect queued for this update. It plays once and is then cleared.
        if (this.delay != -1) {
            this.game.playEffect(this.delay);
        }
        this.delay = -1;
        if (this.mode == 1 || this.mode == 15) {
            if (this.input.isRepeated(262144)) {
                this.cursor = (this.cursor + 1) % this.choices.length;
            } else if (this.input.isRepeated(65536)) {
                this.cursor = (this.cursor - 1 + this.choices.length) % this.choices.length;
            } else if (this.input.isPressed(1048576)) {
                // Confirm is ignored for the first ten updates after this form opens.
                if (this.animTick > 10) {
                    // The parent reads this choice after the close. Cancelling leaves it at -1.
                    this.pendingFrame = this.cursor;
                    manager.closeTop();
                    if (this.mode == 15 && this.pendingFrame == 0) {
                        Input.dispatch(GameState.exitEvent);
                    }
                }
            } else if (this.game.isKeyPressed(3)) {
                manager.closeTop();
            }
        } else if (this.mode == 2) {
            if (this.pendingForm != null) {
                int code = this.pendingForm.pendingFrame;
                this.pendingForm = null;
                // A cancelled child closes every menu, not just this one.
                if (code == -1) {
                    return GameState.closeMenus();
                }
            }
            int[] entry = this.selectFrame(-1);
            if (entry != null) {
                if (entry[0] == 9) {
                    this.open(new CommandMenu(17, 0, 0));
                } else if (entry[0] == 13) {
                    this.open(new CommandMenu(30, 0, 0));
                } else if (entry[0] == 10) {
                    // The submenu opens beside the current row. With a row height of 20, cursor 2
                    // and baseY 10, it is placed at y 51.
                    return this.open(new CommandMenu(3, 83 + this.baseX, getRowHeight() * this.cursor + this.baseY + 1));
                } else if (entry[0] == 15) {
                    // values[20] holds the index of the item under development, or -1 when there
                    // is none. While one is active, the event is shown instead of the submenu.
                    if (this.game.progress.values[20] != -1) {
                        Item developing = this.game.items[this.game.progress.values[20]];
                        String text = Texts.get("<0>\t\u958b\u767a\t<1>");
                        text = Strings.replace(Strings.replace(text, "<0>", developing.name), "<1>", this.game.developmentValue() + "");
                        this.game.showEvent(115, text);
                        return result;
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
                // Entries 9, 13 and 19 open their form and still reach this call, as does any
                // entry not listed.
                return GameState.closeMenus();
            }
            if (this.game.isKeyPressed(7)) {
                return this.open(new CommandMenu(10));
            }
            if (this.game.isKeyPressed(19)) {
                return this.assets.open(null, new ShortcutForm());
            }
        } else if (this.mode == 3) {
            if (this.pendingForm != null) {
                // Only an answer of 0 from the child closes this menu as well. Any other answer
                // just clears the reference.
                if (this.pendingForm.pendingFrame == 0) {
                    this.close();
                }
                this.pendingForm = null;
                return result;
            }
            int[] entry = this.selectFrame(-1);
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
            if (this.pendingForm != null) {
                // The child's answer is passed up unchanged.
                this.pendingFrame = this.pendingForm.pendingFrame;
                return this.close();
            }
            int[] entry = this.selectFrame(0);
            if (entry != null) {
            	if (entry[1] == 0) {
                	return this.open(this.create("\u958b\u767a\u51fa\u6765\u308b\u7269\u304c\u3042\u308a\u307e\u305b\u3093"));
    			}
                // Entries other than 17 and 18 use kind 0. The child gets the same entries vector,
                // not a copy.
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
                if (this.pendingForm.pendingFrame == 0) {
                    this.close();
                }
                this.pendingForm = null;
                return result;
            }
            int[] entry = this.selectFrame(-1);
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
                if (this.pendingForm.pendingFrame == 0) {
                    // An answer of 0 with returnCode 99 dispatches the exit event. Any other 0
                    // answer quits through the form manager.
                    if (this.pendingForm.returnCode == 99) {
                        this.pendingForm = null;
                        Input.dispatch(GameState.exitEvent);
                    } else {
                        return this.assets.quit();
                    }
                }
                this.pendingForm = null;
            }
            int[] entry = this.selectFrame(-1);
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
                    this.pendingForm = CommandMenu.fromNamed("\u30b2\u30fc\u30e0\u3092\u7d42\u4e86\u3057\u307e\u3059", "\u306f\u3044\t\u3044\u3044\u3048", 1);
                    return this.open(this.pendingForm);
      			}
                return GameState.closeMenus();
            }
            if (this.game.isKeyPressed(19)) {
                return this.assets.open(null, new ShortcutForm());
            }
        }
		else if (this.mode == 43) {
            int key = 0;
            int[] entry = this.selectFrame(-1);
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
						Crew first = this.game.crew[this.unitIds[j - 1]];
						Crew second = this.game.crew[this.unitIds[j]];
						int firstValue, secondValue;
						if (key == 0) { firstValue = first.level; secondValue = second.level; }
						else if (key == 1) { firstValue = first.attack(); secondValue = second.attack(); }
						else if (key == 2) { firstValue = first.defense(); secondValue = second.defense(); }
						else if (key == 3) { firstValue = first.speed(); secondValue = second.speed(); }
						else if (key == 4) { firstValue = first.intelligence(); secondValue = second.intelligence(); }
						else if (key == 5) { firstValue = first.rating(); secondValue = second.rating(); }
						else { firstValue = 0; secondValue = 0; }
						// sortOrders[key] 0 sorts descending and 1 sorts ascending.
						if ((this.sortOrders[key] == 0 && firstValue < secondValue) || (this.sortOrders[key] == 1 && firstValue > secondValue)) {
							int swap = this.unitIds[j - 1];
							this.unitIds[j - 1] = this.unitIds[j];
							this.unitIds[j] = swap;
							// disabled, when present, is swapped in step so it stays aligned with
							// unitIds.
							if (this.disabled != null) {
								boolean swapFlag = this.disabled[j - 1];
								this.disabled[j - 1] = this.disabled[j];
								this.disabled[j] = swapFlag;
							}
						}
					}
				}
				// The chosen key toggles between 0 and 1 and every other key resets to 0. Choosing
				// a new key therefore always starts descending, and choosing it again gives
				// ascending.
				for (int i = 0; i < this.sortOrders.length; i++) {
					if (i == key) this.sortOrders[i] = (this.sortOrders[key] + 1) % 2;
					else this.sortOrders[i] = 0;
				}
                this.assets.repaint();
            }
        }
		else if (this.mode == 16) {
            if (this.pendingForm != null) {
                if (this.pendingForm.pendingFrame == 0) {
                    return this.close();
                }
                this.pendingForm = null;
            }
            int[] entry = this.selectFrame(-1);
            if (entry != null) {
            	// Entry 6 reports 0 without asking. Entries 7 and 8 set 1 or 2 before opening the
            	// confirmation, and a 0 answer closes with that value.
            	if (entry[0] == 6) {
                    this.pendingFrame = 0;
                    return this.close();
    			}
                if (entry[0] == 7) { // overwrite
                    this.pendingFrame = 1;
                    this.pendingForm = CommandMenu.fromNamed("\u4eca\u306e\u30bb\u30fc\u30d6\u30c7\u30fc\u30bf\u306b\n\u4e0a\u66f8\u304d\u3055\u308c\u307e\u3059", "\u306f\u3044\t\u3044\u3044\u3048", 1);
                    return this.open(this.pendingForm);
                }
				if (entry[0] == 8) { // delete
                    this.pendingFrame = 2;
                    this.pendingForm = CommandMenu.fromNamed("\u4eca\u306e\u30bb\u30fc\u30d6\u30c7\u30fc\u30bf\u306f\n\u6d88\u3048\u3066\u3057\u307e\u3044\u307e\u3059", "\u306f\u3044\t\u3044\u3044\u3048", 1);
                    return this.open(this.pendingForm);
                }
            }
        }
		else if (this.mode == 0) {
			// Scripted conversation: each script line holds the speaker, the next script and the text pages.
			Crew speaker = this.game.crew[this.itemIndex];
            this.dialog.update();
			this.game.sprites.anims[8].step();
            // The extra animation steps only for a speaker with no portrait.
            if (speaker.portrait == -1) this.game.sprites.anims[6].step();
			if (this.input.isPressed(1048576)) {
				// The first press while text is still appearing shows all of it. The next press
				// advances.
				if (this.dialog.isFinished()) {
					++this.lineIndex;
					if (this.lineIndex < this.lines.length) {
						this.dialog.setText(this.lines[this.lineIndex]);
					} else {
						// A nextScript of -1 ends the conversation.
						if (this.nextScript == -1) {
                            return this.close();
                        }
						String script = GameState.scripts[this.nextScript];
						// keyPrefix is formatted into the script before it is split on tabs.
						String[] parts = Strings.split(this.keyPrefix != null ? Strings.format(script, this.keyPrefix) : script, "\t");
						int speakerIndex = Integer.parseInt(parts[0]);
						// A speaker of -1 falls back to values[27], and to crew 0 if that is also
						// -1.
						if (speakerIndex == -1) {
							speakerIndex = this.game.progress.values[27];
						}
						this.itemIndex = speakerIndex == -1 ? 0 : speakerIndex;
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
            // Input is not handled until timer reaches 17.
            if (this.timer >= 17) {
				this.game.sprites.anims[8].step();
				if (this.input.isPressed(1048576)) {
					++this.selected;
					// The form closes after the last entry in animOrder.
					if (this.selected >= this.animOrder.length) {
                        return this.close();
                    }
					// A failure to load the next sheet closes the form instead of propagating.
					try {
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
				this.game.sprites.anims[8].step();
				if (this.input.isPressed(1048576)) {
                    return this.close();
                }
			}
        }
		else if (this.mode == 46) {
            if (this.timer >= 17) {
                this.game.sprites.anims[8].step();
                if (this.input.isPressed(1048576)) {
                    return close();
                }
            }
        }
		else if (this.mode == 8) {
            // Settings: up/down picks the entry, left/right changes its value.
			this.timer = (this.timer + 1) % 20;
			if (this.input.isRepeated(131072)) {
				this.cursor = (this.cursor - 1 + CATEGORY_NAMES.length) % CATEGORY_NAMES.length;
			}
			if (this.input.isRepeated(524288)) {
				this.cursor = (this.cursor + 1) % CATEGORY_NAMES.length;
			}
			// With FLAG_DEFAULTS set, a stored 1 is shown as 0.
			int value = this.getValue(optionIds[this.cursor], 0);
			if (FLAG_DEFAULTS[this.cursor]) {
				value = (value + 1) % 2;
			}
			// Screen rotation is stored as -1 when off.
			if (this.cursor == 5) {
                // Any rotation other than -1 counts as on.
                value = value != -1 ? 1 : 0;
			}
			int newValue = value;
			// Setting 1 cannot be changed while system.values[14] is 0.
			if (this.cursor == 1 && this.game.system.values[14] == 0) {} else {
				if (this.input.isRepeated(65536)) newValue = (newValue - 1 + LEVEL_CODES[this.cursor]) % LEVEL_CODES[this.cursor];
				if (this.input.isRepeated(262144)) newValue = (newValue + 1) % LEVEL_CODES[this.cursor];
			}
			// The setting is written only when it changed. The inversion is undone first, and
			// rotation stores -1 for off or the current display rotation for on.
			if (value != newValue) {
				if (FLAG_DEFAULTS[this.cursor]) newValue = (newValue + 1) % 2;
				if (this.cursor == 5) newValue = newValue == 0 ? -1 : Display.getRotation();
				this.setValue(optionIds[this.cursor], newValue);
			}
			// Settings are saved only when leaving with key 3. A failed save is ignored and the
			// form still closes.
			if (this.game.isKeyPressed(3)) {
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
			// Confirm also pages forward, wrapping from the last page to the first.
			if (this.input.isPressed(1048576) || this.input.isRepeated(262144)) {
				this.selected = (this.selected + 1) % this.game.helpPages.length;
			}
			if (this.input.isRepeated(65536)) {
				this.selected = (this.selected - 1 + this.game.helpPages.length) % this.game.helpPages.length;
			}
			if (previous != this.selected) {
				this.dialog.setText(this.game.helpPages[this.selected]);
				this.dialog.showAll();
			}
			if (GameState.isAnyKeyPressed(3, 1048576)) {
                return this.close();
            }
		}
		else if (this.mode == 10) {
			// Saves on the frame after opening, then waits for a key.
            if (this.phase2 == 0) {
                // The first update only advances the phase, so at least one update passes before
                // the blocking save.
                this.phase2 = 1;
            } else if (this.phase2 == 1) {
                try {
                    this.game.saveGame();
                    this.message = "\u30b2\u30fc\u30e0\u30bb\u30fc\u30d6\u5b8c\u4e86";
                }
                catch (Exception e) {
                    // The failure text includes the save slot and the exception. The form still
                    // waits for a key to close.
                    this.message = Texts.get("\u30bb\u30fc\u30d6\u306b\u5931\u6557\u3057\u307e\u3057\u305f") + "\u3010" + this.game.saveSlot + "\u3011" + e;
                }
                this.phase2 = 2;
            } else if (this.phase2 == 2) {
                if (GameState.isAnyKeyPressed(3, 1048576)) {
                    return this.close();
                }
			}
        }
		else if (this.mode == 11) {
            this.timer = (this.timer + 1) % 20;
			if (this.input.isRepeated(65536)) {
				this.selected = (this.selected - 1 + this.commCount) % this.commCount;
			}
			if (this.input.isRepeated(262144)) {
				this.selected = (this.selected + 1 + this.commCount) % this.commCount;
			}
			if (this.input.isPressed(1048576)) {
				// Confirm steps forward and closes after the last entry.
				++this.selected;
				if (this.selected >= this.commCount) return this.close();
			}
			if (this.game.isKeyPressed(3)) {
                return this.close();
            }
		}
		else if (this.mode == 12) {
            // A countdown that starts at 0 or below closes on the first update.
            if (--this.countdown <= 0) {
                return this.close();
            }
		}
		else if (this.mode == 13) {
			// Counts each score line up to its total, then shows the result.
            if (this.cursor < CURSOR_SIZES[this.selected]) {
                // Each update raises the current line by its step and clamps it to the line's
                // total.
                this.extras[this.cursor] = GameState.min(this.extras[this.cursor] + ITEM_PRICES[this.cursor], this.amounts[this.cursor]);
                // Confirm finishes only the line being counted.
                if (this.extras[this.cursor] >= this.amounts[this.cursor] || this.input.isPressed(1048576)) {
                    this.extras[this.cursor] = this.amounts[this.cursor];
                    ++this.cursor;
                }
            } else if (this.input.isPressed(1048576)) {
                ++this.selected;
                // Results are applied after the second stage.
                if (this.selected >= 2) {
                    // Every recruited crew member is marked in system.flags[1] before the system
                    // data is saved.
                    for (int i = 0; i < this.game.crew.length; ++i) {
                        if (!this.game.crew[i].isRecruited()) continue;
                        this.game.system.flags[1][i] = 1;
                    }
                    this.game.saveSystem();
                    // Only when values[37] is 0 is the high score compared and updated. Otherwise
                    // the total is just shown.
                    if (this.game.progress.values[37] == 0) {
                        int eventId = 154;
						// new high score
                        if (this.game.getHighScore() < this.amounts[11]) {
                            this.game.setHighScore(this.amounts[11]);
                            this.game.system.labels[0] = this.game.progress.labels[0];
                            eventId = 153;
                        }
                        this.game.showEvent(eventId, this.game.progress.labels[0] + "\t" + GameState.formatNumber(this.amounts[11]));
                    } else {
                        String text = Strings.replace(Texts.get("\u5408\u8a08\u30af\u30ea\u30a2\u30dd\u30a4\u30f3\u30c8\u306f\n<0>P\u3067\u3057\u305f\u3002"), "<0>", GameState.formatNumber(this.amounts[11]));
                        this.open(this.fromText(0, text, null));
                        this.open(this.fromText(0, "\u304a\u307e\u3051\u30e2\u30fc\u30c9\u3067\u3059\u306e\u3067\u3001\u30cf\u30a4\u30b9\u30b3\u30a2\u306f\u66f4\u65b0\u3055\u308c\u307e\u305b\u3093\u3002", null));
                    }
                    return this.close();
                }
            }
		}
		else if (this.mode == 17) {
			// Building list in two columns; left/right past a column edge switches the category.
            this.assets.repaint();
			if (this.timer >= 3) {
				// There are at least four rows of two. The maximum is rounded up to odd so the
				// last row has both columns: 9 entries give 8, which becomes 9.
				int maxCursor = 7;
				if (this.frames2[this.choiceIndex].length - 1 > maxCursor) {
					maxCursor = this.frames2[this.choiceIndex].length - 1;
				}
				if (maxCursor % 2 == 0) {
					++maxCursor;
				}
				int pageStep = 0;
				if (this.cursor - 2 >= 0 && this.input.isRepeated(131072)) {
					this.cursor -= 2;
				}
				if (this.cursor + 2 <= maxCursor && this.input.isRepeated(524288)) {
					this.cursor += 2;
				}
				if (this.input.isRepeated(65536)) {
					if (this.cursor % 2 == 1) {
						--this.cursor;
					} else {
						pageStep = -1;
					}
				}
				if (this.input.isRepeated(262144)) {
					if (this.cursor % 2 == 0) {
						++this.cursor;
					} else {
						pageStep = 1;
					}
				}
				if (pageStep != 0) {
					// There are three categories. Adding 3 keeps the index non-negative, so moving
					// -1 from category 0 gives 2.
					this.choiceIndex = (this.choiceIndex + pageStep + 3) % 3;
					// maxFrame is the last row index. For example, 5 entries make 3 rows, so
					// maxFrame is 2.
					this.maxFrame = (this.frames2[this.choiceIndex].length + 1) / 2 - 1;
					this.scrollOffset = 0;
					this.cursor = 0;
					// Moving left into the previous category lands on its right column.
					if (pageStep == -1) {
						++this.cursor;
					}
				}
				// Four rows are visible. Row 5 with offset 0 moves the offset to 2.
				int row = this.cursor / 2;
				if (row >= this.scrollOffset + 4) {
					this.scrollOffset = row - 3;
				}
				if (row < this.scrollOffset) {
					this.scrollOffset = row;
				}
				if (this.input.isPressed(1048576)) {
					// cursor can point past the entries because of the column padding. Confirm
					// there does nothing.
					if (this.cursor < this.frames2[this.choiceIndex].length) {
						int[] entry = this.frames2[this.choiceIndex][this.cursor];
						// An entry of -1 opens the placement form without selecting a blueprint.
						if (entry[0] == -1) {
							this.game.placementForm.reset();
                            return this.assets.open(this.game.placementForm);
                        }
						Blueprint blueprint = this.game.blueprints[entry[1]];
						int cost = blueprint.cost;
						// Blueprints with flag 8 are capped per type by buildLimits.
						if (blueprint.hasFlag(8) && this.game.buildLimits[blueprint.type] <= this.game.map.buildings[blueprint.type].size()) {
							return this.open(this.create("\u3053\u308c\u4ee5\u4e0a\u5efa\u3066\u3089\u308c\u307e\u305b\u3093\n\u65e2\u5b58\u306e\u5efa\u7269\u3092\u64a4\u53bb\u3057\u3066\u304f\u3060\u3055\u3044"));
                        }
						// A cost of zero or less is never blocked by money.
						if (cost > 0 && cost > this.game.progress.money[0]) {
                            return this.open(this.create("\u8cc7\u91d1\u304c\u8db3\u308a\u307e\u305b\u3093"));
                        }
						this.game.placementForm.select(entry[1]);
						this.game.placementForm.step = 0;
						this.assets.open(this.game.placementForm);
						// Bits 256 and 512 of values[18] record that each tip was shown, so each
						// tip opens only once.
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
			if (this.game.isKeyPressed(3)) {
                return this.close();
            }
		}
        else if (this.mode == 19) {
            if (this.pendingForm != null) {
                if (this.pendingForm.pendingFrame != -1) {
                    return this.close();
                }
                this.pendingForm = null;
            }
            this.timer = (this.timer + 1) % 20;
            if (this.input.isPressed(1048576)) {
                // Confirming on an unrevealed tile only closes the form.
                if (!this.game.map.revealed[this.card.y][this.card.x]) {
                    return this.close();
                }
                if (this.card.hasFlag(32768)) {
                    // Only the first resident of the tile is shown.
                    if (this.card.residents.size() == 0) {
                        return this.open(this.create("\u4f4f\u6c11\u304c\u3044\u307e\u305b\u3093"));
                    }
                    this.pendingForm = new CommandMenu(25);
                    this.pendingForm.detail = (Resident)this.card.residents.firstElement();
                    return this.open(this.pendingForm);
                }
                if (this.card.hasFlag(1048576)) {
                    // Only one expedition can exist at a time, and bit 16 of values[18] must be
                    // set first.
                    if (this.game.expeditions.size() > 0) {
                        return this.open(this.create("\u63a2\u7d22\u968a\u306f\u4e00\u968a\u3060\u3051\u7d44\u7e54\u51fa\u6765\u307e\u3059"));
                    }
                    if (!Bits.has(this.game.progress.values[18], 16)) {
                        return this.open(this.create("\u307e\u3060\u63a2\u7d22\u968a\u306f\u7d44\u7e54\u51fa\u6765\u307e\u305b\u3093"));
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
                        // values[27] is also the speaker fallback in mode 0.
                        this.game.progress.values[27] = best.id;
                        this.game.startExpedition(this.card.x, this.card.y, new int[] { best.id }, 0L);
                        this.game.showEvent(129, this.card.getOwner().id);
                        return this.close();
                    }
                    this.pendingForm = new CommandMenu(37);
                    this.pendingForm.card = this.card;
                    return this.open(this.pendingForm);
                }
                if (this.card.hasFlag(50593920)) {
                    CommandMenu next = new CommandMenu(36);
                    next.card = this.card;
                    return this.open(next);
                }
                return this.close();
            } else if (this.game.isKeyPressed(3)) {
                return this.close();
            }
        }
		else if (this.mode == 22) {
            // Research: spends research points to raise a level.
            if (this.pendingForm != null) {
                if (this.pendingForm.pendingFrame == 0) {
                    // The cost is read at the current level before the level is raised, so the
                    // amount paid is the one asked for. cursor does not move while the question is
                    // open.
                    int targetIndex = this.unitIds[this.cursor];
                    Explorer target = this.game.explorers[targetIndex];
                    this.game.spendResearch(target.costs[this.game.explorerLevels[targetIndex]]);
                    ++this.game.explorerLevels[targetIndex];
                    this.game.showEvent(114, target.name + "\t" + this.game.explorerLevels[targetIndex]);
                }
                this.pendingForm = null;
            }
            this.timer = (this.timer + 1) % 20;
			this.game.sprites.anims[1].step();
			this.scrollCursor(this.unitIds.length, 5, false);
            if (this.input.isPressed(1048576)) {
                int targetIndex = this.unitIds[this.cursor];
                Explorer target = this.game.explorers[targetIndex];
                // At the last level, which equals costs.length, confirm does nothing.
                if (this.game.explorerLevels[targetIndex] < target.costs.length) {
                    int cost = target.costs[this.game.explorerLevels[targetIndex]];
                    // values[19] holds the research points.
                    if (this.game.progress.values[19] < cost) {
                        return this.open(this.create("\u7814\u7a76\u30dd\u30a4\u30f3\u30c8\u304c\u8db3\u308a\u307e\u305b\u3093"));
                    }
                    this.pendingForm = this.createQuestion(Strings.replace(Strings.replace(Texts.get("\u7814\u7a76\u30dd\u30a4\u30f3\u30c8\u3092 <0> \u4f7f\u3044\u3001\n<1>\u306e\u6280\u8853\u3092\uff9a\uff8d\uff9e\uff99\uff71\uff6f\uff8c\uff9f\u3057\u307e\u3059"), "<0>", String.valueOf(cost)), "<1>", target.name), "\u306f\u3044\t\u3044\u3044\u3048");
                    return this.open(this.pendingForm);
                }
            } else if (this.game.isKeyPressed(3)) {
                return this.close();
            }
        }
		else if (this.mode == 23) {
            this.timer = (this.timer + 1) % 20;
			this.game.sprites.anims[1].step();
			if (this.input.isRepeated(65536)) {
				this.selected = (this.selected - 1 + this.unitIds.length) % this.unitIds.length;
			}
			if (this.input.isRepeated(262144)) {
				this.selected = (this.selected + 1) % this.unitIds.length;
			}
			if (this.input.isPressed(1048576)) {
                return this.close();
            }
			if (this.game.isKeyPressed(3)) {
                return this.close();
            }
		}
		else if (this.mode == 24) {
            if (this.pendingForm != null) {
                if (this.pendingForm.pendingFrame == 1 || this.pendingForm.pendingFrame == 0) {
                    return this.close();
                }
                this.pendingForm = null;
            }
            this.timer = (this.timer + 1) % 20;
            if (this.input.isPressed(1048576)) {
                if (this.game.expeditions.size() > 0) {
                    return this.open(this.create("\u63a2\u7d22\u968a\u306f\u4e00\u968a\u3060\u3051\u7d44\u7e54\u51fa\u6765\u307e\u3059"));
                }
                // Area coordinates are tile coordinates divided by 3. Tile (7,4) is area (2,1).
                int areaX = this.card.x / 3;
                int areaY = this.card.y / 3;
                this.pendingForm = new CommandMenu(37);
                this.pendingForm.anchor = new int[] { areaX, areaY };
                return this.open(this.pendingForm);
            }
            if (this.game.isKeyPressed(3)) return this.close();
        }
		else if (this.mode == 30) {
			if (this.pendingForm != null) {
				if (this.pendingForm.pendingFrame == 0) {
					// On a 0 answer, as on cancel, every member marked 1 in memberIndices is
					// unassigned.
					for (int i = 0; i < this.memberIndices.length; ++i) {
						if (this.memberIndices[i] == 1) {
							this.game.assigned[i] = false;
						}
					}
                    return this.close();
                }
				this.pendingForm = null;
			}
			this.timer = (this.timer + 1) % 20;
			if (this.input.isRepeated(65536)) {
				this.selected = (this.selected - 1 + this.unitIds.length) % this.unitIds.length;
			}
			if (this.input.isRepeated(262144)) {
				this.selected = (this.selected + 1) % this.unitIds.length;
			}
			if (this.input.isRepeated(131072)) {
				this.cursor = (this.cursor - 1 + 2) % 2;
			}
			if (this.input.isRepeated(524288)) {
				this.cursor = (this.cursor + 1) % 2;
			}
			if (this.input.isPressed(1048576)) {
				Destination destination = this.game.destinations[this.unitIds[this.selected]];
				// Column 0 on a kind 2 destination recruits. Column 1, or a kind 1 destination,
				// sends an expedition. Other combinations do nothing.
				if (this.cursor == 0 && destination.kind == 2) {
					Player group = this.game.findPlayer(0, destination.id);
					Vector<Integer> vector = new Vector<Integer>();
					int i = 0;
					while (i < group.members.size()) {
						Player member;
						// Only members with a person, state 0 and active are offered.
						if ((member = (Player)group.members.elementAt(i)).personId != -1 && member.state == 0 && member.active) {
							vector.addElement(new Integer(member.personId));
						}
						++i;
					}
					if (vector.size() == 0) {
                        return this.open(this.create("\u672a\u52e7\u8a98\u306e\u4eba\u306f\u3044\u307e\u305b\u3093"));
                    }
					CommandMenu next = new CommandMenu(32);
					next.explorer = destination;
					next.unitIds = GameState.toIntArray(vector);
                    return this.open(next);
				} else if (this.cursor == 1 || destination.kind == 1) {
					if (this.game.expeditions.size() > 0) {
                        return this.open(this.create("\u63a2\u7d22\u968a\u306f\u4e00\u968a\u3060\u3051\u7d44\u7e54\u51fa\u6765\u307e\u3059"));
                    }
					// At least one building of type 12 must exist.
					if (this.game.map.buildings[12].size() == 0) {
                        return this.open(this.create(Strings.replace("<0>\u304c\u5fc5\u8981\u3067\u3059", "<0>", this.game.blueprints[12].name)));
                    }
					this.pendingForm = new CommandMenu(37);
					this.pendingForm.explorer = destination;
                    return this.open(this.pendingForm);
				}
			} else if (this.game.isKeyPressed(3)) {
				for (int i = 0; i < this.memberIndices.length; ++i) {
					if (this.memberIndices[i] != 1) continue;
					this.game.assigned[i] = false;
				}
                return this.close();
            }
		}
		else if (this.mode == 39) {
			if (this.pendingForm != null) {
				if (this.pendingForm.pendingFrame == 0) {
					return this.close();
				}
				this.pendingForm = null;
			}
			this.timer = (this.timer + 1) % 20;
			this.game.sprites.anims[1].step();
			// The length check keeps the modulo from dividing by zero.
			if (this.unitIds.length > 0) {
				if (this.input.isRepeated(65536)) {
					this.selected = (this.selected - 1 + this.unitIds.length) % this.unitIds.length;
				}
				if (this.input.isRepeated(262144)) {
					this.selected = (this.selected + 1) % this.unitIds.length;
				}
			}
			if (this.input.isPressed(1048576)) {
				if (this.actor != null) {
					// Skill books are items of category 5.
					boolean available = false;
					boolean owned = false;
					int i = 0;
					while (i < this.game.items.length) {
						// owned means some found category 5 item exists. available means one of
						// them also has a count above 0.
						if (this.game.items[i].category == 5 && this.game.itemFound[i]) {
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
							this.pendingForm.actor = this.actor;
                            return this.open(this.pendingForm);
						} else {
                            return this.open(this.create("\u30b9\u30ad\u30eb\u306e\u672c\u304c\u3042\u308a\u307e\u305b\u3093"));
                        }
                    }
                }
            } else if (this.game.isKeyPressed(3)) {
                return this.close();
            }
        }
		else if (this.mode == 47) {
            // Learning a skill from a skill book.
			if (this.pendingForm != null) {
				if (this.pendingForm.pendingFrame == 0) {
					Item book = this.game.items[this.unitIds[this.selected]];
					int bookId = book.id;
					--this.game.itemCounts[bookId];
					this.actor.skill = book.effects[0];
					// skillLevel records the crew level at the time the skill is learned.
					this.actor.skillLevel = this.actor.level;
					// values[27] is set to the learner so the event can refer to them.
					this.game.progress.values[27] = this.actor.id;
					String text = this.game.skills[book.effects[0]].name;
					this.game.showEvent(178, text);
					this.pendingFrame = 0;
                    return this.close();
				}
				this.pendingForm = null;
			}
			this.timer = (this.timer + 1) % 20;
			this.game.sprites.anims[1].step();
			if (this.input.isRepeated(65536)) {
				this.selected = (this.selected - 1 + this.unitIds.length) % this.unitIds.length;
			}
			if (this.input.isRepeated(262144)) {
				this.selected = (this.selected + 1) % this.unitIds.length;
			}
			if (this.input.isPressed(1048576)) {
				Item book = this.game.items[this.unitIds[this.selected]];
                String text = this.game.skills[book.effects[0]].name;
				text = Strings.replace(Strings.replace(Texts.get("<0>\u3092\u4f7f\u3044\u3001\n<1>\u3092\u7fd2\u5f97\u3057\u307e\u3059"), "<0>", book.name), "<1>", text);
				this.pendingForm = this.createQuestion(text, "\u306f\u3044\t\u3044\u3044\u3048");
				return this.open(this.pendingForm);
			}
			if (this.game.isKeyPressed(3)) {
                return this.close();
                }
		}
		result = this.finishUpdate();
		return result;
	}

	@Override
	public final boolean draw() {
		return super.draw();
	}

	@Override
	public final boolean release() {
		super.release();
		if (this.animations != null) {
			// Each slot is disposed and nulled, and the fields are cleared, so a second release
			// does nothing.
			int i = this.animations.length - 1;
			while (i >= 0) {
				if (this.animations[i] != null) {
					this.animations[i].dispose();
				}
				this.animations[i] = null;
				--i;
			}
			this.animations = null;
		}
		if (this.animation != null) {
			this.animation.dispose();
			this.animation = null;
		}
		return true;
	}

	@Override
	public final String toString() {
		return "SubForm:" + this.mode + "," + this.drawStage + "," + this.subState;
	}
}
