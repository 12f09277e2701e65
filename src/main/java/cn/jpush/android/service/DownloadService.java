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
    static final String[] z;
    public static ConcurrentLinkedQueue<cn.jpush.android.a.d> a_3;
    NotificationManager c_3;
    private Notification f;
    private Integer h = Integer.valueOf(0);
    private Integer i = Integer.valueOf(0);
    private Integer j = Integer.valueOf(0);
    private Integer k_2 = Integer.valueOf(0);
    private Integer l_2 = Integer.valueOf(0);
    cn.jpush.android.a.d d;
    Handler m = new e(this);
    private RemoteViews g;
    private f e;

    static {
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
        z = decoded;
        a_3 = new ConcurrentLinkedQueue<>();
    }

    public DownloadService() {
        super(z[0]);
    }

    public static void a(Context context) {
        int size = a_3.size();
        new StringBuilder(z[4]).append(size).toString();
        r.b();
        ArrayList arrayList = new ArrayList();
        while (true) {
            cn.jpush.android.a.d poll = a_3.poll();
            if (poll != null) {
                if (poll.L) {
                    new StringBuilder(z[3]).append(poll.c).toString();
                    r.b();
                    ServiceInterface.a(context, poll);
                } else {
                    r.a();
                    arrayList.add(poll);
                }
            } else {
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    a_3.offer((cn.jpush.android.a.d) it.next());
                }
                return;
            }
        }
    }

    final void a(cn.jpush.android.a.d name, int id, long progress, long size) {
        String charSequence = z[21];
        if (this.f == null) {
            this.f = new Notification();
            this.f.icon = 17301633;
            this.f.when = System.currentTimeMillis();
            this.f.flags = 2;
            this.f.defaults = 4;
            this.f.contentIntent = PendingIntent.getActivity(getApplicationContext(), id, new Intent(), 134217728);
        }
        String str = name.z;
        int percent = (int) (((float) progress) / ((float) size) * 100.0f);
        if (size > 0) {
            charSequence = charSequence + percent;
        }
        if (this.l_2 == null || this.l_2.intValue() <= 0) {
            this.f.setLatestEventInfo(this, str, charSequence, PendingIntent.getActivity(getApplicationContext(), id, new Intent(), 134217728));
        } else {
            if (this.g == null) {
                this.g = new RemoteViews(getPackageName(), this.l_2.intValue());
                this.g.setTextViewText(this.h.intValue(), str);
                this.g.setImageViewResource(this.j.intValue(), a_2.a_3);
            }
            this.g.setTextViewText(this.k_2.intValue(), percent + "");
            this.g.setProgressBar(this.i.intValue(), 100, percent, false);
            this.f.contentView = this.g;
        }
        this.c_3.notify(id, this.f);
    }

    final void a(cn.jpush.android.a.d name, boolean skipPopup) {
        Intent buildMessageIntent;
        boolean isRichMedia = name.c();
        boolean z2 = false;
        if (name.a() && !skipPopup) {
            z2 = true;
            buildMessageIntent = new Intent();
            buildMessageIntent.putExtra(z[1], name);
            buildMessageIntent.setClass(getApplicationContext(), PushReceiver.class);
            buildMessageIntent.setAction(z[7]);
            if (name.c()) {
                name.A = z[9];
            } else {
                name.A = z[8];
            }
        } else {
            buildMessageIntent = cn.jpush.android.c.a.a(getApplicationContext(), name, false);
        }
        int notificationId = k.a(name, 0);
        Notification notification = k.a(getApplicationContext(), notificationId, buildMessageIntent, name, isRichMedia, z2);
        if (notification != null) {
            this.c_3.notify(notificationId, notification);
        } else {
            r.e();
        }
    }

    static void access$500(DownloadService service, int id, cn.jpush.android.a.d message, int status) {
        if (status == 0) {
            return;
        }
        if (!message.f()) {
            int flags = 4;
            String text;
            if (2 == status) {
                text = z[11];
            } else if (3 == status) {
                text = z[10];
            } else {
                if (1 != status) {
                    return;
                }
                text = z[12];
                flags = 2;
            }
            String title = message.z;
            Intent intent = new Intent();
            if (a.a(status)) {
                intent.setClass(service.getApplicationContext(), DownloadService.class);
                message.O = -1;
                intent.putExtra(z[1], message);
            }
            Notification notification = new Notification();
            notification.icon = android.R.drawable.stat_sys_download_done;
            notification.when = System.currentTimeMillis();
            notification.flags = flags;
            PendingIntent pendingIntent = PendingIntent.getService(service, id, intent, 134217728);
            notification.setLatestEventInfo(service.getApplicationContext(), title, text, pendingIntent);
            service.c_3.notify(id, notification);
        }
    }

    static void access$600(DownloadService service, cn.jpush.android.a.d message) {
        if (message.f()) {
            cn.jpush.android.c.a.a(service.getApplicationContext(), message);
            return;
        }
        String path = message.e();
        if (message.a() && !TextUtils.isEmpty(path)) {
            cn.jpush.android.a.h apk = (cn.jpush.android.a.h) message;
            String tag = apk.Z ? apk.V : z[6];
            PackageInfo info = null;
            try {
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
            if (!cn.jpush.android.a.l.a(apk.X, apk.Y, service.getApplicationContext())) {
                if (apk.ae) {
                    service.a(message, false);
                }
                if (apk.af) {
                    cn.jpush.android.c.a.e(service.getApplicationContext(), path);
                }
                if (!apk.ae && !apk.af) {
                    r.b();
                }
                return;
            }
            service.a(message, true);
        } else {
            if (message.b() && !TextUtils.isEmpty(path)) {
                service.a(message, false);
                return;
            }
            new StringBuilder(z[5]).append(path).toString();
            r.b();
        }
    }

    public static boolean a() {
        return a_3.size() > 0;
    }

    @Override
    public void onCreate() {
        r.b();
        super.onCreate();
        this.e = new f(this, getApplicationContext());
        this.c_3 = (NotificationManager) getSystemService(z[15]);
        if (b == null) {
            b = new Bundle();
        }
        try {
            int intValue = this.l_2.intValue();
            if (intValue == 0) {
                HashMap ids = k.a(z[17], new String[]{z[16]});
                if (ids.size() > 0) {
                    this.l_2 = (Integer) ids.get(z[16]);
                }
                ids = k.a(z[13], new String[]{z[19], z[20], z[14], z[18]});
                if (ids.size() > 0) {
                    this.h = (Integer) ids.get(z[19]);
                    this.i = (Integer) ids.get(z[20]);
                    this.j = (Integer) ids.get(z[14]);
                    this.k_2 = (Integer) ids.get(z[18]);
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
        this.d = (cn.jpush.android.a.d) intent.getSerializableExtra(z[1]);
        if (this.d == null) {
            r.d();
            return;
        }
        if (!Environment.getExternalStorageState().equals(z[2])) {
            r.d();
            this.e.sendEmptyMessage(0);
        } else if (this.d.M) {
            r.b();
        } else {
            if (this.d.K) {
                ServiceInterface.a(this.d.c, 1012, this);
            }
            if (!a_3.contains(this.d)) {
                a_3.offer(this.d);
            }
            int notificationId = k.a(this.d, 1);
            cn.jpush.android.a.d message = this.d;
            int present = 0;
            boolean skipProgress;
            if (message.f()) {
                skipProgress = true;
            } else {
                if (message.a()) {
                    cn.jpush.android.a.h apk = (cn.jpush.android.a.h) message;
                    if (!cn.jpush.android.a.l.a(apk.X, apk.Y, this)) {
                        a(message, notificationId, 0L, 0L);
                    } else {
                        present = 1;
                    }
                }
                skipProgress = present != 0 || message.b();
            }
            Thread.currentThread().setPriority(1);
            new a(this, this.d, b, new d(this, skipProgress, notificationId), 3000);
        }
    }
}
