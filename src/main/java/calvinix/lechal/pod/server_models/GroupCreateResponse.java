/*
 * Serializable holder for a group-creation reply: an error string, the GroupJourney it returns and
 * an integer status, each read through a getter.
 */
package calvinix.lechal.pod.server_models;

import calvinix.lechal.pod.beans.GroupJourney;

import java.io.Serializable;

public class GroupCreateResponse implements Serializable {
    public String error;
    public GroupJourney group;
    public int status;

    public String getError() {
        return error;
    }

    public GroupJourney getGroup() {
        return group;
    }

    public int getStatus() {
        return status;
    }
}
