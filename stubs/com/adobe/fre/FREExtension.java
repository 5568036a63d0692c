package com.adobe.fre;

/**
 * Stand-in for the Adobe AIR runtime's FREExtension: the class named in an extension's descriptor.
 * AIR calls initialize, then createContext for each ExtensionContext, and dispose at the end.
 */
public interface FREExtension {
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
