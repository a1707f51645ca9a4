/*
 * Axiom names given to getEqualsUpTo; Alt drops WT and WTM for branches.
 */
package alneto.terms;

public enum Axiom {
    W,
    WUng1,
    WT,
    WTM,
}
