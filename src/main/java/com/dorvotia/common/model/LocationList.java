/*
 * ArrayList of Location with no added behavior.
 */
package com.dorvotia.common.model;

import java.util.ArrayList;

public class LocationList extends ArrayList<Location> {
}
