/*
 * Holds a static map from integer key to SKU string, filled once by the static block when the
 * class is first loaded.
 */
package com.beldelor.enums;

import java.util.HashMap;
import java.util.Map;

public class Skus {

    public static Map<Integer, String> skus;

    static {
        skus = new HashMap<Integer, String>();
        skus.put(25, "0025_pmp_uqbr_033021_v1");
        skus.put(100, "0100_pmp_qazv_021120_v1");
        skus.put(120,"0120_pmp_wncy_121820_v1");
        skus.put(320, "0320_pmp_qnsy_121820_v1");
    }

}
