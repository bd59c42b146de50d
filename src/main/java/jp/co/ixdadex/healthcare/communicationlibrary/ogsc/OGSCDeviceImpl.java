package jp.co.ixdadex.healthcare.communicationlibrary.ogsc;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import java.util.ArrayList;
import java.util.Calendar;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCEquipmentParameterSet1;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCEquipmentParameterSet2;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnConnectStateChangeCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetCommunicateLogCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetDeviceSettingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetProductIndexCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataCompletedCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnSetNotificationSettingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnStreamingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnTaskCommandCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQSysCommand;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQWlCommand;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQWlpDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnDeviceStateChangeCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnGetDeviceDetailsCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnReceiveSysCommandCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnReceiveWlCommandCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.interfaces.OHQOnStreamingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IAction;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IDoAction;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IGuard;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IIssueEventResult;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.ITimeout;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.State;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.StateMachine;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugObject;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

/**
 * Holds the state of one device connection: a state machine with its actions, guards and timeouts,
 * and the buffers, lists and callbacks those steps share.
 */
public class OGSCDeviceImpl implements OGSCDevice {
	private static final String		DEVICE_TAG							= "i";

	/**
	 * Java fills this 16-byte array with zeros. Being static, one array is shared by every
	 * instance, and final fixes only the reference, so writing into its elements would change it
	 * for all of them.
	 */
	private static final byte[]		DEFAULT_BYTES						= new byte[16];

	private Handler					handler;

	/**
	 * Unlike the other fields, this one has package access, so other classes in this package can
	 * read and assign it directly.
	 */
	String							m_strName;
	private	DebugObject				m_objDebug;
	private	OHQWlpDevice			m_objDevice;
	private MemoryMapAnalyzer       m_objDataAnalyzer;
	private SharedPreferences		m_objSharedPreferences;
	
	/**
	 * Until assigned, Java starts each field below at 0, false or null, so code reading one must
	 * not take that starting value as real state.
	 */
	private int						m_connectState;
	private Bundle					m_readDebug;
	private Bundle					m_bundleConfig;
	private Bundle					m_bundleParse;
	private ArrayList<OHQWlCommand>	m_listCommand;
	private ArrayList<OHQSysCommand>m_listSysCommand;
	private byte[]					m_bytesConf;
	private String					m_strModel;
	private boolean					m_bAccessEnd;
	private boolean					m_bAbort;
	private byte[]					m_bytesSendData;
	private Bundle					m_bundleConf;
	private byte[]					m_bytesLogIndex;
	private Bundle					m_bundleAccessInfo;
	private boolean					m_isAccept;
	private OCLTimeSetting			m_objCommandTime;
	private Calendar				calElapsedTime;
	private long					m_startElapsedTime;
	private OHQWlCommand			m_objReadCommand;
	private Bundle					m_bundleDeviceInfo;
	private ArrayList<Integer>		m_listSystemId;
	private Bundle					m_bundleGetDeviceSettings;
	private boolean					m_isMakeFwUpdate;
	private ArrayList<Integer>		m_listReadIndex;
	private ArrayList<Integer>		m_listReadIndexResponse;
	private ArrayList<OHQWlCommand>	m_listReadCommand;
	private int						m_nCommandIndex;
	private Bundle					m_bundleParseInfo;
	private Bundle					m_bundleAllIndexes;
	private Calendar				m_calProcessTime;
	private int						m_nReceiveAccessCount;
	private boolean					m_bLogInquire;
	private ArrayList<OGSCNotificationSetting> m_listNotificationSettings;
	private ArrayList<OHQSysCommand>m_listNotifyCommands;
	private int						m_nSetNotifyIndex;
	private byte[]					m_bytesSendDeviceData;

	// コールバック
	private OGSCOnConnectStateChangeCallback m_callbackConnectState;
	private OGSCOnGetCommunicateLogCallback	m_callbackLog;
	private OGSCOnGetProductIndexCallback   m_callbackProduct;
	private OGSCOnGetDeviceSettingCallback  m_callbackDeviceSetting;
	private OGSCOnGetVitalDataCallback      m_callbackVitalData;
	private OGSCOnGetVitalDataCompletedCallback m_callbackVitalDataCompleted;
	private OGSCOnSetNotificationSettingCallback m_callbackSetNotifySettings;
	private OGSCOnTaskCommandCallback		m_callbackTask;
	private OGSCOnStreamingCallback			m_callbackStreaming;
    /**
     * These callbacks use the ohq package's interface types, while the ones above use the ogsc
     * types, so a handler cannot be stored in a slot from the other set.
     */
    private OHQOnDeviceStateChangeCallback                m_callbackDeviceState;
    private OHQOnGetDeviceDetailsCallback               m_callbackDeviceDetails;
    private OHQOnReceiveWlCommandCallback	m_callbackReceiveWlCommand;
    private OHQOnReceiveSysCommandCallback                m_callbackReceiveSysCommand;
    private OHQOnStreamingCallback m_callbackWlStreaming;

	private	OGSCEquipmentParameterSet1	m_eqParam1;
	private	OGSCEquipmentParameterSet2	m_eqParam2;
	private String					m_strDefinitionName;
	private ErrorInfo				m_objErrorInfo;
    private boolean                  m_bProductIndexNow;
	private int						m_connectMode;
	private int						m_nErrorCount;
	private IAction					m_actionGuidiDisconnectedEntry;
	private IAction					m_actionConnect;
	private IAction					m_actionDisconnect;
	private IAction					m_actionReadCharacteristic;
	private IAction					m_actionWriteCharacteristic;
	private IAction					m_actionWLStartCom;
	private IAction					m_actionC7;
	private IAction                 m_actionEndCommand;
	private IAction					m_actionStartNormalAccess;
	private IAction                 m_actionEndAccess;
	private IAction                 m_actionCloseAccess;
	private IAction					m_actionOCL;
	private IAction                 m_actionGetDeviceDetail;
	private IAction                 m_actionCloseNdData;
	private IAction					m_actionCloseCL;
	private IAction					m_actionReceiveBleData;
	private IAction					m_actionSysData;
	private IAction					m_actionResRoData;
	/**
	 * Actions are split between IAction and IDoAction, and the two types cannot be assigned to
	 * each other, so moving an action between them means changing its declaration too.
	 */
	private IDoAction				m_actionStartNewAccessWithAddress;
	private IDoAction				m_actionReceiveGuidiData;
	private IAction					m_actionStartNewAccessMain;
	private IAction					m_actionGetProduct;
	private IAction					m_actionGetDeviceId;
	private IAction					m_actionGetDeviceSettings;
	private IAction					m_actionResumeAccess;
	private IAction					m_actionCl;
	private IAction					m_actionMakeCommandList;
	private IAction					m_actionStartNewAccessData;
	private IDoAction				m_actionCheckCommandToSend;
	private IAction					m_actionNextGetData;
	private IAction					m_actionProcessLog;
	private IAction					m_actionShareAbortActions;
	private IAction					m_actionScanAbort;
	private IAction					m_actionOpen;
	private IAction                 m_actionSyncOpen;
	private IDoAction				m_actionSendWLCommand;
	private IDoAction				m_actionMakeReadCommand;
	private IAction					m_actionDataCommand;
	private IAction					m_actionScanAndClear;
	private IAction					m_actionConnectedEntry;
	private IAction					m_actionConnectingEntry;
	private IAction					m_actionDisconnectingEntry;
	private IAction					m_actionConnectedExit;
	private IDoAction				m_actionFirstGetData;
	private IAction					m_actionConnectingExit;
	private IAction					m_actionDisconnectedExit;
	private IAction					m_actionTimeout;
	private IDoAction				m_actionStartNewAccessLog;
	private IAction					m_actionRetry;
	private IDoAction               m_actionWriteCharacteristicRequest;
	private IAction					m_actionErrorNotify;
	private IAction					m_actionSetNotification;
	private IDoAction				m_actionSendSysCommand;
	private IAction					m_actionSetTime;
	private IAction					m_actionStreamingStart;
	private IDoAction				m_actionStreaming;
	private IDoAction				m_actionSetNotifySetting;
	private IAction					m_actionCancel;

	// guard
	private IGuard					m_guard;
	private IGuard					m_guardIsConnected;
	private IGuard					m_guardWlComEndF;
	private IGuard					m_guardWlComEndT;
	private IGuard					m_guardWlComEndTFound;
	private IGuard					m_guardTrue;
	private IGuard					m_guardTrueFound;
	private IGuard					m_guardTrueFoundF;
	private IGuard					m_guardA6Found;
	private IGuard					m_guardA6;
	private IGuard					m_guardA9;
	private IGuard					m_guardA7Found;
	private IGuard					m_guardA7OrC8;
	private IGuard					m_guardXXFound;

	// タイムアウト
	private ITimeout				m_timeoutGuidi;
	private ITimeout				m_timeoutCommand;

	// ステートマシン
	private StateMachine			m_stateMachine;
	/**
	 * The four states declared for m_stateMachine. m_connectState is a separate int field, so its
	 * value is not derived from which of these is current.
	 */
	private State					m_stateDisconnected;
	private State					m_stateConnecting;
	private State					m_stateConnected;
	private State					m_stateDisconnecting;
	private IIssueEventResult m_eventResult;
	private long m_nEventTime;
	private ArrayList<String> deviceDetailKeys;
}
