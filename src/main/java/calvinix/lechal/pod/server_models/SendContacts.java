package calvinix.lechal.pod.server_models;

import java.util.List;

/**
 * The body of sendContacts: the user and the phone numbers or emails of the contacts.
 */
public class SendContacts {
    public String userId;
    public List<String> contacts;
}
