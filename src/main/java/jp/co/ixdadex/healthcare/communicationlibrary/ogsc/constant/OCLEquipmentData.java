package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant;

/**
 * 機器別情報定義
 */
public interface OCLEquipmentData {
    /** 登録済みかどうか 						  */
    public static final int OCLEQUIPMENTDATA_REGISTRED					 					= 0;
    /** 接続許可					 			  */
    public static final int OCLEQUIPMENTDATA_ENABLE_CONNECT					 				= 1;
    /** 個別ID					 				  */
    public static final int OCLEQUIPMENTDATA_CLASSIFICATION_ID								= 2;
    /** 個体識別ID				 				  */
    public static final int OCLEQUIPMENTDATA_IN_CLASSIFICATION_ID								= 3;
    /** 機器タイプ				 				  */
    public static final int OCLEQUIPMENTDATA_TYPE					 						= 4;
    /** BD ADDR					 				  */
    public static final int OCLEQUIPMENTDATA_BLE_MACADDRESS										  	= 5;
    /** UUID					 				  */
    public static final int OCLEQUIPMENTDATA_BLE_UUID								 	= 6;
    /** BLEローカル名					 		  */
    public static final int OCLEQUIPMENTDATA_BLE_LOCALNAME								= 7;
    /** ユーザハッシュ					 			  */
    public static final int OCLEQUIPMENTDATA_USERHASH					 					= 8;
    /** バックグラウンド通信					 		  */
    public static final int OCLEQUIPMENTDATA_BACKGROUND_TRANSFER						 		= 9;
    /** バックグラウンドインターバル時間		 		  */
    public static final int OCLEQUIPMENTDATA_BACKGROUND_TRANSFER_INTERVALTIMER			  		= 10;
    /** 最終通信日時					 		  */
    public static final int OCLEQUIPMENTDATA_LAST_TRANSFER_DATEUTS						 	= 11;
    /** タイムゾーン					 		  */
    public static final int OCLEQUIPMENTDATA_TIMEZONE						 				= 12;
    /** 不正機器フラグ					 		  */
    public static final int OCLEQUIPMENTDATA_ILLEGAL_EQUIPMENT_FLAG						 	= 13;
    /** 強制時刻更新フラグ				 		 		  */
    public static final int OCLEQUIPMENTDATA_FORCE_UPDATE_TIME_FLAG						 	= 15;
    /** データベースシーケンス変更フラグ					 		  */
    public static final int OCLEQUIPMENTDATA_DATABASE_CHANGED_INCREMENT_CHANGE_FLAG			= 27;
    /** ファームウェアリビジョン					 	  */
    public static final int OCLEQUIPMENTDATA_FIRMWARE_REVISION 								= 29;
    /** ソフトウェアリビジョン					 	  */
    public static final int OCLEQUIPMENTDATA_SOFTWARE_REVISION
                                                                    						= 30;

    /** 日付					  */
    public static final int OCLEQUIPMENTDATA_DATE					 			    		= 0x1001;
    /** 測定結果ポインタ		  */
    public static final int OCLEQUIPMENTDATA_MEASURE_RESULT_POINTER							= 0x1002;
    /** 未送信数				  */
    public static final int OCLEQUIPMENTDATA_NUM_OF_NOT_TRANSFERDATA						= 0x1003;
    /** 拡張シリアルID			  */
    public static final int OCLEQUIPMENTDATA_SUB_SERIALID					 				= 0x1004;
    /** 生年					  */
    public static final int OCLEQUIPMENTDATA_BIRTH 					        				= 0x1005;
    /** 性別					  */
    public static final int OCLEQUIPMENTDATA_GENDER					 		        		= 0x1006;
    /** 身長					  */
    public static final int OCLEQUIPMENTDATA_HEIGHT					 		            	= 0x1007;
    /** 体重					  */
    public static final int OCLEQUIPMENTDATA_WEIGHT					 		            	= 0x1008;
    /** 歩幅					  */
    public static final int OCLEQUIPMENTDATA_STRIDE					 		            	= 0x1009;
    /** 毎時測定設定			  */
    public static final int OCLEQUIPMENTDATA_MEASURE_PERHOUR				 				= 0x100A;
    /** 未送信データ記憶設定	  */
    public static final int OCLEQUIPMENTDATA_NOT_SEND_PERHOUR							   	= 0x100B;
    /** 区分測定設定				  */
    public static final int OCLEQUIPMENTDATA_MEASURE_PERSECTION						   		= 0x100C;
    /** 未送信データ区分設定	  */
    public static final int OCLEQUIPMENTDATA_NOT_SEND_PERSECTION					 		= 0x100D;
    /** 更新タイミング設定	  */
    public static final int OCLEQUIPMENTDATA_UPDATE_TIME					 				= 0x100E;
    /** 機器使用応答			  */
    public static final int OCLEQUIPMENTDATA_EQUIPMENT_USAGE					 			= 0x100F;
    /** データベースシーケンス変更 */
    public static final int OCLEQUIPMENTDATA_DATABASE_CHANGED_INCREMENT			 			= 0x1013;
    /** 未送信データシーケンス	   */
    public static final int OCLEQUIPMENTDATA_WL_SEQUENCE_NUMBER1					 		= 0x1011;
    /** 機器電池残量				 */
    public static final int OCLEQUIPMENTDATA_REMAINING_BATTERY				 				= 0x1021;
    /** 圧力単位					 */
    public static final int OCLEQUIPMENTDATA_PRESSURE_UNIT		                            = 0x10000001;
    /** ユーザTruRead設定		     */
    public static final int OCLEQUIPMENTDATA_TRUREAD_ONOFF					 				= 0x10000002;
    /** ユーザTruReadインターバル時間 */
    public static final int OCLEQUIPMENTDATA_TRUREAD_INTERVALTIME							= 0x10000003;
    /** BLEペアリングデータ        */
    public static final int OCLEQUIPMENTDATA_BLEPAIRING_DATA								= 0x10000005;
    /** BLE接続設定				 */
    public static final int OCLEQUIPMENTDATA_BLECONNECTION_SETTING					 		= 0x10000004;

    /** 保存データ総数：ＯＣＬデータ上での設定名称 */
    public static final int OCLEQUIPMENTDATA_OSTOREDDATA_TOTALNUMBER						= 0x21808002;
    /** 未送信シーケンス番号：ＯＣＬデータ上での設定名称 */
    public static final int OCLEQUIPMENTDATA_SEQUENCENUMBER									= 0x21808001;

    /** 体脂肪計 基本測定項目単位のOCL設定用パラメータID */
    public static final int OCLEQUIPMENTDATA_BODYFATMETER_MEASUREUNIT        	  	= 0x10001001;
    /** 体脂肪計 測定部位のOCL設定用パラメータID */
    public static final int OCLEQUIPMENTDATA_BODYFATMETER_MEASUREAREA        	  	= 0x10001002;
    /** 体脂肪計 体脂肪率の表示設定のOCL用パラメータID  */
    public static final int OCLEQUIPMENTDATA_BODYFATMETER_DISPLAYORDER_BODYFATPER  	= 0x10001009;
    /** 体脂肪計 内臓脂肪の表示設定のOCL用パラメータID   */
    public static final int OCLEQUIPMENTDATA_BODYFATMETER_DISPLAYORDER_VISCERALFAT  = 0x1000100A;
    /** 体脂肪計 骨格筋の表示設定のOCL用パラメータID      	*/
    public static final int OCLEQUIPMENTDATA_BODYFATMETER_DISPLAYORDER_SKELETALMUSCLE 			= 0x1000100B;
    /** 体脂肪計 基礎代謝の表示設定のOCL用パラメータID  		*/
    public static final int OCLEQUIPMENTDATA_BODYFATMETER_DISPLAYORDER_BASALMETABOLISM 		= 0x1000100C;
    /** 体脂肪計 BMIの表示設定のOCL用パラメータID        	*/
    public static final int OCLEQUIPMENTDATA_BODYFATMETER_DISPLAYORDER_BMI        				= 0x1000100D;
    /** 体脂肪計 体内年齢の表示設定のOCL用パラメータID        	*/
    public static final int OCLEQUIPMENTDATA_BODYFATMETER_DISPLAYORDER_BODYAGE   				= 0x1000100E;
    /** 体脂肪計 シークレット設定のOCL用パラメータID        			*/
    public static final int OCLEQUIPMENTDATA_BODYFATMETER_SECRET 								= 0x1000100F;

    /** 体脂肪計 体脂肪率の表示設定のOCL用パラメータID                    */
    public static final int OCLEQUIPMENTDATA_CONFBODYFATMETER_DISPLAYORDER_BODYFATPER 			= 0x10001003;
    /** 体脂肪計 内臓脂肪の表示設定のOCL用パラメータID                     */
    public static final int OCLEQUIPMENTDATA_CONFBODYFATMETER_DISPLAYORDER_VISCERALFAT 			= 0x10001004;
    /** 体脂肪計 骨格筋の表示設定のOCL用パラメータID                    		*/
    public static final int OCLEQUIPMENTDATA_CONFBODYFATMETER_DISPLAYORDER_SKELETALMUSCLE 		= 0x10001005;
    /** 体脂肪計 基礎代謝の表示設定のOCL用パラメータID             			*/
    public static final int OCLEQUIPMENTDATA_CONFBODYFATMETER_DISPLAYORDER_BASALMETABOLISM 	= 0x10001006;
    /** 体脂肪計 BMIの表示設定のOCL用パラメータID   							*/
    public static final int OCLEQUIPMENTDATA_CONFBODYFATMETER_DISPLAYORDER_BMI 					= 0x10001007;
    /** 体脂肪計 体内年齢の表示設定のOCL用パラメータID   						*/
    public static final int OCLEQUIPMENTDATA_CONFBODYFATMETER_DISPLAYORDER_BODYAGE 				= 0x10001008;

    /** 歩数計 時刻表示				             */
    public static final int OCLEQUIPMENTDATA_PEDOMETER_DISPLAY_TIME							= 0x10002001;
	/** 歩数計 歩行カロリー表示                           */
    public static final int OCLEQUIPMENTDATA_PEDOMETER_DISPLAY_WALKINGCALORIES				= 0x10002003;
	/** 歩数計 歩幅表示                           */
    public static final int OCLEQUIPMENTDATA_PEDOMETER_DISPLAY_STRIDE						= 0x10002002;
	/** 歩数計 距離表示                           */
    public static final int OCLEQUIPMENTDATA_PEDOMETER_DISPLAY_DISTANCE						= 0x10002004;
	/** 歩数計 BLE ON/OFF表示                           */
    public static final int OCLEQUIPMENTDATA_PEDOMETER_DISPLAY_BLEONOFF						= 0x10002005;
    /** 歩数計 身長単位切替				           */
    public static final int OCLEQUIPMENTDATA_PEDOMETER_UNITSWITCH_HEIGHT					= 0x10002007;
	/** 歩数計 体重単位切替                           */
    public static final int OCLEQUIPMENTDATA_PEDOMETER_UNITSWITCH_WEIGHT					= 0x10002006;
	/** 歩数計 距離単位切替 		                           */
    public static final int OCLEQUIPMENTDATA_PEDOMETER_UNITSWITCH_DISTANCE					= 0x10002008;
	/** 歩数計 時刻単位切替 		                           */
    public static final int OCLEQUIPMENTDATA_PEDOMETER_UNITSWITCH_TIME						= 0x10002009;
	/** 歩数計 工場出荷設定データ   */
    public static final int OCLEQUIPMENTDATA_PEDOMETER_DATA_FACTORYSETTINGS					= 0x1000200A;
	/** 歩数計 ソフトウェアバージョン  */
    public static final int OCLEQUIPMENTDATA_PEDOMETER_DATA_SOFTWAREVERSION					= 0x1000200B;
	/** 歩数計 内部情報           */
    public static final int OCLEQUIPMENTDATA_PEDOMETER_INTERNALINFO							= 0x1000200C;
	/** 歩数計 設定状態           */
    public static final int OCLEQUIPMENTDATA_PEDOMETER_CONFIGSTATUS							= 0x1000200F;
	/** 歩数計 電池残量              */
    public static final int OCLEQUIPMENTDATA_PEDOMETER_BATTERY								= 0x1000200D;
    /**
     *
     * ユーザー区分.
     */
    enum EquipmentDataUser{
        /** コモン. */
        COMMON,
        /** ユーザー1. */
        ID1,
        /** ユーザー2. */
        ID2,
        /** ユーザー3. */
        ID3,
        /** ユーザー4. */
        ID4,
    };

    /**
     * 
     * 機器使用区分.
     */
    static class EquipmentUsage{
        /** 	0:未設定 */
        public static final int UNKNOWN = 0;
        /** 	1:登録あり未使用 */
        public static final int UNUSED = 1;
        /** 	2:使用データあり */
        public static final int USED = 2;
    }
}
