/*
 * Immutable record of one permission's name, whether it was granted and whether a rationale was
 * shown. Equality and hashing use all three fields.
 */
package app.permission;

public class Permission {

    public final String name;
    public final boolean granted;
    public final boolean rationaleShown;

    public Permission(String name, boolean granted, boolean rationaleShown) {
        this.name = name;
        this.granted = granted;
        this.rationaleShown = rationaleShown;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // The exact class check means a subclass instance never equals a Permission. A null name
        // makes equals throw NullPointerException.
        if (other == null || Permission.class != other.getClass()) return false;
        Permission that = (Permission) other;
        if (granted != that.granted) return false;
        if (rationaleShown != that.rationaleShown) return false;
        return name.equals(that.name);
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        // Booleans fold in as 1 or 0 with the usual 31 multiplier, covering the same fields that
        // equals compares.
        result = 31 * result + (this.granted ? 1 : 0);
        result = 31 * result + (this.rationaleShown ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Permission{"
                + "name='"
                + name
                + '\''
                + ", granted="
                + granted
                + ", shouldShowRequestPermissionRationale="
                + rationaleShown
                + '}';
    }
}
