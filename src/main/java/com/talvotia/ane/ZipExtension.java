/*
 * Creates a new ZipContext for every request, ignoring the context type string; initialize and
 * dispose do nothing.
 */
package com.talvotia.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class ZipExtension implements FREExtension {

	@Override
	public FREContext createContext(String arg0) {
		return new ZipContext();
	}

	@Override
	public void dispose() {

	}

	@Override
	public void initialize() {

	}

}
