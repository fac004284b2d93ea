/*
 * Declares an event class with no fields, methods or constructor arguments.
 */
package com.norvenia.photwo.events;

public class ResultsChangedEvent {
}
