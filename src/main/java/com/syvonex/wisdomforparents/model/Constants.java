/*
 * Collects the school server's relative endpoint paths, the social SDK app ids, and static fields
 * for the signed-in state that screens read and write through getters and setters. That state
 * lives only in memory for the life of the process and starts out null; the QQ and WeChat API
 * objects are made lazily from the application context on first request.
 */
package com.syvonex.wisdomforparents.model;

import com.syvonex.wisdomforparents.BaseApplication;
import com.syvonex.wisdomforparents.model.bean.Login;
import com.syvonex.wisdomforparents.model.bean.StuClass;
import com.syvonex.wisdomforparents.model.bean.StudentInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

/**
 * The school server's address and paths, and the signed-in state the screens share.
 */
public class Constants {

    /** The school server, ending in "/": the setting "wisdom.server" (a system property). */
    public static String SERVER = System.getProperty("wisdom.server", "http://localhost:8080/");

    // account
    public static final String SEND_MSG = "app/sendMsg_app.kq";
    /**
     * Each path has no leading slash, to follow SERVER's trailing "/".
     */
    public static final String LOGINBYVALCODE = "app/loginByValcode_app.kq";
    public static final String BIND_MOBILE = "app/bindMobile_app.kq";
    public static final String RESET_PASSWORD = "app/resetTchPassword_app.kq";
    public static final String QUERYPERSONALINFO = "app/queryPersonalInfo_parent_app.kq";
    public static final String UPDATEPERSONALINFO = "app/updatePersonalInfo_parent_app.kq";
    public static final String QUERYALLSTUCLASSBYPARENT = "app/queryAllStuClassByParent_app.kq";
    public static final String QUERYGROUPBYPARENT = "app/queryGroupByParent_app.kq";
    // relatives sharing
    public static final String RELATIVE_SHARE = "app/queryFamilyInvit_app.kq";
    public static final String RELATIVE_UNBUND = "app/unbindFamily_app.kq";
    public static final String RELATIVE_INVATATION = "app/addFamilyInvit_app.kq";
    public static final String RELATIVE_INVATATION_CUSTON = "app/addFamilyInvitCustom_app.kq";
    /**
     * Ends in .html rather than .kq like the other paths.
     */
    public static final String GET_SHARE_HTML5 = "app/shareInvit.html";
    public static final String MATERIALCLASSLIST = "app/queryMaterialClassList_app.kq";
    // home
    public static final String QUERYINDEXCAROUSELIMG = "app/queryIndexCarouselImg_app.kq";
    public static final String APPLIST = "app/queryAppList_app.kq";
    // posts
    public static final String QUERY_DYNAMIC = "app/queryClassDynamic_app.kq";
    public static final String QUERY_DYNAMIC_BY_USERID = "app/queryDynamicByUserId_app.kq";
    public static final String QUERY_DYNAMIC_DETAIL_BY_ID = "app/queryDynamicDetailById_app.kq";
    public static final String QUERY_FAMILY_DYNAMIC = "app/queryFamilyDynamic_app.kq";
    public static final String QUERY_SHOW_SHOW_SPACE_DYNAMIC = "app/queryShowShowSpaceDynamic_app.kq";
    public static final String QUERY_DIET_DYNAMIC = "app/queryDietDynamic_app.kq";
    public static final String DELETE_DYNAMIC = "app/deleteDynamic_app.kq";
    public static final String ADD_TEACH_AGREE = "app/addTeachAgree_app.kq";
    public static final String CANCEL_TEACH_AGREE = "app/cancelTeachAgree_app.kq";
    public static final String ADD_TEACH_COMMENT = "app/addTeachComment_app.kq";
    public static final String ADD_FAMILY_DYNAMIC = "app/addFamilyDynamic_app.kq";
    public static final String ADD_SHOW_SHOW_SPACE_DYNAMIC = "app/addShowShowSpaceDynamic_app.kq";
    /** Publishing to the class feed (type "0") and the week recipe (type "3"). */
    public static final String ADD_CLASS_DYNAMIC = "app/addClassDynamic_app.kq";
    // the child's file
    public static final String GET_GROWTH_RECORD = "app/queryStuPullulateByStuid_app.kq";
    public static final String QUERYSTUHOBBYBYID = "app/queryStuHobbyByid_app.kq";
    public static final String ADDSTUHOBBY = "app/addStuHobby_app.kq";
    public static final String DELSTUHOBBY = "app/delStuHobby_app.kq";
    public static final String UPDATESTUBADHABIT = "app/updateStuBadHabit_app.kq";
    // care
    public static final String QUERYTACKMEDICINETIP = "app/queryTakeMedicineTip_app.kq";
    public static final String UPDATETIPSTATUS = "app/updateTipStatus_app.kq";
    public static final String GETOTHERENTRUST = "app/queryOtherEntrust_app.kq";
    public static final String ADDOTHERENTRUST = "app/addOtherEntrust_app.kq";
    public static final String UPDATEOTHERENTRUST = "app/updateOtherEntrust_app.kq";
    public static final String DELOTHERENTRUST = "app/delOtherEntrust_app.kq";
    // leave
    public static final String getStudentLeaveList = "app/getStudentLeaveList_app.kq";
    /**
     * The leave paths are named in mixed styles but all take the same app/..._app.kq form.
     */
    public static final String addStudentLeaveInfo = "app/addStudentLeaveInfo_app.kq";
    public static final String UPDATELEAVE = "app/updateStudentLeaveInfo_app.kq";
    public static final String delStudentLeaveInfo = "app/delStudentLeaveInfo_app.kq";
    // teaching and resources
    public static final String TEACH_CORNER_LIST = "teachPlan/queryTeachCornerList_app.kq";
    public static final String TEACH_SELF_POP_LIST = "teachPlan/queryTeachSelfPopList_app.kq";
    public static final String GET_TEACH_NAME = "app/queryArtTerm_app.kq";
    public static final String GET_TEAM_LIST = "app/queryTeamList_app.kq";
    public static final String GET_CLASSNAME_LIST = "app/queryClassNameList_app.kq";
    public static final String MATERIALLIST = "app/queryMaterialList_app.kq";
    public static final String EDU_RESOURCE_DETAIL = "app/queryEduResourceDetail_app.kq";
    // the child's file: avatars and medicine reminders
    public static final String UPLOADSTUHEADIMG = "app/uploadStuHeadImg_app.kq";
    /**
     * Avatar uploads use separate paths for the child and the parent.
     */
    public static final String UPLOADPARENTHEADIMG = "app/uploadParentHeadImg_app.kq";
    public static final String ADDMEDICINETIP = "app/addTakeMedicineTip_app.kq";
    public static final String UPDATEMEDICINETIP = "app/updateTakeMedicineTip_app.kq";

    public static final String QQ_APP_ID = "1105000000";
    /**
     * Used both to create the WeChat API and to register the app with it.
     */
    public static final String WX_APP_ID = "wx0000000000000000";

    /** The signed-in user's face URL, handed to the IM. */
    public static String selfFace;

    /**
     * Null until setLogin; nothing here clears it, so it keeps its value until a caller sets
     * another, or null.
     */
    private static Login mLogin;
    /**
     * Held apart from mLogin; each field is set by its own setter, so any of them may be null
     * while the others are set.
     */
    private static StuClass.DataEntity.StuListEntity mStuListEntity;
    private static StudentInfo mStudentInfo;
    private static Tencent mTencent;
    private static IWXAPI mWeixinAPI;

    public static Login getLogin() {
        // Null before sign-in or after the process restarts, since it is not stored anywhere.
        return mLogin;
    }

    public static void setLogin(Login login) {
        // Replaces the whole Login object; every later getLogin returns the new one.
        mLogin = login;
    }

    /**
     * Returns whatever entity the last setmStuListEntity call stored.
     */
    public static StuClass.DataEntity.StuListEntity getmStuListEntity() {
        return mStuListEntity;
    }

    public static void setmStuListEntity(StuClass.DataEntity.StuListEntity stuListEntity) {
        mStuListEntity = stuListEntity;
    }

    public static StudentInfo getStudentInfo() {
        return mStudentInfo;
    }

    public static void setStudentInfo(StudentInfo studentInfo) {
        mStudentInfo = studentInfo;
    }

    public static Tencent getmTencent() {
        // Made once on first request with the application context and then kept; needs
        // BaseApplication.onCreate to have run.
        if (mTencent == null) {
            mTencent = Tencent.createInstance(QQ_APP_ID, BaseApplication.getContext());
        }
        return mTencent;
    }

    public static IWXAPI getWeixinAPI() {
        if (mWeixinAPI == null) {
            mWeixinAPI = WXAPIFactory.createWXAPI(BaseApplication.getContext(), WX_APP_ID, true);
            // registerApp runs only at first creation, so later calls reuse the registered
            // instance.
            mWeixinAPI.registerApp(WX_APP_ID);
        }
        return mWeixinAPI;
    }
}
