// Stands in for the app's REST server: the FitnessService calls on "fitness", told apart by type
// (written from the app's callers). Daily and hourly fitness uploads and their read-back, totals,
// workouts (save, list, delete, elevation file), achievements derived from the fitness data,
// the fitness feed, and challenges between friends with their notifications.
package stubs.server;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import stubs.server.AppServer.Reply;
import stubs.server.AppServer.Request;
import stubs.server.State.Account;
import stubs.server.State.Achievement;
import stubs.server.State.Challenge;
import stubs.server.State.Day;
import stubs.server.State.Notification;
import stubs.server.State.Point;
import stubs.server.State.Session;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

final class FitnessApi {

    private final State state;

    FitnessApi(State state) {
        this.state = state;
    }

    Reply handle(Request r) {
        String type = r.get("type");
        // createElevationFile is the one call without userId and type.
        if (type == null && r.has("sessionId") && r.fields.containsKey("path")) return elevationFile(r);
        Account a = state.account(r.get("userId"));
        switch (type == null ? "" : type) {
            case "101": return a == null ? Reply.fail("Unknown user") : syncHourly(a, r);
            case "102": return a == null ? Reply.fail("Unknown user") : saveSession(a, r);
            case "103": return a == null ? Reply.fail("Unknown user") : respondToChallenge(a, r);
            case "104": return a == null ? Reply.error(401, "Unknown user") : dailyData(a, r);
            case "105": return a == null ? Reply.error(401, "Unknown user") : totals(a);
            case "108": return a == null ? Reply.fail("Unknown user") : saveAchievement(a, r);
            case "109": return a == null ? Reply.error(401, "Unknown user") : achievements(a);
            case "110": return a == null ? Reply.error(401, "Unknown user") : feed(a);
            case "111": return a == null ? Reply.error(401, "Unknown user") : notifications(a);
            case "112": return a == null ? Reply.fail("Unknown user") : clearAchievements(a);
            case "113": return a == null ? Reply.fail("Unknown user") : deleteSession(a, r);
            case "114": return a == null ? Reply.error(401, "Unknown user") : sessions(a);
            case "116": return a == null ? Reply.fail("Unknown user") : clearFeed(a);
            case "117": return a == null ? Reply.fail("Unknown user") : clearNotifications(a);
            case "118": return a == null ? Reply.fail("Unknown user") : syncDaily(a, r);
            case "119":
                // Both sendChallenge and submitChallengeResult use 119; only sendChallenge sends friendId.
                if (r.fields.containsKey("friendId")) {
                    return a == null ? Reply.error(401, "Unknown user") : sendChallenge(a, r);
                }
                return a == null ? Reply.fail("Unknown user") : submitChallengeResult(a, r);
            default: return Reply.fail("Unknown type " + type + " for fitness");
        }
    }

    // ---- fitness data ----

    /** syncDailyFitnessData(userId, 118, data "yyyyMMdd:calories-steps-distance,..."). */
    private Reply syncDaily(Account a, Request r) {
        List<long[]> rows = new ArrayList<>();
        for (String entry : r.get("data", "").split(",")) {
            if (entry.trim().isEmpty()) continue;
            long[] row = parseEntry(entry);
            if (row == null || String.valueOf(row[0]).length() != 8) return Reply.fail("Invalid day entry: " + entry);
            rows.add(row);
        }
        if (rows.isEmpty()) return Reply.fail("No data");
        for (long[] row : rows) {
            Day d = a.day(row[0]);
            d.calories = row[1];
            d.steps = (int) row[2];
            d.distance = (int) row[3];
            d.fromDaily = true;
        }
        updateAchievements(a);
        return Reply.success("days", rows.size());
    }

    /** syncHourlyFitnessData(userId, 101, timeId yyyyMMdd, data "hour:calories-steps-distance,...", dailyGoal). */
    private Reply syncHourly(Account a, Request r) {
        long day = r.getLong("timeId", 0);
        if (String.valueOf(day).length() != 8) return Reply.fail("Invalid timeId");
        List<long[]> rows = new ArrayList<>();
        for (String entry : r.get("data", "").split(",")) {
            if (entry.trim().isEmpty()) continue;
            long[] row = parseEntry(entry);
            if (row == null || row[0] < 0 || row[0] > 24) return Reply.fail("Invalid hour entry: " + entry);
            rows.add(row);
        }
        if (rows.isEmpty()) return Reply.fail("No data");
        Day d = a.day(day);
        for (long[] row : rows) d.hours.put((int) row[0], new int[]{(int) row[1], (int) row[2], (int) row[3]});
        if (r.has("dailyGoal")) d.dailyGoal = String.valueOf(r.getLong("dailyGoal", 0));
        if (!d.fromDaily) {
            int calories = 0, steps = 0, distance = 0;
            for (int[] h : d.hours.values()) {
                calories += h[0];
                steps += h[1];
                distance += h[2];
            }
            d.calories = calories;
            d.steps = steps;
            d.distance = distance;
        }
        updateAchievements(a);
        return Reply.success("hours", rows.size());
    }

    /** "key:a-b-c" -> {key, a, b, c}, or null. */
    private static long[] parseEntry(String entry) {
        String[] kv = entry.trim().split(":");
        if (kv.length != 2) return null;
        String[] v = kv[1].split("-");
        if (v.length != 3) return null;
        try {
            return new long[]{Long.parseLong(kv[0].trim()), Math.round(Double.parseDouble(v[0])),
                    Math.round(Double.parseDouble(v[1])), Math.round(Double.parseDouble(v[2]))};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** getDailyFitnessData(userId, 104, timeId yyyyMMdd) -> List<FitnessData> of every day up to timeId. */
    private Reply dailyData(Account a, Request r) {
        long until = r.getLong("timeId", Long.MAX_VALUE);
        return Reply.ok(new ArrayList<>(a.days.headMap(until, true).values()));
    }

    /** getTotalFitnessData(userId, 105) -> TotalFitnessData. */
    private Reply totals(Account a) {
        long steps = 0, distance = 0, time = 0;
        double calories = 0;
        for (Day d : a.days.values()) {
            steps += d.steps;
            calories += d.calories;
            distance += d.distance;
            time += d.time;
        }
        return Reply.success("steps", steps, "calories", Math.round(calories), "distance", distance,
                "time", time, "days", a.days.size());
    }

    // ---- workouts ----

    /** saveSession(userId, 102, sessionTitle, ..., path) -> SessionStatus {status, sessionId}. */
    private Reply saveSession(Account a, Request r) {
        Session s = new Session();
        s.ownerId = a.user.userId;
        s.sessionTitle = r.get("sessionTitle", "Workout");
        s.sessionMessage = r.get("sessionMessage", "");
        s.targetMode = r.getInt("targetMode", 0);
        s.targetType = r.getInt("targetType", 0);
        s.calories = r.getLong("calories", 0);
        s.distance = r.getInt("distance", 0);
        s.time = r.getLong("time", 0);
        s.steps = r.getInt("steps", 0);
        s.percent = String.valueOf(r.getInt("percent", 0));
        s.sessionTarget = String.valueOf(r.getLong("sessionTarget", 0));
        s.path = r.get("path", "[]");
        try {
            s.pathPoints = parsePath(s.path);
        } catch (RuntimeException e) {
            return Reply.fail("Invalid path: " + e.getMessage());
        }
        if (s.calories < 0 || s.distance < 0 || s.time < 0 || s.steps < 0) return Reply.fail("Negative values");
        s.created_at = System.currentTimeMillis();
        s.startTime = s.created_at - s.time * 1000;
        long target = r.getLong("sessionTarget", 0);
        s.state = target <= 0 || achieved(s.targetType, s.calories, s.steps, s.distance) >= target ? 4 : 5;
        s.sessionId = state.nextSessionId();
        state.sessions.put(s.sessionId, s);
        state.feed(a, String.format(Locale.US, "You finished \"%s\": %d steps, %d cal, %d m in %d min.",
                s.sessionTitle, s.steps, Math.round(s.calories), s.distance, s.time / 60));
        updateAchievements(a);
        return Reply.success("sessionId", s.sessionId);
    }

    /** Target type 0 calories, 1 steps, 2 distance. */
    private static long achieved(int targetType, float calories, int steps, int distance) {
        return targetType == 0 ? Math.round(calories) : targetType == 2 ? distance : steps;
    }

    /** The app's path: a JSON list of "lat,lng" strings. */
    private static List<Point> parsePath(String path) {
        List<String> raw;
        try {
            raw = AppServer.GSON.fromJson(path, new TypeToken<List<String>>() { }.getType());
        } catch (JsonParseException e) {
            throw new IllegalArgumentException("not a JSON list of \"lat,lng\" strings");
        }
        List<Point> points = new ArrayList<>();
        if (raw == null) return points;
        for (String p : raw) {
            String[] ll = p.split(",");
            if (ll.length != 2) throw new IllegalArgumentException("bad point " + p);
            points.add(new Point(Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim())));
        }
        return points;
    }

    /** getSessions(userId, 114) -> List<Session>, newest first. */
    private Reply sessions(Account a) {
        List<Session> list = new ArrayList<>();
        for (Session s : state.sessions.values()) if (s.ownerId.equals(a.user.userId)) list.add(s);
        Collections.reverse(list);
        return Reply.ok(list);
    }

    /** deleteSession(userId, 113, action 2 = delete, sessionId). */
    private Reply deleteSession(Account a, Request r) {
        if (r.getInt("action", -1) != 2) return Reply.fail("Unknown action " + r.get("action"));
        Session s = state.sessions.get(r.getLong("sessionId", -1));
        if (s == null || !s.ownerId.equals(a.user.userId)) return Reply.fail("Workout not found");
        state.sessions.remove(s.sessionId);
        return Reply.success("sessionId", s.sessionId);
    }

    /** createElevationFile(sessionId, session, path) -> {status, fileUrl}: a GPX track of the path with its length. */
    private Reply elevationFile(Request r) {
        List<Point> points;
        try {
            points = parsePath(r.get("path"));
        } catch (RuntimeException e) {
            return Reply.fail("Invalid path: " + e.getMessage());
        }
        if (points.isEmpty()) return Reply.fail("Empty path");
        String sessionId = r.get("sessionId").replaceAll("[^A-Za-z0-9_-]", "");
        double meters = 0;
        StringBuilder gpx = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<gpx version=\"1.1\" creator=\"app-server\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n<trk><name>")
                .append(xml(r.get("session", "Workout " + sessionId))).append("</name><trkseg>\n");
        for (int i = 0; i < points.size(); i++) {
            Point p = points.get(i);
            if (i > 0) meters += distance(points.get(i - 1), p);
            gpx.append(String.format(Locale.ROOT, "<trkpt lat=\"%.6f\" lon=\"%.6f\"><desc>%.1f m</desc></trkpt>%n",
                    p.latitude, p.longitude, meters));
        }
        gpx.append("</trkseg></trk>\n</gpx>\n");
        String name = "elevation/" + sessionId + ".gpx";
        state.files.put(name, new State.StoredFile(gpx.toString().getBytes(StandardCharsets.UTF_8), "application/gpx+xml"));
        return Reply.success("fileUrl", r.base + "files/" + name, "points", points.size(), "distance", Math.round(meters));
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Haversine distance in meters. */
    private static double distance(Point a, Point b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    // ---- achievements and feed ----

    /** Earns whatever the fitness data and workouts now qualify for; earned ones stay earned (even cleared). */
    private void updateAchievements(Account a) {
        long steps = 0, distance = 0;
        int goalDays = 0;
        Day best = null;
        for (Day d : a.days.values()) {
            steps += d.steps;
            distance += d.distance;
            long goal = d.dailyGoal == null ? 0 : Long.parseLong(d.dailyGoal);
            if (goal > 0 && d.steps >= goal) goalDays++;
            if (best == null || d.steps > best.steps) best = d;
        }
        for (long m : new long[]{10000, 50000, 100000, 250000, 500000, 1000000}) {
            if (steps >= m) earn(a, "steps-" + m, 1, m, String.format(Locale.US, "Walked %,d steps in total.", m));
        }
        for (long km : new long[]{10, 42, 100, 500}) {
            if (distance >= km * 1000) earn(a, "distance-" + km, 2, km * 1000, String.format(Locale.US, "Covered %d km in total.", km));
        }
        if (best != null && best.steps >= 10000) {
            earn(a, "day-10000", 1, 10000, "First day with 10,000 steps (" + best.day + ").");
        }
        for (int n : new int[]{1, 7, 30}) {
            if (goalDays >= n) earn(a, "goal-days-" + n, 1, n, n == 1 ? "Reached your daily goal."
                    : "Reached your daily goal on " + n + " days.");
        }
        int workouts = 0;
        for (Session s : state.sessions.values()) if (s.ownerId.equals(a.user.userId)) workouts++;
        for (int n : new int[]{1, 10, 50}) {
            if (workouts >= n) earn(a, "workouts-" + n, 1, n, n == 1 ? "Finished your first workout."
                    : "Finished " + n + " workouts.");
        }
    }

    private void earn(Account a, String key, int targetType, long targetValue, String message) {
        if (a.achievements.containsKey(key)) return;
        Achievement x = new Achievement();
        x.achievementId = key;
        x.message = message;
        x.targetType = targetType;
        x.targetValue = targetValue;
        x.created_at = System.currentTimeMillis();
        a.achievements.put(key, x);
        state.feed(a, "Achievement unlocked: " + message);
    }

    /** saveAchievement(userId, 108, targetType, targetValue): a workout goal the app saw reached. */
    private Reply saveAchievement(Account a, Request r) {
        int targetType = r.getInt("targetType", -1);
        long value = r.getLong("targetValue", -1);
        if (targetType < 0 || targetType > 2 || value <= 0) return Reply.fail("Invalid targetType or targetValue");
        String unit = targetType == 0 ? "calories" : targetType == 2 ? "m" : "steps";
        String key = "goal-" + targetType + "-" + value;
        Achievement existing = a.achievements.get(key);
        if (existing != null) existing.cleared = false;
        else earn(a, key, targetType, value, String.format(Locale.US, "Reached a workout goal of %,d %s.", value, unit));
        return Reply.success("achievementId", key);
    }

    /** getAchievements(userId, 109) -> List<Achievement>, newest first, without cleared ones. */
    private Reply achievements(Account a) {
        updateAchievements(a);
        List<Achievement> list = new ArrayList<>();
        for (Achievement x : a.achievements.values()) if (!x.cleared) list.add(x);
        Collections.reverse(list);
        return Reply.ok(list);
    }

    /** clearAchievements(userId, 112). */
    private Reply clearAchievements(Account a) {
        int n = 0;
        for (Achievement x : a.achievements.values()) {
            if (!x.cleared) n++;
            x.cleared = true;
        }
        return Reply.success("cleared", n);
    }

    /** getFitnessFeed(userId, 110) -> List<FitnessFeed>, newest first. */
    private Reply feed(Account a) {
        List<State.Feed> list = new ArrayList<>(a.feed);
        Collections.reverse(list);
        return Reply.ok(list);
    }

    /** clearFitnessFeed(userId, 116). */
    private Reply clearFeed(Account a) {
        int n = a.feed.size();
        a.feed.clear();
        return Reply.success("cleared", n);
    }

    // ---- challenges ----

    /** sendChallenge(userId, 119, sessionId, friendId = JSON list of user ids, or one id) -> the Session challenged with. */
    private Reply sendChallenge(Account a, Request r) {
        Session s = state.sessions.get(r.getLong("sessionId", -1));
        if (s == null || !s.ownerId.equals(a.user.userId)) return Reply.error(404, "Workout not found");
        List<String> friendIds = new ArrayList<>();
        String raw = r.get("friendId", "").trim();
        if (raw.startsWith("[")) {
            try {
                List<String> ids = AppServer.GSON.fromJson(raw, new TypeToken<List<String>>() { }.getType());
                if (ids != null) friendIds.addAll(ids);
            } catch (JsonParseException e) {
                return Reply.error(400, "friendId is not a JSON list");
            }
        } else if (!raw.isEmpty()) {
            friendIds.add(raw);
        }
        if (friendIds.isEmpty()) return Reply.error(400, "No friend selected");
        for (String id : friendIds) {
            if (!a.friends.contains(id)) return Reply.error(400, "Not a friend: " + id);
        }
        long value = achieved(s.targetType, s.calories, s.steps, s.distance);
        String unit = s.targetType == 0 ? "calories" : s.targetType == 2 ? "m" : "steps";
        for (String id : friendIds) {
            Account friend = state.account(id);
            Challenge c = new Challenge();
            c.challengeId = state.nextChallengeId();
            c.challengedBy = a.name();
            c.message = String.format(Locale.US, "Beat %,d %s in %d min.", value, unit, Math.max(1, s.time / 60));
            c.targetMode = s.targetMode;
            c.targetType = s.targetType;
            c.targetValue = (int) value;
            c.calories = Math.round(s.calories);
            c.distance = s.distance;
            c.steps = s.steps;
            c.time = s.time;
            c.status = 1;
            c.fromUserId = a.user.userId;
            c.toUserId = id;
            c.challengerSessionId = s.sessionId;
            state.challenges.put(c.challengeId, c);
            notify(friend, c, 1);
            state.feed(friend, a.name() + " challenged you: " + c.message);
            state.feed(a, "You challenged " + friend.name() + ": " + c.message);
            s.challengeID = c.challengeId;
        }
        return Reply.ok(s);
    }

    private void notify(Account to, Challenge c, int status) {
        Notification n = new Notification();
        n.notificationId = "n" + state.nextItemId();
        n.status = status;
        n.created_at = System.currentTimeMillis();
        n.challenge = c;
        to.notifications.add(n);
    }

    /** respondToChallenge(userId, 103, challengeId, status 2 accept / 3 reject) -> SessionStatus. */
    private Reply respondToChallenge(Account a, Request r) {
        Challenge c = state.challenges.get(r.getLong("challengeId", -1));
        if (c == null || !c.toUserId.equals(a.user.userId)) return Reply.fail("Challenge not found");
        int status = r.getInt("status", -1);
        if (status != 2 && status != 3) return Reply.fail("Status must be 2 (accept) or 3 (reject)");
        if (c.status != 1 && c.status != status) return Reply.fail("The challenge was already answered");
        c.status = status;
        for (Notification n : a.notifications) if (n.challenge == c) n.status = status;
        Account from = state.account(c.fromUserId);
        if (from != null) {
            state.feed(from, a.name() + (status == 2 ? " accepted" : " declined") + " your challenge.");
        }
        return Reply.success("sessionId", c.challengerSessionId, "challengeId", c.challengeId);
    }

    /**
     * submitChallengeResult(userId, 119, challengeId, sessionId, status 4 completed / 5 stopped): the
     * workout wins when it was completed and reached the challenge's target.
     */
    private Reply submitChallengeResult(Account a, Request r) {
        Challenge c = state.challenges.get(r.getLong("challengeId", -1));
        if (c == null || !c.toUserId.equals(a.user.userId)) return Reply.fail("Challenge not found");
        if (c.status == 3) return Reply.fail("The challenge was rejected");
        if (c.status == 4 || c.status == 5) return Reply.fail("The challenge already has a result");
        Session s = state.sessions.get(r.getLong("sessionId", -1));
        if (s == null || !s.ownerId.equals(a.user.userId)) return Reply.fail("Workout not found");
        int status = r.getInt("status", -1);
        if (status != 4 && status != 5) return Reply.fail("Status must be 4 (completed) or 5 (stopped)");
        boolean won = status == 4 && achieved(c.targetType, s.calories, s.steps, s.distance) >= c.targetValue;
        c.status = won ? 4 : 5;
        c.resultSessionId = s.sessionId;
        s.challengeID = c.challengeId;
        for (Notification n : a.notifications) if (n.challenge == c) n.status = won ? 4 : 5;
        Account from = state.account(c.fromUserId);
        if (from != null) {
            notify(from, c, won ? 5 : 4);
            state.feed(from, a.name() + (won ? " beat your challenge." : " did not beat your challenge."));
        }
        state.feed(a, won ? "You won " + c.challengedBy + "'s challenge!" : "You lost " + c.challengedBy + "'s challenge.");
        return Reply.success("won", won);
    }

    /** getChallengeNotifications(userId, 111) -> List<ChallengeNotification>, newest first. */
    private Reply notifications(Account a) {
        List<Notification> list = new ArrayList<>(a.notifications);
        Collections.reverse(list);
        return Reply.ok(list);
    }

    /** markChallengeNotificationsAsRead(userId, 117, notification_id = one id or a JSON list), posted to "user". */
    Reply markNotificationsRead(Request r) {
        Account a = state.account(r.get("userId"));
        if (a == null) return Reply.fail("Unknown user");
        String raw = r.get("notification_id", "").trim();
        List<String> ids = new ArrayList<>();
        if (raw.startsWith("[")) {
            try {
                List<String> parsed = AppServer.GSON.fromJson(raw, new TypeToken<List<String>>() { }.getType());
                if (parsed != null) ids.addAll(parsed);
            } catch (JsonParseException e) {
                return Reply.fail("notification_id is not a JSON list");
            }
        } else if (!raw.isEmpty()) {
            ids.add(raw);
        }
        if (ids.isEmpty()) return Reply.fail("No notification id");
        int marked = 0;
        for (Notification n : a.notifications) {
            if (ids.contains(n.notificationId)) {
                n.notificationReadStatus = State.READ;
                marked++;
            }
        }
        return marked == 0 ? Reply.fail("Notification not found") : Reply.success("marked", marked);
    }

    /** clearChallengeNotifications(userId, 117) on "fitness". */
    private Reply clearNotifications(Account a) {
        int n = a.notifications.size();
        a.notifications.clear();
        return Reply.success("cleared", n);
    }
}
