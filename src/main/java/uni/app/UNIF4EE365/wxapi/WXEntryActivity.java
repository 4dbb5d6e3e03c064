package uni.app.UNIF4EE365.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

/**
 * 应用程序的微信启动入口 完成微信的请求和回调
 */
public class WXEntryActivity extends AbsWXCallbackActivity {

}
