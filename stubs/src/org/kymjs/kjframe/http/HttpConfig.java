// Stand-in for the KJFrame app framework (org.kymjs.kjframe): settings shared by every request.
package org.kymjs.kjframe.http;

public class HttpConfig {
    /** Sent as the Cookie header of every request while set. */
    public static String sCookie;
}
