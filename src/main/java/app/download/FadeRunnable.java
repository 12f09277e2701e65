/*
 * Steps a FadeController's alpha by 3 per frame, sleeping 3 ms between frames and pushing each
 * value through update(). It then sets the end state exactly, records switchedOn and lastAlpha,
 * and, if a listener is set, posts what 1 (in) or 0 (out) to the handler. The whole fade blocks
 * the calling thread in Thread.sleep.
 */
package app.download;

import android.os.Handler;

class FadeRunnable implements Runnable {

    final FadeController controller;
    final boolean fadeIn;
    final Handler handler;

    FadeRunnable(FadeController controller, boolean fadeIn, Handler handler) {
        this.controller = controller;
        this.fadeIn = fadeIn;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (fadeIn) {
            while (controller.currentAlpha <= controller.maxAlpha) {
                // Maps currentAlpha onto 0–255 against maxAlpha; with maxAlpha 100 and
                // currentAlpha 30, (int)(30 * 255f / 100) gives 76.
                controller.alphaInt = (int) (controller.currentAlpha * 255f / controller.maxAlpha);
                controller.update();
                controller.currentAlpha = controller.currentAlpha + 3;
                try {
                    Thread.sleep(3);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // With a step of 3 the loop can exit without having drawn maxAlpha itself, so the end
            // values are assigned exactly here.
            controller.alphaInt = 255;
            controller.currentAlpha = controller.maxAlpha;
            controller.switchedOn = true;
            if (controller.listener != null) {
                handler.sendEmptyMessage(1);
            }
            controller.lastAlpha = controller.maxAlpha;
        } else {
            while (controller.currentAlpha >= controller.minAlpha) {
                // Still divides by maxAlpha, not minAlpha, so the fade-out runs on the same 0–255
                // scale as the fade-in.
                controller.alphaInt = (int) (controller.currentAlpha * 255f / controller.maxAlpha);
                controller.update();
                controller.currentAlpha = controller.currentAlpha - 3;
                try {
                    Thread.sleep(3);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            controller.alphaInt = 0;
            controller.currentAlpha = controller.minAlpha;
            controller.switchedOn = false;
            if (controller.listener != null) {
                handler.sendEmptyMessage(0);
            }
            controller.lastAlpha = controller.minAlpha;
        }
    }
}
