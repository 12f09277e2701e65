/*
 * List adapter over SettingInfo entries with two row layouts chosen by each entry's type: type 1
 * uses the item1 layout and type 2 the item2 layout. Item1 rows get a spacer, divider and
 * selection tip depending on their position and on the selection set through setSelection. The
 * item2 row shows the session user's name and a button that starts the logout flow. The
 * package-private listener and context fields are read by LogoutClickListener.
 */
package app.download;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.bean.SettingInfo;
import com.DORLAVIO.biaori.bean.UserInfo;

import java.util.List;

public class SettingsAdapter extends BaseAdapter<Object> {
    /**
     * Stays null until setOnSettingClickListener is called. While it is null, the logout button
     * does nothing.
     */
    ResultCallbacks.OnSettingClickListener listener = null;
    Context context;
    private final int TYPE_ITEM1 = 0;
    private final int TYPE_ITEM2 = 1;
    private final int TYPE_OTHER = 2;
    private List<SettingInfo> settings;
    private boolean hasSelection = false;
    private int selectedIndex = -1;

    @Override
    public void bindView(Object item, int position, View view) {
        // The cast holds because getItem returns entries from the SettingInfo list.
        fillItem((SettingInfo) item, position, view);
    }

    @Override
    public Object getItem(int position) {
        return getSetting(position);
    }

    public SettingsAdapter(Context ctx, List<SettingInfo> settings) {
        super(ctx);
        this.context = ctx;
        this.settings = settings;
    }

    @Override
    public int getCount() {
        return this.settings.size();
    }

    public SettingInfo getSetting(int position) {
        return this.settings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public int getItemViewType(int position) {
        // Setting type 1 maps to 0 and type 2 maps to 1. Any other type keeps the value from the
        // superclass.
        int type = super.getItemViewType(position);
        switch (this.settings.get(position).getType()) {
            case 1:
                type = TYPE_ITEM1;
                break;
            case 2:
                type = TYPE_ITEM2;
        }

        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types, 0 and 1, match the two values the switch in getItemViewType produces.
        return 2;
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup parent) {
        View view = null;
        switch (this.getItemViewType(position)) {
            case TYPE_ITEM1:
                // Inflated with a null parent. Any view type other than 0 or 1 returns a null
                // view.
                view = inflater.inflate(R.layout.setting_listview_item1, (ViewGroup) null);
                break;
            case TYPE_ITEM2:
                view = inflater.inflate(R.layout.setting_listview_item2, (ViewGroup) null);
        }

        return view;
    }

    public void fillItem(SettingInfo item, int position, View view) {
        switch (this.getItemViewType(position)) {
            case TYPE_ITEM1:
                LinearLayout set_blank = (LinearLayout) view.findViewById(R.id.set_blank);
                TextView set_item1_title = (TextView) view.findViewById(R.id.set_item1_title);
                TextView set_item1_tip = (TextView) view.findViewById(R.id.set_item1_tip);
                ImageView set_line = (ImageView) view.findViewById(R.id.set_line);
                // The spacer appears only at positions 1 and 5, and the divider is hidden only at
                // positions 0, 4 and 7. Position 1 gets both spacer and divider, while position 4
                // gets neither.
                if (position != 1 && position != 5) {
                    set_blank.setVisibility(View.GONE);
                } else {
                    set_blank.setVisibility(View.VISIBLE);
                }

                if (position == 0 || position == 4 || position == 7) {
                    set_line.setVisibility(View.INVISIBLE);
                } else {
                    set_line.setVisibility(View.VISIBLE);
                }

                set_item1_title.setText(this.settings.get(position).getText());
                // The tip appears only on the row whose position equals selectedIndex, and only
                // while hasSelection is true.
                if (this.hasSelection && this.selectedIndex == position) {
                    set_item1_tip.setVisibility(View.VISIBLE);
                } else {
                    set_item1_tip.setVisibility(View.GONE);
                }
                break;
            case TYPE_ITEM2:
                Button set_item2_img = (Button) view.findViewById(R.id.set_item2_img);
                TextView set_item2_username = (TextView) view.findViewById(R.id.set_item2_username);
                UserInfo userInfo = AppSession.getInstance().getUserInfo(this.context);
                String userName = null;
                if (userInfo != null) {
                    userName = userInfo.getUserName();
                }

                // The name is written only when the session returns a non-empty user name.
                if (userName != null && !TextUtils.isEmpty(userName)) {
                    set_item2_username.setText(userName);
                }

                set_item2_img.setText(this.settings.get(position).getText());
                // A fresh LogoutClickListener is attached on every bind and reads this adapter's
                // listener and context when the button is clicked.
                set_item2_img.setOnClickListener(new LogoutClickListener(this));
        }

    }

    public void setOnSettingClickListener(ResultCallbacks.OnSettingClickListener listener) {
        this.listener = listener;
    }

    /**
     * A position of -1 is ignored entirely, hasSelection included. setSelection(false, -1) changes
     * nothing, so hiding the tip needs a valid position.
     */
    public void setSelection(boolean hasSelection, int position) {
        if (position != -1) {
            this.hasSelection = hasSelection;
            this.selectedIndex = position;
        }

    }
}
