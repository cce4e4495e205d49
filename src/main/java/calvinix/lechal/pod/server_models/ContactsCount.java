package calvinix.lechal.pod.server_models;

/**
 * The reply to sendContacts: how many of the sent contacts use the app.
 */
public class ContactsCount {
    public String status;
    public int count;
}
