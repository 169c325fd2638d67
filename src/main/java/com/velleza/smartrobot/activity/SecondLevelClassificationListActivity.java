/*
 * Shows the child categories of one parent category in a grid and lets the user open each one.
 * onCreate takes the parent from the launching intent or from saved state.
 * loadViewAndDataAfterOnCreate sizes the grid and binds a new adapter. onRefresh and
 * onLoadMoreRequested both page through loadList, which posts a request and fills the adapter from
 * the reply. The parent category, the item width and the adapter are activity fields shared by the
 * adapter's bind and click code and by the network callbacks.
 */
package com.velleza.smartrobot.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.View;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.IdaddyService;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.Classification;
import com.velleza.smartrobot.utils.BitmapTransform;
import com.velleza.smartrobot.utils.DensityUtils;
import com.velleza.smarthome.cylife.util.GridSpacingDecoration;
import com.velleza.smartrobot.utils.HttpCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 二级分类列表页<br>
 * <br>
 */
public class SecondLevelClassificationListActivity extends BaseListActivity {

	/**
	 * 需要加载三级分类的二级分类<br>
	 */
	public static final HashSet<Long> specialCategoryIds = new HashSet<Long>();
	static {
		// Parents listed here open each child in another instance of this activity instead of the
		// resource list; bind also checks this set to choose subject icons.
		specialCategoryIds.add(8458L);
		specialCategoryIds.add(17562L);
		specialCategoryIds.add(17585L);
		specialCategoryIds.add(17608L);
		specialCategoryIds.add(17631L);
		specialCategoryIds.add(17654L);
		specialCategoryIds.add(17677L);
		specialCategoryIds.add(17700L);
		specialCategoryIds.add(17723L);
		specialCategoryIds.add(17746L);
		specialCategoryIds.add(17769L);
		specialCategoryIds.add(17792L);
		specialCategoryIds.add(17815L);
	}

	/** 分类 */
	private Classification category;
	/** 分页大小 */
	private int pageSize = 50;
	/** 适配器 */
	private BaseQuickAdapter<Classification, BaseViewHolder> adapter;
	/** 分类列表 */
	private List<Classification> categories;
	/** 列表项宽度 */
	private int itemWidth;

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Stored under the same key that onCreate reads back, so the parent category is restored
		// when the activity is recreated.
		savedInstanceState.putParcelable("Classification_FFAB78365CB03", category);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void initToolbar2() {
		super.initToolbar2();
		// Dereferences category, so onCreate must have found it in the intent or in saved state.
		toolbarTitle.setText(category.cat_name);
	}

	@Override
	protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
		super.loadViewAndDataAfterOnCreate(savedInstanceState);
		//每行显示列数
		int columns = Integer.valueOf(getString(R.string.gridview_item_cat_columns));
		GridLayoutManager manager = new GridLayoutManager(SecondLevelClassificationListActivity.this, columns);
		recyclerView.setLayoutManager(manager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		//填充
		int padding = DensityUtils.dpToPx(activity, 16.0F);
		recyclerView.setPadding(padding, padding, padding, padding);
		//项目间隔
		int spacing = getResources().getDimensionPixelOffset(R.dimen.gridview_item_spacing);
		//宽度/高度
		Integer width = (Integer) VellezaConfig.getConfig(VellezaConfig.Config.ScreenWidth, Integer.class);
		// Splits the screen width left after gaps and side padding evenly; for example width 1080,
		// 3 columns, spacing 20 and padding 48 give (1080 - 40 - 96) / 3 = 314 pixels, with
		// integer division dropping any remainder.
		itemWidth = (width - (columns - 1) * spacing - padding * 2) / columns;
		recyclerView.addItemDecoration(new GridSpacingDecoration(columns, spacing, false));

		//如果没有适配器/数据，则新建适配器第一次刷新
		//如果已经有数据集合了，则只刷新适配器无需重新加载第一次了
		boolean refresh = (adapter == null || adapter.getData() == null || adapter.getData().isEmpty());
		// Both branches build a new adapter bound to the current recyclerView; only when there
		// were no rows is a network load started, otherwise the existing rows are moved across
		// without a request.
		if (refresh) {
			adapter = createAdapter();
			adapter.bindToRecyclerView(recyclerView);
			onRefresh();
		} else {
			List<Classification> data = adapter.getData();
			adapter = createAdapter();
			adapter.bindToRecyclerView(recyclerView);
			adapter.setNewData(data);
		}
		adapter.openLoadAnimation(4);//列表项加载动画
		// Makes the adapter call onLoadMoreRequested on this activity when the list is scrolled to
		// its end.
		adapter.setOnLoadMoreListener(this, recyclerView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate because initToolbar2, loadList and the adapter all read
		// category.
		category = savedInstanceState == null ? (Classification) getIntent().getParcelableExtra("Classification_FFAB78365CB03") :
			(Classification) savedInstanceState.getParcelable("Classification_FFAB78365CB03");
		super.onCreate(savedInstanceState);
	}

	private BaseQuickAdapter<Classification, BaseViewHolder> createAdapter() {
		class MyAdapter extends BaseQuickAdapter<Classification, BaseViewHolder> {

			public MyAdapter(int layoutResId) {
				super(layoutResId);
			}

			/** 条目点击事件 */
			private View.OnClickListener onItemClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Both checks read the parent category field, not the tapped child, because
					// the local category is declared only on the next line. A special parent opens
					// this activity again with the child under the key onCreate reads; any other
					// parent opens EduResourceListActivity under a different key.
					Intent intent = new Intent(activity, specialCategoryIds.contains(category.cat_id)
							? SecondLevelClassificationListActivity.class : EduResourceListActivity.class);
					Classification category = (Classification) v.getTag();
					intent.putExtra(specialCategoryIds.contains(SecondLevelClassificationListActivity.this.category.cat_id)
							? "Classification_FFAB78365CB03" : "Classification_FFAB78365C58A", category);
					startActivityWithTransition(intent);
				}

			};

			@Override
			protected void convert(BaseViewHolder helper, Classification item) {
				bind(helper, item);
			}

			@SuppressWarnings("deprecation")
			protected void bind(final BaseViewHolder helper, final Classification category) {
				helper.setText(com.velleza.robot.mandi.R.id.tv_name, category.cat_name);
				// Icon height is three quarters of the item width, so a 314 pixel item gets a 235
				// pixel icon.
				helper.getView(R.id.iv_icon).getLayoutParams().height = itemWidth * 3 / 4;
				helper.itemView.setMinimumWidth(itemWidth);
				helper.getView(R.id.iv_icon).setMinimumWidth(itemWidth);
				// Under a special parent other than 8458, the icon is chosen from a bundled
				// drawable by subject name, and any other name gets the default.
				if (SecondLevelClassificationListActivity.this.category.cat_id != 8458L
						&& specialCategoryIds.contains(SecondLevelClassificationListActivity.this.category.cat_id)) {//三级图标特殊
					if ("语文".equals(category.cat_name)) {
						helper.getView(R.id.iv_icon).setBackgroundResource(R.drawable.yuwen);
					} else if ("数学".equals(category.cat_name)) {
						helper.getView(R.id.iv_icon).setBackgroundResource(R.drawable.shuxue);
					} else if ("其他".equals(category.cat_name)) {
						helper.getView(R.id.iv_icon).setBackgroundResource(R.drawable.qita);
					} else if ("英语".equals(category.cat_name)) {
						helper.getView(R.id.iv_icon).setBackgroundResource(R.drawable.english);
					} else {
						helper.getView(R.id.iv_icon).setBackgroundResource(R.drawable.edu_default);
					}
				} else if ("http://img.idaddy.cn/".equals(category.cat_icon_url) || "http://img.idaddy.cn/None".equals(category.cat_icon_url)) {
					helper.getView(R.id.iv_icon).setBackgroundResource(R.drawable.edu_default);
				} else {
					// The image is loaded into a SimpleTarget that sets the view background rather
					// than an image source, so the placeholder, the loaded image and the error
					// drawable all replace the background in turn.
					Glide.with(activity)
					.load(Uri.parse(category.cat_icon_url))
					.transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[] { new BitmapTransform(activity, 5) })
					.placeholder(R.drawable.edu_default)
					.error(R.drawable.edu_default)
					.into(new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {

						@Override
						public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
							helper.getView(R.id.iv_icon).setBackgroundDrawable(resource);
						}

						@Override
						public void onLoadStarted(Drawable drawable) {
							helper.getView(R.id.iv_icon).setBackgroundDrawable(drawable);
						}

						@Override
						public void onLoadFailed(Exception e, Drawable errorDrawable) {
							helper.getView(R.id.iv_icon).setBackgroundDrawable(errorDrawable);
						}

					});
				}
				// The tag carries the bound child to the click listener, which reads it back with
				// getTag.
				helper.getView(R.id.iv_icon).setTag(category);//填充数据
				helper.setOnClickListener(R.id.iv_icon, onItemClickListener);//点击事件
			}

		}

		return new MyAdapter(R.layout.item_edu);
	}

	@Override
	public void onRefresh() {
		logger.info("onRefresh()", "开始刷新");
		// A refresh reloads as many rows as are already shown, starting from offset 0, so after
		// two pages of 50 it requests 100 and keeps the list length; with no rows it requests one
		// page.
		int size = adapter.getData() == null || adapter.getData().isEmpty() ? pageSize : adapter.getData().size();
		loadList(0, size);
	}

	@Override
	public void onLoadMoreRequested() {
		// With no rows loaded there is no offset to continue from, so the request is skipped.
		if (adapter.getData() != null && adapter.getData().size() > 0) {
			// Disabled while the page loads; both the response and the failure callback enable it
			// again.
			recyclerView.setEnabled(false);
			logger.info("onLoadMoreRequested()", "加载更多数据");
			loadList(adapter.getData().size(), pageSize);
		}
	}

	/**
	 * 加载列表<br>
	 * @param offset 分页偏移
	 * @param limit 分页大小
	 */
	private void loadList(final int offset, final int limit) {
		Log.w("load()", "cat_id=" + category.cat_id + ",offset=" + offset + ",limit=" + limit);
		// The request body sends the parent id, a fixed chapter of 1 and the paging window.
		manager.request(
				"list", false, String.format("{'cat_ids':[%s],'chapter':%s,'offset':%s,'limit':%s}", category.cat_id, 1, offset, limit),
				IdaddyService.class, new HttpCallback<JsonObject>() {

					@Override
					public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
						recyclerView.setEnabled(true);
						refreshLayout.setRefreshing(false);
						JsonObject json = response.body();
						logger.info("load()", String.valueOf(json));
						try {
							// A null body or a missing field throws here, and the catch below
							// sends that case through onFailure.
							int retcode = json.get("retcode").getAsInt();
							if (retcode == 0) {
								JsonArray cats = json.getAsJsonObject("audioinfos").getAsJsonArray("cats");
								categories = new Gson().fromJson(cats, new TypeToken<ArrayList<Classification>>(){}.getType());
								if (categories != null && !categories.isEmpty()) {
									// Offset 0 replaces the rows and clears the loading status; a
									// later page is appended.
									if (offset == 0) {
										loadingLayout.setStatus(0);
										adapter.setNewData(categories);
									} else {
										adapter.addData(categories);
									}
									adapter.loadMoreComplete();//加载更多完成
									// A page shorter than the screen turns off further load-more
									// requests.
									adapter.disableLoadMoreIfNotFullPage();//如果不满一页了则禁用加载更多
								} else {
									// An empty first page sets status 1, and any empty page ends
									// paging.
									if (offset == 0) {
										loadingLayout.setStatus(1);
									}
									if (categories == null || categories.isEmpty()) {
										adapter.loadMoreEnd(false);
									}
								}
							} else {
								// A non-zero retcode marks a failed page when paging, or sets
								// status 2 when it was the first load.
								if (offset > 0) {
									adapter.loadMoreFail();
								} else {
									loadingLayout.setStatus(2);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							onFailure(call, e);
						}
					}

					@Override
					public void onFailure(Call<JsonObject> call, Throwable t) {
						logger.debug("load()", t.toString());
						refreshLayout.setRefreshing(false);
						recyclerView.setEnabled(true);
						// The offset separates a failed later page, which the adapter can retry,
						// from a failed first load, which sets status 2.
						if (offset > 0) {
							adapter.loadMoreFail();
						} else {
							loadingLayout.setStatus(2);
						}
					}

				}
				);
	}

}
