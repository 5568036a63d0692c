package com.elnolin.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * The extension AIR loads. It keeps the live ElnolinContext, through which the SDK's callbacks and
 * the activity's lifecycle reach ElnolinManager and ActionScript; ElnolinContext.dispose clears it.
 */
public class ElnolinExtension implements FREExtension {

    public static FREContext context;

    @Override
    public void initialize() {
    }

    /** The context type argument is ignored; every context is an ElnolinContext. */
    @Override
    public FREContext createContext(String contextType) {
        context = new ElnolinContext();
        return context;
    }

    @Override
    public void dispose() {
    }
}
