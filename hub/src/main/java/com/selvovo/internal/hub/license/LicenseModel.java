/*
 * Configuration entity holding a license id and its encoded license text. Lombok generates a
 * constructor that rejects null for both fields, plus equality over them. The label is always the
 * fixed text License.
 */
package com.selvovo.internal.hub.license;

import com.selvovo.hub.configuration.annotations.Id;
import com.selvovo.hub.configuration.annotations.Label;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@EqualsAndHashCode
@RequiredArgsConstructor
public class LicenseModel {
    @NonNull
    private final String id;
    @NonNull
    private final String encodedLicense;

    @Id
    public String getId() {
        return id;
    }

    @Label
    public String getLabel() {
        return "License";
    }

    public @NonNull String getEncodedLicense() {
        return encodedLicense;
    }
}
