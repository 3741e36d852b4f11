package com.selvovo.artifacts;

import java.io.InputStream;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A name and icons under which a connector is shown. Icons are PNG resources beside the connector class, at
 * {@code branding/<key>-<size>.png}.
 */
public class ArtifactConnectorBranding {

	public enum BrandingIcon {
		ICON_16(16), ICON_32(32), ICON_64(64), ICON_128(128);

		private final int size;

		BrandingIcon(int size) {
			this.size = size;
		}

		public int getSize() {
			return size;
		}
	}

	private final Class<?> resourceBase;

	private final String key;

	private final String label;

	public ArtifactConnectorBranding(Class<?> resourceBase, String key, String label) {
		this.resourceBase = resourceBase;
		this.key = key;
		this.label = label;
	}

	public String getKey() {
		return key;
	}

	public String getLabel() {
		return label;
	}

	public boolean hasImageData(BrandingIcon icon) {
		// Checks for the resource without opening a stream, so nothing needs closing.
		return resourceBase.getResource(resourceName(icon)) != null;
	}

	/**
	 * The PNG image of the icon; the caller closes the stream.
	 */
	public InputStream getImageData(BrandingIcon icon) {
		@Nullable
		InputStream stream = resourceBase.getResourceAsStream(resourceName(icon));
		// A missing icon is an error here; ask hasImageData first when an icon may be absent.
		if (stream == null) {
			throw new IllegalStateException("No branding icon " + resourceName(icon) + " for " + key);
		}
		return stream;
	}

	private String resourceName(BrandingIcon icon) {
		// For key "alpha" and ICON_32 this gives "branding/alpha-32.png", resolved beside the
		// resource base class's package.
		return "branding/" + key + "-" + icon.getSize() + ".png";
	}
}
