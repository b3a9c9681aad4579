package ir.middleware.Common;

import java.util.TimerTask;

/**
 * Stand-in for the middleware's work task base class, which cannot be had here: a task that a
 * caller schedules on a java.util.Timer and whose run() the subclass supplies.
 */
public abstract class MWWorkTask extends TimerTask {
}
