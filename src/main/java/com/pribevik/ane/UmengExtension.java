/*
 * Entry point the AIR runtime loads; each createContext call returns a new UmengContext whatever
 * type string it gets.
 */
package com.pribevik.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class UmengExtension implements FREExtension{

	@Override
	public void initialize() {
	}

	@Override
	public FREContext createContext(String arg0) {
		return new UmengContext();
	}

	@Override
	public void dispose() {
	}

}
