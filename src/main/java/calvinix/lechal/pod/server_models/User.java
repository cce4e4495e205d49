package calvinix.lechal.pod.server_models;

/**
 * The signed-in user as the server sends it; Prefs keeps it as JSON.
 */
public class User {
    public String userId;
    public String email;
    public String firstName;
    public String lastName;
    /** Address of the profile photo; null when the user has none. */
    public String img;
    /** Birth date, "yyyy-MM-dd"; null when not given. */
    public String dob;

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
