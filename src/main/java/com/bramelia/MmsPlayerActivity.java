package com.bramelia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKLocationManager;
import com.baidu.mobstat.StatService;
import com.fm1039.assistant.zb.AboutActivity;
import com.fm1039.assistant.zb.AccountActivity;
import com.fm1039.assistant.zb.AccountManager;
import com.fm1039.assistant.zb.Api;
import com.fm1039.assistant.zb.App;
import com.fm1039.assistant.zb.BulletinActivity;
import com.fm1039.assistant.zb.BulletinManager;
import com.fm1039.assistant.zb.CarActivity;
import com.fm1039.assistant.zb.CarItemAdapter;
import com.fm1039.assistant.zb.CarManager;
import com.fm1039.assistant.zb.bean.ChatMsg;
import com.fm1039.assistant.zb.ChatAdapter;
import com.fm1039.assistant.zb.CityActivity;
import com.fm1039.assistant.zb.CityManager;
import com.fm1039.assistant.zb.Constant;
import com.fm1039.assistant.zb.EmceeAdapter;
import com.fm1039.assistant.zb.FrontActivity;
import com.fm1039.assistant.zb.InfoActivity;
import com.fm1039.assistant.zb.LoginActivity;
import com.fm1039.assistant.zb.MainSearchActivity;
import com.fm1039.assistant.zb.PhoneCallReceiver;
import com.fm1039.assistant.zb.PhotoCapture;
import com.fm1039.assistant.zb.PopDialog;
import com.fm1039.assistant.zb.Program;
import com.fm1039.assistant.zb.ProgramAdapter;
import com.fm1039.assistant.zb.R;
import com.fm1039.assistant.zb.RadioPlayer;
import com.fm1039.assistant.zb.RadioTrafficActivity;
import com.fm1039.assistant.zb.RecommendAppActivity;
import com.fm1039.assistant.zb.RegistActivity;
import com.fm1039.assistant.zb.ReplyOfUserActivity;
import com.fm1039.assistant.zb.RoadConditionActivity;
import com.fm1039.assistant.zb.SoundManager;
import com.fm1039.assistant.zb.SuggestionActivity;
import com.fm1039.assistant.zb.Tag;
import com.fm1039.assistant.zb.TagManager;
import com.fm1039.assistant.zb.TaskCheckNewRadioTraffic;
import com.fm1039.assistant.zb.TaskCheckNewReply;
import com.fm1039.assistant.zb.TaskCheckNewWeibo;
import com.fm1039.assistant.zb.TaskCheckPartWeibo;
import com.fm1039.assistant.zb.TaskCheckVersion;
import com.fm1039.assistant.zb.TaskLoadBulletin;
import com.fm1039.assistant.zb.TaskLoadChat;
import com.fm1039.assistant.zb.TaskLoadPollingTime;
import com.fm1039.assistant.zb.TaskLoadProgram;
import com.fm1039.assistant.zb.TaskLoadTag;
import com.fm1039.assistant.zb.TaskLoadTitles;
import com.fm1039.assistant.zb.TaskLoadWeather;
import com.fm1039.assistant.zb.TaskLogin;
import com.fm1039.assistant.zb.TaskPartSend;
import com.fm1039.assistant.zb.TaskSendChat;
import com.fm1039.assistant.zb.TaskTrafficSend;
import com.fm1039.assistant.zb.ThemeManager;
import com.fm1039.assistant.zb.TrafficMapActivity;
import com.fm1039.assistant.zb.User;
import com.fm1039.assistant.zb.VoiceRecorder;
import com.fm1039.assistant.zb.WeatherActivity;
import com.fm1039.assistant.zb.WeiboActivity;
import com.fm1039.assistant.zb.WeiboActivity.WeiboItem;
import com.fm1039.assistant.zb.WeiboAdapter;
import com.fm1039.assistant.zb.WeiboChooseDialog;
import com.fm1039.assistant.zb.WeiboDetailsActivity;
import com.fm1039.assistant.zb.engin.PublicDate;
import com.fm1039.assistant.zb.util.DensityUtil;
import com.fm1039.assistant.zb.util.Distance;
import com.fm1039.socketclient.SocketClientThread;
import com.prilelin.MP3Decoder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MmsPlayerActivity extends TabActivity implements RadioPlayer.OnStatusChangedListener, View.OnClickListener, View.OnTouchListener, TabHost.OnTabChangeListener, SeekBar.OnSeekBarChangeListener, Handler.Callback, DialogInterface.OnKeyListener, AdapterView.OnItemClickListener, View.OnLongClickListener, LocationListener {

	 /**
	  * Set in onCreate before any task is started; the inner load tasks write tickOfWeibo through
	  * it to force the next poll.
	  */
	 public static MmsPlayerActivity INSTANCE = null;
	 /**
	  * Cleared together with ONLINE_USER in refreshAfterLogout.
	  */
	 public static boolean IS_WEIBO_USER= false;
	 /**
	  * Sent as the third argument of the automatic TaskLogin after the splash screen, and reset to
	  * 0 on logout.
	  */
	 public static int LAST_ID=0;
	 /**
	  * Set to INTERVAL_USER_TIME (60000) by refreshAfterLogin and to 0 by refreshAfterLogout.
	  */
	 public static int TICK_OF_USERTIME=0;
	 /**
	  * sendType tells onLocationChanged which send task to start once a position fix arrives;
	  * SEND_TYPE_NONE starts nothing.
	  */
	 public static final int 
	 	SEND_TYPE_NONE = 0,
		SEND_TYPE_TRAFFIC = 1;
	 /**
	  * Set by the part-send click before either sendPart or TaskPartSend runs.
	  */
	 static final int SEND_TYPE_PART = 2;
	 
	 //成员变量
	 
	//===============主页面===================================
	private RelativeLayout layoutTop;
	private Button buttonRefresh;
	private Button buttonLogin;
	private Button buttonLogout;
	private Button bt_main_info_home;
	private TextView textTopContent;
	public Button button_main_part_top_out;
	public Button button_main_part_top_in;
	public  Button button_back;
	public Button button_traffic_map;
	public int sendType = SEND_TYPE_NONE;

	 //tabhost
	 public TabHost tabHost;
	 private TabWidget tabWidget;  //导航条
	 
	 //标题切换
	 public  String[] titles={"报路况","发现","聊天室","听广播","更多"};
	 /**
	  * Milliseconds counted by the 500 ms tick toward INTERVAL_TOP_TITLE_CHANGE. It is reset to 0
	  * at each swap, so a swap happens every 20 ticks.
	  */
	 private int tickOfTitle = 0;
	 private static final int INTERVAL_TOP_TITLE_CHANGE = 10000; 
	 /**
	  * True while the top text shows a titles entry rather than the tab label or user name;
	  * onTabChanged reads it so that switching tabs keeps the current mode.
	  */
	 private boolean showDownloadTitle = false;
	
	 //报路况
	 private static final int[] TAB_CONTENTS = {
		R.id.layout_tab_01, R.id.layout_tab_02, R.id.layout_tab_03, R.id.layout_tab_04, R.id.layout_tab_05
	 };
	 /**
	  * Filled from the same six ids as textWeiboPart, so buttonTopic[i] and textWeiboPart[i] are
	  * the same view; index 5 is rewritten from TagManager when request 10 returns.
	  */
	 public TextView buttonTopic[];
	 public EditText editPartContent;
	
	 /**
	  * Selection flags parallel to textWeiboPart and arraylistTag. A topic click leaves at most
	  * one entry true, and sending a post needs at least one.
	  */
	 public boolean buttonTopicSelected []; 
	
	 private Button buttonPartPhoto;
	 private Button buttonPartSend;
	 private Button buttonPartPositionCheck;
	 public Button buttonPartPhotoDelete;
	 public Button buttonPartRecord;
	 public Button buttonPartRecordDelete;
	 /**
	  * Tab icons. The length of this array sets how many tabs initUIControls adds, and
	  * TAB_CONTENTS, A_BG and A_BG_HD are indexed by the same tab position.
	  */
	 private final static int[] A =  { R.drawable.image_a_01, R.drawable.image_a_02, R.drawable.image_a_03, R.drawable.image_a_04, R.drawable.image_a_05 };
	 /**
	  * Background of the selected tab, chosen per index in onTabChanged.
	  */
	 private final static int[] A_BG_HD = { R.drawable.image_a_01_bg, R.drawable.image_a_02_bg, R.drawable.image_a_03_bg, R.drawable.image_a_04_bg, R.drawable.image_a_05_bg };
	 /**
	  * Background of unselected tabs; all five use one drawable.
	  */
	 private final static int[] A_BG = { R.drawable.image_a_00_bg, R.drawable.image_a_00_bg, R.drawable.image_a_00_bg, R.drawable.image_a_00_bg, R.drawable.image_a_00_bg };
	 /**
	  * Topic bar, slid in and out by mainPartTopAnimIn and mainPartTopAnimOut.
	  */
	 private LinearLayout llTopTag;
	 
	 /**
	  * Ids of the six topic views; this array also fixes the length of buttonTopicSelected and
	  * textWeiboPart.
	  */
	 private static final int[] TEXT_PART_TOPIC_WEIBO = {
			R.id.text_part_topic_weibo_01,R.id.text_part_topic_weibo_02,R.id.text_part_topic_weibo_03,
			R.id.text_part_topic_weibo_04,R.id.text_part_topic_weibo_05,R.id.text_part_topic_weibo_06,
			};
	 /**
	  * Milliseconds between polls for new posts, radio traffic and replies in handleMessage. It is
	  * public and static, so other code can change the rate.
	  */
	 public static int INTERVAL_WEIBO = 20000;    //微博自动更新时间
	 public TextView textWeiboPart[];
	
	 private ProgressBar pbWeibo;  //微博.进度条
	 public Button button_all;
	 
	 /**
	  * Feed list. Its footer is footView, and listWbScrollBottom replaces its scroll listener on
	  * each load.
	  */
	 private ListView partWeiboList;
	 private ImageView picTop; // 报路况 编辑 按钮
	 private ImageView picDown; // 报路况 编辑 按钮 切换
	 private LinearLayout llPic; // 报路况 编辑 选择图片 的 layout
	 public ImageView partPhotoDel; //取消选择的图片了
	
	 //微博列表的加载类型
	 private static String ADD_All_WEIBOS ="ADD_All_WEIBOS";
	 /**
	  * Load-mode keys held in addWhoWeibos and compared with equals. The key picks the API call
	  * and the parser that TaskLoadWeiboAdd uses for further pages; the nearby key turns paging
	  * off.
	  */
	 private static String ADD_ME_WEIBOS ="ADD_ME_WEIBOS";
	 private static String ADD_FRIEND_WEIBOS ="ADD_FRIEND_WEIBOS";
	 private static String ADD_FIRE_WEIBOS ="ADD_FIRE_WEIBOS";
	 private static String ADD_NEARBY_WEIBOS ="ADD_NEARBY_WEIBOS";
	 
	 Button btMyRoadCon;	//上传路况
	 Button btRepBR;
	 private Button btVoice;	//语音录制
	 private ImageView iv_road_voice;	//切换录音图标
	 private ImageView iv_road_text;	//切换文本图标
	public EditText editChatContentPart;
	private GridView gridChatFacePart;
	public RelativeLayout rlEditChatContentPart;

	/**
	 * Overlay window shown while the voice button is held. recordView is null when no overlay is
	 * attached, which the release handler checks before removing it.
	 */
	WindowManager windowManager;// 操作录音对话框的窗口
	ImageView micVol;// 录音对话框的麦克图标，用于随着音量大小而改变图标
	long startTime;// 开始录音的时间
	View recordView;// 录音对话框的视图
	
	 //里面用到的控件
	 private int dataTotal;
	 /**
	  * Both fields come from the "result" object in parserAllWeibo and parserFriendAllWeibo. The
	  * scroll listener works out the page count as ceil(dataTotal / dataPageCount); for example,
	  * 25 and 10 give 3 pages.
	  */
	 private int dataPageCount;
	 /**
	  * Read from the optional "recd" field, and 0 when absent; it moves the cut point used for
	  * max.
	  */
	 private int recd; //几条热点
	 /**
	  * One more than the tid that sits recd places below the newest in the last parsed page; it is
	  * sent with page requests of the all-posts list. It stays unchanged when a page has no more
	  * tids than recd.
	  */
	 private int max;
	 private ListView listProgram;
	 
	 //报路况
	 private WeiboAdapter adapter;
	 
	 //发现
	 private int page = 1;
	 /**
	  * Page count from the "total_page" field of the fire list, checked before the next fire page
	  * is loaded. page, just above, is 1-based; each fresh load resets it to 1 and each
	  * TaskLoadWeiboAdd raises it first.
	  */
	 private int dataTotalPage;
	 /**
	  * One-shot listener for the nearby list. A fix is stored in loc and loads the nearby feed
	  * with execute(false); a null fix shows a toast. Either way the listener unregisters itself
	  * and stops the map manager, so showNearbyWeibo must register it again for a new fix.
	  */
	 LocationListener listener = new LocationListener(){
		@Override
		public void onLocationChanged(Location location) {
			if(location != null){
				loc = location;
				new TaskLoadWeibo().execute(false);
			}else{
				Toast.makeText(getApplicationContext(), "获取位置失败", Toast.LENGTH_SHORT).show();
			}
			
			baiduMapManager.getLocationManager().removeUpdates(this);
			baiduMapManager.stop();
		}
	 };
	 /**
	  * Page size passed to every Api feed call in this class.
	  */
	 private int intCount = 10;
	 /**
	  * Footer of the feed list. The scroll listener treats the list as scrolled to the end when
	  * this view's position equals the last visible position.
	  */
	 private View footView;
	 private ProgressBar footProgressBar;
	 private Button footButtonLoad;
	 /**
	  * Current load mode, one of the ADD_*_WEIBOS keys; the show*Weibo methods set it.
	  */
	 private String addWhoWeibos=ADD_All_WEIBOS;
	 /**
	  * Index of the last clicked topic view, passed to TrafficMapActivity as TOPIC_INDEX.
	  */
	 private int ind = 0;
	 
	 //聊天室
	 public ListView listChat;
	 public ProgressBar pbChat;
	 public EditText editChatContent;
	 private  Button buttonChatSend;
	 public  ImageView imageChatAuto;
	 public  TextView textChatNone;
	 private  Button buttonChatFace;
	 
	 /**
	  * Chat messages backing adapterChat; the list starts empty in initUIControls.
	  */
	 public ArrayList<ChatMsg> arraylistChat;
	 public ChatAdapter adapterChat;
	 private GridView gridChatFace;
	 
	 //电台
	 private Gallery galleryEmcee;
	 /**
	  * Programs for the radio tab. refreshProgram walks this list in order and stops at the first
	  * start time that is not before now, so it expects ascending start minutes.
	  */
	 public ArrayList<Program> arraylistProgram;
	 public ProgramAdapter adapterProgram;
	 public ProgressBar pbProgram;
	 private Button buttonPlayerStart;
	 private Button buttonPlayerStop;
	 private TextView textPlayerInfo;
	 public SeekBar seekPlayerVolume;
	 /**
	  * Holds the play status; onKeyDown maps the volume keys onto the seek bar while getStatus()
	  * is 1.
	  */
	 public RadioPlayer player;
	 /**
	  * Program to play. refreshProgram moves it with the clock, and the start button falls back to
	  * the first program when it is null.
	  */
	 public Program currentProgram;
	 
	 //更多
	 private Gallery galleryCar;
	 public TextView textReportWeatherTodayDate;
	 public ImageView imageReportWeatherToday;
	 public TextView textReportWeatherTodayContent;
	 public TextView textReportTomorrowXX;
	 public TextView textReportTodayXC;
	 public ImageView imageReportWeatherTomorrow;
	 public TextView textReportWeatherTomorrowContent;
	 public ImageView imageReportWeatherAfterTomorrow;
	 public TextView textReportWeatherAfterTomorrowContent;
	 public Button buttonReportToList;
	 public Button buttonReportCity;
	 public Button buttonReportWeatherRefresh;
	 public TextView textReportWeatherRefresh;
	 public ProgressBar pbReportWeatherRefresh;
	 public Button buttonShowTraffic,buttonShowReply,buttonShowRadio;
	 
	 //自动更新标识
	 public int tickOfWeibo  = 60000;
	 
	 //读取到的城市ID
	 public String cityId="";

	 //线程
	 private mmsTrack track;
	 /**
	  * Each mms playback has both threads: openPlayer makes the decoder thread, startPlay makes
	  * the player thread, and closePlayer drops both references. track, above, is created by
	  * startPlay and released by the player thread or by closePlayer.
	  */
	 private DecoderThread decoderThread;
	 private PlayerThread playerThread;

	 //分享
	 public String latitude = "";
	 /**
	  * Position strings from the last fix in onLocationChanged; both become "" when the fix is
	  * null.
	  */
	 public String longitude = "";
	 /**
	  * Progress dialog shown while waiting for a fix in sendTraffic and sendPart.
	  */
	 ProgressDialog dialogTrafficSend;
	 /**
	  * Toggled by the location button; when true, the part-send click first gets a fix through
	  * sendPart.
	  */
	 public boolean isPartPositionCheck = false;
	 
	 //是否已显示过话题提示
	 private boolean isTagPrompt =false;
	 
	/**
	 * The single message code handled by handleMessage; each run re-posts it 500 ms later.
	 */
	private static final int MSG_PRIMARY_TICK = 0;
	private static final int INTERVAL_PRIMARY_TICK = 500;
	private Handler handler;
	
	/**
	 * Chat auto-refresh period in ms, which is 60 ticks of 500 ms.
	 */
	private static final int INTERVAL_CHAT_AUTO = 30000;
	/**
	 * After 300000 ms (600 ticks) the tick resets TaskLoadChat.INDEX, so the next load starts from
	 * the newest messages.
	 */
	private static final int INTERVAL_CHAT_TIMEOUT = 300000;
	public int tickOfChatAuto = 0;
	public int tickOfChatTimeout = 0;
	/**
	 * Set by the auto-refresh toggle; while it is false, the auto counter is held at 0.
	 */
	public boolean isChatAuto;
	/**
	 * Set when auto refresh is switched on and an immediate load is made. The tick clears it 30 s
	 * later, so toggling within that window does not load again.
	 */
	private boolean isChatAutoFirst = false;
	private int tickOfChatAutoFirst = 0;
	
	/**
	 * Value given to TICK_OF_USERTIME at login.
	 */
	private static final int INTERVAL_USER_TIME = 60000;
	
	/**
	 * Makes the radio data-use dialog show once per activity instance.
	 */
	private boolean isStreamPrompt = false;
	
	/**
	 * True while the current program has more than one presenter; the tick then advances the
	 * presenter gallery every 20 s.
	 */
	private boolean isEmceeScroll = false;
	private static final int INTERVAL_EMCEE_SCROLL = 20000;
	private int tickOfEmcee = 0;
	
	/**
	 * Turned on at the end of initUIControls; after that, refreshProgram runs every 60 s.
	 */
	private boolean isProgramUpdating = false;
	private static final int INTERVAL_PROGRAM_CHECK = 60000;
	private int tickOfProgram = 0;
	/**
	 * Topic list indexed like the topic views; a topic click reads the name at the clicked index
	 * into stringTag.
	 */
	public  ArrayList<Tag> arraylistTag;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private PhoneCallReceiver phoneCallReceiver;
	
	private static final int INTERVAL_BULLETIN_AUTO = 60000;
	/**
	 * Starts at 50000, so the first bulletin load comes after 20 ticks (about 10 s) instead of a
	 * full minute; later loads are 60 s apart.
	 */
	int tickOfBulletinAuto = 50000;
	
	//保存上一次发言的内容，用于判断是否重复发言
	private String preChatContent = "";
	
	/**
	 * Set to true at each mms start, so the player thread reports "playing" once, on its first
	 * chunk.
	 */
	private boolean isFirstChunk = true;	//首次取到音频数据时通知播放状态
	/**
	 * Loop flag of PlayerThread and of the decode loop in startPlay; closePlayer clears it.
	 */
	private boolean isMmsRunning = true;	//控制播放线程PlayerThread
	/**
	 * 1 while startPlay is decoding; the player thread releases the track and exits when it reads
	 * 0.
	 */
	private int decoding = 0;	//解码是否仍在进行
	//录音音量变化的线程
	private Thread micVolThread = new Thread() {
		// Cycles through eight microphone frames, one every 200 ms (1.6 s per cycle). It posts
		// resource ids to micVolHandler because views may be changed only on the UI thread.
		public void run() {
			// Frames are p01 plus 0 to 7, so the eight images need consecutive resource ids
			// starting at p01.
			int volId = R.drawable.p01;
			while (true) {
				for(int i=0;i<8;i++){
					  Message msg=Message.obtain();
					  msg.obj=volId + i;
					  micVolHandler.sendMessage(msg);
					  SystemClock.sleep(200);
				  } 
			}
    	}  
    }; 
    
    /**
     * Created with the activity on the main thread, so its messages run there; it sets the frame
     * on the icon of the most recently shown overlay.
     */
    private Handler micVolHandler =  new Handler() {
    	public void handleMessage(android.os.Message msg) {
			int ivId = (Integer)msg.obj;
			micVol.setImageResource(ivId);
		}
    };
    
	/**
	 * Loop flag of the MP3 thread started by the play button. The stop button clears it, and the
	 * thread then closes its stream and track.
	 */
	public boolean isplaying=false;
	/**
	 * Message 101 comes from PlayerThread's first chunk and shows the playing state; any other
	 * message reloads the feed in the current nearby or tag mode.
	 */
	Handler gbhandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what==101){
				 onStatusChanged(1);
			}else{
				new TaskLoadWeibo().execute(isNotNearbyWeibo);
			}
		}
	};
	
	/**
	 * Tab positions, in the order initUIControls adds the tabs.
	 */
	private static final int TAB_INDEX_TRAFFIC = 0;
	private static final int TAB_INDEX_PART = 1;
	private static final int TAB_INDEX_CHAT = 2;
	private static final int TAB_INDEX_RADIO = 3;
	private static final int TAB_INDEX_MORE = 4;
	private boolean in=true;
	
/**
 * Fifteen chat faces. Grid position p maps to ICONS[p] and to the code ":em" followed by p+1
 * padded to two digits.
 */
public int[] ICONS=
{
	R.drawable.image_chat_icon_01_hd, R.drawable.image_chat_icon_02_hd, R.drawable.image_chat_icon_03_hd,
	R.drawable.image_chat_icon_04_hd, R.drawable.image_chat_icon_05_hd, R.drawable.image_chat_icon_06_hd,
	R.drawable.image_chat_icon_07_hd, R.drawable.image_chat_icon_08_hd, R.drawable.image_chat_icon_09_hd,
	R.drawable.image_chat_icon_10_hd, R.drawable.image_chat_icon_11_hd, R.drawable.image_chat_icon_12_hd,
	R.drawable.image_chat_icon_13_hd, R.drawable.image_chat_icon_14_hd, R.drawable.image_chat_icon_15_hd
};
	/**
	 * Last fix from the nearby listener. TaskLoadWeibo needs it for the nearby list, and
	 * parserNearbyWeibo measures distances from it.
	 */
	public Location loc;
	/**
	 * Current feed mode: true for tag lists and false for the nearby list. TaskLoadWeibo rewrites
	 * it in the background from its argument.
	 */
	private boolean isNotNearbyWeibo;

	/**
	 * Static. sendPart and showNearbyWeibo replace it after destroying the old instance, and
	 * onDestroy destroys whichever one is current.
	 */
	public static BMapManager baiduMapManager;
	/**
	 * Logged-in user, null when logged out; while it is null, many branches here send the user to
	 * LoginActivity with request 1.
	 */
	public static User ONLINE_USER = null;
	/**
	 * Kept by sendTraffic until onLocationChanged passes it to TaskTrafficSend.
	 */
	private Boolean hasTrafficPhoto;
	
	/**
	 * Optional overlay. The back key and onDestroy remove it through wm, which is fetched on the
	 * first visit to the part tab.
	 */
	private View helpView;
	private WindowManager wm;
	
	/**
	 * Name of the selected topic; every feed request in this class is made for this tag.
	 */
	public String stringTag;
	public static TextView TEXT_SELECTED_VIOLATE_COUNT;
	 
//*************************流程方法**************
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Published first, so the tasks started below can reach the activity through INSTANCE.
		INSTANCE =this;
		
		// Initialised here for traffic sends; sendPart and showNearbyWeibo may replace it later.
		baiduMapManager = new BMapManager(this);
		baiduMapManager.init(PublicDate.baiduMapKey,null);
		  phoneCallReceiver = new PhoneCallReceiver();
		// The phone-state receiver stays registered for the activity's lifetime; onDestroy
		// unregisters it.
		registerReceiver(phoneCallReceiver, new IntentFilter("android.intent.action.PHONE_STATE"));
		
		SoundManager.getInstance(this).loadSoundVolume();
		// Order matters: initUIControls uses the views found here, and startTask writes to
		// buttonReportCity and starts tasks that fill the adapters built in initUIControls.
		findUIControls();
		initUIControls();
		startTask();

		//启动广告页面
		Intent intentJump = new Intent(this,FrontActivity.class);
        // Request code 0; when the splash activity returns, onActivityResult tries the automatic
        // login.
        startActivityForResult(intentJump,0);
        
      //根据启动参数直接跳转
         int taxiTag = getIntent().getIntExtra("TAXI_TAG",0);
         // A TAXI_TAG extra of -22 or -21 opens WeiboActivity directly, with the same extras as
         // the button_show_traffic and bt_rep_break_rules clicks. Other values, including the
         // default 0, do nothing.
         switch(taxiTag){
         case -22://路况直播
 			Intent intentLkzb = new Intent(this,WeiboActivity.class);
 			intentLkzb.putExtra("WEIBO_TAG","路况直播");
 			intentLkzb.putExtra("IS_SHOW_NEARBY", true);
 			startActivity(intentLkzb);
         	break;
         case -21://我要曝光
 			Intent intentWybg = new Intent(this,WeiboActivity.class);
 			intentWybg.putExtra("WEIBO_TAG","我要曝光");
 			intentWybg.putExtra("IS_REP_BREAK_RUL", true);
 			intentWybg.putExtra("IS_SHOW_FIRE", true);
 			intentWybg.putExtra("TOPIC_INDEX", -2);
 			startActivity(intentWybg);
         	break;
         }
         
       // Native set-up for the mms path; its result is not checked.
       initmms();
	}
	
	private native int initmms();
	
	@Override
	protected void onDestroy() {
		// Stops mms playback and releases the track before the RadioPlayer is destroyed.
		closePlayer();
		player.destroy();
        unregisterReceiver(phoneCallReceiver);
        //百度地图销毁
        if(baiduMapManager != null){
        	baiduMapManager.destroy();
        }
        //删除帮助界面
        if(helpView!=null){
        	wm.removeView(helpView);
        	helpView = null;
        }
        
		super.onDestroy();
		 // Ends the process after teardown, so static fields such as INSTANCE and ONLINE_USER
		 // start fresh on the next launch.
		 System.exit(0);
	}

	
    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);        
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Swaps the collapse and expand buttons at once, but hides the bar only when its slide-out
	 * animation ends, so the bar stays drawn while it moves. Nothing happens to the bar when it is
	 * already hidden.
	 */
	private void mainPartTopAnimOut() {
		button_main_part_top_in.setVisibility(View.VISIBLE);
		button_main_part_top_out.setVisibility(View.GONE);
		if (llTopTag.getVisibility() == View.VISIBLE) {
			Animation topOut = AnimationUtils.loadAnimation(MmsPlayerActivity.this, R.anim.translate_top_out);
			topOut.setAnimationListener(new Animation.AnimationListener() {
				@Override 
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {} 
				@Override
				public void onAnimationEnd(Animation animation) {
					llTopTag.setVisibility(View.GONE);
				}
			});
			llTopTag.startAnimation(topOut);
		}
	}
	
	/**
	 * Mirror of mainPartTopAnimOut: it acts on the bar only while the bar is GONE, and makes it
	 * VISIBLE when the slide-in ends.
	 */
	private void mainPartTopAnimIn() {
		button_main_part_top_in.setVisibility(View.GONE);
		button_main_part_top_out.setVisibility(View.VISIBLE);
		if (llTopTag.getVisibility() == View.GONE) {
			Animation topIn = AnimationUtils.loadAnimation(MmsPlayerActivity.this, R.anim.translate_top_in);
			topIn.setAnimationListener(new Animation.AnimationListener() {
				@Override 
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {} 
				@Override
				public void onAnimationEnd(Animation animation) {
					llTopTag.setVisibility(View.VISIBLE);
				}
			});
			llTopTag.startAnimation(topIn);
		}
	}

	/** Loads cityId's weather; 限行 and 洗车 show for 淄博 only (the refresh button and the start). */
	private void refreshWeather() {
		// A blank cityId skips the whole refresh, including the label visibility.
		if (cityId.trim().length() > 0) {
			if (CityManager.getInstance(this).getCityName(cityId).trim().equalsIgnoreCase("淄博")){
				textReportTomorrowXX.setVisibility(View.VISIBLE);
				textReportTodayXC.setVisibility(View.VISIBLE);
			}
			else{
				textReportTomorrowXX.setVisibility(View.INVISIBLE);
				textReportTodayXC.setVisibility(View.INVISIBLE);
			}
			new TaskLoadWeather(this).execute(cityId);
		}
	}

//************************ UI回调函数**************
	@Override
	public void onClick(View v) {
		
		//先把输入法搞掉
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard before handling any click.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		
		// Every click listener in the five tabs lands here. Some cases call onClick again with
		// another view to reuse that branch's layout changes.
		switch (v.getId()) {
		
		case R.id.button_back:
			tabHost.setCurrentTab(TAB_INDEX_TRAFFIC);
			break;
			
		// 意见反馈
		case R.id.button_suggestion:
			startActivity(new Intent(this, SuggestionActivity.class));
			break;
		
		// 刷新
		case R.id.button_refresh:
			// Refresh acts on the chat and radio tabs; on the other tabs the click does nothing.
			switch (tabHost.getCurrentTab()) {
				case TAB_INDEX_CHAT:
					if (!TaskLoadChat.getRunning()) {
						(new TaskLoadChat(this)).execute(false);
					}
					// Restarting the counter puts the next automatic chat load a full 30 s away.
					tickOfChatAuto = 0;
					break;
				case TAB_INDEX_RADIO:
					new TaskLoadProgram(this).execute((Void) null);
					break;
			}
			break;
			
		// 搜索
		case R.id.button_main_search:
			startActivity(new Intent(this, MainSearchActivity.class));
			break;
			
		// 用户信息
		case R.id.bt_main_info_home:
			// Logged-out users go to LoginActivity with request 1, whose OK result runs
			// refreshAfterLogin.
			if (ONLINE_USER != null)
				startActivity(new Intent(this, InfoActivity.class));
			else
				startActivityForResult(new Intent(this, LoginActivity.class), 1);
			break;
			
		// 报路况-我的话题
		case R.id.button_all:
			Intent intent = new Intent(this, WeiboChooseDialog.class);
			intent.putExtra("ISMAINPARTWEIBO", true);
			startActivity(intent);
			break;
			
		// 收起话题栏
		case R.id.button_main_part_top_out:	
			mainPartTopAnimOut();
			break;

		// 展开话题栏
		case R.id.button_main_part_top_in:	
			mainPartTopAnimIn();
			break;
			
		// 登录
		case R.id.button_login:
			startActivityForResult(new Intent(this, LoginActivity.class), 1);
			break;
			
		// 登出
		case R.id.button_logout:
			refreshAfterLogout();
			break;
			
		//实时路况
		case R.id.button_traffic_map:
			Intent intentT = new Intent(this, TrafficMapActivity.class);
			intentT.putExtra("TOPIC_INDEX", ind);
			intentT.putExtra("SEARCH_TAG", stringTag);
			startActivity(intentT);
			break;

        //关联下一个页面,选择城市
		case R.id.button_report_city:
			// The city chooser opens only when a city is already set; its result comes back as
			// request 5.
			if (cityId.trim().length() > 0) 
				startActivityForResult(new Intent(this, CityActivity.class), 5);
			break;
			
		//点击跳转到天气预报的页面	
		case R.id.button_report_weather_to_list:
			Intent intent2 = new Intent(this, WeatherActivity.class);
			intent2.putExtra("CITYID", cityId);
			startActivity(intent2);
			break;
			
		//点击刷新天气数据
		case R.id.button_report_weather_refresh:
			refreshWeather();
			break;
			
		case R.id.button_show_traffic:
			Intent weiboIntent = new Intent(this, WeiboActivity.class);
			weiboIntent.putExtra("WEIBO_TAG", "路况直播");
			weiboIntent.putExtra("IS_SHOW_NEARBY", true);
			startActivity(weiboIntent);
			break;
			
		case R.id.button_show_radio:
			startActivity(new Intent(this, RadioTrafficActivity.class));
			break;

		case R.id.button_show_reply:
			if (ONLINE_USER == null) {
				startActivityForResult(new Intent(this, LoginActivity.class), 1);
			} else {
				Intent messageIntent = new Intent(this, ReplyOfUserActivity.class);
				messageIntent.putExtra("USER_MESSAGE", "USER_REPLY");
    			startActivity(messageIntent);
			}
			break;
			
		case R.id.bt_my_road_condition:
			startActivity(new Intent(this, RoadConditionActivity.class));
			break;
			
		case R.id.bt_rep_break_rules:
			Intent intentM = new Intent(this, WeiboActivity.class);
			intentM.putExtra("WEIBO_TAG", "我要曝光");
			intentM.putExtra("IS_REP_BREAK_RUL", true);
			intentM.putExtra("IS_SHOW_FIRE", true);
			intentM.putExtra("TOPIC_INDEX", -2);
			startActivity(intentM);
			break;
		
		// 野火帖话题
		case R.id.text_part_topic_weibo_01:	
		case R.id.text_part_topic_weibo_02:	
		case R.id.text_part_topic_weibo_03:	
		case R.id.text_part_topic_weibo_04:	
		case R.id.text_part_topic_weibo_05:	
		case R.id.text_part_topic_weibo_06:	
		
			// Maps the view id to 0–5, the index shared by textWeiboPart, buttonTopicSelected and
			// arraylistTag.
			int index = -1;
			if (v.getId() == R.id.text_part_topic_weibo_01) index = 0;
			else if (v.getId() == R.id.text_part_topic_weibo_02) index = 1;
			else if (v.getId() == R.id.text_part_topic_weibo_03) index = 2;
			else if (v.getId() == R.id.text_part_topic_weibo_04) index = 3;
			else if (v.getId() == R.id.text_part_topic_weibo_05) index = 4;
			else if (v.getId() == R.id.text_part_topic_weibo_06) index = 5;
			ind=index;
			
			// Clicking the selected topic just unselects it and keeps the list. Clicking another
			// topic selects it, takes its name from arraylistTag, reloads page 1 for that tag,
			// unselects the rest and collapses the bar.
			if(buttonTopicSelected[index])
			{
				textWeiboPart[index].setBackgroundResource(R.drawable.image_main_part_top_tag_bg_selector);
				textWeiboPart[index].setTextColor(getResources().getColor(R.color.black));
				buttonTopicSelected[index]=false;
				
			}
			else{
				textWeiboPart[index].setBackgroundResource(R.drawable.image_main_part_top_tag_bg3);
				textWeiboPart[index].setTextColor(getResources().getColor(R.color.white));
				buttonTopicSelected[index]=true;
				// arraylistTag must already hold an entry at this index.
				stringTag=arraylistTag.get(index).getName();
				if (adapter!=null)
				adapter.stopPlayTask();
				
				page = 1;
				new TaskLoadWeibo().execute(true);
				for (int i = 0; i < buttonTopicSelected.length; i++) {
					if (i!=index){
						textWeiboPart[i].setBackgroundResource(R.drawable.image_main_part_top_tag_bg_selector);
						textWeiboPart[i].setTextColor(getResources().getColor(R.color.black));
						buttonTopicSelected[i]=false;	
						}
				}
				mainPartTopAnimOut();
			}
			break;
			
		case R.id.iv_bt_top_part://显示更多的功能的布局
			mainPartTopAnimIn();
			// An open face grid is closed and nothing else changes; otherwise the attachment panel
			// opens and the arrows swap.
			if (gridChatFacePart.getVisibility() ==View.VISIBLE) {
				gridChatFacePart.setVisibility(View.GONE);
			} else {
				picDown.setVisibility(View.VISIBLE);
				picTop.setVisibility(View.GONE);
				llPic.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.iv_bt_down_part:	//下拉功能显示框
			mainPartTopAnimIn();
			if (gridChatFacePart.getVisibility() ==View.VISIBLE) {
				gridChatFacePart.setVisibility(View.GONE);
			} else {
				picDown.setVisibility(View.GONE);//报路况  上下箭头
				picTop.setVisibility(View.VISIBLE);
				llPic.setVisibility(View.GONE);//周边分享  图标区域
			}
			break;
			
		//报路况 选择表情
		case R.id.button_chat_face_part:
			mainPartTopAnimIn();
			iv_road_text.setVisibility(View.GONE);
			iv_road_voice.setVisibility(View.VISIBLE);
			rlEditChatContentPart.setVisibility(View.VISIBLE);
			btVoice.setVisibility(View.GONE);
			// Reuses the collapse branch to hide the attachment panel before the face grid is
			// toggled.
			onClick(findViewById(R.id.iv_bt_down_part));//判断显示哪个图标
			if (gridChatFacePart.getVisibility() ==View.VISIBLE) {
				gridChatFacePart.setVisibility(View.GONE);
			} else {
				gridChatFacePart.setVisibility(View.VISIBLE);
			}
			break;
			
		//切换  语音    报路况---》报路况 语音
		case R.id.iv_road_voice_part:
			mainPartTopAnimIn();
			onClick(findViewById(R.id.iv_bt_down_part));//判断显示哪个图标
			iv_road_text.setVisibility(View.VISIBLE);
			iv_road_voice.setVisibility(View.GONE);
			rlEditChatContentPart.setVisibility(View.GONE);
			btVoice.setVisibility(View.VISIBLE);
			break;
			
		//切换左边的图标 报路况 语音——》报路况 文本    切换  文本  
		case R.id.iv_road_text_part:
			mainPartTopAnimIn();
			onClick(findViewById(R.id.iv_bt_down_part));//判断显示哪个图标
			iv_road_text.setVisibility(View.GONE);
			iv_road_voice.setVisibility(View.VISIBLE);
			rlEditChatContentPart.setVisibility(View.VISIBLE);
			btVoice.setVisibility(View.GONE);
			break;
			
		//点击x  弹出对话框
		case R.id.iv_main_part_photo_del:	
			// The left button ("yes") deletes the photo; the right button ("no") just closes the
			// dialog.
			final PopDialog delDialog = new PopDialog(this, "是否删除添加的图片？", false, "是", "否", null);
			delDialog.show();
			delDialog.bt_pop_dialog_bt_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delDialog.dismiss();
					// On success, the editor's 35 dp left padding, set while the photo badge
					// shows, goes back to 5.
					if (PhotoCapture.getInstance().delete()) {
						partPhotoDel.setVisibility(View.GONE);
						editChatContentPart.setPadding(5, 5, 5, 5);
					} else {
						Toast.makeText(MmsPlayerActivity.this, R.string.string_delete_failure, Toast.LENGTH_SHORT).show();
					}
				}
			});
			delDialog.bt_pop_dialog_bt_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delDialog.dismiss();
				}
			});
			break;
			
		//发送野火贴
		case R.id.button_part_send:
			// Logged-out users are sent to login through the login button's branch, and nothing is
			// sent.
			if (ONLINE_USER == null) {
				onClick(buttonLogin);
				return;
			}
			// Switches the editor back to text mode before sending.
			onClick(findViewById(R.id.iv_road_text_part));//判断显示哪个图标
			sendType = SEND_TYPE_PART;
			boolean flag = false;
			// ORs the flags together; at least one topic must be chosen.
			for (int i = 0; i < buttonTopicSelected.length; i++) flag |= buttonTopicSelected[i];
			if (!flag) {	//选择话题不可为空
				Toast toast = Toast.makeText(this, R.string.string_part_topic_na, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			} else if (isPartPositionCheck) {
				sendPart();
			} else {
				new TaskPartSend(this).execute();
			}
			break;
			
		//拍照上传,添加到底部列表
		case R.id.bt_rep_break_rules_take_pic_part:	
			mainPartTopAnimIn();
			// Request 3; onActivityResult checks for this same file when the camera returns.
			File file = new File(PublicDate.getMobileSdCardFile(), PhotoCapture.FILE_NAME);
			PhotoCapture.getInstance().capture(this, 3, file);
			break;
						
			//选择图片
		case R.id.bt_rep_break_rules_photo_pic_part:
			mainPartTopAnimIn();
			// Request 4; PhotoCapture copies the chosen image when the result returns.
			PhotoCapture.getInstance().pick(this, 4);
			break;
			
			//分享位置
		case R.id.button_chat_me_location_part:	
			mainPartTopAnimIn();
			// Toggles location sharing and swaps the button background to show its state.
			if (isPartPositionCheck) {
				Toast.makeText(this, "关闭分享位置", Toast.LENGTH_SHORT).show();
				isPartPositionCheck = false;
				findViewById(R.id.button_chat_me_location_part).setBackgroundResource(R.drawable.c_private_chat_bottom_location_background_selector);
			} else {
				Toast.makeText(this, "开启分享位置", Toast.LENGTH_SHORT).show();
				isPartPositionCheck = true;
				findViewById(R.id.button_chat_me_location_part).setBackgroundResource(R.drawable.c_private_chat_bottom_location_bt_selector);
			}
			break;
			
			//表情
		case R.id.button_chat_face:
			if (gridChatFace.getVisibility() == View.VISIBLE) {
				gridChatFace.setVisibility(View.GONE);
			} else {
				gridChatFace.setVisibility(View.VISIBLE);
			}
			break;
			
		case R.id.image_chat_auto:
			// Turning auto refresh on loads once right away, unless such a load already happened
			// in the last 30 s, which isChatAutoFirst tracks.
			isChatAuto = !isChatAuto;
			if (isChatAuto) {
				imageChatAuto.setBackgroundResource(R.drawable.image_chat_auto_checked);
				if (!isChatAutoFirst) {
					isChatAutoFirst = true;
					if (!TaskLoadChat.getRunning()) {
						(new TaskLoadChat(this)).execute(false);
					}
					tickOfChatAuto = 0;
				}
			} else {
				imageChatAuto.setBackgroundResource(R.drawable.image_chat_auto_refresh_bg);
			}
			break;
		case R.id.button_chat_send:
			if (ONLINE_USER == null) {
				onClick(buttonLogin);
			} else {
				// The text is sent as typed; the checks run on the trimmed text.
				final String content = editChatContent.getText().toString();
				if (content.trim().length() == 0) {
					Toast.makeText(this, R.string.string_chat_content_empty, Toast.LENGTH_SHORT).show();
				} else {
					// An identical repeat of the last sent text, ignoring case, is refused.
					// preChatContent is updated before the task runs, so a failed send also blocks
					// an identical retry.
					if(preChatContent.trim().length()>0 && preChatContent.equalsIgnoreCase(content)){
						Toast.makeText(this, "不能重复发言", Toast.LENGTH_SHORT).show();
					} else {
						preChatContent = content;
						new TaskSendChat(this).execute(ONLINE_USER.getUsername(), ONLINE_USER.getPassword(), content);
					}
				}
			}
			break;
		case R.id.button_player_start:
			// With no programs loaded yet, nothing plays.
			if (arraylistProgram.size() == 0) {
				Toast.makeText(this, R.string.string_program_empty, Toast.LENGTH_SHORT).show();
			} else {
					if (currentProgram == null) {
						currentProgram = arraylistProgram.get(0);
					}
					currentProgram.refreshEmceeList();
					System.out.println("音频播放地址："+currentProgram.getUrl());
					// The URL scheme chooses the decoder: "mms" goes to the native path, and
					// anything else to the MP3 thread below.
					if(currentProgram.getUrl().startsWith("mms")){
						isFirstChunk =true;
						isMmsRunning=true;
						onStatusChanged(0);
						// A paused track is resumed in place; otherwise a new DecoderThread opens
						// the stream.
						if (track!=null && track.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
							track.play();
						} else {
							openPlayer(currentProgram.getUrl());
						}
					}else{
						// Each press starts a new thread, which keeps running while isplaying is
						// true.
						isplaying=true;
					      new Thread(){  
					        public void run() {  
					          MP3Decoder mp3Decode=new MP3Decoder();  
					          InputStream mediaInputStream=null;
					          byte[] buffer=new byte[1024];  
					          short[] samples=new short[50000];  
					          AudioTrack audio=null;
					          int sample=0;
					          int bsize;
					          while(isplaying){
					            try{
					          // The stream is opened lazily, so after an error the next pass
					          // reconnects.
					          if(mediaInputStream==null){
					            mediaInputStream=new URL(currentProgram.getUrl()).openStream(); //从网络上获得数据
					            Log.i("建立连接", "开始1:"+System.currentTimeMillis());
					          }
					          // Reads up to 1024 bytes per pass and hands them to the decoder,
					          // which writes at most samples.length (50000) samples.
					          int size=mediaInputStream.read(buffer,0,buffer.length);
					          
					          if(sample==0){
					            Log.i("建立连接", "开始2:"+System.currentTimeMillis());
					            Log.i("解码", "开始解码");
					          }
					            int r=mp3Decode.DecoderAudio(buffer, size, samples, samples.length);  
					            // A positive r is the number of decoded samples. The AudioTrack is
					            // built on the first successful decode, because the rate is known
					            // only then.
					            if(r>0){  
					              if(sample==0){  
					                //按解码器返回采样率的一半创建播放器
					                sample=mp3Decode.getAudioSamplerate()/2;  
					                Log.i("编码率", sample+"");
					              // Stereo 16-bit PCM, with the smallest buffer the platform
					              // accepts for this rate.
					              bsize=AudioTrack.getMinBufferSize(sample, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);  
					                audio=new AudioTrack(AudioManager.STREAM_MUSIC,sample,AudioFormat.CHANNEL_CONFIGURATION_STEREO,AudioFormat.ENCODING_PCM_16BIT,bsize,AudioTrack.MODE_STREAM);
					                audio.play();  
					              }  
					              audio.write(samples, 0, r); //把解码后的数据写入AudioTrack
					            }  
					          }catch(Exception e){
					        	  e.printStackTrace();
					        	  Log.i("异常", e.toString());
					            // On any error the stream and the track are closed and the sample
					            // rate reset, so the next pass, a second later, reconnects and
					            // creates a new AudioTrack from the decoder's rate.
					            sample=0;  
					            if(mediaInputStream!=null)
					              try { mediaInputStream.close(); } catch (IOException ce) { }
					            mediaInputStream=null;
					            if(audio!=null) audio.release();
					            audio=null;
					            try { sleep(1000); } catch (InterruptedException ie) { }
					          } 
					        }
					          
					            // Reached after stop clears isplaying; the stream, the track and
					            // the decoder are then closed on this thread.
					            if(mediaInputStream!=null)
								try {
									mediaInputStream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}  
					          if(audio!=null){
					            audio.stop();            //停止播放
					            audio.release();         //释放
					          }
					          mp3Decode.closeDecoder();
					        }
					      }.start();  
					}
					// Both paths show "playing" at once; on the mms path, PlayerThread repeats it
					// through gbhandler when the first chunk arrives.
					onStatusChanged(1);
			}
			break;
		case R.id.button_player_stop:
			// closePlayer shows the stopped status and ends the mms threads too.
			closePlayer();
			// Ends the MP3 thread at its next loop check.
			isplaying=false;
			break;
		// 账号
		case R.id.button_more_account:
			startActivity(new Intent(this, AccountActivity.class));
			break;
		// 车辆
		case R.id.button_more_car:
			// Request 8 returning OK rebuilds the car gallery.
			startActivityForResult(new Intent(this, CarActivity.class), 8);
			break;
		// 用户注册
		case R.id.button_more_regist:
			// Request 9 returning OK opens login.
			startActivityForResult(new Intent(this, RegistActivity.class), 9);
			break;
		// 用户信息
		case R.id.button_more_info:
			if (ONLINE_USER != null)
				startActivity(new Intent(this, InfoActivity.class));
			else
				startActivityForResult(new Intent(this, LoginActivity.class), 1);
			break;
		// 公告信息
		case R.id.button_more_bulletin2:
			((Button)findViewById(R.id.button_more_bulletin)).setText("公告信息");
			((ImageView)tabWidget.getChildAt(TAB_INDEX_MORE).findViewById(android.R.id.icon)).setImageResource(R.drawable.image_a_05);
			// The More tab icon and button label were just reset to the no-new state, so the
			// bulletin marker clears once the list is opened.
			startActivity(new Intent(this, BulletinActivity.class));
			break;
		//关于
		case R.id.button_more_about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
			
		//【推荐应用】
		case R.id.iv_main_more_app:
			startActivity(new Intent(this, RecommendAppActivity.class));
			break;
			
		// 检查软件版本
		case R.id.button_more_check:
			// true marks a manual check; startTask runs the same task with false.
			new TaskCheckVersion(this).execute(true);
			break;
			
		// 退出
			case R.id.iv_main_more_exit:
				exitDialog();
			break;
			
		}
	}

	/**
	 * Swaps each listed button to its pressed "_hd" image on down and back on up or cancel. It
	 * returns false so the click still fires, and registered views without a case here are left
	 * unchanged.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.button_refresh:
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundResource(R.drawable.image_button_refresh_rect_hd);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundResource(R.drawable.image_button_refresh_rect);
					break;
			}
			break;
		case R.id.button_login:
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundResource(R.drawable.image_button_login_hd);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundResource(R.drawable.image_button_login);
					break;
			}
			break;
		case R.id.button_logout:
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundResource(R.drawable.image_button_logout_hd);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundResource(R.drawable.image_button_logout);
					break;
			}
			break;
		case R.id.button_report_city:
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundResource(R.drawable.image_button_report_city_hd);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundResource(R.drawable.image_button_report_city);
					break;
			}
			break;
		case R.id.button_show_traffic:
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The show buttons pick a "none" or "have" image depending on whether their
					// text is blank, so text written into them changes the art.
					if (buttonShowTraffic.getText().toString().trim().length() == 0)
						v.setBackgroundResource(R.drawable.image_button_show_traffic_none_hd);
					else
						v.setBackgroundResource(R.drawable.image_button_show_traffic_have_hd);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (buttonShowTraffic.getText().toString().trim().length() == 0)
						v.setBackgroundResource(R.drawable.image_button_show_traffic_none);
					else
						v.setBackgroundResource(R.drawable.image_button_show_traffic_have);
					break;
			}
			break;
		case R.id.button_show_radio:
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (buttonShowRadio.getText().toString().trim().length() == 0)
						v.setBackgroundResource(R.drawable.image_button_show_radio_none_hd);
					else
						v.setBackgroundResource(R.drawable.image_button_show_radio_have_hd);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (buttonShowRadio.getText().toString().trim().length() == 0)
						v.setBackgroundResource(R.drawable.image_button_show_radio_none);
					else
						v.setBackgroundResource(R.drawable.image_button_show_radio_have);
					break;
			}
			break;
		case R.id.button_show_reply:
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (buttonShowReply.getText().toString().trim().length() == 0)
						v.setBackgroundResource(R.drawable.image_button_show_reply_none_hd);
					else
						v.setBackgroundResource(R.drawable.image_button_show_reply_have_hd);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (buttonShowReply.getText().toString().trim().length() == 0)
						v.setBackgroundResource(R.drawable.image_button_show_reply_none);
					else
						v.setBackgroundResource(R.drawable.image_button_show_reply_have);
					break;
			}
			break;
		case R.id.button_player_start:
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundResource(R.drawable.image_button_player_start_hd);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundResource(R.drawable.image_button_player_start);
					break;
			}
			break;
		case R.id.button_player_stop:
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundResource(R.drawable.image_button_player_stop_hd);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundResource(R.drawable.image_button_player_stop);
					break;
			}
			break;
		}
		return false;
	}

	/**
	 * Set to the tab index at each tab change.
	 */
	int old_tab=-1;
	
	@Override
	public void onTabChanged(String tabId) {
		old_tab = tabHost.getCurrentTab();	
		
		// Highlights the new tab and resets the others.
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			tabWidget.getChildAt(i).setBackgroundResource((tabHost.getCurrentTab() == i) ? A_BG_HD[i] : A_BG[i]);
		}
		// Keeps the title in whichever mode the tick last chose.
		if (showDownloadTitle) 
			textTopContent.setText(titles[tabHost.getCurrentTab()]);
		else
			textTopContent.setText(ONLINE_USER == null ? getResources().getStringArray(R.array.array_tab_label)[tabHost.getCurrentTab()] : ONLINE_USER.getUsername());
		// Fades the new tab's content in over 333 ms.
		AlphaAnimation alpha = new AlphaAnimation(0, 1);
		alpha.setDuration(333);
		tabHost.getCurrentView().startAnimation(alpha);
		
		//在不是报路况  页面的时候  上半部分会显示出来
		if (tabHost.getCurrentTab() == TAB_INDEX_TRAFFIC) layoutTop.setVisibility(View.GONE);
		else layoutTop.setVisibility(View.VISIBLE);
		if (tabHost.getCurrentTab() == TAB_INDEX_MORE)  buttonRefresh.setVisibility(View.GONE);
		else 											buttonRefresh.setVisibility(View.VISIBLE);
		
		if (tabHost.getCurrentTab() == TAB_INDEX_CHAT) {
			if (!TaskLoadChat.getRunning()) {
				(new TaskLoadChat(this)).execute(false);
			}
			tickOfChatAuto = 0;
		}
		
		// The part tab takes the full screen: the tab bar, search and login buttons hide, and the
		// back, map and filter buttons show. The feed reloads in the current mode on each visit.
		if (tabHost.getCurrentTab() == TAB_INDEX_PART) {
			tabWidget.setVisibility(View.GONE);
			button_main_part_top_out.setVisibility(View.VISIBLE);
			button_main_part_top_in.setVisibility(View.GONE);
			
			bt_main_info_home.setVisibility(View.GONE);
			findViewById(R.id.button_main_search).setVisibility(View.GONE);
			button_all.setVisibility(View.VISIBLE);
			buttonLogin.setVisibility(View.GONE);
			buttonLogout.setVisibility(View.GONE);
			button_back.setVisibility(View.VISIBLE);
			button_traffic_map.setVisibility(View.VISIBLE);
			
			new TaskLoadWeibo().execute(isNotNearbyWeibo);
		} else {
			tabWidget.setVisibility(View.VISIBLE);
			button_main_part_top_out.setVisibility(View.GONE);
			button_main_part_top_in.setVisibility(View.GONE);
			
			// Search shows on the chat, radio and more tabs (index above 1); on the traffic tab
			// its visibility is left as it was.
			if (tabHost.getCurrentTab() > TAB_INDEX_PART) {
				findViewById(R.id.button_main_search).setVisibility(View.VISIBLE);
			}
			
			button_all.setVisibility(View.GONE);
			// Shows login or logout depending on whether a user is online.
			if (ONLINE_USER == null) {
				buttonLogin.setVisibility(View.VISIBLE);
				buttonLogout.setVisibility(View.GONE);
			} else {
				buttonLogin.setVisibility(View.GONE);
				buttonLogout.setVisibility(View.VISIBLE);
			}
			
			button_back.setVisibility(View.GONE);
			button_traffic_map.setVisibility(View.GONE);
		}
		
		// 电台流量提示
		if (tabHost.getCurrentTab() == TAB_INDEX_RADIO && !isStreamPrompt) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("温馨提示");
			builder.setIcon(R.drawable.icon);
			builder.setMessage("收听高清广播会消耗网络流量\n建议使用 WIFI 收听广播");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
			isStreamPrompt = true;
		}
		
		//首次进入发现页时显示标题
		if(tabHost.getCurrentTab()==TAB_INDEX_PART && !isTagPrompt){
			isTagPrompt = true;
			textTopContent.setText(titles[tabHost.getCurrentTab()]);
			wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		}
		
		// Runs last, so it decides the refresh button: hidden on the part and more tabs, shown on
		// the rest.
		if (tabHost.getCurrentTab() == TAB_INDEX_PART)
			buttonRefresh.setVisibility(View.GONE);
		else{
			bt_main_info_home.setVisibility(View.GONE);
			if(tabHost.getCurrentTab() != TAB_INDEX_MORE)
				buttonRefresh.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 0 splash, 1 login, 2 and 3 camera, 4 gallery pick, 5 city, 7 and 8 cars,
		// 9 registration, 10 tag editing.
		switch (requestCode) {
		case 0: //广告欢迎画面,自动登陆
			String[] user = AccountManager.getInstance(this).getDefaultAccount();
			// Auto-login runs whatever the splash result was, as long as no user is online and the
			// default account's first entry is non-blank. Its first two entries go to TaskLogin
			// together with LAST_ID.
			if (ONLINE_USER == null && user[0].trim().length() != 0) 
				new TaskLogin(this, 0).execute(user[0], user[1], String.valueOf(LAST_ID));
			break;
			
		case 1: //登陆
			if (resultCode == RESULT_OK)		
				refreshAfterLogin();
			break;
			
		case 2: //拍照完成上传
			if (resultCode == RESULT_OK) {
				File file = new File(PublicDate.getMobileSdCardFile(), PhotoCapture.FILE_NAME);
				if (!file.exists()) Toast.makeText(this, "拍照失败，请检查SD卡", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.string_part_photo_cancel, Toast.LENGTH_SHORT).show();
			}
			break;
			
		// The camera writes to the fixed file named by PhotoCapture.FILE_NAME, so success is
		// judged by whether the file exists; the editor gets 35 dp of left padding while the photo
		// badge shows.
		case 3://拍照完成 添加到底部列表
			if (resultCode == RESULT_OK) {
				File file = new File(PublicDate.getMobileSdCardFile(), PhotoCapture.FILE_NAME);
				if (file.exists()) {
					partPhotoDel.setVisibility(View.VISIBLE);
					editChatContentPart.setPadding(DensityUtil.dip2px(this, 35), 5, 5, 5);
					Toast.makeText(this, R.string.string_part_photo_sucess, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "拍照失败，请检查SD卡", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, R.string.string_part_photo_cancel, Toast.LENGTH_SHORT).show();
			}
			break;
			
		case 4://选择完图片上传
			if (resultCode == RESULT_OK) {
				// copy returns null on failure; data is read only when the result is OK.
				if (PhotoCapture.getInstance().copy(this, data.getData()) != null) {
					partPhotoDel.setVisibility(View.VISIBLE);
					editChatContentPart.setPadding(DensityUtil.dip2px(this, 35), 5, 5, 5);
					Toast.makeText(this, R.string.string_part_photo_sucess, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, R.string.string_part_photo_failed, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, R.string.string_part_photo_cancel, Toast.LENGTH_SHORT).show();
			}
			break;
			
		case 5: //选择城市完成
			if (resultCode == RESULT_OK) {
				// A missing CITYID extra becomes "-1".
				int id = data.getIntExtra("CITYID", -1);
				cityId = String.valueOf(id);
				buttonReportCity.setText(CityManager.getInstance(this).getCityName(cityId));
				if (buttonReportCity.getText().toString().trim().equalsIgnoreCase("淄博")){
					textReportTomorrowXX.setVisibility(View.VISIBLE);
					textReportTodayXC.setVisibility(View.VISIBLE);
				}
				else{
					textReportTomorrowXX.setVisibility(View.INVISIBLE);
					textReportTodayXC.setVisibility(View.INVISIBLE);
				}
				// The chosen city becomes the default that startTask reads on the next launch, and
				// its weather loads at once.
				CityManager.getInstance(this).setDefaultCity(cityId);
				new TaskLoadWeather(this).execute(cityId);
			}
			break;
			
		// 7 and 8 share a branch that rebuilds the car gallery from CarManager.
		case 7: //查看车辆信息
		case 8: //编辑车辆信息
			if (resultCode == RESULT_OK) 
				galleryCar.setAdapter(new CarItemAdapter(getLayoutInflater(), CarManager.getInstance(this).getCarItemList()));
			break;
		case 9: //注册完成
			if (resultCode == RESULT_OK) 
				onClick(buttonLogin);
			break;
		// The sixth topic view shows the trimmed saved tag text.
		case 10: //编辑标签返回
			if (resultCode == RESULT_OK) 
				buttonTopic[5].setText(TagManager.getInstance(this).load().trim());
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		// The seek bar value is written directly as the music stream volume; flag 0 shows no
		// system volume panel.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back first closes the help overlay, then leaves the part tab for the traffic tab, and on
		// the other tabs asks whether to quit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(helpView!=null){
				wm.removeView(helpView);//删除帮助或guide界面
				helpView=null;
			}else if (tabHost.getCurrentTab() == TAB_INDEX_PART){
				tabHost.setCurrentTab(TAB_INDEX_TRAFFIC);
			}else{
				exitDialog();
			}
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH){
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && player.getStatus() == 1) {
			// While playing, the volume keys move the seek bar one step, clamped to 0..max, and
			// setProgress applies the volume through onProgressChanged. When not playing, the keys
			// fall through to super.
			int volume = seekPlayerVolume.getProgress()+1;
			if (volume > seekPlayerVolume.getMax())
				volume = seekPlayerVolume.getMax();
			seekPlayerVolume.setProgress(volume);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && player.getStatus() == 1) {
			int volume = seekPlayerVolume.getProgress()-1;
			if (volume < 0)
				volume = 0;
			seekPlayerVolume.setProgress(volume);
		} else {
			// The search key is consumed without action; every key not handled above goes to the
			// framework.
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * On "yes", it saves the volume, stops the socket client thread if there is one, then kills
	 * the process.
	 */
	private void exitDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setIcon(R.drawable.icon);
		builder.setMessage("是否退出程序？");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SoundManager.getInstance(MmsPlayerActivity.this).saveSoundVolume();
				if(SocketClientThread.getInstance() != null){ 
					SocketClientThread.getInstance().stopSelf();
				}
				android.os.Process.killProcess(android.os.Process.myPid());
				finish();
			}
		});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	//************************ 业务逻辑**************
	@Override
	public void onStatusChanged(int status) {
		// 0:加载中 1:播放中 2:已停止 3:出错
		player.setStatus(status);
		// Callers in this class reach it on the UI thread: clicks, gbhandler and runOnUiThread.
		if (status == 0) {
			buttonPlayerStart.setVisibility(View.INVISIBLE);
			buttonPlayerStop.setVisibility(View.VISIBLE);
			textPlayerInfo.setText(R.string.string_player_loading);
		} else if (status == 1) {
			buttonPlayerStart.setVisibility(View.INVISIBLE);
			buttonPlayerStop.setVisibility(View.VISIBLE);
			// With a known program, the text names it and refreshProgram resyncs the program with
			// the clock. The presenter gallery shows when the program has presenters, and it
			// scrolls on the tick when there are two or more.
			if (currentProgram != null) {
				textPlayerInfo.setText(String.format(getString(R.string.string_player_playing_with_name), currentProgram.getProgramName()));
				refreshProgram();
				if (currentProgram.getList().size() > 0) {
					galleryEmcee.setAdapter(new EmceeAdapter(getLayoutInflater(), currentProgram.getList()));
					galleryEmcee.setVisibility(View.VISIBLE);
					if (currentProgram.getList().size() > 1) {
						isEmceeScroll = true;
                    }
				}
			} else {
				textPlayerInfo.setText(R.string.string_player_playing);
			}
		} else if (status == 2 || status == 3) {
			// Stopped (2) and error (3) both hide the presenters and stop their scrolling; 3 also
			// shows a toast.
			buttonPlayerStart.setVisibility(View.VISIBLE);
			buttonPlayerStop.setVisibility(View.INVISIBLE);
			textPlayerInfo.setText(R.string.string_player_stopped);
			//停止播放时隐藏主持人图片
			galleryEmcee.setVisibility(View.GONE);
			isEmceeScroll = false;
			if (status == 3) Toast.makeText(this, R.string.string_player_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// A null fix leaves both strings "", and the send still goes ahead.
		if(location != null){
			latitude=String.valueOf(location.getLatitude());
			longitude=String.valueOf(location.getLongitude());
		}else{
			latitude="";
			longitude="";
		}
		// One fix is enough: updates stop here, before the send task starts.
		baiduMapManager.getLocationManager().removeUpdates(this);
		baiduMapManager.stop();
		
		// sendType chooses the task; for part posts, the dialog from sendPart is dismissed first.
		if(sendType == SEND_TYPE_TRAFFIC){
			new TaskTrafficSend(this).execute(hasTrafficPhoto);
		}else if(sendType == SEND_TYPE_PART){
			dialogTrafficSend.dismiss();
			new TaskPartSend(this).execute();
		}
	}
	
	 /**
	  * Consumes long presses on the topic views, so no click follows them.
	  */
	 @Override
		public boolean onLongClick(View v) {
			return true;
		}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Each 500 ms tick adds INTERVAL_PRIMARY_TICK to the counters below and fires a job when
		// its counter reaches its interval.
		case MSG_PRIMARY_TICK:
			tickOfTitle += INTERVAL_PRIMARY_TICK;
			if (tickOfTitle >= INTERVAL_TOP_TITLE_CHANGE) {
				showDownloadTitle = !showDownloadTitle;
				if (showDownloadTitle) 
					textTopContent.setText(titles[tabHost.getCurrentTab()]);
				else
					textTopContent.setText(ONLINE_USER == null ? getResources().getStringArray(R.array.array_tab_label)[tabHost.getCurrentTab()] : ONLINE_USER.getUsername());
				tickOfTitle = 0;
			}
			// tickOfWeibo starts at 60000, above INTERVAL_WEIBO (20000), so the first tick polls
			// at once. Load tasks set it to Integer.MAX_VALUE - 1000 to force a poll on the next
			// tick; adding 500 to that stays below Integer.MAX_VALUE.
			tickOfWeibo += INTERVAL_PRIMARY_TICK;
			if (tickOfWeibo >= INTERVAL_WEIBO) {
				// New-post and radio-traffic checks run only on the traffic tab, and each is
				// skipped while an earlier run is still busy.
				if (tabHost.getCurrentTab() == TAB_INDEX_TRAFFIC) {
					if (!TaskCheckNewWeibo.getRunning()) {
						new TaskCheckNewWeibo().execute("路况直播");
					}
					if (!TaskCheckNewRadioTraffic.getRunning()) {
						new TaskCheckNewRadioTraffic().execute(TaskCheckNewRadioTraffic.LastVisitRadioTraffic.getLastID());
					}
				}
				// Reply checks run on any tab while a user is logged in.
				if (ONLINE_USER != null) {
					if (!TaskCheckNewReply.getRunning()) {
						new TaskCheckNewReply(this).execute(ONLINE_USER.getUsername(), ONLINE_USER.getPassword());
					}
				}
				//轮询话题更新标志
				if (tabHost.getCurrentTab() == 1000) {
					for (int i = 0; i < TEXT_PART_TOPIC_WEIBO.length; i++) {
						if (!buttonTopic[i].getText().toString().trim().equalsIgnoreCase("+"))
							new TaskCheckPartWeibo(i).execute(buttonTopic[i].getText().toString().trim());
					}
				}
				tickOfWeibo = 0;
			}
			
			//自动刷新聊天内容
			if (isChatAuto) {
				// At 60 ticks (30 s), one chat load runs unless another is already running.
				tickOfChatAuto += INTERVAL_PRIMARY_TICK;
				if (tickOfChatAuto >= INTERVAL_CHAT_AUTO) {
					if (!TaskLoadChat.getRunning()) {
						(new TaskLoadChat(this)).execute(false);
		            }
					tickOfChatAuto = 0;
				 }
			} else {
				tickOfChatAuto = 0;
			}
			
			//开启自动刷新后30秒内不再触发首次刷新
			if (isChatAutoFirst) {
				// Clears isChatAutoFirst 30 s after it was set.
				tickOfChatAutoFirst += INTERVAL_PRIMARY_TICK;
				if (tickOfChatAutoFirst >= INTERVAL_CHAT_AUTO) {
					isChatAutoFirst = false;
					tickOfChatAutoFirst = 0;
				}
			} else {
				tickOfChatAutoFirst = 0;
			}
			
			//聊天室超时
			tickOfChatTimeout += INTERVAL_PRIMARY_TICK;
			// Counts regardless of tab or auto state; every 300 s the chat index resets to the
			// newest messages.
			if (tickOfChatTimeout >= INTERVAL_CHAT_TIMEOUT) {
				TaskLoadChat.INDEX = 0;						//重置加载聊天消息到最新
				tickOfChatTimeout = 0;
			}
				
			//检测当前节目
			if (isProgramUpdating) {
				// Rechecks which program is on air every 60 s.
				tickOfProgram += INTERVAL_PRIMARY_TICK;
				if (tickOfProgram >= INTERVAL_PROGRAM_CHECK) {
					refreshProgram();
					tickOfProgram = 0;
				}
			} else {
				tickOfProgram = 0;
			}

			//滚动主持人
			if (isEmceeScroll) {
				tickOfEmcee += INTERVAL_PRIMARY_TICK;
				if (tickOfEmcee >= INTERVAL_EMCEE_SCROLL) {
					// Advances the presenter gallery and wraps around: with 3 presenters, position
					// 2 moves to 0. A missing selection starts at 0.
					if (currentProgram.getList().size() > 0) {
						if (galleryEmcee.getSelectedItemPosition() < 0) {
							galleryEmcee.setSelection(0);
						} else {
							galleryEmcee.setSelection((galleryEmcee.getSelectedItemPosition() + 1) % currentProgram.getList().size());
						}
					}
					tickOfEmcee = 0;
				}
			} else {
				tickOfEmcee = 0;
			}
			
			//检测公告
			tickOfBulletinAuto += INTERVAL_PRIMARY_TICK;
			// Loads bulletins every 60 s.
			if (tickOfBulletinAuto >= INTERVAL_BULLETIN_AUTO) {
				new TaskLoadBulletin(this).execute();
				tickOfBulletinAuto = 0;
			}
			
			// Re-posting at the end keeps the tick chain going, with one message pending at a
			// time.
			handler.sendEmptyMessageDelayed(MSG_PRIMARY_TICK, INTERVAL_PRIMARY_TICK);
			break;
		}
		return true;
	}

	//************************ 初始化方法**************

	private void findUIControls() {
		// Looks up every view this activity keeps; initUIControls relies on all of them being set.
		tabHost = getTabHost();
		tabWidget = getTabWidget();
		layoutTop = (RelativeLayout)findViewById(R.id.layout_top);  //上半部
		buttonRefresh = (Button)findViewById(R.id.button_refresh);
		buttonLogin = (Button)findViewById(R.id.button_login);
		buttonLogout = (Button)findViewById(R.id.button_logout);
		bt_main_info_home = (Button)findViewById(R.id.bt_main_info_home);
		// The home info button starts hidden.
		bt_main_info_home.setVisibility(View.GONE);
		
		textTopContent = (TextView)findViewById(R.id.text_top_content);
		
		button_main_part_top_out = (Button) findViewById(R.id.button_main_part_top_out);
		button_main_part_top_in = (Button) findViewById(R.id.button_main_part_top_in);
		button_back = (Button) findViewById(R.id.button_back);
		button_traffic_map = (Button) findViewById(R.id.button_traffic_map);
		
		//更多 选项卡
		galleryCar = (Gallery)findViewById(R.id.gallery_car);
		
		//天气预报
		imageReportWeatherToday = (ImageView)findViewById(R.id.image_report_weather_today);
		textReportWeatherTodayDate = (TextView)findViewById(R.id.text_report_weather_today_date);
		textReportWeatherTodayContent = (TextView)findViewById(R.id.text_report_weather_today_content);
		textReportTomorrowXX = (TextView)findViewById(R.id.text_report_tomorrow_xx);
		textReportTodayXC = (TextView)findViewById(R.id.text_report_today_xc);
		imageReportWeatherTomorrow = (ImageView)findViewById(R.id.image_report_weather_tomorrow);
		textReportWeatherTomorrowContent = (TextView)findViewById(R.id.text_report_weather_tomorrow_content);
		imageReportWeatherAfterTomorrow = (ImageView)findViewById(R.id.image_report_weather_after_tomorrow);
		textReportWeatherAfterTomorrowContent = (TextView)findViewById(R.id.text_report_weather_after_tomorrow_content);
		buttonReportToList = (Button)findViewById(R.id.button_report_weather_to_list);
		buttonReportCity = (Button)findViewById(R.id.button_report_city);
		
		buttonReportWeatherRefresh = (Button)findViewById(R.id.button_report_weather_refresh);
		pbReportWeatherRefresh = (ProgressBar)findViewById(R.id.pb_report_weather_refresh);
		textReportWeatherRefresh = (TextView)findViewById(R.id.text_report_weather_refresh);
		
		buttonShowTraffic = (Button)findViewById(R.id.button_show_traffic);
		buttonShowReply = (Button)findViewById(R.id.button_show_reply);
		buttonShowRadio = (Button)findViewById(R.id.button_show_radio);
		btMyRoadCon = (Button)findViewById(R.id.bt_my_road_condition);
		btMyRoadCon.setOnClickListener(this);
		btRepBR = (Button)findViewById(R.id.bt_rep_break_rules);
		btRepBR.setOnClickListener(this);
		
		//周边 topic
		int[] BUTTON_PART_TOPIC = {R.id.text_part_topic_weibo_01,R.id.text_part_topic_weibo_02,
				R.id.text_part_topic_weibo_03,R.id.text_part_topic_weibo_04,R.id.text_part_topic_weibo_05,R.id.text_part_topic_weibo_06};	
		// Uses the same six ids as textWeiboPart below.
		buttonTopic = new TextView[BUTTON_PART_TOPIC.length];
		for (int i = 0; i < BUTTON_PART_TOPIC.length; i++) {
			buttonTopic[i] = (TextView)findViewById(BUTTON_PART_TOPIC[i]);
		}
		// Same id as editChatContentPart below, so both fields refer to one EditText; refreshweibo
		// clears it through this name.
		editPartContent = (EditText) findViewById(R.id.edit_chat_content_part);
		
		//话题列表View
		footView = View.inflate(this, R.layout.weibo_foot, null);
		footProgressBar = (ProgressBar) footView.findViewById(R.id.pb_weibo_foot_load);
		footButtonLoad = (Button) footView.findViewById(R.id.button_weibo_foot_load);
		
		picTop = (ImageView) findViewById(R.id.iv_bt_top_part);
		picDown = (ImageView) findViewById(R.id.iv_bt_down_part);
		llPic = (LinearLayout) findViewById(R.id.ll_rep_break_rules_append_part);
		llTopTag = (LinearLayout) findViewById(R.id.ll_main_part_top_tag);
		partWeiboList=(ListView) findViewById(R.id.list_part_weibo_list);
		partPhotoDel = (ImageView) findViewById(R.id.iv_main_part_photo_del);
		
		pbWeibo = (ProgressBar)findViewById(R.id.pb_weibo);
		// Collapses or expands the topic bar as the user drags the list.
		partWeiboList.setOnTouchListener(new LvTouchEvent());
		 
		btVoice = (Button) findViewById(R.id.bt_voice_part);
		iv_road_voice = (ImageView) findViewById(R.id.iv_road_voice_part);
		iv_road_text = (ImageView) findViewById(R.id.iv_road_text_part);
		gridChatFacePart = (GridView) findViewById(R.id.grid_chat_face_part);
		
		editChatContentPart = (EditText) findViewById(R.id.edit_chat_content_part);
		rlEditChatContentPart = (RelativeLayout) findViewById(R.id.rl_edit_chat_content_part);
		editChatContentPart.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// Pressing starts a recording and shows the microphone overlay. Releasing stops it, drops
		// recordings shorter than 1 s, and relabels the button depending on whether a recording
		// file exists.
		btVoice.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					
					btVoice.setBackgroundResource(R.drawable.c_bt_voice2);
					btVoice.setText("录音中...");
					
					// The overlay and the timing start only when the recorder actually started.
					if(VoiceRecorder.getInstance().start()){
						//保存开始时间,以计算录音时长
						startTime = System.currentTimeMillis();

						// 显示音量
						windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
						WindowManager.LayoutParams params = new WindowManager.LayoutParams();
						params.gravity = Gravity.CENTER;
						params.height = WindowManager.LayoutParams.WRAP_CONTENT;
						params.width = WindowManager.LayoutParams.WRAP_CONTENT;
						params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
								| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
						params.format = PixelFormat.TRANSLUCENT;
						// A non-focusable overlay that keeps the screen on while the button is
						// held.
						params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
						recordView = View.inflate(MmsPlayerActivity.this, R.layout.record_voiceview, null);
						windowManager.addView(recordView, params);
						// 录音对话框中的麦克风图标
						micVol = (ImageView) recordView
								.findViewById(R.id.iv_voice_mic_vol);
						
						// A Thread can be started only once. Since micVolThread never ends, this check just
						// skips the start on later recordings.
						if (!micVolThread.isAlive()) {
							micVolThread.start();
						}
					}
					
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// 稍等片刻再结束录音
					SystemClock.sleep(200);
					// 关闭音量
					if (recordView != null) {
						windowManager.removeView(recordView);
						recordView = null;
					}
					
					//录音时间少于一秒,删除文件
					long endTime = System.currentTimeMillis();
					// A press under 1000 ms is discarded; for example, 650 ms deletes the file and
					// shows a toast.
					if (endTime - startTime < 1000) {
						VoiceRecorder.getInstance().delete();
						Toast.makeText(getApplicationContext(), "录音时间小于1s", Toast.LENGTH_SHORT).show();
					} else {
						// A failed stop also deletes the file.
						if(VoiceRecorder.getInstance().stop()){
							Toast.makeText(getApplicationContext(), R.string.string_part_record_stop_success, Toast.LENGTH_SHORT).show();
						}else{
							VoiceRecorder.getInstance().delete();
							Toast.makeText(getApplicationContext(), R.string.string_part_record_stop_failure, Toast.LENGTH_SHORT).show();
						}
					}
					
					// "重新录音" shows when a recording file exists, and "按住说话" otherwise.
					if(VoiceRecorder.getInstance().isExist()){
						btVoice.setBackgroundResource(R.drawable.c_bt_voice1);
						btVoice.setText("重新录音");
					}else{
						btVoice.setBackgroundResource(R.drawable.c_bt_voice1);
						btVoice.setText("按住说话");
					}
					break;
				}
				return false;
			}
		});
		partWeiboList.addFooterView(footView);
		partWeiboList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(MmsPlayerActivity.this, WeiboDetailsActivity.class);
		    	Bundle bundle = new Bundle();
		    	// The position indexes the adapter's list directly, and the item goes to the
		    	// detail screen as a Parcelable.
		    	bundle.putParcelable("WEIBO_ITEM", adapter.getList().get(position));
		    	intent.putExtras(bundle);
		    	startActivity(intent);
			}
	    });
		// Face grid for the post editor, with one image per PublicDate.mImageIds entry; the item
		// and the id are both the position.
		gridChatFacePart.setAdapter(new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView iv = new ImageView(MmsPlayerActivity.this);
                iv.setImageResource(PublicDate.mImageIds[position]);
                return iv;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public int getCount() {
                return PublicDate.mImageIds.length;
            }
        });
		gridChatFacePart.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Inserts "[name]" for the face, which setFaceWeiBo draws as its image.
				String iconstr = "[" + PublicDate.mImageNames[position] + "]";  
				setFaceWeiBo(editChatContentPart, iconstr, position);
			}
		});
		
		//topic weibo 选中状态
		buttonTopicSelected = new boolean[TEXT_PART_TOPIC_WEIBO.length];
		textWeiboPart = new TextView[TEXT_PART_TOPIC_WEIBO.length];
		for (int i = 0; i < TEXT_PART_TOPIC_WEIBO.length; i++) {
			textWeiboPart[i] = (TextView)findViewById(TEXT_PART_TOPIC_WEIBO[i]);
		}
		
		//全部
		button_all = (Button)tabHost.findViewById(R.id.button_all);
		
		//聊天室
		listChat = (ListView)findViewById(R.id.list_chat);
		pbChat = (ProgressBar)findViewById(R.id.pb_chat);
		editChatContent = (EditText)findViewById(R.id.edit_chat_content);
		buttonChatSend = (Button)findViewById(R.id.button_chat_send);
		imageChatAuto = (ImageView)findViewById(R.id.image_chat_auto);
		textChatNone = (TextView)findViewById(R.id.text_chat_none);
		buttonChatFace = (Button)findViewById(R.id.button_chat_face);

		gridChatFace = (GridView)findViewById(R.id.grid_chat_face);
		
		//电台
    	galleryEmcee = (Gallery)findViewById(R.id.gallery_emcee);
    	listProgram = (ListView)findViewById(R.id.list_program);
		pbProgram = (ProgressBar)findViewById(R.id.pb_program);
    	buttonPlayerStart = (Button)findViewById(R.id.button_player_start);
    	buttonPlayerStop = (Button)findViewById(R.id.button_player_stop);
    	textPlayerInfo = (TextView)findViewById(R.id.text_player_info);
    	seekPlayerVolume = (SeekBar)findViewById(R.id.seek_player_volume);
	}

	private void initUIControls() {
		// The handler calls back into handleMessage; the first tick comes 500 ms after this.
		handler = new Handler(this);
		handler.sendEmptyMessageDelayed(MSG_PRIMARY_TICK, INTERVAL_PRIMARY_TICK);
		
		//替换标签栏下划线图片
		hideTabWidgetStrip();

		//初始化各个TAB
		for (int i = 0; i < A.length; i++) {
			// Five tabs, each with an empty tag, icon A[i] and content TAB_CONTENTS[i]; margins
			// are zeroed so the tabs sit with no gaps.
			tabHost.addTab(tabHost.newTabSpec("").setIndicator("", getResources().getDrawable(A[i])).setContent(TAB_CONTENTS[i]));
			tabWidget.getChildAt(i).setBackgroundResource(A_BG[i]);
			android.view.ViewGroup.MarginLayoutParams params = (android.view.ViewGroup.MarginLayoutParams)tabWidget.getChildAt(i).getLayoutParams();
			params.setMargins(0, 0, 0, 0);
			tabWidget.getChildAt(i).setLayoutParams(params);
		}
		// Registered after the tabs exist, so adding tab 0 does not run onTabChanged; tab 0's
		// highlight and title are set by hand next.
		tabHost.setOnTabChangedListener(this);
		//初始化第一个TAB为选中状态
		tabWidget.getChildAt(0).setBackgroundResource(A_BG_HD[0]);
		textTopContent.setText(getResources().getStringArray(R.array.array_tab_label)[tabHost.getCurrentTab()]);
		//公告
        if (BulletinManager.getInstance(this).hasNew()) {
            ((ImageView)tabWidget.getChildAt(TAB_INDEX_MORE).findViewById(android.R.id.icon)).setImageResource(R.drawable.image_a_05_new);
        } else {
            ((ImageView)tabWidget.getChildAt(TAB_INDEX_MORE).findViewById(android.R.id.icon)).setImageResource(R.drawable.image_a_05);
        }

		//背景
        final ThemeManager m = ThemeManager.getInstance(this);
        // A system theme is a resource set directly. A custom theme is fetched in a Runnable
        // posted to the tab host, which runs after this setup returns, and a null result falls
        // back to the blue background.
        if (m.isSystem()) {
        	tabHost.setBackgroundResource(m.getSystemTheme());
        } else {
        	tabHost.post(new Runnable() {
				@Override
				public void run() {
					//初始化自定义背景
		        	Drawable d = m.getCustomTheme(MmsPlayerActivity.this);
		            if (d == null) 
		            	tabHost.setBackgroundResource(R.drawable.image_theme_bg_blue);
		            else 
		            	tabHost.setBackgroundDrawable(d);
				}
			});
        }
		
		// Tab 0 is the traffic tab, where onTabChanged also hides the top bar.
		layoutTop.setVisibility(View.GONE);
		
		//按钮
		buttonRefresh.setOnTouchListener(this);
		buttonLogin.setOnTouchListener(this);
		buttonLogout.setOnTouchListener(this);
		
		//车辆
		galleryCar.setAdapter(new CarItemAdapter(getLayoutInflater(), CarManager.getInstance(this).getCarItemList()));

		//各种数据
		buttonReportCity.setOnTouchListener(this);
		buttonShowTraffic.setOnTouchListener(this);
		buttonShowReply.setOnTouchListener(this);
		buttonShowRadio.setOnTouchListener(this);
		
		//周边
		for(int i=0;i<TEXT_PART_TOPIC_WEIBO.length-1;i++){
			// All six topic views start unselected and get the long-click listener that swallows
			// long presses.
			buttonTopicSelected[i]=false;
			this.textWeiboPart[i].setOnLongClickListener(this);
		}
		buttonTopicSelected[TEXT_PART_TOPIC_WEIBO.length-1]=false;
		textWeiboPart[TEXT_PART_TOPIC_WEIBO.length-1].setOnLongClickListener(this);
		
	    //聊天室
	    TaskLoadChat.INDEX = 0;
	    // Static chat-task state is reset, so an earlier instance in the same process does not
	    // carry over its index, list or running flag.
	    TaskLoadChat.LIST.clear();
	    TaskLoadChat.setRunning(false);
		arraylistChat = new ArrayList<ChatMsg>();
		adapterChat = new ChatAdapter(getLayoutInflater(), arraylistChat);
		listChat.setAdapter(adapterChat);   
		adapterChat.notifyDataSetChanged();
		
		buttonChatSend.setOnTouchListener(this);
		
		// Auto refresh starts off.
		imageChatAuto.setImageDrawable(null);
		isChatAuto = false;
		
		textChatNone.setVisibility(View.GONE);
		
		buttonChatFace.setOnTouchListener(this);
		// Face clicks in the chat grid arrive at onItemClick, which inserts ":emNN" into the chat
		// field.
		gridChatFace.setOnItemClickListener(this);
		
        gridChatFace.setAdapter(new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each face cell is a 48 dp square; the item and the id are both the drawable id.
                int len = Constant.dip2px(MmsPlayerActivity.this, 48);
                ImageView image = new ImageView(MmsPlayerActivity.this);
                image.setLayoutParams(new AbsListView.LayoutParams(len, len));
        		image.setBackgroundResource(ICONS[position]);
                return image;
            }

            @Override
            public long getItemId(int position) {
                return ICONS[position];
            }

            @Override
            public Object getItem(int position) {
            	return ICONS[position];
            }

            @Override
            public int getCount() {
                return ICONS.length;
            }
        });
		
		//电台状态
		galleryEmcee.setVisibility(View.GONE);
		// The program list starts empty; TaskLoadProgram from startTask fills it.
		arraylistProgram = new ArrayList<Program>();
		adapterProgram = new ProgramAdapter(getLayoutInflater(), arraylistProgram);
		listProgram.setAdapter(adapterProgram);
		adapterProgram.notifyDataSetChanged();
		
        buttonPlayerStart.setOnTouchListener(this);
        buttonPlayerStop.setOnTouchListener(this);
        seekPlayerVolume.setOnSeekBarChangeListener(this);
        // setProgress can fire onProgressChanged, which writes the same volume back.
        seekPlayerVolume.setProgress(((AudioManager)getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
		// Created after the views it reports to; its status changes come back through
		// onStatusChanged.
		player = new RadioPlayer(this, this);
		
		// Starts the 60 s program check on the tick.
		isProgramUpdating = true;
	}
	
	/**
	 * 启动时的各项任务
	 */
	private void startTask() {
		//日期变化时清空电台路况记录
		if (!TaskCheckNewRadioTraffic.LastVisitRadioTraffic.getDay().equalsIgnoreCase(TaskCheckNewRadioTraffic.LastVisitRadioTraffic.getLastDay()))
			TaskCheckNewRadioTraffic.LastVisitRadioTraffic.clearData();
		
		//启动的时候,清空图片,录音保存的数据
		PhotoCapture.getInstance().delete();
		VoiceRecorder.getInstance().delete();
		
		//启动轮询策略更新任务
		new TaskLoadPollingTime().execute();
		
		//启动标题更新任务
		new TaskLoadTitles().execute();
		
		//初始化城市列表, 默认城市的天气
		cityId = CityManager.getInstance(this).getDefaultCity();
		// cityId comes from the saved default; refreshWeather then loads its weather if it is not
		// blank.
		buttonReportCity.setText(CityManager.getInstance(this).getCityName(cityId));
		// The tag, program and silent version-check tasks follow. The program list they fill is
		// what refreshProgram and the play button read.
		refreshWeather();
		
		//启动标签 更新任务
		(new TaskLoadTag(this)).execute();
		
		//启动节目单 更新任务
		new TaskLoadProgram(this).execute();
		
		//检查版本更新
		new TaskCheckVersion(this, false).execute(false);
	}

//************************ 辅助方法**************
	public void refreshProgram() {
		// Picks the program on air from the minutes since midnight.
		Program program = null;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		// For example, 08:30 gives 8 * 60 + 30 = 510.
		int i = 0, currentTime = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE); //当前时间的分钟数
		// Keeps the last program whose start is strictly before now. With starts 360, 480 and 600
		// and now 510, the loop passes 360 and 480 and stops at 600, giving the 480 program; at
		// exactly 480, the 360 program is still chosen.
		while (i < arraylistProgram.size() && currentTime > arraylistProgram.get(i).getStartTimeMinutes()) {
			program = arraylistProgram.get(i);
			i++;
		}
		// With the starts above and now 300, nothing matches, so the last program of the list is
		// taken.
		if (program == null && arraylistProgram.size() > 0) { //当前时间未匹配到节目
			program = arraylistProgram.get(arraylistProgram.size() - 1);
		}
		// A change of program reloads the chat and restarts the auto counter.
		if (program != null && !program.equals(currentProgram)) {
			currentProgram = program;
			if (!TaskLoadChat.getRunning()) {
				(new TaskLoadChat(this)).execute(false);
			}
			tickOfChatAuto = 0;
		}
		currentProgram = program;
		if (currentProgram != null) {
			// Highlights the program in the list and scrolls to it.
			int index = arraylistProgram.indexOf(currentProgram);
			adapterProgram.setCurrent(index);
			adapterProgram.notifyDataSetChanged();
			listProgram.setSelection(index);
			listProgram.setSelected(true);
		}
	}
	
	/**
	 * 登录完成后,刷新界面
	 */
	public void refreshAfterLogin() {
		// Expects the login flow to have set ONLINE_USER before this runs.
		buttonLogin.setVisibility(View.GONE);
		buttonLogout.setVisibility(View.VISIBLE);
		textTopContent.setText(ONLINE_USER.getUsername());
		TICK_OF_USERTIME=INTERVAL_USER_TIME;
	}
	
	private void refreshAfterLogout() {
		// Clears the static login state; the login button and the tab title come back.
		ONLINE_USER = null;
		IS_WEIBO_USER = false;
		TICK_OF_USERTIME=0;
		LAST_ID = 0;
		buttonLogin.setVisibility(View.VISIBLE);
		buttonLogout.setVisibility(View.GONE);
		textTopContent.setText(getResources().getStringArray(R.array.array_tab_label)[tabHost.getCurrentTab()]);
	}
	
	/**
	 * 发送路况
	 * @param photo 是否上传照片
	 */
	private void sendTraffic(Boolean photo) {
		//显示当前进度
		dialogTrafficSend = new ProgressDialog(this);
		// Back on the dialog reaches onKey, which cancels the location request.
		dialogTrafficSend.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialogTrafficSend.setCancelable(true);
		dialogTrafficSend.setOnKeyListener(this);
		dialogTrafficSend.setCanceledOnTouchOutside(false);
		dialogTrafficSend.setMessage("正在获取定位信息");
		dialogTrafficSend.show();
		// Read by onLocationChanged once the fix arrives.
		hasTrafficPhoto = photo;
		// Uses the current manager; the fix is handled in onLocationChanged.
		baiduMapManager.getLocationManager().requestLocationUpdates(this);
		baiduMapManager.start();
	}
	
	/**
	 * 发送分享位置
	 */
	private void sendPart() {
		//显示当前进度
		dialogTrafficSend = new ProgressDialog(this);
		// Same dialog setup as sendTraffic, so back cancels through onKey; onLocationChanged
		// dismisses the dialog for part posts.
		dialogTrafficSend.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialogTrafficSend.setCancelable(true);
		dialogTrafficSend.setOnKeyListener(this);
		dialogTrafficSend.setCanceledOnTouchOutside(false);
		dialogTrafficSend.setMessage("正在获取定位信息");
		dialogTrafficSend.show();
		// Each part send replaces the shared static BMapManager with a new one, destroying the
		// last. onLocationChanged or onKey stops it again.
		if (baiduMapManager != null) baiduMapManager.destroy();
		baiduMapManager = new BMapManager(this);
		baiduMapManager.init(PublicDate.baiduMapKey,null);
		baiduMapManager.getLocationManager().requestLocationUpdates(this);
		baiduMapManager.start();
	}
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean result = false;
		// Back removes the location request, stops the manager and dismisses the dialog; returning
		// true consumes the key, while other keys pass through.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//移除位置监听
			baiduMapManager.getLocationManager().removeUpdates(this);
			baiduMapManager.stop();
			dialog.dismiss();
			result = true;
		}
		return result;
	}
	/****** EditTest表情******/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 gives ":em01" and position 14 gives ":em15", matching ICONS[position].
		setFace(editChatContent, String.format(":em%02d",position+1),position);//插入的表情
	}
	 
	/**
	 * Inserts iconstr at the cursor and covers exactly those characters with an ImageSpan, so the
	 * text keeps the code while the field shows the face.
	 */
	public void setFace(EditText meEditText, String iconstr, int position) {  
	    int start = meEditText.getSelectionStart();   
	    Spannable ss = meEditText.getText().insert(start, iconstr);
	    Drawable d = getResources().getDrawable(ICONS[position]);
	    // The face is drawn 24 dp narrower and 24 dp shorter than its intrinsic size.
	    d.setBounds(0,0,d.getIntrinsicWidth()-DensityUtil.dip2px(MmsPlayerActivity.this, 24),
	            d.getIntrinsicHeight()-DensityUtil.dip2px(MmsPlayerActivity.this, 24));
	    // The span's source text is the code plus ".gif".
	    ImageSpan span = new ImageSpan(d, iconstr+".gif", ImageSpan.ALIGN_BASELINE);  
	    ss.setSpan(span, start, start + iconstr.length(),    
	    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	
	/**
	 * Replaces the tab bar's underline strips through reflection on private fields, whose names
	 * differ at SDK level 7 and below. Any failure is swallowed, and the default strips stay.
	 */
	private void hideTabWidgetStrip() {
		try {
			if (Build.VERSION.SDK_INT <= 7) {
				Field  bottomLeftStrip = tabWidget.getClass().getDeclaredField("mBotto"+"mLeftStrip");
				Field  bottomRightStrip = tabWidget.getClass().getDeclaredField("mBotto"+"mRightStrip");
				if (!bottomLeftStrip.isAccessible()) {
					bottomLeftStrip.setAccessible(true);
				}
				if (!bottomRightStrip.isAccessible()) {
					bottomRightStrip.setAccessible(true);
				}
				bottomLeftStrip.set(tabWidget, getResources().getDrawable(R.drawable.image_tab_strip));
				bottomRightStrip.set(tabWidget, getResources().getDrawable(R.drawable.image_tab_strip));
			} else {
				Field leftStrip = tabWidget.getClass().getDeclaredField("mLeftStrip");
				Field rightStrip = tabWidget.getClass().getDeclaredField("mRightStrip");
				if (!leftStrip.isAccessible()) {
					leftStrip.setAccessible(true);
				}
				if (!rightStrip.isAccessible()) {
					rightStrip.setAccessible(true);
				}
				leftStrip.set(tabWidget, getResources().getDrawable(R.drawable.image_tab_strip));
				rightStrip.set(tabWidget, getResources().getDrawable(R.drawable.image_tab_strip));
			}
		} catch(Exception e){ 
			
		}
	} 
  
	/**
	 * Same as setFace, but for the post editor, using PublicDate images shrunk by 8 dp.
	 */
	public void setFaceWeiBo(EditText et, String iconstr, int position) {  
	    int start = et.getSelectionStart();   
	    Spannable ss = et.getText().insert(start, iconstr);
	    Drawable d = getResources().getDrawable(PublicDate.mImageIds[position]);
	    d.setBounds(0,
	            0,
	            d.getIntrinsicWidth()-DensityUtil.dip2px(MmsPlayerActivity.this, 8),
	            d.getIntrinsicHeight()-DensityUtil.dip2px(MmsPlayerActivity.this, 8));
	    ImageSpan span = new ImageSpan(d, iconstr+".gif", ImageSpan.ALIGN_BASELINE);
	    ss.setSpan(span, start, start + iconstr.length(),    
	    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

	}  

	/**
	 * 全部
	 * @param allWeibo
	 * @param mArrayListWeibo
	 * @throws JSONException
	 */
	public void parserAllWeibo(String allWeibo, ArrayList<WeiboItem> mArrayListWeibo) throws JSONException {
		// Expects {"result": {"total", "page_count", optional "recd", "topics": [ {tid: item, ...}
		// ]}}. Only the first element of "topics" is read, and its keys are the tids; items are
		// appended to the caller's list, highest tid first.
		JSONObject jsonObject = new JSONObject(allWeibo);
		JSONObject jsonObjectResult = jsonObject.getJSONObject("result");
		// "total" arrives as a string and is parsed; these fields feed the paging math in
		// listWbScrollBottom.
		dataTotal = Integer.parseInt(jsonObjectResult.getString("total"));
		dataPageCount = jsonObjectResult.getInt("page_count");
		recd = jsonObjectResult.has("recd") ? jsonObjectResult.getInt("recd") : 0;
		JSONArray topicsJsonArray = jsonObjectResult.getJSONArray("topics");
		if (topicsJsonArray.length() > 0) {
			JSONObject jsonObjectLatest = topicsJsonArray.getJSONObject(0);
			JSONArray tids = jsonObjectLatest.names();
			int[] tidsInt = new int[tids.length()];
			for (int i = 0; i < tids.length(); i++) {
				tidsInt[i] = Integer.valueOf(tids.getString(i));
			}
			// Sorting the numeric tids and walking them from the end puts the highest tid first.
			Arrays.sort(tidsInt);
			// With tids 105, 101, 110 and 103 and recd 1, the sorted array is [101, 103, 105,
			// 110], the index is 4 - 1 - 1 = 2, and max becomes 106.
			if (tidsInt.length > recd) max = tidsInt[tidsInt.length - 1 - recd] + 1;
			for (int j = tidsInt.length - 1 ; j >= 0 ; j--) {
				JSONObject jsonObjectLatestItem = jsonObjectLatest.getJSONObject(String.valueOf(tidsInt[j]));
				// 微博地址解析
				String latitude;
				// Null or missing coordinates and type become "", and an empty latitude turns off
				// the map URL below.
				if(jsonObjectLatestItem.isNull("latitude")){
					latitude = "";
				}else{
					latitude = jsonObjectLatestItem.getString("latitude").trim();
				}
				String longitude;
				if(jsonObjectLatestItem.isNull("longitude")){
					longitude = "";
				}else{
					longitude = jsonObjectLatestItem.getString("longitude").trim();
				}
				String lktype;
				if(jsonObjectLatestItem.isNull("lktype")){
					lktype = "";
				}else{
					lktype = jsonObjectLatestItem.getString("lktype").trim();
				}
				String roadSituation ="";
				String colour ="";
				// lktype 1, 2 and 3 set the label and colour drawn on the map image; other values
				// leave both "".
				if("1".equals(lktype)){
					roadSituation = "畅通";
					colour = "0x02ae0a";
				}else if ("2".equals(lktype)) {
					roadSituation = "缓慢";
					colour = "0xffae00";
				}else if ("3".equals(lktype)) {
					roadSituation = "拥堵";
					colour = "0xff0000";
				}
				
				//图片地址解析
				if(!jsonObjectLatestItem.isNull("image_list")){
					// In the image map, the first key's entry gives the small and big image URLs.
					JSONObject jsonObjectImageList = jsonObjectLatestItem.getJSONObject("image_list");
					String image_url = jsonObjectImageList.getJSONObject(jsonObjectImageList.names().getString(0)).getString("image").trim();
					String image_big_url = jsonObjectImageList.getJSONObject(jsonObjectImageList.names().getString(0)).getString("image_big").trim();
					// The map URL puts longitude before latitude for the center, the marker and
					// the label; the last argument is the "lastupdate" field.
					mArrayListWeibo.add(new WeiboItem(
							jsonObjectLatestItem.getString("tid").trim(),
							jsonObjectLatestItem.getString("uid").trim(),
							jsonObjectLatestItem.isNull("face")?"":jsonObjectLatestItem.getString("face").trim(), 
							jsonObjectLatestItem.getString("username"),
							jsonObjectLatestItem.getString("dateline"),
							jsonObjectLatestItem.getString("content"),
							jsonObjectLatestItem.getString("raw_content"),
							image_url,
							image_big_url,
							jsonObjectLatestItem.getString("from_string"),
							jsonObjectLatestItem.getString("replys"),
							jsonObjectLatestItem.getString("musicid"),
							jsonObjectLatestItem.isNull("MusicUrl")?"":jsonObjectLatestItem.getString("MusicUrl"),
									TextUtils.isEmpty(latitude)?"":new StringBuilder(Api.url("/map/staticimage?center=")).append(longitude)
									.append(",").append(latitude).append("&markers=")
									.append(longitude).append(",").append(latitude)
									.append("&zoom=14&markerStyles=m,Y,0xFF0000&width=120&height=70&labels=")
									.append(longitude).append(",").append(latitude)
									.append("&labelStyles=").append(roadSituation)
									.append(",1,12,").append(colour)
									.append(",0xffffff,1").toString(),
							latitude,
							longitude,
							lktype,
							jsonObjectLatestItem.isNull("lkdescription")?"":jsonObjectLatestItem.getString("lkdescription").trim(),
							"",
							jsonObjectLatestItem.has("timelong")?jsonObjectLatestItem.get("timelong").toString():"",
							jsonObjectLatestItem.getString("lastupdate")));
				}else{
					// Same as above, but without images.
					mArrayListWeibo.add(new WeiboItem(
							jsonObjectLatestItem.getString("tid").trim(),
							jsonObjectLatestItem.getString("uid").trim(),
							jsonObjectLatestItem.isNull("face")?"":jsonObjectLatestItem.getString("face").trim(), 
							jsonObjectLatestItem.getString("username"),
							jsonObjectLatestItem.getString("dateline"),
							jsonObjectLatestItem.getString("content"),
							jsonObjectLatestItem.getString("raw_content"),
							"",
							"",
							jsonObjectLatestItem.getString("from_string"),
							jsonObjectLatestItem.getString("replys"),
							jsonObjectLatestItem.getString("musicid"),
							jsonObjectLatestItem.isNull("MusicUrl")?"":jsonObjectLatestItem.getString("MusicUrl"),
									TextUtils.isEmpty(latitude)?"":Api.url("/map/staticimage?center=") + longitude + "," + latitude + "&markers=" +longitude+","+latitude
			                              +"&zoom=14&markerStyles=m,Y,0xFF0000&width=120&height=70&labels="+longitude+","+latitude
			                              +"&labelStyles="+roadSituation+",1,12,"+colour+",0xffffff,1",
							latitude,
							longitude,
							lktype,
							jsonObjectLatestItem.isNull("lkdescription")?"":jsonObjectLatestItem.getString("lkdescription").trim(),
							"",
							jsonObjectLatestItem.has("timelong")?jsonObjectLatestItem.get("timelong").toString():"",
							jsonObjectLatestItem.getString("lastupdate")));
				}
			}
		}
	}
	
	/**
	 * 附近
	 * @param nearbyWeibo
	 * @param mArrayListWeibo
	 * @throws JSONException
	 */
	public void parserNearbyWeibo(String nearbyWeibo, ArrayList<WeiboItem> mArrayListWeibo) throws JSONException {
		// Expects {"list": {key: item, ...}}. Items go through a TreeSet, so the output follows
		// WeiboItem's natural order, and items that compare equal are kept once.
		TreeSet<WeiboItem> tree = new TreeSet<WeiboItem>();
		JSONObject jsonObject = new JSONObject(nearbyWeibo);
		JSONObject list = jsonObject.getJSONObject("list");
		JSONArray tids = list.names();

		for (int i = 0; i < tids.length(); i++) {
			JSONObject jsonObjectItem = list.getJSONObject(tids.getString(i));
			String type;
			if(jsonObjectItem.isNull("lktype")){
				type = "";
			}else{
				type = jsonObjectItem.getString("lktype").trim();
			}
			String tid = jsonObjectItem.getString("tid");
			// A missing "face" becomes "".
			String faceUrl = jsonObjectItem.has("face")?jsonObjectItem.get("face").toString():"";
			String name = jsonObjectItem.getString("username");
			String mNickname = jsonObjectItem.get("username").toString();
			String mDateline = jsonObjectItem.get("dateline").toString();
			String mContent = jsonObjectItem.get("content").toString();
			String mLatitude = jsonObjectItem.get("latitude").toString();
			String mLongitude = jsonObjectItem.get("longitude").toString();
			String image_url = "";
			String image_big_url = "";
			String music_url = "";
			// image_list is keyed by name here, as in parserAllWeibo.
			if(!jsonObjectItem.isNull("image_list")){
				JSONObject jsonObjectImageList = jsonObjectItem.getJSONObject("image_list");
				image_url = jsonObjectImageList.getJSONObject(jsonObjectImageList.names().getString(0)).getString("image").trim();
				image_big_url = jsonObjectImageList.getJSONObject(jsonObjectImageList.names().getString(0)).getString("image_big").trim();
			}
			// Distance from loc to the item; a null loc or unparsable coordinates leave "未知".
			String disStr = "未知";
			try {
				int mDistance = (int)Distance.GetShortDistance(loc.getLongitude(), loc.getLatitude(),
						Double.parseDouble(mLongitude), Double.parseDouble(mLatitude));
				disStr = mDistance+"";
			} catch (Exception e) {

			}
			if(!jsonObjectItem.isNull("MusicUrl")) music_url = jsonObjectItem.get("MusicUrl").toString().trim();
			// A logged-in user's own posts, matched by user name, are left out.
			if(ONLINE_USER != null){//当前用户已登录
					if(!name.equals(ONLINE_USER.getUsername())){//过滤当前登录用户的微博
					tree.add(new WeiboItem(
									tid,
									jsonObjectItem.getString("uid").trim(),
									faceUrl,
									mNickname,
									mDateline,
									mContent,
									jsonObjectItem.getString("raw_content"),
									image_url,
									image_big_url,
									jsonObjectItem.getString("from_string"),
									jsonObjectItem.getString("replys"),
									jsonObjectItem.getString("musicid"),
									music_url,
									jsonObjectItem.getString("mapUrl").trim(),
									mLatitude,
									mLongitude,
									type,
									jsonObjectItem.isNull("lkdescription")?"":jsonObjectItem.getString("lkdescription").trim(),
											disStr,
											jsonObjectItem.has("timelong")?jsonObjectItem.get("timelong").toString():""));
				}
			}else{//当前用户未登录，显示所有微博
				// The server's "mapUrl" is used here instead of building one.
				tree.add(new WeiboItem(
								tid,
								jsonObjectItem.getString("uid").trim(),
								faceUrl,
								mNickname,
								mDateline,
								mContent,
								jsonObjectItem.getString("raw_content"),
								image_url,
								image_big_url,
								jsonObjectItem.getString("from_string"),
								jsonObjectItem.getString("replys"),
								jsonObjectItem.getString("musicid"),
								music_url,
								jsonObjectItem.getString("mapUrl").trim(),
								mLatitude,
								mLongitude,
								type,
								jsonObjectItem.isNull("lkdescription")?"":jsonObjectItem.getString("lkdescription").trim(),
										disStr,
										jsonObjectItem.has("timelong")?jsonObjectItem.get("timelong").toString():""));
			}
		}
		
		if (tree != null) {
			for (WeiboItem wb : tree) {
				mArrayListWeibo.add(wb);
			}
		}
	}

	/**
	 * 好友微博
	 * @param friendAllWeibo
	 * @param mArrayListWeibo
	 * @throws JSONException
	 */
	public void parserFriendAllWeibo(String friendAllWeibo, ArrayList<WeiboItem> mArrayListWeibo) throws JSONException {
		// Same "result" header as parserAllWeibo, but "topics" is an array of item objects read
		// from last to first, and image_list is an array whose first element is used. recd and max
		// are not touched.
		JSONObject jsonObject = new JSONObject(friendAllWeibo);
		JSONObject jsonObjectResult = jsonObject.getJSONObject("result");
		dataTotal = Integer.parseInt(jsonObjectResult.getString("total"));
		dataPageCount = jsonObjectResult.getInt("page_count");
		JSONArray topicsJsonArray = jsonObjectResult.getJSONArray("topics");
		if (topicsJsonArray.length() > 0) {
			for (int i = topicsJsonArray.length() - 1 ; i >= 0 ; i--) {
				JSONObject jsonObjectLatestItem = topicsJsonArray.getJSONObject(i);
				// 微博地址解析
				String latitude;
				if(jsonObjectLatestItem.isNull("latitude")){
					latitude = "";
				}else{
					latitude = jsonObjectLatestItem.getString("latitude").trim();
				}
				String longitude;
				if(jsonObjectLatestItem.isNull("longitude")){
					longitude = "";
				}else{ 
					longitude = jsonObjectLatestItem.getString("longitude").trim();
				}
				String lktype;
				if(jsonObjectLatestItem.isNull("lktype")){
					lktype = "";
				}else{
					lktype = jsonObjectLatestItem.getString("lktype").trim();
				}
				String roadSituation ="";
				String colour ="";
				if("1".equals(lktype)){
					roadSituation = "畅通";
					colour = "0x02ae0a";
				}else if ("2".equals(lktype)) {
					roadSituation = "缓慢";
					colour = "0xffae00";
				}else if ("3".equals(lktype)) {
					roadSituation = "拥堵";
					colour = "0xff0000";
				}
				
				//图片地址解析
				if(!jsonObjectLatestItem.isNull("image_list")){
					JSONArray jsonObjectImageLists = jsonObjectLatestItem.getJSONArray("image_list");
					JSONObject jsonObjectImageList = jsonObjectImageLists.getJSONObject(0);
					String image_url = jsonObjectImageList.getString("image").trim();
					String image_big_url = jsonObjectImageList.getString("image_big").trim();
					mArrayListWeibo.add(new WeiboItem(
							jsonObjectLatestItem.getString("tid").trim(),
							jsonObjectLatestItem.getString("uid").trim(),
							jsonObjectLatestItem.isNull("face")?"":jsonObjectLatestItem.getString("face").trim(), 
							jsonObjectLatestItem.getString("username"),
							jsonObjectLatestItem.getString("dateline"),
							jsonObjectLatestItem.getString("content"),
							jsonObjectLatestItem.getString("raw_content"),
							image_url,
							image_big_url,
							jsonObjectLatestItem.getString("from_string"),
							jsonObjectLatestItem.getString("replys"),
							jsonObjectLatestItem.getString("musicid"),
							jsonObjectLatestItem.isNull("MusicUrl")?"":jsonObjectLatestItem.getString("MusicUrl"),
									TextUtils.isEmpty(latitude)?"":new StringBuilder(Api.url("/map/staticimage?center=")).append(longitude)
									.append(",").append(latitude).append("&markers=")
									.append(longitude).append(",").append(latitude)
									.append("&zoom=14&markerStyles=m,Y,0xFF0000&width=120&height=70&labels=")
									.append(longitude).append(",").append(latitude)
									.append("&labelStyles=").append(roadSituation)
									.append(",1,12,").append(colour)
									.append(",0xffffff,1").toString(),
							latitude,
							longitude,
							lktype,
							jsonObjectLatestItem.isNull("lkdescription")?"":jsonObjectLatestItem.getString("lkdescription").trim(),
							"",
							jsonObjectLatestItem.has("timelong")?jsonObjectLatestItem.get("timelong").toString():""));
				}else{
					mArrayListWeibo.add(new WeiboItem(
							jsonObjectLatestItem.getString("tid").trim(),
							jsonObjectLatestItem.getString("uid").trim(),
							jsonObjectLatestItem.isNull("face")?"":jsonObjectLatestItem.getString("face").trim(), 
							jsonObjectLatestItem.getString("username"),
							jsonObjectLatestItem.getString("dateline"),
							jsonObjectLatestItem.getString("content"),
							jsonObjectLatestItem.getString("raw_content"),
							"",
							"",
							jsonObjectLatestItem.getString("from_string"),
							jsonObjectLatestItem.getString("replys"),
							jsonObjectLatestItem.getString("musicid"),
							jsonObjectLatestItem.isNull("MusicUrl")?"":jsonObjectLatestItem.getString("MusicUrl"),
									TextUtils.isEmpty(latitude)?"":Api.url("/map/staticimage?center=") + longitude + "," + latitude + "&markers=" +longitude+","+latitude
			                              +"&zoom=14&markerStyles=m,Y,0xFF0000&width=120&height=70&labels="+longitude+","+latitude
			                              +"&labelStyles="+roadSituation+",1,12,"+colour+",0xffffff,1",
							latitude,
							longitude,
							lktype,
							jsonObjectLatestItem.isNull("lkdescription")?"":jsonObjectLatestItem.getString("lkdescription").trim(),
							"",
							jsonObjectLatestItem.has("timelong")?jsonObjectLatestItem.get("timelong").toString():""));
				}
			}
		}
	}
	
	/**
	 * 野火帖
	 * @param fireWeibo
	 * @param mArrayListWeibo
	 * @throws JSONException
	 */
	public void parserFireWeibo(String fireWeibo, ArrayList<WeiboItem> mArrayListWeibo) throws JSONException {
		// Expects {"list": [...], optional "total_page"}. Items are added in array order, and
		// dataTotalPage keeps its last value when the field is absent.
		JSONObject jsonObject = new JSONObject(fireWeibo);
		JSONArray list = jsonObject.getJSONArray("list");
		if(jsonObject.has("total_page"))
			dataTotalPage = Integer.parseInt(jsonObject.getString("total_page"));

         for (int i=0;i<list.length();i++) {      	  
        	  JSONObject jsonObjectItem = list.getJSONObject(i);
         		// 微博地址解析
					String latitude;
					if(jsonObjectItem.isNull("latitude")){
						latitude = "";
					}else{
						latitude = jsonObjectItem.getString("latitude").trim();
					}
					String longitude;
					if(jsonObjectItem.isNull("longitude")){
						longitude = "";
					}else{
						longitude = jsonObjectItem.getString("longitude").trim();
					}
					String lktype;
					if(jsonObjectItem.isNull("lktype")){
						lktype = "";
					}else{
						lktype = jsonObjectItem.getString("lktype").trim();
					}
					
					String roadSituation = "";
					String colour = "";
					if("1".equals(lktype)){
						roadSituation = "畅通";
						colour = "0x02ae0a";
					}else if ("2".equals(lktype)) {
						roadSituation = "缓慢";
						colour = "0xffae00";
					}else if ("3".equals(lktype)) {
						roadSituation = "拥堵";
						colour = "0xff0000";
					}
         		
         		//图片地址解析
         		if(jsonObjectItem.has("image_list")){
         			// image_list is tested with has here, and its first key gives the URLs.
         			JSONObject jsonObjectImageLists = jsonObjectItem.getJSONObject("image_list");
         			JSONObject jsonObjectImageList = jsonObjectImageLists.getJSONObject(jsonObjectImageLists.names().getString(0));
         			String image_url = jsonObjectImageList.getString("image").trim();
         			String image_big_url = jsonObjectImageList.getString("image_big").trim();
					mArrayListWeibo.add(new WeiboItem(
							jsonObjectItem.getString("tid").trim(),
							jsonObjectItem.getString("uid").trim(),
							jsonObjectItem.isNull("face")?"":jsonObjectItem.getString("face").trim(), 
							jsonObjectItem.getString("username"),
							jsonObjectItem.getString("dateline"),
							jsonObjectItem.getString("content"),
							jsonObjectItem.getString("raw_content"),
							image_url,
							image_big_url,
							jsonObjectItem.getString("from_string"),
							jsonObjectItem.getString("replys"),
							jsonObjectItem.getString("musicid"),
							jsonObjectItem.isNull("MusicUrl")?"":jsonObjectItem.getString("MusicUrl"),
									TextUtils.isEmpty(latitude)?"":new StringBuilder(Api.url("/map/staticimage?center=")).append(longitude)
									.append(",").append(latitude).append("&markers=")
									.append(longitude).append(",").append(latitude)
									.append("&zoom=14&markerStyles=m,Y,0xFF0000&width=120&height=70&labels=")
									.append(longitude).append(",").append(latitude)
									.append("&labelStyles=").append(roadSituation)
									.append(",1,12,").append(colour)
									.append(",0xffffff,1").toString(),
							latitude,
							longitude,
							lktype,
							jsonObjectItem.isNull("lkdescription")?"":jsonObjectItem.getString("lkdescription").trim(),
							"",
							jsonObjectItem.has("timelong")?jsonObjectItem.get("timelong").toString():""));
         		}else{
         			mArrayListWeibo.add(new WeiboItem(
         					jsonObjectItem.getString("tid").trim(),
         					jsonObjectItem.getString("uid").trim(),
         					jsonObjectItem.isNull("face")?"":jsonObjectItem.getString("face").trim(), 
         					jsonObjectItem.getString("username"),
         					jsonObjectItem.getString("dateline"),
         					jsonObjectItem.getString("content"),
         					jsonObjectItem.getString("raw_content"),
         					"",
							"",
         					jsonObjectItem.getString("from_string"),
         					jsonObjectItem.getString("replys"),
         					jsonObjectItem.getString("musicid"),
							jsonObjectItem.isNull("MusicUrl")?"":jsonObjectItem.getString("MusicUrl"),
									TextUtils.isEmpty(latitude)?"":Api.url("/map/staticimage?center=") + longitude + "," + latitude + "&markers=" +longitude+","+latitude
			                              +"&zoom=14&markerStyles=m,Y,0xFF0000&width=120&height=70&labels="+longitude+","+latitude
			                              +"&labelStyles="+roadSituation+",1,12,"+colour+",0xffffff,1",
         					latitude,
         					longitude,
             				lktype,
         					jsonObjectItem.isNull("lkdescription")?"":jsonObjectItem.getString("lkdescription").trim(),
         					"",
         					jsonObjectItem.has("timelong")?jsonObjectItem.get("timelong").toString():""));
         		}
        }
	}

    /**
     * 列表滚动到下面时
     * @param mArrayListWeibo
     */
	private void listWbScrollBottom(final ArrayList<WeiboItem> mArrayListWeibo) {
		// Installs a scroll listener bound to this load's list, replacing the listener from
		// earlier loads; reaching the footer while idle loads the next page.
		partWeiboList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// An empty list does not page.
				if (mArrayListWeibo.isEmpty()) {
					return;
				}
				boolean scrollEnd = false;
				if (scrollState == SCROLL_STATE_IDLE) {
					// getPositionForView may throw; that counts as not being at the end.
					try {// 判断滚动到底部
						if (view.getPositionForView((footView)) == view.getLastVisiblePosition())
							scrollEnd = true;
					} catch (Exception e) {
					}
				}
				Log.v("WeiboList", "scrollEnd:"+scrollEnd+",max:"+max);
				if (scrollEnd) {
					// Fire lists page against total_page, and nearby lists do not page; the other
					// modes page against ceil(dataTotal / dataPageCount).
					if(addWhoWeibos.equals(ADD_FIRE_WEIBOS)){
						if(page < dataTotalPage) {
							page++;
							new TaskLoadWeiboAdd().execute(addWhoWeibos);
						} else {
							Toast.makeText(getApplicationContext(), "没了，就这些了", Toast.LENGTH_SHORT).show();
						}
					}else if (addWhoWeibos.equals(ADD_NEARBY_WEIBOS)){
						
					}else{
						// For example, total 25 and page_count 10 give 3: the first two scrolls to
						// the end load pages 2 and 3, and the third shows the "no more" toast.
						double tp = Math.ceil(dataTotal*1.0/dataPageCount);
						if(page < (int)tp) {
							page++;
							new TaskLoadWeiboAdd().execute(addWhoWeibos);
						} else {
							Toast.makeText(getApplicationContext(), "没了，就这些了", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	/**
	 * 全部微博
	 */
	public void showAllWeibo () {
		// Resets paging to page 1 and loads the tag list. addWhoWeibos is set after execute, and
		// onPostExecute runs later on this same UI thread, so it sees the new value.
		page = 1;
		isNotNearbyWeibo = true;
		button_all.setBackgroundResource(R.drawable.image_weibo_all_selector);
		new TaskLoadWeibo().execute(true);
		addWhoWeibos = ADD_All_WEIBOS;
	}
		
	/**
	 * 我的微博
	 */	
	public void showMeWeibo() {
		page = 1;
		isNotNearbyWeibo = true;
		button_all.setBackgroundResource(R.drawable.image_weibo_me_selector);
		// true asks for the user's own posts, the format parsed by parserAllWeibo.
		new TaskLoadMeWeibo().execute(true);
		addWhoWeibos = ADD_ME_WEIBOS;
		
	}

	/**
	 * 好友微博
	 */	
	public void showFriendWeibo() {
		page = 1;
		isNotNearbyWeibo = true;
		button_all.setBackgroundResource(R.drawable.image_weibo_friend_selector);
		// false asks for friends' posts, parsed by parserFriendAllWeibo.
		new TaskLoadMeWeibo().execute(false);
		addWhoWeibos = ADD_FRIEND_WEIBOS;
	}

	/**
	 * 野火微博
	 */	
	public void showFireWeibo() {
		page = 1;
		isNotNearbyWeibo = true;
		button_all.setBackgroundResource(R.drawable.image_weibo_fire_selector);
		// Page 1 of the fire list; further pages come from TaskLoadWeiboAdd.
		new TaskLoadFireWeibo().execute();
		addWhoWeibos = ADD_FIRE_WEIBOS;
	}

	/**
	 * 最近位置微博
	 */	
	public void showNearbyWeibo() {
		// Replaces the static map manager with a fresh one and asks the one-shot listener for a
		// fix; the nearby list then loads from that listener.
		button_all.setBackgroundResource(R.drawable.image_weibo_nearby_selector);
		if (baiduMapManager != null) baiduMapManager.destroy();
		baiduMapManager = new BMapManager(MmsPlayerActivity.this);
		baiduMapManager.init(PublicDate.baiduMapKey, null);
		baiduMapManager.start();
			
		// page is not reset here because nearby lists do not page.
		isNotNearbyWeibo = false;
		MKLocationManager mLocationManager = baiduMapManager.getLocationManager();
		mLocationManager.enableProvider(1);
	    mLocationManager.requestLocationUpdates(listener);
		addWhoWeibos = ADD_NEARBY_WEIBOS;
	}
	
	/**
	 * 刷新微博
	 */
	public void refreshweibo(){
		// Clears the post editor and the photo badge, then reloads the feed in the current mode.
		this.editPartContent.setText("");
		this.partPhotoDel.setVisibility(View.GONE);
		new TaskLoadWeibo().execute(isNotNearbyWeibo);
	}
	
	/**
	 * Pulls decoded chunks from native code and plays them on the mmsTrack until closePlayer
	 * clears isMmsRunning or startPlay sets decoding to 0.
	 */
	private class PlayerThread extends Thread {
		public void run() {
			try{
				while (isMmsRunning) {
					// While the track is paused, it waits 2 s before each read.
					if(track != null && track.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
						sleep(2000);
					}
                    // Decoding has ended, so this thread releases the track and exits.
                    if(decoding==0){
                    	track.release();
                    	break;
                    }
					try {
						byte[] bytes = getmmsBytes();
						// Only the first chunk after a start posts message 101, which gbhandler
						// turns into onStatusChanged(1) on the UI thread. button_player_start sets
						// isFirstChunk back to true on each mms start.
						if(isFirstChunk){
							gbhandler.sendEmptyMessage(101);
							isFirstChunk=false;
						}
						// A copy of the chunk goes to the track; errors on a chunk are printed and
						// the loop goes on.
						track.playAudioTrack(bytes.clone(), 0,bytes.length);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}catch(Exception e){
			}
		}
	}
	 
	/**
	 * Runs startPlay for one URL; startPlay blocks until decoding ends or playback stops.
	 */
	private class DecoderThread extends Thread {
		private String szMmsUrl;

		public void setUrl(String url) {
			szMmsUrl = "file://" + url;
		}

		public void run() {
			try {
				startPlay(szMmsUrl);
				sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Log.e("mms", e.getMessage());
			}
			catch (Exception e) {
				e.printStackTrace();
				Log.e("mms", e.getMessage());
			}
		}

	}
	
	 /**
	  * Makes a new decoder thread for each start; startPlay creates the player thread.
	  */
	 private void openPlayer(String url) {
		decoderThread = new DecoderThread();
		decoderThread.setUrl(url);
		decoderThread.start();
	 }
	 
	 /**
	  * Shows the stopped state and clears the loop flags so both mms loops end. In finally, it
	  * releases the track and drops the thread references, even if the stop calls throw.
	  */
	 private void closePlayer() {
		 onStatusChanged(2);
		 isFirstChunk=false;
		 isMmsRunning = false;
		 
		 try{
			 playerThread.stop();
			 decoderThread.stop();
		 }
		 catch(Exception e){
			 
		 }
		 finally{
			 if (track != null) {
				 track.release();
			 }
			 track = null;
			 playerThread = null;
			 decoderThread = null;
		 }
	 }
	 
	 /**
	  * Opens the stream, reads its format, creates the track and starts the player thread, then
	  * decodes until the data ends or playback stops; it returns closemms's result.
	  */
	 private int startPlay(String szMmsUrl) {
		 int i, nChannels, nBitspersample;
		 // Only a 0 from openmms starts playback; any other value goes straight to closemms.
		 i = openmms(szMmsUrl);
		 if (i == 0) {
			 nChannels = wmachannels();
			 nBitspersample = wmabit();

			 // The first frame is decoded before the track is built, and its result seeds the
			 // loop.
			 i = javawmaDecoder();
			 track = new mmsTrack(wmasamplerate(), nChannels, nBitspersample);
			 track.init();
			 // decoding must be 1 before the player thread starts. That thread releases the track and
			 // exits as soon as it sees decoding == 0.
			 decoding = 1;
			 playerThread = new PlayerThread();
	    	 playerThread.start();
			 while (isMmsRunning) {
				 // A non-positive decoder result marks the end of data. The player thread picks
				 // this up and stops, and the stream is closed. Stop ends the loop too.
				 if (i <= 0) {
					 decoding = 0;
					 break;
				 }
				 try {
					// javawmaDecoder turns a decoder exception into 0, which ends this loop on the
					// next pass.
					i = javawmaDecoder();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("mms", e.getMessage());
					return i;
				}
			 }
		 }
		 return closemms();
	 }
	 
	 /**
	  * Wraps the native decoder: an exception gives 0, read as end of data, plus an error status
	  * on the UI thread.
	  */
	 private int javawmaDecoder() {
			int i = 0;
			try {
				i = wmaDecoder();
			} catch (Exception e) {
				// Called on the decoder thread: the status goes to the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						onStatusChanged(3);
					}
				});
			}
			return i;
		}
	 
	 /**
	  * Native bindings for the mms stream: open, close, format queries, frame decoding and chunk
	  * retrieval.
	  */
	 private native int openmms(String url);
	 private native int closemms();
	 private native int wmasamplerate();
	 private native int wmasamplesize();
	 private native int wmachannels();
	 private native int wmabytespersec();
	 private native int wmabit();
	 private native int wmaalign();
	 private native int wmaDecoder();
	 
	 private native byte[] getmmsBytes();
	 private native int getmmslistsize();
	
	/**
	 * Collapses the topic bar when a touch starts on the list, and reopens it when the finger
	 * moves down more than 8 px, e.g. from y 300 to 312 (dy 12). Upward moves leave it collapsed,
	 * and returning false lets the list still scroll.
	 */
	class LvTouchEvent implements View.OnTouchListener{
		int startY;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				
				startY = (int)event.getRawY();
				mainPartTopAnimOut();
				
				break;
			case MotionEvent.ACTION_MOVE:
				
				int movedY = (int)event.getRawY();
				int dy = movedY - startY;
				if(dy!=0){
					if(Math.abs(dy) > 8){
						if(dy>0){
							mainPartTopAnimIn();
						}
					}
				}
				
				break;
			}
			return false;
		}
	}
	
	/**
	 * Loads page 1 of the fire list for stringTag; the progress bar and a disabled refresh button
	 * mark the load.
	 */
	public final class TaskLoadFireWeibo extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pbWeibo.setVisibility(View.VISIBLE);
			buttonRefresh.setEnabled(false);
		}
		@Override
		protected String doInBackground(Void... params) {
			// Page 1 here; later pages use page through TaskLoadWeiboAdd.
			return Api.getWeiboByFire(stringTag,ONLINE_USER, intCount, 1);
		}
		@Override
		protected void onPostExecute(String result) {
			ArrayList<WeiboItem> weiboItems = new ArrayList<WeiboItem>();
			try {
				if (TextUtils.isEmpty(result)) {
					return;
				} else {
					parserFireWeibo(result, weiboItems);
					if(weiboItems.size() > 0){
						// The first item's tid is stored as last seen for this tag, and
						// tickOfWeibo is pushed so the next tick polls.
						TaskCheckNewWeibo.LastVisitWeiboByTag.setLastTID(stringTag, weiboItems.get(0).getTID());
						MmsPlayerActivity.INSTANCE.tickOfWeibo = Integer.MAX_VALUE-1000;
						App app = (App)getApplication();
						adapter = new WeiboAdapter(MmsPlayerActivity.this, weiboItems, stringTag, isNotNearbyWeibo, app);
						partWeiboList.setAdapter(adapter);
						if (!addWhoWeibos.equals(ADD_NEARBY_WEIBOS))
						listWbScrollBottom(weiboItems);
					}else{
						Toast.makeText(MmsPlayerActivity.this, "亲，网络不给力啊，请手动刷新", Toast.LENGTH_SHORT).show();
					}
					
				}
				
			} catch (Exception e) {
				// A parse failure shows the "no data yet" toast.
				Toast.makeText(MmsPlayerActivity.this, "还没有新的数据，赶快发一个吧^^", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			
			pbWeibo.setVisibility(View.GONE);
			buttonRefresh.setEnabled(true);
			
		}
	}
	
	/**
	 * Loads the user's own posts (true) or friends' posts (false).
	 */
	public final class TaskLoadMeWeibo extends AsyncTask<Boolean, Void, String> {
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask makes fields set in the
		 * background visible to onPostExecute.
		 */
		boolean isMeWeibo;
		@Override
		protected void onPreExecute() { 
			super.onPreExecute();
			pbWeibo.setVisibility(View.VISIBLE);
			buttonRefresh.setEnabled(false);
			
		}
		@Override
		protected String doInBackground(Boolean... params) { 
			// With no user, or no uid in the own-posts case, the result is "" and onPostExecute
			// opens login.
			if(params[0]){
				isMeWeibo = true;
				return ONLINE_USER == null?"":TextUtils.isEmpty(ONLINE_USER.getUid())?"":Api.getWeiboCheckByUid(stringTag, ONLINE_USER.getUid(), intCount);
			}else{
				isMeWeibo = false;
				return ONLINE_USER == null?"":Api.getWeiboByFriends(stringTag, ONLINE_USER, intCount);
			}
		}
		@Override
		protected void onPostExecute(String result) {
			ArrayList<WeiboItem> weiboItems = new ArrayList<WeiboItem>();
			try {
				if (TextUtils.isEmpty(result)) {
					startActivityForResult(new Intent(MmsPlayerActivity.this, LoginActivity.class), 1);
					return;
				} else {
					// Own posts share parserAllWeibo's format; friends' posts use
					// parserFriendAllWeibo.
					if(isMeWeibo){
						parserAllWeibo(result, weiboItems);
					}else{
						parserFriendAllWeibo(result, weiboItems);
					}
					
					if(weiboItems.size() > 0){
						TaskCheckNewWeibo.LastVisitWeiboByTag.setLastTID(stringTag, weiboItems.get(0).getTID());
						MmsPlayerActivity.INSTANCE.tickOfWeibo = Integer.MAX_VALUE-1000;
						App app = (App)getApplication();
						adapter = new WeiboAdapter(MmsPlayerActivity.this, weiboItems, stringTag, isNotNearbyWeibo, app);
						partWeiboList.setAdapter(adapter);
					}else{
						Toast.makeText(MmsPlayerActivity.this, "亲，网络不给力啊，请手动刷新", Toast.LENGTH_SHORT).show();
					}
				}
				
			} catch (Exception e) {
				Toast.makeText(MmsPlayerActivity.this, "没有路况呢，赶快发一个吧^^", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			
			pbWeibo.setVisibility(View.GONE);
			buttonRefresh.setEnabled(true);
			
		}
	}
	
	/**
	 * Loads page 1 of the tag list (true) or the nearby list around loc (false).
	 */
	public class TaskLoadWeibo extends AsyncTask<Boolean, Void, String> {
		@Override
		protected void onPreExecute() { 
			super.onPreExecute();
			pbWeibo.setVisibility(View.VISIBLE);
			buttonRefresh.setEnabled(false);
		}
		@Override
		protected String doInBackground(Boolean... params) {
			String str = "";
			// isNotNearbyWeibo is rewritten in the background from the argument and read again in
			// onPostExecute to pick the parser.
			if(params[0]){
				isNotNearbyWeibo = true;
				str = Api.getWeiboListByTag(stringTag, intCount);
			}else{
				// Without a fix, the nearby request is skipped, the result stays "" and
				// onPostExecute returns early.
				if(loc != null){
					isNotNearbyWeibo = false;
					str = Api.getWeiboListByTag(stringTag, intCount, loc);
				}
			}
			return str;
		}
		@Override
		protected void onPostExecute(String result) {
			ArrayList<WeiboItem> weiboItems=new ArrayList<WeiboItem>();
			try {
				if (TextUtils.isEmpty(result)) {
					return;
				} else {
					if(isNotNearbyWeibo){
						parserAllWeibo(result, weiboItems);
					}else{
						parserNearbyWeibo(result, weiboItems);
					}
					
					if(weiboItems.size() > 0){
						// Records the first item's tid and forces the next poll, as the other load
						// tasks do.
						TaskCheckNewWeibo.LastVisitWeiboByTag.setLastTID(stringTag, weiboItems.get(0).getTID());
						MmsPlayerActivity.INSTANCE.tickOfWeibo = Integer.MAX_VALUE-1000;
						App app = (App)getApplication();
						adapter = new WeiboAdapter(MmsPlayerActivity.this, weiboItems, stringTag, isNotNearbyWeibo, app);
						partWeiboList.setAdapter(adapter);
						if (!addWhoWeibos.equals(ADD_NEARBY_WEIBOS))
						listWbScrollBottom(weiboItems);
					}else{
						Toast.makeText(getApplicationContext(), "亲，网络不给力啊，请手动刷新", Toast.LENGTH_SHORT).show();
					}
				}
				
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "还没有新的数据，赶快发一个吧^^", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			
			pbWeibo.setVisibility(View.GONE);
			buttonRefresh.setEnabled(true);
			
		}

	}
	
	/**
	 * Fetches the page held in page for the current mode and appends it to the adapter's list.
	 */
	final class TaskLoadWeiboAdd extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			footProgressBar.setVisibility(View.VISIBLE);
			footButtonLoad.setVisibility(View.INVISIBLE);
			footButtonLoad.setEnabled(false);
		}
		@Override
		protected String doInBackground(String... params) {
				// With no current items there is nothing to page from.
				if (partWeiboList.getAdapter().getCount() == 0) {
					return "";
				}
				// params[0] picks the call for the all, own and friend modes, while the fire case
				// tests addWhoWeibos instead. The all mode also sends max, and the own and friend
				// modes need a logged-in user.
				return params[0].equals(ADD_All_WEIBOS)?
								Api.getWeiboListByTagWithPage(stringTag, intCount, page, max)
								:params[0].equals(ADD_ME_WEIBOS)?
										Api.getWeiboCheckByUidWithPage(stringTag,ONLINE_USER.getUid(), intCount, page)
										:params[0].equals(ADD_FRIEND_WEIBOS)?
												Api.getWeiboByFriendsWithPage(stringTag, ONLINE_USER, intCount, page)
												:addWhoWeibos.equals(ADD_FIRE_WEIBOS)?
														Api.getWeiboByFire(stringTag,ONLINE_USER, intCount, page)
														:"";

		}
		@Override
		protected void onPostExecute(String result) {
			footProgressBar.setVisibility(View.GONE);
			footButtonLoad.setVisibility(View.VISIBLE);
			footButtonLoad.setEnabled(true);
			if (TextUtils.isEmpty(result)) {
			} else {
				ArrayList<WeiboItem> tempList = adapter.getList();
				// The adapter keeps a view list parallel to its items; one placeholder TextView is
				// added per new item so the two lists keep the same length.
				ArrayList<View > voices = adapter.getViewList();
				ArrayList<WeiboItem> newList = new ArrayList<WeiboItem>();
				// Friend and fire pages go through their parsers into newList before being
				// appended.
				if(addWhoWeibos.equals(ADD_FRIEND_WEIBOS)){
					
					try {
						parserFriendAllWeibo(result, newList);
						if(newList.size() > 0){
							for(int i=0 ; i<newList.size() ; i++){
								voices.add(new TextView(MmsPlayerActivity.this));
							}
							synchronized (tempList) {
								tempList.addAll(newList);
								adapter.notifyDataSetChanged();
							}
						}else{
							Toast.makeText(MmsPlayerActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
						}
					} catch ( JSONException e) {
						Toast.makeText(MmsPlayerActivity.this, "信息更新出错了", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}else if(addWhoWeibos.equals(ADD_FIRE_WEIBOS)){

					try {
						parserFireWeibo(result, newList);
						if(newList.size() > 0){
							for(int i=0 ; i<newList.size() ; i++){
								voices.add(new TextView(MmsPlayerActivity.this));
							}
							synchronized (tempList) {
								tempList.addAll(newList);
								adapter.notifyDataSetChanged();
							}
						}else{
							Toast.makeText(MmsPlayerActivity.this.getApplicationContext(), "没有更多了", Toast.LENGTH_SHORT).show();
						}
					} catch ( JSONException e) {
						Toast.makeText(MmsPlayerActivity.this.getApplicationContext(), "信息更新出错了", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					
				}else{
						// The all and own modes are parsed inline, like parserAllWeibo, highest
						// tid first and straight into the adapter's list. Unlike parserAllWeibo,
						// this does not update dataTotal, dataPageCount, recd or max.
						try {
						JSONObject jsonObject = new JSONObject(result);
						JSONObject jsonObjectResult = jsonObject.getJSONObject("result");
						JSONArray topicsJsonArray = jsonObjectResult.getJSONArray("topics");
						if (topicsJsonArray.length() > 0) {
						JSONObject jsonObjectLatest = topicsJsonArray.getJSONObject(0);
						JSONArray tids = jsonObjectLatest.names();
						int[] tidsInt = new int[tids.length()];
						for (int i = 0; i < tids.length(); i++) {
							tidsInt[i] = Integer.valueOf(tids.getString(i));
						}
						
						Arrays.sort(tidsInt);						
						for (int j = tidsInt.length - 1 ; j >= 0 ; j--) {
							JSONObject jsonObjectLatestItem = jsonObjectLatest.getJSONObject(String.valueOf(tidsInt[j]));
							
							// 微博地址解析
							String latitude;
							if(jsonObjectLatestItem.isNull("latitude")){
								latitude = "";
							}else{
								latitude = jsonObjectLatestItem.getString("latitude").trim();
							}
							String longitude;
							if(jsonObjectLatestItem.isNull("longitude")){
								longitude = "";
							}else{
								longitude = jsonObjectLatestItem.getString("longitude").trim();
							}
							String lktype;
							if(jsonObjectLatestItem.isNull("lktype")){
								lktype = "";
							}else{
								lktype = jsonObjectLatestItem.getString("lktype").trim();
							}
							
							String roadSituation = "";
							String colour = "";
							if("1".equals(lktype)){
								roadSituation = "畅通";
								colour = "0x02ae0a";
							}else if ("2".equals(lktype)) {
								roadSituation = "缓慢";
								colour = "0xffae00";
							}else if ("3".equals(lktype)) {
								roadSituation = "拥堵";
								colour = "0xff0000";
							}
							
							//图片地址解析
							if(!jsonObjectLatestItem.isNull("image_list")){
								JSONObject jsonObjectImageList = jsonObjectLatestItem.getJSONObject("image_list");
								String image_url = jsonObjectImageList.getJSONObject(jsonObjectImageList.names().getString(0)).getString("image").trim();
								String image_big_url = jsonObjectImageList.getJSONObject(jsonObjectImageList.names().getString(0)).getString("image_big").trim();
								// Same construction as in parserAllWeibo, without the "lastupdate"
								// argument.
								tempList.add(new WeiboItem(
										jsonObjectLatestItem.getString("tid").trim(),
										jsonObjectLatestItem.getString("uid").trim(),
										jsonObjectLatestItem.isNull("face")?"":jsonObjectLatestItem.getString("face").trim(), 
										jsonObjectLatestItem.getString("username"),
										jsonObjectLatestItem.getString("dateline"),
										jsonObjectLatestItem.getString("content"),
										jsonObjectLatestItem.getString("raw_content"),
										image_url,
										image_big_url,
										jsonObjectLatestItem.getString("from_string"),
										jsonObjectLatestItem.getString("replys"),
										jsonObjectLatestItem.getString("musicid"),
										jsonObjectLatestItem.isNull("MusicUrl")?"":jsonObjectLatestItem.getString("MusicUrl"),
												TextUtils.isEmpty(latitude)?"":new StringBuilder(Api.url("/map/staticimage?center=")).append(longitude)
												.append(",").append(latitude).append("&markers=")
												.append(longitude).append(",").append(latitude)
												.append("&zoom=14&markerStyles=m,Y,0xFF0000&width=120&height=70&labels=")
												.append(longitude).append(",").append(latitude)
												.append("&labelStyles=").append(roadSituation)
												.append(",1,12,").append(colour)
												.append(",0xffffff,1").toString(),
										latitude,
										longitude,
										lktype,
										jsonObjectLatestItem.isNull("lkdescription")?"":jsonObjectLatestItem.getString("lkdescription").trim(),
										"",
										jsonObjectLatestItem.has("timelong")?jsonObjectLatestItem.get("timelong").toString():""));
							}else{
								tempList.add(new WeiboItem(
										jsonObjectLatestItem.getString("tid").trim(),
										jsonObjectLatestItem.getString("uid").trim(),
										jsonObjectLatestItem.isNull("face")?"":jsonObjectLatestItem.getString("face").trim(), 
										jsonObjectLatestItem.getString("username"),
										jsonObjectLatestItem.getString("dateline"),
										jsonObjectLatestItem.getString("content"),
										jsonObjectLatestItem.getString("raw_content"),
										"",
										"",
										jsonObjectLatestItem.getString("from_string"),
										jsonObjectLatestItem.getString("replys"),
										jsonObjectLatestItem.getString("musicid"),
										jsonObjectLatestItem.isNull("MusicUrl")?"":jsonObjectLatestItem.getString("MusicUrl"),
												TextUtils.isEmpty(latitude)?"":Api.url("/map/staticimage?center=") + longitude + "," + latitude + "&markers=" +longitude+","+latitude
			                                                  +"&zoom=14&markerStyles=m,Y,0xFF0000&width=120&height=70&labels="+longitude+","+latitude
			                                                  +"&labelStyles="+roadSituation+",1,12,"+colour+",0xffffff,1",
										latitude,
										longitude,
										lktype,
										jsonObjectLatestItem.isNull("lkdescription")?"":jsonObjectLatestItem.getString("lkdescription").trim(),
										"",
										jsonObjectLatestItem.has("timelong")?jsonObjectLatestItem.get("timelong").toString():""));
							}
							
							// One placeholder view per appended item.
							voices.add(new TextView(MmsPlayerActivity.this));
						}
						
						synchronized (tempList) {
							tempList.addAll(newList);
							adapter.notifyDataSetChanged();
						}
					}
					} catch (Exception e) {
						Toast.makeText(MmsPlayerActivity.this.getApplicationContext(), "信息更新出错了", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		}
	}
}
