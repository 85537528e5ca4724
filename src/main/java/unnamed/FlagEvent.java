/*
 * Event carrying one enabled flag, fixed at construction and read through isEnabled.
 */
package unnamed;

public class FlagEvent implements EventBus.EventCallback {
	private boolean enabled;

	public FlagEvent(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
