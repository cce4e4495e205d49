/*
 * Gson TypeToken subclass that captures List<GroupLocation> so the generic type survives erasure;
 * the constructor ignores its argument.
 */
package app.ui;

import com.google.gson.reflect.TypeToken;

import calvinix.lechal.pod.MyFirebaseMessagingService;
import calvinix.lechal.pod.server_models.GroupLocation;

import java.util.List;

public class GroupLocationListToken extends TypeToken<List<GroupLocation>> {
    public GroupLocationListToken(MyFirebaseMessagingService myFirebaseMessagingService) {
    }
}
