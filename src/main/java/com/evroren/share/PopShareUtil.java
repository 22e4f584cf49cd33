/*
 * Shows a bottom popup of share targets for a list of file paths, and passes the tapped target to
 * a listener the caller supplies. selectSharePlatform stores the listener and calls showWindow.
 * showWindow sorts the paths into images and videos, derives a share type and writes it to the
 * static ShareConstant.CURRENT_SHARE_TYPE, then shows or hides each platform row based on that
 * type and on per-platform switches. ShareClickListener later reads the same static type when it
 * passes the chosen platform to the listener, then dismisses the popup. isLocal must be set before
 * selectSharePlatform, because it is read only while the window is built.
 */
package com.evroren.share;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.evroren.www.R;
import com.evroren.www.entity.PicEntity;
import com.evroren.www.util.CommonUtil;
import com.evroren.www.util.SharePreferencesUtil;
import com.evroren.www.util.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class PopShareUtil{
	private static final String TAG ="PopShareUtil";
	/**
	 * Replaced on each selectSharePlatform call, so getShareSwitch reads switches through
	 * whichever context was stored last.
	 */
	private Context mContext;
	/**
	 * Null until selectSharePlatform runs; while it is null, icon taps do nothing at all.
	 */
	private IShareListener iSListener;
	private RelativeLayout shareFriendsLayout,shareCloudLayout,shareEmailLayout,shareSinaLayout,shareQzoneLayout,shareQQLayout,shareWechatLayout,shareFaceBookLayout,shareTwitterLayout,shareInstagramLayout;
	private TextView tv_share_circle_of_friends,tv_share_cloudlet,tv_share_email,tv_share_phones,
	tv_share_qq,tv_share_qzone,tv_share_sina_micro_blog,tv_share_wechat, tv_share_facebook, tv_share_twitter, tv_share_instagram;
	private ImageView iv_share_circle_of_friends,iv_share_cloudlet,iv_share_email,iv_share_phones,
	iv_share_qq,iv_share_qzone,iv_share_sina_micro_blog,iv_share_wechat, iv_share_facebook, iv_share_twitter, iv_share_instagram;
	private LinearLayout lly_saveto_phones;
	/**
	 * Refilled on each showWindow by computeShareFileList; only the sizes of these lists are used
	 * here, to pick the share type.
	 */
	private List<String> imagePaths = new ArrayList<String>();
	private List<String> videoPaths = new ArrayList<String>();
	/**
	 * Null until the first showWindow; each later call builds a new window and overwrites this
	 * reference.
	 */
	private PopupWindow pop;
	public PicEntity pEntity = null;
	/**
	 * Read only while showWindow builds the layout; true hides the save-to-phone row.
	 */
	public boolean isLocal = false;
	public String downUrl = null;
	public List<PicEntity> listPEntitys = null;
	
	/**
	 * Initializes ShareSDK with the given context each time an instance is created.
	 */
	public PopShareUtil(Context context){
		mContext = context;
		ShareSDK.initSDK(mContext,false);
	}
	
	public void selectSharePlatform(Context context,List<String> listPaths,IShareListener iSListener){
		mContext = context;
		this.iSListener = iSListener;
		showWindow(context,listPaths);
	}
	
	/**
	 * Returns null before the first showWindow call.
	 */
	public PopupWindow getPop(){
		return pop;
	}
	
	/**
	 * The order of steps matters here: the path lists must be filled before judgeSType counts
	 * them, and every view must be bound before opSModeView changes visibility, otherwise
	 * setVisibility would be called on null.
	 */
	protected void showWindow(Context context,List<String> listPaths) {
	    
		computeShareFileList(listPaths);
		
		View shareView = LayoutInflater.from(context).inflate(R.layout.share_window, null);
		iv_share_circle_of_friends = (ImageView) shareView.findViewById(R.id.iv_share_circle_of_friends);
		iv_share_cloudlet = (ImageView) shareView.findViewById(R.id.iv_share_cloudlet);
		iv_share_email = (ImageView) shareView.findViewById(R.id.iv_share_email);
		iv_share_phones = (ImageView) shareView.findViewById(R.id.iv_share_phones);
		iv_share_qq = (ImageView) shareView.findViewById(R.id.iv_share_qq);
		iv_share_qzone = (ImageView) shareView.findViewById(R.id.iv_share_qzone);
		iv_share_sina_micro_blog = (ImageView) shareView.findViewById(R.id.iv_share_sina_micro_blog);
		iv_share_wechat = (ImageView) shareView.findViewById(R.id.iv_share_wechat);
		iv_share_facebook = (ImageView) shareView.findViewById(R.id.iv_share_facebook);
		iv_share_twitter = (ImageView) shareView.findViewById(R.id.iv_share_twitter);
		iv_share_instagram = (ImageView) shareView.findViewById(R.id.iv_share_instagram);
		tv_share_circle_of_friends = (TextView) shareView.findViewById(R.id.tv_share_circle_of_friends);
		tv_share_cloudlet = (TextView) shareView.findViewById(R.id.tv_share_cloudlet);
		tv_share_email = (TextView) shareView.findViewById(R.id.tv_share_email);
		tv_share_phones = (TextView) shareView.findViewById(R.id.tv_share_phones);
		tv_share_qq = (TextView) shareView.findViewById(R.id.tv_share_qq);
		tv_share_qzone = (TextView) shareView.findViewById(R.id.tv_share_qzone);
		tv_share_sina_micro_blog = (TextView) shareView.findViewById(R.id.tv_share_sina_micro_blog);
		tv_share_wechat = (TextView) shareView.findViewById(R.id.tv_share_wechat);
		tv_share_facebook = (TextView) shareView.findViewById(R.id.tv_share_facebook);
		tv_share_twitter = (TextView) shareView.findViewById(R.id.tv_share_twitter);
		tv_share_instagram = (TextView) shareView.findViewById(R.id.tv_share_instagram);
		shareFriendsLayout = (RelativeLayout) shareView.findViewById(R.id.shareFriendsLayout);
		shareCloudLayout = (RelativeLayout) shareView.findViewById(R.id.shareCloudLayout);
		shareEmailLayout = (RelativeLayout) shareView.findViewById(R.id.shareEmailLayout);
		shareSinaLayout = (RelativeLayout) shareView.findViewById(R.id.shareSinaLayout);
		shareQzoneLayout = (RelativeLayout) shareView.findViewById(R.id.shareQzoneLayout);
		shareQQLayout = (RelativeLayout) shareView.findViewById(R.id.shareQQLayout);
		shareWechatLayout = (RelativeLayout) shareView.findViewById(R.id.shareWechatLayout);
		shareFaceBookLayout = (RelativeLayout) shareView.findViewById(R.id.shareFaceBookLayout);
		shareTwitterLayout = (RelativeLayout) shareView.findViewById(R.id.shareTwitterLayout);
		shareInstagramLayout = (RelativeLayout) shareView.findViewById(R.id.shareInstagramLayout);
		lly_saveto_phones = (LinearLayout) shareView.findViewById(R.id.lly_saveto_phones);
		if(isLocal){
			lly_saveto_phones.setVisibility(View.GONE);
		}
		ShareClickListener sClickListener = new ShareClickListener();
		iv_share_circle_of_friends.setOnClickListener(sClickListener);
		iv_share_cloudlet.setOnClickListener(sClickListener);
		iv_share_email.setOnClickListener(sClickListener);
		iv_share_phones.setOnClickListener(sClickListener);
		iv_share_qq.setOnClickListener(sClickListener);
		iv_share_qzone.setOnClickListener(sClickListener);
		iv_share_sina_micro_blog.setOnClickListener(sClickListener);
		iv_share_wechat.setOnClickListener(sClickListener);
		iv_share_facebook.setOnClickListener(sClickListener);
		iv_share_twitter.setOnClickListener(sClickListener);
		iv_share_instagram.setOnClickListener(sClickListener);
		// Stored in a static field, so the click handler sees the type of the window that was
		// shown most recently.
		ShareConstant.CURRENT_SHARE_TYPE = judgeSType(imagePaths.size(),videoPaths.size());
		opSModeView();
		// For the language codes CN and TW, a thin font loaded from assets replaces the default on
		// three of the labels.
		String language = CommonUtil.getLanguageUtil(context);
		if(language.equals("CN")||
				language.equals("TW")){
			Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/thin.ttf"); 
			tv_share_email.setTypeface(typeFace);
			tv_share_qq.setTypeface(typeFace);
			tv_share_qzone.setTypeface(typeFace);
		}
		// UNSPECIFIED with size 0 lets the view report its natural height, which becomes the popup
		// height; the width matches the parent.
		int w = View.MeasureSpec.makeMeasureSpec(0,
		    View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
		    View.MeasureSpec.UNSPECIFIED);
		shareView.measure(w, h);

		int height = shareView.getMeasuredHeight();
		pop = new PopupWindow(shareView, ViewGroup.LayoutParams.MATCH_PARENT, height, false);
		
		// A fully transparent colour, so the background drawable adds nothing visible behind the
		// layout.
		pop.setBackgroundDrawable(new ColorDrawable(0x00000000));
		pop.setOutsideTouchable(true);
		// Anchored at the bottom edge and centred horizontally, with no offset.
		pop.showAtLocation(shareView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	// Mixed or empty selections fall back to SHARE_FILES
	protected int judgeSType(int pic_count,int video_count){
		int shareType = ShareConstant.SHARE_FILES;
		LogUtils.INSTANCE.i(TAG, "pic_count:"+pic_count+" video_count:"+video_count);
		// Worked cases: 1 image and 0 videos gives SHARE_IMAGE; 3 images and 0 videos gives
		// SHARE_IMAGES; 0 images and 1 video gives SHARE_VIDEO; 0 images and 2 videos gives
		// SHARE_VIDEOS; 2 images and 1 video goes to the else branch.
		if(pic_count<=0||video_count<=0){
			if(pic_count == 1){
				shareType = ShareConstant.SHARE_IMAGE;
			}
			else if(pic_count>1){
				shareType = ShareConstant.SHARE_IMAGES;
			}
			else if(video_count == 1){
				shareType = ShareConstant.SHARE_VIDEO;
			}
			else if(video_count>1){
				shareType = ShareConstant.SHARE_VIDEOS;
			}
		} else{
			shareType = ShareConstant.SHARE_FILES;
		}
		return shareType;
	}
	
	/**
	 * A single image hides the cloud and QZone rows, and a single video hides the cloud and
	 * Instagram rows. The multi-file types leave only the email row able to appear. Every row that
	 * is not forced off follows its switch from getShareSwitch. A type of 0 matches no case and
	 * leaves visibility unchanged.
	 */
	protected void opSModeView(){
		switch (ShareConstant.CURRENT_SHARE_TYPE) {
		case ShareConstant.SHARE_IMAGE:
			judgeViewVisibility(shareCloudLayout,false);
			judgeViewVisibility(shareQzoneLayout,false);
			judgeViewVisibility(shareQQLayout,getShareSwitch(ShareConstant.QQ_SHARE));
			judgeViewVisibility(shareFriendsLayout,getShareSwitch(ShareConstant.WEIXIN_FRIENDS_SHARE));
			judgeViewVisibility(shareWechatLayout,getShareSwitch(ShareConstant.WEIXIN_SHARE));
			judgeViewVisibility(shareSinaLayout,getShareSwitch(ShareConstant.SINA_WEIBO_SHARE));
			judgeViewVisibility(shareFaceBookLayout,getShareSwitch(ShareConstant.FACEBOOK_SHARE));
			judgeViewVisibility(shareTwitterLayout,getShareSwitch(ShareConstant.TWITTER_SHARE));
			judgeViewVisibility(shareInstagramLayout,getShareSwitch(ShareConstant.INSTAGRAM_SHARE));
			judgeViewVisibility(shareEmailLayout,getShareSwitch(ShareConstant.EMAIL_SHARE));
			break;

		case ShareConstant.SHARE_VIDEO:
			judgeViewVisibility(shareCloudLayout,false);
			judgeViewVisibility(shareQzoneLayout,getShareSwitch(ShareConstant.QZONE_SHARE));
			judgeViewVisibility(shareQQLayout,getShareSwitch(ShareConstant.QQ_SHARE));
			judgeViewVisibility(shareFriendsLayout,getShareSwitch(ShareConstant.WEIXIN_FRIENDS_SHARE));
			judgeViewVisibility(shareWechatLayout,getShareSwitch(ShareConstant.WEIXIN_SHARE));
			judgeViewVisibility(shareSinaLayout,getShareSwitch(ShareConstant.SINA_WEIBO_SHARE));
			judgeViewVisibility(shareFaceBookLayout,getShareSwitch(ShareConstant.FACEBOOK_SHARE));
			judgeViewVisibility(shareTwitterLayout,getShareSwitch(ShareConstant.TWITTER_SHARE));
			judgeViewVisibility(shareInstagramLayout,false);
			judgeViewVisibility(shareEmailLayout,getShareSwitch(ShareConstant.EMAIL_SHARE));
			break;

		case ShareConstant.SHARE_VIDEOS:
		case ShareConstant.SHARE_IMAGES:
		case ShareConstant.SHARE_FILES:
			judgeViewVisibility(shareCloudLayout,false);
			judgeViewVisibility(shareQzoneLayout,false);
			judgeViewVisibility(shareQQLayout,false);
			judgeViewVisibility(shareFriendsLayout,false);
			judgeViewVisibility(shareWechatLayout,false);
			judgeViewVisibility(shareSinaLayout,false);
			judgeViewVisibility(shareFaceBookLayout,false);
			judgeViewVisibility(shareTwitterLayout,false);
			judgeViewVisibility(shareInstagramLayout,false);
			judgeViewVisibility(shareEmailLayout,getShareSwitch(ShareConstant.EMAIL_SHARE));
			break;
		default:
			break;
		}
	}
	
	protected void judgeViewVisibility(View sView,boolean issHow){
		if(issHow){
			sView.setVisibility(View.VISIBLE);
		}else{
			sView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Reads the stored switch for one platform code through the preferences helper using mContext;
	 * a false result hides that platform's row.
	 */
	protected boolean getShareSwitch(int sModel){
		return SharePreferencesUtil.appShareAuthorSwitchOperate(mContext, 0, sModel, false);  
	}
	
	/**
	 * Splits the paths by the text after their last dot, compared case-insensitively. For example,
	 * "x/a.JPG" gives "jpg" and goes to images, while "clip.mp4" goes to videos. A path with no
	 * dot yields the whole path as its suffix and lands in videos. A null list or a null element
	 * throws NullPointerException.
	 */
	protected void computeShareFileList(List<String> listPaths){
		imagePaths.clear();
		videoPaths.clear();
		String extraWord  = null;
		for(String sImgPath:listPaths){
			extraWord = sImgPath.substring(sImgPath.lastIndexOf(".")+1);
			// The second form accepts a jpg followed by exactly that query text; any other query
			// text sends the path to videos.
			if(extraWord.toLowerCase().equals("jpg")||extraWord.toLowerCase().equals("jpg?loginuse=admin&loginpas=")){
				imagePaths.add(sImgPath);
			}else{
				videoPaths.add(sImgPath);
			}
		}
	}
	
	/**
	 * Maps the id of the tapped icon to a platform constant and forwards it together with the
	 * current share type.
	 */
	class ShareClickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			// Returning here skips the dismiss below, so the popup stays open when no listener is
			// set.
			if(iSListener == null) return;
			switch(v.getId()){
			case R.id.iv_share_circle_of_friends:
				iSListener.onClickShareListener(ShareConstant.WEIXIN_FRIENDS_SHARE,ShareConstant.CURRENT_SHARE_TYPE);
				break;
			case R.id.iv_share_cloudlet:
				break;
			case R.id.iv_share_email:
				iSListener.onClickShareListener(ShareConstant.EMAIL_SHARE,ShareConstant.CURRENT_SHARE_TYPE);
				break;
			case R.id.iv_share_phones:
				iSListener.onClickShareListener(ShareConstant.CONSERVE_LOCAL,ShareConstant.CURRENT_SHARE_TYPE);
				break;
			case R.id.iv_share_qq:
				iSListener.onClickShareListener(ShareConstant.QQ_SHARE,ShareConstant.CURRENT_SHARE_TYPE);
				break;
			case R.id.iv_share_qzone:
				iSListener.onClickShareListener(ShareConstant.QZONE_SHARE,ShareConstant.CURRENT_SHARE_TYPE);
				break;
			case R.id.iv_share_sina_micro_blog:
				iSListener.onClickShareListener(ShareConstant.SINA_WEIBO_SHARE,ShareConstant.CURRENT_SHARE_TYPE);
				break;
			case R.id.iv_share_wechat:
				iSListener.onClickShareListener(ShareConstant.WEIXIN_SHARE,ShareConstant.CURRENT_SHARE_TYPE);
				break;
			case R.id.iv_share_facebook:
				iSListener.onClickShareListener(ShareConstant.FACEBOOK_SHARE,ShareConstant.CURRENT_SHARE_TYPE);
				break;
			case R.id.iv_share_twitter:
				iSListener.onClickShareListener(ShareConstant.TWITTER_SHARE,ShareConstant.CURRENT_SHARE_TYPE);
				break;
			case R.id.iv_share_instagram:
				iSListener.onClickShareListener(ShareConstant.INSTAGRAM_SHARE,ShareConstant.CURRENT_SHARE_TYPE);
				break;
			default:break;
			}
			// Reached for every id, including ids that send nothing to the listener.
			pop.dismiss();
		}
		
	}
	
}
