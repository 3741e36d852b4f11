package com.selvovo.artifacts.schema.constraint;

import com.google.common.base.MoreObjects;

import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Configuration of {@link AttachmentFieldConstraints#MAX_SIZE}: the largest accepted size in bytes.
 */
public final class AttachmentMaxSize {

	/**
	 * In bytes. The constraint forbids only larger files, so a file of exactly maxSize bytes
	 * passes.
	 */
	private final long maxSize;

	public AttachmentMaxSize(long maxSize) {
		this.maxSize = maxSize;
	}

	public long getMaxSize() {
		return maxSize;
	}

	/**
	 * Instances are equal by maxSize alone; the class is final, so the instanceof test keeps
	 * equals symmetric.
	 */
	@Override
	public boolean equals(@Nullable Object obj) {
		if (!(obj instanceof AttachmentMaxSize)) {
			return false;
		}
		AttachmentMaxSize other = (AttachmentMaxSize) obj;
		return maxSize == other.maxSize;
	}

	@Override
	public int hashCode() {
		return Objects.hash(maxSize);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(AttachmentMaxSize.class).add("maxSize", maxSize).toString();
	}
}
