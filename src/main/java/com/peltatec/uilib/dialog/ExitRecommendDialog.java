/*
 * Full-screen exit prompt that lists recommended apps. setApps copies the given list into the
 * adapter's backing list and stores two callbacks: appCallback receives the tapped AppInfo, and
 * actionCallback receives 0 for cancel, 1 for exit and 2 for more. A click on any registered view
 * except view_layout dismisses the dialog after its callback. Each row finds its icon as a
 * drawable named by iconName, falls back to a default chosen by iconType, and then tags the icon
 * with iconUrl.
 */
package com.peltatec.uilib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peltatec.common.Callbacks;
import com.peltatec.uilib.R;
import com.peltatec.uilib.model.AppInfo;
import com.peltatec.uilib.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ExitRecommendDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {


    List<AppInfo> apps = null;
    ListView listView = null;
    AppAdapter adapter = null;
    Callbacks.Callback<AppInfo, Void> appCallback;
    Callbacks.Callback<Integer, Void> actionCallback;

    public ExitRecommendDialog(Context context) {
        super(context, R.style.lock_dialog_style);
        setContentView(R.layout.dialog_exit_recommend_app);

        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        listView = findViewById(R.id.app_listview);
        // Created before the adapter, because every adapter method reads this list.
        apps = new ArrayList<>();
        // The adapter is kept in a field so setApps can call notifyDataSetChanged on it.
        listView.setAdapter(adapter = new AppAdapter());

        listView.setOnItemClickListener(this);

        findViewById(R.id.btn_exit).setOnClickListener(this);
        findViewById(R.id.btn_more).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        // Both container layouts share the listener: a click on dialog_layout dismisses the
        // dialog, while onClick ignores a click on view_layout.
        findViewById(R.id.dialog_layout).setOnClickListener(this);
        findViewById(R.id.view_layout).setOnClickListener(this);
    }

    public void setApps(List<AppInfo> apps, Callbacks.Callback<AppInfo, Void> appCallback, Callbacks.Callback<Integer, Void> actionCallback) {
        // The caller's list is copied rather than kept, so later changes to it need another
        // setApps; a null list throws at addAll.
        this.apps.clear();
        this.apps.addAll(apps);
        adapter.notifyDataSetChanged();
        this.actionCallback = actionCallback;
        this.appCallback = appCallback;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_layout) {
            // taps on the content area keep the dialog open
        } else {
            if (v.getId() == R.id.btn_cancel) {
                if (actionCallback != null) actionCallback.call(0);
            } else if (v.getId() == R.id.btn_more) {
                if (actionCallback != null) actionCallback.call(2);
            } else if (v.getId() == R.id.btn_exit) {
                if (actionCallback != null) actionCallback.call(1);
            }
            // Reached for every id other than view_layout, including dialog_layout, which fires no
            // callback.
            dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (appCallback != null) {
            // position indexes apps directly, and tapping an app does not dismiss the dialog.
            appCallback.call(apps.get(position));
        }
    }

    class AppAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return apps.size();
        }

        /**
         * getItem returns null and getItemId returns 0; onItemClick reads apps itself instead.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            AppInfo item = apps.get(position);
            if (view == null) {
                // A recycled view may be passed back in, so every field of the row is set again
                // below.
                view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_exit_recommend_app_item, null);
            }
            ImageView icon = view.findViewById(R.id.app_icon);
            // getIdentifier returns 0 when this package has no drawable with that name.
            int iconId = getContext().getResources().getIdentifier(item.iconName, "drawable", getContext().getPackageName());

            if (iconId != 0) {
                icon.setImageResource(iconId);
            } else {
                int defaultIconRes = AppUtils.getDefaultIconRes(item.iconType);

                // A default of 0 sets no image, so a reused row keeps the image it had before.
                if (defaultIconRes != 0) {
                    icon.setImageResource(defaultIconRes);
                }

                // The tag is set only on this path; on the resource path a reused view keeps
                // whatever tag it held.
                icon.setTag(item.iconUrl);
            }

            ((TextView) view.findViewById(R.id.app_name)).setText(item.name);
            ((TextView) view.findViewById(R.id.app_description)).setText(item.description);
            return view;
        }

    }
}
