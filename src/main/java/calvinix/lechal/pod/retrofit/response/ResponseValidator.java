/*
 * Compares a status string to the success code; a null status throws NullPointerException.
 */
package calvinix.lechal.pod.retrofit.response;

public class ResponseValidator {

  public static final String SUCCESS = "150"; // success
  public static final String FAIL = "151"; // failure

  public static boolean isSuccessStatus(String status) {
    return status.equals(SUCCESS);
  }
}
