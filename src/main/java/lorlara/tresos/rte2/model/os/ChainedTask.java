/*
 * Wraps an OsTask as a node of a doubly linked task chain and passes period, offset, name and
 * partition queries through to the wrapped task. Each setter also sets the opposite link on the
 * neighbour, so calling either side keeps both directions in step.
 */
package lorlara.tresos.rte2.model.os;

import lorlara.tresos.rte2.model.swcbswinstance.Partition;

public class ChainedTask
{
    private OsTask m_task;
    private ChainedTask m_previousTask;
    private ChainedTask m_nextTask;
    
    public ChainedTask(final OsTask task) {
        this.m_task = task;
    }
    
    public void chainTask(final ChainedTask successorTask) {
        this.setNextTask(successorTask);
        successorTask.setPreviousTask(this);
    }
    
    public ChainedTask getPreviousTask() {
        return this.m_previousTask;
    }
    
    public void setPreviousTask(final ChainedTask previousTask) {
        // The inequality check ends the mutual recursion. For example, b.setPreviousTask(a) sets
        // b's link and calls a.setNextTask(b), which calls b.setPreviousTask(a) again, and that
        // call finds the value unchanged. Passing null where a link was set throws
        // NullPointerException.
        if (this.m_previousTask != previousTask) {
            this.m_previousTask = previousTask;
            this.m_previousTask.setNextTask(this);
        }
    }
    
    public ChainedTask getNextTask() {
        return this.m_nextTask;
    }
    
    public void setNextTask(final ChainedTask nextTask) {
        if (this.m_nextTask != nextTask) {
            this.m_nextTask = nextTask;
            this.m_nextTask.setPreviousTask(this);
        }
    }
    
    public boolean hasPredecessorTasks() {
        return this.getPreviousTask() != null;
    }
    
    public boolean hasSuccessorTask() {
        return this.getNextTask() != null;
    }
    
    public boolean isHead() {
        return this.getPreviousTask() == null;
    }
    
    public boolean isTail() {
        return this.getNextTask() == null;
    }
    
    public OsTask getTask() {
        return this.m_task;
    }
    
    public long getPeriod() {
        return this.m_task.getPeriod();
    }
    
    public long getOffset() {
        return this.m_task.getOffset();
    }
    
    public String getName() {
        return this.m_task.getName();
    }
    
    public Partition getPartition() {
        return this.m_task.getPartition();
    }
}
