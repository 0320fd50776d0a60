package com.beldelor.utils;

public class Util {

    /**
     * part of total in whole percent, rounded down: 13 of 20 gives 65. A total of 0 gives 0.
     */
    public static Integer percentage(int part, int total) {
        if (total == 0) {
            return 0;
        }
        // Integer division rounds down: 2 of 3 gives 66.
        return part * 100 / total;
    }

    /**
     * Position and length of the podcast, both in milliseconds, as "m:ss / m:ss".
     */
    public static String getProgressFormat(int progress, int max) {
        return format(progress) + " / " + format(max);
    }

    private static String format(int millis) {
        // Rounded down to whole seconds. 61500 gives "1:01", and minutes are not capped, so
        // 3600000 gives "60:00".
        int seconds = millis / 1000;
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }
}
