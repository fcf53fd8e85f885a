// Stand-in for the KJFrame app framework (org.kymjs.kjframe): string checks.
package org.kymjs.kjframe.utils;

public class StringUtils {

    public static boolean isEmpty(CharSequence input) {
        return input == null || input.length() == 0;
    }
}
