/*
 * Holds constant tuning values and id tables as public static arrays, with no behaviour of its
 * own, and other classes read them by index. Several tables come in index-aligned groups, and some
 * repeat values held in another table. In this document, CraftScreen reads floorCounts by building
 * type 0-3.
 */
package unnamed;

public final class GameData {

    /**
     * The rope and roof amplitude tables have five entries each and are index-aligned X with Y. At
     * every index the Y value is below the X value.
     */
    public static final int[] ropeAmplitudesX = new int[]{128, 140, 153, 166, 179};
    public static final int[] ropeAmplitudesY = new int[]{76, 76, 76, 89, 102};
    public static final int[] roofAmplitudesX = new int[]{128, 140, 153, 166, 179};
    public static final int[] roofAmplitudesY = new int[]{51, 51, 51, 64, 76};
    /**
     * The period tables have seven entries each, two more than the amplitude tables, and every
     * entry is equal.
     */
    public static final int[] ropePeriods = new int[]{2200, 2200, 2200, 2200, 2200, 2200, 2200};
    public static final int[] roofPeriods = new int[]{2500, 2500, 2500, 2500, 2500, 2500, 2500};
    /**
     * One entry per building type 0-3. CraftScreen formats floorCounts[type] into its floors line,
     * so type 2 shows 20.
     */
    public static final int[] floorCounts = new int[]{15, 10, 20, 35};
    /**
     * Also one entry per type, four in all.
     */
    public static final int[] specialRoofGoals = new int[]{50, 25, 5, 100};
    public static final int[] priceTable = new int[]{1500, 0, 4000, 10000, 1, 2000};
    /**
     * Three offsets per type that widen from perfect to close to near (49, 68, 177), the same for
     * all four types.
     */
    public static final int[] perfectOffsets = new int[]{49, 49, 49, 49};
    public static final int[] closeOffsets = new int[]{68, 68, 68, 68};
    public static final int[] nearOffsets = new int[]{177, 177, 177, 177};
    /**
     * Two ascending floor lists: ten irregular steps up to 400, and every 10 floors from 10 to
     * 250.
     */
    public static final int[][] checkpointFloors = new int[][]{
        {30, 60, 90, 120, 150, 200, 250, 300, 350, 400},
        {10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130, 140, 150, 160, 170, 180, 190, 200, 210, 220, 230, 240, 250}
    };
    /**
     * Five rows of three thresholds each, rising from first to last within every row.
     */
    public static final int[][] medalThresholds = new int[][]{
        {400, 1000, 2000}, {3000, 5000, 8000}, {3000, 6000, 10000}, {4000, 7000, 12000}, {7000, 11000, 16000}
    };
    /**
     * Both recipe tables alternate a small id with a large one, so the entries are laid out as
     * pairs: eight pairs in A and seven in B.
     */
    public static final int[] recipeItemsA = new int[]{261, 393237, 262, 393237, 263, 393237, 264, 393237, 265, 393237, 266, 393237, 267, 393237, 260, 393310};
    public static final int[] recipeItemsB = new int[]{260, 393310, 268, 393310, 270, 393310, 271, 393310, 269, 393310, 272, 393310, 273, 393310};

    public static final int[] soundIds = new int[]{0xb70008, 0xb7000c, 0xb70010, 0xb70014, 0xb80002};
    public static final byte[] firstDistricts = new byte[]{0, 0, 2, 3};
    public static final byte[] comboLengths = new byte[]{3, 5, 10, 10, 10};
    /**
     * Five colours in 0xRRGGBB form.
     */
    public static final int[] textColors = new int[]{0xa1e35b, 0xbde019, 0xaabff7, 0xff9b85, 0xd5b5f8};
    /**
     * Each entry lists one to three objective ids. Some entries repeat, such as {9, 0} and {2, 3},
     * which each appear twice.
     */
    public static final byte[][] missionObjectives = new byte[][]{
        {0}, {3}, {0, 3}, {2}, {0, 2}, {2, 4}, {1}, {1, 2}, {1, 4}, {2, 3},
        {0, 5}, {5, 3}, {2, 5}, {7}, {2, 7}, {8}, {0, 8}, {8, 7}, {2, 8},
        {8, 4}, {6}, {6, 5}, {0, 6}, {9}, {9, 0}, {3, 9}, {9, 0}, {2, 9},
        {0, 4}, {2, 3}, {4}, {3, 6}, {3, 5}, {9, 4}, {12, 10}, {10, 11},
        {13, 14}, {12, 13}, {11, 14}, {0, 5, 6}, {0, 6, 5}, {15, 18}, {16, 17},
        {17, 18}, {15, 16}, {19, 20, 21}
    };

    public static final byte[][] missionGroups = new byte[][]{
        {29, 2, 23, 4}, {27, 29, 2, 26, 10}, {24, 4, 9}, {9, 2, 11, 0},
        {16, 24, 26, 12, 32, 25, 5}, {2, 4, 10, 16, 22, 28, 2, 2, 45},
        {16, 24, 26, 11, 2, 2, 12, 32, 31, 27, 5, 2},
        {16, 24, 26, 11, 2, 2, 12, 32, 31, 27, 5, 2}
    };
    /**
     * Five plans of different lengths, each of which ends with 39.
     */
    public static final byte[] missionPlan0 = new byte[]{0, 6, 0, 1, 2, 9, 2, 3,
        23, 27, 0, 4, 25, 2, 39};
    public static final byte[] missionPlan1 = new byte[]{48, 30, 2, 49, 50, 41,
        0, 51, 39};
    public static final byte[] missionPlan2 = new byte[]{48, 2, 6, 5, 4, 12, 19,
        0, 42, 49, 50, 26, 41, 51, 39};
    public static final byte[] missionPlan3 = new byte[]{2, 5, 49, 6, 30, 0, 19,
        5, 0, 28, 5, 42, 52, 41, 51, 39};
    public static final byte[] missionPlan4 = new byte[]{48, 2, 5, 0, 42, 30,
        49, 43, 2, 22, 4, 2, 42, 53, 26, 19, 41, 51, 39};
    /**
     * Five rows of six values. Rows 0 and 1 are identical, and so are rows 2 and 3.
     */
    public static final byte[][] bonusMissions = new byte[][]{
        {5, 34, 10, 35, 15, 36},
        {5, 34, 10, 35, 15, 36},
        {5, 34, 10, 35, 20, 36},
        {5, 34, 10, 35, 20, 36},
        {25, 37, 30, 38, 35, 35}
    };
    /**
     * Ten columns per row. Columns 8 and 9 repeat the same row of challengeStakes with the second
     * value negated, so the two tables should be edited together.
     */
    public static final int[][] challenges = new int[][]{
        {158, 35, 20, 0, 0, 0, 0, 214, 500, -100},
        {158, 55, 35, 0, 0, 0, 1, 214, 600, -200},
        {159, 75, 50, 0, 0, 0, 0, 214, 600, -200},
        {167, 80, 55, 0, 0, 0, 0, 214, 800, -300},
        {160, 30, 0, 100, 0, 0, 1, 215, 500, -100},
        {161, 35, 0, 500, 0, 0, 0, 215, 600, -200},
        {162, 60, 0, 700, 0, 0, 3, 215, 800, -300},
        {163, 30, 30, 0, 20, 0, 0, 216, 800, -300},
        {164, 60, 55, 0, 30, 0, 0, 216, 900, -400},
        {165, 60, 0, 350, 20, 0, 0, 217, 900, -400},
        {166, 80, 0, 500, 20, 0, 0, 217, 1000, -500}
    };

    /**
     * Eleven rows, one per row of challenges.
     */
    public static final int[][] challengeStakes = new int[][]{
        {500, 100}, {600, 200}, {600, 200}, {800, 300},
        {500, 100}, {600, 200}, {800, 300}, {800, 300},
        {900, 400}, {900, 400}, {1000, 500}
    };
    /**
     * Five lists of indexes into challenges, all within 0-10 for its eleven rows.
     */
    public static final byte[][] districtChallenges = new byte[][]{
        {0}, {0, 4}, {1, 2, 5}, {3, 6, 7}, {3, 8, 9, 10}
    };
    /**
     * Portrait ids, sides and y offsets are index-aligned, with two entries each.
     */
    public static final int[] portraitIds = new int[]{589847, 589848};
    public static final int[] portraitSides = new int[]{0, 1};
    public static final byte[] portraitYOffsets = new byte[]{0, 0};
    public static final int[] questIds = new int[]{222, 219, 221, 220};
    /**
     * Every non-empty row has an even length, and the last two rows are empty.
     */
    public static final int[][] tutorialScripts = new int[][]{
        new int[]{0, 223, 2, 236}, new int[]{0, 224, 0, 225, 2, 237}, new int[]{1, 226},
        new int[]{1, 227}, new int[]{2, 238}, new int[]{2, 239}, new int[]{0, 228},
        new int[]{2, 240}, new int[]{1, 229}, new int[]{2, 241}, new int[]{1, 230},
        new int[]{1, 231}, new int[]{2, 242}, new int[]{2, 243}, new int[]{1, 232},
        new int[]{0, 233}, new int[]{0, 234}, new int[]{2, 244}, new int[]{1, 235},
        new int[]{0, 246}, new int[]{0, 256}, new int[]{0, 257}, new int[]{0, 258},
        new int[]{0, 259}, new int[]{0, 245}, new int[0], new int[0]
    };
    /**
     * Rows of four values. Within each run sharing a first value, the second value rises, for
     * example 5, 10, 15 for group 0.
     */
    public static final int[][] achievements = new int[][]{
        new int[]{0, 5, 63, 64}, new int[]{0, 10, 65, 64}, new int[]{0, 15, 66, 64},
        new int[]{1, 1, 67, 68}, new int[]{1, 5, 69, 70}, new int[]{1, 15, 71, 70},
        new int[]{3, 50, 72, 73}, new int[]{3, 100, 74, 73}, new int[]{3, 250, 75, 73},
        new int[]{7, 200, 76, 77}, new int[]{5, 1500, 78, 79}, new int[]{6, 3500, 81, 80},
        new int[]{4, 6000, 83, 84}, new int[]{2, 5, 85, 87}, new int[]{2, 30, 86, 87},
        new int[]{2, 100, 88, 87}
    };
    public static final int[] introComic = new int[]{-1, 274, -1, 275, 0, 276};
    public static final int[] outroComic = new int[]{-1, 277};

    
}
