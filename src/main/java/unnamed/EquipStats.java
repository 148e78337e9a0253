package unnamed;

/**
 * 装备的数据
 */
public final class EquipStats extends SpriteAnimation {
    static DataTable fileData;
    // 生命
    int hpBonus;
    // 魔力
    int mpBonus;
    // 数量
    int count;
    // 物理攻击
    int atkBonus;
    // 物理防御
    int defBonus;
    int lukBonus;
    int magBonus;
    int spdBonus;
    int critBonus;
    int dodgeBonus;

    /**
     * 装备数据 构造函数
     *
     * @param index 索引
     */
    public EquipStats(int index) {
        hpBonus = fileData.getValue(index, 2);
        mpBonus = fileData.getValue(index, 3);
        atkBonus = fileData.getValue(index, 4);
        defBonus = fileData.getValue(index, 5);
        spdBonus = fileData.getValue(index, 6);
        critBonus = fileData.getValue(index, 7);
        dodgeBonus = fileData.getValue(index, 8);
        lukBonus = fileData.getValue(index, 9);
        magBonus = fileData.getValue(index, 10);

        // 默认数量为1
        this.count = 1;
    }

    public static void initFile(String fileName) {
        fileData = new DataTable(fileName);
    }
}
