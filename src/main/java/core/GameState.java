/*
 * Holds the whole running game in one shared object: the tables read from tab-separated data
 * files, the colony map, the stock and knowledge flags, the expeditions, the residents and the
 * ledgers. newGame rebuilds that state from the data files, and loadGame first runs newGame and
 * then overwrites it from a key=value text file that saveGame wrote. The action methods
 * (placeBuilding, depart, settle, addLog and others) change the map, the funds and the ledgers
 * together. The static draw helpers and the draw methods render every widget as filled rectangles
 * and outlines on a 240×240 layout.
 */
package core;

import app.equipment.Actor;
import app.equipment.Board;
import app.equipment.CommandMenu;
import app.equipment.PlacementForm;
import app.equipment.Screen;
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
import entity.Resident;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Vector;
import kairo.android.task.Task;
import kairo.android.ui.Font;
import kairo.android.ui.Graphics;
import kairo.android.ui.Image;
import kairo.android.ui.KeyInput;
import kairo.android.ui.Sprite;
import kairo.android.ui.SpriteSheet;
import kairo.android.ui.TextStyle;
import world.Tile;

/**
 * ゲームの状態とルール(シングルトン)。
 * The tables come from the data files in src/main/resources/data; the state of a game is written to
 * the folder of the system property game.dir (default "save") by saveGame() and saveSystem().
 * The start calls getInstance(), loadSystem(), then newGame() or loadGame().
 */
public final class GameState {
    /** Map size in tiles (8×8 regions of 3×3 tiles). */
    public static final int MAP_WIDTH = 24;
    public static final int MAP_HEIGHT = 24;
    /** The building type that opens the planets (宇宙港). */
    public static final int SPACEPORT = 12;
    /** Script ids started by the game itself. */
    public static final int EVENT_NEW_PLANET = 131;
    /** Ledger layout: [period 0 week, 1 month, 2 year][0 income, 1 expense][row]; rows 0..6 accounts, [0][7] visitors, [0][8] research. */
    public static final int LEDGER_ROWS = 9;
    /** Ledger accounts. */
    public static final int ACCOUNT_EXPEDITION = 1;
    /**
     * Expense row for construction, filled by placeBuilding. Party wages go to ACCOUNT_EXPEDITION.
     */
    public static final int ACCOUNT_BUILDING = 6;

    /** Scripts by id: "speaker\tnext\tline\tline…" (speaker -1 = progress.values[27]; next -1 ends). */
    public static String[] scripts = new String[0];
    /** Soft-key label of each command id (0 = none, 3 = back). */
    public static String[] labels = new String[0];
    /** Names of the ledger rows 0..6. */
    public static String[] accountNames = new String[0];
    /** Rows 0..7 (7 = total): bit 1 shows the income column, bit 2 the expense column. */
    public static int[] accountFlags = new int[0];
    /** The event passed to KeyInput.dispatch to leave the game. */
    public static final Object exitEvent = "exit";

    /**
     * Created once by getInstance and never replaced afterwards.
     */
    private static GameState instance;
    /**
     * Shared by random(). It is created without a seed, so the numbers differ from run to run.
     */
    private static final Random RANDOM = new Random();

    // ---- state objects ----
    public Progress progress;
    public SystemData system;

    // ---- sprite sheets (blank placeholders) ----
    public SpriteSheet uiSprites;
    public SpriteSheet buildingSprites;
    public SpriteSheet largeBuildingSprites;
    public SpriteSheet iconSprites;
    public SpriteSheet planetSprites;
    public SpriteSheet mapSprites;
    public SpriteSheet crewSprites;
    public SpriteSheet accessorySprites;

    // ---- tables ----
    public ItemType[] itemTypes;
    public Item[] items;
    public BuildingType[] buildingTypes;
    public Planet[] planets;
    public Crew[] crews;
    public Skill[] skills;
    public Technology[] technologies;
    /** The points of all sites; Area.id is the index. */
    public Area[] startPoints;
    public Tactic[] tactics;
    public String[] helpPages;

    // ---- per entry state ----
    /** Items in stock. */
    public int[] itemCounts;
    /** Items known: products that can be produced, equipment that can be equipped, books found. */
    public boolean[] unlocked;
    /** "New" badge of the development list. */
    public boolean[] newItems;
    /** Products and specials that can be developed. */
    public boolean[] developableProducts;
    /** Weapons and armour that can be developed (made). */
    public boolean[] developableEquipment;
    /** "New" badge of the build catalogue, per building type. */
    public boolean[] newBuilds;
    /** Building types in the build catalogue. */
    public boolean[] blueprintOwned;
    /** How many buildings of each type may be built. */
    public int[] buildLimits;
    /** "New" badge of the planet pages, per planet. */
    public boolean[] newPlanets;
    /**
     * Level per technology, indexed by Technology.id. Set from the "technology" rows of start.tsv
     * and from a save.
     */
    public int[] techLevels;

    // ---- world ----
    public GameMap map;
    /** Sites being explored (Area); only one at a time. */
    public Vector expeditions;
    /** Residents on the map (entity.Resident). */
    public Vector residents;
    /**
     * Sized [3][2][LEDGER_ROWS] by newGame. addLog and addPoints add the same amount to all three
     * periods at once.
     */
    public long[][][] ledgers;
    /** Last party per site kind, indexed by crew id (non-zero = in the party). */
    public int[] destinationSlots;
    /**
     * tileSlots holds the last party sent to a building site and pointSlots the last party sent to
     * a region. depart clears and refills each of them.
     */
    public int[] tileSlots;
    public int[] pointSlots;
    public Camera camera;
    public Screen screen;
    /** The map view (the form under the menus). */
    public Actor mainView;
    public PlacementForm placementForm;
    /**
     * Chooses the file game<saveSlot>.sav. newGame resets it to 0, and loadGame restores the slot
     * afterwards.
     */
    public int saveSlot;

    /** Sites: by planet id, by region [y][x], by building type id. */
    private Area[] planetSites;
    /**
     * Indexed [regionY][regionX]. Once loadGameTables has run, every entry is filled.
     */
    private Area[][] regionSites;
    private Area[] buildingSites;
    /** Every site in save order. */
    private Vector sites;
    /** The translation saved by overlayGraphics. */
    private int overlayX;
    /**
     * Only one saved translation is kept, so overlayGraphics and endOverlay must be used in pairs
     * without nesting.
     */
    private int overlayY;

    public static synchronized GameState getInstance() {
        // instance is assigned before init runs, so a getInstance call made during init returns
        // this object instead of creating a second one.
        if (instance == null) {
            instance = new GameState();
            instance.init();
        }
        return instance;
    }

    private GameState() {
    }

    /** Loads the tables and starts a new game; the forms are made after the instance exists, since they may ask for it. */
    private void init() {
        // loadTexts writes only static fields, so it does not depend on anything init builds
        // later.
        loadTexts();
        uiSprites = new SpriteSheet();
        buildingSprites = new SpriteSheet();
        largeBuildingSprites = new SpriteSheet();
        iconSprites = new SpriteSheet();
        planetSprites = new SpriteSheet();
        mapSprites = new SpriteSheet();
        crewSprites = new SpriteSheet();
        accessorySprites = new SpriteSheet();
        // camera must exist before newGame, because newGame ends by focusing the camera on the
        // headquarters.
        camera = new Camera();
        newGame();
        screen = new Screen();
        screen.scrollers = new Scroller[] {new Scroller(), new Scroller()};
        placementForm = new PlacementForm();
    }

    // =====================================================================================
    // Data
    // =====================================================================================

    /** The static texts: scripts, soft-key labels, ledger accounts. */
    private static void loadTexts() {
        Vector rows = DataLoader.rows("scripts.tsv");
        // The scripts table is at least Progress.EVENT_COUNT long and long enough for the largest
        // id in the file. Ids missing from the file stay null, which showEvent treats as having no
        // script.
        int size = Progress.EVENT_COUNT;
        for (int i = 0; i < rows.size(); i++) {
            size = Math.max(size, DataLoader.integer((String[]) rows.elementAt(i), 0) + 1);
        }
        String[] table = new String[size];
        for (int i = 0; i < rows.size(); i++) {
            String[] row = (String[]) rows.elementAt(i);
            StringBuilder text = new StringBuilder();
            // The columns after the id are joined again with tabs, so the stored text keeps the
            // tab-separated speaker, next and line fields described at scripts.
            for (int j = 1; j < row.length; j++) {
                if (j > 1) {
                    text.append('\t');
                }
                text.append(row[j]);
            }
            table[DataLoader.integer(row, 0)] = text.toString();
        }
        scripts = table;

        rows = DataLoader.rows("labels.tsv");
        // There are at least 44 labels, and each one is "" until the file sets it.
        size = 44;
        for (int i = 0; i < rows.size(); i++) {
            size = Math.max(size, DataLoader.integer((String[]) rows.elementAt(i), 0) + 1);
        }
        String[] names = new String[size];
        for (int i = 0; i < size; i++) {
            names[i] = "";
        }
        for (int i = 0; i < rows.size(); i++) {
            String[] row = (String[]) rows.elementAt(i);
            names[DataLoader.integer(row, 0)] = DataLoader.field(row, 1);
        }
        labels = names;

        rows = DataLoader.rows("accounts.tsv");
        String[] accounts = new String[7];
        int[] flags = new int[8];
        for (int i = 0; i < accounts.length; i++) {
            accounts[i] = "";
        }
        for (int i = 0; i < rows.size(); i++) {
            String[] row = (String[]) rows.elementAt(i);
            int index = DataLoader.integer(row, 0);
            // Rows with index 7 set only a flag, the total row, and rows from index 8 up are
            // dropped.
            if (index < accounts.length) {
                accounts[index] = DataLoader.field(row, 1);
            }
            if (index < flags.length) {
                flags[index] = DataLoader.integer(row, 2);
            }
        }
        accountNames = accounts;
        accountFlags = flags;
    }

    /** The tables that a game never changes. */
    private void loadFixedTables() {
        Vector rows = DataLoader.rows("item_types.tsv");
        itemTypes = new ItemType[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            String[] r = (String[]) rows.elementAt(i);
            itemTypes[i] = new ItemType(DataLoader.integer(r, 0), DataLoader.field(r, 1), DataLoader.integer(r, 2), DataLoader.integer(r, 3));
        }

        rows = DataLoader.rows("items.tsv");
        items = new Item[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            String[] r = (String[]) rows.elementAt(i);
            Item item = new Item();
            item.id = DataLoader.integer(r, 0);
            item.name = DataLoader.field(r, 1);
            item.category = DataLoader.integer(r, 2);
            // Item types are looked up by position, so item_types.tsv is loaded first and must
            // cover every type index that items.tsv uses.
            item.type = itemTypes[DataLoader.integer(r, 3)];
            item.price = DataLoader.integer(r, 4);
            item.cost = DataLoader.integer(r, 5);
            item.developTime = DataLoader.integer(r, 6);
            item.icon = DataLoader.integer(r, 7);
            int[] stats = DataLoader.ints(DataLoader.field(r, 8));
            // At most item.stats.length values are copied; missing stats keep their default and
            // extra ones are dropped.
            System.arraycopy(stats, 0, item.stats, 0, Math.min(stats.length, item.stats.length));
            item.materials = DataLoader.pairs(DataLoader.field(r, 9));
            item.effects = DataLoader.pairs(DataLoader.field(r, 10));
            item.skills = DataLoader.ints(DataLoader.field(r, 11));
            item.description = DataLoader.field(r, 12);
            checkIndex("items", item.id, i);
            items[i] = item;
        }

        rows = DataLoader.rows("buildings.tsv");
        buildingTypes = new BuildingType[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            String[] r = (String[]) rows.elementAt(i);
            BuildingType t = new BuildingType();
            t.id = DataLoader.integer(r, 0);
            t.name = DataLoader.field(r, 1);
            t.category = DataLoader.integer(r, 2);
            t.flags = DataLoader.integer(r, 3);
            t.buildCost = DataLoader.integer(r, 4);
            t.upkeep = DataLoader.integer(r, 5);
            t.appeal = DataLoader.integer(r, 6);
            t.capacity = DataLoader.integer(r, 7);
            t.research = new int[] {DataLoader.integer(r, 8), DataLoader.integer(r, 9)};
            t.spriteId = DataLoader.integer(r, 10);
            t.frame = DataLoader.integer(r, 11);
            t.level = DataLoader.integer(r, 12);
            t.limit = DataLoader.integer(r, 13);
            t.order = DataLoader.integer(r, 14);
            t.presets = DataLoader.ints(DataLoader.field(r, 15));
            t.options = DataLoader.ints(DataLoader.field(r, 16));
            String base = DataLoader.field(r, 17).trim();
            // A blank or "-" base column is stored as -1. Any other text must parse as an int, or
            // loading stops with NumberFormatException.
            t.baseIndex = base.length() == 0 || base.equals("-") ? -1 : Integer.parseInt(base);
            t.description = DataLoader.field(r, 18);
            checkIndex("buildings", t.id, i);
            buildingTypes[i] = t;
        }

        rows = DataLoader.rows("skills.tsv");
        skills = new Skill[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            String[] r = (String[]) rows.elementAt(i);
            Skill s = new Skill();
            s.id = DataLoader.integer(r, 0);
            s.name = DataLoader.field(r, 1);
            s.uses = DataLoader.integer(r, 2);
            s.duration = DataLoader.integer(r, 3);
            s.description = DataLoader.field(r, 4);
            checkIndex("skills", s.id, i);
            skills[i] = s;
        }

        rows = DataLoader.rows("technologies.tsv");
        technologies = new Technology[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            String[] r = (String[]) rows.elementAt(i);
            Technology t = new Technology();
            t.id = DataLoader.integer(r, 0);
            t.name = DataLoader.field(r, 1);
            t.levelCosts = DataLoader.ints(DataLoader.field(r, 2));
            t.description = DataLoader.field(r, 3);
            checkIndex("technologies", t.id, i);
            technologies[i] = t;
        }

        rows = DataLoader.rows("tactics.tsv");
        tactics = new Tactic[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            String[] r = (String[]) rows.elementAt(i);
            Tactic t = new Tactic();
            t.id = DataLoader.integer(r, 0);
            t.name = DataLoader.field(r, 1);
            t.duration = DataLoader.integer(r, 2);
            t.description = DataLoader.field(r, 3);
            tactics[i] = t;
        }

        Vector pages = DataLoader.lines("help.tsv");
        helpPages = new String[pages.size()];
        pages.copyInto(helpPages);
    }

    private static void checkIndex(String table, int id, int index) {
        // Rows are later looked up by id as an array index (items[id], buildingTypes[id],
        // map.buildings[id]). A row whose id differs from its position therefore stops loading,
        // and the message gives the 1-based line.
        if (id != index) {
            throw new IllegalStateException(table + ": id " + id + " on line " + (index + 1) + " (ids must be 0, 1, 2, ...)");
        }
    }

    /** The tables a game changes: crews, planets, sites and their points. */
    private void loadGameTables() {
        Vector rows = DataLoader.rows("crews.tsv");
        crews = new Crew[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            String[] r = (String[]) rows.elementAt(i);
            Crew c = new Crew();
            c.id = DataLoader.integer(r, 0);
            c.name = DataLoader.field(r, 1);
            c.state = DataLoader.integer(r, 2);
            c.level = DataLoader.integer(r, 3);
            c.stamina = DataLoader.integer(r, 4);
            c.proficiency = DataLoader.integer(r, 5);
            c.labor = DataLoader.integer(r, 6);
            c.exploration = DataLoader.integer(r, 7);
            c.staminaLimit = DataLoader.integer(r, 8);
            c.proficiencyLimit = DataLoader.integer(r, 9);
            c.laborLimit = DataLoader.integer(r, 10);
            c.explorationLimit = DataLoader.integer(r, 11);
            c.weapon = DataLoader.integer(r, 12);
            c.armor = DataLoader.integer(r, 13);
            c.flags = DataLoader.integer(r, 14);
            c.baseSkill = DataLoader.integer(r, 15);
            c.baseSkillLevel = DataLoader.integer(r, 16);
            c.portrait = DataLoader.integer(r, 17);
            c.personality = DataLoader.integer(r, 18);
            c.sprite = DataLoader.integer(r, 19);
            c.recruitCost = DataLoader.integer(r, 20);
            c.wage = DataLoader.integer(r, 21);
            c.declineLine = DataLoader.field(r, 22);
            c.acceptLine = DataLoader.field(r, 23);
            checkIndex("crews", c.id, i);
            crews[i] = c;
        }

        rows = DataLoader.rows("planets.tsv");
        planets = new Planet[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            String[] r = (String[]) rows.elementAt(i);
            Planet p = new Planet();
            p.id = DataLoader.integer(r, 0);
            p.name = DataLoader.field(r, 1);
            p.imageId = DataLoader.integer(r, 2);
            // Every planet starts unknown (status 0) whatever the file says. findPlanet later
            // moves planets out of that state.
            p.status = 0;
            p.foundStatus = DataLoader.integer(r, 3);
            p.friendship = DataLoader.integer(r, 4);
            p.maxFriendship = DataLoader.integer(r, 5);
            p.visitors = DataLoader.integer(r, 6);
            p.description = DataLoader.field(r, 7);
            checkIndex("planets", p.id, i);
            planets[i] = p;
        }

        sites = new Vector();
        planetSites = new Area[planets.length];
        // Whole regions only: 24 / 3 = 8 by 8 entries.
        regionSites = new Area[MAP_HEIGHT / GameMap.REGION][MAP_WIDTH / GameMap.REGION];
        buildingSites = new Area[buildingTypes.length];
        rows = DataLoader.rows("sites.tsv");
        for (int i = 0; i < rows.size(); i++) {
            String[] r = (String[]) rows.elementAt(i);
            Area a = new Area();
            a.kind = DataLoader.integer(r, 0);
            a.targetId = DataLoader.integer(r, 1);
            a.x = DataLoader.integer(r, 2);
            a.y = DataLoader.integer(r, 3);
            a.name = DataLoader.field(r, 4);
            a.duration = DataLoader.longValue(r, 5);
            a.capacity = DataLoader.integer(r, 6);
            a.difficulty = DataLoader.integer(r, 7);
            a.threat = new Threat(DataLoader.integer(r, 8), DataLoader.integer(r, 9));
            a.rewardMoney = DataLoader.integer(r, 10);
            a.rewardPoints = DataLoader.integer(r, 11);
            a.rewardItems = DataLoader.pairs(DataLoader.field(r, 12));
            // putSite gives the site its id and files it under its kind.
            putSite(a);
        }
        // Every region gets a site; the ones the file leaves out are made from their distance to the centre.
        for (int ry = 0; ry < regionSites.length; ry++) {
            for (int rx = 0; rx < regionSites[ry].length; rx++) {
                if (regionSites[ry][rx] == null) {
                    // Measured in half regions from the centre line. On the 8-wide grid, region 0
                    // gives |1 − 8| = 7 and regions 3 and 4 give 1, so corner (0, 0) scores 14 and
                    // the four middle regions score 2.
                    int distance = Math.abs(rx * 2 + 1 - regionSites[ry].length) + Math.abs(ry * 2 + 1 - regionSites.length);
                    Area a = new Area();
                    a.kind = Area.REGION;
                    a.x = rx;
                    a.y = ry;
                    // For corner distance 14: duration 20,000,000 + 14 × 6,000,000 = 104,000,000,
                    // difficulty min(4, 14 / 3) = 4, threat 140, money 330 and points 80. For
                    // distance 2: duration 32,000,000 and difficulty 0.
                    a.duration = 20000000L + distance * 6000000L;
                    a.capacity = 3;
                    a.difficulty = Math.min(4, distance / 3);
                    a.threat = new Threat(distance * 10, 100);
                    a.rewardMoney = 50 + distance * 20;
                    a.rewardPoints = 10 + distance * 5;
                    putSite(a);
                }
            }
        }
        // A planet without a row in sites.tsv gets a site with a fixed duration and no threat.
        for (int i = 0; i < planetSites.length; i++) {
            if (planetSites[i] == null) {
                Area a = new Area();
                a.kind = Area.PLANET;
                a.targetId = i;
                a.name = planets[i].name;
                a.duration = 80000000L;
                a.threat = new Threat(0, 0);
                putSite(a);
            }
        }

        rows = DataLoader.rows("points.tsv");
        startPoints = new Area[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            String[] r = (String[]) rows.elementAt(i);
            // Points name their site by reference, so they are read only after every site,
            // including the generated ones, exists.
            Area site = siteOf(DataLoader.field(r, 0));
            Area point = new Area();
            point.id = i;
            point.kind = Area.POINT;
            point.targetId = site.id;
            point.percent = DataLoader.integer(r, 1);
            point.occupant = DataLoader.integer(r, 2);
            point.name = DataLoader.field(r, 3);
            // The duration is copied from the site when the tables load.
            point.duration = site.getDuration();
            site.children.addElement(point);
            startPoints[i] = point;
        }
    }

    private void putSite(Area a) {
        // The id is the position in sites, which is also the save order. The order of sites.tsv
        // rows, then the generated regions, then the generated planets, therefore decides which
        // site.<i> entry of a save belongs to which site.
        a.id = sites.size();
        sites.addElement(a);
        if (a.kind == Area.PLANET) {
            planetSites[a.targetId] = a;
            // An empty name falls back to the name of the planet. The building branch below does
            // the same with the building type's name.
            if (a.name.length() == 0) {
                a.name = planets[a.targetId].name;
            }
        } else if (a.kind == Area.REGION) {
            regionSites[a.y][a.x] = a;
        } else if (a.kind == Area.BUILDING) {
            buildingSites[a.targetId] = a;
            if (a.name.length() == 0) {
                a.name = buildingTypes[a.targetId].name;
            }
        }
    }

    /** A site reference of the data files: P&lt;planet&gt;, R&lt;x&gt;,&lt;y&gt; or B&lt;building type&gt;. */
    private Area siteOf(String ref) {
        ref = ref.trim();
        Area site = null;
        if (ref.startsWith("P")) {
            site = planetSites[Integer.parseInt(ref.substring(1))];
        } else if (ref.startsWith("R")) {
            // "R3,4" gives x 3 and y 4, which becomes regionSites[4][3].
            int[] xy = DataLoader.ints(ref.substring(1));
            site = regionSites[xy[1]][xy[0]];
        } else if (ref.startsWith("B")) {
            site = buildingSites[Integer.parseInt(ref.substring(1))];
        }
        // Also reached for a prefix other than P, R or B.
        if (site == null) {
            throw new IllegalStateException("points.tsv: unknown site " + ref);
        }
        return site;
    }

    // =====================================================================================
    // New game, save and load
    // =====================================================================================

    /** Starts a new game: every table and state from the data files (start.tsv, map.txt). The settings (system) are kept. */
    public void newGame() {
        // The fixed tables load only once, on the first call.
        if (items == null) {
            loadFixedTables();
        }
        // The tables that a game changes (crews, planets, sites, points) are rebuilt on every
        // call, which wipes their progress.
        loadGameTables();
        progress = new Progress();
        // system is created only when it is missing, so the settings survive a new game.
        if (system == null) {
            system = new SystemData(crews.length);
        }
        int n = items.length;
        itemCounts = new int[n];
        unlocked = new boolean[n];
        newItems = new boolean[n];
        developableProducts = new boolean[n];
        developableEquipment = new boolean[n];
        int b = buildingTypes.length;
        newBuilds = new boolean[b];
        blueprintOwned = new boolean[b];
        buildLimits = new int[b];
        for (int i = 0; i < b; i++) {
            buildLimits[i] = buildingTypes[i].limit;
        }
        newPlanets = new boolean[planets.length];
        techLevels = new int[technologies.length];
        expeditions = new Vector();
        residents = new Vector();
        ledgers = new long[3][2][LEDGER_ROWS];
        destinationSlots = new int[crews.length];
        tileSlots = new int[crews.length];
        pointSlots = new int[crews.length];
        saveSlot = 0;

        // The map is built before start.tsv is applied, because its "open" rows change region
        // states. buildMap also needs the regionSites that loadGameTables just made.
        buildMap();
        Vector rows = DataLoader.rows("start.tsv");
        for (int i = 0; i < rows.size(); i++) {
            applyStart((String[]) rows.elementAt(i));
        }
        // Residents settle after the start rows and the map are in place, so the houses from
        // map.txt are already in map.buildings.
        for (int i = 0; i < crews.length; i++) {
            if (crews[i].isResident()) {
                settle(i);
            }
        }
        camera.focus(map.homeX, map.homeY);
    }

    private void applyStart(String[] r) {
        // Keys that match no branch below are ignored.
        String key = DataLoader.field(r, 0);
        String value = DataLoader.field(r, 1);
        if (key.equals("name")) {
            progress.names[0] = value;
        } else if (key.equals("funds")) {
            progress.funds[0] = Integer.parseInt(value.trim());
        } else if (key.equals("value")) {
            int[] v = DataLoader.ints(value);
            // The value holds two numbers, an index into progress.values and the value to store
            // there.
            progress.values[v[0]] = v[1];
        } else if (key.equals("unlocked")) {
            int[] ids = DataLoader.ints(value);
            for (int i = 0; i < ids.length; i++) {
                unlocked[ids[i]] = true;
            }
        } else if (key.equals("developable")) {
            int[] ids = DataLoader.ints(value);
            for (int i = 0; i < ids.length; i++) {
                Item item = items[ids[i]];
                // Categories 3 and 4 are equipment (weapons and armour); every other category
                // counts as a product.
                if (item.category == 3 || item.category == 4) {
                    developableEquipment[ids[i]] = true;
                } else {
                    developableProducts[ids[i]] = true;
                }
                newItems[ids[i]] = true;
            }
        } else if (key.equals("stock")) {
            int[][] pairs = DataLoader.pairs(value);
            for (int i = 0; i < pairs.length; i++) {
                // Adds rather than sets, so several stock rows for one item add up.
                itemCounts[pairs[i][0]] += pairs[i][1];
            }
        } else if (key.equals("blueprints")) {
            int[] ids = DataLoader.ints(value);
            for (int i = 0; i < ids.length; i++) {
                blueprintOwned[ids[i]] = true;
            }
        } else if (key.equals("technology")) {
            int[] v = DataLoader.ints(value);
            techLevels[v[0]] = v[1];
        } else if (key.equals("open")) {
            int[][] pairs = DataLoader.pairs(value);
            for (int i = 0; i < pairs.length; i++) {
                // Each pair is (regionX, regionY).
                openRegion(pairs[i][0], pairs[i][1]);
            }
        }
    }

    /** The map of a new game: map.txt (one character per tile) and regions.tsv. */
    private void buildMap() {
        // Type 0 is ground: it is the type of every empty cell and of the headquarters.
        BuildingType ground = buildingTypes[0];
        map = new GameMap(MAP_WIDTH, MAP_HEIGHT, buildingTypes, ground);
        for (int ry = 0; ry < map.states.length; ry++) {
            for (int rx = 0; rx < map.states[ry].length; rx++) {
                // All regions start closed, and only regions.tsv rows with state 0 or "open" start
                // rows open them.
                map.states[ry][rx] = GameMap.CLOSED;
            }
        }
        Vector rows = DataLoader.rows("regions.tsv");
        for (int i = 0; i < rows.size(); i++) {
            String[] r = (String[]) rows.elementAt(i);
            int rx = DataLoader.integer(r, 0);
            int ry = DataLoader.integer(r, 1);
            map.names[ry][rx] = DataLoader.field(r, 2);
            map.states[ry][rx] = DataLoader.integer(r, 3);
            // The region's name is also copied to its site, which loadGameTables has already made.
            regionSites[ry][rx].name = map.names[ry][rx];
        }
        Vector lines = DataLoader.lines("map.txt");
        // The legend: a line "=<char>\t<building type>" gives the type of a map character.
        Map legend = new HashMap();
        Vector grid = new Vector();
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            if (line.startsWith("=")) {
                // A legend line such as "=#\t3" maps the character '#' to building type 3. The
                // text after the character is trimmed and must parse as an int.
                legend.put(Character.valueOf(line.charAt(1)), Integer.valueOf(line.substring(2).trim()));
            } else {
                grid.addElement(line);
            }
        }
        // Rows or lines shorter than the map leave the remaining tiles as ground.
        for (int y = 0; y < MAP_HEIGHT && y < grid.size(); y++) {
            String line = (String) grid.elementAt(y);
            for (int x = 0; x < MAP_WIDTH && x < line.length(); x++) {
                char c = line.charAt(x);
                // '@' sets only the home position. It also gets a building only if the legend maps
                // '@' to a type.
                if (c == '@') {
                    map.homeX = x;
                    map.homeY = y;
                }
                Integer type = (Integer) legend.get(Character.valueOf(c));
                // Characters without a legend entry, and those mapped to 0, stay ground.
                if (type != null && type.intValue() != 0) {
                    map.place(buildingTypes[type.intValue()], x, y);
                }
            }
        }
        // The places above may run before '@' has been read, so this last recompute is the one
        // that counts.
        map.updateConnections();
    }

    private void openRegion(int rx, int ry) {
        // Connections are recomputed at once, so later start rows already see the region as open.
        map.states[ry][rx] = GameMap.OPEN;
        map.updateConnections();
    }

    private static File saveDir() {
        // Without the property, the folder "save" is resolved against the working directory.
        return new File(System.getProperty("game.dir", "save"));
    }

    private File gameFile() {
        return new File(saveDir(), "game" + saveSlot + ".sav");
    }

    private static File systemFile() {
        return new File(saveDir(), "system.sav");
    }

    /** True when the current slot has a saved game. */
    public boolean hasSavedGame() {
        return gameFile().isFile();
    }

    /** Deletes the saved game of the current slot. */
    public boolean deleteSave() {
        File f = gameFile();
        // Returns true when there was no file to delete.
        return !f.exists() || f.delete();
    }

    /** Writes the game to game&lt;saveSlot&gt;.sav in the folder game.dir. */
    public void saveGame() throws IOException {
        // LinkedHashMap keeps insertion order, so the file lines follow the order below. loadGame
        // reads by key, so order does not matter when reading.
        Map out = new java.util.LinkedHashMap();
        out.put("values", join(progress.values));
        out.put("funds", join(progress.funds));
        out.put("name", progress.names[0]);
        out.put("events", join(progress.events));
        out.put("itemCounts", join(itemCounts));
        out.put("unlocked", join(unlocked));
        out.put("newItems", join(newItems));
        // The key names differ from the field names. loadGame reads the same keys, so any rename
        // must change both methods.
        out.put("primaryOwned", join(developableProducts));
        out.put("secondaryOwned", join(developableEquipment));
        out.put("newBuilds", join(newBuilds));
        out.put("blueprintOwned", join(blueprintOwned));
        out.put("buildLimits", join(buildLimits));
        out.put("newPlanets", join(newPlanets));
        out.put("techLevels", join(techLevels));
        for (int i = 0; i < planets.length; i++) {
            out.put("planet." + i, planets[i].status + "," + planets[i].friendship);
        }
        for (int i = 0; i < crews.length; i++) {
            Crew c = crews[i];
            out.put("crew." + i, join(new int[] {c.level, c.stamina, c.proficiency, c.labor, c.exploration, c.weapon, c.armor,
                c.learnedSkill, c.skillLevel, c.state}));
        }
        for (int i = 0; i < sites.size(); i++) {
            Area a = (Area) sites.elementAt(i);
            // The party list uses ';' inside the entry so that the entry still splits into exactly
            // four comma-separated fields.
            out.put("site." + i, a.state + "," + a.progress + "," + a.speed + "," + join(a.party).replace(',', ';'));
        }
        for (int i = 0; i < startPoints.length; i++) {
            Area p = startPoints[i];
            out.put("point." + i, (p.discovered ? 1 : 0) + "," + p.recruitState + "," + p.recruitCount);
        }
        int w = map.width();
        int h = map.height();
        int[] types = new int[w * h];
        int[] products = new int[w * h];
        int[] amounts = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                Tile t = map.tiles[y][x];
                // The tile arrays are flattened as y * w + x; tile (3, 2) on the 24-wide map goes
                // to index 51.
                types[y * w + x] = t.type().id;
                products[y * w + x] = t.productIndex();
                amounts[y * w + x] = t.amount;
            }
        }
        out.put("map.types", join(types));
        out.put("map.products", join(products));
        out.put("map.amounts", join(amounts));
        int[] states = new int[map.states.length * map.states[0].length];
        for (int ry = 0; ry < map.states.length; ry++) {
            for (int rx = 0; rx < map.states[ry].length; rx++) {
                // Region states are flattened the same way, with one row of states[0].length
                // entries per region row.
                states[ry * map.states[0].length + rx] = map.states[ry][rx];
            }
        }
        out.put("map.states", join(states));
        for (int i = 0; i < residents.size(); i++) {
            Resident r = (Resident) residents.elementAt(i);
            // A resident without a house is written with house coordinates -1, -1.
            out.put("resident." + i, r.crewIndex + "," + (r.house == null ? -1 : r.house.x) + "," + (r.house == null ? -1 : r.house.y)
                + "," + r.x + "," + r.y);
        }
        int[] running = new int[expeditions.size()];
        for (int i = 0; i < running.length; i++) {
            running[i] = ((Area) expeditions.elementAt(i)).id;
        }
        out.put("expeditions", join(running));
        long[] flat = new long[3 * 2 * LEDGER_ROWS];
        for (int p = 0; p < 3; p++) {
            for (int t = 0; t < 2; t++) {
                // Each [period][side] row block starts at (p * 2 + t) * LEDGER_ROWS. Month
                // expenses (p 1, t 1) start at 27, so their building row 6 is entry 33.
                System.arraycopy(ledgers[p][t], 0, flat, (p * 2 + t) * LEDGER_ROWS, LEDGER_ROWS);
            }
        }
        out.put("ledgers", join(flat));
        out.put("destinationSlots", join(destinationSlots));
        out.put("tileSlots", join(tileSlots));
        out.put("pointSlots", join(pointSlots));
        writeFile(gameFile(), out);
    }

    /** Reads the game of the current slot back (a new game first, then the saved values). */
    public void loadGame() throws IOException {
        // The file is read before newGame, so a missing or unreadable file throws before the
        // current game is replaced.
        Map in = readFile(gameFile());
        int slot = saveSlot;
        // newGame resets saveSlot to 0, so the slot is kept aside and put back.
        newGame();
        saveSlot = slot;
        try {
            // copy stops at the shorter array, so a shorter saved array leaves the rest at
            // new-game values and extra saved entries are dropped.
            copy(ints(in, "values"), progress.values);
            copy(ints(in, "funds"), progress.funds);
            progress.names[0] = get(in, "name");
            copy(bools(in, "events"), progress.events);
            copy(ints(in, "itemCounts"), itemCounts);
            copy(bools(in, "unlocked"), unlocked);
            copy(bools(in, "newItems"), newItems);
            copy(bools(in, "primaryOwned"), developableProducts);
            copy(bools(in, "secondaryOwned"), developableEquipment);
            copy(bools(in, "newBuilds"), newBuilds);
            copy(bools(in, "blueprintOwned"), blueprintOwned);
            copy(ints(in, "buildLimits"), buildLimits);
            copy(bools(in, "newPlanets"), newPlanets);
            copy(ints(in, "techLevels"), techLevels);
            for (int i = 0; i < planets.length; i++) {
                int[] v = ints(in, "planet." + i);
                planets[i].status = v[0];
                planets[i].friendship = v[1];
            }
            for (int i = 0; i < crews.length; i++) {
                int[] v = ints(in, "crew." + i);
                Crew c = crews[i];
                c.level = v[0];
                c.stamina = v[1];
                c.proficiency = v[2];
                c.labor = v[3];
                c.exploration = v[4];
                c.weapon = v[5];
                c.armor = v[6];
                c.learnedSkill = v[7];
                c.skillLevel = v[8];
                c.state = v[9];
            }
            for (int i = 0; i < sites.size(); i++) {
                // The limit -1 keeps a trailing empty field, so a site with no party still yields
                // four fields.
                String[] v = get(in, "site." + i).split(",", -1);
                Area a = (Area) sites.elementAt(i);
                a.state = Integer.parseInt(v[0]);
                a.progress = Long.parseLong(v[1]);
                a.speed = Integer.parseInt(v[2]);
                a.party = DataLoader.ints(v[3].replace(';', ','));
            }
            for (int i = 0; i < startPoints.length; i++) {
                int[] v = ints(in, "point." + i);
                startPoints[i].discovered = v[0] != 0;
                startPoints[i].recruitState = v[1];
                startPoints[i].recruitCount = v[2];
            }
            int w = map.width();
            int[] types = ints(in, "map.types");
            int[] products = ints(in, "map.products");
            int[] amounts = ints(in, "map.amounts");
            int[] states = ints(in, "map.states");
            // States are restored before the tiles, so the flood fill inside place and remove
            // already uses the saved regions.
            for (int ry = 0; ry < map.states.length; ry++) {
                for (int rx = 0; rx < map.states[ry].length; rx++) {
                    map.states[ry][rx] = states[ry * map.states[0].length + rx];
                }
            }
            for (int y = 0; y < map.height(); y++) {
                for (int x = 0; x < w; x++) {
                    int type = types[y * w + x];
                    Tile t = map.tiles[y][x];
                    // Only cells whose type differs are rebuilt. For type 0 the ground tile left
                    // by remove is kept. place does not check canPlace, so saved buildings come
                    // back in any region.
                    if (t.type().id != type) {
                        map.remove(x, y);
                        t = type == 0 ? map.tiles[y][x] : map.place(buildingTypes[type], x, y);
                    }
                    t.setProductIndex(products[y * w + x]);
                    t.amount = amounts[y * w + x];
                }
            }
            map.updateConnections();
            // newGame's settle has already put residents into house lists; those lists are cleared
            // before the saved residents are rebuilt.
            for (int y = 0; y < map.height(); y++) {
                for (int x = 0; x < w; x++) {
                    map.tiles[y][x].residents.removeAllElements();
                }
            }
            residents.removeAllElements();
            // Residents were saved with consecutive indexes, so reading stops at the first missing
            // key.
            for (int i = 0; in.containsKey("resident." + i); i++) {
                int[] v = ints(in, "resident." + i);
                Resident r = new Resident(v[0]);
                // A crew member who is away exploring gets no sprite, as depart does when a party
                // leaves.
                if (crews[v[0]].state == Crew.EXPLORING) {
                    r.sprite = null;
                }
                if (v[1] >= 0 && map.contains(v[1], v[2])) {
                    r.house = map.tiles[v[2]][v[1]];
                    r.house.residents.addElement(r);
                }
                r.x = v[3];
                r.y = v[4];
                residents.addElement(r);
            }
            int[] running = ints(in, "expeditions");
            expeditions.removeAllElements();
            for (int i = 0; i < running.length; i++) {
                // Saved expedition ids are positions in sites, because putSite makes id equal to
                // the position.
                expeditions.addElement(sites.elementAt(running[i]));
            }
            String[] flat = get(in, "ledgers").split(",");
            for (int p = 0; p < 3; p++) {
                for (int t = 0; t < 2; t++) {
                    for (int row = 0; row < LEDGER_ROWS; row++) {
                        ledgers[p][t][row] = Long.parseLong(flat[(p * 2 + t) * LEDGER_ROWS + row]);
                    }
                }
            }
            copy(ints(in, "destinationSlots"), destinationSlots);
            copy(ints(in, "tileSlots"), tileSlots);
            copy(ints(in, "pointSlots"), pointSlots);
        } catch (RuntimeException e) {
            throw new IOException("broken save file " + gameFile() + ": " + e, e);
        }
        camera.focus(map.homeX, map.homeY);
    }

    /** Writes the settings, the recruited-crew record and the high score to system.sav in game.dir. */
    public void saveSystem() throws IOException {
        Map out = new java.util.LinkedHashMap();
        out.put("values", join(system.values));
        // Only row 1 of system.flags is saved and loaded.
        out.put("flags", join(system.flags[1]));
        out.put("name", system.labels[0]);
        out.put("highScore", String.valueOf(system.highScore));
        writeFile(systemFile(), out);
    }

    /** Reads system.sav when it exists; returns false when there is none. */
    public boolean loadSystem() throws IOException {
        // A fresh SystemData is made before the file check, so without a file the settings fall
        // back to their defaults. It is sized by crews, so the game tables must already be loaded.
        system = new SystemData(crews.length);
        if (!systemFile().isFile()) {
            return false;
        }
        Map in = readFile(systemFile());
        try {
            copy(ints(in, "values"), system.values);
            copy(ints(in, "flags"), system.flags[1]);
            system.labels[0] = get(in, "name");
            system.highScore = Long.parseLong(get(in, "highScore").trim());
        } catch (RuntimeException e) {
            throw new IOException("broken system file " + systemFile() + ": " + e, e);
        }
        return true;
    }

    public long getHighScore() {
        return system.highScore;
    }

    public void setHighScore(long score) {
        system.highScore = score;
    }

    private static void writeFile(File file, Map values) throws IOException {
        File dir = file.getParentFile();
        // Missing parent folders are created first.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // The entries go to a .tmp file first. The old file is deleted and the temporary one
        // renamed only after the writer has closed, so a failed write leaves the previous save in
        // place.
        File temp = new File(file.getPath() + ".tmp");
        try (Writer w = new OutputStreamWriter(new FileOutputStream(temp), StandardCharsets.UTF_8)) {
            for (Object key : values.keySet()) {
                // Line breaks inside a value are turned into spaces, because readFile takes every
                // line as one entry.
                String value = String.valueOf(values.get(key)).replace('\n', ' ').replace('\r', ' ');
                w.write(key + "=" + value + "\n");
            }
        }
        if (file.exists() && !file.delete()) {
            throw new IOException("cannot replace " + file);
        }
        if (!temp.renameTo(file)) {
            throw new IOException("cannot write " + file);
        }
    }

    private static Map readFile(File file) throws IOException {
        Map values = new HashMap();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                int eq = line.indexOf('=');
                // Lines without '=', or starting with it, are skipped. The split happens at the
                // first '=', so values may contain '='. For a repeated key the later line wins.
                if (eq > 0) {
                    values.put(line.substring(0, eq), line.substring(eq + 1));
                }
            }
        }
        return values;
    }

    private static String get(Map in, String key) {
        Object v = in.get(key);
        if (v == null) {
            // Thrown as a RuntimeException, so the load methods wrap it into their IOException.
            throw new IllegalStateException("missing " + key);
        }
        return (String) v;
    }

    private static int[] ints(Map in, String key) {
        return DataLoader.ints(get(in, key));
    }

    private static boolean[] bools(Map in, String key) {
        int[] v = ints(in, key);
        boolean[] result = new boolean[v.length];
        for (int i = 0; i < v.length; i++) {
            result[i] = v[i] != 0;
        }
        return result;
    }

    private static void copy(int[] from, int[] to) {
        System.arraycopy(from, 0, to, 0, Math.min(from.length, to.length));
    }

    private static void copy(boolean[] from, boolean[] to) {
        System.arraycopy(from, 0, to, 0, Math.min(from.length, to.length));
    }

    /** The numbers separated by commas ("" for none). */
    private static String join(int[] v) {
        // Arrays.toString gives "[1, 2, 3]", and removing brackets and spaces leaves "1,2,3". An
        // empty array becomes "".
        return Arrays.toString(v).replaceAll("[\\[\\] ]", "");
    }

    private static String join(long[] v) {
        return Arrays.toString(v).replaceAll("[\\[\\] ]", "");
    }

    private static String join(boolean[] v) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < v.length; i++) {
            if (i > 0) {
                s.append(',');
            }
            s.append(v[i] ? '1' : '0');
        }
        return s.toString();
    }

    // =====================================================================================
    // Static helpers
    // =====================================================================================

    public static int clamp(int value, int min, int max) {
        // When min is above max, the result is min.
        return Math.max(min, Math.min(value, max));
    }

    public static int min(int a, int b) {
        return a < b ? a : b;
    }

    public static long min(long a, long b) {
        return a < b ? a : b;
    }

    public static int max(int a, int b) {
        return a > b ? a : b;
    }

    /** A uniform int in [0, n); 0 when n is 0 or less. */
    public static int random(int n) {
        // Random.nextInt throws for a bound that is not positive, so such bounds return 0 instead.
        return n <= 0 ? 0 : RANDOM.nextInt(n);
    }

    /** Decimal text with a comma every three digits, whatever the locale: 1500 → "1,500". */
    public static String formatNumber(long value) {
        String digits = Long.toString(value);
        boolean negative = digits.startsWith("-");
        if (negative) {
            digits = digits.substring(1);
        }
        StringBuilder s = new StringBuilder();
        // For 1234567 the text has 7 digits, so the first group is 7 % 3 = 1 digit, "1", followed
        // by ",234" and ",567". A length divisible by 3 starts with a full group of 3.
        int first = digits.length() % 3;
        if (first == 0) {
            first = 3;
        }
        s.append(digits, 0, first);
        for (int i = first; i < digits.length(); i += 3) {
            s.append(',').append(digits, i, i + 3);
        }
        // The sign is removed before grouping and added back afterwards, so -1500 becomes "-1,500"
        // and not "-,1,500".
        return negative ? "-" + s : s.toString();
    }

    /** Copies a Vector of Integer into an int[] in order. */
    public static int[] toIntArray(Vector v) {
        int[] result = new int[v.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((Integer) v.elementAt(i)).intValue();
        }
        return result;
    }

    /** True when the form is the top form of the Board. */
    public static boolean isActive(Actor a) {
        Board board = Board.getInstance();
        // top is only consulted when the board has at least one form.
        return board.size() > 0 && board.top() == a;
    }

    /**
     * Closes the command-list menus (CommandMenu forms in isSpecialMode()) on the Board and keeps
     * every other form, so a screen a menu has just opened stays. Returns the value update() returns.
     */
    public static boolean closeMenus() {
        Board board = Board.getInstance();
        // Walks from the top form down, closes only command-list menus and always returns true.
        for (int i = board.size() - 1; i >= 0; i--) {
            Task task = board.get(i);
            if (task instanceof CommandMenu && ((CommandMenu) task).isSpecialMode()) {
                ((CommandMenu) task).close();
            }
        }
        return true;
    }

    /** True when soft-key command `command` fired or a key of keyMask was pressed this frame. */
    public static boolean isAnyKeyPressed(int command, int keyMask) {
        return getInstance().isCommand(command) || KeyInput.getInstance().isPressed(keyMask);
    }

    /**
     * The sprite frame drawn into (x, y, w, h), taking srcW×srcH of the frame's source (srcX/srcY -1 =
     * the frame's own origin). The sprites are blank, so the row is shown as a box: the odd (cursor)
     * frames are filled.
     */
    public static void drawStretched(Graphics g, int x, int y, int w, int h, Sprite s, int frame, int srcX, int srcY, int srcW, int srcH) {
        int color = g.getColor();
        // An empty or negative size draws nothing but still restores the colour.
        if (w <= 0 || h <= 0) {
            g.setColor(color);
            return;
        }
        // Odd frames get one fill colour and even frames another; the box is drawn one pixel short
        // of h.
        g.setColor((frame & 1) == 1 ? Graphics.rgb(0xff, 0xfa, 0xd0) : Graphics.rgb(0xc8, 0xe0, 0xf4));
        g.fillRect(x, y, w, h - 1);
        g.setColor(color);
    }

    /**
     * The sprite frame stretched to width×height (-1 = natural size), scaled by scaleX/scaleY in
     * thousandths. Blank sprites: a light box of that size.
     */
    public static void drawStretched(Graphics g, int x, int y, Sprite s, Image img, int frame, int scaleX, int scaleY, int width, int height) {
        int color = g.getColor();
        short[] rect = s == null ? null : s.getRect(frame);
        // Without an explicit size, the frame's own rect is used, or 16 when there is no sprite.
        int w = width >= 0 ? width : (rect != null ? rect[2] : 16);
        int h = height >= 0 ? height : (rect != null ? rect[3] : 16);
        // The scales are in thousandths: a natural width of 40 with scaleX 500 gives 20, and 1000
        // keeps the size unchanged.
        w = w * scaleX / 1000;
        h = h * scaleY / 1000;
        if (w > 0 && h > 0) {
            g.setColor(Graphics.rgb(0xff, 0xff, 0xff));
            g.fillRect(x, y, w, h);
        }
        g.setColor(color);
    }

    /** A sprite frame scaled to w×h; blank sprites show a small frame. */
    public static void drawSprite(Graphics g, int x, int y, Sprite s, int frame, int w, int h) {
        int color = g.getColor();
        g.setColor(Graphics.rgb(0x2a, 0x61, 0x89));
        // The outline is drawn at w − 1 by h − 1, so it covers exactly w×h pixels.
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(color);
    }

    /**
     * A horizontal bar stretched to w (-1 = natural width, here the layout width); h -1 keeps the
     * natural height. The bottom bar (part 84) is light with dark text over it, the other bars (the
     * development bar, part 31) are dark with white text.
     */
    public static void drawBar(Graphics g, int x, int y, Sprite s, int frame, int w, int h) {
        int color = g.getColor();
        GameState game = getInstance();
        // The bottom bar is recognised by comparing the sprite with part 84 of uiSprites. That
        // part is checked only when the sheet has more than 84 sprites.
        boolean bottom = game.uiSprites.sprites != null && game.uiSprites.sprites.length > 84 && s == game.uiSprites.sprites[84];
        int width = w >= 0 ? w : (bottom ? Screen.getWidth() : 148);
        int height = h >= 0 ? h : (bottom ? 22 : 17);
        if (bottom) {
            g.setColor(Graphics.rgb(0xe8, 0xf0, 0xf8));
            g.fillRect(x, y, width, height);
            g.setColor(Graphics.rgb(0x2a, 0x61, 0x89));
            g.fillRect(x, y, width, 1);
        } else {
            g.setColor(Graphics.rgb(0x00, 0x39, 0x62));
            g.fillRect(x, y, width, height);
            g.setColor(Graphics.rgb(0x00, 0x63, 0xab));
            g.drawRect(x, y, width - 1, height - 1);
        }
        g.setColor(color);
    }

    // =====================================================================================
    // Drawing
    // =====================================================================================

    /**
     * A window of w×h centred in the 240×240 layout, with a title bar 16 px high, moved down by
     * offset px (the clear-point screen passes 11: its total and button sit under its panel).
     */
    public void drawTitleFrame(Graphics g, int width, int height, int offset, String title) {
        int color = g.getColor();
        // The window is centred on (120, 120). For width 200, height 100 and offset 0, it spans x
        // 20 and y 70; the title strip fills rows 71 to 85 and the body starts at row 86.
        int left = 120 - width / 2;
        int top = 120 - height / 2 + offset;
        g.setColor(Graphics.rgb(0x00, 0x39, 0x62));
        g.fillRect(left, top, width, height);
        g.setColor(Graphics.rgb(0x00, 0x63, 0xab));
        g.fillRect(left + 1, top + 1, width - 2, 15);
        g.setColor(Graphics.rgb(0xdc, 0xe8, 0xf6));
        g.fillRect(left + 1, top + 16, width - 2, height - 17);
        if (title != null) {
            g.setColor(Graphics.rgb(0xff, 0xff, 0xff));
            // The title uses anchor 2, which drawChoice also uses to centre text, at x 120.
            g.drawString(title, 120, top + 2, 2);
        }
        g.setColor(color);
    }

    /** The inner content panel; the arguments are its edges. */
    public void drawPanel(Graphics g, int left, int top, int right, int bottom) {
        int color = g.getColor();
        g.setColor(Graphics.rgb(0xfc, 0xfd, 0xfe));
        g.fillRect(left, top, right - left, bottom - top);
        g.setColor(Graphics.rgb(0x9c, 0xc4, 0xe0));
        g.drawRect(left, top, right - left - 1, bottom - top - 1);
        g.setColor(color);
    }

    /** Digits in a digit font (24, 85, 90, 93), left-aligned. */
    public void drawNumber(Graphics g, int font, String digits, int x, int y) {
        drawNumber(g, font, digits, x, y, 0, 0);
    }

    /** Digits in a digit font; anchor as in drawString (4 = right edge at x). */
    public void drawNumber(Graphics g, int font, String digits, int x, int y, int spacing, int anchor) {
        int color = g.getColor();
        if (digits == null) {
            g.setColor(color);
            return;
        }
        // Font 93 is drawn in one fixed colour and font 85 in the caller's colour. Every other
        // font uses a dark grey.
        if (font == 93) {
            g.setColor(Graphics.rgb(0x80, 0x20, 0x20));
        } else if (font != 85) {
            g.setColor(Graphics.rgb(30, 30, 30));
        }
        g.drawString(digits, x, y, anchor);
        g.setColor(color);
    }

    /** A crew sprite (a blank part of crewSprites) with a placeholder figure; anchor 3 centres it on (x, y), 0 stands it on (x, y). */
    public void drawCrew(Graphics g, int x, int y, int sprite, int frame, int anchor, Crew crew) {
        int color = g.getColor();
        int w = 12;
        int h = 16;
        int left = x - w / 2;
        // With anchor 3 the 12×16 figure is centred on y; with any other anchor its bottom edge
        // sits on y.
        int top = anchor == 3 ? y - h / 2 : y - h;
        g.setColor(Graphics.rgb(0xf0, 0xc8, 0xa0));
        g.fillRect(left + 2, top, w - 4, 6);
        // The body colour is derived from the crew id, so each crew member keeps a stable colour.
        // Id 1 gives red 97 and blue 177; without a crew it is grey.
        g.setColor(crew == null ? Graphics.rgb(128, 128, 128) : Graphics.rgb(60 + crew.id * 37 % 160, 90, 200 - crew.id * 23 % 120));
        g.fillRect(left, top + 6, w, h - 6);
        g.setColor(color);
    }

    /** An item icon (part 15 of uiSprites, frame icon) with a placeholder square. */
    public void drawItemIcon(Graphics g, int x, int y, int icon) {
        int color = g.getColor();
        // The red part varies with the icon number, so different icons give different squares.
        g.setColor(Graphics.rgb(0x60 + icon * 29 % 128, 0x80, 0xa0));
        g.fillRect(x, y, 11, 11);
        g.setColor(Graphics.rgb(0x20, 0x20, 0x40));
        g.drawRect(x, y, 10, 10);
        g.setColor(color);
    }

    /** A sprite frame scaled by scaleX/scaleY in thousandths (the opening animation of the tabs). */
    public void drawScaled(Graphics g, int x, int y, Sprite s, Image img, int frame, int scaleX, int scaleY) {
        int color = g.getColor();
        short[] rect = s == null ? null : s.getRect(frame);
        // A missing rect, or one 1 pixel or less across, falls back to 50×18 before scaling.
        int w = (rect != null && rect[2] > 1 ? rect[2] : 50) * scaleX / 1000;
        int h = (rect != null && rect[3] > 1 ? rect[3] : 18) * scaleY / 1000;
        g.setColor(Graphics.rgb(0x9c, 0xc4, 0xe0));
        g.fillRect(x, y, w, h);
        g.setColor(color);
    }

    /** A choice box of the given width; selected boxes are highlighted and the tick makes the frame blink. */
    public void drawChoice(Graphics g, String text, float x, float y, float width, int anchor, boolean selected, boolean highlight,
            Actor owner, int tick) {
        int color = g.getColor();
        int w = (int) width;
        int left = (int) x;
        // Anchor 2 centres the box on x and anchor 4 puts its right edge at x; any other value
        // puts its left edge at x.
        if (anchor == 2) {
            left -= w / 2;
        } else if (anchor == 4) {
            left -= w;
        }
        int top = (int) y - 1;
        if (selected) {
            g.setColor(Graphics.rgb(200, 200, 255));
            g.fillRect(left, top, w, 14);
        }
        // The outline blinks with the tick, shown for 8 ticks and hidden for the next 8, and only
        // while the owner is the top form.
        if (highlight && isActive(owner) && tick / 8 % 2 == 0) {
            g.setColor(Graphics.rgb(60, 100, 200));
            g.drawRect(left, top, w - 1, 13);
        }
        g.setColor(Graphics.rgb(30, 30, 30));
        g.drawString(text, left + w / 2, y, 2);
        g.setColor(color);
    }

    /**
     * A button with the text: padding px around it; disabled buttons, or grey set by the caller, are grey; the selected one is
     * highlighted while its owner is active. Returns {x, y, w, h} for TouchArea.add.
     */
    public int[] drawButton(Graphics g, String text, float x, float y, int anchor, boolean enabled, int padding, boolean selected,
            Actor owner, int tick) {
        return drawButton(g, text, x, y, anchor, enabled, padding, selected, owner, tick, null);
    }

    public int[] drawButton(Graphics g, String text, float x, float y, int anchor, boolean enabled, int padding, boolean selected,
            Actor owner, int tick, TextStyle style) {
        int color = g.getColor();
        Font font = g.getFont();
        // Without a font, the width is estimated at 10 pixels per character.
        int textWidth = font != null ? (int) font.stringWidth(text) : text.length() * 10;
        int w = textWidth + padding * 2;
        int h = 16;
        int left = (int) x;
        if (anchor == 2) {
            left -= w / 2;
        } else if (anchor == 4) {
            left -= w;
        }
        int top = (int) y - 2;
        // A null owner counts as active.
        boolean active = owner == null || isActive(owner);
        g.setColor(enabled ? Graphics.rgb(0xe8, 0xf0, 0xff) : Graphics.rgb(0xd8, 0xd8, 0xd8));
        g.fillRect(left, top, w, h);
        if (selected && enabled) {
            g.setColor(active && tick / 8 % 2 == 0 ? Graphics.rgb(0xff, 0x80, 0x00) : Graphics.rgb(60, 100, 200));
        } else {
            g.setColor(Graphics.rgb(0x9c, 0xc4, 0xe0));
        }
        g.drawRect(left, top, w - 1, h - 1);
        // The text is also grey when the caller has set the grey colour before the call, so a
        // caller can grey out a button that is still enabled.
        g.setColor(enabled && color != Graphics.rgb(128, 128, 128) ? Graphics.rgb(30, 30, 30) : Graphics.rgb(128, 128, 128));
        if (style != null) {
            g.drawString(style, text, left + w / 2, y, 2);
        } else {
            g.drawString(text, left + w / 2, y, 2);
        }
        g.setColor(color);
        // The box includes the padding, ready to pass to TouchArea.add.
        return new int[] {left, top, w, h};
    }

    /** Graphics for drawing over the screen in absolute coordinates; endOverlay ends it. */
    public Graphics overlayGraphics(Graphics g) {
        // The translation is reset to 0, 0, so drawing after this call uses absolute screen
        // coordinates.
        overlayX = g.getTranslateX();
        overlayY = g.getTranslateY();
        g.setTranslate(0, 0);
        return g;
    }

    /** Ends the overlay drawing started by overlayGraphics (restores the translation). */
    public void endOverlay(Graphics overlay, int value) {
        // value is not used.
        overlay.setTranslate(overlayX, overlayY);
    }

    /** {left, right} of column `column` of `columns` equal columns between left and right, inset by margin. */
    public int[] columnBounds(int left, int right, int columns, int column, int margin) {
        int n = Math.max(columns, 1);
        // For left 0, right 100, 3 columns, column 2 and margin 2: width 33, x0 66, result {68,
        // 97}. The pixel left over by the division stays unused at the right.
        int width = (right - left) / n;
        int x0 = left + width * column;
        return new int[] {x0 + margin, x0 + width - margin};
    }

    // =====================================================================================
    // Queries
    // =====================================================================================

    /** The site of a planet (kind 0, by planet id) or of a building (kind 2, by building type id); null if none. */
    public Area findSite(int kind, int id) {
        if (kind == Area.PLANET) {
            // Ids out of range give null instead of throwing.
            return id >= 0 && id < planetSites.length ? planetSites[id] : null;
        }
        if (kind == Area.BUILDING) {
            return id >= 0 && id < buildingSites.length ? buildingSites[id] : null;
        }
        if (kind == Area.POINT) {
            return id >= 0 && id < startPoints.length ? startPoints[id] : null;
        }
        return null;
    }

    /** The site of region (x, y) (kind 1). */
    public Area findSite(int kind, int x, int y) {
        if (kind == Area.REGION && y >= 0 && y < regionSites.length && x >= 0 && x < regionSites[y].length) {
            return regionSites[y][x];
        }
        // Other kinds, or a region outside the grid, fall back to the one-id lookup with x as the
        // id.
        return findSite(kind, x);
    }

    /** The resident of a crew member, or null. */
    public Resident findResident(int crewId) {
        // A linear search over residents; the first match wins.
        for (int i = 0; i < residents.size(); i++) {
            Resident r = (Resident) residents.elementAt(i);
            if (r.crewIndex == crewId) {
                return r;
            }
        }
        return null;
    }

    /** 開拓率: opened regions in percent. */
    public int developmentRate() {
        return map.openPercent();
    }

    /** Percent done of the development in progress.values[20] (0 when none). */
    public int developmentProgress() {
        int id = progress.values[20];
        // progress.values[20] holds the item being developed and values[21] the time spent on it.
        // An id outside the item table means nothing is in development.
        if (id < 0 || id >= items.length) {
            return 0;
        }
        // The time is at least 1 so the division never divides by zero. developTime 50 with 20
        // spent gives 40, and the result is capped at 100.
        int time = Math.max(items[id].developTime, 1);
        return Math.min(100, progress.values[21] * 100 / time);
    }

    /** Upkeep of all buildings per month (万). */
    public int maintenanceCost() {
        int total = 0;
        for (int t = 0; t < map.buildings.length; t++) {
            // The ground list is always empty, so ground adds nothing.
            total += map.buildings[t].size() * buildingTypes[t].upkeep;
        }
        return total;
    }

    /**
     * True when the soft key showing labels[id] was pressed this frame (Board.softLabel gives
     * the labels shown now).
     */
    public boolean isCommand(int id) {
        // Command 0, an id outside the table and an empty label never match.
        if (id <= 0 || id >= labels.length || labels[id] == null || labels[id].length() == 0) {
            return false;
        }
        Board board = Board.getInstance();
        KeyInput input = KeyInput.getInstance();
        String label = labels[id];
        // Matches by label text: the command fired when the pressed soft key currently shows the
        // same label.
        if (input.isPressed(KeyInput.SOFT_LEFT) && label.equals(board.softLabel(0))) {
            return true;
        }
        return input.isPressed(KeyInput.SOFT_RIGHT) && label.equals(board.softLabel(1));
    }

    public boolean isEventShown(int eventId) {
        // Ids outside the events array count as not shown.
        return eventId >= 0 && eventId < progress.events.length && progress.events[eventId];
    }

    // =====================================================================================
    // Actions
    // =====================================================================================

    /** Opens the conversation of script eventId (args: tab-separated values for &lt;0&gt;, &lt;1&gt;…, or null) and records it as shown. */
    public void showEvent(int eventId, String args) {
        // The event is recorded as shown even when there is no script for it, so it is not offered
        // again.
        if (eventId >= 0 && eventId < progress.events.length) {
            progress.events[eventId] = true;
        }
        if (eventId < 0 || eventId >= scripts.length || scripts[eventId] == null) {
            return;
        }
        Board.getInstance().open(CommandMenu.fromTable(eventId, args));
    }

    public void showEvent(int eventId, int arg) {
        showEvent(eventId, String.valueOf(arg));
    }

    public void spendResearch(int points) {
        // Research points never go below 0: spending 30 of 20 leaves 0.
        progress.values[19] = Math.max(0, progress.values[19] - points);
    }

    public void addPoints(int points) {
        progress.values[19] += points;
        // Besides the balance in values[19], the points are added to research row 8 of the income
        // side in every period.
        for (int p = 0; p < ledgers.length; p++) {
            ledgers[p][0][8] += points;
        }
    }

    public void pay(int amount) {
        // Funds have no lower limit, so they may go below zero.
        progress.funds[0] -= amount;
    }

    public void earn(int amount) {
        progress.funds[0] += amount;
    }

    /** Adds amount to row `account` of the income (type 0) or expense (type 1) side of every period. */
    public void addLog(int type, int account, int amount) {
        for (int p = 0; p < ledgers.length; p++) {
            // type must be 0 or 1 and account a row below LEDGER_ROWS.
            ledgers[p][type][account] += amount;
        }
    }

    /**
     * Registers a found item: a product or special becomes something to develop (with the "new"
     * badge when notify), anything else (materials, books) becomes known.
     */
    public void registerItem(int itemId, boolean notify) {
        Item item = items[itemId];
        // A product or special becomes developable only when it is neither known nor already
        // developable, so the badge is set only the first time.
        if (item.category == 0 || item.category == 2) {
            if (!unlocked[itemId] && !developableProducts[itemId]) {
                developableProducts[itemId] = true;
                if (notify) {
                    newItems[itemId] = true;
                }
            }
        } else {
            unlocked[itemId] = true;
        }
    }

    /** Registers equipment (or a book): it becomes known, and weapons and armour can then be made. */
    public void registerEquipment(int itemId, boolean notify) {
        Item item = items[itemId];
        unlocked[itemId] = true;
        if (item.category == 3 || item.category == 4) {
            // The badge is set only when the equipment was not already makeable and notify is
            // true.
            if (!developableEquipment[itemId] && notify) {
                newItems[itemId] = true;
            }
            developableEquipment[itemId] = true;
        }
    }

    /** Sends a party to a planet; startProgress is where the exploration starts. */
    public void sendExpedition(Planet destination, int[] members, long startProgress) {
        depart(findSite(Area.PLANET, destination.id), members, startProgress, destinationSlots);
    }

    /** Sends a party to the exploration site of the building at (x, y). */
    public void sendExpeditionToBuilding(int x, int y, int[] members, long startProgress) {
        Tile tile = map.tiles[y][x];
        // Building sites are filed by building type id, so the site is found through the type of
        // the tile.
        depart(findSite(Area.BUILDING, tile.getId()), members, startProgress, tileSlots);
    }

    /** Sends a party to region (regionX, regionY). */
    public void sendExpeditionToRegion(int regionX, int regionY, int[] members, long startProgress) {
        depart(findSite(Area.REGION, regionX, regionY), members, startProgress, pointSlots);
    }

    private void depart(Area site, int[] members, long startProgress, int[] slots) {
        // A missing site or an empty party changes nothing: no wages are paid and no state is
        // touched.
        if (site == null || members.length == 0) {
            return;
        }
        int wages = 0;
        // The slots of this site kind are cleared first, so they end up marking only the new
        // party.
        for (int i = 0; i < slots.length; i++) {
            slots[i] = 0;
        }
        for (int i = 0; i < members.length; i++) {
            Crew c = crews[members[i]];
            // The wages of all members are added up and paid once, then booked as an expedition
            // expense.
            wages += c.getWage();
            c.state = Crew.EXPLORING;
            slots[members[i]] = 1;
            Resident r = findResident(members[i]);
            if (r != null) {
                r.sprite = null;
            }
        }
        if (wages > 0) {
            pay(wages);
            addLog(1, ACCOUNT_EXPEDITION, wages);
        }
        site.party = members.clone();
        // The starting progress is clamped into [0, duration].
        site.progress = Math.max(0L, Math.min(startProgress, site.getDuration()));
        site.state = 1;
        site.speed = 0;
        for (int i = 0; i < members.length; i++) {
            // The speed is the sum of the members' power, recomputed on each departure.
            site.speed += crews[members[i]].getPower();
        }
        // Sending a party again to a running site replaces its party without listing the site
        // twice.
        if (!expeditions.contains(site)) {
            expeditions.addElement(site);
        }
    }

    /** Centres the map view on region (regionX, regionY). */
    public void focusRegion(int regionX, int regionY) {
        // The + 1 aims at the middle tile of the 3×3 region: region (2, 1) focuses tile (7, 4).
        camera.focus(regionX * GameMap.REGION + 1, regionY * GameMap.REGION + 1);
    }

    /** Sound effects do not exist in this build. */
    public void playEffect(int effectId) {
    }

    /**
     * Makes a crew member a resident on the map: a Resident in the first free house (or none),
     * and the point where the crew was met counts as recruited.
     */
    public Resident settle(int crewId) {
        Resident r = findResident(crewId);
        // A crew member who is already a resident keeps their Resident and house.
        if (r == null) {
            r = new Resident(crewId);
            // When no type has the HOUSE flag, findHouseType gives 0. The ground list is always
            // empty, so the resident then has no house.
            Vector houses = map.buildings[findHouseType()];
            for (int i = 0; i < houses.size() && r.house == null; i++) {
                Tile t = (Tile) houses.elementAt(i);
                if (t.residents.size() == 0) {
                    r.house = t;
                    t.residents.addElement(r);
                }
            }
            // A resident without a house starts at the headquarters.
            r.x = r.house != null ? r.house.x : map.homeX;
            r.y = r.house != null ? r.house.y : map.homeY;
            residents.addElement(r);
        }
        for (int i = 0; i < startPoints.length; i++) {
            // Only points still at recruit state 0 move to 1, so points at later states are left
            // as they are.
            if (startPoints[i].occupant == crewId && startPoints[i].recruitState == 0) {
                startPoints[i].recruitState = 1;
            }
        }
        return r;
    }

    private int findHouseType() {
        for (int i = 0; i < buildingTypes.length; i++) {
            if (buildingTypes[i].hasFlag(BuildingType.HOUSE)) {
                return i;
            }
        }
        // 0 is ground, and its building list is always empty.
        return 0;
    }

    /**
     * Builds a building of type typeId at (x, y): pays its cost, books it, and moves residents in
     * when it is a house. Returns the tile, or null when it cannot stand there or is over its limit.
     */
    public Tile placeBuilding(int typeId, int x, int y) {
        BuildingType type = buildingTypes[typeId];
        if (!map.canPlace(type, x, y)) {
            return null;
        }
        // Only types with the LIMITED flag are counted. When buildLimits[typeId] is 2 and two
        // already stand, the third is refused.
        if (type.hasFlag(BuildingType.LIMITED) && buildLimits[typeId] <= map.buildings[typeId].size()) {
            return null;
        }
        // The cost is paid and booked before the tile is placed.
        pay(type.buildCost);
        addLog(1, ACCOUNT_BUILDING, type.buildCost);
        // Building a type clears its "new" badge in the build catalogue.
        newBuilds[typeId] = false;
        Tile tile = map.place(type, x, y);
        if (typeId == SPACEPORT) {
            // The planet command needs at least one known planet as soon as it appears.
            findPlanet();
        }
        if (type.hasFlag(BuildingType.HOUSE)) {
            // A new house takes in only the first resident who has no house.
            for (int i = 0; i < residents.size(); i++) {
                Resident r = (Resident) residents.elementAt(i);
                if (r.house == null) {
                    r.house = tile;
                    tile.residents.addElement(r);
                    break;
                }
            }
        }
        return tile;
    }

    /** False for ground, the headquarters and what the build menu does not offer (the cave, the ruins). */
    public boolean canRemove(int x, int y) {
        Tile tile = map.tiles[y][x];
        // The headquarters is kept even when its type is buildable.
        return tile.type() != map.ground && !(x == map.homeX && y == map.homeY) && tile.type().hasFlag(BuildingType.BUILDABLE);
    }

    /** Demolishes the building at (x, y); its residents sleep outside. Returns false for ground and the headquarters. */
    public boolean removeBuilding(int x, int y) {
        Tile tile = map.tiles[y][x];
        if (!canRemove(x, y)) {
            return false;
        }
        // The residents' links to the house are cleared before the tile is replaced by ground.
        for (int i = 0; i < tile.residents.size(); i++) {
            ((Resident) tile.residents.elementAt(i)).house = null;
        }
        map.remove(x, y);
        return true;
    }

    /** The next planet not yet known comes into view (pirates or contact), when one is left. */
    private void findPlanet() {
        for (int i = 0; i < planets.length; i++) {
            if (planets[i].status == 0) {
                // The first unknown planet takes its foundStatus, or 2 when that is 0. Only one
                // planet is revealed per call.
                planets[i].status = planets[i].foundStatus == 0 ? 2 : planets[i].foundStatus;
                newPlanets[i] = true;
                showEvent(EVENT_NEW_PLANET, planets[i].name);
                return;
            }
        }
    }
}
