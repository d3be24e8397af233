/**
 * The seven opponents, in the order of the cast in the end credits. Names are in the menu font's
 * charset, descriptions in the small font's.
 */
public final class ControlManager {
    /**
     * Indexed by SaveData.level, 0 to 6; both arrays must keep the same length and order.
     */
    public static final String[] characterNames = {"КАРЛСОН", "ПЕЧКИН", "БУБЛЬГУМ", "КЕША", "ВИННИ ПУХ", "ВОВКА", "ПЯТАЧОК"};
    /**
     * The description at each index belongs to the name at that index.
     */
    public static final String[] characterDescriptions = {
        "ЛУЧШИЙ В МИРЕ ИГРОК В БИЛЬЯРД, ТАК ОН САМ ГОВОРИТ.",
        "СТРОГИЙ ПОЧТАЛЬОН. ИГРАЕТ АККУРАТНО, НО МЕДЛЕННО.",
        "ХИТРЫЙ КОТ. ЛЮБИТ ДЛИННЫЕ УДАРЫ ЧЕРЕЗ ВЕСЬ СТОЛ.",
        "БОЛТЛИВЫЙ ПОПУГАЙ. ЦЕЛИТСЯ ЛУЧШЕ, ЧЕМ ГОВОРИТ.",
        "МЕДВЕДЬ С ОПИЛКАМИ В ГОЛОВЕ, НО С ТВЕРДОЙ РУКОЙ.",
        "ЛЕНТЯЙ ИЗ СКАЗКИ. ЗА НЕГО ИГРАЮТ ДВОЕ ИЗ ЛАРЦА.",
        "МАЛЕНЬКИЙ, НО ОЧЕНЬ МЕТКИЙ. ПОСЛЕДНИЙ СОПЕРНИК."
    };
}
