/*
 * Empty marker event that signals a photograph action.
 */
package io.telnetia.jianyin.event;

public class PhotographEvent {
}
