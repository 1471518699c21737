package core;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.geometry.x0_2;

/** Esri's SpatialReference.create(wkid), kept as the app's x0_2. */
public final class SpatialReferenceFactory {
	private SpatialReferenceFactory() {}

	public static x0_2 create(int wkid) { return new x0_2(SpatialReference.create(wkid)); }
}
