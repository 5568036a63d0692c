package com.quadara.elnolin.commons.constant;

public enum Gender {
    MALE,
    FEMALE,
    UNKNOWN;

    /**
     * Reads Facebook's "male" or "female" in any case; anything else, null included, is UNKNOWN.
     */
    public static Gender toGender(String gender) {
        if ("male".equalsIgnoreCase(gender)) {
            return MALE;
        }
        if ("female".equalsIgnoreCase(gender)) {
            return FEMALE;
        }
        return UNKNOWN;
    }
}
