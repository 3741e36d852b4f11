/*
 * Supplies fixed placeholder content for a sample notification email. The model never reports
 * itself empty, and every link it returns is the inert EMPTY_LINK value. It carries two
 * placeholder errors and two placeholder integration scenarios, with an error count and a link for
 * each scenario. Only the application URL given to the constructor varies between instances. The
 * scenarios are built once when the class loads and are reused as the keys of both per-scenario
 * maps.
 */
package com.selvovo.internal.hub.notification.mail;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.integration.IntegrationScenario;

import java.util.List;
import java.util.Map;

/**
 * Everything has some sort of hard link. All links on the sample email should be inactive. The model should then be used to generate the template
 * 
 * 
 */
public class SampleNotificationMessageModel implements NotificationMessageModel {

    /**
     * Returned for every link so that clicking anything in the sample does nothing.
     */
    private static final String EMPTY_LINK = "javascript:void(0)";
    /**
     * Created during class initialization; the same two instances key both maps below.
     */
    private static final IntegrationScenario SCENARIO_ONE = createScenario();
    private static final IntegrationScenario SCENARIO_TWO = createScenario();

    private final String tasktopUrl;

    /**
     * 
     * @param applicationUrl
     *            the ApplicationUrl must be not null
     */
    SampleNotificationMessageModel(String applicationUrl) {
        // A null URL fails here with NullPointerException, because the URL is the only value the
        // sample shows verbatim.
        Preconditions.checkNotNull(applicationUrl);
        tasktopUrl = applicationUrl;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public String tasktopUrl() {
        return tasktopUrl;
    }

    @Override
    public String tasktopUrlLink() {
        return EMPTY_LINK;
    }

    @Override
    public String issuesLink() {
        return EMPTY_LINK;
    }

    @Override
    public String activityErrorsLink() {
        return EMPTY_LINK;
    }

    @Override
    public List<ApplicationError> errors() {
        // Each call builds a new two-element immutable list.
        return createErrorsForSampleEmail();
    }

    @Override
    public Map<IntegrationScenario, Integer> activityErrorsCountByIntegrationScenario() {
        // Sample counts: the first scenario shows 1 error and the second shows 25.
        return ImmutableMap.of(SCENARIO_ONE, Integer.valueOf(1), SCENARIO_TWO, Integer.valueOf(25));
    }

    @Override
    public Map<IntegrationScenario, String> activityErrorsFilteredLinksPerIntegrationScenario() {
        return ImmutableMap.of(SCENARIO_ONE, EMPTY_LINK, SCENARIO_TWO, EMPTY_LINK);
    }

    private List<ApplicationError> createErrorsForSampleEmail() {
        return ImmutableList.of(createError(), createError());
    }

    private ApplicationError createError() {
        // Each error carries the builder's default error type and no other set fields.
        return ApplicationError.builderWithDefaultErrorType().create();
    }

    private static IntegrationScenario createScenario() {
        return IntegrationScenario.builder().name("[insert integration name]").create();
    }

}
