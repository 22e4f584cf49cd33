/*
 * Routes a share request to the library that handles its platform: ShareSDK for WeChat, WeChat
 * Moments, Instagram, Sina Weibo, Twitter and email, the Umeng ShareAction for Facebook, and a
 * prepared Bundle for QQ and QZone that the caller must send itself. executeShare first stores the
 * context, message and callback in the singleton's fields. It then fills a missing title, text,
 * image link and page link through handleShareMsg, and picks a path by sMsgVo.sPlatform. The
 * ShareSDK path validates the message, builds ShareParams per platform, looks up the Platform and
 * starts the share. Results come back later through ShareSdkCallBack or umShareListener to the
 * stored IShareCallBack. Because those fields belong to the single INSTANCE, a new executeShare
 * call replaces the callback that pending listeners will report to.
 */
package com.evroren.share;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.instagram.Instagram;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.evroren.www.R;
import com.evroren.www.util.log.LogUtils;
import com.evroren.www.widget.ToastUtil;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.handler.UMFacebookHandler;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分享单例类，负责统一管理分享和回调相关信息
 */
public enum ShareSingleton {
    /**
     * The single enum constant gives one process-wide instance, so every caller shares the
     * context, message and callback fields below.
     */
    INSTANCE;
    /** 日志前缀 */
    public static final String TAG = "ShareSingleton";
    /**
     * Set on each executeShare call and read later by umShareListener for its error toast; it
     * holds the last Activity passed in.
     */
    private Context context;
    /** 分享消息对象*/
    private ShareMsgVo sMsgVo;
    /** 分享回调接口对象*/
    private IShareCallBack iShareCallBack;
    /**
     * Facebook result listener. Each method reports sMsgVo.sPlatform, the app's own platform code,
     * rather than the Umeng SHARE_MEDIA value. It reads the fields as they stand when the callback
     * fires, so executeShare must have run first.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            iShareCallBack.onComplete(sMsgVo.sPlatform, sMsgVo);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Only the error path shows a toast here; the platform name in it is the SHARE_MEDIA
            // enum's string form.
            Toast.makeText(context, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            iShareCallBack.onError(sMsgVo.sPlatform, t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            iShareCallBack.onCancel(sMsgVo.sPlatform);
        }
    };

    /**
     * 执行分享操作
     * @param context 应用上下文
     * @param sMode 分享模式
     * @param sMsgVo 分享消息对象
     * @param iShareCallBack 分享回调接口对象
     * @return 封装的执行结果对象
     */
    public ShareResult executeShare(Activity context, int sMode, ShareMsgVo sMsgVo, IShareCallBack iShareCallBack) {
        // These assignments come before any share starts because the listeners read them
        // asynchronously; a later call overwrites them for callbacks still pending.
        this.context = context;
        this.sMsgVo = sMsgVo;
        this.iShareCallBack = iShareCallBack;
        // Defaults are filled before the switch and before judgeShareMsg runs, so a null title, or
        // a null text in one of the five known modes, no longer fails validation.
        handleShareMsg(context, sMode, sMsgVo);
        // Starts as ERROR_GET_PLATFORM, which is what comes back from the Facebook branch and for
        // any platform code not listed in the switch.
        ShareResult sResult = new ShareResult(ShareConstant.ERROR_GET_PLATFORM);
        switch (sMsgVo.sPlatform) {
            case ShareConstant.WEIXIN_SHARE:
            case ShareConstant.WEIXIN_FRIENDS_SHARE:
            case ShareConstant.INSTAGRAM_SHARE:
                // WeChat, Moments and Instagram need their client app; when checkApp finds it
                // missing, a tip has already been shown and no share starts.
                if(checkApp(context, sMsgVo.sPlatform)) {
                    sResult = executeShareSDK(sMode, sMsgVo, new ShareSdkCallBack(context, sMsgVo));
                } else {
                    sResult.sResult = ShareConstant.ERROR_APP_NOTINSTALL;
                }
                break;
            case ShareConstant.SINA_WEIBO_SHARE:
            case ShareConstant.TWITTER_SHARE:
            case ShareConstant.EMAIL_SHARE:
                // Weibo, Twitter and email go straight to ShareSDK without an install check.
                sResult = executeShareSDK(sMode, sMsgVo, new ShareSdkCallBack(context, sMsgVo));
                break;
            case ShareConstant.QQ_SHARE:
            case ShareConstant.QZONE_SHARE:
                // QQ and QZone are not sent here; the caller receives SUCCESS_OPERATE with a
                // Bundle in sResult.sBundle and must pass it on itself.
                sResult = executeShareQQZone(sMode, sMsgVo);
                break;
            case ShareConstant.FACEBOOK_SHARE:
                UMFacebookHandler umfb = new UMFacebookHandler();
                // Without the Facebook app a tip is shown and the result keeps its initial code.
                if(!umfb.isInstall(context)) {
                    ToastUtil.showTips(context, R.string.installFacebookPrompt, 2000);
                    break;
                }
                // Sets a global Umeng configuration flag before the action is built; it stays set
                // for later Facebook shares too.
                Config.isIntentShareFB = false;
                ShareAction us = new ShareAction(context).setPlatform(SHARE_MEDIA.FACEBOOK).setCallback(umShareListener);
                us.withTitle(sMsgVo.sTitle);
                us.withText(sMsgVo.sText);
                // Video shares attach only a target link taken from sTitleUrl. Image shares attach
                // the decoded local bitmap; if it cannot be loaded, the share goes ahead with
                // title and text only.
                if (sMode == ShareConstant.SHARE_VIDEO) {
                    us.withTargetUrl(sMsgVo.sTitleUrl);
                } else if (sMode == ShareConstant.SHARE_IMAGE) {
                    Bitmap bm = getDiskBitmap(sMsgVo.sImagePath);
                    if (bm != null) {
                        UMImage umi = new UMImage(context, bm);
                        us.withMedia(umi);
                    }
                }
                // The outcome arrives later through umShareListener, not through the returned
                // ShareResult.
                us.share();
                break;
            default:
                break;
        }
        return sResult;
    }

    /**
     * 执行QQ空间分享
     * @param sMode 分享模式
     * @param sMsgVo 分享信息对象
     * @return 封装的返回结果
     */
    protected ShareResult executeShareQQZone(int sMode, ShareMsgVo sMsgVo) {
        // Succeeds whenever a Bundle is built, and getQQZoneShareBundle always returns a new one,
        // so no text or image validation runs on this path.
        ShareResult sResult = new ShareResult(ShareConstant.ERROR_GET_PLATFORM);
        Bundle bundle = getQQZoneShareBundle(sMode, sMsgVo);
        if (null != bundle) {
            sResult.sResult = ShareConstant.SUCCESS_OPERATE;
            sResult.sBundle = bundle;
        }
        return sResult;
    }

    /**
     * 通过ShareSDK分享
     * @param sMode 分享模式
     * @param sMsgVo 分享信息对象
     * @return 封装的返回结果
     */
    protected ShareResult executeShareSDK(int sMode, ShareMsgVo sMsgVo, ShareSdkCallBack shareOpCallBack) {
        return shareOp(sMode, sMsgVo, shareOpCallBack);
    }

    /**
     * 根据分享模式执行分享操作
     * @param sMode 分享模式
     * @param sMsgVo 分享信息对象
     * @return 封装的分享结果
     */
    protected ShareResult shareOp(int sMode, ShareMsgVo sMsgVo, ShareSdkCallBack shareOpCallBack) {
        // Stays null for any mode outside the five listed, and executeShare then returns null.
        ShareResult sResult = null;
        switch (sMode) {
            case ShareConstant.SHARE_IMAGE:
                // weChatATShareType must be written before retShareObject reads it; the multi-item
                // modes leave whatever value the message already had.
                sMsgVo.weChatATShareType = ShareConstant.WECHAT_SHARE_IMAGE;
                sResult = shareImage(sMsgVo, shareOpCallBack);
                break;
            case ShareConstant.SHARE_VIDEO:
                sMsgVo.weChatATShareType = ShareConstant.WECHAT_SHARE_VIDEO;
                sResult = shareVideo(sMsgVo, shareOpCallBack);
                break;
            case ShareConstant.SHARE_IMAGES:
            case ShareConstant.SHARE_VIDEOS:
            case ShareConstant.SHARE_FILES:
                // All three multi-item modes go through shareEmail. It builds params from the same
                // single sImagePath and sends to whatever sMsgVo.sPlatform names, email or not.
                sResult = shareEmail(sMsgVo, shareOpCallBack);
                break;
            default:
                break;
        }

        if (null != sResult) {
            // Clears sBundle so a ShareSDK result carries only the params, the platform and the
            // status code.
            sResult.sBundle = null;
        }
        return sResult;
    }

    /**
     * 分享单张图片
     * @param sMsgVo 分享消息对象
     * @return 封装的分享结果
     */
    protected ShareResult shareImage(ShareMsgVo sMsgVo, ShareSdkCallBack shareOpCallBack) {
        // shareImage, shareVideo and shareEmail run the same steps: validate and build params,
        // resolve the Platform, register the listener, then share. The listener is set before
        // share() so that result events reach it.
        ShareResult sResult = retShareObject(sMsgVo);
        if (sResult.sResult == ShareConstant.SUCCESS_OPERATE) {
            Platform.ShareParams sParams = sResult.sParams;
            Platform platform = retPlatformObject(sMsgVo.sPlatform);
            if (null != platform) {
                sResult.sPlatform = platform;
                platform.setPlatformActionListener(shareOpCallBack);
                // share() only starts the action; success or failure reaches shareOpCallBack
                // later, so SUCCESS_OPERATE here means the share was started.
                platform.share(sParams);
            } else {
                // retPlatformObject returns null for QQ, QZone and unknown codes, which is
                // reported as ERROR_GET_PLATFORM.
                sResult.sResult = ShareConstant.ERROR_GET_PLATFORM;
            }
        }
        return sResult;
    }

    /**
     * 分享单条视频
     * @param sMsgVo 分享消息对象
     * @return 封装的分享结果
     */
    protected ShareResult shareVideo(ShareMsgVo sMsgVo, ShareSdkCallBack shareOpCallBack) {
        // Same steps as shareImage. The video difference lies only in weChatATShareType, set by
        // shareOp, which makes retShareObject add the link for WeChat.
        ShareResult sResult = retShareObject(sMsgVo);
        if (sResult.sResult == ShareConstant.SUCCESS_OPERATE) {
            Platform.ShareParams sParams = sResult.sParams;
            Platform platform = retPlatformObject(sMsgVo.sPlatform);
            if (null != platform) {
                sResult.sPlatform = platform;
                platform.setPlatformActionListener(shareOpCallBack);
                platform.share(sParams);
            } else {
                sResult.sResult = ShareConstant.ERROR_GET_PLATFORM;
            }
        }
        return sResult;
    }

    /**
     * 分享多条内容
     * @param sMsgVo 分享消息对象
     * @return 封装的分享结果
     */
    protected ShareResult shareEmail(ShareMsgVo sMsgVo, PlatformActionListener shareOpCallBack) {
        // Takes a plain PlatformActionListener, and like the single-item methods sends one
        // ShareParams.
        ShareResult sResult = retShareObject(sMsgVo);
        if (sResult.sResult == ShareConstant.SUCCESS_OPERATE) {
            Platform.ShareParams sParams = sResult.sParams;
            Platform platform = retPlatformObject(sMsgVo.sPlatform);
            if (null != platform) {
                sResult.sPlatform = platform;
                platform.setPlatformActionListener(shareOpCallBack);
                platform.share(sParams);
            } else {
                sResult.sResult = ShareConstant.ERROR_GET_PLATFORM;
            }
        }
        return sResult;
    }

    /**
     * 返回ShareParams对象
     * @param sMsgVo 分享信息对象
     * @return 封装的分享结果
     */
    @SuppressWarnings("static-access")
    protected ShareResult retShareObject(ShareMsgVo sMsgVo) {
        // Params are built only when judgeShareMsg returns SUCCESS_OPERATE; otherwise sParams
        // stays unset and the error code is passed back.
        ShareResult sResult = new ShareResult();
        sResult.sResult = judgeShareMsg(sMsgVo);
        if (sResult.sResult == ShareConstant.SUCCESS_OPERATE) {
            Platform.ShareParams sParams = new Platform.ShareParams();
            switch (sMsgVo.sPlatform) {
                case ShareConstant.WEIXIN_SHARE:				// 微信好友
                case ShareConstant.WEIXIN_FRIENDS_SHARE:		// 微信朋友圈
                    // WeChat's share type is chosen from weChatATShareType. The video and webpage
                    // types also carry sTitleUrl as the link, while the image type sends only the
                    // image path. An unmatched type sets no share type.
                    switch (sMsgVo.weChatATShareType) {
                        case ShareConstant.WECHAT_SHARE_IMAGE:
                            sParams.setShareType(2);
                            break;
                        case ShareConstant.WECHAT_SHARE_VIDEO:
                            sParams.setShareType(6);
                            sParams.setUrl(sMsgVo.sTitleUrl);
                            break;
                        case ShareConstant.WECHAT_SHARE_WEBPAGE:
                            sParams.setShareType(4);
                            sParams.setUrl(sMsgVo.sTitleUrl);
                            break;
                        default:
                            break;
                    }
                    sParams.setTitle(sMsgVo.sTitle);
                    sParams.setText(sMsgVo.sText);
                    sParams.setImagePath(sMsgVo.sImagePath);
                    break;
                case ShareConstant.SINA_WEIBO_SHARE:// 新浪微博
                    sParams.setText(sMsgVo.sText);
                    sParams.setImagePath(sMsgVo.sImagePath);
                    // Weibo and Twitter get no separate link field. For video and multi-item modes
                    // the link is appended to the text after two tabs, so text "Hi" and link L
                    // become "Hi\t\tL"; single image mode keeps the text alone.
                    switch (sMsgVo.sMode) {
                        case ShareConstant.SHARE_VIDEO:
                        case ShareConstant.SHARE_IMAGES:
                        case ShareConstant.SHARE_VIDEOS:
                        case ShareConstant.SHARE_FILES:
                            sParams.setText(sMsgVo.sText + "\t\t" + sMsgVo.sTitleUrl);
                            break;
                    }
                    break;
                case ShareConstant.QQ_SHARE:
                    sParams.setTitle(sMsgVo.sTitle);
                    sParams.setText(sMsgVo.sText);
                    sParams.setImagePath(sMsgVo.sImagePath);
                    sParams.setTitleUrl(sMsgVo.sTitleUrl);
                    break;
                case ShareConstant.QZONE_SHARE:
                    sParams.setText(sMsgVo.sText);
                    sParams.setTitle(sMsgVo.sTitle);
                    sParams.setTitleUrl(sMsgVo.sTitleUrl);
                    sParams.setSite(sMsgVo.sSite);
                    sParams.setSiteUrl(sMsgVo.sSiteUrl);
                    sParams.setImagePath(sMsgVo.sImagePath);
                    break;
                case ShareConstant.FACEBOOK_SHARE:
                    sParams.setText(sMsgVo.sText);
                    sParams.setImagePath(sMsgVo.sImagePath);
                    break;
                case ShareConstant.TWITTER_SHARE:
                    sParams.setText(sMsgVo.sText);
                    sParams.setImagePath(sMsgVo.sImagePath);
                    switch (sMsgVo.sMode) {
                        case ShareConstant.SHARE_VIDEO:
                        case ShareConstant.SHARE_IMAGES:
                        case ShareConstant.SHARE_VIDEOS:
                        case ShareConstant.SHARE_FILES:
                            sParams.setText(sMsgVo.sText + "\t\t" + sMsgVo.sTitleUrl);
                            break;
                    }
                    break;
                case ShareConstant.INSTAGRAM_SHARE:
                    // Instagram gets only the image path; title and text are not sent.
                    sParams.setImagePath(sMsgVo.sImagePath);
                    break;
                case ShareConstant.EMAIL_SHARE:
                    sParams.setTitle(sMsgVo.sTitle);
                    sParams.setText(sMsgVo.sText);
                    sParams.setImagePath(sMsgVo.sImagePath);
                    break;
                default:
                    break;
            }
            sResult.sParams = sParams;
        }
        return sResult;
    }

    /**
     * 返回Platform对象
     * @param sPlatform 分享平台类型
     * @return Platform对象
     */
    @SuppressWarnings("static-access")
    protected Platform retPlatformObject(int sPlatform) {
        // Maps the app's platform codes to ShareSDK Platform objects by each platform class's
        // NAME; codes without a case, QQ and QZone among them, yield null.
        Platform platform = null;
        switch (sPlatform) {
            case ShareConstant.WEIXIN_SHARE:			// 微信好友
                platform = ShareSDK.getPlatform(Wechat.NAME);
                break;
            case ShareConstant.WEIXIN_FRIENDS_SHARE:	// 微信朋友圈
                platform = ShareSDK.getPlatform(WechatMoments.NAME);
                break;
            case ShareConstant.SINA_WEIBO_SHARE:			// 新浪微博
                platform = ShareSDK.getPlatform(SinaWeibo.NAME);
                break;
            case ShareConstant.FACEBOOK_SHARE:
                platform.authorize(ShareConstant.FACEBOOK_PERMISSIONS);
                break;
            case ShareConstant.TWITTER_SHARE:
                platform = ShareSDK.getPlatform(Twitter.NAME);
                break;
            case ShareConstant.INSTAGRAM_SHARE:
                platform = ShareSDK.getPlatform(Instagram.NAME);
                break;
            case ShareConstant.EMAIL_SHARE:
                platform = ShareSDK.getPlatform(Email.NAME);
                break;
            default:
                break;
        }
        return platform;
    }

    /**
     * 判断分享消息对象是否满足分享条件
     * @param sMsgVo 分享消息对象
     * @return 判断结果状态码(200为满足)
     */
    protected int judgeShareMsg(ShareMsgVo sMsgVo) {
        // The do-while(false) lets each check break out at its first failure. Only the first
        // problem is reported, in this order: null message, unset platform, null text, null image
        // path, missing image file.
        int result = ShareConstant.SUCCESS_OPERATE;
        do {
            if (null == sMsgVo) {
                result = ShareConstant.ERROR_PARAMS_NULL;
                break;
            }
            if (sMsgVo.sPlatform == 0) {
                result = ShareConstant.ERROR_SHARE_TYPE_NULL;
                break;
            }
            if (null == sMsgVo.sText) {
                result = ShareConstant.ERROR_SHARE_TEXT_NULL;
                break;
            }
            // Every ShareSDK share needs an existing local image file, even on text platforms such
            // as email or Twitter, because handleShareMsg never fills sImagePath.
            if (null == sMsgVo.sImagePath) {
                result = ShareConstant.ERROR_LOCALIMAGE_NULL;
                break;
            } else {
                File imgFile = new File(sMsgVo.sImagePath);
                if (!imgFile.exists()) {
                    result = ShareConstant.ERROR_NOT_LOCALIMAGE;
                    break;
                }
            }
        } while (false);

        return result;
    }

    /**
     * 获取QQ空间分享Bundle
     * @param sMode 分享类型
     * @param sMsgVo 分享消息对象
     * @return 分享Bundle对象
     */
    protected Bundle getQQZoneShareBundle(int sMode, ShareMsgVo sMsgVo) {
        /**
         * QQZone分享Bundle中部分key含义
         * imageUrl            图片链接
         * imageLocalUrl    图片本地路径
         *
         * targetUrl	分享的URL
         * summary		分享的消息摘要
         * title		标题
         */
        Bundle bundle = new Bundle();
        // Values are read after handleShareMsg has filled defaults, so title and target link are
        // never null here; the summary can still be null for an unknown mode.
        bundle.putString("targetUrl", sMsgVo.sTitleUrl);
        bundle.putString("title", sMsgVo.sTitle);
        bundle.putString("summary", sMsgVo.sText);
        bundle.putString("appName", "Evroren" + ShareConstant.appId);
        bundle.putString("appName", "Evroren");
        // req_type starts at 1, and only the QQ single-image case below replaces it with 5.
        bundle.putInt("req_type", 1);
        // Multi-item modes add no image keys, so their Bundle carries only link, title, summary,
        // app name and req_type.
        switch (sMode) {
            case ShareConstant.SHARE_IMAGE:	// 分享单张图片
                // Single-image shares mark the message with UNWANTED_TASK_ID; the video branch
                // leaves sTaskId as given.
                sMsgVo.sTaskId = ShareConstant.UNWANTED_TASK_ID;
                switch (sMsgVo.sPlatform) {
                    case ShareConstant.QQ_SHARE:
                        // QQ receives the local file path, while QZone receives a one-element list
                        // holding the network image link, which handleShareMsg has defaulted when
                        // absent.
                        bundle.putString("imageLocalUrl", sMsgVo.sImagePath);
                        bundle.putInt("req_type", 5);
                        break;
                    case ShareConstant.QZONE_SHARE:
                        ArrayList<String> imageUrls = new ArrayList<String>();
                        imageUrls.add(sMsgVo.sImageUrl);
                        bundle.putStringArrayList("imageUrl", imageUrls);
                        break;
                }
                break;
            case ShareConstant.SHARE_VIDEO:		// 分享单条视频
                switch (sMsgVo.sPlatform) {
                    case ShareConstant.QQ_SHARE:
                        bundle.putString("imageLocalUrl", sMsgVo.sImagePath);
                        break;
                    case ShareConstant.QZONE_SHARE:
                        ArrayList<String> imageUrls = new ArrayList<String>();
                        imageUrls.add(sMsgVo.sImageUrl);
                        bundle.putStringArrayList("imageUrl", imageUrls);
                        break;
                }
                break;
        }

        return bundle;
    }

    /**
     * 处理分享消息信息:标题、分享消息内容、图片链接、标题点击访问地址
     * @param context 应用上下文
     * @param sMode 分享模式
     * @param sMsgVo 分享信息包装类
     */
    protected void handleShareMsg(Context context, int sMode, ShareMsgVo sMsgVo) {
        // Records the mode on the message; retShareObject later reads sMsgVo.sMode to decide
        // whether Weibo and Twitter text gets the link appended.
        sMsgVo.sMode = sMode;
        /** 初始化ShareMsgVo对象信息  */
        int sPlatform = sMsgVo.sPlatform;
        // The caller's values are copied to locals first, so each null test checks what was
        // supplied, not a default already written.
        String sTitle = sMsgVo.sTitle;
        String sText = sMsgVo.sText;
        String sImageUrl = sMsgVo.sImageUrl;
        String sTitleUrl = sMsgVo.sTitleUrl;
        /**  这里重新整理分享时的 标题、图片链接、访问链接                 */
        if (sTitle == null) {
            // The default title depends on platform: WeChat and QQ get the live-share hint, QZone
            // a two-space string, Moments the video-share text, and any other platform the public
            // video text.
            switch (sPlatform) {
                case ShareConstant.WEIXIN_SHARE:
                    sMsgVo.sTitle = context.getText(R.string.liveShareHint).toString();
                    break;
                case ShareConstant.QQ_SHARE:
                    sMsgVo.sTitle = context.getText(R.string.liveShareHint).toString();
                    break;
                case ShareConstant.QZONE_SHARE:
                    sMsgVo.sTitle = "  ";
                    break;
                case ShareConstant.WEIXIN_FRIENDS_SHARE:
                    sMsgVo.sTitle = context.getString(R.string.shareVideo);
                    break;
                default:
                    sMsgVo.sTitle = context.getText(R.string.shareVideoPublic).toString();
                    break;
            }
        }

        // A missing image link or page link falls back to a fixed default, so later code can treat
        // sImageUrl and sTitleUrl as non-null.
        if (null == sImageUrl){
            sMsgVo.sImageUrl = "http://download.vendor.example/Updates/2000/backup/logo.png";
        }

        if (null == sTitleUrl){
            sMsgVo.sTitleUrl = "http://www.vendor.example/";
        }
        if (sText == null) {
            // The default text depends on mode first; for a single video the platform then picks
            // the video hint (WeChat, QQ) or the video-share text (all others). Modes outside
            // these five leave sText null, which judgeShareMsg rejects.
            switch (sMode) {
                case ShareConstant.SHARE_IMAGE:
                    sMsgVo.sText = context.getString(R.string.sharePic);
                    break;
                case ShareConstant.SHARE_VIDEO:
                    sMsgVo.sText = context.getString(R.string.shareVideo);
                    switch (sPlatform) {
                        case ShareConstant.WEIXIN_SHARE:
                        case ShareConstant.QQ_SHARE:
                            sMsgVo.sText = context.getString(R.string.videoShareHint);
                            break;
                        case ShareConstant.WEIXIN_FRIENDS_SHARE:
                        case ShareConstant.QZONE_SHARE:
                            sMsgVo.sText = context.getString(R.string.shareVideo);
                            break;
                        default:
                            sMsgVo.sText = context.getString(R.string.shareVideo);
                            break;
                    }
                    break;
                case ShareConstant.SHARE_IMAGES:
                    sMsgVo.sText = context.getString(R.string.shareMorePic);
                    break;
                case ShareConstant.SHARE_VIDEOS:
                    sMsgVo.sText = context.getString(R.string.shareMoreVideo);
                    break;
                case ShareConstant.SHARE_FILES:
                    sMsgVo.sText = context.getString(R.string.shareMorePicVideo);
                    break;
            }
        }
    }

    /**
     * 打印分享日志
     * @param TAG 日志前缀
     * @param sMsgVo 分享消息对象
     * @param sResult 该操作的返回结果
     * @param sMode 分享模式
     * @param platform 目标平台
     */
    public void printShareLog(String TAG, ShareMsgVo sMsgVo, int sResult, int sMode, int platform) {
        // Builds one multi-line debug entry from the message fields and the given codes; sMsgVo
        // must not be null because every field is read directly.
        String s = "";
        String s1 = "";
        String s2 = "";
        String s3 = "";
        String s4 = "";
        String s5 = "";
        String s6 = "";
        s += "\n分享图片地址(本地)：" + sMsgVo.sImagePath;
        s1 += "\n分享图片地址(网络)：" + sMsgVo.sImageUrl;
        s2 += "\n分享内容：" + sMsgVo.sText;
        s3 += "\n分享标题：" + sMsgVo.sTitle;
        s4 += "\n分享标题点击路径：" + sMsgVo.sTitleUrl;
        s5 += "\n分享模式：" + sMode;
        s6 += "\n分享平台：" + ShareConstant.getStringPlatform(platform) + "--" + platform;
        LogUtils.INSTANCE.d(TAG, String.format("分享前操作状态值(200为成功)：%d", sResult) + s + s1 + s2 + s3 + s4 + s5 + s6);
    }

    /* *--------------------------------------------------------
     * 分享回调类
     * --------------------------------------------------------*/
    class ShareSdkCallBack implements PlatformActionListener {
        /**
         * The callback keeps the message it was created with, so the platform it reports comes
         * from that share. The IShareCallBack it forwards to is the enum's current field, read
         * when the event fires.
         */
        protected Context context;
        protected ShareMsgVo sMsgVo;

        private ShareSdkCallBack(Context context, ShareMsgVo sMsgVo) {
            this.context = context;
            this.sMsgVo = sMsgVo;
        }

        @Override
        public void onCancel(Platform platform, int action) {
            iShareCallBack.onCancel(sMsgVo.sPlatform);
        }

        @Override
        public void onComplete(Platform platform, int action,
                               HashMap<String, Object> res) {
            // The response map res is ignored; only the platform code and the message are passed
            // on.
            iShareCallBack.onComplete(sMsgVo.sPlatform, sMsgVo);
        }

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            // Only the throwable's message is forwarded, and that message may be null.
            iShareCallBack.onError(sMsgVo.sPlatform, t.getMessage());
        }
    }

    /**
     * 该应用是否已安装
     * @param context 应用上下文
     * @param sPlatform 目标 平台
     * @return 已安装返回true
     */
    protected boolean checkApp(Context context, int sPlatform) {
        // Only WeChat, Moments and Instagram are checked; any other code returns false. An
        // exception during the lookup is logged and also counts as not installed.
        boolean isResult = false;
        switch (sPlatform) {
            case ShareConstant.WEIXIN_SHARE:
            case ShareConstant.WEIXIN_FRIENDS_SHARE:
                try {
                    isResult = isAppInstalled(context, ShareConstant.WECHAT_PACKNAME);
                    if (!isResult) {
                        // The tip is shown here before false is returned, so executeShare only
                        // sets the error code.
                        ToastUtil.showTips(context, R.string.wechat_client_inavailable, 1);
                    }
                } catch (Exception e) {
                    LogUtils.INSTANCE.e(TAG, e.getMessage());
                }
                break;

            case ShareConstant.INSTAGRAM_SHARE:
                try {
                    isResult = isAppInstalled(context, ShareConstant.INSTAGRAM_PACKNAME);
                    if (!isResult) {
                        ToastUtil.showTips(context, R.string.instagram_client_inavailable, 1);
                    }
                } catch (Exception e) {
                    LogUtils.INSTANCE.e(TAG, e.getMessage());
                }
                break;
        }
        return isResult;
    }

    /**
     * 判断指定包名的应用是否已安装
     * @param context 应用上下文
     * @param pName 目标包名
     * @return 已安装返回true
     */
    public boolean isAppInstalled(Context context, String pName) {
        boolean isInstalled = false;
        /** 返回一个PackageManager对象的实例，该PackageManager对象可以返回应用程序包的相关信息 */
        PackageManager pManager = context.getPackageManager();
        /**
         * public List<packageinfo> getInstalledPackages(int flags)
         * flags为0 可以返回所有已安装应用程序的包信息
         */
        List<PackageInfo> packlist = pManager.getInstalledPackages(0);

        // Linear scan over every installed package, comparing names case-insensitively and
        // stopping at the first match.
        for (int i = 0; i < packlist.size(); i++) {
            PackageInfo pak = packlist.get(i);
            // 安装包名与目标包名相同
            if (pak.packageName.equalsIgnoreCase(pName)) {
                isInstalled = true;
                break;
            }
        }
        return isInstalled;
    }

    /**
     * 加载本地图片
     *
     * @param pathString 图片本地路径
     * @return 图片不存在或加载失败时返回null
     */
    private Bitmap getDiskBitmap(String pathString) {
        // Returns null when the path has no file, when decoding yields nothing, or when any
        // exception is thrown (a null path included), so callers need only a null check.
        Bitmap bitmap = null;
        try {
            File file = new File(pathString);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(pathString);
            }
        } catch (Exception e) {
        }
        return bitmap;
    }
}
