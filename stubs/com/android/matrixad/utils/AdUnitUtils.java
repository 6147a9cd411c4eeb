// Stand-in for the matrixad ad SDK's ad unit parser (com.android.matrixad).
package com.android.matrixad.utils;

import java.util.ArrayList;
import java.util.List;

public class AdUnitUtils {
    /**
     * Splits comma separated ad unit ids, e.g. "unit_a, unit_b" gives [unit_a, unit_b].
     */
    public static List<String> parse(String text) {
        List<String> units = new ArrayList<>();
        for (String unit : text.split(",")) {
            if (!unit.trim().isEmpty()) {
                units.add(unit.trim());
            }
        }
        return units;
    }
}
