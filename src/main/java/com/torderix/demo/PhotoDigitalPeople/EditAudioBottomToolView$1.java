/*
 * Runnable whose run body is empty, so running it does nothing.
 */
package com.torderix.demo.PhotoDigitalPeople;

public class EditAudioBottomToolView$1 implements Runnable {
    @Override
    public void run() {
    }
}
