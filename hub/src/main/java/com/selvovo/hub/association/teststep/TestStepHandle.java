/*
 * Identifies a test step by its id within a parent artifact, as an immutable, non-null value
 * object whose equality and hash both use the two parts.
 */
package com.selvovo.hub.association.teststep;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;

import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

public class TestStepHandle {

    private final String testStepId;
    private final ArtifactHandle parentArtifactHandle;

    public TestStepHandle(String testStepId, ArtifactHandle parentArtifactHandle) {
        this.testStepId = Preconditions.checkNotNull(testStepId);
        this.parentArtifactHandle = Preconditions.checkNotNull(parentArtifactHandle);
    }

    public String getTestStepId() {
        return testStepId;
    }

    public ArtifactHandle getParentArtifactHandle() {
        return parentArtifactHandle;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Comparing exact classes means an instance never equals a subclass instance, which keeps
        // equals symmetric; a null argument yields false.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        TestStepHandle other = (TestStepHandle) obj;

        return testStepId.equals(other.testStepId) && parentArtifactHandle.equals(other.parentArtifactHandle);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal handles get equal hashes, as
        // hash-based maps and sets require.
        return Objects.hash(testStepId, parentArtifactHandle);
    }
}
