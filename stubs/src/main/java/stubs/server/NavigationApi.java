// Stands in for the app's REST server: the NavigationService calls on "navigation", told apart by
// type (written from the app's callers). Tags (saved places) per user: save, list, rename and
// delete. The LechalService calls on the same path (group journeys) are in LechalApi.
package stubs.server;

import stubs.server.AppServer.Reply;
import stubs.server.AppServer.Request;
import stubs.server.State.Account;
import stubs.server.State.Tag;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class NavigationApi {

    private final State state;

    NavigationApi(State state) {
        this.state = state;
    }

    Reply handle(Request r) {
        Account a = state.account(r.get("userId"));
        String type = r.get("type", "");
        switch (type) {
            case "105": return a == null ? Reply.fail("Unknown user") : saveTag(a, r);
            case "115": return a == null ? Reply.error(401, "Unknown user") : getTags(a);
            case "118":
                if (a == null) return Reply.fail("Unknown user");
                String action = r.get("action", "");
                if (action.equals("update")) return updateTag(a, r);
                if (action.equals("delete")) return deleteTag(a, r);
                return Reply.fail("Unknown action " + action);
            default: return Reply.fail("Unknown type " + type + " for navigation");
        }
    }

    /**
     * saveTag(userId, 105, geoName, location "lat , lng", subType, tagName) -> {status, tagId}. Saving
     * the same place again returns its existing tag, under the name now sent (the app renames a tag
     * by saving it again).
     */
    private Reply saveTag(Account a, Request r) {
        if (!r.has("tagName")) return Reply.fail("Missing tagName");
        String[] ll = r.get("location", "").split(",");
        double lat, lng;
        try {
            if (ll.length != 2) throw new NumberFormatException();
            lat = Double.parseDouble(ll[0].trim());
            lng = Double.parseDouble(ll[1].trim());
        } catch (NumberFormatException e) {
            return Reply.fail("location must be \"lat,lng\"");
        }
        if (Math.abs(lat) > 90 || Math.abs(lng) > 180) return Reply.fail("location out of range");
        String geoName = r.get("geoName", "");
        for (Tag t : a.tags) {
            if (t.geoName.equals(geoName) && t.lat == lat && t.lng == lng) {
                if (!t.tagName.equals(r.get("tagName"))) {
                    t.tagName = r.get("tagName");
                    t.updated = System.currentTimeMillis();
                }
                return Reply.success("tagId", t.tagId);
            }
        }
        Tag t = new Tag();
        t.tagId = state.nextTagId();
        t.tagName = r.get("tagName");
        t.geoName = geoName;
        t.lat = lat;
        t.lng = lng;
        t.subType = r.getInt("subType", 0);
        t.updated = System.currentTimeMillis();
        a.tags.add(t);
        return Reply.success("tagId", t.tagId);
    }

    /** getTags(userId, 115) -> {status, tags: [{tagId, tagName, geoName, "" (= geoName), latlng "lat,lng", subType, updated}]}. */
    private Reply getTags(Account a) {
        List<Map<String, Object>> tags = new ArrayList<>();
        for (Tag t : a.tags) {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("tagId", t.tagId);
            json.put("tagName", t.tagName);
            json.put("geoName", t.geoName);
            // SyncTagsFromServerJob reads the place name with getString(""), so it is sent under "" too.
            json.put("", t.geoName);
            json.put("latlng", String.format(Locale.ROOT, "%s,%s", t.lat, t.lng));
            json.put("subType", t.subType);
            json.put("updated", t.updated);
            tags.add(json);
        }
        return Reply.success("tags", tags);
    }

    /** updateTag(userId, 118, "update", tagId, tagName). */
    private Reply updateTag(Account a, Request r) {
        Tag t = find(a, r.getInt("tagId", -1));
        if (t == null) return Reply.fail("Tag not found");
        if (!r.has("tagName")) return Reply.fail("Missing tagName");
        t.tagName = r.get("tagName");
        t.updated = System.currentTimeMillis();
        return Reply.success("tagId", t.tagId);
    }

    /** deleteTag(userId, 118, "delete", tagId); deleting a tag that is already gone also succeeds. */
    private Reply deleteTag(Account a, Request r) {
        Tag t = find(a, r.getInt("tagId", -1));
        if (t != null) a.tags.remove(t);
        return Reply.success("tagId", r.getInt("tagId", -1), "deleted", t != null);
    }

    private static Tag find(Account a, int tagId) {
        for (Tag t : a.tags) if (t.tagId == tagId) return t;
        return null;
    }
}
