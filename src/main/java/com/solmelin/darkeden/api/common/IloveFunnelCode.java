package com.solmelin.darkeden.api.common;

/**
 * Two parallel tables, one readable name and one code per funnel event. IloveFunnel sends both for
 * each event.
 */
public class IloveFunnelCode {
    //퍼널

    //문자열
    public static String FUNNEL_TRACKING_NAME_SPLASH = "Complete_SplashScreen";	//스플래쉬화면완료
    /**
     * Names are sent verbatim. Any change in spelling or case becomes a different event name.
     */
    public static String FUNNEL_TRACKING_NAME_RESOURCEDOWNLOAD = "Complete_Downloading_Resources";	//리소스다운로드 화면 다운로드완료
    public static String FUNNEL_TRACKING_NAME_TOUCHSTART = "Touch_start";	//게임시작
    /**
     * Keep this spelling as is, since it is the name actually sent.
     */
    public static String FUNNEL_TRACKING_NAME_CREATECHARACTER = "Creat_character";	//캐릭터생성
    public static String FUNNEL_TRACKING_NAME_TUTORIALSTART = "Tutorial_Start";	//튜토리얼시작
    public static String FUNNEL_TRACKING_NAME_PADTUTORIALCOMPLETE = "Pad_Tutorial_End";	//빙의기 조종 설명 완료
    /**
     * A prefix only. IloveFunnel appends a level of at least two digits, such as "LEVEL_05".
     */
    public static String FUNNEL_TRACKING_NAME_LEVEL = "LEVEL_";	//레벨달성
    public static String FUNNEL_TRACKING_NAME_LOGIN_COMPLETE = "login_complete";	//로그인 성공


    //코드
    public static String FUNNEL_TRACKING_CODE_SPLASH = "sm6kwz";	//스플래쉬화면완료
    /**
     * Codes are opaque, and each must stay paired with the name sent alongside it.
     */
    public static String FUNNEL_TRACKING_CODE_RESOURCEDOWNLOAD = "828zhr";	//리소스다운로드 화면 다운로드완료
    public static String FUNNEL_TRACKING_CODE_TOUCHSTART = "u5tpdh";	//게임시작
    public static String FUNNEL_TRACKING_CODE_CREATECHARACTER = "ylh6t4";	//캐릭터생성
    public static String FUNNEL_TRACKING_CODE_TUTORIALSTART = "r8yloc";	//튜토리얼시작
    public static String FUNNEL_TRACKING_CODE_PADTUTORIALCOMPLETE = "31ggts";	//빙의기 조종 설명 완료
    /**
     * Codes start at level 2 because level 1 is never reported. GetLevelCode refers to each one by
     * number.
     */
    public static String FUNNEL_TRACKING_CODE_LEVEL02 = "xdiq4c";	//레벨달성 (레벨 2)
    public static String FUNNEL_TRACKING_CODE_LEVEL03 = "92gpu9";	//레벨달성 (레벨 3)
    public static String FUNNEL_TRACKING_CODE_LEVEL04 = "rc0o9e";	//레벨달성 (레벨 4)
    public static String FUNNEL_TRACKING_CODE_LEVEL05 = "cg5gj0";	//레벨달성 (레벨 5)
    public static String FUNNEL_TRACKING_CODE_LEVEL06 = "6ppqdo";	//레벨달성 (레벨 6)
    public static String FUNNEL_TRACKING_CODE_LEVEL07 = "f4wpjk";	//레벨달성 (레벨 7)
    public static String FUNNEL_TRACKING_CODE_LEVEL08 = "6g7n58";	//레벨달성 (레벨 8)
    public static String FUNNEL_TRACKING_CODE_LEVEL09 = "ndhgr4";	//레벨달성 (레벨 9)
    public static String FUNNEL_TRACKING_CODE_LEVEL10 = "p8qc0r";	//레벨달성 (레벨 10)
    public static String FUNNEL_TRACKING_CODE_LEVEL11 = "wzsdlf";	//레벨달성 (레벨 11)
    public static String FUNNEL_TRACKING_CODE_LEVEL12 = "9kdezv";	//레벨달성 (레벨 12)
    public static String FUNNEL_TRACKING_CODE_LEVEL13 = "wo3fwk";	//레벨달성 (레벨 13)
    public static String FUNNEL_TRACKING_CODE_LEVEL14 = "36vyz1";	//레벨달성 (레벨 14)
    public static String FUNNEL_TRACKING_CODE_LEVEL15 = "g5fmf2";	//레벨달성 (레벨 15)
    public static String FUNNEL_TRACKING_CODE_LEVEL16 = "r028bm";	//레벨달성 (레벨 16)
    public static String FUNNEL_TRACKING_CODE_LEVEL17 = "2sr5xh";	//레벨달성 (레벨 17)
    public static String FUNNEL_TRACKING_CODE_LEVEL18 = "phbf6b";	//레벨달성 (레벨 18)
    public static String FUNNEL_TRACKING_CODE_LEVEL19 = "c53w58";	//레벨달성 (레벨 19)
    public static String FUNNEL_TRACKING_CODE_LEVEL20 = "lxy7ax";	//레벨달성 (레벨 20)
    public static String FUNNEL_TRACKING_CODE_LEVEL21 = "4g1i45";	//레벨달성 (레벨 21)
    public static String FUNNEL_TRACKING_CODE_LEVEL22 = "4e8wxq";	//레벨달성 (레벨 22)
    public static String FUNNEL_TRACKING_CODE_LEVEL23 = "4je22i";	//레벨달성 (레벨 23)
    public static String FUNNEL_TRACKING_CODE_LEVEL24 = "2qim5r";	//레벨달성 (레벨 24)
    public static String FUNNEL_TRACKING_CODE_LEVEL25 = "t8oy40";	//레벨달성 (레벨 25)
    public static String FUNNEL_TRACKING_CODE_LEVEL26 = "q563ew";	//레벨달성 (레벨 26)
    public static String FUNNEL_TRACKING_CODE_LEVEL27 = "rz65iq";	//레벨달성 (레벨 27)
    public static String FUNNEL_TRACKING_CODE_LEVEL28 = "d1fpg9";	//레벨달성 (레벨 28)
    public static String FUNNEL_TRACKING_CODE_LEVEL29 = "7o5twx";	//레벨달성 (레벨 29)
    public static String FUNNEL_TRACKING_CODE_LEVEL30 = "qca3l7";	//레벨달성 (레벨 30)
    public static String FUNNEL_TRACKING_CODE_LEVEL31 = "895pbt";	//레벨달성 (레벨 31)
    public static String FUNNEL_TRACKING_CODE_LEVEL32 = "1fybs2";	//레벨달성 (레벨 32)
    public static String FUNNEL_TRACKING_CODE_LEVEL33 = "pwk4r1";	//레벨달성 (레벨 33)
    public static String FUNNEL_TRACKING_CODE_LEVEL34 = "uyddi9";	//레벨달성 (레벨 34)
    public static String FUNNEL_TRACKING_CODE_LEVEL35 = "6v34fc";	//레벨달성 (레벨 35)
    public static String FUNNEL_TRACKING_CODE_LEVEL36 = "jmbdnj";	//레벨달성 (레벨 36)
    public static String FUNNEL_TRACKING_CODE_LEVEL37 = "6pz8zt";	//레벨달성 (레벨 37)
    public static String FUNNEL_TRACKING_CODE_LEVEL38 = "7878d1";	//레벨달성 (레벨 38)
    public static String FUNNEL_TRACKING_CODE_LEVEL39 = "s5pmwc";	//레벨달성 (레벨 39)
    public static String FUNNEL_TRACKING_CODE_LEVEL40 = "31vydb";	//레벨달성 (레벨 40)
    public static String FUNNEL_TRACKING_CODE_LEVEL41 = "cup5qs";	//레벨달성 (레벨 41)
    public static String FUNNEL_TRACKING_CODE_LEVEL42 = "9xwid0";	//레벨달성 (레벨 42)
    public static String FUNNEL_TRACKING_CODE_LEVEL43 = "iljn4f";	//레벨달성 (레벨 43)
    public static String FUNNEL_TRACKING_CODE_LEVEL44 = "ta8prq";	//레벨달성 (레벨 44)
    public static String FUNNEL_TRACKING_CODE_LEVEL45 = "oyhcnw";	//레벨달성 (레벨 45)
    public static String FUNNEL_TRACKING_CODE_LEVEL46 = "jyjrqa";	//레벨달성 (레벨 46)
    public static String FUNNEL_TRACKING_CODE_LEVEL47 = "uifxb0";	//레벨달성 (레벨 47)
    public static String FUNNEL_TRACKING_CODE_LEVEL48 = "f7jqqs";	//레벨달성 (레벨 48)
    public static String FUNNEL_TRACKING_CODE_LEVEL49 = "v7h9mg";	//레벨달성 (레벨 49)
    public static String FUNNEL_TRACKING_CODE_LEVEL50 = "pwlcgx";	//레벨달성 (레벨 50)
    /**
     * Sent only for type 1008. These fields are public and not final, so reassigning one changes
     * what is sent.
     */
    public static String FUNNEL_TRACKING_CODE_LOGIN_COMPLETE = "t6b14p";	//로그인성공
}
