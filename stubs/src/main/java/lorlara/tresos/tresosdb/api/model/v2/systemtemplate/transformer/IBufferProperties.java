// Stand-in for the host's AUTOSAR model database: BufferProperties (the buffer a transformer needs).
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.transformer;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.computationmethod.ICompuScale;

public interface IBufferProperties extends IEntity {

    long getHeaderLength();

    ICompuScale getBufferComputation();

    boolean getInPlace();
}
