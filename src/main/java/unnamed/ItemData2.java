/*
 * Builds an item from one row of a static DataTable and renders its tooltip text. The constructor
 * copies raw column values and picks a random tier, which is forced to 0 for non-equipment kinds.
 * describe then assembles a markup string of brace groups and '|' separators. It draws on the row,
 * the tier-scaled stats, the first hero's level and the items in GameScreen.equipSlots. setText
 * wraps that string into the shared itemDetails. updateSetBonus is a static pass over the equipped
 * slots that swaps the active set bonus through GameScreen.applyItemBonus and
 * GameScreen.activeSetId.
 */
package unnamed;

import java.util.Vector;

/**
 * 道具的数据
 */
public final class ItemData2 {
    // 道具的数据表
    static DataTable itemFile;
    /**
     * A single shared description view. Each setText call replaces it, so only one item's text is
     * held at a time.
     */
    static ScrollText itemDetails;
    // 品质名称
    static String[] tierNames = { "下级", "中级", "上级", "最上级" };
    // 部位名称
    static String[] partNames = { "肩部", "身体", "腿部", "\u976f\u5b50", "腰带", "手镯", "项链", "戒指", "称号", "武器" };
    // 道具ID (数据表的行)
    int id;
    // 道具名字
    String name;
    // 道具种类
    int kind;
    // 需要等级
    int requiredLevel;
    // 品质
    int quality;
    // 槽位
    int slot;
    // 重量
    int weight;
    // 耐久
    int durability;
    int bonusA;
    int bonusB;
    int bonusC;
    int bonusD;
    int bonusE;
    int bonusF;
    int bonusJ;
    int bonusK;
    int bonusL;
    int bonusM;
    int bonusN;
    int bonusO;
    // 套装编号
    int setId;
    // 套装效果的道具ID
    int setIndex;
    int iconIndex;
    int bonusG;
    int bonusH;
    int bonusI;
    int grade;
    int bonusP;
    String extraText;
    int quantity;
    int level;
    // 品质
    int tier;
    // 描述中显示的属性列范围
    static int firstStatColumn = 3;
    /**
     * Exclusive end: describe lists columns 3 to 17 in its loop and shows column 18 separately.
     */
    static int statColumnEnd = 18;
    // 套装效果的属性列范围
    static int firstSetStatColumn = 3;
    /**
     * Exclusive end of the set-effect columns that describeSet scans.
     */
    static int setStatColumnEnd = 18;

    /**
     * 构造函数
     *
     * @param itemId 道具ID
     */
    public ItemData2(int itemId) {
        // 道具ID
        this.id = itemId;
        // Columns 7 to 18 hold the twelve stat bonuses, column 19 holds bonusP, and columns 20 to
        // 26 hold the set and display fields. These are raw values; reloadStats replaces columns 7
        // to 18 with tier-scaled ones.
        this.kind = itemFile.getValue(itemId, 1);
        this.requiredLevel = itemFile.getValue(itemId, 2);
        this.quality = itemFile.getValue(itemId, 3);
        this.slot = itemFile.getValue(itemId, 4);
        this.weight = itemFile.getValue(itemId, 5);
        this.durability = itemFile.getValue(itemId, 6);
        this.bonusA = itemFile.getValue(itemId, 7);
        this.bonusB = itemFile.getValue(itemId, 8);
        this.bonusC = itemFile.getValue(itemId, 9);
        this.bonusD = itemFile.getValue(itemId, 10);
        this.bonusE = itemFile.getValue(itemId, 11);
        this.bonusF = itemFile.getValue(itemId, 12);
        this.bonusJ = itemFile.getValue(itemId, 13);
        this.bonusK = itemFile.getValue(itemId, 14);
        this.bonusL = itemFile.getValue(itemId, 15);
        this.bonusM = itemFile.getValue(itemId, 16);
        this.bonusN = itemFile.getValue(itemId, 17);
        this.bonusO = itemFile.getValue(itemId, 18);
        this.setId = itemFile.getValue(itemId, 20);
        this.setIndex = itemFile.getValue(itemId, 21);
        this.iconIndex = itemFile.getValue(itemId, 22);
        this.bonusG = itemFile.getValue(itemId, 23);
        this.bonusH = itemFile.getValue(itemId, 24);
        this.bonusI = itemFile.getValue(itemId, 25);
        this.grade = itemFile.getValue(itemId, 26);
        this.bonusP = itemFile.getValue(itemId, 19);
        // getString takes the row as its second argument, unlike getValue.
        this.name = itemFile.getString(0, itemId);
        this.extraText = itemFile.getString(1, itemId);
        this.quantity = 1;
        // The range passed is 0 and the number of tier names, which is four.
        this.tier = GameScreen.randomInRange(0, tierNames.length);

        if (!this.isEquipment()) {
            this.tier = 0;
        }
    }

    /**
     * 初始化道具数据文件
     */
    public static void initFile(String fileName) {
        itemFile = new DataTable(fileName);
    }

    /**
     * 描述道具
     *
     * @param mode
     */
    public final String describe(int mode) {
        String partStr = "";

        if (this.isEquipment()) {
            // isEquipment limits kind to 4..13 with 12 excluded, so k stays within the ten part
            // names; kind 13 gives k=9, the last entry.
            int k = kind - 4;
            partStr = "" + '{' + '=' + "[" + partNames[k] + "]" + '}';
        }

        // 属性文字
        String levelText = "";
        // 如果等级大于0
        if (level > 0) {
            levelText = "+" + level;
        }

        // Turns grade into a character code: grade 0 gives '5' and grade 2 gives '7'.
        char colorChar = (char) (grade + 5 + 48);
        String description = "" + '{' + colorChar + levelText + name + '}' + partStr + "|";
        int tierColor = 62;

        // Tiers 0 and 1 each get their own code and tiers 2 and 3 share one; any other tier keeps
        // the default, 62.
        switch (this.tier) {
            case 0:
                tierColor = 62;
                break;
            case 1:
                tierColor = 63;
                break;
            case 2:
            case 3:
                tierColor = 64;
                break;
        }

        if (this.isEquipment()) {
            description = "" + description + '{' + (char) tierColor + "  " + tierNames[tier] + '}' + "|";
        }

        // The requirement line appears only when the first hero is below the required level.
        if (requiredLevel > 0 && GameScreen.heroes[0].level < requiredLevel) {
            description = "" + description + '{' + '4' + "  " + requiredLevel + itemFile.getNote(3) + '}' + "|";
        }

        // Kind 13 shows defenseValue and every other kind shows attackValue; both methods use the
        // same formula in this class.
        if (level > 0) {
            if (kind == 13) {
                description = "" + description + '{' + '<' + "  " + "无视防御" + defenseValue(level) + '}' + "|";
            } else {
                description = "" + description + '{' + '<' + "  " + "无视攻击" + attackValue(level) + '}' + "|";
            }
        }

        if (extraText != null && !extraText.equals("-")) {
            description = "" + description + extraText + "|";
        }

        // Shows stats scaled for the current tier and skips zero values. Each label is the note
        // one column after the stat's column.
        for (int j = firstStatColumn; j < statColumnEnd; j++) {
            int attributeValue;
            if ((attributeValue = itemFile.getScaledValue(id, j, tier)) == 0) {
                continue;
            }

            String attributeLabel = itemFile.getNote(j + 1);
            description = "" + description + attributeLabel + '{' + ' ' + attributeValue + '}' + '|';
        }

        int j;
        // Column 18 is listed after the loop. In mode 1 it is divided by 10 with a floor of 1, so
        // 25 becomes 2 and 7 becomes 1. In other modes the && skips the division and the value
        // shows unchanged.
        if ((j = itemFile.getScaledValue(id, 18, tier)) != 0) {
            String critText = itemFile.getNote(19);

            if (mode == 1 && (j /= 10) <= 0) {
                j = 1;
            }

            description = "" + description + critText + '{' + ' ' + j + '}' + '|';
        }

        // The set section lists the set name from row setIndex, then the member items, then a
        // header note, then the effects of row setIndex.
        if (setId > 0) {
            description = "" + (description = "" + "" + description + '|' + '[') + itemFile.getString(0, setIndex)
                    + ']' + '|';

            description = "" + description + describeSetItems(setId);

            description = "" + (description = "" + "" + description + '|' + '[') + itemFile.getNote(22) + ']' + '|';

            description = "" + description + describeSet(setIndex);
        }

        return description;
    }

    /**
     * 描述套装效果
     */
    private static String describeSet(int id) {
        String result = "";
        int effectPrefix = 60;

        // Effects get a different leading code when this set is not the active one.
        if (GameScreen.activeSetId != id) {
            effectPrefix = 65;
        }

        for (int i = firstSetStatColumn; i < setStatColumnEnd; i++) {
            int value;
            // describeSet reads raw values, not tier-scaled ones, and skips zeros.
            if ((value = itemFile.getValue(id, i)) == 0) {
                continue;
            }

            String effectName = itemFile.getNote(i + 1);
            result = "" + result + '{' + (char) effectPrefix + effectName + value + '}' + '|';
        }

        return result;
    }

    /**
     * 获取道具ID数组
     */
    private static int[] findMatchingIds(int targetValue) {
        Vector<int[]> matches = new Vector<>();
        for (int i = 0; i < itemFile.rowCount; i++) {
            int matchValue;
            // Only a positive target can match, so a target of 0 or -1 yields no rows and a null
            // result.
            if ((matchValue = itemFile.getValue(i, 20)) == targetValue && targetValue > 0)
                matches.addElement(new int[] { i });
        }

        // null, not an empty array, means no match, so callers must check for it.
        if (matches.size() == 0) return null;

        int[] result = new int[matches.size()];
        for (int i = 0; i < matches.size(); i++)
            result[i] = matches.elementAt(i)[0];
        return result;
    }

    /**
     * 描述套装部件
     */
    private static String describeSetItems(int setId) {
        int[] matchingIds;
        if ((matchingIds = findMatchingIds(setId)) == null) {
            return "";
        }

        String result = "";
        for (int i = 0; i < matchingIds.length; i++) {
            int prefix = 65;
            // Members that are currently equipped get a different leading code.
            if (hasMatchingItem(matchingIds[i])) {
                prefix = 58;
            }
            result = "" + result + '{' + (char) prefix + itemFile.getString(0, matchingIds[i]) + '}' + '|';
        }
        return result;
    }

    /**
     * 检查装备槽是否有匹配的物品
     */
    private static boolean hasMatchingItem(int itemId) {
        boolean found = false;
        for (int i = 0; i < GameScreen.equipSlots.length; i++) {
            if (GameScreen.equipSlots[i] != null && GameScreen.equipSlots[i].id == itemId) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * 设置道具描述文字
     */
    public final void setText(int width, int mode) {
        // The text wraps one character narrower than the width given.
        itemDetails = new ScrollText(describe(mode), width - GameCanvas.charWidth);
    }

    /**
     * 设置道具描述文字（简化版本）
     */
    public final void setWidth(int width) {
        // Always uses mode 1, which divides the column-18 value by 10.
        setText(width, 1);
    }

    /**
     * 计算攻击值
     */
    public final int attackValue(int baseValue) {
        // Example: requiredLevel 10, base 3, tier 2 and grade 1 give 30+2=32.
        return requiredLevel * baseValue + tier * grade;
    }

    /**
     * 计算防御值
     */
    public final int defenseValue(int baseValue) {
        return requiredLevel * baseValue + tier * grade;
    }

    /**
     * 更新套装加成
     */
    public static boolean updateSetBonus() {
        // The first equipped item with a positive setId picks the set to check; later slots
        // holding other sets are ignored.
        int setId = -1;
        int itemIndex = -1;
        for (int i = 0; i < GameScreen.equipSlots.length; i++) {
            if (GameScreen.equipSlots[i] != null && GameScreen.equipSlots[i].setId > 0) {
                setId = GameScreen.equipSlots[i].setId;
                itemIndex = i;
                break;
            }
        }

        // Entered when a set item is equipped or a bonus is still active, which covers removing
        // the bonus after the set is unequipped.
        if (setId > 0 || GameScreen.activeSetId > 0) {
            int[] matchingIds;
            int foundCount = 0;
            int totalCount = 0;

            // With setId at -1 no rows match and totalCount stays 0, so the complete-set branch
            // cannot run.
            matchingIds = findMatchingIds(setId);
            if (matchingIds != null) {
                totalCount = matchingIds.length;
            }

            for (int j = 0; j < GameScreen.equipSlots.length; j++) {
                if (GameScreen.equipSlots[j] != null && GameScreen.equipSlots[j].setId == setId) {
                    foundCount++;
                }
            }

            // A full set needs every table row of that set to be equipped. itemIndex is valid here
            // because a full match implies setId was positive. The old bonus is removed with -1
            // before the new one is applied with 0, and nothing changes if that set is already
            // active.
            if (foundCount > 0 && foundCount == totalCount) {
                int flagCount = GameScreen.equipSlots[itemIndex].setIndex;
                if (GameScreen.activeSetId > 0) {
                    if (GameScreen.activeSetId != flagCount) {
                        GameScreen.applyItemBonus(GameScreen.heroes[0], GameScreen.activeSetId, -1);
                        GameScreen.activeSetId = flagCount;
                        GameScreen.applyItemBonus(GameScreen.heroes[0], GameScreen.activeSetId, 0);
                    }
                } else if (GameScreen.activeSetId != flagCount) {
                    GameScreen.activeSetId = flagCount;
                    GameScreen.applyItemBonus(GameScreen.heroes[0], GameScreen.activeSetId, 0);
                }
            } else if (GameScreen.activeSetId > 0) {
                // An incomplete set clears any active bonus and resets activeSetId to -1.
                GameScreen.applyItemBonus(GameScreen.heroes[0], GameScreen.activeSetId, -1);
                GameScreen.activeSetId = -1;
            }
        }
        // Always returns false; callers see the outcome only through activeSetId.
        return false;
    }

    /**
     * 检查是否武器
     */
    private boolean isEquipment() {
        // True for kinds 4 to 11 and for kind 13.
        if (this.kind >= 4 && this.kind <= 13 && this.kind != 12) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 淬炼
     */
    public final int rollTier() {
        int result = 0;
        // Percent chance that the roll returns 0: 100 below level 3, 75 for levels 4-7, 30 for
        // 8-12, 20 for 13-15 and 10 above that. Level 3 matches no branch and keeps 10.
        int i = 10;

        if (level < 3) {
            i = 100;
        } else if (level >= 4 && level <= 7) {
            i = 75;
        } else if (level >= 8 && level <= 12) {
            i = 30;
        } else if (level >= 13 && level <= 15) {
            i = 20;
        } else if (level >= 15) {
            i = 10;
        }

        boolean needRoll = false;
        int rand = GameScreen.randomInRange(0, 100);

        if (rand < i) {
            needRoll = true;
        }

        // When the roll misses, the tier follows the level: 1 for 4-7, 2 for 8-12, 3 for 13 and
        // up, and 0 below 4. Level 10 with a roll of 50 gives 2.
        if (needRoll) {
            result = 0;
        } else if (level >= 4 && level <= 7) {
            result = 1;
        } else if (level >= 8 && level <= 12) {
            result = 2;
        } else if (level >= 13) {
            result = 3;
        }

        return result;
    }

    /**
     * 重新加载属性值
     */
    public final void reloadStats() {
        // Call this after tier changes. It reads the same columns 7-18 as the constructor, but
        // scaled by tier.
        bonusA = itemFile.getScaledValue(id, 7, tier);
        bonusB = itemFile.getScaledValue(id, 8, tier);
        bonusC = itemFile.getScaledValue(id, 9, tier);
        bonusD = itemFile.getScaledValue(id, 10, tier);
        bonusE = itemFile.getScaledValue(id, 11, tier);
        bonusF = itemFile.getScaledValue(id, 12, tier);
        bonusJ = itemFile.getScaledValue(id, 13, tier);
        bonusK = itemFile.getScaledValue(id, 14, tier);
        bonusL = itemFile.getScaledValue(id, 15, tier);
        bonusM = itemFile.getScaledValue(id, 16, tier);
        bonusN = itemFile.getScaledValue(id, 17, tier);
        bonusO = itemFile.getScaledValue(id, 18, tier);
    }
}
