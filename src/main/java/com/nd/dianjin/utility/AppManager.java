package com.nd.dianjin.utility;

import java.util.List;

/**
 * Process-wide static state for the offer wall, kept until the process ends.
 */
public class AppManager {
    /**
     * Names of the installed packages, read once by the offer rows; null until then.
     */
    public static List<String> packageList;
}
