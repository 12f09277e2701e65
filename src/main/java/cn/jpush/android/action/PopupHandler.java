/*
 * Sets bitmaps on a PopupView's image views on this Handler's thread: message 0 applies iconImage
 * to iconView, message 1 applies bannerImage to bannerView, each only when both are non-null.
 */
package cn.jpush.android.action;

import android.os.Handler;
import android.os.Message;

final class PopupHandler extends Handler
{
  final PopupView popupView;

  PopupHandler(PopupView paramPopupView)
  {
    this.popupView = paramPopupView;
  }

  @Override
  public final void handleMessage(Message msg)
  {
    if (msg.what == 0) {
      if ((this.popupView.iconView != null) && (this.popupView.iconImage != null))
      {
        this.popupView.iconView.setImageBitmap(this.popupView.iconImage);
        return;
      }
    } else if (msg.what == 1)
    {
      if ((this.popupView.bannerView != null) && (this.popupView.bannerImage != null))
        this.popupView.bannerView.setImageBitmap(this.popupView.bannerImage);
    }
  }
}
