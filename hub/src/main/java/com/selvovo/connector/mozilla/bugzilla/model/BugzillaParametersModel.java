/*
 * Gson fills this model from an installation-parameters reply, where the settings sit in a nested
 * object under the key parameters. Callers reach them through getInstallationParameters. The
 * on/off settings stay as the raw ints from the JSON. The default OS and platform getters throw
 * when their keys were absent. The attachment size getters pass null through.
 */
package com.selvovo.connector.mozilla.bugzilla.model;

import com.google.common.base.Preconditions;
import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class BugzillaParametersModel {
    public static class InstallationParameters {
        /**
         * The flag fields are plain ints, so a key missing from the JSON leaves 0. Callers get the
         * number itself, not a boolean.
         */
        @SerializedName(value = "letsubmitterchoosemilestone")
        private int canSubmitterChooseMilestone;

        public int canSubmitterChooseMilestone() {
            return canSubmitterChooseMilestone;
        }

        @SerializedName(value = "letsubmitterchoosepriority")
        private int canSubmitterChoosePriority;

        public int canSubmitterChoosePriority() {
            return canSubmitterChoosePriority;
        }

        @SerializedName(value = "defaultopsys")
        @Nullable
        private String defaultOpSys;

        /**
         * checkNotNull turns a missing defaultopsys into a NullPointerException here, so callers
         * never receive null. The same holds for getDefaultPlatform.
         */
        public String getDefaultOpSys() {
            return Preconditions.checkNotNull(defaultOpSys);
        }

        @SerializedName(value = "defaultplatform")
        @Nullable
        private String defaultPlatform;

        public String getDefaultPlatform() {
            return Preconditions.checkNotNull(defaultPlatform);
        }

        @SerializedName(value = "useclassification")
        private int isClassificationEnabled;

        public int isClassificationEnabled() {
            return isClassificationEnabled;
        }

        @SerializedName(value = "musthavemilestoneonaccept")
        private int isMilestoneRequiredForInProgressStatus;

        public int isMilestoneRequiredForInProgressStatus() {
            return isMilestoneRequiredForInProgressStatus;
        }

        @SerializedName(value = "useqacontact")
        private int isQaContactEnabled;

        public int isQaContactEnabled() {
            return isQaContactEnabled;
        }

        @SerializedName(value = "usetargetmilestone")
        private int isTargetMilestoneEnabled;

        public int isTargetMilestoneEnabled() {
            return isTargetMilestoneEnabled;
        }

        @SerializedName(value = "usestatuswhiteboard")
        private int isWhiteboardEnabled;

        public int isWhiteboardEnabled() {
            return isWhiteboardEnabled;
        }

        /**
         * Both attachment limits stay as unparsed strings and may be null. Any conversion to a
         * number, and handling of a missing value, is left to callers.
         */
        @SerializedName(value = "maxattachmentsize")
        @Nullable
        private String maxAttachmentSizeInKilobytes;

        @Nullable
        public String getMaxAttachmentSizeInKilobytes() {
            return maxAttachmentSizeInKilobytes;
        }

        @SerializedName(value = "maxlocalattachment")
        @Nullable
        private String maxLocalAttachmentSizeInMegabytes;

        @Nullable
        public String getMaxLocalAttachmentSizeInMegabytes() {
            return maxLocalAttachmentSizeInMegabytes;
        }
    }

    /**
     * This field has no SerializedName, so Gson fills it from the JSON key parameters.
     */
    @Nullable
    private InstallationParameters parameters;

    /**
     * Throws NullPointerException when the reply had no parameters object. Callers can therefore
     * rely on a non-null result.
     */
    public InstallationParameters getInstallationParameters() {
        return Preconditions.checkNotNull(parameters);
    }
}
