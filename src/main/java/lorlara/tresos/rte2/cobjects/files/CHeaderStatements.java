package lorlara.tresos.rte2.cobjects.files;

import lorlara.tresos.rte2.cobjects.CVariable;

/**
 * extends the CFileStatements by adding declarations for variables as extern symbol.
 */
public class CHeaderStatements extends CFileStatements {

	public CHeaderStatements(String partitionMemSecName) {
		// The partition name is set before any section is created because it becomes part of every
		// section name built afterwards.
		m_partitionMemSecName = partitionMemSecName;
	}

	public void addGlobalVariableDeclaration(CVariable variable) {
		addGlobalVariable(variable, true);		
	}

}
