/*
 * Builds a compact RS256-signed JWT from the repository's authentication settings for use as an
 * OAuth 2.0 assertion. createCryptographicallySignedJwt encodes a header object and a claims
 * object as unpadded base64url JSON and joins them with a dot. It signs that text with the
 * configured RSA private key and appends the encoded signature after a second dot. The key is
 * decoded and checked again on every call, and each failure along the way surfaces as
 * ConnectorException.
 */
package com.selvovo.connector.bmc.remedy.rest.authentication;

import com.google.gson.Gson;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.authentication.AuthenticationSettings;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.connector.bmc.remedy.rest.authentication.model.RemedyJwtClaims;
import com.selvovo.connector.bmc.remedy.rest.authentication.model.RemedyJwtHeader;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.MessageFormat;
import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Base64;

public class RemedySingleSignOnPreAuthenticationJwtGenerator {

	/**
	 * Keys whose modulus is shorter than this many bits are refused, e.g. a 1024-bit key fails
	 * while 2048 or 4096 passes.
	 */
	private static final int RSA_MINIMUM_KEY_LENGTH = 2048;

	private static final String JWT_CLAIM_AUDIENCE = "sso-audience.example";

	private static final String JWT_HEADER_ALGORITHM = "RS256";
	/**
	 * This is valid based on {@value #JWT_HEADER_ALGORITHM}.
	 */
	private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

	private final AuthenticationSettings authenticationSettings;

	public RemedySingleSignOnPreAuthenticationJwtGenerator(ArtifactRepository repository) {
		// Settings are read only when a JWT is built, not at construction.
		this.authenticationSettings = repository.getAuthenticationSettings();
	}

	public String createCryptographicallySignedJwt() {
		String encodedHeader = getEncodedJwtHeader();
		String encodedClaims = getEncodedJwtClaims();
		String encodedHeaderAndClaimsCombined = MessageFormat.format("{0}.{1}", encodedHeader, encodedClaims);
		// The signature covers exactly the encoded text "header.claims", so those bytes must not
		// change after signing.
		String signature = getEncodedCryptographicSignature(encodedHeaderAndClaimsCombined);
		return MessageFormat.format("{0}.{1}", encodedHeaderAndClaimsCombined, signature);
	}

	private String getEncodedJwtHeader() {
		return encodeJsonObjectInBase64(new RemedyJwtHeader(JWT_HEADER_ALGORITHM));
	}

	private String getEncodedJwtClaims() {
		RemedyJwtClaims claims = new RemedyJwtClaims(getIssuer(), getSubject(), JWT_CLAIM_AUDIENCE, getExpiration());
		return encodeJsonObjectInBase64(claims);
	}

	private String getIssuer() {
		return authenticationSettings.getAttributeChecked(RemedySingleSignOnPreAuthenticatorSchema.REMEDY_SSO_OAUTH_2_CLIENT_ID);
	}

	private String getSubject() {
		return authenticationSettings.getAttributeChecked(RemedySingleSignOnPreAuthenticatorSchema.REMEDY_SSO_PREAUTH_USER_ID);
	}

	private Long getExpiration() {
		// Expiry is one day ahead in epoch seconds, which the zone does not affect, e.g. now at
		// 1000 seconds gives 87400.
		return ZonedDateTime.now(ZoneId.of("UTC")).plus(Duration.ofDays(1)).toEpochSecond();
	}

	private String encodeJsonObjectInBase64(Object jsonObject) {
		String compactJsonString = new Gson().toJson(jsonObject);
		try {
			// The URL encoder omits '=' padding, so the parts never end in '='.
			return Base64.getUrlEncoder().withoutPadding().encodeToString(compactJsonString.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always available in the JVM, so this catch only satisfies the checked
			// exception.
			throw new ConnectorException("Failed to encode JSON in base64", e);
		}
	}

	private String getEncodedCryptographicSignature(String encodedHeaderAndClaimsCombined) {
		// The key is reloaded and revalidated for every signature rather than cached.
		PrivateKey privateKey = loadPrivateKey();
		byte[] signedHeaderAndClaimsCombined = signWithPrivateKey(encodedHeaderAndClaimsCombined, privateKey);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(signedHeaderAndClaimsCombined);
	}

	private PrivateKey loadPrivateKey() {
		// The setting must hold base64 of a PKCS#8 DER private key, not a PKCS#1 RSA key.
		PKCS8EncodedKeySpec rsaPrivateKeySpec = new PKCS8EncodedKeySpec(decodePrivateKeyMaterial());
		PrivateKey key = createRsaPrivateKeyFromKeySpec(rsaPrivateKeySpec);
		checkRsaKeyStrength(key);
		return key;
	}

	private byte[] decodePrivateKeyMaterial() {
		String privateKeyMaterial = authenticationSettings.getAttributeChecked(
				RemedySingleSignOnPreAuthenticatorSchema.REMEDY_SSO_PREAUTH_PRIVATE_KEY);
		// The MIME decoder ignores line breaks and other characters outside the base64 alphabet,
		// so wrapped key text decodes as one block.
		return Base64.getMimeDecoder().decode(privateKeyMaterial);
	}

	private PrivateKey createRsaPrivateKeyFromKeySpec(PKCS8EncodedKeySpec rsaPrivateKeySpec) {
		try {
			KeyFactory kf = KeyFactory.getInstance("RSA");
			return kf.generatePrivate(rsaPrivateKeySpec);
		} catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
			throw new ConnectorException("Failed to load private key from its specification.", e);
		}
	}

	private static void checkRsaKeyStrength(PrivateKey key) {
		// The modulus length is the RSA key size, and anything that is not an RSAKey is refused.
		if (key instanceof RSAKey) {
			RSAKey privateRsaKey = (RSAKey) key;
			int keyBitLength = privateRsaKey.getModulus().bitLength();
			if (keyBitLength < RSA_MINIMUM_KEY_LENGTH) {
				throw new ConnectorException(
						MessageFormat
								.format("The RSA private key must have >= {0,number,#} bits to sign a JWT. The specified RSA key is only {1,number,#} bits.",
										RSA_MINIMUM_KEY_LENGTH, keyBitLength));
			}
		} else {
			throw new ConnectorException("Only RSA keys are supported.");
		}
	}

	private byte[] signWithPrivateKey(String encodedHeaderAndClaimsCombined, PrivateKey privateKey) {
		// Any provider, key or encoding failure is rewrapped as ConnectorException with the cause
		// attached.
		try {
			Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
			signature.initSign(privateKey);
			signature.update(encodedHeaderAndClaimsCombined.getBytes("UTF-8"));
			return signature.sign();
		} catch (NoSuchAlgorithmException | InvalidKeyException | UnsupportedEncodingException | SignatureException e) {
			throw new ConnectorException("Failed to sign with RSA private key.", e);
		}
	}
}
