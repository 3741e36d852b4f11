/*
 * Replaces character ranges of a log message with a fixed replacement string. Regions are first
 * sorted, and overlapping or touching ones are merged. They are then replaced left to right, while
 * an offset tracks how far earlier replacements have shifted the later indexes.
 */
package com.selvovo.internal.hub.logging.masking;

import com.google.common.base.Preconditions;
import com.selvovo.hub.logging.masking.MaskRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Given a list of MaskRegions and a log message, return a new log message that has the regions masked.
 *
 */
@Component
public class Masker {
    private static final String REPLACEMENT = "****";
    private final String replacement;

    public Masker() {
        this(REPLACEMENT);
    }

    public Masker(String replacement) {
        this.replacement = Preconditions.checkNotNull(replacement);
        Preconditions.checkArgument(!replacement.isEmpty());
    }

    public String mask(String message, List<MaskRegion> regions) {
        List<MaskRegion> effectiveRegions = mergeAndSort(regions);
        String result = message;
        int offset = 0;
        for (MaskRegion region : effectiveRegions) {
            // Region indexes refer to the original message, and the offset maps them into the
            // edited string. The start is inclusive and the end exclusive, as in substring.
            result = result.substring(0, region.getStartIndex() + offset) + replacement + result
                    .substring(region.getEndIndex() + offset);
            int regionSize = region.getEndIndex() - region.getStartIndex();
            int resultSizeDifference = replacement.length() - regionSize;
            // For example, "****" replacing [2,10) shrinks the text by 4, so a later region
            // [12,15) is applied at [8,11).
            offset += resultSizeDifference;
        }
        return result;
    }

    private List<MaskRegion> mergeAndSort(List<MaskRegion> regions) {
        List<MaskRegion> merged = new ArrayList<>(regions);
        Collections.sort(merged,
                Comparator.comparing(MaskRegion::getStartIndex).thenComparing(MaskRegion::getEndIndex));
        // Slot x absorbs the regions after it for as long as they overlap it. Because the list is
        // sorted by start, the first region that does not overlap ends the run, and x then moves
        // on to that region.
        for (int x = 0; x + 1 < merged.size(); x++) {
            MaskRegion effectiveRegion = merged.get(x);
            while (x + 1 < merged.size()) {
                MaskRegion nextRegion = merged.get(x + 1);
                if (hasOverlap(effectiveRegion, nextRegion)) {
                    effectiveRegion = new MaskRegion(effectiveRegion.getStartIndex(),
                            Math.max(effectiveRegion.getEndIndex(), nextRegion.getEndIndex()));
                    merged.set(x, effectiveRegion);
                    merged.remove(x + 1);
                } else {
                    break;
                }
            }
        }
        return merged;
    }

    private boolean hasOverlap(MaskRegion initialRegion, MaskRegion nextRegion) {
        // Touching regions count as overlapping, so [0,3) and [3,5) merge into [0,5).
        return initialRegion.getStartIndex() <= nextRegion.getStartIndex()
                && initialRegion.getEndIndex() >= nextRegion.getStartIndex();
    }

}
