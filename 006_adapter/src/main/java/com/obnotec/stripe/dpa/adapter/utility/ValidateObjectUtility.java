package com.obnotec.stripe.dpa.adapter.utility;

import java.util.Objects;

/**
 * This class will validate whether the objects is Null or not
 */
public class ValidateObjectUtility {

    /**
     * Returns true for any non-null object, including empty strings and collections.
     */
    public static boolean checkNotNullObject(Object object) {
        boolean notNull = false;
        if (!Objects.isNull(object)) {
            notNull = true;
        }
        return notNull;
    }
}
