// Stand-in for the ORM's @NotNull column marker.
package org.orman.mapper.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
public @interface NotNull {
}
