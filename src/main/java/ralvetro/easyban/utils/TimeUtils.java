package ralvetro.easyban.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Утилиты для работы со временем
 * 
 * Разбирает длительности вида 1d12h, форматирует длительности
 * и даты для сообщений.
 */
public final class TimeUtils {
    
    // A group is a number of up to nine digits and one unit, so a group cannot overflow a long.
    private static final Pattern TIME_GROUP = Pattern.compile("(\\d{1,9})([smhd])");
    
    private TimeUtils() {
    }
    
    /**
     * Текущее время в секундах с начала эпохи
     * 
     * @return Текущее время в секундах
     */
    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000L;
    }
    
    /**
     * Разбирает длительность из групп "число + единица" (s, m, h, d)
     * 
     * Например: 30m, 12h, 1d12h. Значения групп складываются.
     * 
     * @param time Текст длительности
     * @return Длительность в секундах, -1 если текст не является длительностью
     */
    public static long parseTime(String time) {
        Matcher matcher = TIME_GROUP.matcher(time.toLowerCase());
        long total = 0;
        int end = 0;
        while (matcher.find()) {
            // Groups must follow each other with nothing between them.
            if (matcher.start() != end) {
                return -1;
            }
            total += Long.parseLong(matcher.group(1)) * unitSeconds(matcher.group(2).charAt(0));
            end = matcher.end();
        }
        return end == time.length() && end > 0 ? total : -1;
    }
    
    private static long unitSeconds(char unit) {
        switch (unit) {
            case 'd':
                return 86400;
            case 'h':
                return 3600;
            case 'm':
                return 60;
            default:
                return 1;
        }
    }
    
    /**
     * Форматирует длительность коротко по-русски, например "1д 12ч"
     * 
     * @param seconds Длительность в секундах
     * @return Отформатированная длительность
     */
    public static String formatTime(long seconds) {
        long[] amounts = {seconds / 86400, seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60};
        String[] units = {"д", "ч", "м", "с"};
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < amounts.length; i++) {
            if (amounts[i] > 0) {
                result.append(result.length() > 0 ? " " : "").append(amounts[i]).append(units[i]);
            }
        }
        return result.length() > 0 ? result.toString() : "0с";
    }
    
    /**
     * Форматирует дату и время как dd.MM.yyyy HH:mm
     * 
     * @param millis Время в миллисекундах с начала эпохи
     * @return Отформатированная дата
     */
    public static String formatDate(long millis) {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date(millis));
    }
}
