/*
 * Holds a JSONObject next to the inherited message fields; its initialize does nothing and its
 * parseJson always returns false. toPushMessage copies a fixed set of fields into a new
 * RichMessage.
 */
package cn.jpush.android.action;

import android.content.Context;

import org.json.JSONObject;

public final class MessageWrapper extends PushMessage {

    public JSONObject json;

    @Override
    public final void initialize(Context context) {
    }


    @Override
    protected final boolean parseJson(Context context, JSONObject json) {
        return false;
    }

    public static PushMessage toPushMessage(MessageWrapper msg) {
        PushMessage m = new RichMessage();

        m.msgId = msg.msgId;
        m.channel = msg.channel;
        m.mediaUrl = msg.mediaUrl;
        m.extra = msg.extra;
        m.pushUrl = msg.pushUrl;
        m.subTitle = msg.subTitle;
        m.appKey = msg.appKey;
        m.tag = msg.tag;
        m.richText = msg.richText;
        m.localPath = msg.localPath;
        // local is private, so it goes through the setter; fields that are not listed here are not
        // copied.
        m.setLocal(msg.isLocal());

        return m;
    }

}
