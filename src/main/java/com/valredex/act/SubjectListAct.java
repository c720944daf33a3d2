/*
 * Lists the subjects of one site page by page, ten at a time, in a pull-to-refresh list with a
 * load-more footer. loadSubjects sends each request to SubjectListPresenter, which reports back
 * through showSubjects, onSubjectResult or onError. The fields page, refreshing and hasMore are
 * shared state across these callbacks. Pull-down, retry and a web page returning 100 reset them to
 * page 1 and replace the list. Reaching the last item advances page and appends to the list.
 * refreshing also decides whether the progress dialog appears and whether a failure rolls page
 * back.
 */
package com.valredex.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valredex.R;
import com.valredex.adapter.SubjectAdapter;
import com.valredex.presenter2.BasePresenter;
import com.valredex.presenter2.SubjectListPresenter;
import com.valredex.bean.LastedProject;
import com.valredex.bean.ProjectItem;
import com.valredex.bean.SiteItem;
import com.valredex.bean.SubjectItem;
import com.valredex.bean.SubjectListData;
import com.valredex.bean.result.BaseResult;
import com.valredex.view.SubjectView;
import com.valredex.util.AppUtils;
import com.valredex.util.ProjectPermissionHolder;
import com.valredex.util.log.Logger;
import com.valredex.util.DialogUtils.ActionBottomDialog;
import com.valredex.util.DialogUtils.ProgressDialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubjectListAct extends BaseActivity implements View.OnClickListener, SubjectView {

    private static final String TAG = SubjectListAct.class.getSimpleName();
    private PullToRefreshListView listView;
    private SubjectAdapter adapter;
    /**
     * This is the backing list shared with SubjectAdapter; it is changed in place and followed by
     * notifyDataSetChanged, so it must not be reassigned.
     */
    private List<SubjectItem> subjects = new ArrayList<>();
    private View failView;
    private SiteItem site;
    private ProjectItem project;
    private TextView addButton;
    /**
     * Set on each refresh from the response; while null, the add button is hidden and a tap on it
     * does nothing.
     */
    private LastedProject lastedProject;
    /**
     * One-based page index sent as the page parameter; each request asks for ten items.
     */
    private int page = 1;
    View loadMoreFooter;
    TextView loadMoreText;
    ImageView loadMoreImage;
    private Animation loadingAnimation;
    /**
     * True for a full reload from page 1, false for a load-more append; it starts true so the
     * first load in onCreate is handled as a refresh.
     */
    private boolean refreshing = true;
    /**
     * Cleared by showNoMore; while false, reaching the last item starts no further request.
     */
    private boolean hasMore = true;

    @Override
    protected BasePresenter createPresenter() {
        // Delegating to newListPresenter lets a subclass supply a different SubjectListPresenter;
        // loadSubjects casts presenter to that type.
        return newListPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_subject_list);
        site = (SiteItem) getIntent().getSerializableExtra("site");
        project = (ProjectItem) getIntent().getSerializableExtra("project");
        // initViews must run first, because showSubjects touches listView, adapter and the footer
        // views created there.
        initViews();
        loadSubjects(true);
    }

    @Override
    protected void initViews() {

        ((TextView) findViewById(R.id.head_title)).setText(site.getSiteName());

        TextView headBack = findViewById(R.id.head_back);
        headBack.setVisibility(View.VISIBLE);
        headBack.setOnClickListener(this);

        addButton = findViewById(R.id.head_ops);
        addButton.setOnClickListener(this);
        addButton.setText(R.string.str_add);

        findViewById(R.id.layout_search_btn).setOnClickListener(this);

        failView = findViewById(R.id.subject_layout_fail);
        failView.findViewById(R.id.loading_img_fail).setOnClickListener(this);

        listView = findViewById(R.id.subject_listView);
        // Inflated with a null parent, so the footer gets its layout params when the ListView adds
        // it.
        loadMoreFooter = LayoutInflater.from(this).inflate(R.layout.layout_loadmore_footer, null, false);
        loadMoreText = loadMoreFooter.findViewById(R.id.tv_load_more_text);
        loadMoreImage = loadMoreFooter.findViewById(R.id.iv_load_more_img);
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);

        final ListView list = listView.getRefreshableView();
        // The footer is added before setAdapter. Older ListView versions reject addFooterView
        // after an adapter is set. Not selectable, so a footer tap does not reach onItemClick.
        list.addFooterView(loadMoreFooter, null, false);
        list.setDivider(null);

        adapter = new SubjectAdapter(SubjectListAct.this, subjects);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count header rows first, so the header count is subtracted;
                // with one header, position 1 maps to subjects index 0.
                int index = position - list.getHeaderViewsCount();
                if (index >= 0) {
                    openForm(subjects.get(index));
                }
            }
        });

        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // refreshing is set false before page++, so the response is appended and a failure
                // can roll page back.
                if (hasMore) {
                    loadMoreFooter.setVisibility(View.VISIBLE);
                    loadMoreText.setText(getString(R.string.is_loading));
                    loadMoreImage.setVisibility(View.VISIBLE);
                    if (loadingAnimation != null) {
                        loadMoreImage.startAnimation(loadingAnimation);
                    }
                    refreshing = false;
                    page++;
                    loadSubjects(false);
                }
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down resets paging to page 1 and reloads, passing false for showProgress.
                refreshing = true;
                hasMore = true;
                page = 1;
                loadSubjects(false);
            }

            // Left empty, because paging forward is driven by the last-item listener instead.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
    }

    protected SubjectListPresenter newListPresenter() {
        return new SubjectListPresenter(this);
    }

    @Override
    public void showSubjects(SubjectListData subListData) {
        // Every response first ends the pull indicator and hides the footer spinner; showNoMore
        // may reveal the footer again.
        listView.onRefreshComplete();
        loadMoreFooter.setVisibility(View.GONE);
        loadMoreImage.clearAnimation();
        // On a refresh, the add button is shown only when the response carries a lastedProject and
        // the user holds add-subject permission.
        if (refreshing) {
            if (subListData != null) {
                lastedProject = subListData.getLastedProject();
                if (lastedProject != null && ProjectPermissionHolder.hasAddSubjectPermission()) {
                    addButton.setVisibility(View.VISIBLE);
                } else {
                    addButton.setVisibility(View.GONE);
                }

                List<SubjectItem> subjectList = subListData.getSubjects();
                // An empty first page shows the empty view with a no-more footer and stops there.
                if (subjectList == null || subjectList.size() == 0) {
                    showNoMore();
                    showEmptyView();
                    return;
                }
                // Old rows are cleared only once the new page is known to be non-empty, and a
                // visible fail view is hidden at the same time.
                if (!subjects.isEmpty()) {
                    subjects.clear();
                }
                if (failView.getVisibility() == View.VISIBLE) {
                    failView.setVisibility(View.GONE);
                }
            } else {
                showEmptyView();
                showNoMore();
                return;
            }
        } else {
            // A load-more with no items shows a toast and ends paging; page stays advanced, but
            // hasMore is now false, so no further request follows.
            if (subListData == null || subListData.getSubjects() == null || subListData.getSubjects().size() == 0) {
                ProgressDialogManager.getInstance(this).showToast(getString(R.string.str_noMore));
                showNoMore();
                return;
            }
        }
        subjects.addAll(subListData.getSubjects());
        // A page shorter than the limit of ten is the last one: 7 items on page 3 are appended and
        // paging ends. A full page of exactly ten leaves hasMore true, so one more request is made
        // and its empty reply ends paging.
        if(subListData.getSubjects().size() < 10) showNoMore();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSubjectResult(BaseResult<?> result) {
        // The current rows stay as they are, while the footer and pull indicator are reset so the
        // user can try again.
        Logger.log(TAG, "failed_result:" + result.getStatus());
        ProgressDialogManager.getInstance(this).showToast(AppUtils.getErrorText(this, result));
        listView.onRefreshComplete();
        loadMoreFooter.setVisibility(View.GONE);
        loadMoreImage.clearAnimation();
        // A failed load-more asks for the same page again on the next scroll.
        if (!refreshing) {
            page--;
        }
    }

    @Override
    public void onError(BaseResult<?> result) {
        Logger.log(TAG, "authFailed:" + result.getStatus());
        ProgressDialogManager.getInstance(this).showToast(AppUtils.getErrorText(this, result));
        // Unlike onSubjectResult, paging state is left unchanged because the user is sent to
        // login.
        AppUtils.redirectToLogin(this);
    }

    @Override
    public void showLoading() {
        // The progress dialog is used only for full reloads; a load-more shows the footer spinner
        // instead.
        if (refreshing) {
            ProgressDialogManager.getInstance(this).showLoading();
        }
    }

    @Override
    public void hideLoading() {
        if (refreshing) {
            ProgressDialogManager.getInstance(this).hideLoading();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.head_back:
                finish();
                break;
            case R.id.head_ops:
                // Opens a web form for a result, built from the project id, lastedProject's
                // default form id and the site id; onActivityResult reloads when it returns 100.
                if (lastedProject != null) {
                    String weburl = "https://portal.example/collecting/mobile/#/mobile/"
                            + project.getId() + "/"
                            + lastedProject.getDefFormId() + "/?siteId="
                            + site.getId();
                    Logger.log(TAG, "url:" + weburl);
                    AppUtils.openWebPageForResult(this, weburl, "", 0);
                }
                break;
            case R.id.loading_img_fail:
                // Retry from the fail or empty view resets paging like pull-down, but passes true
                // to show progress.
                refreshing = true;
                hasMore = true;
                page = 1;
                loadSubjects(true);
                break;
            case R.id.layout_search_btn:
                Intent searchIntent = new Intent(this, SubjectSearchAct.class);
                searchIntent.putExtra("site", site);
                searchIntent.putExtra("project", project);
                startActivity(searchIntent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a web page result code of 100 triggers a reload; any other result leaves the list
        // as it is.
        if (requestCode == AppUtils.REQUEST_WEB_PAGE && resultCode == 100) {
            refreshing = true;
            hasMore = true;
            page = 1;
            loadSubjects(true);
        }
    }

    private void loadSubjects(boolean showProgress) {
        // The parameters carry the app type, site id, current page and a fixed limit of 10, which
        // showSubjects relies on in its size check; the project id comes from the site, not the
        // project extra.
        Map<String, String> params = new HashMap<>();
        params.put("source", AppUtils.getAppType());
        params.put("siteId", site.getId());
        params.put("page", String.valueOf(page));
        params.put("limit", "10");
        ((SubjectListPresenter) presenter).loadSubjects(site.getProjectId(), params, showProgress);
    }

    private void showEmptyView() {
        // The fail layout is reused for the empty state by swapping its image and text.
        final ImageView image = failView.findViewById(R.id.loading_img_fail);
        image.setImageResource(R.drawable.subject_empty);
        final TextView emptyTV = failView.findViewById(R.id.loading_tv_fail);
        emptyTV.setText(R.string.subject_str_empty);
        failView.setVisibility(View.VISIBLE);
    }

    private void openForm(SubjectItem s) {
        // A null item is ignored, so nothing is started.
        if (s != null) {
            Intent formIntent = new Intent();
            formIntent.setClass(SubjectListAct.this, FormListAct.class);
            formIntent.putExtra("project", project);
            formIntent.putExtra("site", site);
            formIntent.putExtra("subject", s);
            startActivity(formIntent);
        }
    }

    /**
     * Builds a bottom sheet for one subject: data entry always, link only when the user has link
     * permission and the subject is not yet linked, and info always. Each item dismisses the
     * dialog before starting its screen.
     */
    public void showSubjectActions(final SubjectItem subjectItem) {
        final ActionBottomDialog dialog = new ActionBottomDialog(this);
        dialog.build()
                .setTitle(subjectItem.getSubjectNumber())
                .setCancelable(false)
                .setCanceledOnTouchOutside(true);
        // 数据录入
        dialog.addItem(R.drawable.action_entry, R.string.menu_entry, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                openForm(subjectItem);
            }
        });
        // LINK
        if (ProjectPermissionHolder.hasLinkPermission() && !subjectItem.isLinkPatient()) {
            dialog.addItem(R.drawable.action_link, R.string.menu_link, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.putExtra("project", project);
                    intent.putExtra("subject", subjectItem);
                    intent.setClass(SubjectListAct.this, LinkQrAct.class);
                    startActivity(intent);
                }
            });
        }
        // 查阅受试者信息
        dialog.addItem(R.drawable.action_info, R.string.menu_info, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra("project", project);
                intent.putExtra("site", site);
                intent.putExtra("subject", subjectItem);
                intent.setClass(SubjectListAct.this, SubjectInfoAct.class);
                startActivity(intent);
            }
        });
        dialog.show();
    }

    private void showNoMore() {
        hasMore = false;
        loadMoreFooter.setVisibility(View.VISIBLE);
        // The footer text formats the count of loaded subjects into no_more_loading, for example
        // 23 after pages of 10, 10 and 3.
        loadMoreText.setText(String.format(getString(R.string.no_more_loading), subjects.size()));
        loadMoreImage.setVisibility(View.GONE);
    }
}
