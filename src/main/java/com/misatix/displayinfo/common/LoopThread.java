/*
 * A base thread that calls doRun() over and over from start() until quit(). quit() sets the flag
 * and interrupts, so an InterruptedException from doRun then ends the loop. One raised while the
 * flag is still clear is ignored, and looping goes on.
 */
package com.misatix.displayinfo.common;

public abstract class LoopThread extends Thread {

    private boolean stop = true;

    @Override
    public synchronized void start() {
        stop = false;
        super.start();
    }

    @Override
    public void run() {
        super.run();
        while (!stop) {
            try {
                doRun();
            } catch (InterruptedException e) {
                if (stop) {
                    break;
                }
            }
        }
    }

    public void quit() {
        this.stop = true;
        interrupt();
    }

    protected abstract void doRun() throws InterruptedException;

}
