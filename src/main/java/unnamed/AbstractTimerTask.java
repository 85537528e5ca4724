/*
 * Empty abstract subclass of TimerTask, so subclasses still implement run().
 */
package unnamed;

import java.util.TimerTask;

public abstract class AbstractTimerTask extends TimerTask {

}
