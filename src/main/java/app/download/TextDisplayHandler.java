/*
 * Applies TextDisplay updates on the handler's thread: what 1 widens the text view, and what 2
 * refreshes, moves the indicator to arg1 and redraws.
 */
package app.download;

import android.os.Handler;
import android.os.Message;

class TextDisplayHandler extends Handler{
    final TextDisplay owner;
    TextDisplayHandler(TextDisplay owner){
        this.owner = owner;
    }
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                // The width only grows; a smaller owner width leaves the view as it is.
                if (this.owner.textWidth > this.owner.textView.getTextWidth()) {
                    this.owner.textView.setTextWidth(this.owner.textWidth);
                }
                break;
            }
            case 2: {
                this.owner.refresh();
                this.owner.indicator.setPosition(msg.arg1);
                this.owner.textView.invalidate();
            }
        }
    }
}
