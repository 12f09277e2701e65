package app.download;

import android.os.Handler;
import android.os.Message;

class FadeHandler extends Handler {
    final FadeController owner;

    FadeHandler(FadeController fadeController) {
        owner = fadeController;
    }

    @Override
    public void handleMessage(Message msg) {
        // what 1 means fade in finished (switched on); any other value fade out (switched off).
        if (msg.what == 1) {
            // listener is dereferenced without a check; FadeRunnable only posts messages while it
            // is non-null.
            owner.listener.onSwitchOn();
        } else {
            owner.listener.onSwitchOff();
        }
    }
}
