// Stand-in for the host's AUTOSAR model database: AUTOSAR TextTableMapping.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import java.util.Set;

import lorlara.tresos.tresosdb.api.model.IEntity;

public interface ITextTableMapping extends IEntity {

    boolean getIdenticalMapping();

    MappingDirectionEnum getMappingDirection();

    long getBitfieldTextTableMaskFirst();

    long getBitfieldTextTableMaskSecond();

    Set<? extends ITextTableValuePair> getValuePairs();
}
