/*
 * Empty class whose instances hold no state, so only their type carries meaning.
 */
package io.galvafen.telnetia.event;

public class CompleteCompressPicEvent {
}
