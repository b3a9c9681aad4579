/*
 * Fires on a poll once the set period has passed since it last fired; the period starts at zero,
 * so each poll fires until a period is set.
 */
package uk.gov.ralvavo.chris.utils.trigger;

public class PolledPeriodicTrigger implements ITrigger {

	private long lastTrigger;
	private long triggerPeriod;

	public PolledPeriodicTrigger() {
		lastTrigger = System.currentTimeMillis();
	}

	/**
	 * Constructor taking the time the trigger last fired.
	 * 
	 * @param lastTrigger
	 */
	PolledPeriodicTrigger(final long lastTrigger) {
		this.lastTrigger = lastTrigger;
	}

	long getTriggerPeriod() {
		return triggerPeriod;
	}

	public void setTriggerPeriodInMinutes(final long minutes) {
		this.triggerPeriod = minutes * 60 * 1000;
	}

	public void setTriggerPeriodInHours(final long hours) {
		this.triggerPeriod = hours * 60 * 60 * 1000;
	}

	@Override
	public boolean fired() {
		final long now = System.currentTimeMillis();
		// With period 60000 and last firing at 1000, polls before 61000 return false; a later poll
		// fires and restarts timing from its own time.
		if (now < (lastTrigger + triggerPeriod)) {
			return false;
		}
		lastTrigger = now;
		return true;
	}
}
