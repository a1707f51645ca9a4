/*
 * Labels a reduction step (Alt reads it as Reduction.a) and reports the roles involved; the two
 * shared constants are labels with no roles that print as Deadlock and Termination.
 */
package alneto.terms;

import java.util.Collections;
import java.util.Set;

public interface Alpha {
    static Alpha deadlock = new Alpha() {
        @Override
        public Set<Role> getRoles() {
            return Collections.emptySet();
        }

        @Override
        public String toString() {
            return "Deadlock";
        }
    };
    static Alpha termination = new Alpha() {
        @Override
        public Set<Role> getRoles() {
            return Collections.emptySet();
        }

        @Override
        public String toString() {
            return "Termination";
        }
    };

    Set<Role> getRoles();
}
