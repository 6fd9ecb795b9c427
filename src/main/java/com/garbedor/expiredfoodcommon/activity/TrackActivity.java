/*
 * Shows an order's transport route on a Baidu map. onCreate reads the order from the intent and
 * picks the finished or on-way panel by its status. It then builds the trace client and its
 * listener, works out a time span from the order's car time to its sign time, and starts
 * queryHistoryTrack. Results come back to the listener, which pages through each window 5000
 * points at a time, moves the window forward until it reaches the sign time, and collects the
 * points in trackPoints. After the last window, drawHistoryTrack draws markers, a polyline and a
 * heading arrow, and fits the camera to them. The map view is passed the activity's resume, pause
 * and destroy calls.
 */
package com.garbedor.expiredfoodcommon.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.api.track.DistanceResponse;
import com.baidu.trace.api.track.HistoryTrackRequest;
import com.baidu.trace.api.track.HistoryTrackResponse;
import com.baidu.trace.api.track.LatestPointResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.api.track.SupplementMode;
import com.baidu.trace.api.track.TrackPoint;
import com.baidu.trace.model.BaseRequest;
import com.baidu.trace.model.CoordType;
import com.baidu.trace.model.ProcessOption;
import com.baidu.trace.model.SortType;
import com.baidu.trace.model.TransportMode;
import com.garbedor.expiredfoodcommon.R;
import com.garbedor.expiredfoodcommon.model.ProgressDialog;
import com.garbedor.expiredfoodcommon.model.User;
import com.garbedor.expiredfoodcommon.model.ZsBussOrder;
import com.garbedor.expiredfoodcommon.util.BitmapUtil;
import com.garbedor.expiredfoodcommon.util.CommonFields;
import com.garbedor.expiredfoodcommon.util.CommonUtil;
import com.garbedor.expiredfoodcommon.util.DateUtil;
import com.garbedor.expiredfoodcommon.util.ExitApp;
import com.garbedor.expiredfoodcommon.util.LogUtil;
import com.garbedor.expiredfoodcommon.util.MapUtil;
import com.garbedor.expiredfoodcommon.util.StringUtil;
import com.garbedor.expiredfoodcommon.util.SystemHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 运输轨迹
 */
public class TrackActivity extends Activity {

	private static final String TAG = "TrackActivity";
	private User muser;
	private CommonFields commonFields;
	private String imei;
	private Dialog dialog;

	private LinearLayout title_left_ll;
	private ImageView title_left_iv;
	private TextView title_middle_title;

	private LinearLayout track_onway_contair_ll;
	private TextView track_onway_collect_time;
	private TextView track_onway_car_info;
	private TextView track_onway_collect_entp_name;
	private TextView track_onway_driver_tel;
	private TextView track_onway_to_detail;

	private LinearLayout track_finished_contair_ll;
	private TextView track_finished_to_detail;
	
	private String orderId = "";
	private ZsBussOrder zsBussOrder;
	
	public LBSTraceClient mClient = null;
	private MapView track_query_mapView;
	private BaiduMap baiduMap = null;
	private MapStatus mapStatus = null;
	
	public Overlay polylineOverlay = null;
	private Marker mMoveMarker = null;
	/**
	 * One request object is reused for every query. initRequestParams sets its processing options
	 * once, and queryHistoryTrack overwrites only tag, service, entity, times and page before each
	 * send.
	 */
	private HistoryTrackRequest historyTrackRequest = new HistoryTrackRequest();
	private OnTrackListener mTrackListener = null;
	/**
	 * Gathers converted points across all pages and windows. Nothing in this class clears it, so a
	 * draw shows everything collected since onCreate.
	 */
	private List<LatLng> trackPoints = new ArrayList<LatLng>();
	private SortType sortType = SortType.asc;
	
	/**
	 * Page and window bounds are read by queryHistoryTrack and moved forward by the history
	 * callback, which links one query to the next.
	 */
	private int pageIndex = 1;
	private long startTime = 0;
	private long endTime = CommonUtil.getCurrentTime();
	
	private long lastQueryTime = 0;
	private long beginTime = 0;
	private long signTime = 0;
	
	/**
	 * Source of request tags: incrementAndGet returns the new value, so tags run 1, 2, 3 and
	 * onward.
	 */
	private AtomicInteger mSequenceGenerator = new AtomicInteger();
	// 鹰眼服务ID
	private long serviceId = 0L;
	
	/**
	 * 消息处理
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 0 dismisses the loading dialog opened in initView. An exception from dismiss is
			// printed rather than thrown.
			switch (msg.what) {
			case 0:
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		commonFields = CommonFields.getInstance(this);
		commonFields.setFullScreen();
		imei = CommonFields.getImei(this);
		setContentView(R.layout.activity_track);
		BitmapUtil.init();
		muser = SystemHelper.currentUser;
		// The order must arrive as the "orderObj" extra, since the next line reads it straight
		// away.
		zsBussOrder = (ZsBussOrder)getIntent().getSerializableExtra("orderObj");
		orderId = "" + zsBussOrder.getId();
		initView();
		// Status "8" shows the finished panel with its detail link; any other status shows the
		// on-way panel.
		if ("8".equals(zsBussOrder.getStatus())) {
			track_finished_contair_ll.setVisibility(View.VISIBLE);
		}else{
			track_onway_contair_ll.setVisibility(View.VISIBLE);
		}
		// The client must exist before the first queryHistoryTrack below; onDestroy clears it.
		mClient = new LBSTraceClient(getApplicationContext());
		// The listener has to be built before the first query, because queryHistoryTrack hands it
		// to every request.
		initListener();
		
		if (StringUtil.isNotBlank(zsBussOrder.getCartime())) {
			// Stored order times are divided by 1000 before the window arithmetic. A non-numeric
			// value makes Long.parseLong throw here.
			beginTime = Long.parseLong(zsBussOrder.getCartime()) / 1000;
		}
		if (StringUtil.isNotBlank(zsBussOrder.getSigntime())) {	//签收时间
			signTime = Long.parseLong(zsBussOrder.getSigntime()) / 1000;
		}
		
		if (0L == signTime || StringUtil.isNull(signTime + "")) {
			// With no sign time, the span ends at the current time from CommonUtil.
			signTime = CommonUtil.getCurrentTime();
		}
		
		// 单次查询时间跨度为 24 * 60 * 59 秒
		if (0L == beginTime || StringUtil.isNull(beginTime + "")) {
			// With no car time, the span starts exactly one window (84960) before the sign time,
			// so only a single window is queried.
			beginTime = signTime - 24 * 60 * 59 ;
		}
		
		// Processing options are set once here, before any query, and stay on the shared request
		// for every later page and window.
		initRequestParams(historyTrackRequest);

		// Spans of seven windows or more (594720 and up) get a long toast, and no query is sent.
		if (signTime - beginTime >= 24 * 60 * 59 * 7) {
			Toast.makeText(TrackActivity.this, "该订单7天内未签收处理，暂不支持查询轨迹！", Toast.LENGTH_LONG).show();
		}else {
			// A span that fits one window is queried at once. A longer span starts with the first
			// window, and the callback moves forward from there. Example: begin 1000000 and sign
			// 1100000 give [1000000, 1084960] first, then [1084960, 1100000].
			if ( signTime - beginTime <= 24 * 60 * 59) {
				startTime = beginTime;
				endTime = signTime;
				queryHistoryTrack();
			}else{
				startTime = beginTime;
				endTime = beginTime + 24 * 60 * 59;
				queryHistoryTrack();
			}
		}
		
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// The dialog opens before the views are bound. In this class, mHandler's what-0 case is
		// the path that dismisses it.
		dialog = ProgressDialog.showProgressDialog(TrackActivity.this, "数据加载中", false, null);
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_left_iv = (ImageView) findViewById(R.id.title_left_img);
		title_left_iv.setImageDrawable(getResources().getDrawable(R.drawable.zfanhui));
		title_middle_title = (TextView)findViewById(R.id.title_middle_title);
		title_middle_title.setText("运输轨迹");
		title_middle_title.setTextColor(getResources().getColor(R.color.my_black));
		
		track_onway_contair_ll = (LinearLayout)findViewById(R.id.track_onway_contair_ll);
		track_onway_collect_time = (TextView)findViewById(R.id.track_onway_collect_time);
		track_onway_car_info = (TextView)findViewById(R.id.track_onway_car_info);
		track_onway_collect_entp_name = (TextView)findViewById(R.id.track_onway_collect_entp_name);
		track_onway_driver_tel = (TextView)findViewById(R.id.track_onway_driver_tel);
		track_onway_to_detail = (TextView)findViewById(R.id.track_onway_to_detail);
		
		track_finished_contair_ll = (LinearLayout)findViewById(R.id.track_finished_contair_ll);
		track_finished_to_detail = (TextView)findViewById(R.id.track_finished_to_detail);
		
		if (zsBussOrder != null) {
			// A value containing "-" is shown as it is. Any other value is passed to
			// StringUtil.formatData with the pattern yyyy-MM-dd.
			if (StringUtil.isNotBlank(zsBussOrder.getConfirmtime())) {
				String collectTime = zsBussOrder.getConfirmtime();
				// 如果包含-就不转化
				if(collectTime.contains("-")){
					track_onway_collect_time.setText(collectTime);
				}else{
					// 否则将时间戳转化为时间
					collectTime = StringUtil.formatData("yyyy-MM-dd",collectTime);
					track_onway_collect_time.setText(collectTime);
				}
			}
			track_onway_collect_entp_name.setText(StringUtil.dealEmpty(zsBussOrder.getColGroupName()));	//集团名称
			
			track_onway_driver_tel.setText(StringUtil.dealEmpty(zsBussOrder.getColpertel()));	//联系电话
		}
		
		track_query_mapView = (MapView)findViewById(R.id.track_query_mapView);
		baiduMap = track_query_mapView.getMap();
		// Registered while the views are set up, so the default center is applied when the map
		// reports it has loaded.
		initMapClickEvent();
		
		setOnClickListener(title_left_ll, track_onway_to_detail, track_finished_to_detail);
	}
	
	/**
	 * 百度地图加载回调
	 */
	private void initMapClickEvent() {
		// On load, the camera jumps to a fixed default center at zoom 14. drawHistoryTrack later
		// animates the camera to the route.
		baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				// 设置默认地图中心
				setUserMapCenter(31.2256483353, 121.482936559);
			}
		});
	}


	/**
	 * 按钮的点击事件
	 * 
	 * @param views
	 */
	private void setOnClickListener(View... views) {
		for (View view : views) {
			view.setOnClickListener(onClickListener);
		}
	}

	/**
	 * 点击事件
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) { 
			// Back closes the screen. Each detail link opens its detail screen with the same order
			// in "orderObj" and then finishes this one, so pressing back there does not return to
			// the map.
			switch (v.getId()) {
			case R.id.title_left_ll:
				TrackActivity.this.finish();
				TrackActivity.this.overridePendingTransition(0, 0);
				break;
			case R.id.track_onway_to_detail:
				Intent intent = new Intent(TrackActivity.this, OnWayDetailOrderActivity.class);
				intent.putExtra("orderObj", zsBussOrder);
				TrackActivity.this.startActivity(intent);
				TrackActivity.this.finish();
				TrackActivity.this.overridePendingTransition(0, 0);
				break;
			case R.id.track_finished_to_detail:
				Intent finishedDetailIntent = new Intent(TrackActivity.this, FinishedOrderDetailActivity.class);
				finishedDetailIntent.putExtra("orderObj", zsBussOrder);
				TrackActivity.this.startActivity(finishedDetailIntent);
				TrackActivity.this.finish();
				TrackActivity.this.overridePendingTransition(0, 0);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 进行网络回调的监听事件
	 */
	private void initListener() {
		mTrackListener = new OnTrackListener() {
			
			/**
			 * 查询历史轨迹回调
			 */
			@Override
			public void onHistoryTrackCallback(HistoryTrackResponse response) {

				// Read before the status check, so the total of a failed response also feeds the
				// paging test below.
				int total = response.getTotal();
				// failureCount counts failed responses for the life of the activity. The 14004 retry below
				// therefore runs only when the very first failure has that status.
				if (0 != response.getStatus()) {
					failureCount++;
					LogUtil.e(TAG, response.getMessage());
					// 状态码 14004 时首次失败重试一次
					if (14004 == response.getStatus() && 1 == failureCount) {
						queryHistoryTrack();
						return;
					}
					// After any other failure the toast shows, and control falls through to the
					// paging and window steps below.
					Toast.makeText(TrackActivity.this, "查询轨迹失败，请检查网络！", Toast.LENGTH_SHORT).show();
				}else {
					List<TrackPoint> points = response.getTrackPoints();
					if (null != points) {
						for (TrackPoint trackPoint : points) {
							// Points that CommonUtil.isZeroPoint flags are dropped. The rest are
							// converted with MapUtil.convertTrace2Map before being kept.
							if (!CommonUtil.isZeroPoint(trackPoint.getLocation().getLatitude(), trackPoint.getLocation().getLongitude())) {
								trackPoints.add(MapUtil.convertTrace2Map(trackPoint.getLocation()));
							}
						}
					}
				}
				
				// Pages hold 5000 points. Example: a total of 12000 asks for page 2 (12000 > 5000)
				// and page 3 (12000 > 10000), then stops (12000 <= 15000).
				if ( total > pageIndex * 5000) {
					historyTrackRequest.setPageIndex(++pageIndex);
					queryHistoryTrack();
				}else {
					// Each new window starts where the last one ended, at its first page, and ends
					// at the sign time at the latest. Drawing waits until the window end reaches
					// the sign time, so trackPoints holds the route across all windows.
					if (signTime > endTime) {
						startTime = endTime;
						// Math.min keeps the last window from passing the sign time. Once endTime
						// equals signTime, the next callback takes the draw branch.
						endTime = Math.min(endTime + 24 * 60 * 59, signTime);
						pageIndex = 1;
						queryHistoryTrack();
					}else {
						if (trackPoints.size() > 0) {
							// sortType stays asc in this class, so the first collected point is
							// drawn as the start.
							drawHistoryTrack(trackPoints, sortType);
						}else {
							Toast.makeText(TrackActivity.this, "暂时无轨迹数据！", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}


			@Override
			/**
			 * 查询货物距离目的地的直线距离回调
			 */
			public void onDistanceCallback(DistanceResponse response) {
				super.onDistanceCallback(response);
			}

			@Override
			/**
			 * 查询车辆最新的一个位置坐标
			 */
			public void onLatestPointCallback(LatestPointResponse response) {
				super.onLatestPointCallback(response);
			}
		};
	}
	
	/**
	 * 查询历史轨迹
	 */
	private void queryHistoryTrack() {
		// Each call takes a new tag and rewrites the entity, window and page on the shared
		// request. The entity is the order's colperid as a string. Results arrive through
		// mTrackListener, not as a return value.
		initRequest(historyTrackRequest);
		historyTrackRequest.setEntityName(zsBussOrder.getColperid() + "");
		historyTrackRequest.setStartTime(startTime);
		historyTrackRequest.setEndTime(endTime);
		historyTrackRequest.setPageIndex(pageIndex);
		// Matches the 5000 in the callback's paging test; the two must change together.
		historyTrackRequest.setPageSize(5000);
		mClient.queryHistoryTrack(historyTrackRequest, mTrackListener);
	}
	
	/**
	 * 采集点绘制轨迹
	 * @param points
	 */
	public void drawHistoryTrack(List<LatLng> points, SortType sortType) {

		// A null or empty list removes only the stored polyline, leaves any markers in place, and
		// returns.
		if (points == null || points.size() == 0) {
			if (polylineOverlay != null) {
				polylineOverlay.remove();
				polylineOverlay = null;
			}
			return;
		}
		// Removes all overlays, including any earlier route, before anything new is added.
		baiduMap.clear();
		if (points.size() == 1) {
			// A single point gets only a start marker and a close zoom of 18.
			OverlayOptions startOptions = new MarkerOptions().position(points.get(0)).icon(BitmapUtil.bmStart).zIndex(9).draggable(true);
			baiduMap.addOverlay(startOptions);
			animateMapStatus(points.get(0), 18.0f);
		}else {
			LatLng startPoint = null;
			LatLng endPoint = null;
			// In asc order the first point is the start and the last is the end; any other order
			// swaps them.
			if (sortType == SortType.asc) {
				startPoint = points.get(0);
				endPoint = points.get(points.size() - 1);
			}else {
				startPoint = points.get(points.size() - 1);
				endPoint = points.get(0);
			}
			OverlayOptions startOptions = new MarkerOptions().position(startPoint).icon(BitmapUtil.bmStart).zIndex(9).draggable(true);
			OverlayOptions endOptions = new MarkerOptions().position(endPoint).icon(BitmapUtil.bmEnd).zIndex(9).draggable(true);
			OverlayOptions polylineOptions = new PolylineOptions().width(10).color(Color.BLUE).points(points);
			
			baiduMap.addOverlay(startOptions);
			baiduMap.addOverlay(endOptions);
			// The polyline overlay is kept so that a later empty draw can remove it.
			polylineOverlay = baiduMap.addOverlay(polylineOptions);
			
			// This branch always has at least two points, so the last segment exists. The arrow
			// points along it.
			OverlayOptions markerOptions = new MarkerOptions()
					.flat(true)
					.anchor(0.5f, 0.5f)
					.icon(BitmapUtil.bmArrowPoint)
					.position(points.get(points.size() - 1))
					.rotate((float) CommonUtil.getAngle(points.get(points.size() - 2), points.get(points.size() - 1)));
			
			mMoveMarker = (Marker)baiduMap.addOverlay(markerOptions);
			
			// Fits the camera to the bounds of all points, not only the two end markers.
			animateMapStatus(points);
		}
	}
	
	/**
	 * 地图移动到中心点
	 * @param point
	 * @param zoom
	 */
	public void animateMapStatus(LatLng point, float zoom) {
		MapStatus.Builder builder = new MapStatus.Builder();
		mapStatus = builder.target(point).zoom(zoom).build();
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
	}

	/**
	 * 地图指定区域中心点
	 * @param points
	 */
	public void animateMapStatus(List<LatLng> points) {
		// A null or empty list leaves the camera where it is.
		if (points == null || points.isEmpty()) {
			return;
		}
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (LatLng latLng : points) {
			builder.include(latLng);
		}
		MapStatusUpdate msUpdate = MapStatusUpdateFactory.newLatLngBounds(builder.build());
		baiduMap.animateMapStatus(msUpdate);
	}

	/**
	 * 初始化请求参数，获取历史轨迹
	 * @param request
	 */
	private void initRequestParams(HistoryTrackRequest request) {
		ProcessOption processOption = new ProcessOption();
		// Radius threshold 0, driving transport mode and map matching are sent as processing
		// options. With setProcessed(true) they apply to the returned points, with no supplement
		// mode and bd09ll output coordinates.
		processOption.setRadiusThreshold(0);
		processOption.setTransportMode(TransportMode.driving);
		processOption.setNeedMapMatch(true);
		request.setProcessOption(processOption);
		request.setSupplementMode(SupplementMode.no_supplement);
		request.setCoordTypeOutput(CoordType.bd09ll);
		request.setProcessed(true);
	}
	
	/**
	 * 初始化请求，配置请求信息
	 * @param request
	 */
	public void initRequest(BaseRequest request) {
		// Every request gets a fresh tag from getTag, and the service id is the field's value, 0
		// in this class.
		request.setTag(getTag());
		request.setServiceId(serviceId);
	}
	
	/**
	 * 获取请求标识, 标识值在一定范围内递增
	 * @return
	 */
	public int getTag() {
		return mSequenceGenerator.incrementAndGet();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The map view is told of each resume and pause of the activity.
		track_query_mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		track_query_mapView.onPause();
	}

	/**
	 * Starts at 0. The callback increments it before its retry test, so the first failure sees 1.
	 */
	private int failureCount = 0;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApp.getInstance().removeActivity(this);
		// Destroys the map view and clears the trace client together with the activity.
		track_query_mapView.onDestroy();
		mClient.clear();
	}

	/**
	 * 设置地图中心点
	 * @param latitude 纬度
	 * @param longitude 经度
	 */
	private void setUserMapCenter(double latitude, double longitude) {
		// LatLng takes latitude first, as onMapLoaded passes it.
		LatLng center = new LatLng(latitude,longitude);
		// 定义地图状态
		MapStatus mMapStatus = new MapStatus.Builder()
				.target(center)
				.zoom(14)
				.build();
		// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		// 改变地图状态
		baiduMap.setMapStatus(mMapStatusUpdate);
	}
	
}
