// Stand-in for the ORM's EntityList: an in-memory list of the entities held by one entity.
package org.orman.mapper;

import java.util.ArrayList;
import java.util.List;

public class EntityList<H, E> extends ArrayList<E> {

    public EntityList(Class<H> holderType, Class<E> type, H holder) {
    }

    public EntityList(Class<H> holderType, Class<E> type, H holder, List<E> items) {
        super(items);
    }
}
