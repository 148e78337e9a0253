/*
 * Loads one item's attributes from a shared DataTable. setTable must install the table before any
 * item is built, and each constructor reads its numbers from the item's row and its name from
 * string column 0.
 */
package unnamed;

public final class ItemData {
    static DataTable table;
    String name;
    int itemId;
    int kind;
    int duration;
    int power;
    int stopsWalking;
    int stopsAttack;
    int stopsAction;
    int iconSequence;
    int tickPeriod;
    int iconAnchor;

    public ItemData(int itemId) {
        this.itemId = itemId;
        // Columns 1 to 6, 8, 9 and 11 of row itemId are read here, while getString below takes the
        // column first and the row second.
        this.kind = table.getValue(itemId, 1);
        this.duration = table.getValue(itemId, 2);
        this.power = table.getValue(itemId, 3);
        this.stopsWalking = table.getValue(itemId, 4);
        this.stopsAttack = table.getValue(itemId, 5);
        this.stopsAction = table.getValue(itemId, 6);
        this.iconSequence = table.getValue(itemId, 8);
        this.tickPeriod = table.getValue(itemId, 9);
        this.iconAnchor = table.getValue(itemId, 11);
        this.name = table.getString(0, itemId);
    }

    public static void setTable(String fileName) {
        table = new DataTable(fileName);
    }
}
