package cn.fenvito.user;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * @ClassName: WBShareActivity
 * @Description: 新浪微博回调
 *
 */
public class WBShareActivity extends WBShareCallBackActivity {

}
