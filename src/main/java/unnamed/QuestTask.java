/*
 * Tracks accepted quests and grants their rewards, using a shared quest DataTable and a list of at
 * most four accepted quest indices. Each quest's state is a game variable named "M" plus its
 * index. accept sets it to 1, complete sets it to 0 or 3 and then grants the reward, and
 * firstPending treats 3 as done. An instance only carries one row's reward values while rewards
 * are given or described.
 */
package unnamed;

import java.util.Vector;

public final class QuestTask {
    static DataTable questTable;
    static Vector tasks;
    int gold;
    int exp;
    int skillPoints;
    String itemRewards;

    static {
        tasks = new Vector();
    }

    /**
     * Gold, experience and skill points come from columns 8 to 10 of the quest row, and the item
     * list from string column 2.
     */
    private QuestTask(int questIndex) {
        this.gold = questTable.getValue(questIndex, 8);
        this.exp = questTable.getValue(questIndex, 9);
        this.skillPoints = questTable.getValue(questIndex, 10);
        this.itemRewards = questTable.getString(2, questIndex);
    }

    public static void accept(int questIndex) {
        // With four quests already held, a new one is refused with a tip and nothing else changes.
        if (tasks.size() >= 4) {
            GameScreen.showTip("\u4efb\u52a1\u5df2\u6ee1\uff01");
            return;
        }
        String questName = questTable.getString(0, questIndex);
        GameScreen.showMessage("\u63a5\u53d7\u4efb\u52a1[" + questName + "]");
        GameScreen.setVariableValue("M" + questIndex, 1);
        // Each entry is a one-element int array holding the quest index, and accepting the same
        // index again is not checked.
        int[] addedTask = {questIndex};
        tasks.addElement(addedTask);
        GameScreen.showTip("\u63a5\u53d7\u65b0\u4efb\u52a1\uff01");
    }

    public static void complete(int questIndex) {
        // Every entry that matches is handled, so a quest accepted twice is rewarded twice, and i
        // steps back after each removal. Type 2 quests (column 6) return to status 0, and all
        // others go to 3.
        for (int i = 0; i < tasks.size(); ++i) {
            int[] task = (int[])tasks.elementAt(i);
            if (task[0] != questIndex) continue;
            int questType = questTable.getValue(questIndex, 6);
            if (questType == 2) {
                GameScreen.setVariableValue("M" + questIndex, 0);
            } else {
                GameScreen.setVariableValue("M" + questIndex, 3);
            }
            QuestTask.giveRewards(questIndex);
            tasks.removeElementAt(i--);
        }
    }

    /**
     * Builds the reward text for the dialog with "|" before each part, so the result is either
     * empty or starts with "|".
     */
    private static String describeRewards(int questIndex) {
        QuestTask task = new QuestTask(questIndex);
        String rewardLine = "";
        if (task.gold > 0) {
            rewardLine = rewardLine + "|\u91d1\u94b1:" + task.gold;
        }
        if (task.exp > 0) {
            rewardLine = rewardLine + "|\u7ecf\u9a8c\u503c:" + task.exp;
        }
        if (task.skillPoints > 0) {
            rewardLine = rewardLine + "|\u83b7\u5f97\u6280\u80fd\u70b9:" + task.skillPoints;
        }
        // Entries are cut at '+', and each entry's id and amount at ','; for example, "5,2+7,1"
        // gives two of item 5 and one of item 7. A string of length 0 or 1 means no items.
        if (task.itemRewards.length() > 1) {
            String[] entries = GameScreen.wrapText(task.itemRewards, 9999, '+');
            for (int i = 0; i < entries.length; ++i) {
                String[] itemPart = GameScreen.wrapText(entries[i], 9999, ',');
                int itemId = GameScreen.parseCode(itemPart[0]);
                int amount = GameScreen.parseCode(itemPart[1]);
                String itemName = ItemData2.itemFile.getString(0, itemId);
                rewardLine = rewardLine + "|" + itemName + amount + "\u4e2a";
            }
        }
        return rewardLine;
    }

    /**
     * Adds gold to GameScreen.gold, experience to the first hero, skill points to bonusPoints and
     * each listed item through addItems, announcing each one. It then queues a dialog with the
     * same rewards as text, which pauses the world until it is closed.
     */
    private static void giveRewards(int questIndex) {
        QuestTask task = new QuestTask(questIndex);
        GameScreen.drawTextLine("\u83b7\u5f97\u4efb\u52a1\u5956\u52b1!", 16711935);
        GameScreen.showTip("\u83b7\u5f97\u4efb\u52a1\u5956\u52b1!");
        if (task.gold > 0) {
            GameScreen.gold += task.gold;
            GameScreen.drawTextLine("\u83b7\u5f97\u91d1\u94b1 " + task.gold, 16776960);
        }
        if (task.exp > 0) {
            GameScreen.heroes[0].exp += task.exp;
            GameScreen.drawTextLine("\u83b7\u5f97\u7ecf\u9a8c " + task.exp, 16773120);
        }
        if (task.skillPoints > 0) {
            GameScreen.bonusPoints += task.skillPoints;
            GameScreen.drawTextLine("\u83b7\u5f97\u6280\u80fd\u70b9 " + task.skillPoints, 4095);
        }
        if (task.itemRewards.length() > 1) {
            String[] entries = GameScreen.wrapText(task.itemRewards, 9999, '+');
            for (int i = 0; i < entries.length; ++i) {
                String[] itemPart = GameScreen.wrapText(entries[i], 9999, ',');
                int itemId = GameScreen.parseCode(itemPart[0]);
                int amount = GameScreen.parseCode(itemPart[1]);
                GameScreen.addItems(itemId, amount);
            }
            GameScreen.showMessage("\u83b7\u5f97\u9053\u5177\u5956\u52b1!");
        }
        DialogManager.showDialog(QuestTask.describeRewards(questIndex), "\u5f97\u5230\u4efb\u52a1\u5956\u52b1");
    }

    private static int getStatus(int questIndex) {
        return GameScreen.getVariable("M" + questIndex);
    }

    public static void setStatus(int questIndex, int status) {
        GameScreen.setVariableValue("M" + questIndex, status);
    }

    /**
     * Scans every row and keeps the indices whose column 1 equals questType. The Vector gathers
     * them first because the count is unknown until the scan ends, and an unmatched type gives an
     * empty array.
     */
    public static int[] findByType(int questType) {
        Vector matches = new Vector();
        for (int i = 0; i < questTable.rowCount; ++i) {
            if (questTable.getValue(i, 1) != questType) continue;
            matches.addElement(new int[]{i});
        }
        int[] result = new int[matches.size()];
        for (int i = 0; i < result.length; ++i) {
            result[i] = ((int[])matches.elementAt(i))[0];
        }
        return result;
    }

    /**
     * Returns the first listed quest whose status is not 3, or -1 for a null or empty array or
     * when every quest is at 3.
     */
    public static int firstPending(int[] questIds) {
        if (questIds == null) {
            return -1;
        }
        for (int i = 0; i < questIds.length; ++i) {
            int questIndex = questIds[i];
            if (QuestTask.getStatus(questIndex) == 3) continue;
            return questIndex;
        }
        return -1;
    }
}
