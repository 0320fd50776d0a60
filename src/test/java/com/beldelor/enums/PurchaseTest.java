/*
 * Checks that Purchase.get finds each constant by its purchase name, gives null for an unknown
 * name, and maps each chapter id from 0 to 21 to its product or to null.
 */
package com.beldelor.enums;

import static com.beldelor.enums.Purchase.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class PurchaseTest {

    @Test
    public void getByNameAndByChapterId() {
        for (Purchase p : values())
            assertSame(p, get(p.getPurchase()));
        assertNull(get("PMP_UNKNOWN"));

        Purchase k = PMP_KNOWLEDGE_AREA_QUESTIONS;
        // Indexed by chapter id: ids 1 to 11 and 16 to 18 share one product, 12 to 15 are the four
        // practice tests, 19 and 20 each have their own, and 0 and 21 give null.
        Purchase[] byChapter = {null, k, k, k, k, k, k, k, k, k, k, k, PMP_PRACTICE_TEST_1, PMP_PRACTICE_TEST_2,
                PMP_PRACTICE_TEST_3, PMP_PRACTICE_TEST_4, k, k, k, PMP_MATHEMATICS, PMP_PMI_QUESTIONS, null};
        for (int id = 0; id < byChapter.length; id++)
            assertSame("chapter " + id, byChapter[id], get(Integer.valueOf(id)));
    }
}
