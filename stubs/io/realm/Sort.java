/* Stand-in (see Realm): the order of a sorted query. */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
