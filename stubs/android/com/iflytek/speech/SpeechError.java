/*
 * Stand-in for the iFlytek speech SDK (a speech service that cannot be had here): an error that
 * ends a recognition.
 */
package com.iflytek.speech;

public class SpeechError extends Exception {
	public SpeechError(String message) {
		super(message);
	}
}
