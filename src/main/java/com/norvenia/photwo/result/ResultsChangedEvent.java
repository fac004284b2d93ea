package com.norvenia.photwo.result;

/**
 * Carries no data; receiving the event is the whole signal.
 */
public class ResultsChangedEvent {
}
