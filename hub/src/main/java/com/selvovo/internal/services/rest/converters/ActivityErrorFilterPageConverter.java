/*
 * Converts a page of ActivityErrorFilter items into a RestActivityErrorFilterPage. Total and
 * offset are copied unchanged, and each item is converted through ActivityErrorFilterConverter.
 */
package com.selvovo.internal.services.rest.converters;

import com.google.common.base.Preconditions;
import com.selvovo.hub.activity.ActivityErrorFilter;
import com.selvovo.hub.model.Page;
import com.selvovo.services.rest.model.RestActivityErrorFilter;
import com.selvovo.services.rest.model.RestActivityErrorFilterPage;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ActivityErrorFilterPageConverter {

    private final ActivityErrorFilterConverter activityErrorFilterConverter;

    @Inject
    ActivityErrorFilterPageConverter(ActivityErrorFilterConverter activityErrorFilterConverter) {
        this.activityErrorFilterConverter = Preconditions.checkNotNull(activityErrorFilterConverter);
    }

    public RestActivityErrorFilterPage toRest(Page<ActivityErrorFilter> page) {
        return new RestActivityErrorFilterPage(page.getTotal(), page.getOffset(),
            convertFilters(page.getItems()));
    }

    private List<RestActivityErrorFilter> convertFilters(List<ActivityErrorFilter> filters) {
        // Keeps the page's item order; an empty item list gives an empty list. An exception while
        // converting any single item aborts the whole page conversion.
        return filters.stream()
            .map(activityErrorFilterConverter::toRest)
            .collect(Collectors.toList());
    }
}
