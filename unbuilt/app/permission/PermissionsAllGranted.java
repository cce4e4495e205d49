/*
 * Requests the given permissions through PermissionRequester for the upstream source and turns the
 * resulting list of Permission values into a single boolean, which is true only when every
 * returned permission is granted.
 */
package app.permission;

import java.util.List;

import m.a.a0.e;
import m.a.l_2;
import m.a.o_2;
import m.a.p_2;

public class PermissionsAllGranted implements p_2 {
    public final PermissionRequester source;
    public final String[] words;

    public PermissionsAllGranted(final PermissionRequester source, final String[] words) {
        this.source = source;
        this.words = words;
    }

    @Override
    public o_2 a(final l_2 upstream) {

        return PermissionRequester.request(source, upstream, words)
                .a(words.length)
                .a(new e() {

                    @Override
                    public Object apply(final Object repsonse)
                            throws Exception {

                        final List<Permission> responsePermissions = (List<Permission>) repsonse;

                        if (!responsePermissions.isEmpty()) {
                            // Stops at the first denied entry. For example, a granted entry
                            // followed by a denied one yields false without checking further,
                            // while a non-empty list of granted entries yields true.
                            for (Permission p : responsePermissions) {
                                if (!p.granted) {
                                    return l_2.e(false);
                                }
                            }

                            return l_2.e(true);
                        }

                        // An empty list emits nothing and only completes.
                        return l_2.k();
                    }
                }, false, Integer.MAX_VALUE);
    }
}
