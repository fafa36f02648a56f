/*
 * Named ArrayList of Viewer, so Gson can read a JSON array through ViewerList.class without a
 * TypeToken.
 */
package com.dorvotia.common.model;

import java.util.ArrayList;

public class ViewerList extends ArrayList<Viewer> {
}
