// Stand-in for the ORM's exception for an entity that cannot be persisted.
package org.orman.mapper.exception;

public class UnableToPersistDetachedEntityException extends RuntimeException {
}
