package calvinix.lechal.pod.retrofit.response;

/**
 * A notification about a challenge: its result status (4 won, 5 lost) and whether it was read.
 */
public class ChallengeNotification {
    public static final int NOTIFICATION_UNREAD_STATUS = 0;

    public String notificationId;
    public int notificationReadStatus;
    public int status;
    public Challenge challenge;

    public String getNotificationId() {
        return notificationId;
    }

    public int getNotificationReadStatus() {
        return notificationReadStatus;
    }

    public int getStatus() {
        return status;
    }

    public Challenge getChallenge() {
        return challenge;
    }
}
