// Stand-in for the ORM's @OneToMany: marks a transient list the app fills itself.
package org.orman.mapper.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
public @interface OneToMany {
    String onField();

    Class<?> toType();
}
