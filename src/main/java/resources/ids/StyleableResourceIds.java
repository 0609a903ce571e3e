/*
 * Holds int arrays of attribute resource ids, most followed by int constants that give the
 * positions of chosen entries within them. Each index constant belongs to the array declared just
 * above it: ATTRS_7F04004A_29[ATTRS_7F04004A_29_INDEX_17] yields 2130969165. Not every position
 * has a constant, and some arrays have none. No code runs here beyond static initialization, which
 * builds the arrays when the class loads.
 */
package resources.ids;

/**
 * Attribute id arrays and the positions of single attributes within them.
 */
public final class StyleableResourceIds {
    /**
     * Twenty-nine ids at positions 0 to 28; the constants below name 18 of them and skip 4, 5, 6,
     * 8, 11, 16, 18, 19, 21, 23 and 24. final fixes only the reference, so an element written
     * through this array is seen by every reader of the field.
     */
    public static final int[] ATTRS_7F04004A_29 = {2130968650, 2130968659, 2130968660, 2130968929, 2130968930,
            2130968931, 2130968932, 2130968933, 2130968934, 2130968975, 2130968997, 2130968998, 2130969030,
            2130969145, 2130969152, 2130969160, 2130969161, 2130969165, 2130969184, 2130969205, 2130969333,
            2130969457, 2130969518, 2130969529, 2130969530, 2130969667, 2130969671, 2130969800, 2130969813};
    /**
     * Index constants are compile-time constants, so javac copies their values into each class
     * that uses them, and changing one means recompiling those classes.
     */
    public static final int ATTRS_7F04004A_29_INDEX_0 = 0;
    public static final int ATTRS_7F04004A_29_INDEX_1 = 1;
    public static final int ATTRS_7F04004A_29_INDEX_2 = 2;
    public static final int ATTRS_7F04004A_29_INDEX_3 = 3;
    /**
     * Position 7 holds 2130968933; positions 4 to 6, between this and INDEX_3, have no constant.
     */
    public static final int ATTRS_7F04004A_29_INDEX_7 = 7;
    public static final int ATTRS_7F04004A_29_INDEX_9 = 9;
    public static final int ATTRS_7F04004A_29_INDEX_10 = 10;
    public static final int ATTRS_7F04004A_29_INDEX_12 = 12;
    public static final int ATTRS_7F04004A_29_INDEX_13 = 13;
    public static final int ATTRS_7F04004A_29_INDEX_14 = 14;
    /**
     * Position 15 holds 2130969160, which is entry 69 of ATTRS_01010057_125, so an index is tied
     * to one array and not to the id.
     */
    public static final int ATTRS_7F04004A_29_INDEX_15 = 15;
    public static final int ATTRS_7F04004A_29_INDEX_17 = 17;
    public static final int ATTRS_7F04004A_29_INDEX_20 = 20;
    public static final int ATTRS_7F04004A_29_INDEX_22 = 22;
    public static final int ATTRS_7F04004A_29_INDEX_25 = 25;
    public static final int ATTRS_7F04004A_29_INDEX_26 = 26;
    public static final int ATTRS_7F04004A_29_INDEX_27 = 27;
    /**
     * The last valid position, one below the length 29; it selects 2130969813.
     */
    public static final int ATTRS_7F04004A_29_INDEX_28 = 28;
    /**
     * One-element array, so only index 0 is in range; its single id 16842931 also begins
     * ATTRS_010100B3_4.
     */
    public static final int[] ATTRS_010100B3_1 = {16842931};
    public static final int ATTRS_010100B3_1_INDEX_0 = 0;
    /**
     * Holds the single id 16843071; any index other than 0 throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] ATTRS_0101013F_1 = {16843071};
    public static final int ATTRS_0101013F_1_INDEX_0 = 0;
    /**
     * Zero-length array with no valid index: reading any element throws
     * ArrayIndexOutOfBoundsException, and a loop bounded by its length runs zero times.
     */
    public static final int[] ATTRS_EMPTY = new int[0];
    /**
     * Six ids, several also in ATTRS_7F04004A_29 but at other positions: 2130969145 is entry 3
     * here and entry 13 there, so that array's INDEX_13 is out of range on this one.
     */
    public static final int[] ATTRS_7F04004A_6 = {2130968650, 2130968659, 2130968853, 2130969145, 2130969671,
            2130969813};
    public static final int ATTRS_7F04004A_6_INDEX_0 = 0;
    /**
     * Position 1 (2130968659) has no constant, so the named positions jump from 0 to 2.
     */
    public static final int ATTRS_7F04004A_6_INDEX_2 = 2;
    public static final int ATTRS_7F04004A_6_INDEX_3 = 3;
    public static final int ATTRS_7F04004A_6_INDEX_4 = 4;
    public static final int ATTRS_7F04004A_6_INDEX_5 = 5;
    /**
     * Two ids with no position constants declared in this class.
     */
    public static final int[] ATTRS_7F0401DE_2 = {2130969054, 2130969190};
    /**
     * Eight ids; the constants below name every position from 0 to 7.
     */
    public static final int[] ATTRS_010100F2_8 = {16842994, 2130968716, 2130968717, 2130969321, 2130969322,
            2130969452, 2130969617, 2130969623};
    public static final int ATTRS_010100F2_8_INDEX_0 = 0;
    public static final int ATTRS_010100F2_8_INDEX_1 = 1;
    public static final int ATTRS_010100F2_8_INDEX_2 = 2;
    public static final int ATTRS_010100F2_8_INDEX_3 = 3;
    public static final int ATTRS_010100F2_8_INDEX_4 = 4;
    public static final int ATTRS_010100F2_8_INDEX_5 = 5;
    public static final int ATTRS_010100F2_8_INDEX_6 = 6;
    /**
     * Selects 2130969623, the last entry.
     */
    public static final int ATTRS_010100F2_8_INDEX_7 = 7;
    /**
     * Holds the same six ids in the same order as ATTRS_0101011C_6_SECOND, but the two are
     * separate array objects, so == between them is false and a write to one leaves the other
     * unchanged.
     */
    public static final int[] ATTRS_0101011C_6 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * Its second entry 16843161 is also the first entry of ATTRS_01010199_4 and the only entry of
     * ATTRS_01010199_1.
     */
    public static final int[] ATTRS_010100D0_2 = {16842960, 16843161};
    public static final int[] ATTRS_01010199_4 = {16843161, 16843849, 16843850, 16843851};
    /**
     * Four ids; constants name only positions 1 to 3, so entry 0 (16843033) has no named index.
     */
    public static final int[] ATTRS_01010119_4 = {16843033, 2130969641, 2130969798, 2130969799};
    public static final int ATTRS_01010119_4_INDEX_1 = 1;
    public static final int ATTRS_01010119_4_INDEX_2 = 2;
    public static final int ATTRS_01010119_4_INDEX_3 = 3;
    /**
     * All four positions are named; INDEX_2 selects 2130969794.
     */
    public static final int[] ATTRS_01010142_4 = {16843074, 2130969793, 2130969794, 2130969795};
    public static final int ATTRS_01010142_4_INDEX_0 = 0;
    public static final int ATTRS_01010142_4_INDEX_1 = 1;
    public static final int ATTRS_01010142_4_INDEX_2 = 2;
    public static final int ATTRS_01010142_4_INDEX_3 = 3;
    /**
     * Seven ids, all named below; its first entry 16842804 also begins ATTRS_01010034_21.
     */
    public static final int[] ATTRS_01010034_7 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666,
            16843667};
    public static final int ATTRS_01010034_7_INDEX_0 = 0;
    public static final int ATTRS_01010034_7_INDEX_1 = 1;
    public static final int ATTRS_01010034_7_INDEX_2 = 2;
    public static final int ATTRS_01010034_7_INDEX_3 = 3;
    public static final int ATTRS_01010034_7_INDEX_4 = 4;
    public static final int ATTRS_01010034_7_INDEX_5 = 5;
    /**
     * Selects 16843667, the last of the seven entries.
     */
    public static final int ATTRS_01010034_7_INDEX_6 = 6;
    /**
     * Twenty-one ids at positions 0 to 20; constants name 1 to 14, 17 and 18, leaving 0, 15, 16,
     * 19 and 20 unnamed.
     */
    public static final int[] ATTRS_01010034_21 = {16842804, 2130968643, 2130968644, 2130968645, 2130968646,
            2130968647, 2130969011, 2130969012, 2130969013, 2130969014, 2130969016, 2130969017, 2130969018,
            2130969019, 2130969090, 2130969121, 2130969130, 2130969232, 2130969314, 2130969714, 2130969769};
    public static final int ATTRS_01010034_21_INDEX_1 = 1;
    public static final int ATTRS_01010034_21_INDEX_2 = 2;
    public static final int ATTRS_01010034_21_INDEX_3 = 3;
    public static final int ATTRS_01010034_21_INDEX_4 = 4;
    public static final int ATTRS_01010034_21_INDEX_5 = 5;
    public static final int ATTRS_01010034_21_INDEX_6 = 6;
    public static final int ATTRS_01010034_21_INDEX_7 = 7;
    public static final int ATTRS_01010034_21_INDEX_8 = 8;
    public static final int ATTRS_01010034_21_INDEX_9 = 9;
    public static final int ATTRS_01010034_21_INDEX_10 = 10;
    public static final int ATTRS_01010034_21_INDEX_11 = 11;
    public static final int ATTRS_01010034_21_INDEX_12 = 12;
    public static final int ATTRS_01010034_21_INDEX_13 = 13;
    public static final int ATTRS_01010034_21_INDEX_14 = 14;
    /**
     * Named positions jump from 14 to 17: position 17 holds 2130969232, while 15 and 16
     * (2130969121 and 2130969130) have no constant.
     */
    public static final int ATTRS_01010034_21_INDEX_17 = 17;
    public static final int ATTRS_01010034_21_INDEX_18 = 18;
    /**
     * 125 ids at positions 0 to 124, only 14 of which are named by the constants below.
     */
    public static final int[] ATTRS_01010057_125 = {16842839, 16842926, 2130968579, 2130968580, 2130968581,
            2130968582, 2130968583, 2130968584,
            2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968593,
            2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601,
            2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609,
            2130968613, 2130968619, 2130968620, 2130968621, 2130968622, 2130968642, 2130968690, 2130968709,
            2130968710, 2130968711, 2130968712, 2130968713, 2130968719, 2130968720, 2130968802, 2130968811,
            2130968866, 2130968867, 2130968868, 2130968870, 2130968871, 2130968872, 2130968873, 2130968890,
            2130968892, 2130968903, 2130968944, 2130968994, 2130968995, 2130968996, 2130969000, 2130969005,
            2130969023, 2130969024, 2130969027, 2130969028, 2130969029, 2130969160, 2130969178, 2130969317,
            2130969318, 2130969319, 2130969320, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327,
            2130969328, 2130969329, 2130969330, 2130969331, 2130969485, 2130969486, 2130969487, 2130969517,
            2130969519, 2130969537, 2130969539, 2130969540, 2130969541, 2130969594, 2130969595, 2130969596,
            2130969597, 2130969633, 2130969634, 2130969679, 2130969737, 2130969739, 2130969740, 2130969741,
            2130969743, 2130969744, 2130969745, 2130969746, 2130969757, 2130969758, 2130969815, 2130969816,
            2130969819, 2130969820, 2130969867, 2130969881, 2130969882, 2130969883, 2130969884, 2130969885,
            2130969886, 2130969887, 2130969888, 2130969889, 2130969890};
    public static final int ATTRS_01010057_125_INDEX_0 = 0;
    public static final int ATTRS_01010057_125_INDEX_1 = 1;
    /**
     * Position 84 holds 2130969485; positions 2 to 83 have no constants.
     */
    public static final int ATTRS_01010057_125_INDEX_84 = 84;
    /**
     * From 114 to the end every position is named; positions 115 to 124 hold the consecutive ids
     * 2130969881 to 2130969890.
     */
    public static final int ATTRS_01010057_125_INDEX_114 = 114;
    public static final int ATTRS_01010057_125_INDEX_115 = 115;
    public static final int ATTRS_01010057_125_INDEX_116 = 116;
    public static final int ATTRS_01010057_125_INDEX_117 = 117;
    public static final int ATTRS_01010057_125_INDEX_118 = 118;
    public static final int ATTRS_01010057_125_INDEX_119 = 119;
    public static final int ATTRS_01010057_125_INDEX_120 = 120;
    public static final int ATTRS_01010057_125_INDEX_121 = 121;
    public static final int ATTRS_01010057_125_INDEX_122 = 122;
    public static final int ATTRS_01010057_125_INDEX_123 = 123;
    /**
     * Selects 2130969890, the last entry, since 124 is one below the length 125.
     */
    public static final int ATTRS_01010057_125_INDEX_124 = 124;
    /**
     * Single-element array whose only named position is 0.
     */
    public static final int[] ATTRS_7F04002F_1 = {2130968623};
    public static final int ATTRS_7F04002F_1_INDEX_0 = 0;
    /**
     * Five ids beginning with 16843173, the same first entry as ATTRS_010101A5_2; neither array
     * has position constants.
     */
    public static final int[] ATTRS_010101A5_5 = {16843173, 16843551, 16844359, 2130968624, 2130969228};
    /**
     * Four ids, all positions named below.
     */
    public static final int[] ATTRS_01010107_4 = {16843015, 2130968714, 2130968721, 2130968722};
    public static final int ATTRS_01010107_4_INDEX_0 = 0;
    public static final int ATTRS_01010107_4_INDEX_1 = 1;
    public static final int ATTRS_01010107_4_INDEX_2 = 2;
    public static final int ATTRS_01010107_4_INDEX_3 = 3;
    public static final int[] ATTRS_7F04003E_8 = {2130968638, 2130968639, 2130968669, 2130968865, 2130969015,
            2130969137, 2130969632, 2130969781};
    public static final int[] ATTRS_7F040222_7 = {2130969122, 2130969123, 2130969124, 2130969125, 2130969126,
            2130969127, 2130969128};
    public static final int[] ATTRS_01010532_10 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969120,
            2130969129, 2130969130, 2130969131, 2130969846};
    public static final int[] ATTRS_0101019D_12 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172,
            16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] ATTRS_010101A5_2 = {16843173, 16844052};
    /**
     * Nine ids with every position from 0 to 8 named; INDEX_5 selects 2130968998, which is also
     * entry 11 of ATTRS_7F04004A_29.
     */
    public static final int[] ATTRS_010100AF_9 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968998,
            2130969003, 2130969391, 2130969613};
    public static final int ATTRS_010100AF_9_INDEX_0 = 0;
    public static final int ATTRS_010100AF_9_INDEX_1 = 1;
    public static final int ATTRS_010100AF_9_INDEX_2 = 2;
    public static final int ATTRS_010100AF_9_INDEX_3 = 3;
    public static final int ATTRS_010100AF_9_INDEX_4 = 4;
    public static final int ATTRS_010100AF_9_INDEX_5 = 5;
    public static final int ATTRS_010100AF_9_INDEX_6 = 6;
    public static final int ATTRS_010100AF_9_INDEX_7 = 7;
    public static final int ATTRS_010100AF_9_INDEX_8 = 8;
    /**
     * Four ids with only positions 0 and 3 named, selecting 16842931 and 16843137.
     */
    public static final int[] ATTRS_010100B3_4 = {16842931, 16842996, 16842997, 16843137};
    public static final int ATTRS_010100B3_4_INDEX_0 = 0;
    public static final int ATTRS_010100B3_4_INDEX_3 = 3;
    /**
     * Two ids, both named.
     */
    public static final int[] ATTRS_010102AC_2 = {16843436, 16843437};
    public static final int ATTRS_010102AC_2_INDEX_0 = 0;
    public static final int ATTRS_010102AC_2_INDEX_1 = 1;
    /**
     * Six ids, all named; entry 1 (16842960) also begins ATTRS_010100D0_2 and ATTRS_010100D0_3.
     */
    public static final int[] ATTRS_0101000E_6 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int ATTRS_0101000E_6_INDEX_0 = 0;
    public static final int ATTRS_0101000E_6_INDEX_1 = 1;
    public static final int ATTRS_0101000E_6_INDEX_2 = 2;
    public static final int ATTRS_0101000E_6_INDEX_3 = 3;
    public static final int ATTRS_0101000E_6_INDEX_4 = 4;
    public static final int ATTRS_0101000E_6_INDEX_5 = 5;
    /**
     * Twenty-three ids, and the 23 constants below name every position from 0 to 22.
     */
    public static final int[] ATTRS_01010002_23 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230,
            16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968592, 2130968610,
            2130968612, 2130968625, 2130968928, 2130969171, 2130969172, 2130969465, 2130969611, 2130969822};
    public static final int ATTRS_01010002_23_INDEX_0 = 0;
    public static final int ATTRS_01010002_23_INDEX_1 = 1;
    public static final int ATTRS_01010002_23_INDEX_2 = 2;
    public static final int ATTRS_01010002_23_INDEX_3 = 3;
    public static final int ATTRS_01010002_23_INDEX_4 = 4;
    public static final int ATTRS_01010002_23_INDEX_5 = 5;
    public static final int ATTRS_01010002_23_INDEX_6 = 6;
    public static final int ATTRS_01010002_23_INDEX_7 = 7;
    public static final int ATTRS_01010002_23_INDEX_8 = 8;
    public static final int ATTRS_01010002_23_INDEX_9 = 9;
    public static final int ATTRS_01010002_23_INDEX_10 = 10;
    public static final int ATTRS_01010002_23_INDEX_11 = 11;
    public static final int ATTRS_01010002_23_INDEX_12 = 12;
    public static final int ATTRS_01010002_23_INDEX_13 = 13;
    public static final int ATTRS_01010002_23_INDEX_14 = 14;
    public static final int ATTRS_01010002_23_INDEX_15 = 15;
    public static final int ATTRS_01010002_23_INDEX_16 = 16;
    public static final int ATTRS_01010002_23_INDEX_17 = 17;
    public static final int ATTRS_01010002_23_INDEX_18 = 18;
    public static final int ATTRS_01010002_23_INDEX_19 = 19;
    public static final int ATTRS_01010002_23_INDEX_20 = 20;
    public static final int ATTRS_01010002_23_INDEX_21 = 21;
    /**
     * Selects 2130969822, the last entry.
     */
    public static final int ATTRS_01010002_23_INDEX_22 = 22;
    /**
     * Nine ids with positions 1, 5, 7 and 8 named; positions 0, 2, 3, 4 and 6 are not.
     */
    public static final int[] ATTRS_010100AE_9 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056,
            16843057, 2130969523, 2130969661};
    public static final int ATTRS_010100AE_9_INDEX_1 = 1;
    public static final int ATTRS_010100AE_9_INDEX_5 = 5;
    public static final int ATTRS_010100AE_9_INDEX_7 = 7;
    public static final int ATTRS_010100AE_9_INDEX_8 = 8;
    /**
     * Three ids; positions 0 and 2 are named, skipping the middle entry 16843465.
     */
    public static final int[] ATTRS_01010176_3 = {16843126, 16843465, 2130969473};
    public static final int ATTRS_01010176_3_INDEX_0 = 0;
    public static final int ATTRS_01010176_3_INDEX_2 = 2;
    /**
     * Single id 2130969650 with no position constant.
     */
    public static final int[] ATTRS_7F040432_1 = {2130969650};
    /**
     * Two ids, both named.
     */
    public static final int[] ATTRS_7F040385_2 = {2130969477, 2130969483};
    public static final int ATTRS_7F040385_2_INDEX_0 = 0;
    public static final int ATTRS_7F040385_2_INDEX_1 = 1;
    /**
     * Seventeen ids, every position from 0 to 16 named.
     */
    public static final int[] ATTRS_010100DA_17 = {16842970, 16843039, 16843296, 16843364, 2130968846, 2130968918,
            2130968987, 2130969139, 2130969173, 2130969238, 2130969534, 2130969535, 2130969592, 2130969593,
            2130969666, 2130969675, 2130969873};
    public static final int ATTRS_010100DA_17_INDEX_0 = 0;
    public static final int ATTRS_010100DA_17_INDEX_1 = 1;
    public static final int ATTRS_010100DA_17_INDEX_2 = 2;
    public static final int ATTRS_010100DA_17_INDEX_3 = 3;
    public static final int ATTRS_010100DA_17_INDEX_4 = 4;
    public static final int ATTRS_010100DA_17_INDEX_5 = 5;
    public static final int ATTRS_010100DA_17_INDEX_6 = 6;
    public static final int ATTRS_010100DA_17_INDEX_7 = 7;
    public static final int ATTRS_010100DA_17_INDEX_8 = 8;
    public static final int ATTRS_010100DA_17_INDEX_9 = 9;
    public static final int ATTRS_010100DA_17_INDEX_10 = 10;
    public static final int ATTRS_010100DA_17_INDEX_11 = 11;
    public static final int ATTRS_010100DA_17_INDEX_12 = 12;
    public static final int ATTRS_010100DA_17_INDEX_13 = 13;
    public static final int ATTRS_010100DA_17_INDEX_14 = 14;
    public static final int ATTRS_010100DA_17_INDEX_15 = 15;
    /**
     * Selects 2130969873, the last entry.
     */
    public static final int ATTRS_010100DA_17_INDEX_16 = 16;
    /**
     * Five ids, all named; the last, 2130969518, is also entry 22 of ATTRS_7F04004A_29 and entry
     * 17 of ATTRS_010100AF_30.
     */
    public static final int[] ATTRS_010100B2_5 = {16842930, 16843126, 16843131, 16843362, 2130969518};
    public static final int ATTRS_010100B2_5_INDEX_0 = 0;
    public static final int ATTRS_010100B2_5_INDEX_1 = 1;
    public static final int ATTRS_010100B2_5_INDEX_2 = 2;
    public static final int ATTRS_010100B2_5_INDEX_3 = 3;
    public static final int ATTRS_010100B2_5_INDEX_4 = 4;
    public static final int[] ATTRS_0101011C_6_SECOND = {16843036, 16843156, 16843157, 16843158, 16843532,
            16843533};
    /**
     * Holds only 16843161, the first entry of ATTRS_01010199_4.
     */
    public static final int[] ATTRS_01010199_1 = {16843161};
    /**
     * Fourteen ids, every position from 0 to 13 named.
     */
    public static final int[] ATTRS_01010124_14 = {16843044, 16843045, 16843074, 2130969616, 2130969635,
            2130969677, 2130969678, 2130969680, 2130969787, 2130969788, 2130969789, 2130969828, 2130969835,
            2130969836};
    public static final int ATTRS_01010124_14_INDEX_0 = 0;
    public static final int ATTRS_01010124_14_INDEX_1 = 1;
    public static final int ATTRS_01010124_14_INDEX_2 = 2;
    public static final int ATTRS_01010124_14_INDEX_3 = 3;
    public static final int ATTRS_01010124_14_INDEX_4 = 4;
    public static final int ATTRS_01010124_14_INDEX_5 = 5;
    public static final int ATTRS_01010124_14_INDEX_6 = 6;
    public static final int ATTRS_01010124_14_INDEX_7 = 7;
    public static final int ATTRS_01010124_14_INDEX_8 = 8;
    public static final int ATTRS_01010124_14_INDEX_9 = 9;
    public static final int ATTRS_01010124_14_INDEX_10 = 10;
    public static final int ATTRS_01010124_14_INDEX_11 = 11;
    public static final int ATTRS_01010124_14_INDEX_12 = 12;
    public static final int ATTRS_01010124_14_INDEX_13 = 13;
    /**
     * Sixteen ids; constants name positions 0 to 5 and 10 to 15, leaving 6 to 9 unnamed.
     */
    public static final int[] ATTRS_01010095_16 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907,
            16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969121, 2130969130, 2130969714,
            2130969769};
    public static final int ATTRS_01010095_16_INDEX_0 = 0;
    public static final int ATTRS_01010095_16_INDEX_1 = 1;
    public static final int ATTRS_01010095_16_INDEX_2 = 2;
    public static final int ATTRS_01010095_16_INDEX_3 = 3;
    public static final int ATTRS_01010095_16_INDEX_4 = 4;
    public static final int ATTRS_01010095_16_INDEX_5 = 5;
    public static final int ATTRS_01010095_16_INDEX_10 = 10;
    public static final int ATTRS_01010095_16_INDEX_11 = 11;
    /**
     * Entries 12 to 15 repeat the ids at positions 15, 16, 19 and 20 of ATTRS_01010034_21, so
     * position 12 here holds 2130969121, which is entry 15 there.
     */
    public static final int ATTRS_01010095_16_INDEX_12 = 12;
    public static final int ATTRS_01010095_16_INDEX_13 = 13;
    public static final int ATTRS_01010095_16_INDEX_14 = 14;
    public static final int ATTRS_01010095_16_INDEX_15 = 15;
    /**
     * Thirty ids; constants name 0 and 2 to 29, so only position 1 (16843072) has none. Entries 5
     * to 10 are the ids at positions 3 to 8 of ATTRS_7F04004A_29.
     */
    public static final int[] ATTRS_010100AF_30 = {16842927, 16843072, 2130968715, 2130968854, 2130968855,
            2130968929, 2130968930, 2130968931, 2130968932, 2130968933, 2130968934, 2130969333, 2130969334,
            2130969384, 2130969408, 2130969454, 2130969455, 2130969518, 2130969667, 2130969669, 2130969670,
            2130969800, 2130969804, 2130969805, 2130969806, 2130969807, 2130969808, 2130969809, 2130969811,
            2130969812};
    public static final int ATTRS_010100AF_30_INDEX_0 = 0;
    public static final int ATTRS_010100AF_30_INDEX_2 = 2;
    public static final int ATTRS_010100AF_30_INDEX_3 = 3;
    public static final int ATTRS_010100AF_30_INDEX_4 = 4;
    public static final int ATTRS_010100AF_30_INDEX_5 = 5;
    public static final int ATTRS_010100AF_30_INDEX_6 = 6;
    public static final int ATTRS_010100AF_30_INDEX_7 = 7;
    public static final int ATTRS_010100AF_30_INDEX_8 = 8;
    public static final int ATTRS_010100AF_30_INDEX_9 = 9;
    public static final int ATTRS_010100AF_30_INDEX_10 = 10;
    public static final int ATTRS_010100AF_30_INDEX_11 = 11;
    public static final int ATTRS_010100AF_30_INDEX_12 = 12;
    public static final int ATTRS_010100AF_30_INDEX_13 = 13;
    public static final int ATTRS_010100AF_30_INDEX_14 = 14;
    public static final int ATTRS_010100AF_30_INDEX_15 = 15;
    public static final int ATTRS_010100AF_30_INDEX_16 = 16;
    public static final int ATTRS_010100AF_30_INDEX_17 = 17;
    public static final int ATTRS_010100AF_30_INDEX_18 = 18;
    public static final int ATTRS_010100AF_30_INDEX_19 = 19;
    public static final int ATTRS_010100AF_30_INDEX_20 = 20;
    public static final int ATTRS_010100AF_30_INDEX_21 = 21;
    public static final int ATTRS_010100AF_30_INDEX_22 = 22;
    public static final int ATTRS_010100AF_30_INDEX_23 = 23;
    public static final int ATTRS_010100AF_30_INDEX_24 = 24;
    public static final int ATTRS_010100AF_30_INDEX_25 = 25;
    public static final int ATTRS_010100AF_30_INDEX_26 = 26;
    public static final int ATTRS_010100AF_30_INDEX_27 = 27;
    public static final int ATTRS_010100AF_30_INDEX_28 = 28;
    /**
     * Selects 2130969812, the last entry, since 29 is one below the length 30.
     */
    public static final int ATTRS_010100AF_30_INDEX_29 = 29;
    /**
     * Five ids with only the first and last named: INDEX_0 picks 16842752 and INDEX_4 picks
     * 2130969779.
     */
    public static final int[] ATTRS_01010000_5 = {16842752, 16842970, 2130969479, 2130969482, 2130969779};
    public static final int ATTRS_01010000_5_INDEX_0 = 0;
    public static final int ATTRS_01010000_5_INDEX_4 = 4;
    /**
     * Three ids, all named.
     */
    public static final int[] ATTRS_010100D4_3 = {16842964, 2130968661, 2130968662};
    public static final int ATTRS_010100D4_3_INDEX_0 = 0;
    public static final int ATTRS_010100D4_3_INDEX_1 = 1;
    public static final int ATTRS_010100D4_3_INDEX_2 = 2;
    /**
     * Three ids, all named; entry 0 (16842960) matches the first entry of ATTRS_010100D0_2.
     */
    public static final int[] ATTRS_010100D0_3 = {16842960, 16842994, 16842995};
    public static final int ATTRS_010100D0_3_INDEX_0 = 0;
    public static final int ATTRS_010100D0_3_INDEX_1 = 1;
    public static final int ATTRS_010100D0_3_INDEX_2 = 2;
}
