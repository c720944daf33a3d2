/*
 * Searches one site's subjects by number and switches a single screen between four states: search
 * history, result list, empty result and loading. Typing non-empty text requests a search on every
 * change, and clearing the text brings back the history list. The presenter answers through
 * showSubjects, showStrings, clearStrings and the loading and failure callbacks. Each search also
 * saves its keyword to history through the presenter. Tapping a result opens the subject's form
 * list with the project and site read from the launch intent; site must be present before any
 * search runs.
 */
package com.valredex.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.adapter.StringListAdapter;
import com.valredex.adapter.SubjectAdapter;
import com.valredex.presenter2.BasePresenter;
import com.valredex.presenter2.SubjectSearchPresenter;
import com.valredex.bean.ProjectItem;
import com.valredex.bean.SiteItem;
import com.valredex.bean.SubjectItem;
import com.valredex.bean.SubjectListData;
import com.valredex.bean.result.BaseResult;
import com.valredex.view.StringListView;
import com.valredex.util.DialogUtils.ActionBottomDialog;
import com.valredex.util.DialogUtils.ProgressDialogManager;
import com.valredex.util.AppUtils;
import com.valredex.util.ProjectPermissionHolder;
import com.valredex.util.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索受试者
 */

public class SubjectSearchAct extends BaseActivity implements View.OnClickListener, StringListView {
    /**
     * Tag for the Logger lines written by the two failure callbacks.
     */
    private static final String TAG = SubjectSearchAct.class.getSimpleName();

    /**
     * Shared failure layout that showEmptyView fills with the no-match icon and text; it is hidden
     * again whenever history is shown or results arrive.
     */
    private View failLayout;
    private View loadingLayout;

    private ListView resultList;
    /**
     * Backing list for resultAdapter; showSubjects clears and refills this same instance rather
     * than reassigning it, then notifies the adapter.
     */
    private List<SubjectItem> subjects;
    private SubjectAdapter resultAdapter;

    private ListView historyList;
    /**
     * Backing list for historyAdapter, refilled in place by updateHistory; index i here is list
     * row i plus the header count.
     */
    private List<String> historyKeywords;
    private StringListAdapter historyAdapter;

    /**
     * Header and footer of the history list; updateHistory hides both together with the list when
     * there is no history, and a tap on the footer clears history.
     */
    private View headerView, footerView;

    private EditText searchEdit;

    /**
     * Both are read from the launch intent and forwarded to the screens opened from a result; site
     * also supplies siteId and the project id for every search.
     */
    private ProjectItem project;
    private SiteItem site;

    /**
     * The lists exist before onCreate so initViews can hand them to the adapters.
     */
    public SubjectSearchAct() {
        this.subjects = new ArrayList<>();
        this.historyKeywords = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search);

        Intent intent = getIntent();
        project = (ProjectItem) intent.getSerializableExtra("project");
        site = (SiteItem) intent.getSerializableExtra("site");

        // Runs after project and site are read, because listeners set up in initViews can start a
        // search at once.
        initViews();
    }

    @Override
    protected void initViews() {
        findViewById(R.id.search_tv_cancel).setOnClickListener(this);

        failLayout = findViewById(R.id.search_layout_fail);
        loadingLayout = findViewById(R.id.search_layout_loading);

        resultList = findViewById(R.id.search_lv_result);
        resultAdapter = new SubjectAdapter(this, subjects);
        resultList.setAdapter(resultAdapter);
        // position indexes subjects directly because the result list has no header views.
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                openSubjectForm(subjects.get(position));
            }
        });

        historyList = findViewById(R.id.search_lv_history);

        // Added as not selectable, so taps on the header never reach the item listener.
        headerView = View.inflate(this, R.layout.layout_search_header, null);
        historyList.addHeaderView(headerView, null, false);

        footerView = View.inflate(this, R.layout.layout_search_foot, null);
        // Clearing goes through the presenter; its answer comes back through clearStrings, which
        // reloads history and so hides the emptied list.
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SubjectSearchPresenter) presenter).clearSearchHistory();
            }
        });
        historyList.addFooterView(footerView, null, false);

        historyAdapter = new StringListAdapter(this, historyKeywords);
        historyList.setAdapter(historyAdapter);

        final ImageView clearView = findViewById(R.id.search_img_clear);
        clearView.setOnClickListener(this);

        searchEdit = findViewById(R.id.search_et_content);
        searchEdit.setHint(R.string.subject_search_hint);
        // A search fires on each change that leaves text, e.g. typing "A", "A0", "A01" sends three
        // searches with sn "A", "A0" and "A01"; empty text, including after the clear icon,
        // returns to the history view.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (!searchEdit.getText().toString().equals("")) {
                    clearView.setVisibility(View.VISIBLE);
                    searchSubjects();
                } else {
                    clearView.setVisibility(View.GONE);
                    showSearchHistory();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // With text present the clear icon follows focus; with empty text the history is reloaded
        // both on gaining and on losing focus.
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!searchEdit.getText().toString().equals("")) {
                    if (hasFocus)
                        clearView.setVisibility(View.VISIBLE);
                    else
                        clearView.setVisibility(View.GONE);
                } else {
                    clearView.setVisibility(View.GONE);
                    showSearchHistory();
                }

            }
        });
        // Only the keyboard's search action is consumed; other actions return false so their
        // default handling still runs.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    AppUtils.hideKeyboard(SubjectSearchAct.this);
                    searchSubjects();
                    return true;
                }
                return false;
            }
        });

        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Removes the single header row from the position, e.g. a tap at position 1 maps
                // to historyKeywords index 0.
                position = position - historyList.getHeaderViewsCount();
                if (position >= 0) {
                    String keyword = historyKeywords.get(position);
                    searchEdit.setText(keyword);
                    // Places the cursor after the restored keyword so further typing appends to
                    // it.
                    searchEdit.setSelection(keyword.length());
                    searchSubjects();
                }
            }
        });
    }

    /**
     * 受试者搜索时 获取数据
     */
    protected SubjectSearchPresenter createSubjectPresenter() {
        return new SubjectSearchPresenter(this);
    }

    @Override
    protected BasePresenter createPresenter() {
        // The (SubjectSearchPresenter) casts in this class require the presenter to be of this
        // type.
        return createSubjectPresenter();
    }

    @Override
    public void showSubjects(SubjectListData data) {
        // Null data, a null subject list and zero subjects all lead to the empty view.
        if (data != null && data.getSubjects() != null && data.getSubjects().size() != 0) {
            failLayout.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
            historyList.setVisibility(View.GONE);

            if (!subjects.isEmpty())
                subjects.clear();

            // Results for a new keyword replace the previous ones rather than adding to them.
            subjects.addAll(data.getSubjects());
            resultAdapter.notifyDataSetChanged();
        } else {
            showEmptyView();
        }
    }

    @Override
    public void onSubjectResult(BaseResult baseResult) {
        // Failure without redirect: logs the status and shows the error text as a toast, leaving
        // the current view state as it is.
        Logger.log(TAG, "failed_result:" + baseResult.getStatus());
        ProgressDialogManager.getInstance(SubjectSearchAct.this).showToast(
                AppUtils.getErrorText(this, baseResult));
    }

    @Override
    public void onError(BaseResult baseResult) {
        // Auth failure: after the toast the user is sent to login.
        Logger.log(TAG, "authFailed:" + baseResult.getStatus());
        ProgressDialogManager.getInstance(SubjectSearchAct.this).showToast(
                AppUtils.getErrorText(this, baseResult));
        AppUtils.redirectToLogin(this);
    }

    @Override
    public void showStrings(List<String> data) {
        updateHistory(data);
    }

    @Override
    public void clearStrings() {
        // Reloads history after clearing; an empty list then makes updateHistory hide the list,
        // header and footer.
        showSearchHistory();
    }

    @Override
    public void showLoading() {
        // Both lists are hidden while loading and hideLoading does not restore them, so
        // showSubjects or showEmptyView decides what appears next.
        resultList.setVisibility(View.GONE);
        historyList.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_img_clear:
                // Clears only while the box has focus; the resulting text change hides the icon
                // and shows history.
                if (searchEdit.hasFocus())
                    searchEdit.getText().clear();
                break;

            case R.id.search_tv_cancel:
                finish();
                break;
        }
    }

    private void searchSubjects() {
        // Every search, including each one triggered per keystroke, saves its keyword to history
        // before the request is sent.
        String keyword = AppUtils.getText(searchEdit);
        ((SubjectSearchPresenter) presenter).saveSearchKeyword(keyword);

        Map<String, String> params = new HashMap<>();
        params.put("source", AppUtils.getAppType());
        params.put("siteId", site.getId());
        // A single page with limit 10000 asks for all matches in one request, while sn carries the
        // typed keyword.
        params.put("page", "1");
        params.put("sn", keyword);
        params.put("limit", "10000");
        ((SubjectSearchPresenter) presenter).searchSubjects(site.getProjectId(), params);
    }

    private void showEmptyView() {
        // Puts the subject-empty icon and text into the shared failure layout, then leaves it as
        // the only visible area.
        ImageView emptyView = failLayout.findViewById(R.id.loading_img_fail);
        emptyView.setImageResource(R.drawable.subject_empty);
        TextView tips = failLayout.findViewById(R.id.loading_tv_fail);
        tips.setText(R.string.subject_str_empty);

        failLayout.setVisibility(View.VISIBLE);
        resultList.setVisibility(View.GONE);
        historyList.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

    private void showSearchHistory() {
        // Hides the other three areas; the history list itself is shown or hidden by updateHistory
        // once the presenter returns the keywords.
        failLayout.setVisibility(View.GONE);
        resultList.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        ((SubjectSearchPresenter) presenter).loadSearchHistory();
    }

    private void updateHistory(List<String> data) {
        // Null or empty data clears the list and hides it along with its header and footer.
        if (data == null || data.size() == 0) {
            historyKeywords.clear();
            historyAdapter.notifyDataSetChanged();

            footerView.setVisibility(View.GONE);
            headerView.setVisibility(View.GONE);
            historyList.setVisibility(View.GONE);
        } else {
            footerView.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.VISIBLE);
            historyList.setVisibility(View.VISIBLE);

            if (!historyKeywords.isEmpty())
                historyKeywords.clear();

            historyKeywords.addAll(data);
            historyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 打开受试者表单列表
     */
    private void openSubjectForm(SubjectItem subject) {
        // A null subject opens nothing.
        if (subject == null)
            return;
        Intent intent = new Intent(this, FormListAct.class);
        intent.putExtra("project", project);
        intent.putExtra("site", site);
        intent.putExtra("subject", subject);
        startActivity(intent);
    }

    /**
     * 弹出受试者操作菜单
     */
    public void showSubjectMenu(final SubjectItem item) {
        // Builds a bottom menu titled with the subject number; back cannot cancel it, a tap
        // outside closes it, and each action dismisses it before acting.
        final ActionBottomDialog dialog = new ActionBottomDialog(this);
        dialog.build()
                .setTitle(item.getSubjectNumber())
                .setCancelable(false)
                .setCanceledOnTouchOutside(true);

        dialog.addItem(R.drawable.action_entry, R.string.menu_entry, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                openSubjectForm(item);
            }
        });

        // The link action appears only with link permission and only when the subject is not
        // already linked to a patient.
        if (ProjectPermissionHolder.hasLinkPermission() && !item.isLinkPatient()) {
            dialog.addItem(R.drawable.action_link, R.string.menu_link, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // The link screen receives the project and subject but no site.
                    Intent intent = new Intent();
                    intent.putExtra("project", project);
                    intent.putExtra("subject", item);
                    intent.setClass(SubjectSearchAct.this, LinkQrAct.class);
                    startActivity(intent);
                }
            });
        }

        dialog.addItem(R.drawable.action_info, R.string.menu_info, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra("project", project);
                intent.putExtra("site", site);
                intent.putExtra("subject", item);
                intent.setClass(SubjectSearchAct.this, SubjectInfoAct.class);
                startActivity(intent);
            }
        });

        dialog.show();
    }
}
