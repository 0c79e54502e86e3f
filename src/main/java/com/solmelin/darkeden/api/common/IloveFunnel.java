/*
 * Sends funnel-tracking events for game milestones through an Ilovegame object. Each milestone
 * type maps to a readable event name and a short code, and both go out one after the other. A
 * level milestone builds its name from the level number and looks its code up in IloveFunnelCode.
 * GetInstance must run before any static sender, and initFunnelClass must supply the API, or
 * events are dropped.
 */
package com.solmelin.darkeden.api.common;

import com.solmelin.api.Ilovegame;

public class IloveFunnel {
	/**
	 * Created lazily by GetInstance; the static send helpers dereference it directly and depend on
	 * it already existing.
	 */
	private static IloveFunnel _instance;

	public static IloveFunnel GetInstance() {
		if (_instance == null) {
			_instance = new IloveFunnel();
		}
		return _instance;
	}

	/**
	 * Static, so every caller shares one API reference; a null value silences all tracking.
	 */
	private static Ilovegame iloveapi;
	
	public void initFunnelClass(Ilovegame api){
		iloveapi = api;
	}

	//타입구분
	public static int FUNNEL_TRACKING_TYPE_SPLASH = 1001;	//스플래쉬화면완료
	/**
	 * The type ids 1001 to 1008 are only compared in sendTracking; they are never sent themselves.
	 */
	public static int FUNNEL_TRACKING_TYPE_RESOURCEDOWNLOAD = 1002;	//리소스다운로드 화면 다운로드완료
	public static int FUNNEL_TRACKING_TYPE_TOUCHSTART = 1003;	//게임시작
	public static int FUNNEL_TRACKING_TYPE_CREATECHARACTER = 1004;	//캐릭터생성
	public static int FUNNEL_TRACKING_TYPE_TUTORIALSTART = 1005;	//튜토리얼시작
	public static int FUNNEL_TRACKING_TYPE_PADTUTORIALCOMPLETE = 1006;	//빙의기 조종 설명 완료
	public static int FUNNEL_TRACKING_TYPE_LEVEL = 1007;	//레벨달성
	public static int FUNNEL_TRACKING_TYPE_LOGIN_COMPLETE = 1008;	// 로그인 성공


	/**
	 * The fixed-step helpers pass level 0, which sendTracking ignores for every type except LEVEL.
	 */
	public static void sendTrackingSplash(){
		_instance.sendTracking(FUNNEL_TRACKING_TYPE_SPLASH, 0);
	}
	
	public static void sendTrackingResourceDownload(){
		_instance.sendTracking(FUNNEL_TRACKING_TYPE_RESOURCEDOWNLOAD, 0);
	}
	
	public static void sendTrackingTouchStart(){
		_instance.sendTracking(FUNNEL_TRACKING_TYPE_TOUCHSTART, 0);
	}
	
	public static void sendTrackingCharacterCreate(){
		_instance.sendTracking(FUNNEL_TRACKING_TYPE_CREATECHARACTER, 0);
	}
	
	public static void sendTrackingTutorialStart(){
		_instance.sendTracking(FUNNEL_TRACKING_TYPE_TUTORIALSTART, 0);
	}
	
	public static void sendTrackingPadTutorialEnd(){
		_instance.sendTracking(FUNNEL_TRACKING_TYPE_PADTUTORIALCOMPLETE, 0);
	}
	
	/**
	 * Only levels above 1 produce events, and only 2 to 50 have codes.
	 */
	public static void sendTrackingLevel(int level){
		_instance.sendTracking(FUNNEL_TRACKING_TYPE_LEVEL, level);
	}
	
	/**
	 * Types that match no branch send nothing.
	 */
	public void sendTracking(int type, int level){
		// Without initFunnelClass every call returns here silently.
		if(iloveapi == null) return;

		// Each branch sends the name first and then the code, as two separate sendTracking calls.
		if(type == FUNNEL_TRACKING_TYPE_SPLASH){
			iloveapi.sendTracking(IloveFunnelCode.FUNNEL_TRACKING_NAME_SPLASH);
			iloveapi.sendTracking(IloveFunnelCode.FUNNEL_TRACKING_CODE_SPLASH);
		}else if(type == FUNNEL_TRACKING_TYPE_RESOURCEDOWNLOAD){
			iloveapi.sendTracking(IloveFunnelCode.FUNNEL_TRACKING_NAME_RESOURCEDOWNLOAD);
			iloveapi.sendTracking(IloveFunnelCode.FUNNEL_TRACKING_CODE_RESOURCEDOWNLOAD);
		}else if(type == FUNNEL_TRACKING_TYPE_TOUCHSTART){
			iloveapi.sendTracking(IloveFunnelCode.FUNNEL_TRACKING_NAME_TOUCHSTART);
			iloveapi.sendTracking(IloveFunnelCode.FUNNEL_TRACKING_CODE_TOUCHSTART);
		}else if(type == FUNNEL_TRACKING_TYPE_CREATECHARACTER){
			iloveapi.sendTracking(IloveFunnelCode.FUNNEL_TRACKING_NAME_CREATECHARACTER);
			iloveapi.sendTracking(IloveFunnelCode.FUNNEL_TRACKING_CODE_CREATECHARACTER);
		}else if(type == FUNNEL_TRACKING_TYPE_TUTORIALSTART){
			iloveapi.sendTracking(IloveFunnelCode.FUNNEL_TRACKING_NAME_TUTORIALSTART);
			iloveapi.sendTracking(IloveFunnelCode.FUNNEL_TRACKING_CODE_TUTORIALSTART);
		}else if(type == FUNNEL_TRACKING_TYPE_PADTUTORIALCOMPLETE){
			iloveapi.sendTracking(IloveFunnelCode.FUNNEL_TRACKING_NAME_PADTUTORIALCOMPLETE);
			iloveapi.sendTracking(IloveFunnelCode.FUNNEL_TRACKING_CODE_PADTUTORIALCOMPLETE);
		}else if(type == FUNNEL_TRACKING_TYPE_LEVEL){
			// Level 1 and below are skipped, so the first level event is for level 2.
			if(level > 1){
				// Pads to two digits: level 7 becomes "LEVEL_07" and level 12 becomes "LEVEL_12";
				// level 100 gives "LEVEL_100".
				iloveapi.sendTracking(IloveFunnelCode.FUNNEL_TRACKING_NAME_LEVEL + (level < 10 ? "0" : "") + level);
				// For levels above 50 the code lookup yields an empty string, which is still
				// passed on.
				iloveapi.sendTracking(GetLevelCode(level));
			}
		}else if(type == FUNNEL_TRACKING_TYPE_LOGIN_COMPLETE){
			iloveapi.sendTracking(IloveFunnelCode.FUNNEL_TRACKING_NAME_LOGIN_COMPLETE);
			iloveapi.sendTracking(IloveFunnelCode.FUNNEL_TRACKING_CODE_LOGIN_COMPLETE);
		}
	}

	/**
	 * Maps levels 2 to 50 one-to-one onto IloveFunnelCode constants; for example, 10 gives
	 * FUNNEL_TRACKING_CODE_LEVEL10.
	 */
	public String GetLevelCode(int level){
		String returnCode = "";

		// Levels with no case, such as 1 or 51, fall through and leave returnCode empty.
		switch (level) {
			case 2:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL02;
				break;
			case 3:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL03;
				break;
			case 4:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL04;
				break;
			case 5:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL05;
				break;
			case 6:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL06;
				break;
			case 7:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL07;
				break;
			case 8:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL08;
				break;
			case 9:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL09;
				break;
			case 10:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL10;
				break;
			case 11:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL11;
				break;
			case 12:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL12;
				break;
			case 13:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL13;
				break;
			case 14:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL14;
				break;
			case 15:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL15;
				break;
			case 16:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL16;
				break;
			case 17:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL17;
				break;
			case 18:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL18;
				break;
			case 19:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL19;
				break;
			case 20:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL20;
				break;
			case 21:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL21;
				break;
			case 22:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL22;
				break;
			case 23:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL23;
				break;
			case 24:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL24;
				break;
			case 25:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL25;
				break;
			case 26:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL26;
				break;
			case 27:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL27;
				break;
			case 28:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL28;
				break;
			case 29:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL29;
				break;
			case 30:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL30;
				break;
			case 31:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL31;
				break;
			case 32:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL32;
				break;
			case 33:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL33;
				break;
			case 34:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL34;
				break;
			case 35:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL35;
				break;
			case 36:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL36;
				break;
			case 37:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL37;
				break;
			case 38:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL38;
				break;
			case 39:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL39;
				break;
			case 40:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL40;
				break;
			case 41:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL41;
				break;
			case 42:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL42;
				break;
			case 43:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL43;
				break;
			case 44:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL44;
				break;
			case 45:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL45;
				break;
			case 46:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL46;
				break;
			case 47:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL47;
				break;
			case 48:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL48;
				break;
			case 49:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL49;
				break;
			case 50:
				returnCode = IloveFunnelCode.FUNNEL_TRACKING_CODE_LEVEL50;
				break;
		}

		// Never null: either a code constant or the empty default.
		return returnCode;
	}
}
