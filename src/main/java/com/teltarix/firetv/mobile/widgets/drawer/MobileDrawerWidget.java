/*
 * Builds a side-drawer menu from a ContentSet of categories. A theme-wrapped inflater creates the
 * list layout and a coloured header, and setCategories installs a CategoryAdaptor that filters the
 * categories into rows. Each row is a MobileDrawerCategoryElement whose taps go to the shared
 * CategoryMonitor, which records the selection, repaints the visible rows and passes the event on
 * to the external CategoryClipClickHandler. The static colour helpers derive the drawer's colours
 * from the UIUtils navigation colour and theme, falling back to grey and the light theme when
 * UIUtils reports no colour.
 */
package com.teltarix.firetv.mobile.widgets.drawer;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.view.ContextThemeWrapper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.teltarix.firetv.CustomColorUtils;
import com.teltarix.firetv.R;
import com.teltarix.firetv.mobile.UIUtils;
import com.teltarix.firetv.mobile.widgets.CategoryClipClickHandler;

import java.util.ArrayList;
import java.util.List;

public class MobileDrawerWidget extends LinearLayout {
    private static final String THEME_LIGHT = "light";
    /**
     * Single listener shared by every row. It is how a row tap updates selectedCategory and
     * reaches listener.
     */
    private CategoryMonitor listenerDelegator = new CategoryMonitor();
    private ContentSet categories;
    private CategoryAdaptor listAdapter;
    private Category rootCategory;
    /**
     * Rows compare against this when they are bound. It may be a sub-category rather than an item
     * of categories (see setCategories).
     */
    private Category selectedCategory;
    private CategoryClipClickHandler listener;
    private ListView listView;

    public MobileDrawerWidget(Context context) {
        super(context);
        init();
    }

    public MobileDrawerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MobileDrawerWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater inflater;
        // The theme decides which style the inflated views pick up, so the list layout and the
        // header both go through the same wrapped inflater.
        if (isLightTheme()) {
            inflater = LayoutInflater.from(new ContextThemeWrapper(getContext(), R.style.AppFullScreenThemeLight));
        } else {
            inflater = LayoutInflater.from(new ContextThemeWrapper(getContext(), R.style.AppFullScreenTheme));
        }
        inflater.inflate(R.layout.mobile_drawer_menu_widget, this, true);


        listView = (ListView) findViewById(R.id.mobileDrawerMenuList);

        //top color bar
        View header = inflater.inflate(R.layout.mobile_drawer_menu_header, listView, false);
        header.setBackgroundColor(getHeaderColor());

        // The header was inflated with listView as parent but not attached, so it already has
        // layout params whose height can be grown here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //extend the header under the status bar
            header.getLayoutParams().height += UIUtils.getStatusBarHeight();
        }
        // Added as a non-selectable header, so tapping it yields no item selection.
        listView.addHeaderView(header, null, false);

        //background colour of the drawer
        setBackgroundColor(MobileDrawerWidget.getBodyColor(false, 0));

        setCategories(categories, selectedCategory);
    }

    public void setListener(CategoryClipClickHandler listener) {
        this.listener = listener;
    }

    public Category getSelectedCategory() {
        return selectedCategory;
    }

    /**
     * Rebuilds only when a different ContentSet instance is passed. The check is by identity, so
     * passing the same set with another selectedCategory changes nothing; use selectCategory for
     * that. The root is the set's first item, and a null selection falls back to it.
     */
    public void setCategories(ContentSet categories, Category selectedCategory) {
        if (this.categories != categories) {
            this.categories = categories;
            this.listAdapter = new CategoryAdaptor(this.categories);
            this.rootCategory = (Category) categories.item(0);
            this.selectedCategory = selectedCategory == null ? rootCategory : selectedCategory;

            // A selection that has sub-categories and is not a grid is replaced by its first
            // sub-category, one level only. For example, a root with children A and B ends up
            // selecting A.
            if (this.selectedCategory.hasSubCategories(true, false) && !this.selectedCategory.isGridLayout()) {
                this.selectedCategory = (Category) this.selectedCategory.getCategorySet(true).item(0);
            }

            listView.setAdapter(listAdapter);
        }
    }

    /**
     * setCategories must have run first, since listAdapter is null until then. Every row is
     * rebound with the new selection, and listener is not notified.
     */
    public void selectCategory(Category category) {
        selectedCategory = category;
        listAdapter.notifyDataSetChanged();
    }

    public Category getRootCategory() {
        // Applies the same one-level descent as setCategories without changing any state. Returns
        // null while no categories have been set.
        return rootCategory != null && rootCategory.hasSubCategories(true, false) && !rootCategory.isGridLayout() ? (Category) rootCategory.getCategorySet(true).item(0) : rootCategory;
    }

    public static int getNavColor() {
        // When UIUtils returns -1, grey is used instead.
        return UIUtils.getNavColor() == -1 ? Color.GRAY : UIUtils.getNavColor();
    }

    public static boolean isLightTheme() {
        // With no navigation colour the light theme is assumed and getNavTheme is not consulted.
        // Otherwise the theme name is compared with "light", ignoring case.
        return UIUtils.getNavColor() == -1 ? true : UIUtils.getNavTheme().equalsIgnoreCase(THEME_LIGHT);
    }

    public static int getHeaderColor() {
        // Black navigation gets a 0.15 lighter shade whatever the theme. Otherwise light themes
        // use the nav colour as is and dark themes a 0.75 darker shade. For example, with no nav
        // colour the theme is light and the nav colour is grey, so the header is plain grey.
        return getNavColor() == Color.BLACK ? CustomColorUtils.getLighterShade(getNavColor(), 0.15F) : (isLightTheme() ? getNavColor() : CustomColorUtils.getDarkerShade(getNavColor(), 0.75F));
    }

    public static int getBodyColor(boolean highlighted, int level) {
        // Highlighted rows are lightened by 0.85 (levels 0-1) or 0.75 (level 2+) in light themes,
        // and 0.25 or 0.15 in dark ones. Unhighlighted rows are white in light themes and the
        // nav colour in dark.
        return highlighted ? CustomColorUtils.getLighterShade(getNavColor(), isLightTheme() ? (level < 2 ? 0.85F : 0.75F) : (level < 2 ? 0.25F : 0.15F)) : (isLightTheme() ? Color.WHITE : getNavColor());
    }

    public static int getBodyTextColor() {
        return isLightTheme() ? Color.BLACK : Color.WHITE;
    }

    public static int getSubHeaderTextColor() {
        return isLightTheme() ? getNavColor() : CustomColorUtils.getLighterShade(getNavColor(), 0.5F);
    }

    public static int getArrowColor() {
        return isLightTheme() ? Color.BLACK : Color.WHITE;
    }

    private class CategoryAdaptor extends BaseAdapter {
        private final List<Category> categories = new ArrayList();

        private CategoryAdaptor(ContentSet categories) {
            for (int i = 0; i != categories.count(); ++i) {
                Category category = (Category) categories.item(i);
                // Types 0, 1 and 8 are kept, type 3 only when the channel reports system category
                // 1, and any other type is dropped with a warning. Adapter positions therefore
                // need not match indexes in the ContentSet.
                if (category.getCategoryType() != 0 && category.getCategoryType() != 1 && category.getCategoryType() != 8) {
                    if (category.getCategoryType() == 3 && Channel.getInstance().hasSystemCategory(1))
                        this.categories.add(category);
                    else
                        Log.w(MobileDrawerWidget.class.getName(), "Unsupported catergory filtered from menu:" + category.getCategoryType());
                } else {
                    this.categories.add(category);
                }
            }
        }

        public int getCount() {
            return this.categories.size();
        }

        public Object getItem(int position) {
            return this.categories.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are. Listener and category are set on every bind
            // because a recycled row still holds its previous category and selection.
            MobileDrawerCategoryElement view = (MobileDrawerCategoryElement) convertView;
            if (view == null) {
                view = new MobileDrawerCategoryElement(parent.getContext());
            }

            view.setListener(listenerDelegator);
            view.setCategory((Category) this.getItem(position), selectedCategory);
            return view;
        }
    }

    private class CategoryMonitor implements MobileDrawerCategoryElement.MobileDrawerCategoryElementListener {
        private CategoryMonitor() {
        }

        public void categorySelected(Category category, boolean hasChildren, MobileDrawerCategoryElement view) {
            selectedCategory = category;

            // Only rows currently attached to the ListView are updated here, and the instanceof
            // check skips the header. Rows scrolled out of view get the new selection from getView
            // when they are rebound.
            for (int i = 0; i < listView.getChildCount(); ++i) {
                View child = listView.getChildAt(i);
                if (child instanceof MobileDrawerCategoryElement) {
                    ((MobileDrawerCategoryElement) child).setSelectedCategory(selectedCategory);
                }
            }

            // The external listener is optional and is called only after the visible rows are
            // repainted.
            if (listener != null) {
                listener.categorySelected(category, hasChildren);
            }

        }
    }
}
