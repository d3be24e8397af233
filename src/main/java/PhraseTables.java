/**
 * The game's texts. menuItems are in the menu font's charset, and the index is the action code
 * that runMenu returns.
 */
public final class PhraseTables {
    /**
     * The order is the action code; code 0 makes SaveData.play continue the saved match.
     */
    public static final String[] menuItems = {"ПРОДОЛЖИТЬ", "НОВАЯ ИГРА", "РЕКОРДЫ", "НАСТРОЙКИ", "ПОМОЩЬ", "ОБ ИГРЕ"};
    /**
     * The opponent's remarks, in the small font's charset: when it pots, when the player fouls,
     * when it wins a partiya and when it loses one.
     */
    public static final String[][] remarks = {
        {"ВОТ ТАК НАДО!", "И ЭТОТ В ЛУЗЕ.", "УЧИСЬ, ПОКА Я ЖИВ!"},
        {"ОЙ, НЕ ТОТ ШАР!", "СПАСИБО ЗА ПОДАРОК.", "ТЕПЕРЬ МОЙ ХОД."},
        {"ЭТА ПАРТИЯ МОЯ!", "НЕ ГРУСТИ, ЕЩЕ СЫГРАЕМ."},
        {"ТЕБЕ ПРОСТО ПОВЕЗЛО.", "НИЧЕГО, ОТЫГРАЮСЬ!"}
    };
}
