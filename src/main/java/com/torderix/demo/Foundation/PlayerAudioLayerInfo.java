/*
 * Declares an empty class with no fields or methods.
 */
package com.torderix.demo.Foundation;

public class PlayerAudioLayerInfo {
}
