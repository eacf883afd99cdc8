/*
 * Drives a list view that browses code sets and their hierarchy of codes. It first lists all code
 * sets; a click on one loads its top-level codes, a click on a code with children loads those, and
 * a click on a leaf fetches its details and opens ItemDetailActivity. All loading goes through
 * ItemData's async methods, whose callbacks refill the shared items list, stop the progress bar
 * and set the action-bar title. currentCodeSet, codeStack and previousParentItem together record
 * where the user is, so onBackPressed can walk back one level at a time. It also hides or shows
 * the app bar on scroll and adjusts the ad's bottom margin to match.
 */
package com.dalrotec.icdcodes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dalrotec.icdcodes.adapters.ItemAdapter;
import com.dalrotec.icdcodes.data.Constants;
import com.dalrotec.icdcodes.data.ItemData;
import com.dalrotec.icdcodes.data.ItemDataImpl;
import com.dalrotec.icdcodes.model.Item;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class CodeListViewState implements AdapterView.OnItemClickListener, ObservableScrollViewCallbacks {

    /**
     * Values of currentState: the list shows either code sets or favorites, which can come from
     * any code set.
     */
    public static final String STATE_ITEM_LIST = "_item_list";
    public static final String STATE_FAVORITES = "_favorites";

    private ArrayList<Item> items = new ArrayList<>();
    /**
     * Code set whose codes are shown, or null while the code-set list is shown; fetchChildren uses
     * null to tell that a clicked item is a code set rather than a code.
     */
    private String currentCodeSet;
    /**
     * Parents to return to on Back, oldest at the bottom; the bottom entry is the code-set item
     * itself.
     */
    private Stack<Item> codeStack = new Stack<>();
    /**
     * The item whose list is shown: the code set at its top level, else the last parent whose
     * children were loaded. It is pushed onto codeStack before the next parent's children are
     * requested.
     */
    private Item previousParentItem;

    private Context ctx;
    private ItemData mItemData;
    private ListView mListView;
    private ArrayAdapter mAdapter;
    private ActionBar mActionBar;
    private AppBarLayout mAppBarLayout;
    private AdView mAdView;
    private ProgressBar mProgressBar;

    private String currentState;
    private String mTitle;
    /**
     * Bottom margin the AdView had at construction, restored whenever the toolbar is shown again;
     * 0 without an AdView.
     */
    private int initialBottomMargin = 0;
    private boolean searchEnable = false;

    public CodeListViewState(Context context, ListView listView) {
        this(context, listView, null, null);
    }

    /**
     * context must be an AppCompatActivity, since it is cast to reach the action bar, the app bar
     * and the options menu; adView and progressBar may be null, which turns off margin handling
     * and the loading indicator.
     */
    public CodeListViewState(Context context, ListView listView,
                             AdView adView, ProgressBar progressBar) {
        ctx = context;
        mListView = listView;

        mListView.setOnItemClickListener(this);
        mItemData = new ItemDataImpl(context);
        mAdapter = new ItemAdapter(context, R.layout.item_code, R.id.tv_item_code, R.id.tv_item_title, items);
        mListView.setAdapter(mAdapter);

        if (mListView instanceof ObservableListView) {
            ((ObservableListView) mListView).setScrollViewCallbacks(this);
        }

        mActionBar = ((AppCompatActivity) context).getSupportActionBar();
        mAppBarLayout = ((AppCompatActivity) context).findViewById(R.id.appbar);
        mAdView = adView;
        if (mAdView != null) {
            // Read once here, before hideToolbar can set the margin to 0.
            initialBottomMargin = getAdViewMarginBottom();
        }
        mProgressBar = progressBar;
    }

    /**
     * Every error path ends here, so it also stops the progress bar; the message appears in square
     * brackets, e.g. error "timeout" shows as [timeout].
     */
    private void showMSG(Object msg) {
        stopProgressBarAnimation();
        Snackbar.make(mListView, "[" + msg + "]", Snackbar.LENGTH_LONG).show();
    }

    private void updateListView(List<Item> data) {
        stopProgressBarAnimation();
        // items is the list given to the adapter; it is refilled in place and the adapter
        // notified, instead of being replaced.
        items.clear();
        items.addAll(data);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * With currentCodeSet null the item is a code set: its post value becomes currentCodeSet and
     * its top-level codes are loaded with a null parent. Otherwise an item with children loads
     * them, first pushing the list being left when keepHistory is true, and a leaf goes to
     * fetchItemDetails. Trace: open set A, then B, then C, and codeStack goes [] then [A] then
     * [A,B], with previousParentItem ending as C.
     */
    private void fetchChildren(final Item item, final boolean keepHistory) {
        if (currentCodeSet == null) {
            currentCodeSet = item.getPost();
            // Search applies only inside a code set, so it is turned on here and off in both
            // initial states.
            showSearchView(true);
            startProgressBarAnimation();

            mItemData.asyncGetChildrenByParent(currentCodeSet, null, new OnRetrievedData<Item>() {
                @Override
                public void onError(Object error) {
                    showMSG(error);
                }

                @Override
                public void onSuccess(List<Item> data) {
                    onSucessGetChildrenByParent(data);
                    if (mActionBar != null) {
                        mTitle = item.getCode().toUpperCase();
                        updateTitle();
                    }
                    // The code-set item is pushed only when a parent is opened from its top level.
                    // onBackPressed relies on it being the bottom entry of the stack.
                    previousParentItem = item;
                }
            });

        } else {
            if (item.isHasChildren()) {
                // onBackPressed passes keepHistory false so the item it pops is not pushed again;
                // previousParentItem is still null if no children have been loaded yet.
                if (previousParentItem != null && keepHistory) {
                    codeStack.push(previousParentItem);
                }
                startProgressBarAnimation();

                mItemData.asyncGetChildrenByParent(currentCodeSet,
                        item.getCode(),
                        new OnRetrievedData<Item>() {
                            @Override
                            public void onError(Object error) {
                                showMSG(error);
                            }

                            @Override
                            public void onSuccess(List<Item> data) {
                                onSucessGetChildrenByParent(data);
                                if (mActionBar != null) {
                                    mTitle = item.getCode().toUpperCase();
                                    updateTitle();
                                }
                                // Set only on success, so a failed request leaves the previous
                                // parent in place for the next push.
                                previousParentItem = item;
                            }
                        });

            } else {
                // The bar is stopped by callbackGetDetailsChild: on error, on an empty result, or
                // after the detail screen is started.
                startProgressBarAnimation();
                fetchItemDetails(currentCodeSet, item.getCode());
            }
        }
    }

    /**
     * Swaps the list for the progress bar; with no progress bar both this and
     * stopProgressBarAnimation do nothing and the list stays visible.
     */
    private void startProgressBarAnimation() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }

    private void stopProgressBarAnimation() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An empty result sends the view back to the code-set list, which is requested asynchronously
     * and replaces the list when it arrives.
     */
    private void onSucessGetChildrenByParent(List<Item> data) {
        if (data == null || data.isEmpty()) {
            setInitialState();
        }
        updateListView(data);
    }

    /**
     * invalidateOptionsMenu makes the activity rebuild its options menu, where the flag can be
     * read through isSearchEnable.
     */
    private void showSearchView(boolean enable) {
        searchEnable = enable;
        // enable/disable search view
        ((AppCompatActivity) ctx).invalidateOptionsMenu();
    }

    private void fetchItemDetails(String currentSetCode, String itemCode) {
        mItemData.asyncGetItemDetails(currentSetCode, itemCode, callbackGetDetailsChild);
    }

    private OnRetrievedData<Item> callbackGetAllSetCode = new OnRetrievedData<Item>() {
        @Override
        public void onSuccess(List<Item> data) {
            updateListView(data);
        }

        @Override
        public void onError(Object error) {
            showMSG(error);
        }
    };
    /**
     * Typed as the success interface only, though the object also handles errors as an
     * OnRetrievedData.
     */
    private OnSuccessRetrievingData<Item> callbackGetAllFavorites = new OnRetrievedData<Item>() {
        @Override
        public void onSuccess(List<Item> data) {
            updateListView(data);
        }

        @Override
        public void onError(Object error) {
            showMSG(error);
        }
    };
    /**
     * Search results: a non-empty list replaces the shown items, while an empty or null one only
     * shows a message and keeps the old list; an error also finishes the activity.
     */
    private OnRetrievedData<Item> callbackFindByKey = new OnRetrievedData<Item>() {
        @Override
        public void onSuccess(List<Item> data) {
            if (data != null && !data.isEmpty()) {
                updateListView(data);
            } else {
                showMSG("Not returning data for this search");
            }
        }

        @Override
        public void onError(Object error) {
            showMSG(error);
            ((AppCompatActivity) ctx).finish();
        }
    };
    /**
     * Details come back as a list and only its first item is used; it goes to ItemDetailActivity
     * together with the current set code, under the Constants keys that activity reads.
     */
    private OnRetrievedData<Item> callbackGetDetailsChild = new OnRetrievedData<Item>() {
        @Override
        public void onSuccess(List<Item> data) {
            if (data.isEmpty()) {
                showMSG("Not returning data for this child");
            } else {
                Item item = data.get(0);
                Intent intent = new Intent(ctx, ItemDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable(Constants.ITEM, item);
                bundle.putString(Constants.SET_CODE, currentCodeSet);
                intent.putExtras(bundle);
                ctx.startActivity(intent);
                stopProgressBarAnimation();
            }
        }

        @Override
        public void onError(Object error) {
            showMSG(error);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Item item = items.get(position);
        // Favorites come from several code sets, so the clicked item's own code set is used; a
        // non-null currentCodeSet also makes fetchChildren treat the item as a code rather than a
        // code set.
        if (currentState == STATE_FAVORITES) {
            currentCodeSet = item.getCodeSet();
        }
        fetchChildren(item, true);
    }

    /**
     * Undoes one level. With [A,B] on the stack, B is popped and its children reloaded without
     * pushing it again; with only [A] left, currentCodeSet is cleared so A is reloaded as a code
     * set at its top level; with an empty stack the code-set list is shown.
     */
    public void onBackPressed() {
        if (codeStack.empty()) { // no history left: show the list of code sets
            setInitialState();

        } else {
            if (codeStack.size() > 1) {
                fetchChildren(codeStack.pop(), false);
            } else { // stack has only one element, it is time to reset codeSet
                // and reload the top level of that code set
                currentCodeSet = null;
                Item item = codeStack.pop();
                if (item != null) {
                    fetchChildren(item, false);
                }
            }
        }
    }

    /**
     * Shows the list of all code sets and turns search off; the title is set at once, the list
     * only when the request returns.
     */
    public void setInitialState() {
        currentState = STATE_ITEM_LIST;
        currentCodeSet = null;
        showSearchView(false);
        mItemData.asyncGetAllSetCode(callbackGetAllSetCode);

        mTitle = ctx.getString(R.string.txt_icd_codes_title);
        updateTitle();
    }

    public void setInitialStateWithFavorites() {
        currentState = STATE_FAVORITES;
        currentCodeSet = null;
        // Like the code-set list, the favorites have no history: Back goes to the code sets.
        codeStack.clear();
        showSearchView(false);
        mItemData.asyncGetAllFavorites(callbackGetAllFavorites);

        mTitle = ctx.getString(R.string.txt_favorite_title);
        updateTitle();
    }

    /**
     * Stores the set code so clicks on the results load children within that set instead of being
     * treated as code sets.
     */
    public void executeQuery(String currentSetCode, String query) {
        currentCodeSet = currentSetCode;
        mItemData.asyncFindItemByKey(currentSetCode, query, callbackFindByKey);
    }

    public boolean isSearchEnable() {

        return searchEnable;
    }

    public String getCurrentCodeSet() {
        return currentCodeSet;
    }

    /**
     * Reapplies mTitle; does nothing without an action bar.
     */
    public void updateTitle() {
        if (mActionBar != null)
            mActionBar.setTitle(mTitle);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    }

    @Override
    public void onDownMotionEvent() {

    }

    /**
     * UP hides the app bar and DOWN shows it; any other state changes nothing. Runs only when the
     * activity has an action bar.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        if (mActionBar != null) {
            if (scrollState == ScrollState.UP) {
                hideToolbar();
            } else if (scrollState == ScrollState.DOWN) {
                showToolbar();
            }
        }
    }

    /**
     * Both this and hideToolbar set the left, top and right ad margins to 0; only the bottom
     * margin differs. Example: with 56 px at start, hiding sets 0 and showing sets 56 again.
     */
    public void showToolbar() {
        if (mAppBarLayout != null) {
            setAdViewMargin(0, 0, 0, initialBottomMargin); // restore the initial bottom margin
            mAppBarLayout.setExpanded(true, true);
        }
    }

    public void hideToolbar() {
        if (mAppBarLayout != null) {
            setAdViewMargin(0, 0, 0, 0);  // drop the bottom margin
            mAppBarLayout.setExpanded(false, true);
        }
    }

    /**
     * Margins change only if the ad's layout params support them, but requestLayout runs either
     * way.
     */
    private void setAdViewMargin(int left, int top, int right, int bottom) {
        if (mAdView == null) {
            return;
        }
        ViewGroup.LayoutParams lp = mAdView.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).setMargins(left, top, right, bottom);
        }
        mAdView.requestLayout();
    }

    /**
     * Returns 0 when there is no AdView or its layout params carry no margins.
     */
    private int getAdViewMarginBottom() {
        int bottom = 0;
        if (mAdView != null) {
            ViewGroup.LayoutParams lp = mAdView.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                bottom = ((ViewGroup.MarginLayoutParams) lp).bottomMargin;
            }
        }

        return bottom;
    }
}
