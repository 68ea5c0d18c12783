// Stand-in for the SWC utility library's transformer helpers: the transformer module type of a transformation protocol.
package eb.tresos.swcutils.api.compatibility.asr40;

/**
 * Helpers for data transformations.
 */
public final class TransformerHelpers {

	private TransformerHelpers() {
	}

	/**
	 * The type of the transformer module that implements the protocol of a transformation
	 * technology: "E2E" gives "E2EXf", "SOMEIP" gives "SomeIpXf", "COMBased" gives "ComXf",
	 * "SECURITY" gives "SecXf"; any other protocol gives the protocol followed by "Xf".
	 */
	public static String getXfModuleType(String protocol) {
		if (protocol == null) {
			return null;
		}
		switch (protocol.trim().toUpperCase()) {
		case "E2E":
			return "E2EXf";
		case "SOMEIP":
			return "SomeIpXf";
		case "COMBASED":
			return "ComXf";
		case "SECURITY":
			return "SecXf";
		default:
			return protocol.trim() + "Xf";
		}
	}
}
