// Stands in for the app's REST server: its in-memory state (written from the app's callers).
// Accounts with their profile, photo, pods, friends, tags, workouts, daily and hourly fitness
// data, earned achievements, feed and challenge notifications; challenges and group journeys
// shared between accounts; pending email codes; the firmware releases and their small images.
// The nested classes whose fields are not transient are written to the app as JSON, so their
// field names are the JSON names the app's Gson models read.
package stubs.server;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.CRC32;

final class State {

    static final String SUCCESS = "150";
    static final String FAIL = "151";
    static final int UNREAD = 0;
    static final int READ = 1;
    static final long OTP_LIFETIME_MS = 10 * 60 * 1000L;

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<Long, Session> sessions = new LinkedHashMap<>();
    final Map<Long, Challenge> challenges = new LinkedHashMap<>();
    final Map<Integer, GroupJourney> groups = new LinkedHashMap<>();
    /** Pending codes by purpose + ":" + email. */
    final Map<String, Otp> otps = new HashMap<>();
    /** The last mail "sent" to each address: its outbox. */
    final Map<String, String> mails = new HashMap<>();
    final Map<String, StoredFile> files = new HashMap<>();
    /** False while the firmware images are withdrawn (AppServer.setFirmwareImagesServed). */
    volatile boolean firmwareImagesServed = true;
    final Firmware essential = new Firmware("FV_ES_1.4.2", "essential", "1.4.2",
            "Smoother vibration patterns; battery level reported more often.");
    final Firmware premium = new Firmware("FV_PM_2.1.0", "premium", "2.1.0",
            "Premium image: faster sync of hourly fitness data.");

    private final Random random = new SecureRandom();
    private int nextUserId = 1001;
    private long nextSessionId = 5001;
    private long nextChallengeId = 7001;
    private int nextTagId = 301;
    private int nextGroupId = 901;
    private long nextItemId = 1;

    State() {
        for (Firmware f : new Firmware[]{essential, premium}) {
            files.put(f.masterFile(), new StoredFile(firmwareImage(f.masterFile(), f.version), "application/octet-stream"));
            files.put(f.slaveFile(), new StoredFile(firmwareImage(f.slaveFile(), f.version), "application/octet-stream"));
        }
    }

    // ---- accounts ----

    Account account(String userId) {
        return userId == null ? null : accounts.get(userId);
    }

    Account accountByEmail(String email) {
        String e = normalEmail(email);
        for (Account a : accounts.values()) if (a.user.email.equals(e)) return a;
        return null;
    }

    Account newAccount(String email, String firstName, String lastName, String loginType) {
        User u = new User();
        u.userId = String.valueOf(nextUserId++);
        u.email = normalEmail(email);
        u.firstName = firstName == null ? "" : firstName.trim();
        u.lastName = lastName == null ? "" : lastName.trim();
        u.loginType = loginType;
        Account a = new Account(u);
        accounts.put(u.userId, a);
        return a;
    }

    void befriend(Account a, Account b) {
        if (a == b || a.friends.contains(b.user.userId)) return;
        a.friends.add(b.user.userId);
        b.friends.add(a.user.userId);
        feed(a, "You and " + b.name() + " are now friends.");
        feed(b, "You and " + a.name() + " are now friends.");
    }

    static String normalEmail(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    // ---- email codes ----

    String issueOtp(String purpose, String email) {
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        otps.put(purpose + ":" + normalEmail(email), new Otp(code, System.currentTimeMillis() + OTP_LIFETIME_MS));
        String mail = "your code is " + code;
        mails.put(normalEmail(email), mail);
        System.out.println("[server] email to " + normalEmail(email) + " (" + purpose + "): " + mail);
        return code;
    }

    /** True when the code matches an unexpired one; consume removes it then. */
    boolean checkOtp(String purpose, String email, String code, boolean consume) {
        String key = purpose + ":" + normalEmail(email);
        Otp otp = otps.get(key);
        if (otp == null || code == null || otp.expires < System.currentTimeMillis() || !otp.code.equals(code.trim())) {
            return false;
        }
        if (consume) otps.remove(key);
        return true;
    }

    // ---- ids, feed, files ----

    long nextSessionId() {
        return nextSessionId++;
    }

    long nextChallengeId() {
        return nextChallengeId++;
    }

    int nextTagId() {
        return nextTagId++;
    }

    int nextGroupId() {
        return nextGroupId++;
    }

    long nextItemId() {
        return nextItemId++;
    }

    void feed(Account a, String message) {
        Feed f = new Feed();
        f.feedId = nextItemId();
        f.message = message;
        f.created_at = System.currentTimeMillis();
        a.feed.add(f);
    }

    StoredFile file(String name) {
        int q = name.indexOf('?');
        if (q >= 0) name = name.substring(0, q);
        if (name.startsWith("profile/")) {
            Account a = account(name.substring("profile/".length()));
            return a == null || a.photo == null ? null : new StoredFile(a.photo, a.photoType);
        }
        if (name.startsWith("firmware/") && !firmwareImagesServed) return null;
        return files.get(name);
    }

    /**
     * A small deterministic image: 16-byte header (tag, body length, CRC32 of body) then the body,
     * which opens with the version string the pod reports once it runs the image (NUL-ended).
     */
    private static byte[] firmwareImage(String name, String version) {
        byte[] body = new byte[2288];
        new Random(name.hashCode()).nextBytes(body);
        byte[] tag = version.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(tag, 0, body, 0, tag.length);
        body[tag.length] = 0;
        CRC32 crc = new CRC32();
        crc.update(body);
        ByteBuffer image = ByteBuffer.allocate(16 + body.length);
        image.put("FWIMAGE1".getBytes(StandardCharsets.US_ASCII));
        image.putInt(body.length);
        image.putInt((int) crc.getValue());
        image.put(body);
        return image.array();
    }

    // ---- records ----

    static final class StoredFile {
        final byte[] bytes;
        final String contentType;

        StoredFile(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    static final class Otp {
        final String code;
        final long expires;

        Otp(String code, long expires) {
            this.code = code;
            this.expires = expires;
        }
    }

    static final class Firmware {
        final String version;
        final String kind;
        final String number;
        final String changeLog;

        Firmware(String version, String kind, String number, String changeLog) {
            this.version = version;
            this.kind = kind;
            this.number = number;
            this.changeLog = changeLog;
        }

        String masterFile() {
            return "firmware/" + kind + "-master-" + number + ".bin";
        }

        String slaveFile() {
            return "firmware/" + kind + "-slave-" + number + ".bin";
        }
    }

    /** JSON: the app's server_models.User. */
    static final class User {
        String userId;
        String firstName;
        String lastName;
        String email;
        String img;
        String mobile;
        String gender;
        String height;
        String weight;
        String dob;
        String dailyGoal;
        /** "email", "facebook" or "google". */
        String loginType;
        /** MAC ids of the pods registered to this user. */
        List<String> pods = new ArrayList<>();
    }

    /** One user's data; only user is ever sent as JSON. */
    static final class Account {
        final User user;
        String password;
        String socialId;
        String fcmRegId;
        String platform;
        byte[] photo;
        String photoType;
        int photoVersion;
        final Set<String> friends = new LinkedHashSet<>();
        final List<Tag> tags = new ArrayList<>();
        final TreeMap<Long, Day> days = new TreeMap<>();
        final Map<String, Achievement> achievements = new LinkedHashMap<>();
        final List<Feed> feed = new ArrayList<>();
        final List<Notification> notifications = new ArrayList<>();

        Account(User user) {
            this.user = user;
        }

        String name() {
            String n = (user.firstName + " " + user.lastName).trim();
            return n.isEmpty() ? user.email : n;
        }

        Day day(long key) {
            Day d = days.get(key);
            if (d == null) {
                d = new Day();
                d.day = key;
                days.put(key, d);
            }
            return d;
        }
    }

    /** JSON: the app's server_models.Friends. */
    static final class Friend {
        String userId;
        String name;
        String img;

        Friend(Account a) {
            userId = a.user.userId;
            name = a.name();
            img = a.user.img;
        }
    }

    /** A saved place; sent as JSON built by NavigationApi. */
    static final class Tag {
        int tagId;
        String tagName;
        String geoName;
        double lat;
        double lng;
        int subType;
        long updated;
    }

    /** JSON: the app's retrofit.response.FitnessData (one day; day is yyyyMMdd). */
    static final class Day {
        long day;
        int distance;
        float calories;
        int steps;
        long time;
        boolean sync = true;
        String dailyGoal;
        /** Set once the day's totals came from the daily upload; until then they are the hourly sums. */
        transient boolean fromDaily;
        transient final TreeMap<Integer, int[]> hours = new TreeMap<>();
    }

    /** JSON: the app's retrofit.response.Session. */
    static final class Session {
        long sessionId;
        String sessionTitle;
        String sessionMessage;
        long created_at;
        long startTime;
        long time;
        int targetMode;
        int targetType;
        String sessionTarget;
        String percent;
        int milestoneFreq;
        int steps;
        float calories;
        int distance;
        int state;
        boolean sync = true;
        long challengeID;
        /** JSON list of "lat,lng" strings, as the app sends it. */
        String path;
        List<Point> pathPoints = new ArrayList<>();
        transient String ownerId;
    }

    /** JSON: the app's location_data_models.LatLng. */
    static final class Point {
        final double latitude;
        final double longitude;

        Point(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /** JSON: the app's retrofit.response.Challenge. */
    static final class Challenge {
        long challengeId;
        String message;
        String challengedBy;
        int targetMode;
        int targetType;
        int targetValue;
        int calories;
        int distance;
        int steps;
        long time;
        int status;
        transient String fromUserId;
        transient String toUserId;
        transient long challengerSessionId;
        transient long resultSessionId;
    }

    /** JSON: the app's retrofit.response.ChallengeNotification. */
    static final class Notification {
        String notificationId;
        int status;
        int notificationReadStatus = UNREAD;
        long created_at;
        Challenge challenge;
    }

    /** JSON: the app's retrofit.response.FitnessFeed. */
    static final class Feed {
        long feedId;
        String message;
        long created_at;
    }

    /** JSON: the app's beans.Achievement. */
    static final class Achievement {
        String achievementId;
        String message;
        int targetType;
        long targetValue;
        long created_at;
        transient boolean cleared;
    }

    /** A group journey; sent per user as GroupJourneyStore-shaped JSON built by LechalApi. */
    static final class GroupJourney {
        int groupId;
        String grouptitle;
        String createdBy;
        String created_at;
        String destinationName;
        String destinationLocation;
        final List<Member> members = new ArrayList<>();
    }

    /** JSON: one element of GroupJourney.invitedUsers (same names as server_models.GroupLocation). */
    static final class Member {
        String userId;
        String name;
        String image;
        /** 1 invited, 2 joined, 3 declined. */
        int status;

        Member(Account a, int status) {
            userId = a.user.userId;
            name = a.name();
            image = a.user.img;
            this.status = status;
        }
    }
}
