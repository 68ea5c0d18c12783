// Stand-in for the host's generator parameter set: handed to a generator when the host asks for its modes.
package lorlara.tresos.generator.api.generator;

public class ParameterSet {
}
