/*
 * Stand-in for the iFlytek speech SDK (a speech service that cannot be had here): its settings.
 */
package com.iflytek.speech;

public class SpeechConfig {
	public enum RATE {
		rate8k, rate11k, rate16k, rate22k
	}
}
