// Stands in for the app's REST server: the LechalService calls (written from the app's callers).
// "user" (told apart by type): login, registration with an emailed code, social sign-in, profile,
// photo, friends from contacts, push id, forgotten password; "firmware" and "premium": the latest
// firmware release with links to its images; on "navigation": the group journey invitations,
// accepting or rejecting one, and clearing them. Codes "emailed" are printed to stdout.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubs.server.AppServer.Reply;
import stubs.server.AppServer.Request;
import stubs.server.State.Account;
import stubs.server.State.Friend;
import stubs.server.State.GroupJourney;
import stubs.server.State.Member;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LechalApi {

    private final State state;

    LechalApi(State state) {
        this.state = state;
    }

    Reply user(Request r) {
        // sendContacts is the one call on "user" whose body (SendContacts) names no type.
        String type = r.get("type", r.json != null && r.json.has("contacts") ? "106" : "");
        switch (type) {
            case "101": return login(r);
            case "102": return register(r);
            case "103": return validate(r);
            case "104": return getUser(r);
            case "105": return friends(r);
            case "106": return contacts(r);
            case "107": return socialSignIn(r);
            case "108": return setPhoto(r);
            case "109": return removePhoto(r);
            case "110": return updateProfile(r);
            case "111": return pushId(r);
            case "112": return sendOtp(r, "reset");
            case "113": return resetPassword(r);
            case "122": return sendOtp(r, "verify");
            default: return Reply.fail("Unknown type " + type + " for user");
        }
    }

    /** loginUser(email, password, type "101"). */
    private Reply login(Request r) {
        Account a = state.accountByEmail(r.get("email"));
        if (a == null) return Reply.fail("No account found for this email");
        if (a.password == null) return Reply.fail("This account signs in with " + a.user.loginType);
        if (!a.password.equals(r.get("password"))) return Reply.fail("Incorrect password");
        return signedIn(a, false);
    }

    /** registerOrValidate(RegistrationDetails type "102"): needs the code sent by sendOTP type 122. */
    private Reply register(Request r) {
        String email = r.get("email", "");
        if (!email.contains("@")) return Reply.fail("Please enter a valid email");
        if (state.accountByEmail(email) != null) return Reply.fail("Email already registered");
        if (!r.has("password")) return Reply.fail("Please enter a password");
        if (!r.has("firstName")) return Reply.fail("Please enter your name");
        if (!state.checkOtp("verify", email, r.get("otp"), true)) return Reply.fail("Invalid or expired code");
        Account a = state.newAccount(email, r.get("firstName"), r.get("lastName"), "email");
        a.password = r.get("password");
        a.user.mobile = r.get("mobile");
        addPod(a, r.get("macId"));
        return signedIn(a, true);
    }

    /** registerOrValidate(RegistrationDetails type "103"): is the email free, and (if otp is given) is the code right. */
    private Reply validate(Request r) {
        String email = r.get("email", "");
        if (!email.contains("@")) return Reply.fail("Please enter a valid email");
        if (state.accountByEmail(email) != null) return Reply.fail("Email already registered");
        if (r.has("otp") && !state.checkOtp("verify", email, r.get("otp"), false)) {
            return Reply.fail("Invalid or expired code");
        }
        return Reply.success("message", "Email can be registered");
    }

    /** fbGoogleIsLoginOrReg(RegistrationDetails type "107"): signs in by email, registering on first use. */
    private Reply socialSignIn(Request r) {
        String email = r.get("email", "");
        if (!email.contains("@")) return Reply.fail("The social account gave no email");
        if (!r.has("socialId")) return Reply.fail("Missing socialId");
        Account a = state.accountByEmail(email);
        boolean created = a == null;
        if (created) {
            a = state.newAccount(email, r.get("firstName"), r.get("lastName"), r.get("loginType", "social"));
            a.user.img = r.get("img");
            a.socialId = r.get("socialId");
        } else if (a.socialId == null) {
            a.socialId = r.get("socialId");
        } else if (!a.socialId.equals(r.get("socialId"))) {
            return Reply.fail("This email belongs to another social account");
        }
        addPod(a, r.get("macId"));
        return signedIn(a, created);
    }

    private Reply signedIn(Account a, boolean created) {
        return Reply.success("userId", a.user.userId, "isNewUser", created, "user", a.user);
    }

    private static void addPod(Account a, String macId) {
        if (macId != null && !macId.trim().isEmpty() && !a.user.pods.contains(macId.trim())) {
            a.user.pods.add(macId.trim());
        }
    }

    /** getUser(userId, "104") -> User. */
    private Reply getUser(Request r) {
        Account a = state.account(r.get("userId"));
        return a == null ? Reply.error(404, "Unknown user") : Reply.ok(a.user);
    }

    /** getFriends(userId, "105") -> Friends[]. */
    private Reply friends(Request r) {
        Account a = state.account(r.get("userId"));
        if (a == null) return Reply.error(401, "Unknown user");
        List<Friend> list = new ArrayList<>();
        for (String id : a.friends) list.add(new Friend(state.account(id)));
        return Reply.ok(list);
    }

    /**
     * sendContacts(SendContacts {userId, contacts: [{name, email, mobile}] or ["email or number"]})
     * -> ContactsCount {status, count of the contacts that use the app}: every contact that matches
     * another account by email or phone number becomes a friend.
     */
    private Reply contacts(Request r) {
        Account a = state.account(r.get("userId"));
        if (a == null) return Reply.error(401, "Unknown user");
        JsonArray contacts = r.json != null && r.json.has("contacts") && r.json.get("contacts").isJsonArray()
                ? r.json.getAsJsonArray("contacts") : new JsonArray();
        int matched = 0;
        for (JsonElement c : contacts) {
            List<String> keys = new ArrayList<>();
            if (c.isJsonPrimitive()) {
                keys.add(c.getAsString());
            } else if (c.isJsonObject()) {
                for (String k : new String[]{"email", "mobile", "phone"}) {
                    JsonObject o = c.getAsJsonObject();
                    if (o.has(k) && o.get(k).isJsonPrimitive()) keys.add(o.get(k).getAsString());
                }
            }
            Account match = null;
            for (String key : keys) {
                match = key.contains("@") ? state.accountByEmail(key) : accountByPhone(key);
                if (match != null && match != a) break;
                match = null;
            }
            if (match == null) continue;
            matched++;
            state.befriend(a, match);
        }
        return Reply.success("count", matched);
    }

    private Account accountByPhone(String number) {
        String digits = lastDigits(number);
        if (digits.length() < 6) return null;
        for (Account a : state.accounts.values()) {
            if (a.user.mobile != null && lastDigits(a.user.mobile).equals(digits)) return a;
        }
        return null;
    }

    private static String lastDigits(String number) {
        String d = number == null ? "" : number.replaceAll("[^0-9]", "");
        return d.length() > 10 ? d.substring(d.length() - 10) : d;
    }

    /** createProfileImage("108", userId, image as base64) -> {"status","img"}: the photo is then served at img. */
    private Reply setPhoto(Request r) {
        Account a = state.account(r.get("userId"));
        if (a == null) return Reply.fail("Unknown user");
        String image = r.get("image", "");
        int comma = image.indexOf(',');
        if (image.startsWith("data:") && comma > 0) image = image.substring(comma + 1);
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(image.replace('-', '+').replace('_', '/'));
        } catch (IllegalArgumentException e) {
            return Reply.fail("The image is not base64");
        }
        String contentType = imageType(bytes);
        if (contentType == null) return Reply.fail("The image is not a JPEG, PNG or WebP");
        a.photo = bytes;
        a.photoType = contentType;
        a.photoVersion++;
        a.user.img = r.base + "files/profile/" + a.user.userId + "?v=" + a.photoVersion;
        return Reply.success("img", a.user.img);
    }

    private static String imageType(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8) return "image/jpeg";
        if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        if (b.length > 12 && b[0] == 'R' && b[1] == 'I' && b[8] == 'W' && b[9] == 'E') return "image/webp";
        return null;
    }

    /** removePic(userId, 109). */
    private Reply removePhoto(Request r) {
        Account a = state.account(r.get("userId"));
        if (a == null) return Reply.fail("Unknown user");
        if (a.photo == null) return Reply.fail("No profile photo to remove");
        a.photo = null;
        a.user.img = null;
        return Reply.success();
    }

    /** updateProfile(map {type "110", userId, and any of the profile keys}) -> {"status","user"}. */
    private Reply updateProfile(Request r) {
        Account a = state.account(r.get("userId"));
        if (a == null) return Reply.fail("Unknown user");
        Map<String, String> f = r.fields;
        if (f.containsKey("firstName")) {
            if (f.get("firstName").trim().isEmpty()) return Reply.fail("First name cannot be empty");
            a.user.firstName = f.get("firstName").trim();
        }
        if (f.containsKey("lastName")) a.user.lastName = f.get("lastName").trim();
        if (f.containsKey("mobile")) a.user.mobile = f.get("mobile");
        if (f.containsKey("gender")) a.user.gender = f.get("gender");
        if (f.containsKey("height")) a.user.height = f.get("height");
        if (f.containsKey("weight")) a.user.weight = f.get("weight");
        if (f.containsKey("dob")) a.user.dob = f.get("dob");
        if (f.containsKey("dailyGoal")) a.user.dailyGoal = f.get("dailyGoal");
        addPod(a, f.get("macId"));
        return Reply.success("user", a.user);
    }

    /** pushIdFCM(userId, "111", regId, mobile). */
    private Reply pushId(Request r) {
        Account a = state.account(r.get("userId"));
        if (a == null) return Reply.fail("Unknown user");
        if (!r.has("regId")) return Reply.fail("Missing regId");
        a.fcmRegId = r.get("regId");
        a.platform = r.get("mobile");
        return Reply.success();
    }

    /** sendOTP(email, 122) for a new email, sendOTP(email, 112) for a forgotten password. */
    private Reply sendOtp(Request r, String purpose) {
        String email = r.get("email", "");
        if (!email.contains("@")) return Reply.fail("Please enter a valid email");
        if (purpose.equals("reset") && state.accountByEmail(email) == null) {
            return Reply.fail("No account found for this email");
        }
        state.issueOtp(purpose, email);
        return Reply.success("message", "A code was sent to " + State.normalEmail(email));
    }

    /** forgetPassword(email, secretWord = the code from sendOTP 112, password, passwordConfirm, 113). */
    private Reply resetPassword(Request r) {
        Account a = state.accountByEmail(r.get("email"));
        if (a == null) return Reply.fail("No account found for this email");
        if (!r.has("password")) return Reply.fail("Please enter a password");
        if (!r.get("password").equals(r.get("passwordConfirm"))) return Reply.fail("Passwords don't match");
        if (!state.checkOtp("reset", r.get("email"), r.get("secretWord"), true)) {
            return Reply.fail("Invalid or expired code");
        }
        a.password = r.get("password");
        return Reply.success("message", "Password changed");
    }

    /** getFirmwareVersion / getPremiumVersion(userId, 102) -> FirmwareResponse {status, result: Version}. */
    Reply firmware(Request r, boolean premium) {
        if (!"102".equals(r.get("type"))) return Reply.fail("Unknown type " + r.get("type") + " for firmware");
        State.Firmware f = premium ? state.premium : state.essential;
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("version", f.version);
        result.put("ms", r.base + "files/" + f.masterFile());
        result.put("qtr", r.base + "files/" + f.slaveFile());
        result.put("changeLog", f.changeLog);
        if (premium) result.put("imageUrl", r.base + "files/" + f.masterFile());
        return Reply.success("result", result);
    }

    /**
     * On "navigation": groupActivityNotifications(userId, "113"), respondToGroupJourney(userId, "114",
     * groupId, status 2 joined or 3 declined) and clearNavigation(userId, 116).
     */
    Reply navigation(Request r) {
        Account a = state.account(r.get("userId"));
        if ("114".equals(r.get("type"))) {
            if (a == null) return Reply.fail("Unknown user");
            GroupJourney g = state.groups.get(Integer.valueOf(r.get("groupId", "0")));
            Member me = null;
            if (g != null) {
                for (Member m : g.members) if (m.userId.equals(a.user.userId)) me = m;
            }
            if (me == null) return Reply.fail("No such group journey invite");
            String status = r.get("status", "");
            if (!status.equals("2") && !status.equals("3")) return Reply.fail("Unknown status " + status);
            if (me.status != 1) return Reply.fail(me.status == 2 ? "Already joined" : "Already declined");
            me.status = Integer.parseInt(status);
            return Reply.success();
        }
        if ("116".equals(r.get("type"))) {
            if (a == null) return Reply.fail("Unknown user");
            int removed = 0;
            for (Iterator<GroupJourney> it = state.groups.values().iterator(); it.hasNext(); ) {
                GroupJourney g = it.next();
                if (g.members.removeIf(m -> m.userId.equals(a.user.userId))) removed++;
                if (g.members.isEmpty()) it.remove();
            }
            return Reply.success("cleared", removed);
        }
        if (a == null) return Reply.error(401, "Unknown user");
        List<Map<String, Object>> list = new ArrayList<>();
        for (GroupJourney g : state.groups.values()) {
            Member me = null;
            List<Member> others = new ArrayList<>();
            for (Member m : g.members) {
                if (m.userId.equals(a.user.userId)) me = m;
                else others.add(m);
            }
            if (me == null) continue;
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("groupId", g.groupId);
            json.put("grouptitle", g.grouptitle);
            json.put("createdBy", g.createdBy);
            json.put("created_at", g.created_at);
            json.put("status", me.status);
            json.put("destinationName", g.destinationName);
            json.put("destinationLocation", g.destinationLocation);
            json.put("invitedUsers", others);
            list.add(json);
        }
        return Reply.ok(list);
    }
}
