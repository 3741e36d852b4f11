/*
 * Describes a task reference: a target type code, reference name, target ID and description, bound
 * from pm-namespace elements and compared by value.
 */
package com.selvovo.connector.hp.ppm.model;

import java.util.Objects;

import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.Nullable;

public class HpPpmTaskReference {

    @XmlElement(name = "targetTypeCode", namespace = "http://mercury.com/ppm/pm/1.0")
    private int targetTypeCode;

    @XmlElement(name = "referenceName", namespace = "http://mercury.com/ppm/pm/1.0")
    private String referenceName;

    @XmlElement(name = "targetId", namespace = "http://mercury.com/ppm/pm/1.0")
    private Long targetId;

    @XmlElement(name = "refDescirption", namespace = "http://mercury.com/ppm/pm/1.0")
    private String description;

    public HpPpmTaskReference() {

    }

    public int getTargetTypeCode() {
        return targetTypeCode;
    }

    public String getReferenceName() {
        return referenceName;
    }

    public Long getTargetId() {
        return targetId;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Equal only to another instance of exactly the same class whose four fields all match, with
     * nulls matching nulls.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null) {
            return false;
        } else if (getClass() != obj.getClass()) {
            return false;
        } else {
            final HpPpmTaskReference referenceToCompare = (HpPpmTaskReference) obj;
            return Objects.equals(this.targetTypeCode, referenceToCompare.targetTypeCode)
                    && Objects.equals(this.referenceName, referenceToCompare.referenceName)
                    && Objects.equals(this.description, referenceToCompare.description)
                    && Objects.equals(this.targetId, referenceToCompare.targetId);
        }
    }

    /**
     * Hashes the type code, description and target ID but not the name; equal objects still hash
     * alike, as equals checks all three of those too.
     */
    @Override
    public int hashCode() {
        return Objects.hash(targetTypeCode, description, targetId);
    }

    /**
     * Package-private and leaves targetId null, so it equals an unmarshalled instance only when
     * that instance has no target ID either.
     */
    HpPpmTaskReference(int targetTypeCode, String referenceName, String description) {
        this.targetTypeCode = targetTypeCode;
        this.referenceName = referenceName;
        this.description = description;
    }
}
