package calvinix.lechal.pod.retrofit.response;

/**
 * The reply to a saved workout or a challenge answer: the status and the workout's server id.
 */
public class SessionStatus extends Acknowledgement {
    public long sessionId;

    public long getSessionId() {
        return sessionId;
    }
}
