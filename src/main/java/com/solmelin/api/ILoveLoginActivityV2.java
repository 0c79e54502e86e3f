/*
 * Builds a terms-and-privacy consent screen entirely in code and starts login once the user has
 * agreed. makeView sizes the layout from the real screen size and orientation, then calls
 * makeAgreeList once per consent row. The agreed state of each row lives as a Boolean tag on that
 * row's right-hand view in rightAgreeListLayout; changeAgreeState keeps the tag and the row's
 * colours in step. Tapping a toggle, the agree-all button or the start button can lead to doStart,
 * which asks for the phone-state permission and then runs setPush and resgisterWithLogin. The
 * isRunStart flag makes sure at most one start is ever triggered.
 */
package com.solmelin.api;

import android.Manifest;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solmelin.ilovegamesdk.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Lays out its views without layout XML, so every size, colour and text below is set in this
 * class.
 */
public class ILoveLoginActivityV2 extends ILoveLoginBaseActivity {

    /**
     * Preference file name used with KEY_DISABLE_PUSHNIGHT in setPush; both are public, so other
     * code can read the same stored flag.
     */
    public static final String ILOVELOGINV2            = "iloveloginv2";
    public static final String KEY_DISABLE_PUSHNIGHT   = "pushnightdisable";

    /**
     * Static, so one value is shared by every instance; makeView sets it, and makeAgreeList reads
     * it to pick text sizes. An orientation that is neither landscape nor portrait leaves the
     * previous value in place, which starts as true.
     */
    public static boolean isLandscape = true;                                                 //가로형태여부

    /**
     * Row indexes into rightAgreeListLayout, also used as the detail button's view id so its click
     * handler can map a tap back to the terms or the privacy page; each must stay below LIST_MAX.
     */
    private final int LIST_AGREE = 0;
    private final int LIST_PRIVACY = 1;
    /**
     * Size of rightAgreeListLayout and bound of the loops that check or set every row.
     */
    private final int LIST_MAX = 2;                                                          //리스트 개수

    /**
     * Layout sizes in units that are passed through getConvertDensity before use as view sizes;
     * the TEXT_ values go straight to setTextSize.
     */
    private final int TITLE_HEIGHT = 30;                                                         //타이틀 높이
    private final int OUTER_GAP = 10;                                                           //외부 여백
    private final int INNER_GAP = 2;                                                            //내부 여백
    private final int LIST_HEIGHT = 55;                                                         //리스트 높이

    private final int TEXT_BIG = 20;                                                            //큰 글씨
    private final int TEXT_NORMAL = 16;                                                         //중간 글씨
    private final int TEXT_SMALL = 12;                                                           //작은 글씨

    /**
     * Right-hand toggle area of each row, indexed by LIST_AGREE and LIST_PRIVACY; each element's
     * tag is its Boolean agreed state. makeView creates the array, so the click handlers that read
     * it only work after makeView has run.
     */
    private RelativeLayout[] rightAgreeListLayout;

    /**
     * Set just before every doStart call and never cleared in this class, so after the first start
     * every later tap on a toggle or button does nothing.
     */
    private boolean isRunStart     = false;    //시작하기 중복 클릭 방지


    /**
     * Left empty so the base class's localization step makes no changes for this screen.
     */
    @Override
    protected void customizeLocalization(){
        //로컬라이제이션 override 사용안함
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(false, false, savedInstanceState);
    }


    /**
     * Returns the root view: a RelativeLayout centred in its parent that holds a vertical column
     * of title, scrollable consent rows, a spacer and a row of two buttons.
     */
    @Override
    protected View makeView(){
        //디바이스 방향에 따라 화면 ui 다름
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
            Ilovegame.logDebug("ORIENTATION_LANDSCAPE");
        }
        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandscape = false;
            Ilovegame.logDebug("ORIENTATION_PORTRAIT");
        }
        Ilovegame.logDebug("ORIENTATION (isLandscape): " + isLandscape);

        Point screenSize;
        int nScreenHeight;
        int nWidth;
        int nLayoutWidth = 0;
        // getScreenRealSize gives the full screen size; if it throws, the fixed Point is used so
        // the width and height maths below still has numbers.
        try {
            screenSize = ILoveCommonUtil.getScreenRealSize(this);
        }
        catch (Exception e){
            e.printStackTrace();
            // Fallback size in pixels, like the real size, when that cannot be read.
            screenSize = new Point(1280, 720);        //해상도를 구하지 못하면 기본 사이즈로 세팅
        }
        nScreenHeight   = screenSize.y;
        // For example, a 1920 wide screen gives 1536; a 720 wide screen gives 576, which the check
        // below replaces with the full 720.
        nWidth = (int)(screenSize.x * 0.8);                                  //전체 화면 너비의 80%로 설정

        //너무 작은 너비가 나올경우 전체 디바이스 너비로 설정
        if(nWidth <= 640){
            Ilovegame.logDebug("set min width");
            nWidth = screenSize.x;
        }
        Ilovegame.logDebug("set width = " + nWidth);
        nLayoutWidth = nWidth;

        RelativeLayout.LayoutParams mozaikRelative_LayoutParams = new RelativeLayout.LayoutParams(nLayoutWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        mozaikRelative_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // The root is as wide as nLayoutWidth and wraps its content in height, so the whole dialog
        // sits centred on the screen.
        RelativeLayout relativelayout = new RelativeLayout(this.getApplicationContext());
        relativelayout.setLayoutParams(mozaikRelative_LayoutParams);

        LinearLayout.LayoutParams mozaikLinear_LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout linearlayout = new LinearLayout(this.getApplicationContext());
        linearlayout.setLayoutParams(mozaikLinear_LayoutParams);
        linearlayout.setOrientation(LinearLayout.VERTICAL);
        linearlayout.setGravity(Gravity.CENTER);

        relativelayout.addView(linearlayout);

        //세로형태인지 가로형태인지에 따라서 ui 변화
        if(isLandscape){

            //유의사항
            LinearLayout.LayoutParams mozaikCaution_LinearParams  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getConvertDensity(TITLE_HEIGHT));
            // Landscape gives the title TITLE_HEIGHT of height and TEXT_BIG text.
            mozaikCaution_LinearParams.setMargins(0, 0, 0, getConvertDensity(OUTER_GAP));
            TextView gameCaution_text = new TextView(this.getApplicationContext());
            gameCaution_text.setLayoutParams(mozaikCaution_LinearParams);
            gameCaution_text.setText(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_login2_title));
            gameCaution_text.setTextColor(Color.parseColor("#f74c00"));
            gameCaution_text.setGravity(Gravity.CENTER);
            gameCaution_text.setTextSize(TEXT_BIG);
            linearlayout.addView(gameCaution_text);
        }
        else{
            //유의사항
            LinearLayout.LayoutParams mozaikCaution_LinearParams  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getConvertDensity(60));
            // Portrait gives the title 60 units of height and the smaller TEXT_NORMAL size, unlike
            // the landscape branch.
            mozaikCaution_LinearParams.setMargins(0, 0, 0, getConvertDensity(OUTER_GAP));
            TextView gameCaution_text = new TextView(this.getApplicationContext());
            gameCaution_text.setLayoutParams(mozaikCaution_LinearParams);
            gameCaution_text.setText(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_login2_title));
            gameCaution_text.setTextColor(Color.parseColor("#f74c00"));
            gameCaution_text.setGravity(Gravity.CENTER);
            gameCaution_text.setTextSize(TEXT_NORMAL);
            linearlayout.addView(gameCaution_text);
        }

        LinearLayout.LayoutParams mozaikLinear2_LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        final LinearLayout linear2 = new LinearLayout(this.getApplicationContext());
        linear2.setLayoutParams(mozaikLinear2_LayoutParams);
        linear2.setOrientation(LinearLayout.VERTICAL);

        // The two consent rows go in this ScrollView so they stay reachable when the screen is too
        // short to show them in full.
        final ScrollView scrollview = new ScrollView(this.getApplicationContext());
        scrollview.addView(linear2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Fixed height is title, two outer gaps and the button row. For example, if
        // getConvertDensity scaled by 3, nMargin is 315 and the rows need 336; a 600 px tall
        // screen leaves 285, which is less than 336, so the scroll view is fixed at 285 and
        // scrolls; a taller screen keeps WRAP_CONTENT.
        int nMargin = (getConvertDensity(TITLE_HEIGHT + OUTER_GAP + OUTER_GAP + LIST_HEIGHT));         //화면안에 고정 ui 높이 계산
        int nScrollHeight = LinearLayout.LayoutParams.WRAP_CONTENT;                                                         //Scrollview 높이
        if(nScreenHeight-nMargin < getConvertDensity(LIST_HEIGHT*2 + INNER_GAP)){         //남는 높이가 가변ui 전체 높이보다 작을때
            nScrollHeight = nScreenHeight-nMargin;                                                                          //화면 높이 - 고정 높이(높이 scrollview)
        }

        // nScrollHeight is either WRAP_CONTENT or the leftover height worked out above.
        linearlayout.addView(scrollview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, nScrollHeight));

        int nLeftWidth = 0;         //좌측 설명 너비
        int nRightWidth = 0;        //우측 동의 버튼 너비
        // Gap between each row's left text area and its right toggle area; makeAgreeList also uses
        // it as the width of a spacer view.
        int nInnerGap = getConvertDensity(5);       //좌측 우측 사이 여백

        //너비 설정(동의버튼 설명버튼)
        nRightWidth = (int)((nWidth-nInnerGap) * 0.32);         //동의버튼 32%

        Ilovegame.logDebug("set rightbackwidth = " + nRightWidth);  //동의 버튼 너비 로그

        // For example, if nWidth is 1536 and nInnerGap is 15, the right side gets (1521 * 0.32) =
        // 486 and the left side 1035; only widths whose 32% share passes 650 are cut back.
        if(nRightWidth > 650){                                  //우측 너비 최대 650으로 제한
            nRightWidth = 650;
        }
        // Left gets whatever the right side and the gap leave, so the three parts add up to
        // nWidth.
        nLeftWidth = (nWidth-nInnerGap) - nRightWidth;          //좌측 너비 계산

        // Must be created before makeAgreeList runs, since each call stores its row's toggle area
        // into this array.
        rightAgreeListLayout = new RelativeLayout[LIST_MAX];

        //동의 리스트 버튼
        makeAgreeList(LIST_AGREE, nLeftWidth, nRightWidth, nInnerGap, ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_login2_agreement), true, linear2, nLayoutWidth);
        // Rows appear in the order they are added, so the terms row comes first; a thin spacer
        // follows each row.
        linear2.addView(new View(this.getApplicationContext()), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getConvertDensity(INNER_GAP)));
        //개인정보처리 리스트 버튼
        makeAgreeList(LIST_PRIVACY, nLeftWidth, nRightWidth, nInnerGap, ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_login2_privacy), true, linear2, nLayoutWidth);
        linear2.addView(new View(this.getApplicationContext()), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getConvertDensity(INNER_GAP)));

        //고정크기 ui 부분
        linearlayout.addView(new View(this.getApplicationContext()), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getConvertDensity(OUTER_GAP)));
        // Horizontal row that holds the two start buttons below the scroll area.
        LinearLayout.LayoutParams mozaikLinear3_LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout linear3 = new LinearLayout(this.getApplicationContext());
        linear3.setLayoutParams(mozaikLinear3_LayoutParams);
        linear3.setOrientation(LinearLayout.HORIZONTAL);

        linearlayout.addView(linear3);

        //시작하기 버튼
        Button startWithLoginButton = new Button(this.getApplicationContext());
        // Agree-all button: on tap it marks both rows as agreed on screen and starts at once,
        // without checking the current toggles.
        startWithLoginButton.setBackgroundColor(Color.parseColor("#f74c00"));
        startWithLoginButton.setText(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_login2_agreeall));
        startWithLoginButton.setTextColor(Color.WHITE);
        startWithLoginButton.setTextSize(TEXT_BIG);
        startWithLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked first so a second tap can neither recolour the rows nor start twice.
                if(isRunStart) return;      //중복 클릭 방지
                // Recolours both rows and sets their tags to true before doStart, so the screen
                // shows full agreement while the start runs.
                setAllAgreeButton(true);
                isRunStart = true;
                doStart();
            }
        });
        // Width 0 with weight 1 on both buttons splits the row's width equally between them.
        linear3.addView(startWithLoginButton, new LinearLayout.LayoutParams(0, getConvertDensity(LIST_HEIGHT), 1));

        Button startButton = new Button(this.getApplicationContext());
        // Start button: starts only if both rows are already toggled on, otherwise it shows a
        // toast asking for agreement.
        startButton.setBackgroundColor(Color.parseColor("#80ffffff"));        //alpha 50
        startButton.setText(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_login2_start));
        startButton.setTextColor(Color.WHITE);
        startButton.setTextSize(TEXT_BIG);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean allSelect = true;   //전체 동의인지 체크
                // Reads the Boolean tags set by makeAgreeList and changeAgreeState; one false tag
                // is enough to block the start.
                if((Boolean) rightAgreeListLayout[LIST_AGREE].getTag() == false || (Boolean) rightAgreeListLayout[LIST_PRIVACY].getTag() == false) allSelect = false;

                // When a start is already running the tap is ignored, and no toast is shown.
                if(isRunStart) return;      //중복 클릭 방지
                if(allSelect){
                    //전체 선택시 로그인
                    isRunStart = true;
                    doStart();
                }
                else{
                    //토스트 메시지
                    Toast.makeText(activity, ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_login2_needagree), Toast.LENGTH_SHORT).show();
                }
            }
        });
        linear3.addView(startButton, new LinearLayout.LayoutParams(0, getConvertDensity(LIST_HEIGHT), 1));

        // The caller receives this root; nothing here attaches it to the window.
        return relativelayout;
    }


    /**
     * name   : makeAgreeList
     * desc   : 약관동의 리스트 버튼 생성
     *
     * @param LIST_TYPE    LIST TYPE 번호
     * @param leftwidth    좌측 layout 너비(좌측 클릭하면 상세내용)
     * @param rightWidth  우측 라이아웃 너비(우측 클릭하면 약관동의 버튼 이미지, 텍스트 변화)
     * @param innergap 좌측 우측 layout 중간 빈공간 여백
     * @param strMsg 약관 텍스트
     * @param bDetailBtnEnable     true 좌측 상세내용보기 버튼 사용, false 좌측 클릭해도 버튼 클릭버튼 안뜸
     * @param parentLayout  부모 linearlayout
     *
     */
    private void makeAgreeList(int LIST_TYPE, int leftwidth, int rightWidth, int innergap, String strMsg, boolean bDetailBtnEnable, LinearLayout parentLayout, int screenWidth){
        // Each row is a horizontal LinearLayout: a left text area of leftwidth, a spacer of
        // innergap, then the right toggle area of rightWidth, all LIST_HEIGHT tall.
        LinearLayout.LayoutParams mozaikRelative1_LinearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout linear1 = new LinearLayout(this.getApplicationContext());
        linear1.setLayoutParams(mozaikRelative1_LinearParams);
        linear1.setOrientation(LinearLayout.HORIZONTAL);

        parentLayout.addView(linear1);

        RelativeLayout leftAgreeListLayout = new RelativeLayout(this.getApplicationContext());
        leftAgreeListLayout.setBackgroundColor(Color.parseColor("#99000000"));      //alpha 60
        linear1.addView(leftAgreeListLayout, new RelativeLayout.LayoutParams(leftwidth, getConvertDensity(LIST_HEIGHT)));

        linear1.addView(new View(this.getApplicationContext()), new LinearLayout.LayoutParams(innergap, getConvertDensity(LIST_HEIGHT)));


        // Stores the toggle area in the field so the start buttons, toggleAgreeButton and
        // setAllAgreeButton can find it by list index.
        rightAgreeListLayout[LIST_TYPE] = new RelativeLayout(this.getApplicationContext());
        rightAgreeListLayout[LIST_TYPE].setBackgroundColor(Color.parseColor("#99000000"));      //alpha 60
        // Every row starts not agreed; the tag must always hold a Boolean because the readers cast
        // and unbox it.
        rightAgreeListLayout[LIST_TYPE].setTag(Boolean.valueOf(false));
        rightAgreeListLayout[LIST_TYPE].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the tapped toggle area itself, so one handler serves both rows.
                toggleAgreeButton((RelativeLayout)v);
            }
        });
        linear1.addView(rightAgreeListLayout[LIST_TYPE], new LinearLayout.LayoutParams(rightWidth, getConvertDensity(LIST_HEIGHT)));


        RelativeLayout.LayoutParams mozaikRelative2_RelativeParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mozaikRelative2_RelativeParams.addRule(RelativeLayout.CENTER_VERTICAL);

        // With a detail button the text keeps a wide right margin, leaving room on the right for
        // the button added below.
        if(bDetailBtnEnable){
            //상세내용보기 버튼 존재 여부에 따라 여백 달라짐(텍스트)
            mozaikRelative2_RelativeParams.setMargins(getConvertDensity(17), 0, getConvertDensity(67), 0);
        }
        else{
            mozaikRelative2_RelativeParams.setMargins(getConvertDensity(17), 0, 0, 0);
        }

        //약관 텍스트
        TextView agreementTextView = new TextView(this.getApplicationContext());
        agreementTextView.setLayoutParams(mozaikRelative2_RelativeParams);
        agreementTextView.setText(strMsg);
        agreementTextView.setTextColor(Color.WHITE);
        // Text size follows the orientation found in makeView: TEXT_NORMAL in landscape, 14 in
        // portrait.
        if(isLandscape) {
            agreementTextView.setTextSize(TEXT_NORMAL);
        }
        else{
            agreementTextView.setTextSize(14);
        }
        leftAgreeListLayout.addView(agreementTextView);

        //상세내용보기 버튼
        if(bDetailBtnEnable){
            // Detail button: 65 by 30 units, centred vertically on the right edge of the left area
            // with a 14-unit right margin.
            RelativeLayout.LayoutParams mozaikRelative3_RelativeParams = new RelativeLayout.LayoutParams(getConvertDensity(65), getConvertDensity(30));
            mozaikRelative3_RelativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
            mozaikRelative3_RelativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mozaikRelative3_RelativeParams.setMargins(0, 0, getConvertDensity(14), 0);
            Button agreeDetailButton = new Button(this.getApplicationContext());
            agreeDetailButton.setLayoutParams(mozaikRelative3_RelativeParams);
            agreeDetailButton.setPadding(0, 0, 0, 0);
            agreeDetailButton.setText(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_login2_showcontent));
            agreeDetailButton.setBackgroundColor(Color.parseColor("#26ffffff"));        //alpha 15
            agreeDetailButton.setTextColor(Color.parseColor("#666666"));
            agreeDetailButton.setTextSize(TEXT_SMALL);
            // The id carries the list index so the shared click handler below can choose the page
            // to open.
            agreeDetailButton.setId(LIST_TYPE);
            agreeDetailButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only LIST_AGREE and LIST_PRIVACY open a page; any other id does
                            // nothing.
                            int nIndex = v.getId();
                            switch(nIndex)
                            {
                                case LIST_AGREE:
                                    iloveapi.openRule();
                                    break;
                                case LIST_PRIVACY:
                                    iloveapi.openPrivacy();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
            );
            leftAgreeListLayout.addView(agreeDetailButton);
        }

        //동의 체크 버튼.
        RelativeLayout.LayoutParams mozaikRelative2_1_RelativeParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // This inner LinearLayout holds the check image and the agree text; changeAgreeState finds
        // it by type to recolour them.
        mozaikRelative2_1_RelativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        LinearLayout linear2 = new LinearLayout(this.getApplicationContext());
        linear2.setOrientation(LinearLayout.HORIZONTAL);

        rightAgreeListLayout[LIST_TYPE].addView(linear2, mozaikRelative2_1_RelativeParams);

        //체크표시 이미지
        ImageView checkMarkImage = new ImageView(this.getApplicationContext());
        // The check drawable is looked up by name in the app's own package at run time.
        checkMarkImage.setImageResource(ILoveCommonUtil.getResourceId(this, "@drawable/ilovelogin_check", "drawable", getPackageName()));
        // Not clickable, so taps on the image reach the toggle area's listener.
        checkMarkImage.setClickable(false);
        // A multiply colour whose RGB is zero drops the image's own colour and the add colour
        // fills it in, so the check is drawn in solid grey while its alpha is kept;
        // changeAgreeState uses the same filter for both states.
        checkMarkImage.setColorFilter(new LightingColorFilter(0xFF000000, Color.parseColor("#666666")));
        linear2.addView(checkMarkImage, new RelativeLayout.LayoutParams(getConvertDensity(24), getConvertDensity(24)));

        // 8-unit spacer between the check image and the agree text.
        linear2.addView(new View(this.getApplicationContext()), new RelativeLayout.LayoutParams(getConvertDensity(8), getConvertDensity(8)));

        // 동의 텍스트
        TextView agreeTextView = new TextView(this.getApplicationContext());
        // Also not clickable, for the same reason as the image.
        agreeTextView.setClickable(false);
        agreeTextView.setText(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_login2_iagree));
        agreeTextView.setTextColor(Color.parseColor("#666666"));
        // Agree text size follows the orientation: TEXT_NORMAL in landscape, TEXT_SMALL in
        // portrait.
        if(isLandscape) {
            agreeTextView.setTextSize(TEXT_NORMAL);
        }
        else{
            agreeTextView.setTextSize(TEXT_SMALL);
        }
        linear2.addView(agreeTextView);
    }

    /**
     * name  : dostart
     * desc  : 권한 확인 후 로그인 시작
     */
    private void doStart(){
        // Builds a permission request with its own request code; both the granted and the denied
        // callbacks go on to login, while refusePermission does nothing.
        ILovePermissionBuilder permission = new ILovePermissionBuilder(activity, 9928, new Ilovegame.onPermissionCheckV2Listener() {
            @Override
            public void hasPermission() {
                Ilovegame.logDebug("hasPermission");

                // Only when the permission is granted is the value from getLineNumber saved under
                // the ilovesimplelogin file with the ilovephone key.
                ILoveShared.putObject(activity, "ilovesimplelogin", "ilovephone", Ilovegame.getLineNumber());

                //푸시설정
                setPush();

                resgisterWithLogin();
            }

            @Override
            public void noPermission(String[] deniedPermissions) {
                Ilovegame.logDebug("noPermission");

                //푸시설정
                setPush();

                // A denial still logs in, just without saving the phone value; setPush runs before
                // resgisterWithLogin on both paths.
                resgisterWithLogin();
            }

            @Override
            public void refusePermission(String[] deniedPermissions) {

            }
        });

        // READ_PHONE_STATE is the only permission added to this request.
        ILovePermission permissionPhoneState = new ILovePermission(Manifest.permission.READ_PHONE_STATE);
        Ilovegame.checkPermissionV2(permission.addPermission(permissionPhoneState).build());
    }

    /**
     * name  : toggleAgreeButton
     * desc  : 토글 스위치 변화
     *
     * @param relativeLayout    토글 리스트 전부
     */
    private void toggleAgreeButton(RelativeLayout relativeLayout){
        // Does nothing for null; otherwise it flips the tapped row and starts as soon as every row
        // is agreed.
        if(relativeLayout != null){
            // After a start has begun, toggles are frozen so their state matches what was
            // submitted.
            if(!isRunStart) {       //중복 클릭 방지
                //토글 스위치 변화
                changeAgreeState(relativeLayout, !(Boolean)relativeLayout.getTag());

                // Recomputed after each flip; rows not yet built are skipped and count as agreed.
                boolean allSelect = true;
                for(int i = 0; i < LIST_MAX; i++){
                    if(rightAgreeListLayout[i] != null) {
                        if((Boolean) rightAgreeListLayout[i].getTag() == false){
                            allSelect = false;
                            break;
                        }
                    }
                }

                //모든 동의 체크시 start now 클릭한것처럼 상세내용이동
                if(allSelect){
                    // Agreeing to the last row starts login directly, with the same effect as
                    // tapping the start button.
                    isRunStart = true;          //중복 클릭 방지
                    doStart();
                }
            }
        }
    }

    /**
     * name  : setAllAgreeButton
     * desc  : 모든 약관 동의 버튼 on/off
     *
     * @param bEnable on(true)/off(false)
     */
    private void setAllAgreeButton(boolean bEnable){
        // Skips rows not yet built; changeAgreeState does nothing for rows already in the
        // requested state.
        for(int i = 0; i < LIST_MAX; i++){
            if(rightAgreeListLayout[i] != null) {
                changeAgreeState(rightAgreeListLayout[i], bEnable);
            }
        }
    }

    /**
     * name  : changeAgreeState
     * desc  : 약관 동의 버튼 on(true)/off(false)시 이미지 변화
     *
     * @param relativeLayout    on/off할 약관 버튼
     * @param bEnable           on(true)/off(false)
     */
    private void changeAgreeState(RelativeLayout relativeLayout, boolean bEnable){
        // No work when the tag already matches; for example, a tag of true with bEnable true
        // returns at once.
        if(((Boolean) relativeLayout.getTag()) == bEnable) return;

        // Looks only one level down: direct LinearLayout children of the toggle area, then their
        // ImageView and TextView children.
        for(int i = 0; i < relativeLayout.getChildCount(); i++) {
            View v = relativeLayout.getChildAt(i);
            if(v instanceof LinearLayout){
                LinearLayout linearLayout = (LinearLayout)v;

                for(int j = 0; j < linearLayout.getChildCount(); j++){
                    View v_ = linearLayout.getChildAt(j);

                    // An enabled state colours the check and the text orange; a disabled one turns
                    // them grey.
                    if (v_ instanceof ImageView) {
                        ImageView imgView_ = (ImageView) v_;
                        if (bEnable) {
                            imgView_.setColorFilter(new LightingColorFilter(0xFF000000, Color.parseColor("#f74c00")));
                        } else {
                            imgView_.setColorFilter(new LightingColorFilter(0xFF000000, Color.parseColor("#666666")));
                        }
                    } else if (v_ instanceof TextView) {
                        TextView text_ = (TextView)v_;
                        if(bEnable){
                            text_.setTextColor(Color.parseColor("#f74c00"));
                        }
                        else{
                            text_.setTextColor(Color.parseColor("#666666"));
                        }
                    }

                }
            }
            // Written for each direct child; a row built by makeAgreeList has a single
            // LinearLayout child, so the tag ends up equal to bEnable.
            relativeLayout.setTag(Boolean.valueOf(bEnable));
        }
    }


    @Override
    public void onBackPressed() {
        //back 버튼 막음.
        return;
    }

    /**
     * Shows today's date with the push consent message, then saves true under ILOVELOGINV2 and
     * KEY_DISABLE_PUSHNIGHT.
     */
    private void setPush(){
        //푸시 동의 날짜 안내 후 야간 푸시 비활성화 저장
        Calendar cal = Calendar.getInstance();
        // The pattern gives dates such as 2000. 01. 31; months and days are padded to two digits.
        SimpleDateFormat formater = new SimpleDateFormat("yyyy. MM. dd");
        Toast.makeText(activity, formater.format(cal.getTime()) + " " + ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_login2_agreepush), Toast.LENGTH_SHORT).show();
        // Saved as a boolean true on every start, whether or not the permission was granted.
        ILoveShared.putObject(activity, ILOVELOGINV2, KEY_DISABLE_PUSHNIGHT, true);
    }
}
