/*
 * Identifies where a required trigger's activation comes from: the released trigger it connects to
 * plus the receive signals transformed on the way, copied in order into its own set.
 */
package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.rte2.model.api.trigger.AbstractExternalPTrigger;
import lorlara.tresos.rte2.model.api.trigger.SwcExternalRTrigger;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;

import java.util.LinkedHashSet;
import java.util.Set;

public class TriggerSource {
	private final AbstractExternalPTrigger provideTrigger;
	private final Set<ReceiveSignal> transformedReceiveSignals;

	public TriggerSource(SwcExternalRTrigger requiredTrigger) {
		this.provideTrigger = requiredTrigger.getConnectedReleasedTrigger();
		this.transformedReceiveSignals = new LinkedHashSet<>(requiredTrigger.getTransformedReceiveSignals());
	}

	/**
	 * Key is the provide trigger's qualified name, or empty when none is connected, followed by
	 * each transformed receive signal name in insertion order, with no separator.
	 */
	public String getUniqueIdentfier() {
		String key = "";
		if (this.provideTrigger != null) {
			key = this.provideTrigger.getQualifiedName();
		}
		for (ReceiveSignal receiveSignal : this.transformedReceiveSignals) {
			key += receiveSignal.getName();
		}

		return key;
	}

}
