/*
 * Runs queued downloads for push messages in a background IntentService and reports them through
 * status-bar notifications. onHandleIntent reads a serialized message from the intent, checks
 * external storage, adds the message to the static downloadQueue, picks a notification id and
 * whether progress is shown, then builds an a with a d callback. onCreate must run first, since it
 * sets the notification manager, the f handler, the shared Bundle and the custom-layout ids that
 * showProgress reads. The static helpers take the service as a parameter and reuse its
 * notificationManager and showNotification once a download ends.
 */
package cn.jpush.android.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.jpush.android.a_2;
import cn.jpush.android.api.k;
import cn.jpush.android.cache.r;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DownloadService extends IntentService {
    private static Bundle b;
    static final String[] STRINGS;
    /**
     * Static, so it is shared by every instance in the process; resumeDownloads and
     * hasQueuedDownloads read it without a service instance.
     */
    public static ConcurrentLinkedQueue<cn.jpush.android.a.d> downloadQueue;
    NotificationManager notificationManager;
    private Notification progressNotification;
    /**
     * These ids stay 0 unless onCreate finds them, and a layout id of 0 or null makes showProgress
     * use the standard notification layout.
     */
    private Integer titleViewId = Integer.valueOf(0);
    private Integer progressBarId = Integer.valueOf(0);
    private Integer iconViewId = Integer.valueOf(0);
    private Integer percentViewId = Integer.valueOf(0);
    private Integer layoutId = Integer.valueOf(0);
    cn.jpush.android.a.d currentMessage;
    Handler m = new e(this);
    private RemoteViews progressView;
    private f e;

    static {
        // Each entry is transformed in place, interned and stored at the same index, so code below
        // refers to each string only by its STRINGS position.
        String[] encoded = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            // XOR every character with a five-value rolling key
            do {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 94;
                        break;
                    case 1:
                        key = 32;
                        break;
                    case 2:
                        key = 67;
                        break;
                    case 3:
                        key = 115;
                        break;
                    default:
                        key = 7;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            } while (chars.length > ++pos);
            decoded[index] = new String(chars).intern();
        }
        STRINGS = decoded;
        downloadQueue = new ConcurrentLinkedQueue<>();
    }

    public DownloadService() {
        super(STRINGS[0]);
    }

    /**
     * Drains the whole queue first and only then re-offers the kept entries; offering them back
     * inside the loop would make poll return them again forever.
     */
    public static void resumeDownloads(Context context) {
        int size = downloadQueue.size();
        new StringBuilder(STRINGS[4]).append(size).toString();
        r.b();
        ArrayList arrayList = new ArrayList();
        while (true) {
            cn.jpush.android.a.d poll = downloadQueue.poll();
            if (poll != null) {
                // Entries with L set are handed to ServiceInterface.a and so leave the queue,
                // while the rest are put back in their original order.
                if (poll.L) {
                    new StringBuilder(STRINGS[3]).append(poll.c).toString();
                    r.b();
                    ServiceInterface.a(context, poll);
                } else {
                    r.a();
                    arrayList.add(poll);
                }
            } else {
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    downloadQueue.offer((cn.jpush.android.a.d) it.next());
                }
                return;
            }
        }
    }

    /**
     * Creates the ongoing notification once and reuses it, so repeated calls with the same id
     * update one status-bar entry instead of stacking new ones.
     */
    final void showProgress(cn.jpush.android.a.d message, int id, long progress, long size) {
        String text = STRINGS[21];
        if (this.progressNotification == null) {
            this.progressNotification = new Notification();
            this.progressNotification.icon = android.R.drawable.stat_sys_download;
            this.progressNotification.when = System.currentTimeMillis();
            this.progressNotification.flags = Notification.FLAG_ONGOING_EVENT;
            this.progressNotification.defaults = Notification.DEFAULT_LIGHTS;
            this.progressNotification.contentIntent = PendingIntent.getActivity(getApplicationContext(), id, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        }
        String title = message.z;
        // Float division avoids integer truncation, so 512 of 2048 gives 25. The first call passes
        // size 0, which makes 0/0 NaN, and Java casts NaN to int 0; the size check below keeps
        // that value out of the text.
        int percent = (int) (((float) progress) / ((float) size) * 100.0f);
        if (size > 0) {
            text = text + percent;
        }
        // Without a custom layout, title and text go into the standard notification. Otherwise the
        // RemoteViews is built once with title and icon, and later calls only change the percent
        // text and the bar.
        if (this.layoutId == null || this.layoutId.intValue() <= 0) {
            this.progressNotification.setLatestEventInfo(this, title, text, PendingIntent.getActivity(getApplicationContext(), id, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            if (this.progressView == null) {
                this.progressView = new RemoteViews(getPackageName(), this.layoutId.intValue());
                this.progressView.setTextViewText(this.titleViewId.intValue(), title);
                this.progressView.setImageViewResource(this.iconViewId.intValue(), a_2.a_3);
            }
            this.progressView.setTextViewText(this.percentViewId.intValue(), percent + "");
            this.progressView.setProgressBar(this.progressBarId.intValue(), 100, percent, false);
            this.progressNotification.contentView = this.progressView;
        }
        this.notificationManager.notify(id, this.progressNotification);
    }

    /**
     * When a() holds and skipPopup is false, the intent goes to PushReceiver with action
     * STRINGS[7], and A is set from c(). In every other case the intent comes from
     * cn.jpush.android.c.a.a. z2 tells k.a which path was taken.
     */
    final void showNotification(cn.jpush.android.a.d message, boolean skipPopup) {
        Intent buildMessageIntent;
        boolean isRichMedia = message.c();
        boolean z2 = false;
        if (message.a() && !skipPopup) {
            z2 = true;
            buildMessageIntent = new Intent();
            buildMessageIntent.putExtra(STRINGS[1], message);
            buildMessageIntent.setClass(getApplicationContext(), PushReceiver.class);
            buildMessageIntent.setAction(STRINGS[7]);
            if (message.c()) {
                message.A = STRINGS[9];
            } else {
                message.A = STRINGS[8];
            }
        } else {
            buildMessageIntent = cn.jpush.android.c.a.a(getApplicationContext(), message, false);
        }
        // Uses second argument 0 here while onHandleIntent uses 1 for the progress notification,
        // so the two calls to k.a can yield different ids for the same message.
        int notificationId = k.a(message, 0);
        Notification notification = k.a(getApplicationContext(), notificationId, buildMessageIntent, message, isRichMedia, z2);
        if (notification != null) {
            this.notificationManager.notify(notificationId, notification);
        } else {
            r.e();
        }
    }

    /**
     * Status 0 and any status other than 1, 2 or 3 show nothing. Status 1 uses flag value 2
     * (FLAG_ONGOING_EVENT), and statuses 2 and 3 use flag value 4 (FLAG_INSISTENT).
     */
    static void showStatusNotification(DownloadService service, int id, cn.jpush.android.a.d message, int status) {
        if (status == 0) {
            return;
        }
        if (!message.f()) {
            int flags = 4;
            String text;
            if (2 == status) {
                text = STRINGS[11];
            } else if (3 == status) {
                text = STRINGS[10];
            } else {
                if (1 != status) {
                    return;
                }
                text = STRINGS[12];
                flags = 2;
            }
            String title = message.z;
            Intent intent = new Intent();
            // When a.a accepts the status, tapping the notification sends the message back to this
            // service with O set to -1. Otherwise the PendingIntent wraps an empty intent.
            if (a.a(status)) {
                intent.setClass(service.getApplicationContext(), DownloadService.class);
                message.O = -1;
                intent.putExtra(STRINGS[1], message);
            }
            Notification notification = new Notification();
            notification.icon = android.R.drawable.stat_sys_download_done;
            notification.when = System.currentTimeMillis();
            notification.flags = flags;
            PendingIntent pendingIntent = PendingIntent.getService(service, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setLatestEventInfo(service.getApplicationContext(), title, text, pendingIntent);
            service.notificationManager.notify(id, notification);
        }
    }

    /**
     * Messages for which f() holds go straight to cn.jpush.android.c.a.a. Other a() messages with
     * a file path are cast to cn.jpush.android.a.h, so such messages must be instances of that
     * type or the cast throws.
     */
    static void onDownloadFinished(DownloadService service, cn.jpush.android.a.d message) {
        if (message.f()) {
            cn.jpush.android.c.a.a(service.getApplicationContext(), message);
            return;
        }
        String path = message.e();
        if (message.a() && !TextUtils.isEmpty(path)) {
            cn.jpush.android.a.h apk = (cn.jpush.android.a.h) message;
            String tag = apk.Z ? apk.V : STRINGS[6];
            PackageInfo info = null;
            try {
                // A failure to parse the archive is logged and treated like a null result, so the
                // package name falls back to apk.a_4, or to an empty string if a_4 is empty.
                info = service.getPackageManager().getPackageArchiveInfo(path, 16384);
            } catch (Exception e) {
                r.h();
            }
            String packageName;
            if (info != null) {
                packageName = info.packageName;
            } else {
                packageName = "";
            }
            cn.jpush.android.a.c.a(service, message,
                    TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(apk.a_4) ? apk.a_4 : packageName, tag);
            // If l.a returns false, ae and af each choose an action on their own, and both can
            // run. If it returns true, only a notification is shown, with the PushReceiver popup
            // skipped.
            if (!cn.jpush.android.a.l.a(apk.X, apk.Y, service.getApplicationContext())) {
                if (apk.ae) {
                    service.showNotification(message, false);
                }
                if (apk.af) {
                    cn.jpush.android.c.a.e(service.getApplicationContext(), path);
                }
                if (!apk.ae && !apk.af) {
                    r.b();
                }
                return;
            }
            service.showNotification(message, true);
        } else {
            if (message.b() && !TextUtils.isEmpty(path)) {
                service.showNotification(message, false);
                return;
            }
            new StringBuilder(STRINGS[5]).append(path).toString();
            r.b();
        }
    }

    public static boolean hasQueuedDownloads() {
        return downloadQueue.size() > 0;
    }

    @Override
    public void onCreate() {
        r.b();
        super.onCreate();
        // The handler is built here with the application context, and onHandleIntent signals it
        // when external storage is not in the expected state.
        this.e = new f(this, getApplicationContext());
        this.notificationManager = (NotificationManager) getSystemService(STRINGS[15]);
        // The Bundle is static and created only once per process, so every a built in
        // onHandleIntent gets the same instance.
        if (b == null) {
            b = new Bundle();
        }
        try {
            int intValue = this.layoutId.intValue();
            // Looks up the ids only while layoutId is 0. A key missing from a map makes get return
            // null, and showProgress also treats a null layoutId as no custom layout.
            if (intValue == 0) {
                HashMap ids = k.a(STRINGS[17], new String[]{STRINGS[16]});
                if (ids.size() > 0) {
                    this.layoutId = (Integer) ids.get(STRINGS[16]);
                }
                ids = k.a(STRINGS[13], new String[]{STRINGS[19], STRINGS[20], STRINGS[14], STRINGS[18]});
                if (ids.size() > 0) {
                    this.titleViewId = (Integer) ids.get(STRINGS[19]);
                    this.progressBarId = (Integer) ids.get(STRINGS[20]);
                    this.iconViewId = (Integer) ids.get(STRINGS[14]);
                    this.percentViewId = (Integer) ids.get(STRINGS[18]);
                }
            }
        } catch (Exception e) {
            r.h();
        }
    }

    @Override
    public void onDestroy() {
        r.b();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        r.b();
        this.currentMessage = (cn.jpush.android.a.d) intent.getSerializableExtra(STRINGS[1]);
        // An intent without the serialized message is ignored, and nothing is queued.
        if (this.currentMessage == null) {
            r.d();
            return;
        }
        if (!Environment.getExternalStorageState().equals(STRINGS[2])) {
            r.d();
            this.e.sendEmptyMessage(0);
        } else if (this.currentMessage.M) {
            r.b();
        } else {
            if (this.currentMessage.K) {
                ServiceInterface.a(this.currentMessage.c, 1012, this);
            }
            // contains relies on the message's equals, so delivering the same message again does
            // not add a second queue entry.
            if (!downloadQueue.contains(this.currentMessage)) {
                downloadQueue.offer(this.currentMessage);
            }
            int notificationId = k.a(this.currentMessage, 1);
            cn.jpush.android.a.d message = this.currentMessage;
            int present = 0;
            boolean skipProgress;
            // Progress is skipped for f() messages, and for a() messages whose l.a check passes.
            // Otherwise only a() messages get an initial 0% progress notification here, and any
            // other message skips progress only when b() holds.
            if (message.f()) {
                skipProgress = true;
            } else {
                if (message.a()) {
                    cn.jpush.android.a.h apk = (cn.jpush.android.a.h) message;
                    if (!cn.jpush.android.a.l.a(apk.X, apk.Y, this)) {
                        showProgress(message, notificationId, 0L, 0L);
                    } else {
                        present = 1;
                    }
                }
                skipProgress = present != 0 || message.b();
            }
            // Lowers the priority of the IntentService worker thread before the download object is
            // built on it.
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
            new a(this, this.currentMessage, b, new d(this, skipProgress, notificationId), 3000);
        }
    }
}
