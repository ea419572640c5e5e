/*
 * Process-wide store of fetched offers; RequestAppListGateway appends to it on the main thread.
 */
package com.nd.dianjin.webservice;

import java.util.ArrayList;
import java.util.List;

public class DataModel {
    /**
     * Every offer fetched so far, in the server's order (AppInfo items).
     */
    public static List allAppInfoList = new ArrayList();
}
