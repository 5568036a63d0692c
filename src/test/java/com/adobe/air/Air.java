package com.adobe.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;
import java.util.WeakHashMap;

/** Plays the AIR side in tests: starts the AIR activity, loads an extension and calls functions. */
public final class Air {
    /** AIR asks a context for its functions once, when it is created, and keeps them. */
    private static final Map<FREContext, Map<String, FREFunction>> FUNCTIONS = new WeakHashMap<FREContext, Map<String, FREFunction>>();

    private Air() {
    }

    public static ActivityController<AppEntry> startActivity() {
        return Robolectric.buildActivity(AppEntry.class).setup();
    }

    public static FREContext load(FREExtension extension) {
        extension.initialize();
        FREContext context = extension.createContext("");
        FUNCTIONS.put(context, context.getFunctions());
        return context;
    }

    /** Ints, booleans and strings become the matching FREObjects. */
    public static FREObject call(FREContext context, String function, Object... args) {
        FREObject[] objects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            Object a = args[i];
            objects[i] = a instanceof Integer ? FREObject.newObject((Integer) a)
                    : a instanceof Boolean ? FREObject.newObject((Boolean) a) : FREObject.newObject((String) a);
        }
        return FUNCTIONS.get(context).get(function).call(context, objects);
    }

    /** As AIR does when the ActionScript side disposes the extension context. */
    public static void unload(FREExtension extension, FREContext context) {
        context.dispose();
        extension.dispose();
        FUNCTIONS.remove(context);
    }

    /** The levels of the events with this code, in order. */
    public static java.util.List<String> levels(FREContext context, String code) {
        java.util.List<String> out = new java.util.ArrayList<String>();
        synchronized (context.events) {
            for (String[] e : context.events) {
                if (e[0].equals(code)) {
                    out.add(e[1]);
                }
            }
        }
        return out;
    }
}
