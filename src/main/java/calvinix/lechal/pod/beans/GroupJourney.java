/*
 * Fields are public with matching getters. Only status has a setter, so it is the one value
 * callers change after reading. Serializable lets a journey travel in an Intent or Bundle.
 */
package calvinix.lechal.pod.beans;

import java.io.Serializable;

/**
 * A group journey the user was invited to: its destination ("lat,lng") and the invited users.
 */
public class GroupJourney implements Serializable {
    public int groupId;
    public int status;
    public String grouptitle;
    public String created_at;
    /**
     * Entries are untyped, so readers must cast each invited user themselves.
     */
    public Object[] invitedUsers;
    public String destinationName;
    public String destinationLocation;

    public int getGroupId() {
        return groupId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getGrouptitle() {
        return grouptitle;
    }

    public String getCreated_at() {
        return created_at;
    }

    public Object[] getInvitedUsers() {
        return invitedUsers;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public String getDestinationLocation() {
        return destinationLocation;
    }
}
