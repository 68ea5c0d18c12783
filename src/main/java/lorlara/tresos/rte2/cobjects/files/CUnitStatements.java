/*
 * File statements for implementation files. Each non-empty function block is wrapped in its own
 * child CUnitStatements with the same partition name. The child is added to the list and returned,
 * so callers can append more after the block.
 */
package lorlara.tresos.rte2.cobjects.files;

import lorlara.tresos.rte2.cobjects.CFunctionBlock;

/**
 * extends the CFileStatements by methods to add function definitions.
 */
public class CUnitStatements extends CFileStatements {

	public CUnitStatements(String partitionMemSecName) {
		m_partitionMemSecName = partitionMemSecName;
	}


	public CUnitStatements addFunctionDefinition(CFunctionBlock block) {
		if (!block.isEmpty()) {
			CUnitStatements cUnitStatements = new CUnitStatements(m_partitionMemSecName);
			cUnitStatements.statementList.add(block.toStringBuilder());
			cUnitStatements.appendln();
			statementList.add(cUnitStatements);
			return cUnitStatements;
		} else {
			// Empty blocks add nothing and return null, so callers must check before using the
			// result.
			return null;
		}
		
	}
}
