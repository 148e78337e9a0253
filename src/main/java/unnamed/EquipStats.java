/*
 * Loads one row of a shared DataTable into stat fields. initFile must run before any instance is
 * built, because the constructor reads the static table.
 */
package unnamed;

/**
 * 技能的数据
 */
public final class EquipStats extends SpriteAnimation {
    static DataTable fileData;
    // 升级所需的技能点
    int upgradeCost;
    // 冷却时间
    int cooldown;
    // 等级
    int level;
    // 伤害百分比
    int damagePercent;
    // 消耗的魔力
    int mpCost;
    int lukBonus;
    int maxLevel;
    int defensePerLevel;
    int attackPerLevel;
    int dodgeBonus;

    /**
     * 技能数据 构造函数
     *
     * @param index 索引
     */
    public EquipStats(int index) {
        // Columns 2 to 10 map to the fields in this order. Columns 0 and 1 are not read, and level
        // starts at 1 whatever the row holds.
        upgradeCost = fileData.getValue(index, 2);
        cooldown = fileData.getValue(index, 3);
        damagePercent = fileData.getValue(index, 4);
        mpCost = fileData.getValue(index, 5);
        defensePerLevel = fileData.getValue(index, 6);
        attackPerLevel = fileData.getValue(index, 7);
        dodgeBonus = fileData.getValue(index, 8);
        lukBonus = fileData.getValue(index, 9);
        maxLevel = fileData.getValue(index, 10);

        // 默认等级为1
        this.level = 1;
    }

    public static void initFile(String fileName) {
        fileData = new DataTable(fileName);
    }
}
