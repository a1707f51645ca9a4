/*
 * Declares the silent tau step as an Alpha, with one shared instance that has no roles and prints
 * as tau.
 */
package alneto.terms;

import java.util.Collections;
import java.util.Set;

public interface Tau extends Alpha {
	public static final Tau instance = new Tau() {
		@Override
		public Set<Role> getRoles() {
			return Collections.emptySet();
		}
		@Override
		public String toString() {
			return "tau";
		}
	};
}
