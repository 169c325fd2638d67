/*
 * Shows the patrol routes ("trails") saved for one patrol mode of the current device and lets the
 * user add, edit, start, stop or delete them. The mode comes from the "Trail_Mode" extra and picks
 * the cache key suffix in initToolbar2. loadTrailList then fetches the cached JSON into the shared
 * trails list, which TrailAdapter displays by reference. Child screens return edits through
 * onActivityResult, which patches the list at selectedIndex and re-uploads the whole list with
 * uploadTrailList. Stopping a patrol goes over MQTT instead of the HTTP API.
 */
package com.velleza.smartrobot.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.config.TypeOrParameterMarker;
import com.velleza.smartrobot.entity.Device_extend;
import com.velleza.smartrobot.entity.VellezaUser;
import com.velleza.smartrobot.entity.SHX520_Send_Device_Command_V2_VO;
import com.velleza.smartrobot.entity.SHX_Get_Device_CommandData_VO;
import com.velleza.smartrobot.entity.TrailListVO;
import com.velleza.smartrobot.entity.TrailMode_VO;
import com.velleza.smartrobot.entity.XM_TRAIL_CMD;
import com.velleza.smartrobot.iot.IotConfig;
import com.velleza.smartrobot.iot.MqttApi;
import com.velleza.smartrobot.iot.MqttHelper;
import com.velleza.smartrobot.iot.engine.MqttIotEngine;
import com.velleza.smartrobot.utils.ApiAction;
import com.velleza.smartrobot.utils.HttpCallback;
import com.velleza.smartrobot.utils.JsonUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class TrailModeActivity extends BaseActivity {

	/**
	 * The adapter holds this same list instance, so clearing, adding or removing here shows on
	 * screen after notifyDataSetChanged.
	 */
	public List<TrailListVO> trails = new ArrayList<>();
	private ListView listView;
	private SwipeRefreshLayout refreshLayout;
	private TrailAdapter trailAdapter;
	/**
	 * Stays -1 until a row is tapped or long-pressed; onActivityResult writes an edited trail back
	 * at this index, so it must point at the row that launched the edit.
	 */
	public int selectedIndex=-1;
	/**
	 * initToolbar2 maps 1, 2 and 3 to a cache suffix and title; any other value leaves
	 * cacheKeySuffix null.
	 */
	public int trailMode=0;
	// suffix of the device cache key for the current trail mode
	public String cacheKeySuffix;
	@Override
	protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_trail_automatic);
		resetToolbar(getResources().getColor(R.color.toolbar_bgcolor));

		// Order matters: initViews reads trailMode, initToolbar2 needs trailMode to set
		// cacheKeySuffix, and loadTrailList builds its cache key from that suffix.
		initViews();
		initToolbar2();
		loadTrailList();
	}
	private void initViews(){
		// Falls back to mode 1 when the launching intent carries no mode.
		trailMode=getIntent().getIntExtra("Trail_Mode",1);
		logger.debug("TTT","trail_mode:"+trailMode);
		listView=(ListView)findViewById(R.id.listView_automatic);
		trailAdapter= new TrailAdapter(this,trails);
		listView.setAdapter(trailAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedIndex=position;
				Intent intent = new Intent(TrailModeActivity.this,TrailPointActivity.class);
				// startTrailKey 1 marks an existing trail; the child returns the same flag so
				// onActivityResult replaces the row rather than appending.
				intent.putExtra(startTrailKey,1);
				intent.putExtra("Trail_Mode",trailMode);
				Bundle bundle = new Bundle();
				bundle.putSerializable(TrailPointActivity.trailListKey,trails.get(position));
				intent.putExtras(bundle);
				// Request code 100 makes onActivityResult re-upload the list whenever this child
				// returns, whatever its result code.
				startActivityForResult(intent,100);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showEditDialog(position,trailAdapter.getTrailAt(position).trail_name);
				return true;
			}
		});
		findViewById(R.id.button_automatic_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TrailModeActivity.this,TrailNameEditActivity.class);
				// Flag 0 with an empty TrailListVO marks a new trail, which onActivityResult
				// appends instead of replacing.
				intent.putExtra(startTrailKey,0);
				intent.putExtra("Trail_Mode",trailMode);
				Bundle bundle = new Bundle();
				TrailListVO trailListVO = new TrailListVO();
				bundle.putSerializable(TrailPointActivity.trailListKey,trailListVO);
				intent.putExtras(bundle);
				startActivityForResult(intent,100);
			}
		});
		refreshLayout=(SwipeRefreshLayout)findViewById(R.id.sr_automatic);
		refreshLayout.setColorSchemeResources(R.color.swipe_refresh_layout_color01,
				R.color.swipe_refresh_layout_color02,
				R.color.swipe_refresh_layout_color03,
				R.color.swipe_refresh_layout_color04);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadTrailList();
			}
		});
	}
	@Override
	public void returnBack(View sender) {
		super.returnBack(sender);
	}

	@Override
	protected void initToolbar2() {
		super.initToolbar2();
		// For a mode outside 1 to 3 the suffix stays null, and string concatenation then turns the
		// cache key into one ending in "_null".
		switch (trailMode){
			case 1:
				cacheKeySuffix="Trail_List_Auto";
				toolbarTitle.setText("自动巡逻模式");
				break;
			case 2:
				cacheKeySuffix="Trail_List_Timer";
				toolbarTitle.setText("定时巡逻模式");
				break;
			case 3:
				cacheKeySuffix="Trail_List_Game";
				toolbarTitle.setText("闯关模式");
				break;
		}
		rightText.setVisibility(View.INVISIBLE);
	}
	/**
	 * Values used for this extra: 0 creates a trail, 1 edits one, 2 starts one from the edit
	 * dialog.
	 */
	public static String startTrailKey="start_trail";

	/**
	 * 加载巡逻列表
	 */
	public void loadTrailList(){
		final VellezaUser user= VellezaConfig.getConfig(VellezaConfig.Config.CurUser,VellezaUser.class);
		// Without a logged-in user nothing is requested and a pull-to-refresh spinner is never
		// stopped.
		if(user!=null) {

			helper.execute(Api.SHX_Get_Device_CommandData,
					new ApiAction() {
						@Override
						public retrofit2.Call createCall(Api api, @TypeOrParameterMarker Class apiResultclazz, HttpCallback callBack) {
							// The callback is set up for Device_extend, and onResult later casts
							// the response to a List of it.
							callBack.init(true,Device_extend.class);

							SHX_Get_Device_CommandData_VO vo=new SHX_Get_Device_CommandData_VO();
							vo.Serialnumber= VellezaConfig.getCurrentSerialNumber();
							// Key format is account_serial_suffix; e.g. account "a1", serial "S9",
							// mode 1 gives "a1_S9_Trail_List_Auto", the same key uploadTrailList
							// writes under.
							vo.keylist.add(user.getAccount()+"_"+ VellezaConfig.getCurrentSerialNumber()+"_"+cacheKeySuffix);

							logger.debug("TTT","jsonStr："+new Gson().toJson(vo));
							return manager.request(api.name(), false, new Gson().toJson(vo), apiResultclazz, callBack);
						}

						@Override
						public void onError(Throwable ex) {
							super.onError(ex);
							// The refresh spinner is cleared on both the error and the result
							// path.
							refreshLayout.setRefreshing(false);
							logger.debug("TTT","onError:"+ex.getMessage());
						}

						@Override
						public void onResult(Object response, boolean isSuccessed) {
							refreshLayout.setRefreshing(false);
							logger.debug("TTT",isSuccessed+"  response:"+response);
							if (isSuccessed) {
								List<Device_extend> responses=(List<Device_extend>)response;
								// An empty result leaves the current list untouched; only the
								// first entry is used, its Conntext JSON parsed into TrailMode_VO
								// whose taskList replaces all rows.
								if(responses.size()>0){
									logger.debug("TTT","Conntext:"+responses.get(0).Conntext);
									TrailMode_VO trailMode_vo=new Gson().fromJson(responses.get(0).Conntext,TrailMode_VO.class);
									logger.debug("TTT","size:"+trailMode_vo.taskList.size());
									trails.clear();
									trails.addAll(trailMode_vo.taskList);
									// Message 0 is the only one the handler reacts to; it
									// refreshes the adapter on the thread the handler was created
									// on.
									handler.sendEmptyMessage(0);
								}

							} else {
								logger.error("TTT","请求失败");
							}
						}
					});
		}
	}
	@SuppressLint("HandlerLeak")
	public Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==0){
				trailAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 *
	 * 上传
	 */
	public void uploadTrailList(){
		final VellezaUser user= VellezaConfig.getConfig(VellezaConfig.Config.CurUser,VellezaUser.class);
		if(user!=null) {
			final SHX520_Send_Device_Command_V2_VO command=new SHX520_Send_Device_Command_V2_VO();
			command.setSerialnumber(VellezaConfig.getCurrentSerialNumber());
			command.setCommand("636B");
			// Same key as loadTrailList uses, so a later load reads back exactly what this call
			// stores.
			command.setCache_Desc(user.getAccount()+"_"+ VellezaConfig.getCurrentSerialNumber()+"_"+cacheKeySuffix);
			TrailMode_VO trailMode_vo = new TrailMode_VO();
			trailMode_vo.taskList=trails;
			// The whole list is sent twice: as JSON text in Cache_DataSre and as the UTF-8 bytes
			// of that same JSON passed through JsonUtils.toJson into Data.
			command.setCache_DataSre(new Gson().toJson(trailMode_vo));
			try {
				command.setData(JsonUtils.toJson(new Gson().toJson(trailMode_vo).getBytes("UTF-8"),Byte.class,true));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			helper.execute(Api.SHX520_Send_Device_Command_V2, new ApiAction() {
				@Override
				public retrofit2.Call createCall(Api api, @TypeOrParameterMarker Class apiResultclazz, HttpCallback callBack) {
					// The reply is read as a plain String, which isSuccess then compares.
					callBack.init(false,String.class);
					return manager.request(api.name(),false,(new Gson()).toJson(command),apiResultclazz,callBack);
				}

				@Override
				public void onError(Throwable ex) {
					super.onError(ex);
					logger.error("TTT","onError:"+ex.getMessage());
				}

				@Override
				public boolean isSuccess(Object response) {
					// Only this exact reply text counts as success; any other string, including
					// null, shows the failure toast.
					return "命令提交成功".equals(response);
				}

				@Override
				public void onResult(Object response, boolean isSuccessed) {

					logger.debug("TTT","response:"+response);
					logger.debug("TTT","isSuccessed:"+isSuccessed);
					if (isSuccessed) {
						Toast.makeText(TrailModeActivity.this,"保存成功",Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(TrailModeActivity.this,"保存失败",Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	/**
	 * Confirmation for deleting the row at position; title is shown as the dialog heading.
	 */
	public void showDeleteDialog(String title, final int position){
		final Dialog dialog = new Dialog(this,R.style.DialogStyle);
		View contentView = LayoutInflater.from(TrailModeActivity.this).inflate(R.layout.dialog_trail_mode_delete_view, null);
		((TextView)contentView.findViewById(R.id.tv_trail_mode_dialog_delete_tilie)).setText(title);
		contentView.findViewById(R.id.textView_trail_mode_dialog_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row is removed locally before uploading, and is not restored if the upload
				// fails.
				trails.remove(position);
				trailAdapter.notifyDataSetChanged();
				dialog.dismiss();
				uploadTrailList();
			}
		});
		contentView.findViewById(R.id.textView_trail_mode_dialog_delete_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(contentView);
		dialog.show();
	}
	/**
	 * item 修改删除对话框
	 * @param title
	 * @param position
	 */
	public void showEditDialog(final int position, final String title){
		// Recorded so a later edit result replaces this row.
		selectedIndex=position;
		final Dialog dialog = new Dialog(TrailModeActivity.this,R.style.DialogStyle);
		View contentView = LayoutInflater.from(TrailModeActivity.this).inflate(R.layout.dialog_trail_mode_edit_view, null);
		((TextView)contentView.findViewById(R.id.tv_trail_mode_dialog_title)).setText(title);
		contentView.findViewById(R.id.tv_trail_mode_dialog_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TrailModeActivity.this,TrailPointActivity.class);
				// Flag 2 matches neither branch in onActivityResult, so starting a trail changes
				// no row, though request code 100 still triggers an upload.
				intent.putExtra(startTrailKey,2);
				Bundle bundle = new Bundle();
				bundle.putSerializable(TrailPointActivity.trailListKey,trails.get(position));
				intent.putExtras(bundle);
				startActivityForResult(intent,100);
				dialog.dismiss();
			}
		});
		contentView.findViewById(R.id.tv_trail_mode_dialog_stop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog stays open; exitTrail closes the whole activity once the MQTT reply
				// arrives.
				exitTrail();
			}
		});
		contentView.findViewById(R.id.tv_trail_mode_dialog_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logger.debug("TTT","trail_mode:"+trailMode);
				Intent intent = new Intent(TrailModeActivity.this,TrailNameEditActivity.class);
				intent.putExtra(startTrailKey,1);
				Bundle bundle = new Bundle();
				bundle.putSerializable(TrailPointActivity.trailListKey,trails.get(position));
				intent.putExtras(bundle);
				intent.putExtra("Trail_Mode",trailMode);
				startActivityForResult(intent,100);
				dialog.dismiss();
			}
		});
		contentView.findViewById(R.id.tv_trail_mode_dialog_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This dialog closes first, so only the delete confirmation is on screen.
				dialog.dismiss();
				showDeleteDialog(title,position);
			}
		});
		contentView.findViewById(R.id.tv_trail_mode_dialog_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(contentView);
		dialog.show();
	}

	/**
	 * list 适配器
	 */
	class TrailAdapter extends BaseAdapter {
		List<TrailListVO> trails;
		LayoutInflater inflater;
		/**
		 * Row backgrounds cycle through these four drawables.
		 */
		int[] iconResIds=new int[]{R.drawable.xm_mode_type_01,R.drawable.xm_mode_type_02,
				R.drawable.xm_mode_type_03,R.drawable.xm_mode_type_04};

		@Override
		public Object getItem(int position) {
			return getTrailAt(position);
		}

		public TrailAdapter(Context context, List<TrailListVO> trails) {
			this.trails = trails;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return trails.size();
		}


		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * No bounds check; an index outside the list throws as List.get does.
		 */
		public TrailListVO getTrailAt(int position){
			return trails.get(position);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in their tag instead of looking the child
			// views up again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.automatic_list_item, null);
				holder.nameView=(TextView)convertView.findViewById(R.id.tv_automatic_name);
				holder.backgroundView=(LinearLayout)convertView.findViewById(R.id.ll_automatic_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			holder.nameView.setText(trails.get(position).trail_name);
			// Icon by row index modulo 4, e.g. row 5 gives 5 % 4 = 1, the second drawable.
			holder.backgroundView.setBackgroundResource(iconResIds[position%4]);
			return convertView;
		}
	}

	class ViewHolder {
		TextView nameView;
		LinearLayout backgroundView;

	}

	/**
	 * 退出巡逻下发
	 */
	public void exitTrail(){
		// The topic must split on "_" into at least three parts, since parts 0, 1 and 2 are read
		// below.
		String config_name= ((IotConfig) VellezaConfig.getConfig(VellezaConfig.Config.CurMainIotConfig,IotConfig.class)).topic;
		String[] arr=config_name.split("_");
		logger.debug("TTT","USERID:"+String.format("U_%s_%s_%s", arr[0], arr[2], arr[1]).replaceAll("\\.", "^"));
		final XM_TRAIL_CMD trail=new XM_TRAIL_CMD();
		// Parts are reordered and dots replaced by "^"; e.g. topic "x.y_b_c" gives "U_x^y_c_b".
		trail.Userid=String.format("U_%s_%s_%s", arr[0], arr[2], arr[1]).replaceAll("\\.", "^");
		trail.Serialnumber=VellezaConfig.getCurrentSerialNumber();
		trail.Command=MqttApi.COMMAND_Trail_Exit;
		// The exit command carries an empty trail as its data.
		trail.Data=new TrailListVO();
		MqttHelper.sendRequest(TrailModeActivity.this,
				VellezaConfig.getConfig(VellezaConfig.Config.CurMainIotConfig,IotConfig.class),
				MqttApi.xm_trail_cmd,
				new Gson().toJson(trail),
				new MqttHelper.MqttIotRequest() {
					@Override
					public void onMessage(MqttIotEngine.MqttCustomMessage customMessage) {

						if (customMessage != null) {
							logger.debug("TTT", "customMessage:" + customMessage.data);
						}
						// The activity closes on any reply, including a null message.
						finish();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		logger.debug("TTT","requestCode:"+requestCode+"resultCode:"+resultCode);
		// 200 is the result code child screens use to return a trail; other codes skip the list
		// update.
		if(resultCode==200){
			int i=data.getIntExtra(startTrailKey,0);
			if(i==1){
				TrailListVO trailNamevo=(TrailListVO)data.getSerializableExtra(TrailPointActivity.trailListKey);
				trails.set(selectedIndex,trailNamevo);
				trailAdapter.notifyDataSetChanged();
			}else if(i==0){
				TrailListVO trailNamevo=(TrailListVO)data.getSerializableExtra(TrailPointActivity.trailListKey);
				logger.debug("TTT","SIZE:"+trailNamevo.trailVOList.size());
				// A new trail is appended only when it has more than one point; shorter ones are
				// dropped silently.
				if(trailNamevo.trailVOList.size()>1){
					trails.add(trailNamevo);
					trailAdapter.notifyDataSetChanged();
				}
			}
		}
		// Runs after the result handling, so a replaced or appended row is included; it also
		// uploads unchanged data when the child was cancelled.
		if(requestCode==100){
			uploadTrailList();
		}
	}
}
