/*
 * Names of the Remedy form fields that hold company or manufacturer values, with an exact-match
 * lookup for each group. Some constants are public and others package-private. Visibility does not
 * matter to the lookups, since every name in the private lists takes part in them.
 */
package com.selvovo.connector.bmc.remedy.rest.convert;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class RemedyRestCompanyFields {

    /* Form field names */
    public static final String LOCATION_COMPANY = "Location Company";
    public static final String SUPPORT_COMPANY = "Support Company";
    /**
     * Both this short form and SUPPORT_COMPANY are in the company list, so either name matches.
     */
    public static final String SUPPORT_COMPANY_SHORT = "ASCPY";
    public static final String OWNER_COMPANY = "Owner Support Company";
    public static final String ASSIGNEE_COMPANY = "Assignee Company";
    public static final String COMPANY = "Company";
    public static final String PROBLEM_COMPANY = "Support Company Pblm Mgr";

    /**
     * Request manager company has one name here and another on creation, and both are in the
     * company list.
     */
    public static final String REQUEST_MANAGER_COMPANY = "Company3";
    public static final String REQUEST_MANAGER_COMPANY_CREATE = "Request Manager Company";

    static final String CUSTOMER_COMPANY = "Customer Company";
    static final String ASSIGNED_SUPPORT_COMPANY = "Assigned Support Company";
    /**
     * Vendor name also counts as a company field.
     */
    public static final String VENDOR_NAME = "Vendor Name";
    public static final String VENDOR_COMPANY = "Vendor Company";

    static final String CONTACT_COMPANY = "Contact Company";
    static final String DEFAULT_COMPANY = "z1G_DefaultCompany";

    static final String CLOSURE_MANUFACTURER = "Closure Manufacturer";
    static final String MANUFACTURER = "Manufacturer";
    static final String MANUFACTURER_2 = "Manufacturer (2)";

    /**
     * Fifteen names; their order does not affect the lookup.
     */
    private static final List<String> COMPANY_FIELDS = ImmutableList.of(
            LOCATION_COMPANY,
            SUPPORT_COMPANY_SHORT,
            OWNER_COMPANY,
            ASSIGNEE_COMPANY ,
            COMPANY,
            CUSTOMER_COMPANY,
            SUPPORT_COMPANY,
            DEFAULT_COMPANY,
            CONTACT_COMPANY,
            ASSIGNED_SUPPORT_COMPANY,
            VENDOR_NAME,
            VENDOR_COMPANY ,
            PROBLEM_COMPANY,
            REQUEST_MANAGER_COMPANY,
            REQUEST_MANAGER_COMPANY_CREATE);

    private static final List<String> MANUFACTURER_FIELDS = ImmutableList.of(
            CLOSURE_MANUFACTURER,
            MANUFACTURER,
            MANUFACTURER_2);


    /**
     * Exact, case-sensitive match; manufacturer names are not treated as company fields.
     */
    public static boolean isCompanyField(String databaseName) {
        return COMPANY_FIELDS.contains(databaseName);
    }

    public static boolean isManufacturerField(String databaseName) {
        return MANUFACTURER_FIELDS.contains(databaseName);
    }

}
