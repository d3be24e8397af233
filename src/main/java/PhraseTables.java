/**
 * The game's texts. menuItems are in the menu font's charset, and the index is the action code
 * that runMenu returns.
 */
public final class PhraseTables {
    public static final String[] menuItems = {"ПРОДОЛЖИТЬ", "НОВАЯ ИГРА", "РЕКОРДЫ", "НАСТРОЙКИ", "ПОМОЩЬ", "ОБ ИГРЕ"};
}
