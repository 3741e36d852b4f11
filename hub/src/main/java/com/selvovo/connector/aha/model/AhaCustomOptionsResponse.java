/*
 * Reads the options array of a custom field response as a list, which is empty when the array is
 * absent.
 */
package com.selvovo.connector.aha.model;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AhaCustomOptionsResponse {

    @SerializedName("options")
    private AhaCustomOption[] options;

    public List<AhaCustomOption> getOptionsAsList() {
        return this.options == null ? Collections.emptyList() : Arrays.asList(this.options);
    }

}
