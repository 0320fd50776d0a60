/*
 * Lists purchasable product codes, each carrying a string equal to its constant name, and maps
 * either that string or an integer chapter id back to a constant. Both static lookups return null
 * for an unmatched input instead of throwing.
 */
package com.beldelor.enums;

public enum Purchase {

    PMP_KNOWLEDGE_AREA_QUESTIONS("PMP_KNOWLEDGE_AREA_QUESTIONS"),
    PMP_PRACTICE_TEST_1("PMP_PRACTICE_TEST_1"),
    PMP_PRACTICE_TEST_2("PMP_PRACTICE_TEST_2"),
    PMP_PRACTICE_TEST_3("PMP_PRACTICE_TEST_3"),
    PMP_PRACTICE_TEST_4("PMP_PRACTICE_TEST_4"),
    PMP_MATHEMATICS("PMP_MATHEMATICS"),
    PMP_PMI_QUESTIONS("PMP_PMI_QUESTIONS"),
    PMP_SLIDES("PMP_SLIDES"),
    PMP_VIDEOS("PMP_VIDEOS"),
    PMP_MENTORING("PMP_MENTORING"),
    PMP_PODCASTS("PMP_PODCASTS"),
    PMP_TESTS("PMP_TESTS"),
    PMP_BOOTCAMP("PMP_BOOTCAMP");

    /**
     * Always equals name() for every constant listed above.
     */
    private String purchase;

    private Purchase(String purchase) {
        this.purchase = purchase;
    }

    public String getPurchase() {
        return purchase;
    }

    /**
     * Exact, case-sensitive match covering all 13 constants; returns null for an unknown string
     * where valueOf would throw, but a null argument throws NullPointerException from the switch.
     */
    public static Purchase get(String some) {
        switch (some) {
            case "PMP_SLIDES":
                return Purchase.PMP_SLIDES;
            case "PMP_VIDEOS":
                return Purchase.PMP_VIDEOS;
            case "PMP_TESTS":
                return Purchase.PMP_TESTS;
            case "PMP_KNOWLEDGE_AREA_QUESTIONS":
                return Purchase.PMP_KNOWLEDGE_AREA_QUESTIONS;
            case "PMP_PODCASTS":
                return Purchase.PMP_PODCASTS;
            case "PMP_PRACTICE_TEST_1":
                return Purchase.PMP_PRACTICE_TEST_1;
            case "PMP_PRACTICE_TEST_2":
                return Purchase.PMP_PRACTICE_TEST_2;
            case "PMP_PRACTICE_TEST_3":
                return Purchase.PMP_PRACTICE_TEST_3;
            case "PMP_PRACTICE_TEST_4":
                return Purchase.PMP_PRACTICE_TEST_4;
            case "PMP_MATHEMATICS":
                return Purchase.PMP_MATHEMATICS;
            case "PMP_PMI_QUESTIONS":
                return Purchase.PMP_PMI_QUESTIONS;
            case "PMP_BOOTCAMP":
                return Purchase.PMP_BOOTCAMP;
            case "PMP_MENTORING":
                return Purchase.PMP_MENTORING;
        }
        return null;
    }

    /**
     * Switching on the boxed id unboxes it, so null throws NullPointerException. Ids 1 to 11 and
     * 16 to 18, the same keys UserProgressDTO counts as chapter tests, map to the knowledge-area
     * product; ids outside 1 to 20 return null. No id maps to slides, videos, podcasts, tests,
     * mentoring or bootcamp.
     */
    public static Purchase get(Integer chapterId) {
        switch(chapterId) {
            case 1:
                return Purchase.PMP_KNOWLEDGE_AREA_QUESTIONS;
            case 2:
                return Purchase.PMP_KNOWLEDGE_AREA_QUESTIONS;
            case 3:
                return Purchase.PMP_KNOWLEDGE_AREA_QUESTIONS;
            case 4:
                return Purchase.PMP_KNOWLEDGE_AREA_QUESTIONS;
            case 5:
                return Purchase.PMP_KNOWLEDGE_AREA_QUESTIONS;
            case 6:
                return Purchase.PMP_KNOWLEDGE_AREA_QUESTIONS;
            case 7:
                return Purchase.PMP_KNOWLEDGE_AREA_QUESTIONS;
            case 8:
                return Purchase.PMP_KNOWLEDGE_AREA_QUESTIONS;
            case 9:
                return Purchase.PMP_KNOWLEDGE_AREA_QUESTIONS;
            case 10:
                return Purchase.PMP_KNOWLEDGE_AREA_QUESTIONS;
            case 11:
                return Purchase.PMP_KNOWLEDGE_AREA_QUESTIONS;
            // Ids 12 to 15 map in order to practice tests 1 to 4; e.g. 13 returns
            // PMP_PRACTICE_TEST_2.
            case 12:
                return Purchase.PMP_PRACTICE_TEST_1;
            case 13:
                return Purchase.PMP_PRACTICE_TEST_2;
            case 14:
                return Purchase.PMP_PRACTICE_TEST_3;
            case 15:
                return Purchase.PMP_PRACTICE_TEST_4;
            case 16:
                return Purchase.PMP_KNOWLEDGE_AREA_QUESTIONS;
            case 17:
                return Purchase.PMP_KNOWLEDGE_AREA_QUESTIONS;
            case 18:
                return Purchase.PMP_KNOWLEDGE_AREA_QUESTIONS;
            case 19:
                // 19 and 20 each map to their own product.
                return Purchase.PMP_MATHEMATICS;
            case 20:
                return Purchase.PMP_PMI_QUESTIONS;
        }
        return null;
    }

}
