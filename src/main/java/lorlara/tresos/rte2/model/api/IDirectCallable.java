package lorlara.tresos.rte2.model.api;

import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import java.util.Collection;

/**
 * An event, operation invocation or client/server operation can be redirected
 * directly from an internal trigger/Operation, to a runnable entity.
 */
public interface IDirectCallable {

   /**
    * Returns an <code>Collection</code> of the executables that are directly
    * called.
    *
    * @return <code>Collection</code> containing <code>
    * AbstractExecutableInstance</code> objects that are directly called.
    */
   public Collection<? extends AbstractExecutableInstance> getDirectCalledExecutables();
}
