/*
 * Builds every caller chain leading to an executable instance by walking direct callers upward,
 * and orders each chain from the nearest caller to the outermost one. The callers of an executable
 * include those of its mapped executable instance. toString prints the chain and the tasks mapped
 * exclusively to its last element, the outermost caller.
 */
package lorlara.tresos.rte2.helpers.types;

import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class CallingChain extends ArrayList<AbstractExecutableInstance> {

	public CallingChain() {
	}

	public CallingChain(AbstractExecutableInstance first) {
		add(first);
	}

	/**
	 * Copies the existing chain before appending, so sibling branches of the search never share a
	 * list.
	 */
	private CallingChain(CallingChain existing, AbstractExecutableInstance next) {
		super(existing);
		add(next);
	}

	/**
	 * The start executable itself is in no chain, and one with no callers gives an empty list. For
	 * example, if A is called by B, and B by both C and D, which have no callers, the result is
	 * [B, C] and [B, D].
	 */
	public static List<CallingChain> calculateCallingChains(AbstractExecutableInstance executable) {
		return calculateCallingChains(executable, new CallingChain());
	}

	public static List<CallingChain> calculateCallingChains(AbstractExecutableInstance executable, CallingChain existing) {
		List<CallingChain> callingChains = new ArrayList<CallingChain>();
		calculateCallingChains(executable, existing, callingChains);
		return callingChains;
	}

	private static void calculateCallingChains(AbstractExecutableInstance executableInstance,
			CallingChain currentCallingChain, List<CallingChain> allCallingChains) {

		Collection<AbstractExecutableInstance> directCallers = getAllDirectCallers(executableInstance);

		if(directCallers.size()>0) {
			for (AbstractExecutableInstance directCaller : directCallers) {
				// A caller already in the chain closes a cycle, so recursion stops there and the
				// chain so far is recorded instead.
				if (!currentCallingChain.contains(directCaller)) {
					calculateCallingChains(directCaller, new CallingChain(currentCallingChain, directCaller), allCallingChains);
					continue;
				}
				allCallingChains.add(currentCallingChain);
			}
		} else if(currentCallingChain.size()>0) {
			allCallingChains.add(currentCallingChain);
		}
	}

	private static Collection<AbstractExecutableInstance> getAllDirectCallers(AbstractExecutableInstance executable) {
		Collection<AbstractExecutableInstance> directCallers = executable.getDirectCallers();
		AbstractExecutableInstance mappedExecutable = executable.getMappedExecutableInstance();
		if(mappedExecutable != null) {
			// Callers are combined in a new list rather than added to the collection
			// getDirectCallers returned.
			directCallers = new ArrayList<>(directCallers);
			directCallers.addAll(mappedExecutable.getDirectCallers());
		}
		return directCallers;
	}

	public AbstractExecutableInstance getLast(){
		int size = size();
		// Null on an empty chain.
		return (size>0)?get(size-1):null;
	}

	public Set<OsTask> getMappedTasksOfLastExecutableInstance(){
		AbstractExecutableInstance last = getLast();
		// An empty chain gives an empty set, so toString reports it as not mapped to a task.
		return (last != null)?last.getMappedTasks(AbstractExecutableInstance.EventMappingFilter.Exclusive):Collections.<OsTask>emptySet();
	}

	@Override
	public String toString() {
		StringBuilder output = new StringBuilder();
		int i=0;
		for (AbstractExecutableInstance executableInChain : this) {
			if(i!=0) {
				output.append(" <- ");
			}
			i++;
			output.append(executableInChain.getName());
			output.append(" of ");
			output.append(executableInChain.getParent().toString());
		}
		Set<OsTask> mappedTasks = getMappedTasksOfLastExecutableInstance();
		if (mappedTasks.size() > 0) {
			output.append(" mapped to tasks: ");
			int j = 0;
			for(OsTask osTask : mappedTasks) {
				if(j!=0) {
					output.append(", ");
				}
				j++;
				output.append(osTask.getName());
			}
		} else {
			output.append(" not mapped to a task ");
		}
		output.append("\n");
		return output.toString();
	}
}
