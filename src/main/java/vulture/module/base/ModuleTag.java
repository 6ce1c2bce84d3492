/*
 * Names the two endpoints of MessageRouter; each constant keys at most one Handler in its EnumMap.
 */
package vulture.module.base;

/**
 * The modules that exchange messages through the MessageRouter. The business managers send as
 * BUSINESS_MODULE; ACTIVITY_PROXY_MODULE hands messages on to the screens' Messengers.
 */
public enum ModuleTag {
    BUSINESS_MODULE,
    ACTIVITY_PROXY_MODULE
}
