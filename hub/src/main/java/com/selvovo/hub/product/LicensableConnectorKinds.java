/*
 * Enumerates the connector kinds that can be licensed. Each pairs a kind id string with a display
 * name, an immutable list of feature groups bundled with the connector, and custom and restricted
 * flags. Constants use one of four shorthand constructors, all delegating to the five-argument one
 * with defaults of no features and both flags false. toKind maps a stored id back to its constant
 * by a linear scan, and ProductEditions.ALL feeds every constant into its repository collection
 * types.
 */
package com.selvovo.hub.product;

import static com.google.common.base.Preconditions.checkArgument;
import static java.util.Arrays.stream;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.license.LicensedFeatureGroup;

import java.util.List;
import java.util.Optional;

public enum LicensableConnectorKinds {
    AHA("com.selvovo.connector.aha", "Aha!"),
    APPTIO_TARGETPROCESS("com.selvovo.connector.taucraft.targetprocess", "Apptio TargetProcess"),
    ARAS_INNOVATOR("com.selvovo.connector.aras.innovator", "Aras Innovator"),
    ASANA("com.selvovo.connector.asana", "Asana"),
    ATLASSIAN_JIRA("com.selvovo.connector.atlassian.jira", "Atlassian Jira"),
    ATLASSIAN_JIRA_ALIGN("com.selvovo.connector.atlassian.jiraalign", "Atlassian Jira Align"),
    BLUEPRINT("com.selvovo.connector.blueprint", "Blueprint"),
    BMC_REMEDY("com.selvovo.connector.bmc.remedy", "BMC Remedy"),
    /**
     * A lone boolean selects the custom constructor: isCustom is true and isRestricted false, as
     * for BMW_FUNDUS and MONGODB.
     */
    BMW_FDM_PDMCAE("com.selvovo.connector.bmw.fdmpdmcae", "BMW FDM-PDMCAE", true),
    BMW_FUNDUS("com.selvovo.connector.bmw.fundus", "BMW FUNDUS", true),
    /**
     * Constant names and kind ids need not match, as here, so lookups by id must use toKind rather
     * than valueOf.
     */
    CA_AGILE("com.selvovo.connector.rally", "Broadcom Rally"),
    CA_PPM("com.selvovo.connector.ca.ppm", "Broadcom Clarity"),
    /**
     * With two booleans the first is isCustom and the second isRestricted, so this constant is
     * restricted but not custom; it is the only restricted constant.
     */
    CHERWELL_SERVICEMANAGEMENT("com.selvovo.connector.cherwell.servicemanagement", "Cherwell Service Management", false,
            true),
    /**
     * Passing a feature group selects the varargs constructor, so GIT bundles SCM_ADDON; reading
     * that field here initializes ProductAddons during enum initialization.
     */
    GIT("com.selvovo.connector.git", "Git", ProductAddons.SCM_ADDON),
    GITHUB_ISSUES("com.selvovo.connector.github.issues", "GitHub Issues"),
    GITLAB_ISSUES("com.selvovo.connector.gitlab.issues", "GitLab Issues"),
    GUROCK_TESTRAIL("com.selvovo.connector.gurock.testrail", "TestRail"),
    IBM_CLEARQUEST("com.selvovo.connector.ibm.clearquest", "IBM Rational ClearQuest"),
    IBM_DOORS("com.selvovo.connector.ibm.doors", "IBM Engineering Requirements Management DOORS Family"),
    IBM_DNG("com.selvovo.connector.ibm.rrc", "IBM Engineering Requirements Management DOORS Next"),
    IBM_RTC("com.selvovo.connector.ibm.rtc", "IBM Engineering Workflow Management"),
    INTLAND_CODEBEAMER("com.selvovo.connector.intland.codebeamer", "codebeamer"), 
    INTLAND_CODEBEAMER_STARC("com.selvovo.connector.intland.codebeamerstarc", "Mercedes-Benz Defect and Test Management for EE"), 
    IRISE("com.selvovo.connector.irise", "iRise"),
    JAMA("com.selvovo.connector.jama", "Jama Connect"),
    MICROFOCUS_PPM("com.selvovo.connector.hp.ppm", "Micro Focus PPM"),
    MICROFOCUS_ALM("com.selvovo.connector.hp.alm", "Micro Focus ALM/Quality Center"),
    MICROFOCUS_ALM_OCTANE("com.selvovo.connector.hp.nga", "Micro Focus ALM Octane"),
    MICROFOCUS_DIMENSIONSRM("com.selvovo.connector.serena.dimensionsrm", "Micro Focus Dimensions RM"),
    MICROSOFT_PROJECTSERVER("com.selvovo.connector.microsoft.projectserver", "Microsoft Project Server"),
    MICROSOFT_SHAREPOINT("com.selvovo.connector.microsoft.sharepoint", "Microsoft SharePoint"),
    MICROSOFT_TFS("com.selvovo.connector.microsoft.tfs", "Microsoft Azure DevOps Server (TFS)"),
    MONGODB("com.selvovo.connector.mongodb", "MongoDB", true),
    MOZILLA_BUGZILLA("com.selvovo.connector.mozilla.bugzilla", "Mozilla Bugzilla"),
    PIVOTAL_TRACKER("com.selvovo.connector.pivotal.tracker", "Pivotal Tracker"),
    PLANVIEW_ADAPTIVEWORK("com.selvovo.connector.clarizen", "Planview AdaptiveWork"),
    PLANVIEW_AGILEPLACE("com.selvovo.connector.leankit", "Planview AgilePlace"),
    /**
     * Like GIT this bundles an add-on, here WORKITEM_TREATMENT_FOR_CONTAINERS.
     */
    PLANVIEW_PORTFOLIOS("com.selvovo.connector.planview", "Planview Portfolios", ProductAddons.WORKITEM_TREATMENT_FOR_CONTAINERS),
    PLANVIEW_PPM_PRO("com.selvovo.connector.planview.ppmpro", "Planview PPM Pro"),
    POLARION_ALM("com.selvovo.connector.polarion.alm", "Polarion ALM"),
    PTC_INTEGRITY("com.selvovo.connector.ptc.integrity", "PTC Integrity Lifecycle Manager"),
    PTC_WINDCHILL("com.selvovo.connector.ptc.windchill", "PTC Windchill"),
    QA_SYMPHONY("com.selvovo.connector.qasymphony.qtestmanager", "Tricentis qTest"),
    REDMINE("com.selvovo.connector.redmine", "Redmine"),
    SALESFORCE("com.selvovo.connector.salesforce", "Salesforce"),
    SOLUTIONS_BUSINESSMANAGER("com.selvovo.connector.serena.businessmanager", "Micro Focus Solutions Business Manager"),
    SERVICENOW_SERVICEDESK("com.selvovo.connector.servicenow.servicedesk", "ServiceNow"),
    SMARTBEAR_QACOMPLETE("com.selvovo.connector.smartbear.qacomplete", "SmartBear QAComplete"),
    SPARXSYSTEMS_PROCLOUDSERVER("com.selvovo.connector.sparxsystems.procloudserver", "Sparx Systems Pro Cloud Server"),
    TASKTOP_SQL("com.selvovo.connector.tasktop.sql", "Tasktop SQL"),
    THOUGHTWORKS_MINGLE("com.selvovo.connector.thoughtworks.mingle", "ThoughtWorks Mingle"),
    TRELLO("com.selvovo.connector.trello", "Trello"),
    TRICENTIS_TOSCA("com.selvovo.connector.tricentis.tosca", "Tricentis Tosca"),
    UIPATH_TESTMANAGER("com.selvovo.connector.uipath", "UiPath Test Manager"),
    VERSIONONE("com.selvovo.connector.versionone", "Digital.ai Agility"),
    WHITEHAT_SENTINEL("com.selvovo.connector.whitehat.sentinel", "WhiteHat Sentinel"),
    XEBIALABS_RELEASE("com.selvovo.connector.xebialabs.xlrelease", "Digital.ai Release"),
    ZENDESK("com.selvovo.connector.zendesk", "Zendesk");

    private final String kind;
    private final String displayName;
    /**
     * Always an ImmutableList, so callers of getIncludedFeatures cannot change a constant's
     * bundled groups; it is empty unless a group is passed to the constructor.
     */
    private final List<LicensedFeatureGroup> includedFeatures;
    private final boolean isCustom;
    private final boolean isRestricted;

    /**
     * Looks up by the kind string, not the enum name; for example "com.selvovo.connector.rally"
     * returns CA_AGILE.
     */
    public static LicensableConnectorKinds toKind(final String connectorKind) {
        // Scans values() in declaration order and keeps the first match; a null argument matches
        // nothing, since kind().equals(null) is false.
        Optional<LicensableConnectorKinds> kind = stream(values()).filter(c -> c.kind().equals(connectorKind))
                .findFirst();
        // No match throws IllegalArgumentException, for example with the message Unknown connector
        // kind "com.selvovo.connector.foo" for an id not listed above.
        checkArgument(kind.isPresent(), "Unknown connector kind \"%s\"", connectorKind);
        return kind.get();
    }

    /**
     * Default for most constants: no bundled features, neither custom nor restricted.
     */
    LicensableConnectorKinds(String kind, String name) {
        this(kind, name, ImmutableList.of(), false, false);
    }

    /**
     * ImmutableList.copyOf copies the varargs array, so later changes to it cannot reach the
     * constant, and it throws NullPointerException if any passed group is null.
     */
    LicensableConnectorKinds(String kind, String name, LicensedFeatureGroup... includedFeatures) {
        this(kind, name, ImmutableList.copyOf(includedFeatures), false, false);
    }

    LicensableConnectorKinds(String kind, String name, boolean custom) {
        this(kind, name, ImmutableList.of(), custom, false);
    }

    LicensableConnectorKinds(String kind, String name, boolean custom, boolean isRestricted) {
        this(kind, name, ImmutableList.of(), custom, isRestricted);
    }

    /**
     * Stores the list as given, so callers must pass an immutable list to keep constants
     * unchangeable; each shorthand constructor does.
     */
    LicensableConnectorKinds(String kind, String name, List<LicensedFeatureGroup> includedFeatures, boolean isCustom,
            boolean isRestricted) {
        this.kind = kind;
        this.displayName = name;
        this.includedFeatures = includedFeatures;
        this.isCustom = isCustom;
        this.isRestricted = isRestricted;
    }

    public String kind() {
        return kind;
    }

    public String displayName() {
        return displayName;
    }

    public List<LicensedFeatureGroup> getIncludedFeatures() {
        return includedFeatures;
    }

    /**
     * True for BMW_FDM_PDMCAE, BMW_FUNDUS and MONGODB, the constants built with a single true
     * flag.
     */
    public boolean isCustom() {
        return isCustom;
    }

    /**
     * True only for CHERWELL_SERVICEMANAGEMENT.
     */
    public boolean isRestricted() {
        return isRestricted;
    }
}
