/*
 * Pairs two required polling schedules, one for change detection and one for full scans. Both are
 * null-checked at construction, fixed afterwards, and only stored and returned.
 */
package com.selvovo.hub.settings.changedetection;

import com.google.common.base.Preconditions;

public class PollingOverride {
    private final PollingConfiguration changeDetectionOverride;

    private final PollingConfiguration fullScanOverride;

    public PollingOverride(PollingConfiguration changeDetectionOverride,
            PollingConfiguration fullScanOverride) {
        super();
        this.changeDetectionOverride = Preconditions.checkNotNull(changeDetectionOverride);
        this.fullScanOverride = Preconditions.checkNotNull(fullScanOverride);
    }

    public PollingConfiguration getChangeDetectionOverride() {
        return changeDetectionOverride;
    }

    public PollingConfiguration getFullScanOverride() {
        return fullScanOverride;
    }
}
