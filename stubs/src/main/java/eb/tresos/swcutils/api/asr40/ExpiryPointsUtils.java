// Stand-in for the SWC utility library's expiry point helper: one task period, offset and cycle for several timing events.
package eb.tresos.swcutils.api.asr40;

import java.util.List;

import lorlara.tresos.lib2.api.util.Pair;

import eb.tresos.swcutils.helpers.GeneralHelpers;

/**
 * Merges the periods and offsets of several timing events that share one cyclic task.
 */
public final class ExpiryPointsUtils {

	private ExpiryPointsUtils() {
	}

	/**
	 * Period, offset and cycle length of a task that serves several timing events.
	 */
	public static class PeriodOffsetCycleData {

		/** the task period: every event's period and offset is a multiple of it, measured from the task offset */
		public final long period;

		/** the first activation of the task, smaller than the period */
		public final long offset;

		/** after this time the pattern of activations repeats: the LCM of the event periods */
		public final long cycleLength;

		public PeriodOffsetCycleData(long period, long offset, long cycleLength) {
			this.period = period;
			this.offset = offset;
			this.cycleLength = cycleLength;
		}
	}

	/**
	 * Computes the task's timing for timing events given as (period, offset) pairs. The task
	 * period is the greatest common divisor of all event periods and of the distances between the
	 * event offsets, so every event falls on a task activation; the task offset is the events'
	 * common offset modulo that period, so activation n of the task (counted from 0) happens at
	 * time n * period + offset and an event of offset o is served at activation o / period. The
	 * cycle length is the least common multiple of the event periods. E.g. (10, 0) and (20, 5)
	 * give period 5, offset 0, cycle length 20; (10, 5) and (20, 5) give period 10, offset 5,
	 * cycle length 20.
	 */
	public static PeriodOffsetCycleData computePeriodAndOffset(List<Pair<Long, Long>> periodsAndOffsets) {
		long period = 0;
		long cycleLength = 0;
		Long firstOffset = null;
		for (Pair<Long, Long> periodAndOffset : periodsAndOffsets) {
			final long eventPeriod = periodAndOffset.getFirst();
			final long eventOffset = periodAndOffset.getLast();
			period = GeneralHelpers.gcd(period, eventPeriod);
			cycleLength = cycleLength == 0 ? eventPeriod : GeneralHelpers.lcm(cycleLength, eventPeriod);
			if (firstOffset == null) {
				firstOffset = eventOffset;
			} else {
				period = GeneralHelpers.gcd(period, eventOffset - firstOffset);
			}
		}
		final long offset = (firstOffset == null || period == 0) ? 0 : Math.floorMod(firstOffset, period);
		return new PeriodOffsetCycleData(period, offset, cycleLength);
	}
}
