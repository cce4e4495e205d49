package calvinix.lechal.pod.beans;

/**
 * The body of a registration, or of a Facebook or Google login that registers a new user.
 */
public class RegistrationDetails {
    public String type;
    public String firstName;
    public String lastName;
    public String email;
    public String password;
    public String socialId;
    public String loginType;
    public String otp;
}
