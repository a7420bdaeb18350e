/*
 * Holds the class name registered for one channel key and lazily turns it into handler instances
 * by reflection. Each getter creates its kind on first use and caches it. The three kinds are
 * cached separately, all built from the same class name.
 */
package com.fintech.h5container.channel;

public class ChannelLoader {

    private String                          className;          //渠道实例类名
    private String                          key;                //渠道唯一标识
    private ChannelAction                   cachedAction;       //Action渠道实例
    private ChannelCallback                 cachedCallback;     //Callback渠道实例
    private ChannelResult                   cachedResult;       //Result渠道实例

    public ChannelLoader(String className, String key){
        this.className = className;
        this.key = key;
    }

    /**
     * 该方法可以用来创建渠道实例
     * @param className 渠道实例类名
     * @return 渠道实例
     */
    private ChannelAction createAction(String className){

        Class<?>            actionClass = null;
        ChannelAction     action      = null;

        // The result is null when the name is null or empty, the class is not found, it does not
        // implement ChannelAction, or newInstance fails, which needs an accessible no-argument
        // constructor. Exceptions are printed, not rethrown.
        try {
            // 装载HANDLE类
            if (className != null && !"".equals(className))
                actionClass = Class.forName(className);

            if (actionClass != null & ChannelAction.class.isAssignableFrom(actionClass)) {
                // 实例化HANDLE对象
                action = (ChannelAction) actionClass.newInstance();
            }

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Error adding ChannelAction " + className);

        }

        return action;
    }

    /**
     * 该方法可以用来创建渠道实例
     * @param className 渠道实例类名
     * @return 渠道实例
     */
    private ChannelCallback createCallback(String className){

        Class<?> callbackClass = null;
        ChannelCallback callback = null;
        // Same reflective steps as createAction, checked against ChannelCallback.
        try {
            // 装载HANDLE类
            if (className != null && !"".equals(className))
                callbackClass = Class.forName(className);

            if (callbackClass != null & ChannelCallback.class.isAssignableFrom(callbackClass)) {
                // 实例化HANDLE对象
                callback = (ChannelCallback) callbackClass.newInstance();
            }

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Error adding ChannelCallback " + className);

        }

        return callback;
    }

    /**
     * 该方法可以用来创建渠道实例
     * @param className 渠道实例类名
     * @return 渠道实例
     */
    private ChannelResult createResult(String className){

        Class<?> resultClass = null;
        ChannelResult result      = null;

        // Same steps again, checked against ChannelResult.
        try {
            // 装载HANDLE类
            if (className != null && !"".equals(className))
                resultClass = Class.forName(className);

            if (resultClass != null & ChannelResult.class.isAssignableFrom(resultClass)) {
                // 实例化HANDLE对象
                result = (ChannelResult) resultClass.newInstance();
            }

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Error adding ChannelResult " + className);

        }

        return result;
    }

    /**
     * 该方法可以用来获取渠道实例
     * @return 渠道实例
     */
    public ChannelAction getAction(){
        // Null is never cached, so a class that failed to load is tried again on every call.
        if (this.cachedAction == null) {
            this.cachedAction = createAction(className);
        }

        return this.cachedAction;
    }

    /**
     * 该方法可以用来获取渠道实例
     * @return 渠道实例
     */
    public ChannelCallback getCallback(){
        // Cached independently of cachedAction, so a class implementing both interfaces yields two
        // separate objects.
        if (this.cachedCallback == null) {
            this.cachedCallback = createCallback(className);
        }

        return this.cachedCallback;
    }

    /**
     * 该方法可以用来获取渠道实例
     * @return 渠道实例
     */
    public ChannelResult getResult(){
        // ChannelCenter reaches this getter from both handleChannel and handleResult.
        if (this.cachedResult == null) {
            this.cachedResult = createResult(className);
        }

        return this.cachedResult;
    }

}
