package com.dorvotia.common.model.gson;

import com.dorvotia.common.model.Location;

import java.util.List;

/**
 * Body of the saved-locations update: locations to add, ids to remove and the id to make
 * current. Unset fields are left out of the JSON.
 */
public class LocationUpdateWrapper {
    public List<Location> add;
    public List<String> remove;
    public String current_id;
}
