package calvinix.lechal.pod.retrofit.response;

/**
 * The server's plain reply: a status that ResponseValidator.isSuccessStatus checks.
 */
public class Acknowledgement {
    public String status;

    public String getStatus() {
        return status;
    }
}
