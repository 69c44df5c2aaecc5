// Stand-in for the ORM's schema policy: USE_EXISTING maps onto tables the app already created.
package org.orman.mapper;

public enum SchemaCreationPolicy {
    USE_EXISTING
}
