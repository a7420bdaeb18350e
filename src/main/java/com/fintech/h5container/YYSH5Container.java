package com.fintech.h5container;

import android.content.Context;

import com.fintech.h5container.faceversion.LatestVersionStrategy;

/**
 * The container's entry for a host SDK: set it up once, then open pages with an {@link InitEntity}.
 */
public class YYSH5Container {
    private static final YYSH5Container INSTANCE = new YYSH5Container();
    private String url;
    private Context context;

    public static YYSH5Container getInstance() {
        return INSTANCE;
    }

    /** Starts the foreground monitor and sets the debug switch. */
    public void initContainer(Context context, boolean debug) {
        LoanSdk.getInstance().initLoanSdk(context);
        LoanSdk.getInstance().initDebugSwitch(debug);
    }

    /** The page that {@link #startPage} opens. */
    public YYSH5Container init(String url, Context context) {
        this.url = url;
        this.context = context;
        return this;
    }

    /** Opens the page in the container the entity names, with its settings and host callbacks. */
    public void startPage(InitEntity entity) {
        LoanSdk.getInstance().setLoadingCallback(entity.loadingCallback);
        LoanSdk.getInstance().setCustomCallback(entity.customCallback);
        new LoanSdkHelper.Builder(context).init(url)
                .setAgent(entity.userAgent)
                .setBarVisibility(entity.barVisible)
                .setDividerViewVisible(entity.dividerVisibility)
                .setTitle(entity.title)
                .setBackIcon(entity.backIcon)
                .setBackText(entity.leftContent)
                .setBackTextColor(entity.leftTextColor)
                .setBackTextSize(entity.leftTextSize)
                .setNavBarColor(entity.navColor)
                .setNavTitleSize(entity.navTitleSize)
                .setNavTitleColor(entity.navTitleColor)
                .setLoadingDrawable(entity.loadDrawable)
                .openX5Web(entity.isX5Open)
                .setPartner(entity.partner)
                .setDynamicPlugin(entity.pluginEntity)
                .setStartContainer(entity.containerClazz)
                .setCertSha(entity.certSha)
                .setEauthFeedBack(entity.faceRecognizeInterface != null ? entity.faceRecognizeInterface : new LatestVersionStrategy())
                .setDataInfo(entity.dataInfo)
                .builder()
                .start();
    }
}
