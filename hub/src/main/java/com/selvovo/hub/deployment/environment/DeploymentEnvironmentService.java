package com.selvovo.hub.deployment.environment;

/**
 * Represents our current deployment environment (hosted vs. on premise) and also supports false overrides for testing.
 */
public interface DeploymentEnvironmentService {

    enum DeploymentEnvironment {
        /**
         * Each constant is (isDevelopment, isHosted), so HOSTED_DEVELOPMENT is both development
         * and hosted, and ON_PREMISE is neither.
         */
        HOSTED(false, true), HOSTED_DEVELOPMENT(true, true), ON_PREMISE_DEVELOPMENT(true, false), ON_PREMISE(false,
                false);

        private final boolean isDevelopment;
        private final boolean isHosted;

        /**
         * The two flags are fixed per constant, so code should test isHosted or isDevelopment
         * rather than compare against particular constants.
         */
        private DeploymentEnvironment(boolean isDevelopment, boolean isHosted) {
            this.isDevelopment = isDevelopment;
            this.isHosted = isHosted;
        }

        public boolean isDevelopment() {
            return isDevelopment;
        }

        /**
         * True if this is a hosted environment, False on-premise.
         */
        public boolean isHosted() {
            return isHosted;
        }
    }

    /**
     * @return the environment we are currently running in.
     */
    public DeploymentEnvironment get();

    /**
     * Override the returned environment (may only be called once)
     * 
     * @param deploymentEnvironment
     */
    public void override(DeploymentEnvironment deploymentEnvironment);

    /**
     * Clear any current override
     */
    public void clearOverride();

    /**
     * True only while an override is in place; after clearOverride this returns false and get
     * falls back to the startup setting.
     */
    public boolean isOverridden();
}
