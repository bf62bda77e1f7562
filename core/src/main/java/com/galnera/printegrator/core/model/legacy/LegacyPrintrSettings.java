/*
 * Holds the legacy user entries; the list starts empty, so it is null only after setUsers(null).
 */
package com.galnera.printegrator.core.model.legacy;

import java.util.ArrayList;
import java.util.List;

public class LegacyPrintrSettings {

    private List<LegacyPrintrUser> users = new ArrayList<>();

    public List<LegacyPrintrUser> getUsers() {
        return users;
    }

    public void setUsers(List<LegacyPrintrUser> users) {
        this.users = users;
    }

}
