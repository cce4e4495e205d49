/*
 * Holds a user id, a name and an image string, each with a getter and no setter.
 */
package calvinix.lechal.pod.server_models;

public class Friends {
    public String userId;
    public String name;
    public String img;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }
}
