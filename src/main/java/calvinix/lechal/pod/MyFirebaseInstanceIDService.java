/*
 * Declares an empty class with no fields or methods.
 */
package calvinix.lechal.pod;

public class MyFirebaseInstanceIDService {
}
