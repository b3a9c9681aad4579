package ir.middleware.ResourceManager.BRCManager;

/**
 * Stand-in for the middleware's broker client listener event base class, which cannot be had
 * here. Broker listeners extend it; the library calls none of its members.
 */
public abstract class IRBRCListenerEvent {
}
