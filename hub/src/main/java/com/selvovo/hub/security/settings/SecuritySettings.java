/*
 * Immutable value holding a master-password verification state, which may be null, an 8-byte salt
 * for the secret key, and a fixed key length of 128. The salt array is copied on the way in and on
 * the way out, so callers cannot change the stored bytes. The no-argument constructor supplies no
 * verification state and a fresh 8-byte array.
 */
package com.selvovo.hub.security.settings;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.selvovo.hub.configuration.annotations.Label;

import java.util.Arrays;

import org.eclipse.jdt.annotation.Nullable;

public class SecuritySettings {

	@Nullable
	private final String masterPasswordVerificationState;
	private final byte[] secretKeySalt;
	private final int secretKeyLength = 128;

	public SecuritySettings(@Nullable String masterPasswordVerificationState, byte[] secretKeySalt) {
		Preconditions.checkNotNull(secretKeySalt, "Must provide secretKeySalt");
		// Any other salt length, such as 16 bytes, fails with IllegalArgumentException before
		// anything is stored.
		Preconditions.checkArgument(secretKeySalt.length == 8, "secretKeySalt must have length %s", 8);
		this.masterPasswordVerificationState = masterPasswordVerificationState;
		this.secretKeySalt = Arrays.copyOf(secretKeySalt, secretKeySalt.length);
	}

	public SecuritySettings() {
		this(null, new byte[8]);
	}

	@Nullable
	public String getMasterPasswordVerificationState() {
		return masterPasswordVerificationState;
	}

	public byte[] getSecretKeySalt() {
		return Arrays.copyOf(secretKeySalt, secretKeySalt.length);
	}

	public int getSecretKeyLength() {
		return secretKeyLength;
	}

	@Label
	public String getLabel() {
		return "Security Settings";
	}

	@Override
	public int hashCode() {
		// Hashes only the verification state. Equal objects still share a hash because equals
		// compares that state too; the salt only narrows equality further.
		return Objects.hashCode(masterPasswordVerificationState);
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (obj == this) {
			return true;
		}
		// Comparing getClass means an instance of a subclass never equals a SecuritySettings
		// instance.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}

		SecuritySettings other = SecuritySettings.class.cast(obj);
		return Objects.equal(this.masterPasswordVerificationState, other.masterPasswordVerificationState)
				&& Arrays.equals(this.secretKeySalt, other.secretKeySalt);
	}

}
