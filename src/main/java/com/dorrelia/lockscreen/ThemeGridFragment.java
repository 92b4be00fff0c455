/*
 * Shows one tab of lock-screen themes in a grid: tab 1 lists the available themes from
 * ThemeManager, and any other tab lists the unavailable ones. Tapping a theme in tab 1 selects it
 * or clears it, and tapping one in tab 0 opens its market page. Install, uninstall and refresh
 * events from EventCenter change the list or the selected marker, and the adapter redraws.
 * onCreateView finds the views first, then loads data and sets the adapter, then attaches
 * listeners; the event registrations made there are removed in onDestroy.
 */
package com.dorrelia.lockscreen;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltatec.common.event.Event;
import com.peltatec.common.event.EventCenter;
import com.peltatec.common.event.EventListener;
import com.peltatec.common.market.MarketUtils;
import com.peltatec.lockscreenbase.ThemeInfo;
import com.peltatec.lockscreenbase.ThemeManager;
import com.peltatec.uilib.BaseFragment;

import java.util.ArrayList;

public class ThemeGridFragment extends BaseFragment implements AdapterView.OnItemClickListener, EventListener {

    /**
     * Only 0 and 1 have their own handling; for any other value the unavailable list is loaded,
     * clicks do nothing and neither empty view is shown.
     */
    private int tab = 0;
    private GridView themeGrid;
    private ArrayList<ThemeInfo> themes;
    /**
     * The package whose cell shows the selected tag; null marks no cell.
     */
    private String selectedPackage = null;
    private View featuredEmptyView;
    private View installedEmptyView;
    private ThemeAdapter adapter;

    /**
     * initData reads "tab" through getArguments, so the fragment must be built here, or given that
     * argument, before its view is created.
     */
    public static ThemeGridFragment newInstance(int tab) {
        ThemeGridFragment fragment = new ThemeGridFragment();
        Bundle args = new Bundle();
        args.putInt("tab", tab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initWidgets() {
        installedEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty installed view opens the publisher's app list in the market.
                MarketUtils.showPublisherApps(getActivity(), "sampledeveloper");
            }
        });
        themeGrid.setOnItemClickListener(this);
        // onDestroy unregisters these same three event names.
        EventCenter.getInstance().register("notification_theme_install", this);
        EventCenter.getInstance().register("notification_theme_uninstall", this);
        EventCenter.getInstance().register("notification_theme_refresh_dynamic", this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.theme_grid_layout, null);
        // This order matters: initData needs themeGrid to attach the adapter, and initWidgets
        // needs both themeGrid and installedEmptyView to be found first.
        afterViewCreated(view);
        initData();
        initWidgets();
        return view;
    }

    @Override
    protected void initData() {
        tab = getArguments().getInt("tab");
        themes = new ArrayList<ThemeInfo>();
        // At first the marker sits on the theme that is already the current dynamic theme.
        selectedPackage = ThemeManager.getInstance(LockApplication.getAppContext()).getCurrentDynamicTheme();
        if (tab == 1) {
            themes = ThemeManager.getInstance(LockApplication.getAppContext()).getAvailableThemes();
        } else {
            themes = ThemeManager.getInstance(LockApplication.getAppContext()).getUnavailableThemes();
        }
        adapter = new ThemeAdapter();
        themeGrid.setAdapter(adapter);
    }

    @Override
    public void onEvent(Event event) {
        // A dynamic refresh only clears the marker. Other events carry a "package_name" in their
        // bundle, and a package that ThemeManager can't resolve is ignored without a redraw.
        if ("notification_theme_refresh_dynamic".equals(event.getName())) {
            selectedPackage = null;
            adapter.notifyDataSetChanged();
        } else {
            String packageName = event.getData().getString("package_name");
            ThemeInfo info = ThemeManager.getInstance(LockApplication.getAppContext()).getTheme(packageName);
            if (info != null) {
                if ("notification_theme_install".equals(event.getName())) {
                    // On install, the not-installed tab drops the theme, while the installed tab
                    // adds it, marks it selected and posts a local refresh. Uninstall does the
                    // reverse.
                    if (tab == 0) {
                        themes.remove(info);
                    } else {
                        themes.add(info);
                        selectedPackage = info.packageName;
                        EventCenter.getInstance().post(
                                Event.create("notification_theme_refresh_local", new Bundle()));
                    }
                } else if ("notification_theme_uninstall".equals(event.getName())) {
                    if (tab == 1) {
                        themes.remove(info);
                    } else if (tab == 0) {
                        themes.add(info);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void afterViewCreated(View view) {
        featuredEmptyView = view.findViewById(R.id.featured_empty_view);
        installedEmptyView = view.findViewById(R.id.installed_empty_view);
        themeGrid = view.findViewById(R.id.theme_grid);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // pos indexes the same themes list that getView binds, so the clicked cell and the
        // ThemeInfo match.
        ThemeInfo theme = themes.get(pos);
        if (tab == 1) {
            String beforePackageName = ThemeManager.getInstance(LockApplication.getAppContext())
                    .getCurrentDynamicTheme();
            // Tapping works as a toggle. A different theme becomes selected, a local refresh is
            // posted, the screen is locked and the host ThemeActivity is flagged. Tapping the
            // current theme clears the dynamic theme and the marker.
            if (!theme.packageName.equals(beforePackageName)) {
                ThemeManager.getInstance(LockApplication.getAppContext()).selectTheme(theme);
                selectedPackage = theme.packageName;
                EventCenter.getInstance().post(
                        Event.create("notification_theme_refresh_local",
                                new Bundle()));
                LockService.lockScreen(getActivity());
                ((ThemeActivity) getActivity()).needsRateRefresh = true;
            } else {
                selectedPackage = null;
                ThemeManager.getInstance(LockApplication.getAppContext()).clearDynamicTheme();
            }
            adapter.notifyDataSetChanged();
        } else if (tab == 0) {
            // In the featured tab, a tap opens the theme's store page.
            MarketUtils.openAppPage(getActivity(), theme.packageName);
        }
    }

    /**
     * Reads the fragment's themes, tab, selectedPackage and empty views directly, so it sees their
     * changes at each redraw.
     */
    class ThemeAdapter extends BaseAdapter {

        final int itemHeight;
        final int itemWidth;

        public ThemeAdapter() {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13,
                    dm);
            // With a 1080 px wide screen at density 3, space is 39, so the width is 360 - 39 = 321
            // and the height is 321 * 4 / 3 = 428.
            itemWidth = dm.widthPixels / 3 - space;
            itemHeight = itemWidth * 4 / 3;
        }

        @Override
        public int getCount() {
            // Counting also shows or hides the tab's empty view, so each notifyDataSetChanged
            // keeps that view's visibility in step with the list; a null list counts as 0.
            int count = themes == null ? 0 : themes.size();
            if (count == 0) {
                if (tab == 0) {
                    featuredEmptyView.setVisibility(View.VISIBLE);
                } else if (tab == 1) {
                    installedEmptyView.setVisibility(View.VISIBLE);
                }
            } else {
                if (tab == 0) {
                    featuredEmptyView.setVisibility(View.GONE);
                } else if (tab == 1) {
                    installedEmptyView.setVisibility(View.GONE);
                }
            }
            return count;
        }

        @Override
        public Object getItem(int pos) {
            // Returns the position, not a ThemeInfo; the click handler reads themes itself.
            return pos;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int pos, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            ThemeInfo info = themes.get(pos);
            // Layout params are set only on newly inflated cells; recycled cells keep theirs and
            // reuse their holder.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.googleplay_theme_item,
                        null);
                viewHolder.icon = view.findViewById(R.id.theme_icon);
                viewHolder.title = view.findViewById(R.id.theme_name);
                viewHolder.selectedTag = view.findViewById(R.id.selected_tag);
                view.setTag(viewHolder);
                view.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.icon.setImageResource(info.imageRes);
            viewHolder.title.setText(info.name);
            // Both branches are needed because a recycled cell keeps the tag visibility of the
            // cell it showed last; a null selectedPackage hides every tag.
            if (info.packageName.equals(selectedPackage)) {
                viewHolder.selectedTag.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectedTag.setVisibility(View.GONE);
            }
            return view;
        }

        class ViewHolder {
            ImageView icon;
            TextView title;
            View selectedTag;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventCenter.getInstance().unregister("notification_theme_install", this);
        EventCenter.getInstance().unregister("notification_theme_uninstall", this);
        EventCenter.getInstance().unregister("notification_theme_refresh_dynamic", this);
    }

}
