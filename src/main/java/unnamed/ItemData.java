package unnamed;

public final class ItemData {
    static DataTable table;
    String name;
    int itemId;
    int buyPrice;
    int sellPrice;
    int attackPower;
    int defensePower;
    int durability;
    int requiredLevel;
    int stackLimit;
    int effectType;
    int iconIndex;

    public ItemData(int itemId) {
        this.itemId = itemId;
        this.buyPrice = table.getValue(itemId, 1);
        this.sellPrice = table.getValue(itemId, 2);
        this.attackPower = table.getValue(itemId, 3);
        this.defensePower = table.getValue(itemId, 4);
        this.durability = table.getValue(itemId, 5);
        this.requiredLevel = table.getValue(itemId, 6);
        this.stackLimit = table.getValue(itemId, 8);
        this.effectType = table.getValue(itemId, 9);
        this.iconIndex = table.getValue(itemId, 11);
        this.name = table.getString(0, itemId);
    }

    public static void setTable(String fileName) {
        table = new DataTable(fileName);
    }
}
