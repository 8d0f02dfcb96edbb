/*
 * An empty class with no members, so subclasses inherit nothing from it.
 */
package com.brinedor.superflashlight.event;

public class EventBase {
}
