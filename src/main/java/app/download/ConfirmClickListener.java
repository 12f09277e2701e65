package app.download;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final LogoutClickListener owner;

    ConfirmClickListener(LogoutClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // On confirm, starts a SyncTask with the token, using the context and setting click
        // listener from the owner's adapter.
        final SyncTask syncTask = new SyncTask(owner.adapter.context, owner.adapter.listener);
        syncTask.execute(new String[]{AppUtils.getToken()});
    }
}
