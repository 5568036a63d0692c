package com.adobe.fre;

/**
 * Stand-in for the Adobe AIR runtime's FREObject: one ActionScript value passed to or returned from
 * a native function. Reading it as another type fails, as a type mismatch does in AIR.
 */
public class FREObject {
    private final Object value;

    private FREObject(Object value) {
        this.value = value;
    }

    public static FREObject newObject(int value) {
        return new FREObject(value);
    }

    public static FREObject newObject(String value) {
        return new FREObject(value);
    }

    public static FREObject newObject(boolean value) {
        return new FREObject(value);
    }

    public int getAsInt() {
        return ((Number) value).intValue();
    }

    public String getAsString() {
        return (String) value;
    }

    public boolean getAsBool() {
        return (Boolean) value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
