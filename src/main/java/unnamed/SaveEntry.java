/*
 * Data holder only; key stays null and numbers zero until assigned.
 */
package unnamed;

// 脚本变量：名称与数值
public final class SaveEntry {
    String key;
    int value;
    int progress;
}
